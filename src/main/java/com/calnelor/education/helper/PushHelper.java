/*
 * Builds and posts one notification per push message. targetOf picks the activity or view intent,
 * and handleNotify makes sure the channel exists, wraps the intent in a PendingIntent and posts it
 * under a fresh id. A counter shared by all calls numbers the notifications.
 */
package com.calnelor.education.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.calnelor.education.R;
import com.calnelor.education.main.activity.MainActivity;
import com.calnelor.education.main.activity.WebActivity;
import com.calnelor.education.main.model.NotifyModel;
import com.calnelor.education.study.activity.StudyActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns a push message (GeTuiIntentService) into a notification whose tap opens what its type
 * names: 1 the web page (url, title), 2 the curriculum's study modules (curriculum_id; home when
 * none), 3 the update package (url, in the browser). Other types and missing links post nothing.
 */
public class PushHelper {

    public static final String CHANNEL_ID = "push";
    /**
     * Starts at 1 in each process; each id serves as both the notification id and the
     * PendingIntent request code.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static void handleNotify(Context context, NotifyModel model) {
        Intent target = model == null ? null : targetOf(context, model);
        if (target == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists adds nothing, so repeating it for every
            // message still leaves one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = NEXT_ID.getAndIncrement();
        // Distinct request codes keep the PendingIntents of different messages apart; with one
        // shared code, FLAG_UPDATE_CURRENT would overwrite earlier notifications' extras.
        // FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent open = PendingIntent.getActivity(context, id, target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A null or empty title falls back to the app name.
        String title = TextUtils.isEmpty(model.title) ? context.getString(R.string.app_name) : model.title;
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(model.content)
                .setAutoCancel(true)
                .setContentIntent(open)
                .build());
    }

    private static Intent targetOf(Context context, NotifyModel model) {
        Intent intent;
        if (model.type == 1 && !TextUtils.isEmpty(model.url)) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("title", model.title);
            intent.putExtra("weblink", model.url);
        } else if (model.type == 2) {
            // An empty curriculum_id opens MainActivity, which still receives the extra.
            intent = new Intent(context, TextUtils.isEmpty(model.curriculum_id) ? MainActivity.class : StudyActivity.class);
            intent.putExtra("curriculum_id", model.curriculum_id);
        } else if (model.type == 3 && !TextUtils.isEmpty(model.url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.url));
        } else {
            return null;
        }
        // Needed because these intents may be started from a non-activity context such as a
        // service.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
