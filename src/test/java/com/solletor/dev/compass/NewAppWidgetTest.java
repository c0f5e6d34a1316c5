/*
 * Robolectric tests of the NewAppWidget home-screen widget, using an AppWidgetManager shadow in
 * which partial updates add to the hosted view. Each test creates one widget from new_app_widget
 * and reads its hosted view: the Hijri day, the tide letter and background, the phase image and
 * the tap action. Expected values come from today's Umm al-Qura date, shifted back a day when a
 * stored country flag asks for it.
 */
package com.solletor.dev.compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewAppWidgetTest.HomeScreen.class)
public class NewAppWidgetTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A home screen as Android's: a full update replaces the widget, a partial one adds to it. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Reapplying onto the view already hosted keeps what earlier updates set and adds only
            // the partial changes.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    private View createWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Full updates rebuild the view from scratch.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(NewAppWidget.class, R.layout.new_app_widget));
    }

    private static int image(View widget, int id) {
        // Gives the drawable resource id the image was created from, so images can be compared by
        // id.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTodaysHijriDayWithItsTideAndPhase() {
        View widget = createWidget();
        int day = new UmmalquraCalendar().get(Calendar.DAY_OF_MONTH);
        // High tide covers Hijri days 1–4, 11–18 and 26 onward. Day 12 shows the high-tide letter
        // and image; day 7 shows the low ones.
        boolean highTide = day <= 4 || (day >= 11 && day <= 18) || day >= 26;

        assertEquals("" + day, ((TextView) widget.findViewById(R.id.hijriDay)).getText().toString());
        assertEquals(highTide ? "ح" : "ف", ((TextView) widget.findViewById(R.id.marya)).getText().toString());
        assertEquals(highTide ? R.drawable.htide : R.drawable.ltide, image(widget, R.id.back));
        // The phase image is found by name, m plus the day, as in m12.
        assertEquals(app.getResources().getIdentifier("m" + day, "drawable", app.getPackageName()), image(widget, R.id.phaz));
    }

    @Test
    public void flagOfTheStoredCountryTakesOneDayOff() {
        // Both values are needed: the stored country dz plus substractOneAlg gives yesterday's
        // Hijri day.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("countryCodeShared", "dz").commit();
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("substractOneAlg", true).commit();
        UmmalquraCalendar yesterday = new UmmalquraCalendar();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("" + yesterday.get(Calendar.DAY_OF_MONTH),
                ((TextView) createWidget().findViewById(R.id.hijriDay)).getText().toString());
    }

    @Test
    public void tapOnThePhaseOpensTheApp() {
        createWidget().findViewById(R.id.phaz).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
