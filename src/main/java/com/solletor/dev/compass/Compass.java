/*
 * Shows a compass dial and a needle aimed at a fixed destination, combining accelerometer and
 * magnetometer readings with the device's last known location. onCreate picks language-dependent
 * strings from the "english" preference, looks up the two sensors, saves the best last-known
 * position in the "my_location" preferences and starts the ad loads. onResume and onPause register
 * and unregister this activity as the sensor listener. Each sensor event updates the heading text
 * and animates the dial, then redraws the needle at the destination bearing minus the heading,
 * using the saved coordinates when there is no live fix. The menu repeats the bearing and calls
 * recreate() to read a fresh location, or opens a calibration dialog; the back key shows an
 * interstitial once one has loaded.
 */
package com.solletor.dev.compass;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.material.appbar.AppBarLayout;

import java.util.Locale;

/**
 * The activity is its own SensorEventListener, so onSensorChanged below receives both
 * accelerometer and magnetometer events once onResume registers it.
 */
@SuppressWarnings("deprecation")
public class Compass extends AppCompatActivity implements SensorEventListener {

    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private ImageView mPointer;
    private ImageView mPointer2;
    private Button btn1;
    ImageButton warn;
    TextView tvHeading;

    private ImageButton ref;
    private ImageButton share;
    private ImageButton exit;
    private ImageButton home;

    private WebView webView;
    private Intent intent;
    private ProgressDialog pDialog;

    private RelativeLayout Rlayout;
    private ImageView arrowView;
    private InterstitialAd interstitialAd;
    private MediaPlayer mp;
    private Vibrator v2;
    private String out, subject,body,chooserTitle,adress;
    String mosatch, tahdid, enable;
    Vibrator v;
    Animation anim;
    TextView toolbrtitle;
    private boolean sersorrunning;
    private SensorManager mSensorManager;
    ImageButton macca;
    String languageToLoad;
    Locale locale;
    private int rotation;
    /**
     * Preference file "my_location", holding the last fix as "latitude" and "longitude" strings;
     * onCreate writes it and onSensorChanged and the menu read it.
     */
    SharedPreferences myLocationPreferences;
    private boolean doubleBackToExitPressedOnce = false;
    private int cmptRef = 0;
    /**
     * Latest raw readings from each sensor; getRotationMatrix needs both, so each event overwrites
     * only its own array.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    /**
     * Stay false until the first event of each sensor arrives, which keeps the matrix from being
     * built from the zero-filled initial arrays.
     */
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    /**
     * 3x3 rotation matrix filled by getRotationMatrix and turned into angles by getOrientation.
     */
    private float[] mR = new float[9];
    /**
     * Azimuth, pitch and roll in radians; only index 0, the azimuth, is used.
     */
    private float[] mOrientation = new float[3];
    /**
     * Angle the dial was last rotated to, the negated heading in degrees; it is the start of the
     * next animation and is added to the destination bearing when the needle is drawn.
     */
    private float mCurrentDegree = 0f;
    private float mCurrentDegree2 = 0f;
    private LocationManager locationManager;
    String buttonText;
    private int addDegree = 0;
    Toast toast4;
    Toast toast5,toast;
    Animation animationFadeIn;
    /**
     * Position used for the bearing: the last known fix from onCreate, or, when that is null, a
     * Location rebuilt in onSensorChanged from the saved coordinates.
     */
    Location locationObj;
    private Toolbar toolbar;
    TextView tit;
    TextView aya;
    Location locationPAS = null;
    Location locationGPS = null;
    Location locationNet = null;
    LocationManager mgr;
    Button ok;
    /**
     * Request code passed to requestPermissions when fine location is not yet granted.
     */
    private static final int REQUEST_FINE_LOCATION = 198;
    private static final int REQUEST_COARSE_LOCATION = 199;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Read from the "MyPref" preferences in onCreate; true selects the English strings and dial
     * image, false the Arabic ones.
     */
    boolean english = false;
    boolean arabic = true;
    /**
     * Fixed 0; not read.
     */
    float screen_adjustment = 0;
    Configuration config = new Configuration();

    SharedPreferences.Editor ed;
    ImageButton minusButton;

    private LinearLayout linPr;
    private RelativeLayout ntf;
    ImageButton plusButton;

    /**
     * True only when both the accelerometer and the magnetometer exist; the menu uses it to pick
     * between the normal action and the missing-sensor dialog.
     */
    boolean hasCompass = true;
    boolean gps_enabled;
    /**
     * Destination bearing rounded to whole degrees, set on each sensor event that has a location;
     * stays empty until then.
     */
    String sqiblaD = "";
    private AppBarLayout appBar;
    private Handler handler;

