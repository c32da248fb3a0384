package com.mirorix.uniona.wallet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.*;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletShotTmpTest extends ShopTest {
    void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/wshot/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        logIn(1);
        MyWalletActivity w = WalletMoneyTest.open(MyWalletActivity.class);
        idleUntil(() -> WalletMoneyTest.text(w, R.id.textView_regIncome).length() > 0);
        shot(w, "wallet");
        MeActivity me = WalletMoneyTest.open(MeActivity.class);
        idleUntil(() -> WalletMoneyTest.text(me, R.id.textView_phone).length() > 0);
        idleFor(500);
        shot(me, "me");
        shot(WalletMoneyTest.open(AlipayInfoActivity.class), "alipay");
        shot(WalletMoneyTest.open(WithdrawalActivity.class), "withdrawal");
    }
}
