/*
 * Robolectric tests of the prayer screen, the SalaTimes service that sets one alarm per prayer,
 * and the notification a fired alarm posts. The Before step picks a zone that puts the clock
 * between 01:00 and 02:00, with a longitude on that zone's meridian, so all five of today's
 * prayers are still ahead. Expected times come from the adhan library using the Muslim World
 * League method. The switch preferences, set before an alarm fires, choose between the adhan sound
 * and vibration.
 */
package com.solletor.dev.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Switch;
import android.widget.TextView;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PriersTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * salt is the sound switch and salt2 the vibration switch; each reads as off when absent.
     */
    private final SharedPreferences switches = app.getSharedPreferences("switch", Context.MODE_PRIVATE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Casablanca's latitude. The longitude is set per test to match the chosen zone.
     */
    private double latitude = 33.5731, longitude;

    /**
     * The phone's clock reads between 01:00 and 02:00 (its zone is chosen for that), at
     * Casablanca's latitude on that zone's meridian: all five prayers of the day are ahead.
     */
    @Before
    public void shortlyAfterMidnight() {
        // floorMod(1 - utcHour + 12, 24) - 12 lies in -12..11 and makes the local hour 1. At 20
        // UTC it gives floorMod(-7, 24) - 12 = 5, and 20 + 5 = 25 is hour 1 of the next day.
        int offset = Math.floorMod(1 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        // At 15 degrees per hour, the place sits on the zone's central meridian, so its solar noon
        // falls near 12:00 local time.
        longitude = offset * 15.0;
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    private void saveLocation() {
        app.getSharedPreferences("my_location", Context.MODE_PRIVATE).edit()
                .putString("latitude", String.valueOf(latitude)).putString("longitude", String.valueOf(longitude)).commit();
    }

    private PrayerTimes expected() {
        return new PrayerTimes(new Coordinates(latitude, longitude), DateComponents.from(new Date()),
                CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(int prayer) {
        // Finds the alarm whose PendingIntent carries the given prayer number, 1 for fajr through
        // 5 for isha. get() throws if there is none.
        return scheduled().stream().filter(a -> shadowOf(a.operation).getSavedIntent()
                .getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0) == prayer).findFirst().get();
    }

    @Test
    public void prayerScreenShowsTodaysTimesAndSchedulesTheAlarms() {
        saveLocation();
        Priers screen = Robolectric.buildActivity(Priers.class).setup().get();
        PrayerTimes times = expected();
        // The US locale gives Western digits in 24-hour form.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        assertEquals(hhmm.format(times.fajr), ((TextView) screen.findViewById(R.id.fajrtx)).getText().toString());
        assertEquals(hhmm.format(times.dhuhr), ((TextView) screen.findViewById(R.id.dohrtx)).getText().toString());
        assertEquals(hhmm.format(times.asr), ((TextView) screen.findViewById(R.id.asrtx)).getText().toString());
        assertEquals(hhmm.format(times.maghrib), ((TextView) screen.findViewById(R.id.maghribtx)).getText().toString());
        assertEquals(hhmm.format(times.isha), ((TextView) screen.findViewById(R.id.ishatx)).getText().toString());
        assertEquals(SalaTimes.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void switchesShowAndStoreTheirStateAndScheduleAgain() {
        switches.edit().putBoolean("salt2", true).commit();
        Priers screen = Robolectric.buildActivity(Priers.class).setup().get();
        Switch sound = screen.findViewById(R.id.salatSw), vibration = screen.findViewById(R.id.salatSw2);
        // With salt2 stored and salt absent, sound is off and vibration is on.
        assertFalse(sound.isChecked());
        assertTrue(vibration.isChecked());
        // Services started during setup are cleared so the check below sees the one a switch
        // change started.
        shadowOf(screen).clearStartedServices();

        sound.performClick();
        assertTrue(switches.getBoolean("salt", false));
        vibration.performClick();
        assertFalse(switches.getBoolean("salt2", true));
        assertEquals(SalaTimes.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutASavedLocationThereAreNoTimesAndNoAlarms() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Priers screen = Robolectric.buildActivity(Priers.class).setup().get();
        // GPS is on but no location is saved, so a waiting toast appears, the times stay blank,
        // and the service schedules nothing.
        assertEquals("في انتظار الاحداثيات..", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.fajrtx)).getText().toString());

        Robolectric.buildService(SalaTimes.class).create().startCommand(0, 1);
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void serviceSetsOneAlarmPerPrayerAtItsTime() {
        saveLocation();
        SalaTimes service = Robolectric.buildService(SalaTimes.class).create().startCommand(0, 1).get();
        PrayerTimes times = expected();
        long[] at = {times.fajr.getTime(), times.dhuhr.getTime(), times.asr.getTime(), times.maghrib.getTime(), times.isha.getTime()};

        List<ShadowAlarmManager.ScheduledAlarm> set = scheduled();
        assertEquals(5, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0);
            // The prayer number indexes the expected times; each alarm may be off by up to one
            // second.
            assertEquals(at[id - 1], alarm.triggerAtTime, 1000);
            assertEquals(NotificationPublisher.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void firedAlarmPostsTheAdhanPerTheSwitchesAndBothOffClearIt() {
        saveLocation();
        Robolectric.buildService(SalaTimes.class).create().startCommand(0, 1);
        // Both alarms come from a single service run; firing one delivers its intent to
        // NotificationPublisher.
        ShadowAlarmManager.ScheduledAlarm fajr = alarmFor(1), isha = alarmFor(5);

        switches.edit().putBoolean("salt", true).putBoolean("salt2", false).commit();
        shadowOf(alarms).fireAlarm(fajr);
        // Idling runs any work the broadcast posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("Salat Fajer - صلاة الفجر", shadowOf(posted).getContentText());
        // With sound on, the channel carries the adhan raw resource; with vibration off, nothing
        // vibrates.
        assertEquals(Uri.parse("android.resource://com.solletor.dev.compass/" + R.raw.adhan),
                notifications.getNotificationChannel("5854").getSound());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        // The daily 03:33 alarm that opens the prayer screen again.
        assertEquals(1, scheduled().stream().filter(a -> a.interval == AlarmManager.INTERVAL_DAY).count());

        switches.edit().putBoolean("salt", false).putBoolean("salt2", false).commit();
        // With both switches off, the fired alarm leaves no notification at all, the fajr one
        // included, and the daily alarm is cancelled.
        shadowOf(alarms).fireAlarm(isha);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, scheduled().stream().filter(a -> a.interval == AlarmManager.INTERVAL_DAY).count());
    }

    @Test
    public void withTheSoundOffTheAdhanIsSilentAndVibrates() {
        saveLocation();
        Robolectric.buildService(SalaTimes.class).create().startCommand(0, 1);
        switches.edit().putBoolean("salt", false).putBoolean("salt2", true).commit();
        shadowOf(alarms).fireAlarm(alarmFor(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("صلاة الظهر - Salat Doher", shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
        // With sound off, the channel has no sound, and the vibrator runs instead.
        assertNull(notifications.getNotificationChannel("5854").getSound());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
