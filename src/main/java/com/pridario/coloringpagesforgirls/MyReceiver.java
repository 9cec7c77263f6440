/*
 * Posts a local notification when its broadcast arrives. On Android O and later it first registers
 * the high-importance channel the notification uses. It then replaces any earlier notification
 * with the same id with one showing the intent's subject. Tapping it opens UnityPlayerActivity and
 * dismisses it.
 */
package com.pridario.coloringpagesforgirls;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class MyReceiver extends BroadcastReceiver {
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String ID_KEY = "id";
    public static final String SUBJECT_KEY= "subject_key";
    public static final String BODY_KEY = "body_key";
    /**
     * Set at the start of every onReceive; izbrisiNotifikaciju depends on it, so it works only
     * after that assignment.
     */
    NotificationManager NM;
    @Override
    public void onReceive(Context context, Intent intent) {

        NM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Registering an existing channel id is allowed, so this runs on every broadcast. A
        // failure is only logged, and posting still goes ahead.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "girls_coloring";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("girls_coloring", name, importance);
                NM.createNotificationChannel(mChannel);

            }}
        catch (Exception ex)
        {
            Log.i("Unity", "greska pri kreiranju notification kanala ");

        }


        // Defaults to 100 when absent. Cancelling and then reposting under the same id keeps one
        // notification per id.
        int id = intent.getIntExtra(ID_KEY, 100);
        izbrisiNotifikaciju(id);
        String subject = intent.getStringExtra(SUBJECT_KEY);

        Log.i("Unity", "Prikazujem notifikaciju " + subject);

        // Using the id as the request code gives each notification id its own PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, id, new Intent(context, UnityPlayerActivity.class), 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "girls_coloring")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(subject)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSound(Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + R.raw.nova_poruka))
                ;

        mBuilder.setColor( Color.parseColor("#a78af5"));

        mBuilder.setChannelId("girls_coloring");

        NM.notify(id, mBuilder.build());

    }

    public void izbrisiNotifikaciju(int pDialogId)
    {
        NM.cancel(pDialogId);
    }

}
