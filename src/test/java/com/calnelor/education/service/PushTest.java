/*
 * Checks the push integration. After privacy consent the home screen starts the push services, and
 * the client id reaches AppGlobals. Each transmitted message becomes a notification whose content
 * intent opens the matching screen. Robolectric only records started services, so runNextService
 * builds and runs each one by hand. push feeds a payload through MyPushService, then runs whatever
 * service it started.
 */
package com.calnelor.education.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.education.TestSupport;
import com.calnelor.education.main.activity.MainActivity;
import com.calnelor.education.main.activity.WebActivity;
import com.calnelor.education.study.activity.StudyActivity;
import com.calnelor.education.util.DateUtils;
import com.igexin.sdk.GTIntentService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single shadow for the test; its notification count is read before and after each push.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Runs the next service the app or the SDK started, with the intent it was started with. */
    private Intent runNextService() {
        // Consumes the oldest recorded service start. Only MyPushService and GeTuiIntentService
        // are expected, so any other start is run as GeTuiIntentService.
        Intent started = shadowOf(app).getNextStartedService();
        if (started.getComponent().getClassName().equals(MyPushService.class.getName())) {
            // startCommand(0, 1) passes no flags and start id 1.
            Robolectric.buildService(MyPushService.class, started).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(GeTuiIntentService.class, started).create().startCommand(0, 1);
        }
        return started;
    }

    /** A message from the push server: the SDK's service hands it to GeTuiIntentService. */
    private Intent push(String json) {
        int before = notifications.size();
        // The payload goes in as UTF-8 bytes under the SDK's payload extra with its transmit
        // action.
        Intent message = new Intent(app, MyPushService.class).setAction(GTIntentService.ACTION_TRANSMIT)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, json.getBytes(StandardCharsets.UTF_8));
        Robolectric.buildService(MyPushService.class, message).create().startCommand(0, 1);
        // MyPushService hands the message on by starting GeTuiIntentService, which is run here so
        // it can post the notification.
        runNextService();
        // null means nothing was posted, which the tests use to tell a dropped message from one
        // with the wrong target.
        if (notifications.size() == before) {
            return null;
        }
        Notification posted = notifications.getAllNotifications().get(notifications.size() - 1);
        // The saved intent of the notification's PendingIntent is the screen a tap would open.
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    /** The home screen after consent starts the push SDK, which hands the client id to GeTuiIntentService. */
    private void pushStarted() {
        // Sets consent and today's permission date, the state under which building MainActivity
        // starts the push services.
        SpUtils.put(app, "agree_secret", true);
        UserPrefs.setMainPagePermissions(DateUtils.getTodayDate());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Order matters: runNextService consumes starts in sequence, first MyPushService, then
        // GeTuiIntentService with the client id.
        assertEquals(MyPushService.class.getName(), runNextService().getComponent().getClassName());
        assertEquals(GeTuiIntentService.class.getName(), runNextService().getComponent().getClassName());
    }

    @Test
    public void theClientIdIsKeptAndEachMessageTypeOpensItsScreen() {
        // Fixing ANDROID_ID makes the client id predictable, as "cid-" plus the id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        pushStarted();
        assertEquals("cid-device-7", AppGlobals.clientId);

        String page = TestSupport.server().baseUrl() + "/actives/1.html";
        Intent web = push("{\"type\":1,\"title\":\"新活动\",\"content\":\"亲子阅读打卡开始了\",\"url\":\"" + page + "\"}");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("weblink"));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("新活动", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("亲子阅读打卡开始了", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent study = push("{\"type\":2,\"content\":\"继续学习吧\",\"curriculum_id\":\"2\"}");
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("2", study.getStringExtra("curriculum_id"));

        String apk = TestSupport.server().baseUrl() + "/files/yoka-1.0.2.apk";
        Intent update = push("{\"type\":3,\"content\":\"新版本\",\"url\":\"" + apk + "\"}");
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(apk, update.getDataString());
        // Three messages, three notifications: none replaced an earlier one.
        assertEquals(3, notifications.size());
    }

    @Test
    public void anEmptyClientIdKeepsTheOldOneAndMessagesWithoutATargetPostNothing() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-8");
        pushStarted();
        // An empty client id is ignored, so the one set at start-up remains.
        new GeTuiIntentService().onReceiveClientId(app, "");
        assertEquals("cid-device-8", AppGlobals.clientId);

        // A type 1 message with no url and an unknown type 9 message both post nothing.
        assertEquals(null, push("{\"type\":1,\"content\":\"没有链接\"}"));
        assertEquals(null, push("{\"type\":9,\"content\":\"未知类型\",\"url\":\"http://localhost/\"}"));
        assertEquals("a study message without a curriculum opens home", MainActivity.class.getName(),
                push("{\"type\":2,\"content\":\"继续学习吧\"}").getComponent().getClassName());
        // The content intent carries FLAG_ACTIVITY_NEW_TASK, which Android requires to start an
        // activity from outside an activity context.
        assertTrue((push("{\"type\":1,\"url\":\"http://localhost/a\"}").getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
