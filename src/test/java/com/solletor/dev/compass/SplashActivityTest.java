/*
 * Drives SplashActivity under Robolectric, advancing main-looper time by hand so the one-second
 * hand-off to MainActivity can be checked on both sides of its boundary. The first test then opens
 * MainActivity from the captured intent and checks its toolbar and drawer. The second checks that
 * pressing back and tearing down the splash before the second is up starts nothing.
 */
package com.solletor.dev.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensTheHomeScreenAfterOneSecond() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Only 900 ms have passed, so no launch may be recorded yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Another 100 ms brings the total to exactly 1000 ms, by which point the launch must have
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // MainActivity is built from the recorded intent, so the screen is checked as the splash
        // actually launches it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView title = home.findViewById(R.id.toolbar_title);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals("قبلة المسلم", title.getText().toString());
        assertNotNull(home.getSupportActionBar());
        assertEquals(8, drawer.size());

        // What the start shows (README): the screen reached, its toolbar and its drawer.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < drawer.size(); i++) items.append(" | ").append(drawer.getItem(i).getTitle());
        System.out.println("Started " + home.getLocalClassName() + ": toolbar \"" + title.getText()
                + "\", drawer" + items);
    }

    @Test
    public void backWithinTheFirstSecondOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back is pressed halfway through the delay, and then the activity is torn down. Advancing
        // a full second afterwards passes the 1000 ms mark, yet nothing may have been started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
