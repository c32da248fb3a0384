/*
 * Drives the login screen and its neighbouring screens against the test server, checking where
 * each sign-in leads and what login state it leaves behind. Each test builds activities with
 * Robolectric, types into fields and clicks buttons through the shared helpers, then waits with
 * awaitNext or awaitToast for the screen or toast the app produces. Assertions read both the app's
 * static UserData fields and the server's state, so a pass shows that client and server agree on
 * the user. restart() wipes the in-memory login and replays the loading screen, which shows
 * whether a login was kept for the next start.
 */
package com.mirorix.uniona.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.mirorix.uniona.MainActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.LoginActivity;
import com.mirorix.uniona.activities.MeActivity;
import com.mirorix.uniona.activities.MyStoreEditActivity;
import com.mirorix.uniona.activities.NewBindPhoneActivity;
import com.mirorix.uniona.activities.RegActivity;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Conscrypt off: the stand-in's TLS (SunJSSE) fails while Conscrypt is the first provider. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountLoginTest extends AccountTestBase {

    /**
     * Builds a fully set-up login screen, fills both fields and presses login. The request answers
     * asynchronously, so callers wait on the returned activity for its next screen or a toast.
     */
    private Activity login(String user, String password) {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.editText_userName, user);
        type(a, R.id.editText_password, password);
        click(a, R.id.button_login);
        return a;
    }

    @Test
    public void logInWithPhoneAndPasswordOpensHomeAndIsRememberedForTheNextStart() {
        awaitNext(login("13800000001", "123456"), MainActivity.class);
        assertEquals("1", UserData.USER_ID);
        // Checks that the session the app stored is the one the server tied to user 1, not just
        // any non-empty string.
        assertEquals("1", server.state.userBySession(UserData.USER_SESSION).get("id").getAsString());
        // Even with the in-memory login wiped, the loading screen goes straight home, so the login
        // was persisted.
        assertEquals(MainActivity.class.getName(), restart());
    }

    @Test
    public void withoutRememberMeTheNextStartAsksToLogInAgain() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.checkBox_auto_login)).setChecked(false);
        type(a, R.id.editText_userName, "13800000002");
        type(a, R.id.editText_password, "123456");
        click(a, R.id.button_login);
        awaitNext(a, MainActivity.class);
        assertEquals("2", UserData.USER_ID);
        // This is the same login as in the first test, but restart now lands on the login screen.
        assertEquals(LoginActivity.class.getName(), restart());
    }

    @Test
    public void afterLogInNoPhoneGoesToBindingAndNoStoreNameToStoreEditing() {
        // newuser has no bound phone, so login goes to phone binding, with a flag asking binding
        // to continue to store editing.
        Intent bind = awaitNext(login("newuser", "123456"), NewBindPhoneActivity.class);
        assertTrue(bind.getBooleanExtra("toEditStoreInfo", false));
        // Blanking user 2's store name on the server is enough to route that user's next login to
        // store editing instead of home.
        server.state.user("2").addProperty("store_name", "");
        Intent edit = awaitNext(login("13800000002", "123456"), MyStoreEditActivity.class);
        assertTrue(edit.getBooleanExtra("toMainActivity", false));
    }

    @Test
    public void homeSendsAUserWithoutStoreNameToStoreEditingThatLeadsBackHome() {
        // The store name is blanked before logIn, so the home screen finds it missing when it
        // loads the user.
        server.state.user("1").addProperty("store_name", "");
        logIn(1);
        // Here the home screen itself, not login, does the redirect.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent edit = awaitNext(home, MyStoreEditActivity.class);
        assertTrue(edit.getBooleanExtra("toMainActivity", false));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersText() {
        // 654321 is not user 1's password, so the server refuses the login.
        Activity a = login("13800000001", "654321");
        awaitToast("用户名或密码错误");
        assertNull(shadowOf(a).getNextStartedActivity());
        // The session stays empty, so a refused login leaves no partial login behind.
        assertEquals("", UserData.USER_SESSION);
    }

    @Test
    public void emptyPhoneOrPasswordShowsItsToastAndSendsNothing() {
        login("", "123456");
        // The phone check comes first, and its toast appears synchronously, so no waiting is
        // needed.
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        // A password of a single space is treated as empty.
        login("13800000001", " ");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // No progress dialog was ever shown, so neither attempt sent a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The WeChat stand-in answers through the app's WXEntryActivity, which hands the code on. */
    private void weChat(Activity a) {
        // The answer arrives as a start of WXEntryActivity, which awaitNext captures instead of
        // launching.
        click(a, R.id.button_WX);
        Intent answer = awaitNext(a, WXEntryActivity.class);
        // Creating that activity from the captured intent delivers the sign-in answer back to the
        // waiting screen. Only create() is run.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    @Test
    public void weChatSignInFromLoginMakesAnAccountOnceThenLogsIntoIt() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        weChat(a);
        // A first WeChat sign-in makes a new account without a phone, so the app goes to phone
        // binding.
        awaitNext(a, NewBindPhoneActivity.class);
        JsonObject user = server.state.user(UserData.USER_ID);
        // The new account carries the openid the server resolved from the code.
        assertNotNull(user.get("wx_openid"));
        // Counting users now lets the second sign-in prove that it made no new account.
        int users = server.state.list("users").size();

        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        weChat(again);
        awaitNext(again, NewBindPhoneActivity.class);
        // The second sign-in resolves to the same user as the first.
        assertEquals(user.get("id").getAsString(), UserData.USER_ID);
        assertEquals(users, server.state.list("users").size());
    }

    @Test
    public void weChatSignInFromRegisterOpensHomeWithTheSameAccountAsFromLogin() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        weChat(login.get());
        awaitNext(login.get(), NewBindPhoneActivity.class);
        // This id is kept to compare with the account the register screen signs into.
        String uid = UserData.USER_ID;
        // Takes the login screen through its whole lifecycle to destroyed before the register
        // screen starts its own sign-in.
        login.pause().stop().destroy();

        Activity a = Robolectric.buildActivity(RegActivity.class).setup().get();
        weChat(a);
        // From the register screen the same account goes straight home rather than to phone
        // binding.
        awaitNext(a, MainActivity.class);
        assertEquals(uid, server.state.userBySession(UserData.USER_SESSION).get("id").getAsString());
    }

    @Test
    public void qqSignInFromLoginAndFromRegisterIsOneAccount() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.button_QQ);
        awaitNext(a, NewBindPhoneActivity.class);
        String uid = UserData.USER_ID;
        // QQ sign-in needs no answer step: the click alone makes the account, marked by its
        // qq_openid.
        assertNotNull(server.state.user(uid).get("qq_openid"));

        Activity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        click(reg, R.id.button_QQ);
        awaitNext(reg, MainActivity.class);
        // The register screen's QQ sign-in yields a session for the same user.
        assertEquals(uid, server.state.userBySession(UserData.USER_SESSION).get("id").getAsString());
    }

    @Test
    public void logOutFromMeReturnsToLoginWithTheSessionCleared() {
        awaitNext(login("13800000001", "123456"), MainActivity.class);
        // This session is kept to show that one existed before logging out.
        String session = UserData.USER_SESSION;
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        click(me, R.id.button_loginout);
        Intent next = awaitNext(me, LoginActivity.class);
        // Logging out both finishes the profile screen and starts the login screen.
        assertTrue(me.isFinishing());
        // The session is checked only after the login screen built from the logout intent has been
        // set up.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertEquals("", UserData.USER_SESSION);
        assertTrue(!session.isEmpty());
        // Restarting shows that the logout also cleared the persisted login.
        assertEquals(LoginActivity.class.getName(), restart());
        // Concatenating id and name checks in one assertion that both are empty.
        assertEquals("", UserData.USER_ID + UserData.USER_NAME);
    }
}
