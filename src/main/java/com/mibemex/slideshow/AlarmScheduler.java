/*
 * Sets a one-shot wakeup alarm that broadcasts
 * FrameWidgetProvider.UpdateService.notificationAction once the stored interval has passed, and
 * cancels it again. schedule keeps the pending intent in a field that cancel uses, so cancel
 * relies on a prior schedule on the same instance.
 */
package com.mibemex.slideshow;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.mibemex.FrameWidgetProvider;

public class AlarmScheduler {

    Context context;
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;

    public AlarmScheduler(Context context){
        this.context=context;
    }

    public void schedule(){

        Intent serviceIntent = new Intent();
        serviceIntent.setAction(FrameWidgetProvider.UpdateService.notificationAction);
        pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, 0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Added to elapsedRealtime, so the value is taken as milliseconds; with nothing stored it
        // is 0 and the alarm is due at once.
        long timePeriod=PrefsStore.getInstance(context).getInt("changeTimeInterval", 0);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timePeriod, pendingIntent);
    }

    public void cancel(){


        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent=null;
        alarmManager=null;
    }
}
