/*
 * Wallet tests, plus the static helpers the account tests share. `open` builds and fully sets up
 * an activity from an empty intent. `follow` takes the intent a screen started last, checks its
 * target and launches it with that same intent. `text` reads a TextView. Tests seed or read
 * `server.state`, wait with `idleUntil` until a screen has loaded from the server, then compare
 * shown figures, toasts and stored records.
 */
package com.mirorix.uniona.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.AlipayInfoActivity;
import com.mirorix.uniona.activities.MeActivity;
import com.mirorix.uniona.activities.MyWalletActivity;
import com.mirorix.uniona.activities.WithdrawalActivity;
import com.mirorix.uniona.activities.WithdrawalLogActivity;
import com.mirorix.uniona.stub.State;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The wallet, withdrawals and their log, and binding Alipay (user 1: paid fees 19.70, invited users 2 and 3). */
public class WalletMoneyTest extends ShopTest {

    /**
     * Throws ClassCastException if the id is not a TextView, and returns an empty string for an
     * empty field, which the `idleUntil` checks rely on.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> c) {
        // `setup` takes the activity through create, start and resume; the empty intent carries no
        // extras.
        return Robolectric.buildActivity(c, new Intent()).setup().get();
    }

    /** Starts the activity the screen started last, as the system would. */
    static Activity follow(Activity from, Class<? extends Activity> expected) {
        // The started intent is consumed here; if the screen started nothing, `next` is null and
        // the following line fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The intent the source screen built is passed on, so any extras it set reach the new
        // activity.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private MyWalletActivity openWallet() {
        MyWalletActivity wallet = open(MyWalletActivity.class);
        // The invite income field serves as the sign that the wallet data has arrived; callers
        // read the other figures only after it fills.
        idleUntil(() -> text(wallet, R.id.textView_regIncome).length() > 0);
        return wallet;
    }

    @Test
    public void walletShowsFiguresFromOrdersSharesAndInvites() {
        logIn(1);
        // Both added orders carry a 2.50 fee. The store-1 order, 8 days old, raises total income
        // from 19.70 to 22.20 but stays out of the week figure. The store-2 order, 10 days old,
        // supplies the 2.50 invite income.
        addOrder(1, 8);
        addOrder(2, 10);
        MyWalletActivity wallet = openWallet();
        int[] ids = {R.id.textView_totalMoney, R.id.textView_orderVolume, R.id.textView_salesAmount,
                R.id.textView_shareCount, R.id.textView_orderTurnover, R.id.textView_weekIncome,
                R.id.textView_total_income, R.id.textView_regCount, R.id.textView_regIncome};
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++) shown[i] = text(wallet, ids[i]);
        // paid fees 8.9 + 7.8 + 3.0 this week + 2.5 earlier; turnover 89 + 39 + 25 + 25; items 101 and 103
        // are shared; user 2's store (invited) earned 2.5
        assertEquals(Arrays.asList("22.20", "4", "178.00", "2", "2", "19.70", "22.20", "2", "2.50"), Arrays.asList(shown));
    }

    /** A paid order of item 104 (25.00, fee 2.50) at a store, some days ago. */
    private void addOrder(int storeId, int daysAgo) {
        // Copying the template, taking the next id and appending happen under one lock on
        // `server.state`, as one step for any other code locking the same object.
        synchronized (server.state) {
            // `deepCopy` leaves the template order 5004 unchanged while the copy gets new values.
            JsonObject o = server.state.find("orders", "id", "5004").deepCopy();
            o.addProperty("id", server.state.nextId("orders"));
            o.addProperty("store_id", storeId);
            o.addProperty("fee", 2.5);
            o.addProperty("daysAgo", daysAgo);
            server.state.list("orders").add(o);
        }
    }

    @Test
    public void withdrawingWithoutAlipayOpensAlipayInfo() {
        logIn(1);
        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.button_withdrawal).performClick();
        assertEquals("提现需要先绑定支付宝信息哦", ShadowToast.getTextOfLatestToast());
        assertEquals(AlipayInfoActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindingAlipayOnTheMeScreenLetsTheWalletWithdraw() {
        logIn(1);
        MeActivity me = open(MeActivity.class);
        me.findViewById(R.id.layout_alipay).performClick();
        Activity alipay = follow(me, AlipayInfoActivity.class);
        ((EditText) alipay.findViewById(R.id.editText_name)).setText("王小明");
        ((EditText) alipay.findViewById(R.id.editText_email)).setText("wang@alipay.example");
        alipay.findViewById(R.id.button_change).performClick();
        idleUntil(alipay::isFinishing);
        // The server-side user record must now hold the name and account typed on the Alipay
        // screen.
        JsonObject u = server.state.user("1");
        assertEquals("王小明 wang@alipay.example", State.str(u, "alipay_name") + " " + State.str(u, "alipay_account"));

        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.button_withdrawal).performClick();
        follow(wallet, WithdrawalActivity.class);
    }

    @Test
    public void withdrawalIsRecordedAndListedInTheLog() {
        blockPlainHttp();
        logIn(1);
        WithdrawalActivity w = open(WithdrawalActivity.class);
        idleUntil(() -> text(w, R.id.textView_money).length() > 0);
        // The withdrawable balance is user 1's paid fees of 19.70.
        assertEquals("可提现余额为：19.70元", text(w, R.id.textView_money));
        ((EditText) w.findViewById(R.id.editText_money)).setText("12.5");
        w.findViewById(R.id.button_withdrawal).performClick();
        idleUntil(w::isFinishing);
        assertEquals("提现成功，请等待管理员处理。", ShadowToast.getTextOfLatestToast());

        MyWalletActivity wallet = openWallet();
        // After withdrawing 12.50 the wallet total drops from 19.70 to 7.20.
        assertEquals("7.20", text(wallet, R.id.textView_totalMoney));
        wallet.findViewById(R.id.button_record).performClick();
        Activity log = follow(wallet, WithdrawalLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.listView);
        // The log list fills from the server later, so the test waits for at least one row before
        // reading it.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        // Passing null as the convert view makes the adapter build a fresh row view to read.
        android.view.View v = list.getAdapter().getView(0, null, list);
        List<String> cells = Arrays.asList(((TextView) v.findViewById(R.id.textView_money)).getText().toString(),
                ((TextView) v.findViewById(R.id.textView_date)).getText().toString(),
                ((TextView) v.findViewById(R.id.textView_status)).getText().toString());
        // The new entry shows the amount with two decimals, the date of day 0 formatted by
        // `State.day`, and the pending status.
        assertEquals(Arrays.asList("12.50元", State.day(0), "审核中"), cells);
    }

    @Test
    public void withdrawalOverTheBalanceOrWithoutAnAmountIsRefused() {
        logIn(1);
        WithdrawalActivity w = open(WithdrawalActivity.class);
        idleUntil(() -> text(w, R.id.textView_money).length() > 0);
        // Two refused inputs: 19.71 is one cent over the 19.70 balance, and an empty amount.
        for (String amount : new String[]{"19.71", ""}) {
            // Clearing the toasts first makes the wait below stop only on the toast caused by this
            // pass.
            ShadowToast.reset();
            ((EditText) w.findViewById(R.id.editText_money)).setText(amount);
            w.findViewById(R.id.button_withdrawal).performClick();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("提现失败，请重试。", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(w.isFinishing());
        // Neither refused attempt may leave a withdrawal record on the server.
        assertTrue(server.state.list("withdrawals").size() == 0);
    }
}
