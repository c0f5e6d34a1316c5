/*
 * Broadcast receiver that, on each delivery, re-arms a daily 03:33 alarm that opens Priers. It
 * then builds a prayer-time notification whose text comes from the notification-id extra and whose
 * sound and vibration follow the salt and salt2 flags in the switch preferences. On Android O and
 * later the sound goes on a notification channel and vibration is played directly through the
 * Vibrator; below O both go on the builder. If the salt key exists and either flag is true,
 * earlier notifications are cleared and the new one is posted; if both are false, the alarm is
 * cancelled.
 */
package com.solletor.dev.compass;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Calendar;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra key for the int that both picks the prayer text and serves as the notification id; a
     * missing extra gives 0.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    /**
     * Built again on every onReceive for the running SDK level, then completed after the version
     * branch.
     */
    Notification.Builder builder;
    MediaPlayer mediaPlayer;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception in the handler is caught and only printed, so a failure part way through
        // silently skips the remaining steps.
        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            intent.getIntExtra("time", 0);
            prefs=context.getSharedPreferences("switch", Context.MODE_PRIVATE);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


            // Starts from now, moves one day ahead, then fixes the clock at 03:33:00. Example: a
            // broadcast at 20:10 on the 5th gives a first trigger at 03:33 on the 6th. Because the
            // PendingIntent is equal on each broadcast, setting it again replaces the earlier
            // alarm.
            Calendar alarmStartTime = Calendar.getInstance();
            alarmStartTime.add(Calendar.DATE, 1);
            alarmStartTime.set(Calendar.HOUR_OF_DAY, 3);
            alarmStartTime.set(Calendar.MINUTE, 33);
            alarmStartTime.set(Calendar.SECOND, 0);

            /* call this daily at 3:33 am, starting from tomorrow morning */
            am.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(),
                    24*60*60*1000, PendingIntent.getActivity(context, 0, new Intent(context, Priers.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // Resource URI of the raw adhan sound, used as the channel sound on O and later and as the
        // builder sound below O.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.adhan);

        String channelId = "5854";
        String channelName = "Channel name";
        String channelDescription = "Channel description";


        // From Android O the sound must be set on the channel rather than the builder; the channel
        // is registered under the fixed id 5854 on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

            // The channel gets the adhan sound with alarm usage only when salt is true; otherwise
            // it is explicitly set to silent.
            boolean swi = prefs.getBoolean("salt", false);
            if (uri != null && swi == true) {
                mChannel.setSound(uri,
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .build());
            } else {
                mChannel.setSound(null, null);
            }
            mChannel.setDescription(channelDescription);

            notificationManager.createNotificationChannel(mChannel);

                            builder = new Notification.Builder(context, channelId);
                 builder.setContentTitle("الاذان - Adhan");

                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(R.drawable.logo);
                builder.setAutoCancel(true);
                // Waveform of off/on spans in milliseconds, starting after a 0 ms delay; repeat
                // index -1 plays it once. It vibrates right away, before any decision about
                // posting the notification.
                long[] pattern = {0, 200, 400, 600,400,600,400,600,400,200};
                if(prefs.contains("salt2") && prefs.getBoolean("salt2",false) == true){
                v.vibrate(VibrationEffect.createWaveform(pattern, -1));
                }
        } else {
            // Below O the builder carries sound and vibration itself, each added only when its
            // flag is true.
            builder = new Notification.Builder(context);
            builder.setShowWhen(true);
            builder.setContentTitle("الآذان - Adhan");
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.logo);
            if(prefs.getBoolean("salt2",false) == true){
            builder.setVibrate(new long[]{0, 200, 400, 600,400,600,400,600,400,200});}
            builder.setAutoCancel(true);

            if(prefs.getBoolean("salt",false) == true){
                builder.setSound(uri);
            }

        }


        // Ids 1 to 5 select the five prayer texts; any other id leaves the content text unset.
        switch (id){

            case 1 : builder.setContentText("Salat Fajer - صلاة الفجر");

                break;
            case 2 : builder.setContentText("صلاة الظهر - Salat Doher");

                break;
            case 3 : builder.setContentText("صلاة العصر - Salat Aser");

                break;
            case 4 : builder.setContentText("صلاة المغرب - Salat Maghreb");

                break;
            case 5 : builder.setContentText("صلاة العشاء - Salat Ishaa");

                break;

        }



        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT refreshes the extras of
        // an existing matching PendingIntent.
        Intent ii = new Intent(context, MainActivity.class);

                PendingIntent pi = PendingIntent.getActivity(context, 0, ii, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pi);


                // Nothing is posted or cancelled unless the salt key has been stored, whatever
                // salt2 holds.
                if(prefs.contains("salt")){

                    boolean swi = prefs.getBoolean("salt",false);
                    boolean vibrer = prefs.getBoolean("salt2",false);

                    if(swi || vibrer){
                            if (context !=null)
                            {
                                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                // Clears every notification from this app first, so only the
                                // newest prayer notification stays visible.
                                nm.cancelAll();
                            }

                        notificationManager.notify(id , builder.build());

                    }else{


                            if (context !=null)
                            {
                                notificationManager.cancelAll();
                            }
                            // With both flags off, the daily alarm set above is cancelled through
                            // an equal PendingIntent, and that PendingIntent itself is cancelled
                            // too.
                            am.cancel(PendingIntent.getActivity(context, 0, new Intent(context, Priers.class), PendingIntent.FLAG_UPDATE_CURRENT));
                            PendingIntent.getActivity(context, 0, new Intent(context, Priers.class), PendingIntent.FLAG_UPDATE_CURRENT).cancel();
                    }
                }




        }catch ( Exception e){
            e.printStackTrace();
        }

    }
}
