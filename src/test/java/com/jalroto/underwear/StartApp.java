/*
 * Launches the launcher activity under Robolectric and prints the visible text of the first screen
 * and of the screen it moves on to. Before that it logs the shared backend's URL and powers on a
 * garment. Between the two screens it advances the main looper two seconds of fake time. Each
 * screen's text comes from a depth-first walk of its window's view tree.
 */
package com.jalroto.underwear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalroto.underwear.ui.main.LaunchAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garment.Garment;

/**
 * Starts the app in its host (README: the start command): the backend and garment stand-ins, then the
 * manifest's application and launcher activity, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("backend stand-in: " + AppTestSupport.SERVER.baseUrl());
        Garment garment = new Garment("AMSU_E1024", "C0:11:22:33:44:55").powerOn();
        System.out.println("garment stand-in: " + garment.name + " " + garment.mac);
        Activity screen = Robolectric.buildActivity(LaunchAct.class).setup().get();
        print(screen);
        // Robolectric's main looper is paused, so work the launch screen posts with a delay only
        // runs once fake time passes. Without this, an activity started from such a post would
        // never be seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the first activity started by the launch screen is followed. Whatever that second
        // screen starts in turn is not.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> clx;
            try {
                // The intent names its target only by class name, so the class is loaded by
                // reflection. asSubclass throws ClassCastException if that class is not an
                // Activity.
                clx = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Handing the intent over gives the new activity the same extras it would receive when
            // started for real.
            print(Robolectric.buildActivity(clx, next).setup().get());
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents are collected.
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