    /**
     * Builds the screen and loads everything later callbacks rely on: strings, sensors, the saved
     * location, the needle view and the ads.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Stored in a field because the dialogs opened later set it on their text views.
        face = Typeface.createFromAsset(getAssets(), "fonts/Mada-Regular.ttf");
        toolbrtitle = findViewById(R.id.toolbar_title);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Jomhuria-Regular55.ttf");
        toolbrtitle.setTypeface(font);
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        //analytics
        Tracker mTracker;
        // The cast requires the application class to be MyApp; one screen view is sent per
        // onCreate, so each recreate() sends another.
        MyApp application = (MyApp) getApplication();
        mTracker = application.getTracker(MyApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName( "Compass" + version);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Starts the interstitial load now so it may be ready when the back key is pressed.
        adsInterstitial();

        // Sound played when the missing-sensor warning is tapped; released in onDestroy.
        mp = MediaPlayer.create(Compass.this, R.raw.a);
        v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        pref = getApplicationContext().getSharedPreferences("MyPref", 0);
        editor = pref.edit();
        english = pref.getBoolean("english", english);
        mPointer = findViewById(R.id.imageViewCompass);

        // Both branches set the dial image and the user-facing strings used by toasts, dialogs and
        // the mail chooser.
        if (english) {
            mPointer.setBackgroundResource(R.drawable.comp2);
            mosatch = "Internal compass not found in your device!";
            tahdid = "Waiting for GPS coordinates";
            enable = "Please enable GPS";
            out = "Exit";
            chooserTitle = "Please choose GMail";
            adress = "Sorry there is no mail program";

        } else {
            mPointer.setBackgroundResource(R.drawable.comp4);
            mosatch = "لا يوجد مستشعر مغناطيسي بهذا الجهاز!";
            tahdid = "في انتظار تحديد موقعك";
            enable = "المرجو تفعيل GPS";
            out = "خروج";
            chooserTitle = "المرجو اختيار برنامج البريد Gmail للارسال";
            adress = "عذرا لا يوجد عنوان بريدي على هذا الجهاز";
        }

        warn = findViewById(R.id.warning);
        tvHeading = findViewById(R.id.tvHeading);
        fieldBearing = findViewById(R.id.txt);

        aya = findViewById(R.id.aya);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Blinking effect for the warning icon: it fades in over 500 ms after a 900 ms delay, then
        // reverses, repeating forever.
        anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setStartOffset(900);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade2);

        // A compass needs both sensors; if either is missing the blinking warning is shown and the
        // heading is fixed at 0°.
        if (mAccelerometer != null && mMagnetometer != null) {
            warn.setVisibility(View.GONE);
            hasCompass = true;
        } else {
            warn.setVisibility(View.VISIBLE);
            warn.startAnimation(anim);
            hasCompass = false;
            tvHeading.setText(" 0°");
        }

        // tahdid and enable are set again here and replace the values from the block above, while
        // out, chooserTitle and adress keep theirs.
        if (english == false) {
            tahdid = "في انتظار الاحداثيات..";
            enable = "المرجو تفعيل GPS";
            buttonText = "ضبط البوصلة";
        } else {
            tahdid = "Waiting for location";
            enable = "Activate the GPS";
            buttonText = "Calibrer";
        }

        mgr = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Read once here; the menu reads it again because the user may switch GPS on or off while
        // the screen is open.
        gps_enabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        myLocationPreferences = getSharedPreferences("my_location", MODE_PRIVATE);

        ed = this.myLocationPreferences.edit();
        locationObj = new Location("");
        // May be null when permission has just been requested or no provider has a fix yet.
        locationObj = getLastBestLocation();
        if (locationObj != null) {
            double lati = locationObj.getLatitude();
            double longi = locationObj.getLongitude();
            // clear() removes every key in the "my_location" file, so afterwards it holds only
            // this fix's two coordinates.
            ed.clear();
            ed.putString("latitude", String.valueOf(lati));
            ed.putString("longitude", String.valueOf(longi));
            ed.commit();

        } else {
            // A fix saved by an earlier run exists, so no toast is shown; onSensorChanged reads
            // these keys itself when it needs them.
            if (myLocationPreferences.contains("latitude")) {
                double lati2 = Double.parseDouble(myLocationPreferences.getString("latitude", ""));
                double longi2 = Double.parseDouble(myLocationPreferences.getString("longitude", ""));
            } else {
                // No fix and nothing saved: the toast says either to wait or to turn GPS on,
                // depending on the provider state.
                if (gps_enabled) {
                    Toast.makeText(this, tahdid, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, enable, Toast.LENGTH_LONG).show();
                }
            }
        }


        // Needle view added over the compass layout, filling it; onSensorChanged replaces its
        // bitmap on every event.
        arrowView = new ImageView(getApplicationContext());
        arrowView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        ((RelativeLayout) findViewById(R.id.comRL)).addView(arrowView);


        // The needle view was added after the warning icon, so this keeps the warning on top where
        // it can be tapped.
        warn.bringToFront();

        // Tapping the warning plays the sound and opens the missing-sensor dialog.
        warn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mp.start();
                alert();
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final AdView adView = findViewById(R.id.banner2);
        // The banner stays hidden until the listener reports a loaded ad and is hidden again on
        // failure.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }
        });
        // The listener is attached first, so the load result always reaches it.
        adsBannerl();
    }


    TextView fieldBearing;

    /**
     * Runs for every event of either sensor, updating the dial and then the destination needle and
     * bearing text.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The screen rotation is added to the azimuth so the heading follows the way the screen is
        // turned, not the device's natural orientation.
        WindowManager windowManager=this.getWindowManager();
        int rotation=windowManager.getDefaultDisplay().getRotation();
        float degree2rad = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                //Do nothing as it already refers to north
                degree2rad =0;
                break;
            case Surface.ROTATION_90:
                degree2rad = (float) (Math.PI/2);
                break;
            case Surface.ROTATION_180:
                degree2rad = (float) Math.PI;
                break;
            case Surface.ROTATION_270:
                degree2rad = (float) (3*Math.PI/2);
                break;
        }

        try {
            // Events are told apart by comparing the sensor object; any exception from the copy is
            // printed and the method carries on.
            if(event.sensor == mAccelerometer) {
                System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
                mLastAccelerometerSet = true;
            } else if(event.sensor == mMagnetometer) {
                System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
                mLastMagnetometerSet = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without both sensors only the text is reset; mCurrentDegree stays 0, so the needle below
        // shows the raw bearing from north.
        if (mAccelerometer == null || mMagnetometer == null) {
            tvHeading.setText("0°");

        } else {


            if(mLastAccelerometerSet && mLastMagnetometerSet) {
                // The geomagnetic inclination matrix is not needed, so null is passed in its
                // place.
                SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
                SensorManager.getOrientation(mR, mOrientation);

                // The cast to int applies before % 360, which gives whole degrees in 0..359.
                // Example: azimuth -0.5 rad with rotation 0 is -28.65°, plus 360 is 331.35, cast
                // to 331, and 331 % 360 is 331; with rotation 90 and azimuth 0 it is 90 + 360 =
                // 450, so 90.
                float azimuthInDegrees  = (int) (Math.toDegrees(mOrientation[0] + degree2rad) + 360) % 360;

                int heading = Math.round(azimuthInDegrees);



                tvHeading.setText((heading) + "°");

                // Turns the dial against the heading about its own centre, from where the previous
                // animation ended, so north on the image stays pointing north.
                RotateAnimation ra = new RotateAnimation(mCurrentDegree, -azimuthInDegrees, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                ra.setDuration(250);
                // fillAfter keeps the dial at the end angle instead of snapping back when the 250
                // ms animation ends.
                ra.setFillAfter(true);

                mPointer.startAnimation(ra);
                // Saved so the next animation starts where this one ends and the needle below can
                // subtract the heading.
                mCurrentDegree = -azimuthInDegrees;
            }

        }
        // Fixed destination whose bearing the menu reports as the Qibla bearing.
        Location destinationLoc = new Location("");
        double destlat = 21.42251;
        double destlog = 39.82621;
        destinationLoc.setLatitude(destlat);
        destinationLoc.setLongitude(destlog);
        myLocationPreferences = getSharedPreferences("my_location", MODE_PRIVATE);
        // Without a live fix the saved coordinates are used and cached in locationObj, so later
        // events skip this step.
        if (locationObj == null) {
            if (!myLocationPreferences.contains("latitude")) {
                // With no location at all the needle and bearing text are left as they are and
                // sqiblaD stays unchanged.
                return;
            } else {
                double lat = Double.parseDouble(myLocationPreferences.getString("latitude", ""));
                double lon = Double.parseDouble(myLocationPreferences.getString("longitude", ""));

                locationObj = new Location("");
                locationObj.setLatitude(lat);
                locationObj.setLongitude(lon);
            }
        }
        // Needle angle is destination bearing minus heading. Example: bearing 40°, heading 331°
        // gives 40 + (-331) = -291, which rotateImageView leaves at -291 after % 360, the same as
        // turning 69° clockwise.
        float bearing = locationObj.bearingTo(destinationLoc) + mCurrentDegree;

        rotateImageView(arrowView, R.drawable.needle4, bearing);

        // bearingTo gives degrees east of true north in -180..180; "%.0f" rounds, so 57.6 is shown
        // as "58°".
        float bearing2 = locationObj.bearingTo(destinationLoc);
        sqiblaD = String.format(Locale.US, "%.0f", bearing2);
        fieldBearing.setText(sqiblaD + "°");
    }


    /**
     * Decodes the resource again on every call and rotates a copy, so the view always shows one
     * rotation of the original image rather than rotations stacked up.
     */
    private void rotateImageView(ImageView imageView, int imageResource, float angle) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),imageResource);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int imageWidth= bmp.getWidth();
        int imageHeight = bmp.getHeight();


        Matrix matrix = new Matrix();
        // % 360 keeps the angle under a full turn; the pivot is the point at the image's width and
        // height.
        matrix.postRotate(angle %360, imageWidth, imageHeight);

        // The rotated bitmap may be larger than the source, since it must hold the turned image.
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, imageWidth, imageHeight, matrix, true);
        imageView.setImageDrawable(new BitmapDrawable(getResources(), rotated));
        // CENTER shows the bitmap unscaled in the middle of the view, so the needle stays centred
        // whatever size the rotation produced.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
    }



    /**
     * Returns the freshest usable fix from the providers' cached locations without starting any
     * location updates, or null.
     */
    public Location getLastBestLocation() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6 and later, without fine location permission this only starts the
            // permission request and returns null; the fix is read on a later onCreate, for
            // example after recreate().
            if (ContextCompat.checkSelfPermission(Compass.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //Location Permission not granted yet

                ActivityCompat.requestPermissions(Compass.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_FINE_LOCATION);


            } else {


                locationPAS	= mgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                locationGPS	= mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                locationNet	= mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // On API 24 and later the passive fix is read but never returned, so the order is
                // GPS, then network, then null.
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    if (locationGPS != null) {
                        return locationGPS;
                    } else if (locationNet != null) {
                        return locationNet;
                    } else
                        return null;

                } else {
                    // Below API 24 the order is GPS, network, then passive.
                    if (locationGPS != null) {
                        return locationGPS;
                    } else if (locationNet != null) {
                        return locationNet;
                    } else if (locationPAS != null) {
                        return locationPAS;
                    } else
                        return null;
                }

            }
        }
        else {
            // Before Android 6 permissions are granted at install, so the providers are read
            // directly.
            locationPAS	= mgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            locationGPS	= mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationNet	= mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (locationGPS != null) {
                return locationGPS;
            } else if (locationNet != null) {
                return locationNet;
            } else if (locationPAS != null) {
                return locationPAS;
            } else
                return null;
        }
        // Reached only after the permission request above.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_compass, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() does not return here; the up id matches neither case below and falls through to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        int id = item.getItemId();
        switch (id) {
            case R.id.tijah:
                // Reads the GPS state again, because the toast below depends on it.
                gps_enabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);

                v.vibrate(50);
                // Neither a fix nor saved coordinates exist, so there is no bearing to show.
                if (locationObj == null && !myLocationPreferences.contains("latitude")) {
                    if (gps_enabled) {
                        toast4 = Toast.makeText(Compass.this, tahdid, Toast.LENGTH_LONG);
                        toast4.show();
                    } else {
                        toast5 = Toast.makeText(Compass.this, enable, Toast.LENGTH_LONG);
                        toast5.show();

                    }

                } else {

                    String prefix = "";
                    String suffix = "";

                    if (english) {
                        prefix = "Qibla: ";
                        suffix = "° from north";
                    } else {
                        prefix = "القبلة: °";
                        suffix = " عن الشمال";
                    }

                    // recreate() rebuilds the activity, which runs onCreate again and so picks up
                    // a newer fix; the toast shown just before it stays on screen.
                    if (hasCompass) {
                        Toast.makeText(Compass.this, prefix + sqiblaD + suffix, Toast.LENGTH_LONG).show();
                        recreate();
                    } else {
                        alert();
                    }
                }

                return true;

            case R.id.dabt:


                // Calibration makes sense only with both sensors; otherwise the missing-sensor
                // dialog opens.
                if (hasCompass) {
                    alertCalibCompass();
                } else {
                    alert();
                }
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Accuracy changes are ignored; readings are used whatever their accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player must not be used again, which is why this happens only when the
        // activity ends.
        mp.release();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Listening only while in the foreground; onPause stops both so sensor events do not
        // arrive while the screen is hidden.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);


    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each sensor is unregistered separately to match the two registrations in onResume.
        mSensorManager.unregisterListener(this, mAccelerometer);
        mSensorManager.unregisterListener(this, mMagnetometer);

    }

    /**
     * Dialog with calibration instructions; it can be closed by back or by touching outside it.
     */
    public void alertCalibCompass() {
        final Dialog alertadd = new Dialog(Compass.this);
        alertadd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertadd.setContentView(R.layout.calib);
        alertadd.setCancelable(true);
        alertadd.setCanceledOnTouchOutside(true);

        alertadd.show();
        // findViewById on the dialog searches the layout set by setContentView above.
        TextView tit = alertadd.findViewById(R.id.akltx);
        ok = alertadd.findViewById(R.id.okk);

        ok.setTypeface(face);
        tit.setTypeface(face);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // OK vibrates, recreates the activity so sensors and location start fresh, and
                // closes the dialog.
                v.vibrate(50);
                recreate();
                alertadd.dismiss();
            }
        });
    }

    /**
     * Dialog telling the user the device lacks the needed sensors; opened from the warning icon
     * and from both menu items when hasCompass is false.
     */
    public void alert() {
        final Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.sensor_alert);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);

        TextView sensor = d.findViewById(R.id.TextView1);
        TextView sensor2 = d.findViewById(R.id.TextView2);

        sensor.setTypeface(face);
        sensor2.setTypeface(face);

        d.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Counts as available only when an active network exists and reports itself connected.
        return networkInfo != null && networkInfo.isConnected();

    }


    @Override
    public void onBackPressed() {
        // The ad is shown first and super then finishes the activity, so the ad appears over the
        // screen that comes next.
        displayInterstitial();
        super.onBackPressed();
    }

    public void displayInterstitial() {
        // The field is null before loading finishes, after a failed load and after an ad has been
        // shown, and then nothing happens.
        if (interstitialAd != null) {
            interstitialAd.show(Compass.this);
        }
    }

    /**
     * The only load is the one started in onCreate, so at most one interstitial is shown per
     * activity instance; recreate() makes a new instance that loads again.
     */
    private void adsInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                interstitialAd = ad;
                // The callback only logs, except for clearing the field once the ad shows.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the field makes an ad that was shown once never be shown again.
                        interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }


            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves no ad, so displayInterstitial does nothing.
                interstitialAd = null;
            }
        });

    }

    /**
     * Full-screen dialog offering an update; it cannot be closed by back or by touching outside,
     * only by its two buttons.
     */
    public void Tahdit() {
        final Dialog updatFirst = new Dialog(Compass.this, R.style.myBackgroundStyle);
        updatFirst.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updatFirst.setContentView(R.layout.updateplease);
        updatFirst.setCancelable(false);
        updatFirst.setCanceledOnTouchOutside(false);

        Button update = updatFirst.findViewById(R.id.play);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit application
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                // The activity is started first, then System.exit ends the whole process, not just
                // this activity.
                System.exit(0);
            }
        });

        Button notnow = updatFirst.findViewById(R.id.notnow);

        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatFirst.dismiss();
            }
        });

        updatFirst.show();

    }

    /**
     * Set in onCreate before any dialog can open, so the dialogs never see it null.
     */
    Typeface face;

    /**
     * Loads an ad into the banner whose visibility listener was attached in onCreate.
     */
    private void adsBannerl() {
        AdView adView = this.findViewById(R.id.banner2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Dialog with a text field; its send button hands the text to contactUs.
     */
    public void mailDialog() {
        AlertDialog alertadd = new AlertDialog.Builder(this).create();
        alertadd.setCanceledOnTouchOutside(true);
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.mail, null);
        alertadd.setCancelable(true);
        alertadd.setView(view);
        final EditText sptAddText = view
                .findViewById(R.id.editTextSpt1);

        final Button SndSptBtn = view.findViewById(R.id.SndSptBtn);

        SndSptBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                // body must be set before contactUs runs, because contactUs reads it from this
                // field.
                body = sptAddText.getText().toString();
                contactUs();

                alertadd.dismiss();
            }
        });
        alertadd.show();
    }

    /**
     * Builds a mailto SENDTO intent with the fixed subject and the text from mailDialog, and lets
     * the user pick the mail app.
     */
    public void contactUs(){
        subject ="بوصلة المسلم-Muslim Compass";

        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // With no app able to handle the intent, the chooser start throws and the adress
            // string is shown as a toast.
            startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, adress, Toast.LENGTH_SHORT).show();
        }
    }
}
