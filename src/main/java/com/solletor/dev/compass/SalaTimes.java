package com.solletor.dev.compass;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.util.Date;

/**
 * Schedules today's adhan: for each prayer still ahead, an alarm whose broadcast reaches
 * NotificationPublisher with NOTIFICATION_ID 1 (Fajr) to 5 (Isha), then stops itself.
 */
public class SalaTimes extends Service {

    /**
     * Today's prayer times (Muslim World League) for the coordinates the compass and calendar
     * screens saved in "my_location", or null while none is saved.
     */
    static PrayerTimes prayerTimes(Context context) {
        SharedPreferences myLocation = context.getSharedPreferences("my_location", Context.MODE_PRIVATE);
        if (!myLocation.contains("latitude")) {
            return null;
        }
        Coordinates coordinates = new Coordinates(Double.parseDouble(myLocation.getString("latitude", "")),
                Double.parseDouble(myLocation.getString("longitude", "")));
        return new PrayerTimes(coordinates, DateComponents.from(new Date()),
                CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrayerTimes times = prayerTimes(this);
        if (times != null) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Date[] prayers = {times.fajr, times.dhuhr, times.asr, times.maghrib, times.isha};
            for (int i = 0; i < prayers.length; i++) {
                if (prayers[i].getTime() <= System.currentTimeMillis()) {
                    continue;
                }
                // One PendingIntent per prayer: the request code is the prayer's id.
                Intent adhan = new Intent(this, NotificationPublisher.class);
                adhan.putExtra(NotificationPublisher.NOTIFICATION_ID, i + 1);
                am.setExact(AlarmManager.RTC_WAKEUP, prayers[i].getTime(),
                        PendingIntent.getBroadcast(this, i + 1, adhan, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
