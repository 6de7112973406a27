/*
 * Home-screen widget provider that records in AppPreferences whether any widget instance exists
 * and rebuilds one RemoteViews layout on each update. The header opens MainActivity, three buttons
 * send start, stop and cancel actions to AudioService, and a text view shows the stored recording
 * count.
 */
package com.quasavia.voicerecording.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.services.AudioService;

public class RecordWidget extends AppWidgetProvider {

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs after the last instance of this widget is removed, so the flag goes
        // false only when none remain.
        AppPreferences.getInstance(context).setWidgetCreated(false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first instance is placed; adding more instances does not call it
        // again.
        AppPreferences.getInstance(context).setWidgetCreated(true);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final Intent mainIntent = new Intent(context, MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already at the top of its task instead of
        // stacking another copy.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

        // All three service intents share request code 0, yet they yield separate PendingIntents
        // because Intent matching compares actions and each action differs.
        final Intent startRecordIntent = new Intent(context, AudioService.class);
        startRecordIntent.setAction("start_recording");
        final Intent stopRecordingIntent = new Intent(context, AudioService.class);
        stopRecordingIntent.setAction("stop_recording");
        final Intent cancelRecordingIntent = new Intent(context, AudioService.class);
        cancelRecordingIntent.setAction("cancel_recording");

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_recorder);
        remoteViews.setTextViewText(R.id.recorded_files_count, String.format(context.getString(R.string.number_of_recorded_files), AppPreferences.getInstance(context).getNoOfRecords()));
        remoteViews.setOnClickPendingIntent(R.id.screen_header, mainPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.app_widget_btn_record, PendingIntent.getService(context, 0, startRecordIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.app_widget_btn_stop, PendingIntent.getService(context, 0, stopRecordingIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.app_widget_btn_cancel, PendingIntent.getService(context, 0, cancelRecordingIntent, 0));
        // One RemoteViews is applied to every id in appWidgetIds, so all instances show the same
        // count and buttons.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
