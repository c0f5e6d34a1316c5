/*
 * Drives one Android screen that shows today's Hijri and Gregorian dates, a moon-phase picture,
 * and sun, twilight and moon rise and set times for a chosen date at the device's location.
 * onCreate wires the views and picks the Hijri day from the Umm al-Qura calendar, shifting it back
 * one day when the flag for the detected country is set. It starts a background download whose
 * comma-separated flags are applied five seconds later, then calls setDateToToday and
 * updateMainDisplay. The selected date lives in yearN, monthN and dayN, and an hour offset in
 * hourIncrase. The arrow buttons and date picker change these and call updateMainDisplay again,
 * which recomputes every time string through the get...String helpers and rotates the sun and moon
 * dials.
 */
package com.solletor.dev.compass;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.solletor.dev.compass.util.datetime.Time;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements three listener interfaces so that changes to the set_location preferences, clicks on
 * the date and arrow buttons, and the date picker's result all route back into this activity's own
 * methods.
 */
public class MoonActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    static final int DATE_DIALOG_ID = 0;
    /**
     * dayN, monthN and yearN hold the date whose times are shown, with monthN 1-based. monthNum is
     * today's Gregorian month, hijriMonthNum the displayed Hijri month, hijriDayTest yesterday's
     * Umm al-Qura day, and hijriDayCompar today's unshifted day, which the phase animations use.
     */
    int dayN, monthN, yearN, monthNum, hijriMonthNum, hijriDayCompar, hijriDayTest;
    TextView location = null;
    ImageButton date = null;
    ImageButton plusButton = null;
    ImageButton minusButton = null;
    ImageButton plusButtonTim = null;
    ImageButton minusButtonTim = null;

    /**
     * Whether the Moroccan, Algerian or default calendar shows one day earlier than Umm al-Qura.
     * At start each is true only when its key exists in MyPref, and the delayed handler in
     * onCreate rewrites all three from the downloaded flags.
     */
    Boolean substractOneMar, substractOneAlg, substractOneRest;

    LocationManager mgr;
    SharedPreferences prefPb, pref, storedLanguage, meteoSP;
    SharedPreferences.Editor editor, ed1;
    String countryCodeSim;
    /**
     * Written by the download thread: str holds each line as it is read and all their
     * concatenation, with no separator between lines.
     */
    String str, all;

    /**
     * Comma-split content of the downloaded file. It is null until the download succeeds and stays
     * null if the download fails.
     */
    String[] words;
    private static final int REQUEST_FINE_LOCATION = 198;
    private static final int REQUEST_COARSE_LOCATION = 199;

    TextView sunrise = null;
    TextView sunset = null;
    TextView timezone = null;
    TextView moonRise = null;
    TextView moonSet = null;
    TextView twilightStart = null;
    TextView twilightEnd = null;
    TextView tarikh, trkh, zonetxt, shoroktxt, ghorobtxt, coordtxt, risesetx;
    TextView difdayTx, difdayTt, difnightTx, difnightTt;

    SharedPreferences setLocationPreferences = null;

    SharedPreferences myLocationPreferences = null;
    SharedPreferences myCityPreferences = null;
    SharedPreferences.Editor ed;

    /**
     * Coordinates used for every time calculation. They are 0,0 until the stored location or a
     * last known location replaces them.
     */
    double lat = 0;
    double longt = 0;
    String cityName = null;

    Toast toast4, toast5;
    Locale ar;
    UmmalquraCalendar cal, cal2, cal3;

    String bigMoonDegreeStr = "0";
    /**
     * Defaults kept when neither the SIM nor the network gives a two-letter country. The catch in
     * onCreate sets other markers; none of these values matches ma or dz, so the default source is
     * chosen.
     */
    String code = ".0";
    String countryCode = "!";
    CharSequence moonBoolResultMa;
    CharSequence moonBoolResultDZ;


    String[] paysMar, paysAlg;
    boolean gps_enabled = false;

    String codeMar, codeAlg, today, after, dyz, past, errorr, tideB, tideS;
    int storedHijriMonthNumMar, storedHijriMonthNumAlg;
    String minusOneMA, minusOneDZ;
    boolean english = false;
    /**
     * False while a phase animation runs. The moon widget ignores taps until an animation finishes
     * and sets this true, which first happens when the startup animation ends.
     */
    boolean canclikwidget = false;
    int hijriYear, hijriDay, bigMoonDegreeInt = 0, inclinDegree = 0, year, day, hisab = 0;

    String d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d14, d15, d16,
            d17, d18, d19, d20, d21, d22, d23, d24, d25, d26, d27, d28, d29, d30;

    Vibrator v;
    TelephonyManager tm;
    String simCountry;
    Boolean moroccan = false, algerian = false;
    String updated;
    String hijriMonth, hm, sm;
    String tahdid, enable;
    TextView hday, hmonth, hyear, hijritit;
    /**
     * Counts the animations started by widget taps. From the third accepted tap on, the widget
     * opens its explanation dialog instead of animating.
     */
    int widgetClk = 0;
    GregorianCalendar calS;
    TextView sday, smonth, syear, salibitit;
    ImageView moonSmall;
    TextView masdarTit, masdarTakwim;
    Typeface face2, face3;
    /**
     * Milliseconds added to the current time for the clock and the dial positions. Each hour
     * button adds or removes 3,600,000, and nothing resets the value while the screen lives.
     */
    int hourIncrase = 0;
    TextView hourTv, hourTv2;
    ImageView planet;
    private InterstitialAd interstitialAd;
    TextView tit;
    RelativeLayout moonSupRl;
    TextView moonphz;
    ImageView moonPhaz;
    /**
     * Last known locations read by getLastBestLocation. When the permission is missing, no new
     * read happens and they keep their earlier values.
     */
    Location locationPAS = null, locationGPS = null, locationNet = null;

    /**
     * Date strings in dd MM yyyy form read from rows 0 to 4 of MadJazr.Mad. Each is a single space
     * when the read fails, and that space then fails to parse.
     */
    String mendDateStr1, mendDateStr2, mendDateStr3, mendDateStr4, mendDateStr5;
    String endDateStr1, endDateStr2, endDateStr3, endDateStr4, endDateStr5;

    TableRow mT1;
    TableRow mT2;
    TableRow mT3;
    TableRow mT4;
    TableRow mT5;
    TextView aya;
    /**
     * Built at the end of onCreate from yearN, monthN and dayN as they are at that moment. monthN
     * is converted back to the 0-based month the dialog expects.
     */
    DatePickerDialog datePickerDialog;

    /**
     * Builds the whole screen in one pass. The order matters because the delayed runnables and
     * updateMainDisplay read fields set earlier here, such as pref, editor, hijriDay and the view
     * references.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moon_layout);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Starts loading the interstitial now so it can be ready when onBackPressed calls
        // displayInterstitial.
        adsInterstitial();

        final String versionName;
        PackageManager pm = this.getPackageManager();
        PackageInfo packInf = null;
        try {
            packInf = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name is appended to every tracker screen name: the one here and the ones in
        // the two dialog click handlers.
        versionName = packInf.versionName;
        Tracker mTracker = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Date" + versionName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        final ActionBar actionBar = getSupportActionBar();
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dif();
            }
        });
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mgr = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Read once. The no-location toast in updateMainDisplay uses this value even if GPS is
        // switched on later.
        gps_enabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        meteoSP = PreferenceManager.getDefaultSharedPreferences(this);
        storedLanguage = PreferenceManager.getDefaultSharedPreferences(this);
        // Country code saved by an earlier run. It is replaced by the code found from the SIM or
        // network before any comparison uses it.
        countryCodeSim = storedLanguage.getString("countryCodeShared", "");
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        simCountry = tm.getSimCountryIso();

        ar = new Locale("ar");
        calS = new GregorianCalendar();
        calS.get(Calendar.YEAR);
        calS.get(Calendar.MONTH);
        calS.get(Calendar.DAY_OF_MONTH);
        // Today's Gregorian date for the header. monthNum is made 1-based to match the month
        // switches below.
        year = calS.get(Calendar.YEAR);
        monthNum = calS.get(Calendar.MONTH) + 1;
        day = calS.get(Calendar.DAY_OF_MONTH);
        String salibiMonth = calS.getDisplayName(Calendar.MONTH, Calendar.LONG, ar);
        SharedPreferences StrTst = getSharedPreferences("Str", 0);
        final SharedPreferences.Editor editor2 = StrTst.edit();

        java.util.Date date = new java.util.Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        final String StrDt = formatter.format(date);

        // Umm al-Qura calendar for today in the Arabic locale. Its day, month and year are the
        // unshifted Hijri date, and getDisplayName gives the Arabic month name used when english
        // is false.
        cal = new UmmalquraCalendar(ar);
        cal.get(Calendar.YEAR);
        cal.get(Calendar.MONTH);
        cal.get(Calendar.DAY_OF_MONTH);

        hijriMonthNum = cal.get(Calendar.MONTH) + 1;
        hijriYear = cal.get(Calendar.YEAR);
        hijriDay = cal.get(Calendar.DAY_OF_MONTH);
        hijriMonth = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, ar);


        hday = findViewById(R.id.hijriDay);
        hmonth = findViewById(R.id.hijriMonth);
        hyear = findViewById(R.id.hijriYear);
        sday = findViewById(R.id.salibiDay);
        smonth = findViewById(R.id.salibiMonth);
        syear = findViewById(R.id.salibiYear);
        moonSmall = findViewById(R.id.moonPhoto);
        masdarTit = findViewById(R.id.masdar);
        masdarTakwim = findViewById(R.id.hijriMasdar);
        hourTv = findViewById(R.id.timTv);
        hourTv2 = findViewById(R.id.hourTv);
        planet = findViewById(R.id.imageView18);
        moonSupRl = findViewById(R.id.moonSuport);
        tit = findViewById(R.id.toolbar_title);
        moonphz = findViewById(R.id.moonPhase);
        hijritit = findViewById(R.id.hijri);
        salibitit = findViewById(R.id.salibi);
        aya = findViewById(R.id.aya);
        location = findViewById(R.id.location);
        this.date = findViewById(R.id.date);
        plusButton = findViewById(R.id.next_day);
        minusButton = findViewById(R.id.prev_day);
        minusButtonTim = findViewById(R.id.prev_hour);
        plusButtonTim = findViewById(R.id.next_hour);
        this.date.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButtonTim.setOnClickListener(this);
        minusButtonTim.setOnClickListener(this);

        sunrise = findViewById(R.id.sunrise);
        sunset = findViewById(R.id.sunset);
        moonRise = findViewById(R.id.moonrise);
        moonSet = findViewById(R.id.moonset);
        timezone = findViewById(R.id.timezone);
        twilightStart = findViewById(R.id.twilight_start);
        twilightEnd = findViewById(R.id.twilight_end);
        tarikh = findViewById(R.id.tarikhTv);
        trkh = findViewById(R.id.trkhTv);
        zonetxt = findViewById(R.id.zoneTv);
        coordtxt = findViewById(R.id.coordTv);
        shoroktxt = findViewById(R.id.shorokTv);
        ghorobtxt = findViewById(R.id.ghorobTv);
        risesetx = findViewById(R.id.riseSetTX);
        difdayTx = findViewById(R.id.diftimeTx);
        difdayTt = findViewById(R.id.diftimeTt);
        difnightTx = findViewById(R.id.diftimeNTx);
        difnightTt = findViewById(R.id.diftimeNTt);

        // face2 is shared by most labels on the screen and by both explanation dialogs.
        face2 = Typeface.createFromAsset(getAssets(), "fonts/Mada-Medium.ttf");
        Typeface tt = Typeface.createFromAsset(getAssets(), "fonts/Jomhuria-Regular55.ttf");
        tit.setTypeface(tt);
        hday.setTypeface(face2);
        hmonth.setTypeface(face2);
        hyear.setTypeface(face2);
        hijritit.setTypeface(face2);
        moonphz.setTypeface(face2);
        sday.setTypeface(face2);
        smonth.setTypeface(face2);
        syear.setTypeface(face2);
        salibitit.setTypeface(face2);
        location.setTypeface(face2);
        sunrise.setTypeface(face2);
        sunset.setTypeface(face2);
        moonRise.setTypeface(face2);
        moonSet.setTypeface(face2);
        timezone.setTypeface(face2);
        twilightStart.setTypeface(face2);
        twilightEnd.setTypeface(face2);
        tarikh.setTypeface(face2);
        trkh.setTypeface(face2);
        zonetxt.setTypeface(face2);
        coordtxt.setTypeface(face2);
        shoroktxt.setTypeface(face2);
        ghorobtxt.setTypeface(face2);
        risesetx.setTypeface(face2);
        difdayTx.setTypeface(face2);
        difdayTt.setTypeface(face2);
        difnightTx.setTypeface(face2);
        difnightTt.setTypeface(face2);
        masdarTakwim.setTypeface(face2);
        masdarTit.setTypeface(face2);
        hourTv.setTypeface(face2);
        hourTv2.setTypeface(face2);

        Typeface tyfaceL = Typeface.createFromAsset(getAssets(), "fonts/Mada-Light.ttf");

        aya.setTypeface(tyfaceL);

        // Downloads the flag file off the UI thread, since Android forbids network access on the
        // main thread. Lines are joined with no separator and then split on commas. Any failure is
        // swallowed and leaves words null, which the delayed handler below treats as no flags.
        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    URL url = new URL("https://www.moon-data.example/fishing/checkMoon.txt");
                    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                    all = "";

                    while ((str = in.readLine()) != null) {
                        all += str;
                    }
                    in.close();
                    words = all.split(",");
                } catch (Exception e) {

                }
            }
        };
        thread.start();

        // MyPref holds the language choice and the three subtraction keys. editor is kept in a
        // field because the delayed handler writes through it.
        pref = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
        editor = pref.edit();
        english = pref.getBoolean("english", english);
        ScrollView dateLayout = findViewById(R.id.calendar_LN);
        // updated is the toast text shown when the delayed check recreates the screen.
        if (!english) {
            updated = "تم تحديث المعطيات";
        } else {
            updated = "Data updated";
        }
        // In Arabic only the date scroll view is forced left-to-right. In English the Hijri,
        // Gregorian, rise and date blocks are forced right-to-left, while the scroll view stays
        // left-to-right.
        if (!english) {
            ViewCompat.setLayoutDirection(dateLayout, ViewCompat.LAYOUT_DIRECTION_LTR);
        } else {
            LinearLayout hDateLN=findViewById(R.id.hijriDateLN);
            LinearLayout sDateLN=findViewById(R.id.salibiDateLN);
            LinearLayout riseLN=findViewById(R.id.LnRiztable);
            LinearLayout dateLN=findViewById(R.id.LnDateable);
            ViewCompat.setLayoutDirection(hDateLN, ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(sDateLN, ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(riseLN, ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(dateLN, ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(dateLayout, ViewCompat.LAYOUT_DIRECTION_LTR);

        }
        Dif();
        // The flags start from what the previous run stored. Only the key's presence decides, not
        // its value; the delayed handler brings them up to date with the download.
        if (pref.contains("substractOneMar")) {
            substractOneMar = true;
        } else {
            substractOneMar = false;
        }
        if (pref.contains("substractOneAlg")) {
            substractOneAlg = true;
        } else {
            substractOneAlg = false;
        }
        if (pref.contains("substractOneRest")) {
            substractOneRest = true;
        } else {
            substractOneRest = false;
        }

        // Runs five seconds later on the main thread, by which time the download has usually
        // finished. Each of the tokens MA, DZ and Rest found in the file sets its key in MyPref,
        // and a missing token removes the key. If words is still null, Arrays.asList throws, the
        // catch turns all three flags off, and the stored keys stay as they were.
        Handler flagsHandler = new Handler();
        flagsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Arrays.asList(words).contains("MA")) {
                        editor.putBoolean("substractOneMar", true);
                        editor.commit();
                    } else {
                        substractOneMar = false;
                        editor.remove("substractOneMar").commit();
                    }
                    if (Arrays.asList(words).contains("DZ")) {
                        editor.putBoolean("substractOneAlg", true);
                        editor.commit();
                    } else {
                        substractOneAlg = false;
                        editor.remove("substractOneAlg").commit();
                    }
                    if (Arrays.asList(words).contains("Rest")) {
                        editor.putBoolean("substractOneRest", true);
                        editor.commit();
                    } else {
                        substractOneRest = false;
                        editor.remove("substractOneRest").commit();
                    }
                    // Reads back what was just committed, so each flag ends true when its token
                    // was present and false otherwise.
                    substractOneMar = pref.getBoolean("substractOneMar", substractOneMar);
                    substractOneAlg = pref.getBoolean("substractOneAlg", substractOneAlg);
                    substractOneRest = pref.getBoolean("substractOneRest", substractOneRest);

                } catch (Exception e) {
                    substractOneMar = false;
                    substractOneAlg = false;
                    substractOneRest = false;
                }
                try {
                    if (words != null) {
                        // Takes the fourth entry from the list's printed form and the number after
                        // ': '. For a file reading MA,DZ,Rest,x: 12 the printed list is [MA, DZ,
                        // Rest, x: 12]. The fourth comma piece is ' x: 12]', cutting at ']' gives
                        // ' x: 12', and the part after ': ' parses to 12. With fewer than four
                        // entries or a non-number, the catch leaves bigMoonDegreeInt unchanged.
                        bigMoonDegreeStr = String.valueOf(Arrays.asList(words)).split(",")[3].split("]")[0];
                        bigMoonDegreeInt = Integer.parseInt(bigMoonDegreeStr.split(": ")[1]);

                        SharedPreferences.Editor editor = storedLanguage.edit();
                        editor.putInt("bigMoonDegreeInt", bigMoonDegreeInt);
                        editor.commit();
                    }
                } catch (Exception e) {

                }
            }
        }, 5000);


        // Each country list is a one-entry array compared against the lowercase ISO code.
        codeMar = null;
        codeAlg = null;
        paysMar = new String[]{"ma"};
        paysAlg = new String[]{"dz"};
        try {
            TelephonyManager manager;
            manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            String networkCountryStatus = manager.getSimCountryIso();

            // Prefers the SIM's two-letter ISO code and falls back to the network's code only on
            // non-CDMA phones. When neither gives two letters, code and countryCode keep their
            // field defaults.
            if (networkCountryStatus != null && networkCountryStatus.length() == 2) { // SIM country code is available
                code = networkCountryStatus.toLowerCase(Locale.US);
                countryCode = networkCountryStatus.toLowerCase(Locale.US);
            } else if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = manager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    code = networkCountry.toLowerCase(Locale.US);
                    countryCode = networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            // A failure in the telephony calls sets markers that match neither country list, so
            // the default Umm al-Qura source is used.
            code = ".00";
            countryCode = "!!";

        }
        try {
            // Stores the detected code under countryCodeShared, replacing the value read near the
            // top of onCreate.
            SharedPreferences.Editor editor = storedLanguage.edit();
            editor.putString("countryCodeShared", countryCode);
            editor.commit();
            countryCodeSim = countryCode;

            // cal2 is yesterday in Umm al-Qura terms. hijriDayTest lets the delayed check tell
            // whether a one-day shift is already on screen. Example: if today is the 15th,
            // hijriDayTest is 14.
            cal2 = new UmmalquraCalendar(ar);
            cal2.get(Calendar.YEAR);
            cal2.get(Calendar.MONTH);
            cal2.get(Calendar.DAY_OF_MONTH);
            cal2.add(Calendar.DAY_OF_MONTH, -1);
            hijriDayTest = cal2.get(Calendar.DAY_OF_MONTH);

            // cal3 starts at today and is moved back one day only when the chosen source's flag is
            // set. The day, month name and month number then all come from it, so the 1st of a
            // month shows as the last day of the previous month.
            cal3 = new UmmalquraCalendar(ar);
            // The SIM or network country picks the source label and which flag applies: ma for
            // Morocco, dz for Algeria, and any other code for Umm al-Qura.
            if (Arrays.asList(paysMar).contains(countryCodeSim)) {
                if (!english) {
                    masdarTakwim.setText("وزارة الاوقاف والشؤون الاسلامية (المغرب)");
                } else {
                    masdarTakwim.setText("Islamic Affairs Ministry (Morocco)");
                }
                if (substractOneMar) {
                    cal3.add(Calendar.DAY_OF_MONTH, -1);
                    hijriDay = cal3.get(Calendar.DAY_OF_MONTH);
                    hijriMonth = cal3.getDisplayName(Calendar.MONTH, Calendar.LONG, ar);
                    hijriMonthNum = cal3.get(Calendar.MONTH) + 1;
                } else {
                    hijriDay = cal.get(Calendar.DAY_OF_MONTH);
                }
                // moroccan and algerian tell the delayed check which flag to test. Neither is set
                // for the default source.
                moroccan = true;
            } else if (Arrays.asList(paysAlg).contains(countryCodeSim)) {
                if (!english) {
                    masdarTakwim.setText("وزارة الاوقاف والشؤون الدينية (الجزائر)");
                } else {
                    masdarTakwim.setText("Religious Affairs Ministry (Algeria)");
                }
                if (substractOneAlg) {
                    cal3.add(Calendar.DAY_OF_MONTH, -1);
                    hijriDay = cal3.get(Calendar.DAY_OF_MONTH);
                    hijriMonth = cal3.getDisplayName(Calendar.MONTH, Calendar.LONG, ar);
                    hijriMonthNum = cal3.get(Calendar.MONTH) + 1;
                } else {
                    hijriDay = cal.get(Calendar.DAY_OF_MONTH);
                }
                algerian = true;
            } else {
                if (!english) {
                    masdarTakwim.setText("أم القرى مكة المكرمة");
                } else {
                    masdarTakwim.setText("Umm al Qura (Mecca)");
                }
                if (substractOneRest) {
                    cal3.add(Calendar.DAY_OF_MONTH, -1);
                    hijriDay = cal3.get(Calendar.DAY_OF_MONTH);
                    hijriMonth = cal3.getDisplayName(Calendar.MONTH, Calendar.LONG, ar);
                    hijriMonthNum = cal3.get(Calendar.MONTH) + 1;
                } else {
                    hijriDay = cal.get(Calendar.DAY_OF_MONTH);
                }
            }
        } catch (Exception e) {
            // If anything above throws, the unshifted day from cal is shown.
            hijriDay = cal.get(Calendar.DAY_OF_MONTH);

        }


        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        cal.get(Calendar.DAY_OF_MONTH);

        // Posted after the flag handler with the same five-second delay, so it runs after the
        // flags have been rewritten. It recreates the screen when the shown day no longer matches
        // the stored key. Example: today is the 15th and 15 is shown with no Moroccan key. The
        // download adds the key, 15 differs from hijriDayTest 14, so the activity is recreated and
        // the next onCreate shows 14. The recheck covers the Moroccan and Algerian sources.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (moroccan) {

                    if (pref.contains("substractOneMar") && hijriDay != hijriDayTest) {
                        Toast.makeText(MoonActivity.this, updated, Toast.LENGTH_LONG).show();
                        recreate();
                        // VibrationEffect needs API 26, so older releases use the plain
                        // millisecond overload. The amplitude 10 is on the 1 to 255 scale.
                        if (Build.VERSION.SDK_INT >= 26) {
                            v.vibrate(VibrationEffect.createOneShot(50, 10));
                        } else {
                            v.vibrate(50);
                        }
                    } else if (!pref.contains("substractOneMar") && hijriDay != cal.get(Calendar.DAY_OF_MONTH)) {
                        Toast.makeText(MoonActivity.this, updated, Toast.LENGTH_LONG).show();
                        recreate();
                        if (Build.VERSION.SDK_INT >= 26) {
                            v.vibrate(VibrationEffect.createOneShot(50, 10));
                        } else {
                            v.vibrate(50);
                        }
                    }
                } else if (algerian) {
                    if (pref.contains("substractOneAlg") && hijriDay != hijriDayTest) {
                        Toast.makeText(MoonActivity.this, updated, Toast.LENGTH_LONG).show();
                        recreate();
                        if (Build.VERSION.SDK_INT >= 26) {
                            v.vibrate(VibrationEffect.createOneShot(50, 10));
                        } else {
                            v.vibrate(50);
                        }
                    } else if (!pref.contains("substractOneAlg") && hijriDay != cal.get(Calendar.DAY_OF_MONTH)) {
                        Toast.makeText(MoonActivity.this, updated, Toast.LENGTH_LONG).show();
                        recreate();
                        if (Build.VERSION.SDK_INT >= 26) {
                            v.vibrate(VibrationEffect.createOneShot(50, 10));
                        } else {
                            v.vibrate(50);
                        }
                    }
                }
            }

        }, 5000);
        hm = null;
        // Arabic uses the calendar's own month name. English uses the fixed transliterations below
        // and enlarges the six date fields to 21sp.
        if (!english) {
            hm = hijriMonth;
        } else {

            hday.setTextSize(21);
            hmonth.setTextSize(21);
            hyear.setTextSize(21);
            sday.setTextSize(21);
            smonth.setTextSize(21);
            syear.setTextSize(21);

            switch (hijriMonthNum) {
                case 1:
                    hm = "Mouharram";
                    break;
                case 2:
                    hm = "Safar";
                    break;
                case 3:
                    hm = "Rabia 1";
                    break;
                case 4:
                    hm = "Rabia 2";
                    break;
                case 5:
                    hm = "Joumada 1";
                    break;
                case 6:
                    hm = "Joumada 2";
                    break;
                case 7:
                    hm = "Rajab";
                    break;
                case 8:
                    hm = "Chaabane";
                    break;
                case 9:
                    hm = "Ramadan";
                    break;
                case 10:
                    hm = "Chawwal";
                    break;
                case 11:
                    hm = "Doulqida";
                    break;
                case 12:
                    hm = "Doulhijja";
                    break;
            }
        }
        sm = null;
        // Gregorian month names come from these fixed lists in both languages, not from the
        // locale.
        if (!english) {
            switch (monthNum) {
                case 1:
                    sm = "يناير";
                    break;
                case 2:
                    sm = "فبراير";
                    break;
                case 3:
                    sm = "مارس";
                    break;
                case 4:
                    sm = "أبريل";
                    break;
                case 5:
                    sm = "مايو";
                    break;
                case 6:
                    sm = "يونيو";
                    break;
                case 7:
                    sm = "يوليو";
                    break;
                case 8:
                    sm = "غشت";
                    break;
                case 9:
                    sm = "شتنبر";
                    break;
                case 10:
                    sm = "أكتوبر";
                    break;
                case 11:
                    sm = "نوفمبر";
                    break;
                case 12:
                    sm = "ديسمبر";
                    break;
            }
        } else {
            switch (monthNum) {
                case 1:
                    sm = "January";
                    break;
                case 2:
                    sm = "February";
                    break;
                case 3:
                    sm = "March";
                    break;
                case 4:
                    sm = "April";
                    break;
                case 5:
                    sm = "May";
                    break;
                case 6:
                    sm = "June";
                    break;
                case 7:
                    sm = "July";
                    break;
                case 8:
                    sm = "August";
                    break;
                case 9:
                    sm = "September";
                    break;
                case 10:
                    sm = "October";
                    break;
                case 11:
                    sm = "November";
                    break;
                case 12:
                    sm = "December";
                    break;
            }
        }

        // Each month label carries its number in parentheses; a ninth Hijri month, for example,
        // shows its name followed by (9).
        hday.setText("" + hijriDay);
        hmonth.setText(hm + "(" + hijriMonthNum + ")");
        hyear.setText("" + hijriYear);
        sday.setText("" + day);
        smonth.setText(sm + "(" + monthNum + ")");
        syear.setText("" + year);

        // One shared click sound is used by the info dialogs and the moon widget.
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.a2);
        final ImageButton about0 = findViewById(R.id.about0);
        final LinearLayout aboutL0 = findViewById(R.id.bullb0);


        final ImageButton about2 = findViewById(R.id.about2);
        final LinearLayout aboutLN2 = findViewById(R.id.bullb2);

        final ImageButton about4 = findViewById(R.id.aboutriseMB);
        final LinearLayout aboutLN4 = findViewById(R.id.bullb4);

        final int[] imageArray = {R.drawable.interog, R.drawable.interog, R.drawable.dot2};
        final Handler handler3 = new Handler();

        // blink the info buttons
        handler3.postDelayed(new Runnable() {
            // Cycles through three entries, two of them the same image, so each icon shows that
            // image for 1 s and the dot for 0.5 s. It reposts itself every 500 ms until the screen
            // is destroyed.
            int i = 0;
            public void run() {

                about2.setImageResource(imageArray[i]);
                about4.setImageResource(imageArray[i]);
                about0.setImageResource(imageArray[i]);
                i++;
                if (i > imageArray.length - 1) {
                    i = 0;
                }

                if (!isDestroyed()) {
                    handler3.postDelayed(this, 500);
                }
            }
        }, 500);

        // Plays the sound, opens the Hijri explanation dialog and logs a screen view. about2
        // forwards its taps here, so both views share one handler.
        aboutLN2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mp.start();
                aboutHijri();

                Tracker mTracker = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
                mTracker.setScreenName("AboutHijri" + versionName);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        });
        about2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                aboutLN2.performClick();
            }
        });

        // Replays the phase animation on tap. Taps are ignored while canclikwidget is false, which
        // is whenever any animation runs. The first two accepted taps each start one run; after
        // that, taps open the widget dialog through aboutL0.
        moonSupRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!canclikwidget) {
                    return;
                }
                if (widgetClk >= 2) {
                    aboutL0.performClick();
                    return;
                }
                widgetClk++;
                canclikwidget = false;
                mp.start();
                final int[] moonImages = {R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5, R.drawable.m6,
                        R.drawable.m7, R.drawable.m8, R.drawable.m9, R.drawable.m10, R.drawable.m11, R.drawable.m12,
                        R.drawable.m13, R.drawable.m14, R.drawable.m15, R.drawable.m16, R.drawable.m17, R.drawable.m18,
                        R.drawable.m19, R.drawable.m20, R.drawable.m21, R.drawable.m22, R.drawable.m23, R.drawable.m24,
                        R.drawable.m25, R.drawable.m26, R.drawable.m27, R.drawable.m28, R.drawable.m29, R.drawable.m30};
                // Uses the same frame logic as the startup animation below, starting 300 ms after
                // the tap.
                final Handler handlerW = new Handler();

                // run through all phases, then stop on today's phase
                handlerW.postDelayed(new Runnable() {

                    // i counts the frames shown and j indexes the images, wrapping to 0 after the
                    // thirtieth.
                    int i = 0;
                    int j = 0;
                    public void run() {

                        if (j < moonImages.length) {
                            moonPhaz.setBackgroundResource(moonImages[j]);
                        } else {
                            j = 0;
                            moonPhaz.setBackgroundResource(moonImages[j]);
                        }
                        i++;
                        j++;

                        // Stops after one full cycle plus hijriDayCompar frames and settles on
                        // that day's image. Example: day 15 stops at frame 45, about 1.35 s at 30
                        // ms per frame, showing m15. When the unshifted day is the 1st but the
                        // shown day differs, the last-day image m30 is used instead.
                        if (i >= moonImages.length + hijriDayCompar) {
                            moonPhaz.setBackgroundResource(moonImages[hijriDayCompar - 1]);
                            if (hijriDayCompar == 1 && hijriDay != hijriDayCompar) {
                                moonPhaz.setBackgroundResource(R.drawable.m30);
                            }
                            i = 0;
                            j = 0;
                            canclikwidget = true;
                            return;
                        }
                        handlerW.postDelayed(this, 30);
                    }
                }, 300);
            }
        });
        // Forwards taps on the rise and set info icon to its enclosing layout's click handling.
        about4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                aboutLN4.performClick();
            }
        });
        // Opens the widget dialog and logs it. It is also reached from the third accepted widget
        // tap.
        aboutL0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mp.start();
                aboutWidjet();

                Tracker mTracker = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
                mTracker.setScreenName("AboutWidjet" + versionName);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        });

        // Assigned after the widget listener is registered. That listener reads moonPhaz only when
        // it runs, and by then this field is set.
        moonPhaz = findViewById(R.id.phaz);

        // Reads thirty notes from rows 0 to 29 of GeneralInf.Hala; the while loop runs once
        // because it ends in break. Any failure, including a table with fewer than thirty rows,
        // makes the catch set all thirty to the same fallback text, so a partial read is not kept.
        // Try-with-resources closes the cursor and the database.
        try (SQLiteDatabase shpDb = openOrCreateDatabase("shp.db", Context.MODE_PRIVATE, null);
             Cursor carsor0 = shpDb.rawQuery("SELECT * FROM GeneralInf", null)) {
            carsor0.moveToFirst();
            while (carsor0 != null) {
                carsor0.moveToPosition(0);
                d1 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(1);
                d2 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(2);
                d3 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(3);
                d4 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(4);
                d5 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(5);
                d6 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(6);
                d7 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(7);
                d8 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(8);
                d9 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(9);
                d10 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(10);
                d11 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(11);
                d12 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(12);
                d13 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(13);
                d14 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(14);
                d15 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(15);
                d16 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(16);
                d17 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(17);
                d18 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(18);
                d19 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(19);
                d20 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(20);
                d21 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(21);
                d22 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(22);
                d23 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(23);
                d24 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(24);
                d25 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(25);
                d26 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(26);
                d27 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(27);
                d28 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(28);
                d29 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                carsor0.moveToPosition(29);
                d30 = carsor0.getString(carsor0.getColumnIndex("Hala"));
                break;
            }
        } catch (Exception e) {
            d30 = "لا توجد حاليا أية ملاحظات";
            d29 = "لا توجد حاليا أية ملاحظات";
            d28 = "لا توجد حاليا أية ملاحظات";
            d27 = "لا توجد حاليا أية ملاحظات";
            d26 = "لا توجد حاليا أية ملاحظات";
            d25 = "لا توجد حاليا أية ملاحظات";
            d24 = "لا توجد حاليا أية ملاحظات";
            d23 = "لا توجد حاليا أية ملاحظات";
            d22 = "لا توجد حاليا أية ملاحظات";
            d21 = "لا توجد حاليا أية ملاحظات";
            d20 = "لا توجد حاليا أية ملاحظات";
            d19 = "لا توجد حاليا أية ملاحظات";
            d18 = "لا توجد حاليا أية ملاحظات";
            d17 = "لا توجد حاليا أية ملاحظات";
            d16 = "لا توجد حاليا أية ملاحظات";
            d15 = "لا توجد حاليا أية ملاحظات";
            d14 = "لا توجد حاليا أية ملاحظات";
            d13 = "لا توجد حاليا أية ملاحظات";
            d12 = "لا توجد حاليا أية ملاحظات";
            d11 = "لا توجد حاليا أية ملاحظات";
            d10 = "لا توجد حاليا أية ملاحظات";
            d9 = "لا توجد حاليا أية ملاحظات";
            d8 = "لا توجد حاليا أية ملاحظات";
            d7 = "لا توجد حاليا أية ملاحظات";
            d6 = "لا توجد حاليا أية ملاحظات";
            d5 = "لا توجد حاليا أية ملاحظات";
            d4 = "لا توجد حاليا أية ملاحظات";
            d3 = "لا توجد حاليا أية ملاحظات";
            d2 = "لا توجد حاليا أية ملاحظات";
            d1 = "لا توجد حاليا أية ملاحظات";
        }

        // The phase animations use today's unshifted Umm al-Qura day, while the switch below uses
        // hijriDay, which may be shifted back one day.
        hijriDayCompar = cal.get(Calendar.DAY_OF_MONTH);
        moonPhaz.setBackgroundResource(R.drawable.m30);

        final int[] imageArrayM = {R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5, R.drawable.m6,
                R.drawable.m7, R.drawable.m8, R.drawable.m9, R.drawable.m10, R.drawable.m11, R.drawable.m12,
                R.drawable.m13, R.drawable.m14, R.drawable.m15, R.drawable.m16, R.drawable.m17, R.drawable.m18,
                R.drawable.m19, R.drawable.m20, R.drawable.m21, R.drawable.m22, R.drawable.m23, R.drawable.m24,
                R.drawable.m25, R.drawable.m26, R.drawable.m27, R.drawable.m28, R.drawable.m29, R.drawable.m30};
        final Handler handlerM = new Handler();

        // Startup animation, beginning 1.3 s after onCreate. Its first frame replaces the image
        // set by the switch below, and when it ends it enables widget taps.
        handlerM.postDelayed(new Runnable() {

            int i = 0;
            int j = 0;
            public void run() {

                if (j < imageArrayM.length){
                    moonPhaz.setBackgroundResource(imageArrayM[j]);}
                else {
                    j = 0;
                    moonPhaz.setBackgroundResource(imageArrayM[j]);
                }
                i++;
                j++;

                if (i >= imageArrayM.length + hijriDayCompar) {
                    moonPhaz.setBackgroundResource(imageArrayM[hijriDayCompar - 1]);
                    if (hijriDayCompar == 1 && hijriDay != hijriDayCompar) {
                        moonPhaz.setBackgroundResource(R.drawable.m30);
                    }
                    i = 0;
                    j = 0;
                    canclikwidget = true;
                    return;
                }
                handlerM.postDelayed(this, 30);
            }
        }, 1300);

        // Shows the phase for the displayed day at once; it stays until the animation above
        // begins. A day outside 1 to 30 leaves the m30 image set above.
        switch (hijriDay) {
            case 1:
                moonPhaz.setBackgroundResource(R.drawable.m1);
                break;
            case 2:
                moonPhaz.setBackgroundResource(R.drawable.m2);
                break;
            case 3:
                moonPhaz.setBackgroundResource(R.drawable.m3);
                break;
            case 4:
                moonPhaz.setBackgroundResource(R.drawable.m4);
                break;
            case 5:
                moonPhaz.setBackgroundResource(R.drawable.m5);
                break;
            case 6:
                moonPhaz.setBackgroundResource(R.drawable.m6);
                break;
            case 7:
                moonPhaz.setBackgroundResource(R.drawable.m7);
                break;
            case 8:
                moonPhaz.setBackgroundResource(R.drawable.m8);
                break;
            case 9:
                moonPhaz.setBackgroundResource(R.drawable.m9);
                break;
            case 10:
                moonPhaz.setBackgroundResource(R.drawable.m10);
                break;
            case 11:
                moonPhaz.setBackgroundResource(R.drawable.m11);
                break;
            case 12:
                moonPhaz.setBackgroundResource(R.drawable.m12);
                break;
            case 13:
                moonPhaz.setBackgroundResource(R.drawable.m13);
                break;
            case 14:
                moonPhaz.setBackgroundResource(R.drawable.m14);
                break;
            case 15:
                moonPhaz.setBackgroundResource(R.drawable.m15);
                break;
            case 16:
                moonPhaz.setBackgroundResource(R.drawable.m16);
                break;
            case 17:
                moonPhaz.setBackgroundResource(R.drawable.m17);
                break;
            case 18:
                moonPhaz.setBackgroundResource(R.drawable.m18);
                break;
            case 19:
                moonPhaz.setBackgroundResource(R.drawable.m19);
                break;
            case 20:
                moonPhaz.setBackgroundResource(R.drawable.m20);
                break;
            case 21:
                moonPhaz.setBackgroundResource(R.drawable.m21);
                break;
            case 22:
                moonPhaz.setBackgroundResource(R.drawable.m22);
                break;
            case 23:
                moonPhaz.setBackgroundResource(R.drawable.m23);
                break;
            case 24:
                moonPhaz.setBackgroundResource(R.drawable.m24);
                break;
            case 25:
                moonPhaz.setBackgroundResource(R.drawable.m25);
                break;
            case 26:
                moonPhaz.setBackgroundResource(R.drawable.m26);
                break;
            case 27:
                moonPhaz.setBackgroundResource(R.drawable.m27);
                break;
            case 28:
                moonPhaz.setBackgroundResource(R.drawable.m28);
                break;
            case 29:
                moonPhaz.setBackgroundResource(R.drawable.m29);
                break;
            case 30:
                moonPhaz.setBackgroundResource(R.drawable.m30);
                break;
        }


        // Labels for the tide countdown and the no-location text. errorr also becomes the default
        // city name below.
        if (!english) {
            after = "بعد";
            dyz = "يوما";
            past = "إنقضت المدة";
            today = "اليوم";
            errorr = "لا بيانات حاليا";
            tideB = "الحمل ⇔ مارية كبيرة";
            tideS = "الفساد ⇔ مارية صغيرة";


        } else {
            after = "Apres";
            dyz = "jours";
            past = "Dépassée";
            today = "Aujourd huit";
            errorr = "No location found!";
            tideB = "Marees vives-eaux";
            tideS = "Marees mortes-eaux";


        }

        // Reads five date strings from rows 0 to 4 of MadJazr.Mad. On any failure all five become
        // a single space, which the parse below rejects.
        try (SQLiteDatabase shpDb = openOrCreateDatabase("shp.db", Context.MODE_PRIVATE, null);
             Cursor carsor = shpDb.rawQuery("SELECT * FROM MadJazr", null)) {
            carsor.moveToFirst();
            while (carsor != null) {
                carsor.moveToPosition(0);
                mendDateStr1 = carsor.getString(carsor.getColumnIndex("Mad"));
                carsor.moveToPosition(1);
                mendDateStr2 = carsor.getString(carsor.getColumnIndex("Mad"));
                carsor.moveToPosition(2);
                mendDateStr3 = carsor.getString(carsor.getColumnIndex("Mad"));
                carsor.moveToPosition(3);
                mendDateStr4 = carsor.getString(carsor.getColumnIndex("Mad"));
                carsor.moveToPosition(4);
                mendDateStr5 = carsor.getString(carsor.getColumnIndex("Mad"));
                break;
            }
        } catch (Exception e) {
            mendDateStr1 = " ";
            mendDateStr2 = " ";
            mendDateStr3 = " ";
            mendDateStr4 = " ";
            mendDateStr5 = " ";
        }

        long[] results;
        long leastResult;


        // Turns each date into a whole-day count from now and highlights the nearest one that has
        // not passed. A ParseException on any of the five stops the rest, so nothing is
        // highlighted.
        try {
            SimpleDateFormat dates = new SimpleDateFormat("dd MM yyyy");

            Calendar date1 = Calendar.getInstance();
            Calendar date2 = Calendar.getInstance();
            Calendar date3 = Calendar.getInstance();
            Calendar date4 = Calendar.getInstance();
            Calendar date5 = Calendar.getInstance();
            date1.setTime(dates.parse(mendDateStr1));

            // The date parses to midnight, so the difference includes the part of today already
            // gone. More than a day ahead rounds up: 2.5 days gives toDays 2 plus 1, so 3. Up to a
            // day ahead gives 1, and up to a day past gives 0. Further past truncates toward zero,
            // so 1.5 days past gives -1.
            long twoDatesResult1 = date1.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            long time1 = 0;
            if (twoDatesResult1 > 86400000) {
                time1 = TimeUnit.MILLISECONDS.toDays(twoDatesResult1) + 1;
            } else {
                if (twoDatesResult1 <= 86400000 && twoDatesResult1 > 0) {
                    time1 = 1;
                } else {
                    if (twoDatesResult1 <= 0 && twoDatesResult1 > -86400000) {
                        time1 = 0;
                    } else {
                        time1 = TimeUnit.MILLISECONDS.toDays(twoDatesResult1);
                    }
                }
            }


            // Same rounding as for the first date; the same rules apply to the third, fourth and
            // fifth.
            date2.setTime(dates.parse(mendDateStr2));

            long twoDatesResult2 = date2.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            long time2 = 0;
            if (twoDatesResult2 > 86400000) {
                time2 = TimeUnit.MILLISECONDS.toDays(twoDatesResult2) + 1;
            } else {
                if (twoDatesResult2 <= 86400000 && twoDatesResult2 > 0) {
                    time2 = 1;
                } else {
                    if (twoDatesResult2 <= 0 && twoDatesResult2 > -86400000) {
                        time2 = 0;
                    } else {
                        time2 = TimeUnit.MILLISECONDS.toDays(twoDatesResult2);
                    }
                }
            }

            date3.setTime(dates.parse(mendDateStr3));

            long twoDatesResult3 = date3.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            long time3 = 0;
            if (twoDatesResult3 > 86400000) {
                time3 = TimeUnit.MILLISECONDS.toDays(twoDatesResult3) + 1;
            } else {
                if (twoDatesResult3 <= 86400000 && twoDatesResult3 > 0) {
                    time3 = 1;
                } else {
                    if (twoDatesResult3 <= 0 && twoDatesResult3 > -86400000) {
                        time3 = 0;
                    } else {
                        time3 = TimeUnit.MILLISECONDS.toDays(twoDatesResult3);
                    }
                }
            }

            date4.setTime(dates.parse(mendDateStr4));

            long twoDatesResult4 = date4.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            long time4 = 0;
            if (twoDatesResult4 > 86400000) {
                time4 = TimeUnit.MILLISECONDS.toDays(twoDatesResult4) + 1;
            } else {
                if (twoDatesResult4 <= 86400000 && twoDatesResult4 > 0) {
                    time4 = 1;
                } else {
                    if (twoDatesResult4 <= 0 && twoDatesResult4 > -86400000) {
                        time4 = 0;
                    } else {
                        time4 = TimeUnit.MILLISECONDS.toDays(twoDatesResult4);
                    }
                }
            }

            date5.setTime(dates.parse(mendDateStr5));

            long twoDatesResult5 = date5.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            long time5 = 0;
            if (twoDatesResult5 > 86400000) {
                time5 = TimeUnit.MILLISECONDS.toDays(twoDatesResult5) + 1;
            } else {
                if (twoDatesResult5 <= 86400000 && twoDatesResult5 > 0) {
                    time5 = 1;
                } else {
                    if (twoDatesResult5 <= 0 && twoDatesResult5 > -86400000) {
                        time5 = 0;
                    } else {
                        time5 = TimeUnit.MILLISECONDS.toDays(twoDatesResult5);
                    }
                }

            }

            // highlight the nearest upcoming date
            results = new long[]{time1, time2, time3, time4, time5};
            // Negative counts are past dates and are skipped. If all five are past, leastResult
            // stays Long.MAX_VALUE and matches none. Ties go to the earliest row because the
            // comparisons below run in order.
            leastResult = Long.MAX_VALUE;
            for (int x = 0; x < 5; x++) {
                if (results[x] >= 0) {

                    leastResult = Math.min(results[x], leastResult);
                }
            }
            if (mT1 == null) {
                // This screen's layout holds no tide rows, so none is highlighted.
            } else if (leastResult == time1) {
                mT1.setAlpha(1);
            } else if (leastResult == time2) {
                mT2.setAlpha(1);
            } else if (leastResult == time3) {
                mT3.setAlpha(1);
            } else if (leastResult == time4) {
                mT4.setAlpha(1);
            } else if (leastResult == time5) {
                mT5.setAlpha(1);
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The banner stays hidden until an ad loads and is hidden again if a load fails.
        final AdView m_adView = findViewById(R.id.banner2);
        m_adView.setVisibility(View.GONE);
        {

            AdListener listener = new AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // code to execute when an ad request fails.
                    m_adView.setVisibility(View.GONE);

                }


                @Override
                public void onAdClicked() {
                    // A banner click replaces the Str preferences with today's yyyy-MM-dd date,
                    // the value Dif measures from.
                    editor2.clear().putString("Str",StrDt).apply();

                }

                @Override
                public void onAdLoaded() {
                    // code to execute when an ad finishes loading.
                    m_adView.setVisibility(View.VISIBLE);
                }
            };

            m_adView.setAdListener(listener);
        }

        // Any change to set_location calls onSharedPreferenceChanged, which redraws through
        // updateMainDisplay.
        setLocationPreferences = getSharedPreferences("set_location", Context.MODE_PRIVATE);
        setLocationPreferences.registerOnSharedPreferenceChangeListener(this);
        myCityPreferences = getSharedPreferences("my_city", Context.MODE_PRIVATE);
        ed1 = myCityPreferences.edit();

        myLocationPreferences = getSharedPreferences("my_location", Context.MODE_PRIVATE);
        ed = myLocationPreferences.edit();
        // The stored coordinates are strings. They give the geocoder a position before
        // updateMainDisplay looks for a fresh location.
        if (myLocationPreferences.contains("latitude")) {
            lat = Double.parseDouble(myLocationPreferences.getString("latitude", ""));
            longt = Double.parseDouble(myLocationPreferences.getString("longitude", ""));
        }

        // Default label used until a stored or geocoded city replaces it.
        cityName = errorr;

        Location loc = new Location("");
        loc.setLatitude(lat);
        loc.setLongitude(longt);

        // The lookup runs in the background and reports on the UI thread after updateMainDisplay
        // has already set the label, so a found city overwrites it. A locality shorter than three
        // characters, or none at all, becomes the unknown-name text. The result is saved in
        // my_city with clear(), so that file holds only this key.
        getCityName(loc, new OnGeocoderFinishedListener() {
            @Override
            public void onFinished(List<Address> results) {
                if (results.size() > 0) {
                    Address address = results.get(0);
                    cityName = address.getLocality();


                    timezone.setText(cityName);
                    if (timezone.getText().length() < 3) {
                        if (!english) {
                            cityName = "مجهول الإسم";
                        } else {
                            cityName = "Unknown";
                        }
                    }
                } else {
                    if (!english) {
                        cityName = "مجهول الإسم";
                    } else {
                        cityName = "Unknown";
                    }
                }
                timezone.setText(cityName);
                ed1.clear().putString("my_city", cityName).commit();


            }

        });

        // Must come before the picker is built: the picker and updateMainDisplay read yearN,
        // monthN and dayN, which stay 0 until this call.
        setDateToToday();
        updateMainDisplay();

        datePickerDialog = new DatePickerDialog(this, this, yearN, monthN - 1, dayN);


    }

    /**
     * Callback type for getCityName. As a non-static inner class, each instance is tied to this
     * activity.
     */
    public abstract class OnGeocoderFinishedListener {
        public abstract void onFinished(List<Address> results);
    }

    /**
     * Looks up one address in an AsyncTask, in Arabic or English to match the app language, using
     * the lat and longt fields. An IOException leaves the result null and the listener is not
     * called; an empty list is still passed on.
     */
    public void getCityName(final Location location,
                            final OnGeocoderFinishedListener listener) {
        new AsyncTask<Void, Integer, List<Address>>() {

            @Override
            protected List<Address> doInBackground(Void... params) {
                final Locale ar = new Locale("ar");
                Geocoder geocoder;
                if (!english) {
                    geocoder = new Geocoder(MoonActivity.this, ar);
                } else {
                    geocoder = new Geocoder(MoonActivity.this, Locale.ENGLISH);
                }

                List<Address> results = null;

                try {
                    results = geocoder.getFromLocation(lat, longt, 1);
                } catch (IOException e) {
                }
                return results;
            }

            @Override
            protected void onPostExecute(List<Address> results) {
                if (results != null)
                    if (listener != null)
                        listener.onFinished(results);
            }
        }.execute();
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows a cancelable, untitled dialog from the abouthijri layout that also closes on an
     * outside touch. English text is enlarged to 20sp.
     */
    public void aboutHijri() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.abouthijri);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView akltx = dialog.findViewById(R.id.akltx);
        akltx.setTypeface(face2);
        if (english) {
            akltx.setTextSize(20);
        }
        dialog.setCancelable(true);
        dialog.show();


    }

    /**
     * Returns true when the stored banner-click date is missing, cannot be parsed, or is at least
     * seven days old. The empty default fails to parse, so a first run gives true. Example: a
     * click stored 8 days ago gives tDays 8 and true, and 3 days ago gives false. toDays
     * truncates, so 6 days 23 hours counts as 6.
     */
    public boolean Dif() {
        Boolean interActive = false;

        SharedPreferences strCamp = getSharedPreferences("Str", 0);
        String StrCamp = strCamp.getString("Str", "");

        java.util.Date date = new java.util.Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String StrDt = formatter.format(date);

        Calendar date2 = Calendar.getInstance();

        try {
            date2.setTime(formatter.parse(StrCamp));
        } catch (ParseException e) {
            e.printStackTrace();
            interActive = true;
        }

        long longAd = Calendar.getInstance().getTimeInMillis() - date2.getTimeInMillis();
        long tDays = TimeUnit.MILLISECONDS.toDays(longAd);

        if (!interActive) {
            if (tDays >= 7) {
                interActive = true;
            }
        } else {
            interActive = true;
        }
        return interActive;
    }

    /**
     * Shows the loaded interstitial, if there is one, before the normal back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Dif();


        prefPb = getSharedPreferences("switch", 0);
        if (prefPb.contains("salt")) {
            prefPb.getBoolean("salt", false);
            prefPb.getBoolean("pb", false);
        }
        displayInterstitial();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_moon, menu);
        return true;
    }


    /**
     * The toolbar's up arrow closes this screen; other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked; close this screen
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until an ad has loaded, and nothing again after one has been shown, because the
     * show callback clears the reference.
     */
    public void displayInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /**
     * Loads one interstitial and keeps it in interstitialAd. A load failure leaves the reference
     * null.
     */
    private void adsInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;

                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;

                    }
                });

    }

    /**
     * Returns the freshest available location by provider preference: GPS, then network, and
     * before Android 7 the passive provider as a last resort; otherwise null. Without the
     * fine-location permission on Android 6 and later, it requests the permission with code 198
     * and falls through to whatever the three fields already hold, which is null on a first run.
     */
    public Location getLastBestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_FINE_LOCATION);
        } else {
            locationPAS = mgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            locationGPS = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationNet = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (locationGPS != null) {
                return locationGPS;
            } else if (locationNet != null) {
                return locationNet;
            } else {
                return null;
            }

        } else {
            if (locationGPS != null) {
                return locationGPS;
            } else if (locationNet != null) {
                return locationNet;
            } else if (locationPAS != null) {
                return locationPAS;
            } else {
                return null;
            }
        }

    }

    /**
     * Sets the selected date to today, with monthN 1-based.
     */
    void setDateToToday() {
        Calendar now = Calendar.getInstance();
        yearN = now.get(Calendar.YEAR);
        monthN = now.get(Calendar.MONTH) + 1;
        dayN = now.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Recomputes every figure for the selected date and location and refreshes both dials. Called
     * from onCreate, the arrow and date callbacks, and changes to set_location.
     */
    void updateMainDisplay() {
        Calendar now = Calendar.getInstance();
        now.set(yearN, monthN - 1, dayN);
        now.getTime();
        DateFormat.getDateInstance(DateFormat.LONG);
        // The header has no zero padding, so month 3 and day 7 end the text as /3/7.
        tarikh.setText(yearN + "/" + monthN + "/" + dayN);

        TimeZone timeZone = TimeZone.getDefault();
        DecimalFormat df = new DecimalFormat("+#.#");
        myLocationPreferences = getSharedPreferences("my_location", Context.MODE_PRIVATE);

        boolean found = false;
        // A fresh location wins and is saved to my_location with clear(); otherwise the last saved
        // pair is used. With neither, found stays false and the placeholder branch runs.
        Location lastBestLocation = getLastBestLocation();
        if (lastBestLocation != null) {
            lat = lastBestLocation.getLatitude();
            longt = lastBestLocation.getLongitude();

            found = true;

            ed.clear().putString("latitude", String.valueOf(lat)).putString("longitude", String.valueOf(longt)).commit();
        } else {
            if (myLocationPreferences.contains("latitude")) {
                lat = Double.parseDouble(myLocationPreferences.getString("latitude", ""));
                longt = Double.parseDouble(myLocationPreferences.getString("longitude", ""));
                found = true;
            }
        }
        if (found) {
            // This coordinate text is replaced by the GMT offset further down.
            location.setText(String.valueOf(lat) + " / " + String.valueOf(longt));


            String sunUp = getSunriseString(lat, longt);
            sunrise.setText("⇈ " + sunUp);
            String sunDown = getSunsetString(lat, longt);
            // "h" is the 1 to 12 hour field, so "19:05" becomes "7:05" and "12:30" stays "12:30".
            // A non-time string, such as an exception message, fails to parse and is shown
            // unchanged.
            if (meteoSP.getString("timforcast", "").equals("12")) {
                try {
                    SimpleDateFormat parseFormat = new SimpleDateFormat("H:mm");
                    Date date = parseFormat.parse(sunDown);
                    SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm");
                    sunDown = displayFormat.format(date);
                } catch (final Exception ignore) {
                }
            }
            sunset.setText(sunDown + " ⇊");
            String subh = getTwilightStartString(lat, longt);
            twilightStart.setText("⇈ " + subh);

            String netTime = getTwilightEndString(lat, longt);
            if (meteoSP.getString("timforcast", "").equals("12")) {
                try {
                    SimpleDateFormat parseFormat = new SimpleDateFormat("H:mm");
                    Date date = parseFormat.parse(netTime);
                    SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm");
                    netTime = displayFormat.format(date);
                } catch (final Exception ignore) {
                }
            }
            twilightEnd.setText(netTime + " ⇊");

            // HH:mm parsing puts each time on 1 January 1970, and only the hour and minute fields
            // are used later. A calendar whose string fails to parse keeps the current time from
            // Calendar.getInstance().
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");
            Calendar sunRise, sunSet, moonRiseCal, moonSetCal, moonNow, timforcast;
            sunRise = Calendar.getInstance();
            sunSet = Calendar.getInstance();
            moonRiseCal = Calendar.getInstance();
            moonSetCal = Calendar.getInstance();
            moonNow = Calendar.getInstance();
            timforcast = Calendar.getInstance();
            try {
                sunRise.setTime(parseFormat.parse(getSunriseString(lat, longt)));
                sunSet.setTime(parseFormat.parse(getSunsetString(lat, longt)));
                // moonNow is the real current time shifted by the hour buttons' offset. It drives
                // the clock and both dials but not the selected date.
                moonNow.setTimeInMillis(System.currentTimeMillis() + hourIncrase);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A rise or set string that is not a time, such as a MoonTimesException message, marks
            // that event as outside the day, and the dial code then treats it as 24:00.
            boolean moonRisIsNewDay = false;
            boolean moonSetIsNewDay = false;
            try {
                moonRiseCal.setTime(parseFormat.parse(getMoonRiseString(lat, longt)));

            } catch (ParseException e) {
                moonRisIsNewDay = true;
                e.printStackTrace();
            }
            try {
                moonSetCal.setTime(parseFormat.parse(getMoonSetString(lat, longt)));

            } catch (ParseException e) {
                moonSetIsNewDay = true;
                e.printStackTrace();
            }

            String moonUp = getMoonRiseString(lat, longt);
            String moonDown = getMoonSetString(lat, longt);
            // Both moon times are converted in one try, so if the rise string fails to parse, the
            // set time also stays in 24-hour form.
            if (meteoSP.getString("timforcast", "").equals("12")) {
                try {
                    SimpleDateFormat parseFormat1 = new SimpleDateFormat("H:mm");
                    Date date = parseFormat1.parse(moonUp);
                    SimpleDateFormat displayFormat1 = new SimpleDateFormat("h:mm");
                    moonUp = displayFormat1.format(date);
                    Date date1 = parseFormat1.parse(moonDown);
                    SimpleDateFormat displayFormat2 = new SimpleDateFormat("h:mm");
                    moonDown = displayFormat2.format(date1);
                } catch (Exception ignore) {
                }
            }
            moonRise.setText("⇈ " + moonUp);
            moonSet.setText(moonDown + " ⇊");

            // When the moon rises after it sets on this day, the two slots swap so the earlier
            // event comes first, and the icon changes to moon0. Example: rise 22:10 is 22.17 and
            // set 09:40 is 9.67, so the set slot shows 22:10 with an up arrow.
            if (moonRiseCal.get(Calendar.HOUR_OF_DAY) + moonRiseCal.get(Calendar.MINUTE) / 60f > moonSetCal.get(Calendar.HOUR_OF_DAY) + moonSetCal.get(Calendar.MINUTE) / 60f) {
                moonSet.setText(moonUp + " ⇈");
                moonRise.setText("⇊ " + moonDown);
                moonSmall.setBackgroundResource(R.drawable.moon0);
            } else {
                moonSmall.setBackgroundResource(R.drawable.moon);
            }

            // The helper strings are compared with the Arabic markers that the English branch
            // shows as Yesterday and Tomorrow.
            if (english) {
                if (getMoonRiseString(lat, longt).equals("أمس")) {
                    moonRise.setText("Yesterday⇈");
                    moonSet.setText(moonDown + " ⇊");
                }
                if (getMoonSetString(lat, longt).equals("غدا")) {
                    moonSet.setText("⇊Tomorrow");
                    moonRise.setText("⇈ " + moonUp);
                    moonSmall.setBackgroundResource(R.drawable.moon);
                }
            } else {
                if (getMoonRiseString(lat, longt).equals("أمس")) {
                    moonRise.setText("أمس     ⇈");
                    if (meteoSP.getString("timforcast", "").equals("12")) {
                        moonRise.setText("أمس  ⇈");
                    }
                    moonSet.setText(moonDown + " ⇊");
                }
                if (getMoonSetString(lat, longt).equals("غدا")) {
                    moonSet.setText("⇊       غدا");
                    if (meteoSP.getString("timforcast", "").equals("12")) {
                        moonSet.setText("⇊     غدا");
                    }
                    moonRise.setText("⇈ " + moonUp);
                    moonSmall.setBackgroundResource(R.drawable.moon);
                }
            }

            // In English the moon and sun icons are mirrored horizontally.
            if (english) {
                moonSmall.setRotationY(180);
                ImageView sunSmall = findViewById(R.id.sunsmall);
                ImageView halfSunSmall = findViewById(R.id.halfsunsmall);
                sunSmall.setRotationY(180);
                halfSunSmall.setRotationY(180);
            }

            // Runs after the block above and sets the final text in the marker cases, using the
            // raw helper strings without the 12-hour conversion.
            if (english) {
                if (getMoonRiseString(lat, longt).equals("أمس")) {
                    moonRise.setText("⇈  Yesterday");
                    moonSet.setText(getMoonSetString(lat, longt) + " ⇊");
                }
                if (getMoonSetString(lat, longt).equals("غدا")) {
                    moonSet.setText("Tomorrow⇊");
                    moonRise.setText("⇈ " + getMoonRiseString(lat, longt));
                }
            } else {

                if (getMoonRiseString(lat, longt).equals("أمس")) {
                    moonRise.setText("أمس     ⇈");
                    moonSet.setText(getMoonSetString(lat, longt) + " ⇊");
                }
                if (getMoonSetString(lat, longt).equals("غدا")) {
                    moonSet.setText("⇊      غدا");
                    moonRise.setText("⇈ " + getMoonRiseString(lat, longt));
                }
            }
            // Pads the hour and minute with zeros by hand, so 7:05 becomes 07:05.
            int mYminut = moonNow.get(Calendar.MINUTE);
            int mYhour = moonNow.get(Calendar.HOUR_OF_DAY);
            String MNT = "";
            String HOUR = "";
            if (mYminut < 10) {
                MNT = "0";
            }
            if (mYhour < 10) {
                HOUR = "0";
            }
            String HH1_MM = HOUR + mYhour + ":" + MNT + mYminut;
            // The int cast truncates the offset to whole hours, so +5.5 shows as 5. This text
            // replaces the coordinates in the location label.
            String TmZE = "GMT + (" + (int) getUtcOffset() + ")";
            hourTv.setText(HH1_MM);
            location.setText(TmZE);


            try {
                // Parses the clock text back while it is still in 24-hour form. The 12-hour
                // rewrite comes later, and hrr below depends on this order.
                timforcast.setTime(parseFormat.parse(String.valueOf(hourTv.getText())));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            RelativeLayout mRl = findViewById(R.id.RlComp);
            ImageView mImg = findViewById(R.id.ImgComp);
            ImageView mImgSun = findViewById(R.id.imgSun);

            // Times become fractional hours: 18:45 is 18.75.
            float sunUpIntg = sunRise.get(Calendar.HOUR_OF_DAY) + sunRise.get(Calendar.MINUTE) / 60f;
            float sunDownIntg = sunSet.get(Calendar.HOUR_OF_DAY) + sunSet.get(Calendar.MINUTE) / 60f;


            float halfDay = 180f;
            // hours since midnight, midnight counted as 24
            float midnightIntg = moonNow.get(Calendar.HOUR_OF_DAY);
            // Between 00:00 and 00:59 the hour becomes 24, so 00:30 is 24.5 and falls after sunset
            // in the dial arithmetic.
            if (midnightIntg == 0) {
                midnightIntg = 24;
            }
            midnightIntg += (moonNow.get(Calendar.MINUTE) / 60f);

            float sunNowIntg = midnightIntg;
            // Hours from 1:00 until sunrise move to the next day so the night span stays
            // continuous. Example: with sunrise 6 and sunset 18, 2:00 becomes 26.
            if (sunNowIntg >= 1 && sunNowIntg < sunUpIntg) {
                sunNowIntg += 24;
            }
            float baseSun = sunDownIntg - sunUpIntg;


            float rotateSun;
            // Daytime maps sunrise to sunset onto 0 to 180 degrees, and night onto 180 to 360.
            // With sunrise 6 and sunset 18, both halves run at 15 degrees per hour: 9:00 gives 45,
            // 21:00 gives 225, and 2:00 (26) gives 300.
            if (sunNowIntg >= sunUpIntg && sunNowIntg <= sunDownIntg) {
                float degreePerHour = halfDay / baseSun;
                rotateSun = (sunNowIntg - sunUpIntg) * degreePerHour;
            } else {

                float degreePerHour = halfDay / (24 - baseSun);
                rotateSun = ((sunNowIntg - sunDownIntg) * degreePerHour) + halfDay;
            }
            // Rotates about the image centre from 0 to the target angle in 250 ms. fillAfter keeps
            // the final angle once the animation ends.
            final RotateAnimation rotateAnimationSun = new RotateAnimation(0,
                    rotateSun, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimationSun.setDuration(250);
            rotateAnimationSun.setFillAfter(true);
            mImgSun.startAnimation(rotateAnimationSun);


            // Overwritten in every branch below before it is used.
            float degreePerHour = 180f;

            float moonUpIntg = moonRiseCal.get(Calendar.HOUR_OF_DAY) + moonRiseCal.get(Calendar.MINUTE) / 60f;
            float moonDownIntg = moonSetCal.get(Calendar.HOUR_OF_DAY) + moonSetCal.get(Calendar.MINUTE) / 60f;
            float rotateMoon;
            float baseMoon;
            if (moonRisIsNewDay) {
                moonUpIntg = 24;
            }
            if (moonSetIsNewDay) {
                moonDownIntg = 24;
            }

            // The moon rises after it sets, so its time up spans midnight. Example with rise 20
            // and set 8: 3:00 becomes 27 and gives (27 - 20) x 15 = 105; 14:00 is before the rise
            // and gives -(20 - 14) x 15 = -90; 22:00 gives 30.
            if (moonUpIntg > moonDownIntg) {
                if (midnightIntg >= 1 && midnightIntg <= moonDownIntg) {
                    midnightIntg += 24;
                }
                if (midnightIntg >= moonUpIntg && midnightIntg <= moonDownIntg + 24) {
                    baseMoon = 24f - (moonUpIntg - moonDownIntg);
                    degreePerHour = halfDay / baseMoon;
                    rotateMoon = ((midnightIntg - moonUpIntg) * degreePerHour);
                } else if (midnightIntg >= moonUpIntg && midnightIntg > moonDownIntg + 24 && midnightIntg < 25) {
                    baseMoon = 24f - (moonUpIntg - moonDownIntg);
                    degreePerHour = halfDay / baseMoon;
                    rotateMoon = ((midnightIntg - moonUpIntg) * degreePerHour);
                } else {
                    baseMoon = moonUpIntg - moonDownIntg;
                    degreePerHour = halfDay / baseMoon;
                    rotateMoon = -((moonUpIntg - midnightIntg) * degreePerHour);
                }
            } else {
                // The moon rises before it sets. Example with rise 8 and set 20, 15 degrees per
                // hour both ways: 14:00 gives 90; 22:00 gives (22 - 20) x 15 + 180 = 210; 3:00
                // becomes 27 and gives 285.
                if (midnightIntg >= 1 && midnightIntg <= moonUpIntg) {
                    midnightIntg += 24;
                }
                if (midnightIntg >= moonUpIntg && midnightIntg <= moonDownIntg) {
                    baseMoon = moonDownIntg - moonUpIntg;

                    degreePerHour = halfDay / baseMoon;
                    rotateMoon = ((midnightIntg - moonUpIntg) * degreePerHour);
                } else {
                    baseMoon = 24f - (moonDownIntg - moonUpIntg);

                    degreePerHour = (halfDay) / baseMoon;
                    rotateMoon = ((midnightIntg - moonDownIntg) * degreePerHour) + halfDay;
                }
            }

            final RotateAnimation rotateAnimationMoon = new RotateAnimation(0,
                    rotateMoon, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            rotateAnimationMoon.setDuration(250);
            rotateAnimationMoon.setFillAfter(true);
            mImg.startAnimation(rotateAnimationMoon);


            // hrr is the shown clock time, still in 24-hour form. Between sunrise and sunset the
            // day earth image is used, otherwise the night one.
            float hrr = timforcast.get(Calendar.HOUR_OF_DAY) + timforcast.get(Calendar.MINUTE) / 60f;

            if (hrr >= sunUpIntg && hrr <= sunDownIntg) {
                planet.setBackgroundResource(R.drawable.earth);
            } else {
                planet.setBackgroundResource(R.drawable.earth2);

            }

            try {
                // In 12-hour mode HOUR gives 0 for noon and midnight, and that is shown as 12 with
                // no padding. Otherwise the padding follows the 24-hour value, so 07:xx keeps its
                // zero and 13:xx shows as 1:xx.
                if (meteoSP.getString("timforcast", "").equals("12")) {
                    int hour12 = moonNow.get(Calendar.HOUR);
                    if (hour12 == 0) {
                        hour12 = 12;
                        HOUR = "";
                    }
                    HH1_MM = HOUR + hour12 + ":" + MNT + mYminut;
                    hourTv.setText(HH1_MM);

                }
            } catch (Exception e) {
            }

            // Day length is sunset minus sunrise. Example: 06:12 to 18:45 is 753 minutes, shown as
            // 12 h 33 min; the night is 1440 - 753 = 687 minutes, shown as 11 h 27 min.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String dateinit = getSunriseString(lat, longt);

            String dateFinal = getSunsetString(lat, longt);

            getMoonRiseString(lat, longt);

            getMoonSetString(lat, longt);
            Calendar date1 = Calendar.getInstance();
            Calendar date2 = Calendar.getInstance();


            try {
                date1.setTime(simpleDateFormat.parse(dateinit));
                date2.setTime(simpleDateFormat.parse(dateFinal));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String hourUnit;
            String minuteUnit;
            long diffH2 = date2.getTimeInMillis() - date1.getTimeInMillis();
            long timeH2 = TimeUnit.MILLISECONDS.toHours(diffH2);
            long minuteH2 = TimeUnit.MILLISECONDS.toMinutes(diffH2);
            long tmpminuteH2 = minuteH2 - (timeH2 * 60);
            if (!english) {
                hourUnit = " ساعة ";
                minuteUnit = " دقيقة ";
            } else {
                hourUnit = " H ";
                minuteUnit = " Min ";
            }
            difdayTx.setText(timeH2 + hourUnit + tmpminuteH2 + minuteUnit);
            long nightMinutes = 1440 - minuteH2;
            long nightHours = (nightMinutes / 60);
            long nightRestMinutes = (nightMinutes - (nightHours * 60));
            difnightTx.setText(nightHours + hourUnit + nightRestMinutes + minuteUnit);
        } else {
            // Without coordinates, every figure shows a placeholder and a toast asks the user to
            // wait or to turn on GPS, based on gps_enabled from onCreate. The GPS-off case also
            // vibrates for 50 ms.
            location.setText("لا بيانات حاليا");
            sunrise.setText("00");
            sunset.setText("00");
            twilightStart.setText("00");
            twilightEnd.setText("00");
            moonRise.setText("00");
            moonSet.setText("00");
            difdayTx.setText("00");
            difnightTx.setText("00");

            if (!english) {
                tahdid = "في انتظار الاحداثيات..";
                enable = "المرجو تفعيل GPS";

            } else {
                tahdid = "Waiting for location";
                enable = "Activate the GPS";
            }

            if (gps_enabled) {
                Toast.makeText(this, tahdid, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(this, enable, Toast.LENGTH_LONG).show();

                v.vibrate(50);

            }
        }

        // A city cached in my_city takes precedence over the current cityName.
        if (myCityPreferences.contains("my_city")) {
            cityName = myCityPreferences.getString("my_city", "");
        }

        timezone.setText(cityName);
    }

    /**
     * Returns the default zone's offset in hours for midnight of the selected date, so daylight
     * saving on that date is included. Example: 19,800,000 ms gives 5.5. The day-of-week argument
     * is fixed at SUNDAY.
     */
    float getUtcOffset() {
        TimeZone tz = TimeZone.getDefault();
        int offsetInMillis = tz.getOffset(GregorianCalendar.AD, yearN, monthN - 1, dayN, Calendar.SUNDAY, 0);
        float offset = offsetInMillis / 1000f / 3600f;
        return offset;
    }


    /**
     * Morning twilight is the sunrise computed for a zenith of 96 degrees, shifted from UTC by the
     * selected date's offset. SunTimes takes longitude before latitude. A SunTimesException
     * returns its message instead of a time, and later parses fail on that message.
     */
    String getTwilightStartString(double latitude, double longitude) {

        String tstr;
        try {
            Time T = SunTimes.getSunriseTimeUTC(yearN, monthN, dayN, longitude,
                    latitude, 90 + 6);
            double offset = getUtcOffset();
            Time Tlocal = new Time(T.getFractionalHours() + offset);
            tstr = Tlocal.toStringNoSec();
        } catch (SunTimesException ste) {
            tstr = ste.getMessage();
        }
        return tstr;
    }


    /**
     * Evening counterpart at the same 96-degree zenith, with 0.16 h (about 9.6 minutes) added
     * before formatting.
     */
    String getTwilightEndString(double latitude, double longitude) {

        String tstr;
        try {
            Time T = SunTimes.getSunsetTimeUTC(yearN, monthN, dayN, longitude,
                    latitude, 90 + 6);
            double offset = getUtcOffset();
            Time Tlocal = new Time(T.getFractionalHours() + offset + .16f);
            tstr = Tlocal.toStringNoSec();
        } catch (SunTimesException ste) {
            tstr = ste.getMessage();
        }
        return tstr;
    }

    /**
     * MoonPosition already returns local time, so no offset is added. A failure returns the
     * exception message.
     */
    String getMoonRiseString(double latitude, double longitude) {
        String tstr;
        try {
            Time Tlocal1 = MoonPosition.getMoonriseTimeLocal(latitude,
                    longitude, yearN, monthN, dayN);
            tstr = Tlocal1.toStringNoSec();
        } catch (MoonTimesException mte) {
            tstr = mte.getMessage();
        }
        return tstr;
    }

    /**
     * Same pattern as getMoonRiseString, for the set time.
     */
    String getMoonSetString(double latitude, double longitude) {
        String tstr;
        try {
            Time Tlocal1 = MoonPosition.getMoonsetTimeLocal(latitude, longitude,
                    yearN, monthN, dayN);
            tstr = Tlocal1.toStringNoSec();
        } catch (MoonTimesException mte) {
            tstr = mte.getMessage();
        }
        return tstr;
    }

    /**
     * Uses a zenith of 90 degrees 50 minutes, the usual sunrise definition that allows for
     * refraction and the sun's radius, then shifts from UTC by the selected date's offset.
     */
    String getSunriseString(double latitude, double longitude) {

        String tstr;
        try {
            Time T = SunTimes.getSunriseTimeUTC(yearN, monthN, dayN, longitude,
                    latitude, 90 + (50.0 / 60.0));
            double offset = getUtcOffset();
            Time Tlocal = new Time(T.getFractionalHours() + offset);
            tstr = Tlocal.toStringNoSec();
        } catch (SunTimesException ste) {
            tstr = ste.getMessage();
        }
        return tstr;
    }

    /**
     * Sunset with the same 90-degree-50-minute zenith and offset as getSunriseString.
     */
    String getSunsetString(double latitude, double longitude) {

        String tstr;
        try {
            Time T = SunTimes.getSunsetTimeUTC(yearN, monthN, dayN,
                    longitude, latitude, 90 + (50.0 / 60.0));
            double offset = getUtcOffset();
            Time Tlocal = new Time(T.getFractionalHours() + offset);
            tstr = Tlocal.toStringNoSec();
        } catch (SunTimesException ste) {
            tstr = ste.getMessage();
        }
        return tstr;
    }

    // Called when the "set_location" preferences change
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Any key change in set_location triggers a full redraw, whatever its value.
        updateMainDisplay();
    }

    /**
     * Same dialog setup as aboutHijri but with the aboutwidjet layout and no English size change.
     */
    public void aboutWidjet() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.aboutwidjet);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView akltx = dialog.findViewById(R.id.akltx);
        akltx.setTypeface(face2);

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows msg in a plain cancelable alert with no buttons.
     */
    public void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(true);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Each tap creates a new MediaPlayer for the sound. The date button opens the picker silently,
     * and the arrow buttons change the date or hour offset and then redraw.
     */
    @Override
    public void onClick(View src) {

        final MediaPlayer mps = MediaPlayer.create(this, R.raw.a2);

        // Matches the clicked view by identity against each button looked up again by ID.
        if (src == findViewById(R.id.date)) {
            datePickerDialog.show();
        } else if (src == findViewById(R.id.next_day)) {
            mps.start();
            setDateNext();
            updateMainDisplay();
        } else if (src == findViewById(R.id.prev_day)) {
            mps.start();
            setDatePrev();
            updateMainDisplay();
        } else if (src == findViewById(R.id.prev_hour)) {
            mps.start();
            setHourPrev();
            updateMainDisplay();
        } else if (src == findViewById(R.id.next_hour)) {
            mps.start();
            setHourNext();
            updateMainDisplay();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Replaces the selected date and redraws; hourIncrase is kept.
        yearN = year;
        monthN = month + 1; // Month is 0 based so add 1
        dayN = day;
        updateMainDisplay();
    }

    /**
     * Moves the selected date one day forward. Calendar rolls over month and year, so 31 December
     * becomes 1 January; the time is set to 02:00 before the day is added.
     */
    public void setDateNext() {
        Calendar now = Calendar.getInstance();
        now.set(yearN, monthN - 1, dayN, 2, 0);
        now.add(Calendar.DAY_OF_MONTH, 1);
        yearN = now.get(Calendar.YEAR);
        monthN = now.get(Calendar.MONTH) + 1;
        dayN = now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Moves one day back with the same roll-over, so 1 March becomes the last day of February.
     */
    public void setDatePrev() {
        Calendar now = Calendar.getInstance();
        now.set(yearN, monthN - 1, dayN, 2, 0);
        now.add(Calendar.DAY_OF_MONTH, -1);
        yearN = now.get(Calendar.YEAR);
        monthN = now.get(Calendar.MONTH) + 1;
        dayN = now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Adds one hour (3,600,000 ms) to the display offset. The selected date does not change even
     * if the shifted clock passes midnight.
     */
    public void setHourNext() {
        hourIncrase += 60 * 60 * 1000;
    }

    /**
     * Subtracts one hour; the offset can go negative and has no lower limit.
     */
    public void setHourPrev() {
        hourIncrase -= 60 * 60 * 1000;
    }


}
