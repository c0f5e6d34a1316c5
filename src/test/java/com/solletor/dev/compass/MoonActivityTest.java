/*
 * Robolectric tests of the date and moon screen, run with Casablanca as the default zone so that
 * dates and local times are computed the same way on any host. Expected values are built in the
 * test from the Umm al-Qura calendar, SunTimes, MoonPosition and TZ, then compared with the
 * screen's text views. Location reaches the screen either as a last known GPS fix or as
 * coordinates stored in my_location. Other inputs are a SIM country, MyPref flags, a tide database
 * and the words array written into the activity. Background tasks run inline, and the main looper
 * is advanced by hand.
 */
package com.solletor.dev.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.solletor.dev.compass.util.datetime.TZ;
import com.solletor.dev.compass.util.datetime.Time;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MoonActivityTest {
    /**
     * Rabat in decimal degrees. The negative longitude lies west of Greenwich.
     */
    private static final double RABAT_LAT = 34.0209, RABAT_LON = -6.8416;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is built, before device() changes it, so that restore can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private SharedPreferences myPref;

    @Before
    public void device() {
        // Set first so that the calendars created later in each test read this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Casablanca"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The geocoder lookup runs to its end at once; the host has no address for any place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        myPref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        ShadowMediaPlayer.resetStaticState();
    }

    private void gpsFixInRabat() {
        // Permission is granted so the screen may read the fix set just below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location rabat = new Location(LocationManager.GPS_PROVIDER);
        rabat.setLatitude(RABAT_LAT);
        rabat.setLongitude(RABAT_LON);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, rabat);
    }

    /**
     * Idling after setup runs whatever the activity posted while starting.
     */
    private MoonActivity open() {
        MoonActivity moon = Robolectric.buildActivity(MoonActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return moon;
    }

    private static String text(MoonActivity moon, int id) {
        return ((TextView) moon.findViewById(id)).getText().toString();
    }

    private static UmmalquraCalendar hijriToday(int shift) {
        // The Arabic locale makes month display names match the screen. shift moves the date by
        // whole days, negative for earlier.
        UmmalquraCalendar today = new UmmalquraCalendar(new Locale("ar"));
        today.add(Calendar.DAY_OF_MONTH, shift);
        return today;
    }

    @Test
    public void showsTodaysHijriAndGregorianDates() {
        MoonActivity moon = open();
        UmmalquraCalendar hijri = hijriToday(0);
        assertEquals("" + hijri.get(Calendar.DAY_OF_MONTH), text(moon, R.id.hijriDay));
        // The calendar's MONTH is 0-based, so month index 8 is shown after its Arabic name as (9).
        assertEquals(hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("ar"))
                + "(" + (hijri.get(Calendar.MONTH) + 1) + ")", text(moon, R.id.hijriMonth));
        assertEquals("" + hijri.get(Calendar.YEAR), text(moon, R.id.hijriYear));
        assertEquals("أم القرى مكة المكرمة", text(moon, R.id.hijriMasdar));

        Calendar today = Calendar.getInstance();
        assertEquals("" + today.get(Calendar.DAY_OF_MONTH), text(moon, R.id.salibiDay));
        // Only the bracketed month number is checked on the Gregorian side.
        assertTrue(text(moon, R.id.salibiMonth).endsWith("(" + (today.get(Calendar.MONTH) + 1) + ")"));
    }

    private void moroccanSim() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ma");
    }

    @Test
    public void moroccanSimWithItsStoredFlagTakesOneDayOff() {
        moroccanSim();
        // The Moroccan SIM together with substractOneMar gives yesterday's Hijri day and switches
        // the source label to the Moroccan one.
        myPref.edit().putBoolean("substractOneMar", true).commit();
        MoonActivity moon = open();
        assertEquals("" + hijriToday(-1).get(Calendar.DAY_OF_MONTH), text(moon, R.id.hijriDay));
        assertEquals("وزارة الاوقاف والشؤون الاسلامية (المغرب)", text(moon, R.id.hijriMasdar));
    }

    @Test
    public void downloadedWordsSetTheFlagsAndTheScreenIsUpdated() {
        moroccanSim();
        // Stored beforehand so the test can see the download remove it.
        myPref.edit().putBoolean("substractOneRest", true).commit();
        MoonActivity moon = open();
        // What the moon-data server would answer.
        moon.words = new String[] {"MA", "DZ", "x", "degree: 12"};
        // The country codes in the array switch on their substractOne flags, and the degree line
        // supplies 12. Five idle seconds let the screen's delayed work read the array.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(myPref.getBoolean("substractOneMar", false));
        assertTrue(myPref.getBoolean("substractOneAlg", false));
        // A flag that the download does not name is removed, not set to false.
        assertFalse(myPref.contains("substractOneRest"));
        assertEquals(12, PreferenceManager.getDefaultSharedPreferences(app).getInt("bigMoonDegreeInt", 0));
        assertTrue(ShadowToast.showedToast("تم تحديث المعطيات"));
    }

    @Test
    public void moonPhaseAnimationLandsOnTodayAndTheThirdTapOpensTheWidgetNote() {
        MoonActivity moon = open();
        int day = hijriToday(0).get(Calendar.DAY_OF_MONTH);
        // phases[d - 1] is the drawable for Hijri day d: m1 for day 1 through m30 for day 30.
        int[] phases = {R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5, R.drawable.m6,
                R.drawable.m7, R.drawable.m8, R.drawable.m9, R.drawable.m10, R.drawable.m11, R.drawable.m12,
                R.drawable.m13, R.drawable.m14, R.drawable.m15, R.drawable.m16, R.drawable.m17, R.drawable.m18,
                R.drawable.m19, R.drawable.m20, R.drawable.m21, R.drawable.m22, R.drawable.m23, R.drawable.m24,
                R.drawable.m25, R.drawable.m26, R.drawable.m27, R.drawable.m28, R.drawable.m29, R.drawable.m30};
        assertEquals(phases[day - 1], shadowOf(moon.findViewById(R.id.phaz).getBackground()).getCreatedFromResId());

        // Each of the first two taps restarts the animation. Four seconds let any running one end,
        // and 300 ms after the tap the animation is back on m1.
        for (int tap = 0; tap < 2; tap++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            moon.findViewById(R.id.moonSuport).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(phases[0], shadowOf(moon.findViewById(R.id.phaz).getBackground()).getCreatedFromResId());
        }
        // Left alone, the animation comes to rest on today's phase. A third tap then opens the
        // widget note instead of restarting it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(phases[day - 1], shadowOf(moon.findViewById(R.id.phaz).getBackground()).getCreatedFromResId());
        moon.findViewById(R.id.moonSuport).performClick();
        assertEquals(app.getString(R.string.widgetInf),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.akltx)).getText().toString());
    }

    private static void pickDate(MoonActivity moon, int year, int month, int day) {
        moon.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 1-based here, but DatePickerDialog wants them 0-based. The positive button
        // applies the date, and idling runs the work it posts.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String local(Time utc, int year, int month, int day) {
        // Adds the date's UTC offset in hours to a UTC time of day. For example, 6.25 UTC with an
        // offset of 1 gives 7.25, a quarter past seven.
        return new Time(utc.getFractionalHours() + TZ.getUtcOffset(year, month, day)).toStringNoSec();
    }

    @Test
    public void sunAndMoonTimesForThePickedDateAtTheLastFix() throws Exception {
        gpsFixInRabat();
        MoonActivity moon = open();
        pickDate(moon, 2026, 3, 20);

        // 90 + 50/60 degrees, about 90.83, is the usual sunrise and sunset zenith, which allows
        // for refraction and the sun's radius. The 96 below is civil twilight.
        String rise = local(SunTimes.getSunriseTimeUTC(2026, 3, 20, RABAT_LON, RABAT_LAT, 90 + 50.0 / 60), 2026, 3, 20);
        String set = local(SunTimes.getSunsetTimeUTC(2026, 3, 20, RABAT_LON, RABAT_LAT, 90 + 50.0 / 60), 2026, 3, 20);
        assertEquals("2026/3/20", text(moon, R.id.tarikhTv));
        assertEquals("⇈ " + rise, text(moon, R.id.sunrise));
        assertEquals(set + " ⇊", text(moon, R.id.sunset));
        assertEquals("⇈ " + local(SunTimes.getSunriseTimeUTC(2026, 3, 20, RABAT_LON, RABAT_LAT, 96), 2026, 3, 20),
                text(moon, R.id.twilight_start));
        assertEquals("⇈ " + MoonPosition.getMoonriseTimeLocal(RABAT_LAT, RABAT_LON, 2026, 3, 20).toStringNoSec(),
                text(moon, R.id.moonrise));
        assertEquals(MoonPosition.getMoonsetTimeLocal(RABAT_LAT, RABAT_LON, 2026, 3, 20).toStringNoSec() + " ⇊",
                text(moon, R.id.moonset));

        // Day length is sunset minus sunrise in minutes, and night is the rest of 1440. A 06:30
        // rise and 18:40 set give 730 minutes, shown as 12 hours and 10 minutes, leaving a
        // 710-minute night.
        int day = SunTimesTest.minutes(set) - SunTimesTest.minutes(rise);
        assertEquals(day / 60 + " ساعة " + day % 60 + " دقيقة ", text(moon, R.id.diftimeTx));
        int night = 24 * 60 - day;
        assertEquals(night / 60 + " ساعة " + night % 60 + " دقيقة ", text(moon, R.id.diftimeNTx));
        // The UTC offset is cut to a whole number.
        assertEquals("GMT + (" + (int) TZ.getUtcOffset(2026, 3, 20) + ")", text(moon, R.id.location));
        assertEquals("34.0209", moon.getSharedPreferences("my_location", Context.MODE_PRIVATE).getString("latitude", ""));
        // The host's geocoder knows no place there.
        assertEquals("مجهول الإسم", text(moon, R.id.timezone));
    }

    @Test
    public void dayAndHourButtonsMoveTheDateAndTheClockInTwelveHourMode() throws Exception {
        // Twelve-hour format, with the location taken from my_location and no GPS fix.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("timforcast", "12").commit();
        app.getSharedPreferences("my_location", Context.MODE_PRIVATE).edit()
                .putString("latitude", "" + RABAT_LAT).putString("longitude", "" + RABAT_LON).commit();
        MoonActivity moon = open();
        pickDate(moon, 2026, 3, 22);

        moon.findViewById(R.id.next_day).performClick();
        assertEquals("2026/3/23", text(moon, R.id.tarikhTv));
        // No moonset that day.
        assertEquals("⇊      غدا", text(moon, R.id.moonset));
        // The 12-hour sunset is derived by reparsing the 24-hour text, so 18:47 becomes 6:47.
        String set = local(SunTimes.getSunsetTimeUTC(2026, 3, 23, RABAT_LON, RABAT_LAT, 90 + 50.0 / 60), 2026, 3, 23);
        assertEquals(new SimpleDateFormat("h:mm").format(new SimpleDateFormat("HH:mm").parse(set)) + " ⇊",
                text(moon, R.id.sunset));

        moon.findViewById(R.id.prev_day).performClick();
        moon.findViewById(R.id.prev_day).performClick();
        assertEquals("2026/3/21", text(moon, R.id.tarikhTv));

        // The clock text may be one digit short, such as 7:05. Padding it to five characters with
        // zeros gives 07:05, which minutes() can parse.
        int before = SunTimesTest.minutes(String.format("%5s", text(moon, R.id.timTv)).replace(' ', '0'));
        moon.findViewById(R.id.next_hour).performClick();
        int after = SunTimesTest.minutes(String.format("%5s", text(moon, R.id.timTv)).replace(' ', '0'));
        // floorMod over 720 minutes absorbs the 12-hour wrap: going from 12:30 to 1:30 gives 90 -
        // 750 = -660, which becomes 60. One minute of slack is allowed.
        assertEquals(60, Math.floorMod(after - before, 12 * 60), 1);
    }

    @Test
    public void storedTideDatesDoNotStopTheScreen() {
        // The database is written before the screen is opened.
        try (SQLiteDatabase db = app.openOrCreateDatabase("shp.db", Context.MODE_PRIVATE, null)) {
            db.execSQL("CREATE TABLE MadJazr (Mad TEXT)");
            Calendar date = Calendar.getInstance();
            // The date moves before each insert, so the rows lie 3, 6, 9, 12 and 15 days ahead.
            for (int row = 0; row < 5; row++) {
                date.add(Calendar.DAY_OF_MONTH, 3);
                db.execSQL("INSERT INTO MadJazr (Mad) VALUES (?)", new Object[] {new SimpleDateFormat("dd MM yyyy").format(date.getTime())});
            }
        }
        assertEquals("" + hijriToday(0).get(Calendar.DAY_OF_MONTH), text(open(), R.id.hijriDay));
    }

    @Test
    public void infoButtonsStopBlinkingWhenTheScreenIsDestroyed() {
        // Taken all the way to destroy; a minute of idling then runs any repeating posts that were
        // not removed.
        Robolectric.buildActivity(MoonActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Duration.ZERO is taken to mean nothing is left queued on the main looper, so the
        // blinking has stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void withoutAnyLocationThePlaceholdersAndTheGpsToastShow() {
        // With GPS off and nothing stored, the screen has no coordinates at all.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MoonActivity moon = open();
        assertEquals("لا بيانات حاليا", text(moon, R.id.location));
        assertEquals("00", text(moon, R.id.sunrise));
        assertEquals("00", text(moon, R.id.moonset));
        assertEquals("المرجو تفعيل GPS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutButtonsOpenTheirNotesAndBackLeaves() {
        MoonActivity moon = open();
        // Both info buttons fill the same note layout, each with its own text in akltx.
        moon.findViewById(R.id.about2).performClick();
        Dialog hijri = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.abouthijri), ((TextView) hijri.findViewById(R.id.akltx)).getText().toString());
        moon.findViewById(R.id.bullb0).performClick();
        Dialog widget = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.widgetInf), ((TextView) widget.findViewById(R.id.akltx)).getText().toString());

        moon.onBackPressed();
        assertTrue(moon.isFinishing());
    }
}
