/*
 * Posts a local notification when the alarm set by MainActivity.registerLocalPush fires. Its title
 * and text come from the broadcast's extras, and tapping it opens MainActivity.
 */
package com.jaldaro.bigvegas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // notification.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            String title = intent.getStringExtra(MainActivity.PUSH_TITLE);
            String content = intent.getStringExtra(MainActivity.PUSH_CONTENT);
            long when = System.currentTimeMillis();
            NotificationManager notif = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notify = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setWhen(when)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(contentIntent)
                .build();
            // Overwriting the defaults field after build leaves only lights of the three defaults
            // given to the builder.
            notify.defaults = Notification.DEFAULT_LIGHTS;
            // A fixed id means each new notification replaces one still showing.
            final int REQUEST_TAG = 1000;
            notif.notify(REQUEST_TAG, notify);
        }
        catch(Throwable t)
        {
            Log.d("RealCasino Alarm", t.getMessage());
        }
    }
}
