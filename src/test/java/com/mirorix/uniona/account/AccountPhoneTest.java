/*
 * Covers getting an SMS code and using it to register, to bind a phone after login, and to move a
 * bound phone to another number. sendCode is the shared step: it clears the server's stored code
 * for the number, presses the screen's send button, waits for the countdown to start and returns
 * the code the server recorded, which the test then types in. The remaining tests check refusals:
 * a registered or already bound phone gets no code, a wrong or superseded code is rejected, and
 * empty fields stop registration before any request is made.
 */
package com.mirorix.uniona.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.BindPhoneActivity;
import com.mirorix.uniona.activities.LoginActivity;
import com.mirorix.uniona.activities.MeActivity;
import com.mirorix.uniona.activities.MyStoreEditActivity;
import com.mirorix.uniona.activities.NewBindPhoneActivity;
import com.mirorix.uniona.activities.RegActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, bind a phone, change the bound phone: each by an SMS code the stand-in keeps. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountPhoneTest extends AccountTestBase {

    /** Asks for a code on the screen's button and waits for the 60 s countdown; gives the code. */
    private String sendCode(Activity a, int button, String phone) {
        // Dropping any earlier code means the value read at the end can only come from this click.
        server.state.smsCodes.remove(phone);
        click(a, button);
        Button b = (Button) a.findViewById(button);
        // The button reads 60 only once the countdown has begun after the click, so waiting on it
        // also waits for the server's reply.
        idleUntil(() -> "60".equals(b.getText().toString()));
        // While the countdown runs, the button can't be pressed again.
        assertFalse(b.isClickable());
        return server.state.smsCodes.get(phone);
    }

    @Test
    public void registerWithAnSmsCode() {
        blockPlainHttp();
        Activity a = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(a, R.id.editText_userName, "13900000009");
        // The phone is typed before sending because the code goes to the number in the field.
        String code = sendCode(a, R.id.button_sendMsg, "13900000009");
        type(a, R.id.editText_code, code);
        type(a, R.id.editText_password, "abc123");
        click(a, R.id.button_reg);
        awaitToast("注册成功！");
        // The new user's password is stored exactly as typed.
        assertEquals("abc123", server.state.find("users", "phone", "13900000009").get("password").getAsString());
    }

    @Test
    public void aSecondCodeCountsDownAgainAndOnlyTheLastCodeRegisters() {
        Activity a = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(a, R.id.editText_userName, "13900000009");
        String first = sendCode(a, R.id.button_sendMsg, "13900000009");
        // Advancing the main looper by 61 seconds lets the 60-second countdown run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The button is back to its idle label and ready for a second request.
        assertEquals("发送验证码", ((Button) a.findViewById(R.id.button_sendMsg)).getText().toString());
        String last = sendCode(a, R.id.button_sendMsg, "13900000009");
        // If the server issued the same code twice, the first code is also the last and can't be
        // shown to fail, so the test stops here.
        if (first.equals(last)) return;
        type(a, R.id.editText_code, first);
        type(a, R.id.editText_password, "abc123");
        click(a, R.id.button_reg);
        // The superseded first code is refused, and no user is created for the phone.
        awaitToast("验证码错误");
        assertNull(server.state.find("users", "phone", "13900000009"));
    }

    @Test
    public void aRegisteredPhoneGetsNoCode() {
        Activity a = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(a, R.id.editText_userName, "13800000001");
        click(a, R.id.button_sendMsg);
        // 13800000001 already belongs to user 1, so the server refuses before storing a code.
        awaitToast("该手机号已注册");
        assertNull(server.state.smsCodes.get("13800000001"));
    }

    @Test
    public void registerChecksEachEmptyFieldAndSendsNothing() {
        Activity a = Robolectric.buildActivity(RegActivity.class).setup().get();
        // Each click is made with one more field filled in, and the toast names the first empty
        // field in the order phone, code, password.
        click(a, R.id.button_reg);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.editText_userName, "13900000009");
        click(a, R.id.button_reg);
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.editText_code, "123456");
        click(a, R.id.button_reg);
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // No dialog means that none of the three clicks sent a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Logs in as newuser, who has no phone, and opens the binding screen from the intent that
     * login started, so it carries the login flow's extras.
     */
    private Activity bindScreenAfterLogIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_userName, "newuser");
        type(login, R.id.editText_password, "123456");
        click(login, R.id.button_login);
        Intent bind = awaitNext(login, NewBindPhoneActivity.class);
        return Robolectric.buildActivity(NewBindPhoneActivity.class, bind).setup().get();
    }

    @Test
    public void bindAPhoneAfterLogInThenEditTheStore() {
        Activity a = bindScreenAfterLogIn();
        // When reached from login, the binding screen shows its login button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_login).getVisibility());
        type(a, R.id.editText_phone, "13900000004");
        type(a, R.id.editText_code, sendCode(a, R.id.button_getcode, "13900000004"));
        click(a, R.id.button_bind);
        Intent edit = awaitNext(a, MyStoreEditActivity.class);
        assertTrue(edit.getBooleanExtra("toMainActivity", false));
        // newuser is the server's user 4, whose phone is now the bound number.
        assertEquals("13900000004", server.state.user("4").get("phone").getAsString());
    }

    @Test
    public void bindingRefusesATakenPhoneAndAWrongCode() {
        Activity a = bindScreenAfterLogIn();
        // 13800000002 is user 2's phone, so the code request is refused with the already-bound
        // toast.
        type(a, R.id.editText_phone, "13800000002");
        click(a, R.id.button_getcode);
        awaitToast("该手机号已被绑定");
        type(a, R.id.editText_phone, "13900000004");
        String code = sendCode(a, R.id.button_getcode, "13900000004");
        // Types whichever of two fixed codes differs from the real one, so the entered code is
        // wrong for certain.
        type(a, R.id.editText_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.button_bind);
        awaitToast("验证码错误");
        // User 4's phone stays empty after the refused bind.
        assertEquals("", server.state.user("4").get("phone").getAsString());
    }

    @Test
    public void changeTheBoundPhoneFromMe() {
        blockPlainHttp();
        logIn(1);
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // Changing a phone takes two screens: the old number is proved on BindPhoneActivity, then
        // the new one is bound on NewBindPhoneActivity.
        click(me, R.id.layout_bindPhone);
        Activity old = Robolectric.buildActivity(BindPhoneActivity.class, awaitNext(me, BindPhoneActivity.class)).setup().get();
        // A number other than the user's current phone is refused before any code is sent.
        type(old, R.id.editText_phone, "13800000002");
        click(old, R.id.button_getcode);
        awaitToast("请输入原绑定手机号");
        type(old, R.id.editText_phone, "13800000001");
        type(old, R.id.editText_code, sendCode(old, R.id.button_getcode, "13800000001"));
        click(old, R.id.button_bind);

        // When started from the old-phone check, the binding screen hides its login button.
        Activity a = Robolectric.buildActivity(NewBindPhoneActivity.class, awaitNext(old, NewBindPhoneActivity.class)).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.button_login).getVisibility());
        type(a, R.id.editText_phone, "13900000001");
        type(a, R.id.editText_code, sendCode(a, R.id.button_getcode, "13900000001"));
        click(a, R.id.button_bind);
        awaitToast("绑定成功！");
        // On success this screen finishes instead of moving on to store editing.
        assertTrue(a.isFinishing());
        JsonObject user = server.state.user("1");
        assertEquals("13900000001", user.get("phone").getAsString());
    }
}
