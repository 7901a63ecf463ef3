package com.jalroto.underwear;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in once and drives screens the way a user does. */
public final class AppTestSupport {

    public static final BackendServer SERVER;

    static {
        try {
            SERVER = new BackendServer(0);
            SERVER.start();
            SERVER.pointAppHere();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final java.util.concurrent.atomic.AtomicInteger PHONES = new java.util.concurrent.atomic.AtomicInteger();

    private AppTestSupport() {
    }

    /** A phone number no test has used yet (the backend stand-in lives as long as the test JVM). */
    public static String newPhone() {
        return "137" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the given real time pass while the main looper runs, for replies that may come late or not at all. */
    public static void runFor(String what, long millis) {
        long until = System.currentTimeMillis() + millis;
        waitFor(what, () -> System.currentTimeMillis() > until);
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static String nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Registers the number and signs in through the app's own screens, leaving the session cookie
     * and the cached user in place.
     */
    public static void signUp(String phone, String pwd) {
        com.jalroto.underwear.ui.login.RegisterAct register =
                Robolectric.buildActivity(com.jalroto.underwear.ui.login.RegisterAct.class).setup().get();
        type(register, R.id.et_phone, phone);
        click(register, R.id.tv_verify);
        waitForToast("获取验证码成功");
        type(register, R.id.et_verify, SERVER.smsCodeFor(phone));
        type(register, R.id.et_pwd, pwd);
        click(register, R.id.tv_register);
        waitFor("registered", register::isFinishing);
        com.jalroto.underwear.ui.login.AccountLoginAct login =
                Robolectric.buildActivity(com.jalroto.underwear.ui.login.AccountLoginAct.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.tv_login);
        waitFor("signed in", login::isFinishing);
    }
}
