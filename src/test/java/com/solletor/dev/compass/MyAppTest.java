/*
 * Checks that the application hands out one cached analytics Tracker per TrackerName, and that
 * each of three screens, once set up, leaves its own screen name on it.
 */
package com.solletor.dev.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void eachScreenSendsItsHitThroughTheOneAppTracker() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker(MyApp.TrackerName.APP_TRACKER);
        assertSame(tracker, app.getTracker(MyApp.TrackerName.APP_TRACKER));

        Robolectric.buildActivity(MainActivity.class).setup();
        // &cd holds the screen name, and each later setup overwrites the previous screen's value.
        assertEquals("Compass-Main1.0", tracker.get("&cd"));
        Robolectric.buildActivity(Compass.class).setup();
        assertEquals("Compass1.0", tracker.get("&cd"));
        Robolectric.buildActivity(MoonActivity.class).setup();
        assertEquals("Date1.0", tracker.get("&cd"));
    }
}
