/*
 * Drives the app's login, registration, password reset, WeChat sign-in and legal-page screens
 * under Robolectric against the shared SERVER from AppTestSupport. Each test fills fields with
 * type, presses buttons with click, then either waits for a toast or follows the Intent the screen
 * started, using next or nextStarted. SMS codes are read back with SERVER.smsCodeFor rather than
 * from the UI. Phone numbers come from a static counter, because accounts persist on the server
 * for the whole JVM. A WeChat reply is delivered by building the SDK's response bundle by hand and
 * starting WXEntryActivity with it.
 */
package com.jalroto.underwear;

import static com.jalroto.underwear.AppTestSupport.SERVER;
import static com.jalroto.underwear.AppTestSupport.click;
import static com.jalroto.underwear.AppTestSupport.next;
import static com.jalroto.underwear.AppTestSupport.nextStarted;
import static com.jalroto.underwear.AppTestSupport.type;
import static com.jalroto.underwear.AppTestSupport.waitFor;
import static com.jalroto.underwear.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.jalroto.underwear.ui.login.AccountLoginAct;
import com.jalroto.underwear.ui.login.LoginAct;
import com.jalroto.underwear.ui.login.RegisterAct;
import com.jalroto.underwear.ui.login.ResetPwdAct;
import com.jalroto.underwear.ui.main.LaunchAct;
import com.jalroto.underwear.ui.main.MainAct;
import com.jalroto.underwear.ui.me.DisclaimerAssertsActivity;
import com.jalroto.underwear.ui.me.EditUserInfoAct;
import com.jalroto.underwear.ui.me.UserProtocolAct;
import com.jalroto.underwear.ui.me.VerifyUserPhoneAct;
import com.jalroto.underwear.utils.UserUtil;
import com.jalroto.underwear.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Static, so it is shared by every test in the process and no two tests register the same
     * number. incrementAndGet keeps the numbers distinct even if tests run on several threads.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();

    /**
     * Pads the counter to eight digits after the three-digit prefix, so the first call gives the
     * prefix followed by 00000001, 11 characters in all. Past 99999999 the number grows longer
     * than 11 digits. The prefix differs from the one AppTestSupport.newPhone uses, so the two
     * counters never produce the same number.
     */
    private static String newPhone() {
        return "138" + String.format("%08d", PHONES.incrementAndGet());
    }

    /**
     * Builds LoginAct, taps its account button and builds AccountLoginAct from the Intent that
     * LoginAct recorded. It then destroys LoginAct, so the returned screen is the only one the
     * caller drives.
     */
    private AccountLoginAct openAccountLogin() {
        ActivityController<LoginAct> controller = Robolectric.buildActivity(LoginAct.class).setup();
        click(controller.get(), R.id.btn_account);
        AccountLoginAct accountLogin = next(controller.get(), AccountLoginAct.class);
        controller.destroy();
        return accountLogin;
    }

    /** Asks for a code on a code screen and returns the one the stand-in sent by SMS. */
    private String requestCode(Activity screen, String phone) {
        type(screen, R.id.et_phone, phone);
        click(screen, R.id.tv_verify);
        // Waiting for the success toast means the request has completed before the server is asked
        // for the code it recorded for this number.
        waitForToast("获取验证码成功");
        return SERVER.smsCodeFor(phone);
    }

    /**
     * Opens RegisterAct through the account screen's right-hand action and submits a freshly
     * requested code with the password. The assertion that the screen finishes leaves the caller
     * back on accountLogin for signing in.
     */
    private void register(AccountLoginAct accountLogin, String phone, String pwd) {
        click(accountLogin, R.id.tv_right);
        RegisterAct register = next(accountLogin, RegisterAct.class);
        type(register, R.id.et_verify, requestCode(register, phone));
        type(register, R.id.et_pwd, pwd);
        click(register, R.id.tv_register);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
    }

    /**
     * Returns the class name of the screen the sign-in started, or null when nothing was started.
     * The toast history is reset first so that an error toast from an earlier attempt cannot end
     * the wait. The wait ends when the screen finishes or when the wrong-credentials toast
     * appears.
     */
    private String signIn(AccountLoginAct accountLogin, String phone, String pwd) {
        ShadowToast.reset();
        type(accountLogin, R.id.et_phone, phone);
        type(accountLogin, R.id.et_pwd, pwd);
        click(accountLogin, R.id.tv_login);
        waitFor("sign-in reply", () -> accountLogin.isFinishing()
                || "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // nextStarted consumes the recorded Intent. A later signIn on the same screen therefore
        // sees only what its own attempt started.
        return nextStarted(accountLogin);
    }

    @Test
    public void registerSignInAndRestartGoesPastLogin() {
        AccountLoginAct accountLogin = openAccountLogin();
        String phone = newPhone();
        register(accountLogin, phone, "secret1");
        // a new account has no profile yet, so it is sent to fill one in
        assertEquals(EditUserInfoAct.class.getName(), signIn(accountLogin, phone, "secret1"));
        // The user cached by UserUtil after sign-in must carry the number just registered.
        assertEquals(phone, UserUtil.getUser(accountLogin).phone);

        // A fresh LaunchAct stands for an app restart. The cached user should now route it to
        // MainAct instead of the login screens.
        LaunchAct launch = Robolectric.buildActivity(LaunchAct.class).setup().get();
        // Advances the main looper's virtual clock by two seconds, so any routing that LaunchAct
        // posted with a delay runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainAct.class.getName(), nextStarted(launch));
    }

    @Test
    public void registerRefusesEmptyFieldsAndWrongCode() {
        AccountLoginAct accountLogin = openAccountLogin();
        click(accountLogin, R.id.tv_right);
        RegisterAct register = next(accountLogin, RegisterAct.class);
        click(register, R.id.tv_register);
        // With every field empty, the phone check is the one that answers first.
        waitForToast(register.getString(R.string.login_phone_null));
        String phone = newPhone();
        String code = requestCode(register, phone);
        type(register, R.id.et_pwd, "secret1");
        click(register, R.id.tv_register);
        // The code field is still empty, although the password is filled, so the missing-code
        // toast is expected.
        waitForToast(register.getString(R.string.login_code_null));
        // Picks a code certain to differ from the issued one: 0000, unless the server happened to
        // issue 0000, in which case 0001.
        type(register, R.id.et_verify, code.equals("0000") ? "0001" : "0000");
        click(register, R.id.tv_register);
        waitForToast("验证码错误");
        // A wrong code must keep the registration screen open.
        assertFalse(register.isFinishing());

        // a number the SMS service refuses: its reason is shown once the countdown allows a new request
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // A seven-digit number is typed so that the server's rejection message becomes the awaited
        // toast.
        type(register, R.id.et_phone, "1597712");
        click(register, R.id.tv_verify);
        waitForToast("手机号格式不正确");
    }

    @Test
    public void resetPasswordReplacesTheOldOne() {
        AccountLoginAct accountLogin = openAccountLogin();
        String phone = newPhone();
        register(accountLogin, phone, "oldpass1");
        // The forget-password link opens ResetPwdAct. Its submit button reuses the tv_register id.
        click(accountLogin, R.id.tv_forget);
        ResetPwdAct reset = next(accountLogin, ResetPwdAct.class);
        type(reset, R.id.et_verify, requestCode(reset, phone));
        type(reset, R.id.et_pwd, "newpass1");
        click(reset, R.id.tv_register);
        waitForToast("密码重置成功");
        assertTrue(reset.isFinishing());

        // The old password must now be rejected, so signIn returns null. The new password then
        // reaches the profile screen, just as after registration.
        assertEquals(null, signIn(accountLogin, phone, "oldpass1"));
        assertEquals(EditUserInfoAct.class.getName(), signIn(accountLogin, phone, "newpass1"));
    }

    /** Toasts that a code request brings, one from each screen listening to the SMS service. */
    private static int toastsOf(Runnable request) {
        int before = ShadowToast.shownToastCount();
        request.run();
        // Counts toasts instead of reading the latest one, so answers from more than one listening
        // screen show up as a count above one. runFor keeps the looper running for 300 ms of real
        // time to collect replies that network threads deliver late.
        AppTestSupport.runFor("every listener's answer", 300);
        return ShadowToast.shownToastCount() - before;
    }

    /** WeChat's consent hands WXEntryActivity a code, which it posts as a WXEvent. */
    private Intent weChatConsent(String openid) {
        // Asks the server to authorize this openid under the given nickname and delivers the
        // resulting code. LoginAct finishing marks the sign-in as done. The Intent it started is
        // returned for the caller to inspect, and LoginAct is destroyed afterwards.
        ActivityController<LoginAct> controller = weChatReply(SERVER.authorizeWeChatUser(openid, "微信用户", 1));
        waitFor("WeChat sign-in", controller.get()::isFinishing);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        controller.destroy();
        return started;
    }

    /**
     * Serializes an SDK auth response carrying the code into a Bundle and sends it through
     * MMessageActV2, addressed to WXEntryActivity in this package. Robolectric only records the
     * resulting Intent, so the method finds that Intent and builds WXEntryActivity from it.
     * LoginAct is returned so the caller can watch it finish or show a toast.
     */
    private ActivityController<LoginAct> weChatReply(String code) {
        ActivityController<LoginAct> controller = Robolectric.buildActivity(LoginAct.class).setup();
        // WeChat hands the auth code back to the app's callback activity, as its SDK sends it
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args reply = new MMessageActV2.Args();
        reply.targetPkgName = controller.get().getPackageName();
        reply.targetClassName = WXEntryActivity.class.getName();
        reply.bundle = bundle;
        assertTrue(MMessageActV2.send(controller.get(), reply));
        Intent toApp = shadowOf(controller.get()).getNextStartedActivity();
        // Discards earlier recorded intents until it reaches the one addressed to WXEntryActivity.
        while (!toApp.getComponent().getClassName().equals(WXEntryActivity.class.getName())) {
            toApp = shadowOf(controller.get()).getNextStartedActivity(); // screens opened before
        }
        toApp.putExtra("wx_token_key", "com.tencent.mm.openapi.token"); // WeChat's own mark on its replies
        // Setting up WXEntryActivity makes it handle the reply, which drives the sign-in on the
        // LoginAct that is returned.
        Robolectric.buildActivity(WXEntryActivity.class, toApp).setup();
        return controller;
    }

    @Test
    public void weChatNewUserBindsPhoneThenKnownUserGoesStraightIn() {
        // Built from newPhone, so the openid has not been seen by the server in this JVM.
        String openid = "wx-" + newPhone();
        Intent toVerify = weChatConsent(openid);
        assertEquals(VerifyUserPhoneAct.class.getName(), toVerify.getComponent().getClassName());
        ActivityController<VerifyUserPhoneAct> verifyScreen = Robolectric.buildActivity(VerifyUserPhoneAct.class, toVerify).setup();
        VerifyUserPhoneAct verify = verifyScreen.get();
        String phone = newPhone();
        // A one-element array lets the lambda store the code, since a lambda may capture only
        // effectively final locals.
        String[] code = new String[1];
        // heard is the number of toasts one code request causes while exactly one verify screen is
        // open.
        int heard = toastsOf(() -> code[0] = requestCode(verify, phone));
        type(verify, R.id.et_verify, code[0]);
        click(verify, R.id.tv_register);
        waitFor("phone bound", verify::isFinishing);
        assertEquals(EditUserInfoAct.class.getName(), nextStarted(verify));
        // The nickname given when the openid was authorized becomes the cached user's name.
        assertEquals("微信用户", UserUtil.getUser(verify).userName);

        // the closed screen no longer hears the SMS service: opened again, a request is answered as often
        verifyScreen.destroy();
        VerifyUserPhoneAct again = Robolectric.buildActivity(VerifyUserPhoneAct.class, toVerify).setup().get();
        assertEquals(heard, toastsOf(() -> requestCode(again, newPhone())));

        // The same openid, now bound to a phone, must route straight to MainAct without the verify
        // step.
        assertEquals(MainAct.class.getName(), weChatConsent(openid).getComponent().getClassName());

        // WeChat refuses an expired code: the sign-in stops there
        ActivityController<LoginAct> refused = weChatReply("expired-code");
        // The server refuses this code, and the failure surfaces as the generic network_error
        // toast.
        waitForToast(refused.get().getString(R.string.network_error));
        assertFalse(refused.get().isFinishing());
    }

    @Test
    public void agreementAndPrivacyOpenAsLocalPages() throws Exception {
        ActivityController<LoginAct> controller = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = controller.get();
        click(login, R.id.tv_user);
        UserProtocolAct agreement = next(login, UserProtocolAct.class);
        // The shadow WebView records the last URL loaded, so the test sees which asset page was
        // requested without rendering it.
        assertEquals("file:///android_asset/user_protocol.html",
                shadowOf((WebView) agreement.findViewById(R.id.wb_asset_web)).getLastLoadedUrl());
        // The agreement screen was built separately from LoginAct, so LoginAct is still the screen
        // that receives this click.
        click(login, R.id.tv_ys);
        DisclaimerAssertsActivity privacy = next(login, DisclaimerAssertsActivity.class);
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.wb_asset_web)).getLastLoadedUrl());
        // Reads the asset file directly to prove that the privacy page exists in the app's assets
        // and holds its heading text.
        assertTrue(new String(login.getAssets().open("privacy.html").readAllBytes(), "UTF-8").contains("隐私声明"));
        controller.destroy();
    }
}
