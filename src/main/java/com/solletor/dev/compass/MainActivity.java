/*
 * Serves as the app's home screen. onCreate picks fonts and the UI language from a saved flag and
 * wires three menu tiles, each of which plays a click sound and opens another activity. It also
 * sets up a navigation drawer with sharing, contact, time-format and language items. On start and
 * on every resume, a background HEAD request asks for a file named after the installed
 * versionName; a 200 answer shows a non-cancelable update dialog. The boolean "amRun" in the
 * "switch" preferences is cleared on creation, on destroy and on a confirmed back exit, and set
 * just before the Priers screen opens. Language and time-format changes are saved to preferences
 * first, and then the activity is restarted so onCreate applies them.
 */
package com.solletor.dev.compass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Implements the drawer item listener so that onNavigationItemSelected receives taps on the
 * navigation view.
 */
public class MainActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private Intent intent;
    private RelativeLayout Rlayout, ntf;
    private MediaPlayer mp;
    private ImageButton compaB, SalatB, datB;
    private Handler handler;
    private ProgressDialog pDialog;
    private LinearLayout linPr;
    private AppBarLayout appBar;
    private Button btn1;
    /**
     * body carries the typed mail text from mailDialog to contactUs; out, chooserTitle and adress
     * are language-dependent texts chosen in onCreate.
     */
    private String subject, body, out, chooserTitle, adress;
    //back
    private boolean doubleBackToExitPressedOnce = false;
    private int cmptRef = 0;
    Toast toast = null;
    private Vibrator v2;
    String version;
    /**
     * Language-dependent messages, assigned in both branches of the language check in onCreate.
     */
    String enable, mosatch, tahdid;
    TextView salaTx, compaTx, daTx;
    Typeface face3;

    SharedPreferences prefPb;
    /**
     * et always edits the "switch" preferences. onCreate points editor at "MyPref", but
     * TimeRadioButton repoints it at the default preferences just before recreating the activity.
     */
    SharedPreferences.Editor et, editor;
    SharedPreferences pref;
    Locale locale;
    String languageToLoad;
    /**
     * A single Configuration object is reused for every locale change; only its locale is replaced
     * before each updateConfiguration call.
     */
    Configuration config = new Configuration();
    TextView tvHeading, toolbrtitle;
    Typeface face;
    String buttonText;
    /**
     * Saved under "english" in "MyPref"; false, the initial value, selects the Arabic texts and
     * the empty locale.
     */
    boolean english = false;
    /**
     * Chooses the texts inside sharing(); nothing here links it to the saved english flag.
     */
    boolean arabic = true;
    float screen_adjustment = 0;
    Button ok;
    SharedPreferences meteoSP;
    /**
     * Holds this activity's launch intent so that a language switch can restart the screen with
     * the same intent.
     */
    Intent refresh;
    RadioGroup rgTimForcast;
    RadioButton rb24, rb12;
    Toast toast4, toast5;
    boolean gps_enabled;
    TextView guidTx;


    /**
     * Order matters here: the locale and texts are set before the drawer and tiles that use them,
     * and "amRun" is cleared before any tile can set it. Runs again after each recreate() or
     * language restart, which resets editor, fonts and texts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //-------------------------------------------------------------------------------------------------
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //----------------------------------------------------------
        locale = new Locale("en", "US");
        // Sets the process-wide default locale to en-US, which affects default-locale formatting
        // everywhere in the app; the resource locale is set separately further down.
        Locale.setDefault(locale);
        ///-----------------------------------------------------------
        face = Typeface.createFromAsset(getAssets(), "fonts/Mada-Medium.ttf");
        toolbrtitle = findViewById(R.id.toolbar_title);
        //---------------------------------------
        face3 = Typeface.createFromAsset(getAssets(), "fonts/Jomhuria-Regular55.ttf");
        //get textview
        daTx = findViewById(R.id.dateTx);
        compaTx = findViewById(R.id.compassTx);
        salaTx = findViewById(R.id.salaTx);
        //------------------------------------------------
        meteoSP = PreferenceManager.getDefaultSharedPreferences(this);
        //----------------------------------------------------------
        daTx.setTypeface(face3);
        // The same asset font is applied to the three tile captions and to the toolbar title.
        compaTx.setTypeface(face3);
        salaTx.setTypeface(face3);
        toolbrtitle.setTypeface(face3);
        // *************get version name***************

        PackageInfo pinfo = null;
        // Reads the app's own package info; versionName feeds both the analytics screen name and
        // the update-check URL.
        try {
            pinfo = this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pinfo.versionName;

        // The screen name is "Compass-Main" with versionName appended directly, with no separator.
        Tracker t = ((MyApp) this.getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        t.setScreenName("Compass-Main" + version);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        //------------------------------------------
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // Falls back to the field's initial false, so a first run with nothing saved takes the
        // Arabic branch.
        english = pref.getBoolean("english", english);
        // Both branches set the resource locale and the messages read later: out for the
        // back-press toast, chooserTitle and adress for contactUs.
        if (english) {
            languageToLoad = "rf";
            locale = new Locale(languageToLoad);
            config.locale = locale;
            getResources().updateConfiguration(config, null);
            mosatch = "Internal compass not found in your device!";
            tahdid = "Waiting for GPS coordinates";
            enable = "Please enable GPS";
            out = "Exit";
            chooserTitle = "Please choose GMail";
            adress = "Sorry there is no mail program";


        } else {

            // An empty language tag gives a locale with no language, so resource lookup falls
            // through to the unqualified default folders.
            languageToLoad = "";
            locale = new Locale(languageToLoad);
            config.locale = locale;
            getResources().updateConfiguration(config, null);
            mosatch = "لا يوجد مستشعر مغناطيسي بهذا الجهاز!";
            tahdid = "في انتظار تحديد موقعك";
            enable = "المرجو تفعيل GPS";
            out = "خروج";
            chooserTitle = "المرجو اختيار برنامج البريد Gmail للارسال";
            adress = "عذرا لا يوجد عنوان بريدي على هذا الجهاز";

        }

        //**************Start side *********************
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //*******************End side****************************
        pDialog = new ProgressDialog(this, R.style.CustomDialogTheme);
        pDialog.setCancelable(true);
        //effect sound
        mp = MediaPlayer.create(MainActivity.this, R.raw.a2);
        isNetworkAvailable();
        //
        String url = "https://updates.example/fishing/images/compass/" + version + ".png";
        // onResume always follows onCreate, so a fresh launch sends this HEAD request twice: once
        // here and once on resume.
        MyTask doit = new MyTask();
        doit.execute(url);

        prefPb = this.getSharedPreferences("switch", this.MODE_PRIVATE);

        // Clears "amRun" on every creation, including creations caused by recreate(). commit
        // writes synchronously, so the value is stored before onCreate continues.
        et = prefPb.edit();
        et.putBoolean("amRun", false);
        et.commit();
        //**************Start main Compass ********************

        final LinearLayout compLN = findViewById(R.id.LnCompass);
        compaB = findViewById(R.id.btCompass);
        // The icon button forwards its click to the enclosing layout, so the sound-and-launch
        // logic lives in one listener per tile.
        compaB.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                compLN.performClick();
            }
        });
        // The press fade is installed on both the button and its layout, because either one can
        // receive the touch.
        MainActivity.buttonEffect(compaB);

        compLN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One MediaPlayer serves all three tiles and is released in onDestroy, so these
                // handlers depend on the activity still being alive.
                mp.start();
                intent = new Intent(MainActivity.this, Compass.class);
                startActivity(intent);
            }

        });

        MainActivity.buttonEffect(compLN);
        final LinearLayout salatLN = findViewById(R.id.LnSalat);
        SalatB = findViewById(R.id.btSalat);

        SalatB.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                salatLN.performClick();
            }
        });
        MainActivity.buttonEffect(SalatB);
        salatLN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // This is the only place in this file where "amRun" becomes true. It is committed
                // before Priers starts so the stored value is already in place when that activity
                // is created.
                et = prefPb.edit();
                et.putBoolean("amRun", true);
                et.commit();

                mp.start();
                intent = new Intent(MainActivity.this, Priers.class);
                startActivity(intent);
            }
        });

        MainActivity.buttonEffect(salatLN);
        final LinearLayout datLN = findViewById(R.id.LnDate);
        datB = findViewById(R.id.btDate);
        datB.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                datLN.performClick();
            }
        });
        MainActivity.buttonEffect(datB);
        datLN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp.start();
                intent = new Intent(MainActivity.this, MoonActivity.class);
                startActivity(intent);
            }
        });
        MainActivity.buttonEffect(datLN);

        // Any exception from ad initialization is dropped so that the menu still opens.
        try {
            MobileAds.initialize(this);
        } catch (Exception e) {

        }

        // The service is started from a separate thread; any exception from startService is caught
        // there and discarded.
        Thread salaTimesStarter = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Intent intent = new Intent(MainActivity.this, SalaTimes.class);
                    startService(intent);

                } catch (Exception e) {

                }


            }
        });

        salaTimesStarter.start();




    }
    //*****************************Ending OnCreate***************************************//

    public static  void  buttonEffect(final View button){
        // Fades the touched view to 30% opacity while it is pressed and restores full opacity on
        // release or cancel. Returning false leaves the event unconsumed, so the view's click
        // listener still fires. Calling this replaces any touch listener already set on the view.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:{
                        v.setAlpha(0.3f);
                        break;
                    }case MotionEvent.ACTION_UP:{
                        v.setAlpha(1f);
                        break;
                    }case MotionEvent.ACTION_CANCEL: {
                        v.setAlpha(1f);
                        break;
                    }

                }
                return false;
            }
        });
    }


    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network the info is null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Shows the calib layout in a cancelable dialog. Its OK button calls recreate() and then
     * dismisses, so onCreate runs again and "amRun" is cleared.
     */
    public void alertCalibCompass() {

        AlertDialog alertadd;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        alertadd = dialogBuilder.create();
        alertadd.setCanceledOnTouchOutside(true);

        LayoutInflater factory = LayoutInflater.from(this);

        final View view4 = factory.inflate(R.layout.calib, null);

        alertadd.setCancelable(true);
        alertadd.setView(view4);
        alertadd.show();
        ok = view4.findViewById(R.id.okk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recreate();
                alertadd.dismiss();
            }
        });
    }


    /**
     * Repeats the version check each time the screen comes back to the foreground, so the update
     * dialog can reappear after the user picked the notnow button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String url = "https://updates.example/fishing/images/compass/" + version + ".png";
        MyTask doit = new MyTask();
        doit.execute(url);
    }

    /**
     * "amRun" is cleared and committed before the player is released; mp must not be used after
     * this point.
     */
    @Override
    protected void onDestroy() {
        et = prefPb.edit();
        et.putBoolean("amRun", false);
        et.commit();
        mp.release();
        super.onDestroy();
    }

    /**
     * Every press vibrates for 50 ms. With the drawer open, a press only closes it. Otherwise each
     * press shows the out toast, and leaving requires a second press while
     * doubleBackToExitPressedOnce is still true.
     */
    @Override
    public void onBackPressed() {
        v2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v2.vibrate(50);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Toast.makeText(this, out, Toast.LENGTH_SHORT).show();
            // On the second press inside the window, "amRun" is cleared before the superclass
            // handles back, because once the activity finishes no later step here would run.
            if (doubleBackToExitPressedOnce) {

                et = prefPb.edit();
                et.putBoolean("amRun", false);
                et.commit();
                super.onBackPressed();

                return;
            }
        }
        // Reached both after closing the drawer and after the first toast, so closing the drawer
        // also arms the exit for two seconds.
        this.doubleBackToExitPressedOnce = true;


        // Disarms after 2000 ms. Example: a press at 0 s shows the toast and arms the flag; a
        // press at 1.5 s clears "amRun" and leaves; a press at 2.5 s only shows the toast and arms
        // the flag again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }


    /**
     * Lets the user pick a 12- or 24-hour setting stored as the string "timforcast" in the default
     * preferences. The dialog closes itself as soon as a choice is made.
     */
    public void TimeRadioButton() {

        final Dialog alertadd = new Dialog(this);
        alertadd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertadd.setContentView(R.layout.timcompass);
        alertadd.setCancelable(true);
        alertadd.setCanceledOnTouchOutside(true);
        alertadd.show();
        TextView tx = alertadd.findViewById(R.id.akltx);
        rgTimForcast = alertadd.findViewById(R.id.radiogrouptim);
        rb24 = alertadd.findViewById(R.id.radio24);
        rb12 = alertadd.findViewById(R.id.radio12);
        tx.setTypeface(face);
        rb24.setTypeface(face);
        rb12.setTypeface(face);
        meteoSP = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved radio is checked before the listener is attached, so restoring it does not
        // write or recreate. Any stored value other than "12" or "24", including the empty
        // default, leaves neither button checked.
        if (meteoSP.getString("timforcast", "").equals("24")) {
            rgTimForcast.check(R.id.radio24);
        } else if (meteoSP.getString("timforcast", "").equals("12")) {
            rgTimForcast.check(R.id.radio12);

        }

        rgTimForcast.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Repoints the shared editor field at the default preferences; the recreate() that
                // follows runs onCreate, which points it back at "MyPref".
                editor = meteoSP.edit();
                switch (checkedId) {
                    case R.id.radio12:
                        alertadd.dismiss();
                        editor.putString("timforcast", "12");
                        editor.commit();
                        // commit finishes before recreate(), so the new value is already stored
                        // when the activity is rebuilt.
                        recreate();
                        break;
                    case R.id.radio24:
                        alertadd.dismiss();
                        editor.putString("timforcast", "24");
                        editor.commit();
                        recreate();
                        break;
                }
            }
        });
    }

    /**
     * Returns true without adding any items, so this screen contributes no entries to the options
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // action_settings is consumed with no action; all other ids go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches drawer taps to the time dialog, three share targets, the mail dialog, exit and
     * the two language switches. Every path that does not throw ends by closing the drawer and
     * returning true, which marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Captured before any branch so that both language branches can restart the screen with
        // the intent that originally launched it.
        refresh = getIntent();
        if (id == R.id.dabtawkit24) {
            TimeRadioButton();

        } else if (id == R.id.wts) {
            try {
                String notFoundText;
                String waitText;
                // The texts follow languageToLoad, which is set in onCreate or by a language
                // switch; "" selects the Arabic pair.
                if (languageToLoad.equals("")) {
                    notFoundText = "لا يوجد واتساب على جهازك";
                    waitText = "المرجو الانتظار..";
                } else if (languageToLoad.equals("rf")) {
                    notFoundText = "Whats App not found!";
                    waitText = "Wait please..";
                } else {
                    notFoundText = "Whats App not found!";
                    waitText = "Wait please..";
                }
                Toast toast = Toast.makeText(this, waitText, Toast.LENGTH_LONG);
                toast.show();
                // vibrates
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // API 26 and later use a 50 ms one-shot at amplitude 10 (on the 1–255 scale);
                // older devices vibrate for 100 ms.
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(50, 10));
                } else {
                    vibrator.vibrate(100);
                }
                // Installation is tested by asking for the package's launch intent, where null
                // counts as absent. setPackage then sends the ACTION_SEND text only to that
                // package. Any exception in this branch is caught and dropped.
                boolean whatsappInstalled = getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null;
                if (whatsappInstalled) {
                    Intent shareIntent = new Intent();
                    shareIntent.setType("text/plain");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "قبلة المسلم-Muslim Qibla");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.solletor.dev.compass");
                    startActivity(shareIntent);

                } else {

                    Toast.makeText(MainActivity.this, notFoundText, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
            }

        } else if (id == R.id.mess) {

            try {
                String notFoundText;
                String waitText;
                if (languageToLoad.equals("")) {
                    notFoundText = "لا يوجد ميسنجر على جهازك";
                    waitText = "المرجو الانتظار..";
                } else if (languageToLoad.equals("rf")) {
                    // For this item the "rf" branch has its own texts, separate from the final
                    // fallback branch.
                    notFoundText = "Messenger inrtouvable!";
                    waitText = "Un moment SVP..";
                } else {
                    notFoundText = "Messenger not found!";
                    waitText = "Wait please..";
                }
                Toast toast = Toast.makeText(this, waitText, Toast.LENGTH_LONG);
                toast.show();
                // vibrates
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrator.vibrate(VibrationEffect.createOneShot(50, 10));
                } else {
                    vibrator.vibrate(100);
                }
                boolean messengerInstalled = getPackageManager().getLaunchIntentForPackage("com.facebook.orca") != null;
                if (messengerInstalled) {
                    Intent shareIntent = new Intent();
                    shareIntent.setType("text/plain");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.facebook.orca");
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "قبلة المسلم-Muslim Qibla");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.solletor.dev.compass");
                    startActivity(shareIntent);

                } else {

                    Toast.makeText(MainActivity.this, notFoundText, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
            }

        } else if (id == R.id.face) {
            // Same install test and send intent as the other share items, but with no wait toast,
            // no vibration and no surrounding try, so an exception from startActivity here is not
            // caught.
            boolean facebookAppFound = getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null;
            if (facebookAppFound) {
                Intent shareIntent = new Intent();
                shareIntent.setType("text/plain");
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.putExtra(Intent.EXTRA_TITLE, "قبلة المسلم-Muslim Qibla");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.solletor.dev.compass");
                startActivity(shareIntent);

            } else {

                Toast.makeText(MainActivity.this, "No facebook founded!!", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.contact) {
            mailDialog();
        } else if (id == R.id.exit) {
            finish();
        } else if (id == R.id.arabic) {
            // Saves the choice, updates the resources, then uses finish() followed by
            // startActivity(refresh) to restart the screen, so onCreate reapplies the fonts and
            // texts for the new flag.
            english = false;
            editor.putBoolean("english", english);
            editor.commit();
            languageToLoad = "";
            locale = new Locale(languageToLoad);
            config.locale = locale;
            getResources().updateConfiguration(config, null);
            finish();
            startActivity(refresh);

        } else if (id == R.id.english) {
            // Mirrors the Arabic branch with english true and the "rf" tag.
            english = true;
            //set language in prefernces
            editor.putBoolean("english", english);
            editor.commit();
            languageToLoad = "rf";
            locale = new Locale(languageToLoad);
            config.locale = locale;
            getResources().updateConfiguration(config, null);
            finish();
            startActivity(refresh);
        }

        // Runs after exit and language restarts too, since finish() only schedules the activity's
        // end.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Checks whether the server has a file for this version; if so, prompts for an update.
    private class MyTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on a worker thread. setFollowRedirects is static, so switching it off applies to
         * every HttpURLConnection created afterwards in the process. Only a 200 answer counts as
         * true: a 3xx stays false because it is not followed, and any exception, such as no
         * network or an unknown host, returns false.
         */
        @Override
        protected Boolean doInBackground(final String... args) {
            try {
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con =
                        (HttpURLConnection) new URL(args[0]).openConnection();
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());

                return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Runs on the UI thread; a false result shows nothing, and any exception while building or
         * showing the dialog is dropped.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {

                    Tahdit();


                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * The dialog ignores back and outside taps, so only its two buttons close it. The play button
     * opens the store page with ACTION_VIEW and then System.exit(0) ends the whole process at
     * once, so lifecycle callbacks such as onDestroy do not run. The notnow button only dismisses;
     * the next onResume checks again.
     */
    public void Tahdit() {


        final Dialog updatFirst = new Dialog(this, R.style.myBackgroundStyle);
        updatFirst.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updatFirst.setContentView(R.layout.updateplease);
        updatFirst.setCancelable(false);
        updatFirst.setCanceledOnTouchOutside(false);
        TextView tx = updatFirst.findViewById(R.id.textView);
        Button play = updatFirst.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solletor.dev.compass")));
                System.exit(0);
            }
        });
        Button notnow = updatFirst.findViewById(R.id.notnow);
        notnow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {

                updatFirst.dismiss();
            }
        });

        // The font is loaded from assets again on each call and stored in the shared face field.
        face = Typeface.createFromAsset(getAssets(), "fonts/Mada-Medium.ttf");


        tx.setTypeface(face);
        play.setTypeface(face);
        notnow.setTypeface(face);
        updatFirst.show();
    }

    /**
     * Dialog with two image buttons that share the store link to specific apps. They use the same
     * install test and vibration as the drawer items, but their texts follow the arabic field.
     * Exceptions inside each click are dropped.
     */
    public void sharing() {
        final Dialog alertadd = new Dialog(this);
        alertadd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertadd.setContentView(R.layout.sharing);
        alertadd.setCancelable(true);
        alertadd.setCanceledOnTouchOutside(true);
        ImageButton face = alertadd.findViewById(R.id.IBface);
        ImageButton wats = alertadd.findViewById(R.id.IBwhats);
        alertadd.show();
        face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String notFoundText;
                    String waitText;
                    if (arabic) {
                        notFoundText = "لا يوجد فيسبوك على جهازك";
                        waitText = "المرجو الانتظار..";
                    } else {
                        notFoundText = "No facebook founded!!";
                        waitText = "Wait pls..";
                    }
                    Toast toast = Toast.makeText(MainActivity.this, waitText, Toast.LENGTH_LONG);
                    toast.show();
                    // vibrates
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, 10));
                    } else {
                        vibrator.vibrate(100);
                    }


                    boolean facebookAppFound = getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null;
                    if (facebookAppFound) {
                        Intent shareIntent = new Intent();
                        shareIntent.setType("text/plain");
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.facebook.katana");
                        shareIntent.putExtra(Intent.EXTRA_TITLE, "قبلة المسلم-Muslim Qibla");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.solletor.dev.compass");
                        startActivity(shareIntent);

                    } else {

                        Toast.makeText(MainActivity.this, notFoundText, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                }
            }
        }); // stop face call

        wats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String notFoundText;
                    String waitText;
                    if (arabic) {
                        notFoundText = "لا يوجد واتساب على جهازك";
                        waitText = "المرجو الانتظار..";
                    } else {
                        notFoundText = "Whats App not founded!";
                        waitText = "Wait pls..";
                    }
                    Toast toast = Toast.makeText(MainActivity.this, waitText, Toast.LENGTH_LONG);
                    toast.show();
                    // vibrates
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= 26) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, 10));
                    } else {
                        vibrator.vibrate(100);
                    }
                    boolean whatsappInstalled = getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null;
                    if (whatsappInstalled) {
                        Intent shareIntent = new Intent();
                        shareIntent.setType("text/plain");
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_TITLE, "قبلة المسلم-Muslim Qibla");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.solletor.dev.compass");
                        startActivity(shareIntent);

                    } else {

                        Toast.makeText(MainActivity.this, notFoundText, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                }
            }
        });


        // Same press fade as buttonEffect, but down to 10% opacity; returning false keeps the
        // click listeners working.
        face.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setAlpha(0.1f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setAlpha(1f);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        v.setAlpha(1f);
                        break;
                    }

            }
                return false;
            }
        });

        wats.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setAlpha(0.1f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setAlpha(1f);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        v.setAlpha(1f);
                        break;
                    }

                }
                return false;
            }
        });

    }

    /**
     * Builds an ad request with no extra settings and loads it into the banner2 view.
     */
    private void adsBannerl() {

        AdView banner2 = findViewById(R.id.banner2);
        AdRequest adRequest1;
        adRequest1 = new AdRequest.Builder().build();
        banner2.loadAd(adRequest1);

    }

    /**
     * Order matters: the button handler copies the text into body before contactUs reads it, and
     * dismisses the dialog only after the chooser is requested. An empty text still goes through
     * as an empty body.
     */
    public void mailDialog() {

        AlertDialog alertadd;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        alertadd = dialogBuilder.create();
        alertadd.setCanceledOnTouchOutside(true);
        LayoutInflater factory = LayoutInflater.from(this);

        final View view4 = factory.inflate(R.layout.mail, null);
        alertadd.setCancelable(true);
        alertadd.setView(view4);

        final EditText sptAddText = view4.findViewById(R.id.editTextSpt1);
        Button sptAddBtn = view4.findViewById(R.id.SndSptBtn);

        sptAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                body = sptAddText.getText().toString();

                contactUs();
                alertadd.dismiss();
            }
        });

        alertadd.show();
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI is answered only by apps that handle mailto, so plain
     * share targets do not appear; the recipient goes in EXTRA_EMAIL. The chooser shows the
     * language-dependent chooserTitle, and if starting it throws ActivityNotFoundException, the
     * adress text is shown in a toast instead.
     */
    public void contactUs() {

        subject = "بوصلة المسلم-Muslim Compass";
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {

            startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (ActivityNotFoundException ex) {

            Toast.makeText(this, adress, Toast.LENGTH_SHORT).show();

        }
    }

}
