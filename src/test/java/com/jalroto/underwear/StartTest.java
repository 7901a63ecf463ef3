/*
 * Checks where the splash screen leads in each state. With no session cookie stored it ends on the
 * login screen. With a SESSION cookie saved in shared preferences through PersistentCookieJar's
 * persistor it ends on the main screen.
 */
package com.jalroto.underwear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.jalroto.underwear.ui.login.LoginAct;
import com.jalroto.underwear.ui.main.LaunchAct;
import com.jalroto.underwear.ui.main.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Pins the splash delay between 1900 and 2100 ms of fake time. Nothing has been started at
     * 1900 ms, and by 2100 ms the launch activity is finishing. The name
     * AppTestSupport.nextStarted reports is then returned for the tests to compare with a class
     * name.
     */
    private String afterSplash() {
        LaunchAct launch = Robolectric.buildActivity(LaunchAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, AppTestSupport.nextStarted(launch));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(launch.isFinishing());
        return AppTestSupport.nextStarted(launch);
    }

    @Test
    public void withoutCookieSplashLeadsToLogin() {
        // Also confirms that Robolectric created the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MPApp);
        assertEquals(LoginAct.class.getName(), afterSplash());
    }

    @Test
    public void withStoredCookieSplashLeadsToMain() {
        HttpUrl url = HttpUrl.parse("http://127.0.0.1/");
        // Max-Age gives the cookie an expiry an hour ahead, so it is still unexpired when the app
        // reads it back during the test.
        new SharedPrefsCookiePersistor(RuntimeEnvironment.getApplication()).saveAll(Collections.singletonList(
                Cookie.parse(url, "SESSION=abc; Max-Age=3600; Path=/")));
        assertEquals(MainAct.class.getName(), afterSplash());
    }
}
