/*
 * Home-screen widget that shows the current Umm al-Qura hijri day, with a moon-phase image and a
 * two-state background and label picked from the day of the month. updateAppWidget builds a full
 * RemoteViews from the hijri date and pushes it. onUpdate calls it for each widget id, then in a
 * second pass partially updates each widget so that tapping the phase image opens MainActivity.
 * Stored preferences can shift the displayed day number back by one, and on day 1 that shift also
 * swaps the phase image to the day-30 one.
 */
package com.solletor.dev.compass;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.util.Calendar;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    /**
     * Rebuilds the whole widget from scratch on each call, so nothing set by an earlier update
     * survives unless it is set again here.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);


        Locale arLocale = new Locale("ar");
        // A calendar built without an explicit date holds the moment it was created, so the day
        // read below is today's hijri day at the time of the update.
        UmmalquraCalendar uc = new UmmalquraCalendar(arLocale);


        // day is captured before any preference shift, so the background, label and phase image
        // all follow the unshifted day; only the number written at the end sees the shift.
        int day = uc.get(Calendar.DATE);
        String tideLabel = "ح";

        // Days 1–4, 26 and later, and 11–18 take the htide background; every other day (5–10 and
        // 19–25) takes ltide and the other label. Example: day 8 fails all three tests and reaches
        // the else branch.
        if(day > 0 && day <= 4) {
            views.setImageViewResource(R.id.back, R.drawable.htide);

            tideLabel = "ح";

        }else if (day >= 26){
            views.setImageViewResource(R.id.back, R.drawable.htide);

            tideLabel = "ح";
        }else if (day >= 11 && day <= 18){
            views.setImageViewResource(R.id.back, R.drawable.htide);

            tideLabel = "ح";
        }else {
            views.setImageViewResource(R.id.back, R.drawable.ltide);
            tideLabel = "ف";
        }

        // Writes the label chosen by the branches above into the marya text view.
        views.setTextViewText(R.id.marya, tideLabel);


        // Picks the phase image m1..m30 matching day; a value outside 1–30 matches no case and
        // sets no phase image here.
        switch (day) {
            case 1: views.setImageViewResource(R.id.phaz, R.drawable.m1); break;
            case 2: views.setImageViewResource(R.id.phaz, R.drawable.m2); break;
            case 3: views.setImageViewResource(R.id.phaz, R.drawable.m3); break;
            case 4: views.setImageViewResource(R.id.phaz, R.drawable.m4); break;
            case 5: views.setImageViewResource(R.id.phaz, R.drawable.m5); break;
            case 6: views.setImageViewResource(R.id.phaz, R.drawable.m6); break;
            case 7: views.setImageViewResource(R.id.phaz, R.drawable.m7); break;
            case 8: views.setImageViewResource(R.id.phaz, R.drawable.m8); break;
            case 9: views.setImageViewResource(R.id.phaz, R.drawable.m9); break;
            case 10: views.setImageViewResource(R.id.phaz, R.drawable.m10); break;
            case 11: views.setImageViewResource(R.id.phaz, R.drawable.m11); break;
            case 12: views.setImageViewResource(R.id.phaz, R.drawable.m12); break;
            case 13: views.setImageViewResource(R.id.phaz, R.drawable.m13); break;
            case 14: views.setImageViewResource(R.id.phaz, R.drawable.m14); break;
            case 15: views.setImageViewResource(R.id.phaz, R.drawable.m15); break;
            case 16: views.setImageViewResource(R.id.phaz, R.drawable.m16); break;
            case 17: views.setImageViewResource(R.id.phaz, R.drawable.m17); break;
            case 18: views.setImageViewResource(R.id.phaz, R.drawable.m18); break;
            case 19: views.setImageViewResource(R.id.phaz, R.drawable.m19); break;
            case 20: views.setImageViewResource(R.id.phaz, R.drawable.m20); break;
            case 21: views.setImageViewResource(R.id.phaz, R.drawable.m21); break;
            case 22: views.setImageViewResource(R.id.phaz, R.drawable.m22); break;
            case 23: views.setImageViewResource(R.id.phaz, R.drawable.m23); break;
            case 24: views.setImageViewResource(R.id.phaz, R.drawable.m24); break;
            case 25: views.setImageViewResource(R.id.phaz, R.drawable.m25); break;
            case 26: views.setImageViewResource(R.id.phaz, R.drawable.m26); break;
            case 27: views.setImageViewResource(R.id.phaz, R.drawable.m27); break;
            case 28: views.setImageViewResource(R.id.phaz, R.drawable.m28); break;
            case 29: views.setImageViewResource(R.id.phaz, R.drawable.m29); break;
            case 30: views.setImageViewResource(R.id.phaz, R.drawable.m30); break;

        }

        if (day == 1) {

            views.setImageViewResource(R.id.phaz, R.drawable.m1);
        }


        // Two stores are read: the private MyPref file holds the shift flags, while the country
        // code comes from the default shared preferences, and its empty default matches neither
        // country test.
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String countryCode = preferences.getString("countryCodeShared", "");

        // Shift the hijri date back by one day when configured for the country
        if (pref.contains("substractOneMar") && countryCode.equals("ma")) {
            // Only the presence of each flag key is checked, not its value. The branches are
            // exclusive, so the date moves back at most one day; with code ma but no
            // substractOneMar, the substractOneRest test still applies.
            uc.add(Calendar.DAY_OF_MONTH, -1);

            // Moving day 1 back lands in the previous month, so the phase image is switched to
            // m30; day itself is unchanged, so the background and label still follow day 1.
            if(day==1){
                views.setImageViewResource(R.id.phaz, R.drawable.m30);
            }

        }else if (pref.contains("substractOneAlg") && countryCode.equals("dz")) {
            uc.add(Calendar.DAY_OF_MONTH, -1);

            if(day==1){
                views.setImageViewResource(R.id.phaz, R.drawable.m30);
            }

        }else if (pref.contains("substractOneRest")) {
                uc.add(Calendar.DAY_OF_MONTH, -1);

            if(day==1){
                views.setImageViewResource(R.id.phaz, R.drawable.m30);
            }
        }


        // Reads the date after any shift. Example: hijri day 15 with substractOneRest present
        // shows 14, while the image and background still use 15.
        views.setTextViewText(R.id.hijriDay, ""+uc.get(Calendar.DATE));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }




    /**
     * Makes two passes over the ids. The first pushes the full content; the second sends partial
     * updates that only attach the click action, so the content from the first pass is kept.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        final int N = appWidgetIds.length;
        Log.i("ExampleWidget", "Updating widgets "+ appWidgetIds.length);
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Create an Intent to launch MainActivity
            Intent intent = new Intent(context, MainActivity.class);
            // Every widget id uses request code 0 with an equal intent, so all of them share one
            // equivalent PendingIntent that opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // Get the layout for the App Widget and attach an on-click listener
            // to the moon phase image
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
            // Only the phase image gets a click action; no other view is made clickable here.
            views.setOnClickPendingIntent(R.id.phaz, pendingIntent);

            // Tell the AppWidgetManager to add the click to the content pushed above
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }

    }

    /**
     * Nothing is kept per instance, because each update rebuilds the widget from the current date
     * and preferences.
     */
    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }


}
