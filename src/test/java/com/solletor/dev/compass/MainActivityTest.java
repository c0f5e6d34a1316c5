/*
 * Robolectric tests that drive the home screen the way a user would: tapping its tiles, picking
 * navigation-drawer items, working its dialogs and pressing back. Each test starts from a freshly
 * set-up activity, and short helpers turn drawer picks, started activities and installed packages
 * into one-line calls. Results are read from what the activity leaves behind: the next started
 * intent, the latest dialog and toast, stored preferences and whether the activity is finishing.
 */
package com.solletor.dev.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Built anew before each test. Tests that need another instance, such as the relaunched or
     * offline screen, build their own.
     */
    private MainActivity home;

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * listeners are live when a test begins.
     */
    @Before
    public void openHome() {
        // The host knows the raw sounds, so MediaPlayer.create() gives a player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void resetMedia() {
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * performIdentifierAction runs the item's selection listener as a tap would, without the
     * drawer having to be open.
     */
    private void selectDrawerItem(int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Each call takes one intent off the queue of started activities, so successive calls see
     * successive starts. Null means nothing more was started.
     */
    private String nextStarted() {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Registers the package and a launcher entry for it, so package manager lookups by package
     * name or by its main launcher intent both succeed.
     */
    private static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = packageName;
        main.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, main);
    }

    @Test
    public void tilesAndTheirIconsOpenTheScreensWithTheClickSound() {
        // The click player is reachable only through its private field. With a 500 ms duration and
        // the looper not advanced, it is still playing after the click.
        MediaPlayer click = ReflectionHelpers.getField(home, "mp");
        home.findViewById(R.id.btCompass).performClick();
        assertEquals(Compass.class.getName(), nextStarted());
        assertTrue(click.isPlaying());

        home.findViewById(R.id.btSalat).performClick();
        assertEquals(Priers.class.getName(), nextStarted());
        // Opening the prayer screen from its tile also leaves amRun set in the switch preferences.
        assertTrue(home.getSharedPreferences("switch", Context.MODE_PRIVATE).getBoolean("amRun", false));

        home.findViewById(R.id.LnDate).performClick();
        assertEquals(MoonActivity.class.getName(), nextStarted());
    }

    @Test
    public void touchDimsATileUntilReleased() {
        View tile = home.findViewById(R.id.LnCompass);
        long now = SystemClock.uptimeMillis();
        // obtain takes down time, event time, action, x, y and meta state. A press dims the tile
        // to 0.3 alpha, and a cancel brings it back to 1.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0.3f, tile.getAlpha(), 0.001);
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals(1f, tile.getAlpha(), 0.001);
    }

    @Test
    public void timeFormatDialogPreselectsAndStoresTheChoice() {
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("timforcast", "12").commit();
        selectDrawerItem(R.id.dabtawkit24);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio12)).isChecked());

        ((RadioButton) dialog.findViewById(R.id.radio24)).performClick();
        // One click on the 24-hour button both stores "24" and dismisses the dialog.
        assertEquals("24", PreferenceManager.getDefaultSharedPreferences(home).getString("timforcast", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareItemsSendToTheInstalledAppOrSayItIsMissing() {
        // Nothing is installed yet, so each item shows its own missing-app toast and starts
        // nothing.
        selectDrawerItem(R.id.wts);
        assertEquals("لا يوجد واتساب على جهازك", ShadowToast.getTextOfLatestToast());
        selectDrawerItem(R.id.face);
        assertEquals("No facebook founded!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Once the messenger package exists, its item sends a plain ACTION_SEND aimed at that
        // package, with the app's store page as the text.
        installApp("com.facebook.orca");
        selectDrawerItem(R.id.mess);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.orca", share.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.solletor.dev.compass",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // sharing() opens the share dialog. A package installed after the dialog opens is still
        // found, so the lookup happens at the tap. The dialog's missing-app toast text differs
        // from the drawer item's.
        home.sharing();
        installApp("com.whatsapp");
        ShadowDialog.getLatestDialog().findViewById(R.id.IBwhats).performClick();
        assertEquals("com.whatsapp", shadowOf(home).getNextStartedActivity().getPackage());
        ShadowDialog.getLatestDialog().findViewById(R.id.IBface).performClick();
        assertEquals("لا يوجد فيسبوك على جهازك", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactDialogSendsTheTypedTextToTheMailChooser() {
        // The send button wraps an ACTION_SENDTO mail intent in a chooser, carried as the
        // chooser's EXTRA_INTENT, and then dismisses the dialog.
        selectDrawerItem(R.id.contact);
        Dialog mail = ShadowDialog.getLatestDialog();
        ((EditText) mail.findViewById(R.id.editTextSpt1)).setText("salam");
        mail.findViewById(R.id.SndSptBtn).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("salam", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("support@mail.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(mail.isShowing());
    }

    @Test
    public void englishIsStoredAndTheRelaunchedScreenShowsIt() {
        // The choice is stored in MyPref, after which the activity finishes and starts itself
        // again.
        selectDrawerItem(R.id.english);
        assertTrue(home.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("english", false));
        assertTrue(home.isFinishing());
        Intent relaunch = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        // Replaying the relaunch intent into a new activity shows English tile labels, read from
        // the stored flag.
        MainActivity english = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals("Qibla", ((TextView) english.findViewById(R.id.compassTx)).getText().toString());
        assertEquals("Prayer times", ((TextView) english.findViewById(R.id.salaTx)).getText().toString());

        ((NavigationView) english.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.arabic, 0);
        // A default of true in the lookup shows that false was actually written.
        assertFalse(english.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("english", true));
    }

    @Test
    public void exitItemFinishes() {
        selectDrawerItem(R.id.exit);
        assertTrue(home.isFinishing());
    }

    @Test
    public void calibrationAndUpdateDialogsShowTheirLayouts() {
        home.alertCalibCompass();
        Dialog calib = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.calib), ((TextView) calib.findViewById(R.id.akltx)).getText().toString());

        home.Tahdit();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(home.getString(R.string.updt1), ((TextView) update.findViewById(R.id.textView)).getText().toString());
        update.findViewById(R.id.notnow).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void offlineUpdateCheckShowsNoPrompt() {
        // The checks of onCreate and onResume run to their end here; the update server can't be
        // reached, which answers "no update".
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The override comes before the build so that the background checks started by onCreate
        // run inline. idle then runs whatever they posted to the main thread.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnASecondPressWithinTwoSeconds() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it: no exit toast appears.
        home.onBackPressed();
        assertEquals(0, ShadowToast.shownToastCount());
        // The drawer slides while it is drawn: draw frames as the screen would.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // At most 60 frames of 16 ms, about one second, are drawn. The loop stops as soon as the
        // drawer is hidden.
        for (int frame = 0; frame < 60 && drawer.isDrawerVisible(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.getWindow().getDecorView().draw(screen);
        }
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // Two idle seconds make sure no earlier back press is still being counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        home.onBackPressed();
        assertEquals("خروج", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Three seconds is past the two-second window, so the next press counts as a first press
        // again and does not finish. The press after it, with no time passing, does finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
