/*
 * Fills the prayer screen on each creation. SalaTimes.prayerTimes gives today's times for the
 * saved location, or null; on null, a toast in the saved language says whether the GPS is off or a
 * fix is still awaited. The two switches are then restored from the "switch" preferences and share
 * one listener, which writes both flags and starts SalaTimes to schedule the alarms again.
 * SalaTimes is also started at the end of every onCreate, whether or not times were found.
 */
package com.solletor.dev.compass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.batoulapps.adhan.PrayerTimes;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Prayer screen: today's five prayer times for the saved location, and the adhan sound ("salt")
 * and vibration ("salt2") switches that NotificationPublisher reads. Opening the screen or
 * changing a switch schedules the day's alarms again through SalaTimes.
 */
public class Priers extends AppCompatActivity {

    Switch soundSw, vibrationSw;
    SharedPreferences prefPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priers_main);

        PrayerTimes times = SalaTimes.prayerTimes(this);
        if (times != null) {
            // Locale.US keeps the digits Western, and HH gives the 24-hour clock, so 1:05 pm shows
            // as 13:05.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
            ((TextView) findViewById(R.id.fajrtx)).setText(format.format(times.fajr));
            ((TextView) findViewById(R.id.dohrtx)).setText(format.format(times.dhuhr));
            ((TextView) findViewById(R.id.asrtx)).setText(format.format(times.asr));
            ((TextView) findViewById(R.id.maghribtx)).setText(format.format(times.maghrib));
            ((TextView) findViewById(R.id.ishatx)).setText(format.format(times.isha));
        } else {
            boolean english = getSharedPreferences("MyPref", MODE_PRIVATE).getBoolean("english", false);
            LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With the GPS on, a missing location only means no fix has been saved yet; with it
            // off, the user is asked to turn it on.
            if (mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(this, english ? "Waiting for location" : "في انتظار الاحداثيات..", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, english ? "Activate the GPS" : "المرجو تفعيل GPS", Toast.LENGTH_LONG).show();
            }
        }

        prefPb = getSharedPreferences("switch", MODE_PRIVATE);
        soundSw = findViewById(R.id.salatSw);
        vibrationSw = findViewById(R.id.salatSw2);
        // The saved states are set before the listener is attached, so restoring them writes
        // nothing and starts no extra SalaTimes run.
        soundSw.setChecked(prefPb.getBoolean("salt", false));
        vibrationSw.setChecked(prefPb.getBoolean("salt2", false));

        // Both states are stored on any change: NotificationPublisher posts nothing until "salt"
        // exists, also when only the vibration is on.
        CompoundButton.OnCheckedChangeListener store = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                prefPb.edit().putBoolean("salt", soundSw.isChecked())
                        .putBoolean("salt2", vibrationSw.isChecked()).commit();
                // Scheduling again replaces the earlier alarms, since SalaTimes reuses request
                // codes 1 to 5 with FLAG_UPDATE_CURRENT; commit has already written both flags
                // synchronously by this point.
                startService(new Intent(Priers.this, SalaTimes.class));
            }
        };
        soundSw.setOnCheckedChangeListener(store);
        vibrationSw.setOnCheckedChangeListener(store);

        startService(new Intent(this, SalaTimes.class));
    }
}
