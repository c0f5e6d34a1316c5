/*
 * Robolectric tests that build the Compass activity and drive it through shadows. Before setup, a
 * test may add an accelerometer and a magnetometer, set a last known location or preset
 * preferences; it then feeds sensor events and checks the heading text, the dial's rotation, the
 * qibla bearing, toasts, dialogs and menu items. The @Before step grants fine location and makes
 * every media source playable, and @After clears that static media state. Expected qibla bearings
 * come from a great-circle formula kept in the test.
 */
package com.solletor.dev.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SensorManager sensors;

    @Before
    public void device() {
        // Gives every data source a 500 ms duration and no preparation delay; ShadowMediaPlayer
        // otherwise rejects sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    @After
    public void resetMedia() {
        // The info provider is static, so it is cleared here to keep it from reaching other tests.
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Tests that skip this call have no compass sensors and get the warning path instead.
     */
    private void addCompassSensors() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /**
     * Sets only the last known location of one provider; the tests use the network provider in one
     * case and GPS in others, and both must work.
     */
    private void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(provider, location);
    }

    /** A device lying flat, the magnetic field's horizontal part along (x, y) of the screen. */
    private void sense(float fieldX, float fieldY) {
        // Gravity along +z means the screen faces up, and the field's -40 on z points into the
        // ground, which leaves (fieldX, fieldY) as its horizontal part.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[] {fieldX, fieldY, -40f}).build());
    }

    private static String text(Compass compass, int id) {
        return ((TextView) compass.findViewById(id)).getText().toString();
    }

    /** Initial great-circle bearing to Mecca, in degrees from north. */
    private static double bearingToMecca(double latitude, double longitude) {
        // Initial bearing atan2(sin Δλ·cos φ2, cos φ1·sin φ2 − sin φ1·cos φ2·cos Δλ) toward
        // 21.42251° N, 39.82621° E, giving a result in (−180, 180]. For 33.5731, −7.5898 it gives
        // about 94°; for 51.5074, −0.1278 it gives about 119°.
        double from = Math.toRadians(latitude), to = Math.toRadians(21.42251);
        double dLon = Math.toRadians(39.82621 - longitude);
        return Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(to),
                Math.cos(from) * Math.sin(to) - Math.sin(from) * Math.cos(to) * Math.cos(dLon)));
    }

    @Test
    public void headingTurnsTheDialAndFollowsTheDisplayRotation() {
        addCompassSensors();
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();

        // The field's horizontal part points to the screen's left: the top points east.
        sense(-30f, 0f);
        // A field toward −x puts north at the screen's left, so the top faces east and the heading
        // is 90°. The dial turns the opposite way, to −90°, which keeps its north mark on north.
        assertEquals("90°", text(compass, R.id.tvHeading));
        Object dial = compass.findViewById(R.id.imageViewCompass).getAnimation();
        // Reads the private target angle of the dial's animation by reflection; the 0.5 tolerance
        // absorbs float rounding.
        assertEquals(-90f, (float) ReflectionHelpers.getField(dial, "mToDegrees"), 0.5f);

        // The same reading on a display turned 90° must add the rotation: 90° + 90° = 180°.
        shadowOf(compass.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        sense(-30f, 0f);
        assertEquals("180°", text(compass, R.id.tvHeading));
    }

    @Test
    public void qiblaBearingFromTheLastFixIsShownWithTheNeedleAndTheFixIsSaved() {
        addCompassSensors();
        fix(LocationManager.NETWORK_PROVIDER, 33.5731, -7.5898);
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        // A field along +y means the top faces north, so the heading is 0.
        sense(0f, 30f);

        String shown = text(compass, R.id.txt);
        // The shown bearing keeps its degree sign, so the sign is stripped and the value checked
        // to within 1° of the reference, about 94° here.
        assertEquals(bearingToMecca(33.5731, -7.5898), Double.parseDouble(shown.replace("°", "")), 1);
        RelativeLayout dial = compass.findViewById(R.id.comRL);
        // The needle is the dial layout's last child and must hold an image once the bearing is
        // known.
        assertNotNull(((ImageView) dial.getChildAt(dial.getChildCount() - 1)).getDrawable());
        // The fix is saved as a string in "my_location", the same store that SalaTimes.prayerTimes
        // reads back.
        assertEquals("33.5731", compass.getSharedPreferences("my_location", Context.MODE_PRIVATE).getString("latitude", ""));
    }

    @Test
    public void savedLocationGivesTheBearingWhenThereIsNoFix() {
        addCompassSensors();
        // Stored as strings, as SalaTimes parses them. With no last known location, this saved
        // point, about 119° from Mecca, is the only source.
        app.getSharedPreferences("my_location", Context.MODE_PRIVATE).edit()
                .putString("latitude", "51.5074").putString("longitude", "-0.1278").commit();
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        sense(0f, 30f);
        assertEquals(bearingToMecca(51.5074, -0.1278), Double.parseDouble(text(compass, R.id.txt).replace("°", "")), 1);
    }

    @Test
    public void withoutAnyLocationThePermissionIsAskedAndTheGpsToastShown() {
        // Revokes the permission granted in @Before and turns the GPS off, so no location source
        // remains.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(compass).getLastRequestedPermission().requestedPermissions[0]);
        // The toast is in Arabic because "english" is unset, and the qibla text stays empty.
        assertEquals("المرجو تفعيل GPS", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(compass, R.id.txt));
    }

    @Test
    public void menuShowsTheQiblaToastAndTheCalibrationDialog() {
        addCompassSensors();
        fix(LocationManager.GPS_PROVIDER, 33.5731, -7.5898);
        ActivityController<Compass> controller = Robolectric.buildActivity(Compass.class).setup();
        sense(0f, 30f);
        String bearing = text(controller.get(), R.id.txt).replace("°", "");

        // dabt opens the calibration dialog, whose akltx view must show R.string.calib.
        shadowOf(controller.get()).clickMenuItem(R.id.dabt);
        Dialog calib = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.calib), ((TextView) calib.findViewById(R.id.akltx)).getText().toString());

        shadowOf(controller.get()).clickMenuItem(R.id.tijah);
        // The toast embeds the same bearing string the screen shows, between a fixed Arabic prefix
        // and suffix.
        assertEquals("القبلة: °" + bearing + " عن الشمال", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSensorsTheWarningBlinksAndOpensTheSensorAlert() {
        // No sensors are added, so the warning icon shows and blinks, and the heading keeps its
        // initial " 0°" with a leading space.
        fix(LocationManager.GPS_PROVIDER, 33.5731, -7.5898);
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        View warning = compass.findViewById(R.id.warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertNotNull(warning.getAnimation());
        assertEquals(" 0°", text(compass, R.id.tvHeading));

        warning.performClick();
        assertEquals(app.getString(R.string.yata3dar),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView2)).getText().toString());

        // Cleared so that the latest dialog comes from the menu item; without sensors, tijah must
        // open a dialog holding TextView1.
        ShadowDialog.reset();
        shadowOf(compass).clickMenuItem(R.id.tijah);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.TextView1));
    }

    @Test
    public void dialFollowsTheLanguageAndBackLeaves() {
        // Set before setup so onCreate reads it; English must select the comp2 dial background.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("english", true).commit();
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        assertEquals(R.drawable.comp2,
                shadowOf(compass.findViewById(R.id.imageViewCompass).getBackground()).getCreatedFromResId());
        compass.onBackPressed();
        assertTrue(compass.isFinishing());
    }

    @Test
    public void mailAndUpdateDialogsWork() {
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        compass.mailDialog();
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.editTextSpt1)).setText("salam");
        mail.findViewById(R.id.SndSptBtn).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, with the typed text as
        // EXTRA_TEXT.
        Intent sent = shadowOf(compass).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", sent.getDataString());
        assertEquals("salam", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Tahdit shows the update dialog, and its "not now" button must dismiss it.
        compass.Tahdit();
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.notnow).performClick();
        assertFalse(update.isShowing());
    }
}
