/*
 * Checks the branches the jobs rest on: the engine's own ads before the app's ads load, the
 * interstitial spacing after a close, alarm timing and cancellation by id, the English share text
 * and the offline refusal, the permission paths up to the game's dialogs, which network types
 * count as internet, and multi-character key events. Every test but the first starts through
 * Phone.start and reuses JobsTest's page and nextStarted helpers. interstitialsOpened counts log
 * lines rather than ad objects, so it covers every activity built in the same test.
 */
package com.pridario.coloringpagesforgirls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Counts the "Ad mob opened" lines logged under the Reklame tag, so every interstitial shown
     * so far in the test counts once.
     */
    static long interstitialsOpened() {
        return ShadowLog.getLogsForTag("Reklame").stream().filter(log -> log.msg.equals("----> Ad mob opened")).count();
    }

    @Test
    public void beforeTheAdsHaveLoadedUnityShowsItsOwn() {
        // Phone.start is not used here, so the recorded messages are cleared by hand.
        UnityPlayer.messages.clear();
        // Only create is run, so the activity never reaches start or resume and the ads are
        // expected not to have loaded yet.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).create().get();
        activity.PrikaziBaner("");
        activity.Reklame("menu");
        // Both calls fall back to the engine, first its banner and then its interstitial, in that
        // order.
        assertEquals(List.of("Communication.ShowOurBanner(sad)", "Communication.CallNativeInterstitial(sad)"), UnityPlayer.messages);
    }

    @Test
    public void noInterstitialWithin30SecondsOfTheLastCloseNorAfterDestroy() {
        UnityPlayerActivity activity = Phone.start().get();
        activity.Reklame("menu");
        // One second after the first show, the second call falls within the 30 seconds and must
        // neither open an ad nor ask the engine for one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.Reklame("menu");
        assertEquals(1, interstitialsOpened());
        assertTrue(UnityPlayer.messages.isEmpty());
        // A second Phone.start builds a fresh activity and clears the messages again; its
        // interstitial call after destroy must add no opened log and no message.
        ActivityController<UnityPlayerActivity> destroyed = Phone.start().pause().stop().destroy();
        destroyed.get().Reklame("menu");
        assertEquals(1, interstitialsOpened());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void notificationAlarmsAreSetForTheDelayAndCancelledById() {
        UnityPlayerActivity activity = Phone.start().get();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        // The clock is read before scheduling, so the trigger offset is measured from no later
        // than the call.
        long before = System.currentTimeMillis();
        activity.ScheudleNotif("Later", 102, 3600);
        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs() - before;
        // A delay of 3600 seconds gives 3,600,000 ms. The one-second upper bound allows for time
        // spent in the call.
        assertTrue(trigger >= 3_600_000 && trigger < 3_601_000);
        activity.ScheudleNotif("Now", 100, 0);
        Phone.fireDueAlarms();
        // The id-100 alarm was due at once, so its notification was posted and is now expected to
        // be removed by id.
        activity.izbrisiNotifikaciju(100);
        assertNull(notifications.getNotification(100));
        for (int id : new int[] {103, 104}) {
            activity.ScheudleNotif("Later", id, 3600);
        }
        activity.CancelAllNotif("");
        List<Integer> left = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each remaining alarm is identified by its PendingIntent's request code, which is the
            // notification id it was set with.
            left.add(shadowOf(alarm.operation).getRequestCode());
        }
        assertEquals(List.of(104), left);
    }

    @Test
    public void shareFallsBackToEnglishAndNeedsTheInternet() throws Exception {
        UnityPlayerActivity activity = Phone.start().get();
        String page = JobsTest.page(activity).getPath();
        // An unknown language name is expected to fall back to the English share text.
        activity.PodesiAktivanJezikIgre("Klingonski");
        activity.DefaultImageShare(page);
        Intent share = JobsTest.nextStarted(activity);
        // The default share names no target package, so the system chooser can pick any app.
        assertNull(share.getPackage());
        assertEquals("Made with Coloring Pages for Girls Android app: http://link.example/ColoringBookforGirls",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Phone.offline();
        // Offline, the Facebook share must start nothing and show the no-internet toast instead.
        activity.FaceImageShare(page);
        assertNull(JobsTest.nextStarted(activity));
        assertEquals(JobsTest.NO_INTERNET, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutThePermissionAsksAndFinishesOnTheGrant() throws Exception {
        UnityPlayerActivity activity = Phone.start().get();
        // The permission is not granted here, so SaveImage only asks for it and writes nothing
        // yet.
        activity.SaveImage(JobsTest.page(activity).getPath());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GirlsColoringPages/page.png");
        assertFalse(copy.exists());
        // Request code 2000 is the storage request, and the save must finish once the answer
        // arrives.
        assertEquals(2000, shadowOf(activity).getLastRequestedPermission().requestCode);
        Phone.answerPermission(activity, true, false);
        assertTrue(copy.exists());
    }

    /** A refusal is recorded: the game shows its first dialog, then its second once asking no longer helps. */
    @Test
    public void refusedPermissionsLeadToTheGamesDialogs() throws Exception {
        // Each step is one request and one refusal. A refusal that still allows asking again leads
        // to the first dialog, and a refusal with never ask again leads to the second. Both
        // permissions go through both steps, and the expected messages follow that order.
        UnityPlayerActivity activity = Phone.start().get();
        UserPermisionsHelper helper = Phone.permissionHelper(activity);
        activity.ProveriPermisijuExternalStorage("");
        Phone.answerPermission(activity, false, true);
        helper.PozoviPermisijuExternalStorage("");
        Phone.answerPermission(activity, false, false);
        helper.RequestUserPermission(2001);
        Phone.answerPermission(activity, false, true);
        helper.PozoviPermisijuMicrophone("");
        Phone.answerPermission(activity, false, false);
        // Clears the earlier request intents so that the check below sees only what these two
        // calls start.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        // Once both permissions were refused for good, codes 2000 and 2001 must go straight to the
        // second dialog without starting a system request.
        helper.RequestUserPermission(2000);
        helper.RequestUserPermission(2001);
        assertNull(JobsTest.nextStarted(activity)); // no system request: the phone would refuse it silently
        assertEquals(List.of("Komunikacija.PrikaziPrviDijalog(writeExternal)", "Komunikacija.PrikaziDrugiDijalog(writeExternal)",
                "Komunikacija.PrikaziPrviDijalog(microphone)", "Komunikacija.PrikaziDrugiDijalog(microphone)",
                "Komunikacija.PrikaziDrugiDijalog(writeExternal)", "Komunikacija.PrikaziDrugiDijalog(microphone)"),
                UnityPlayer.messages);
        helper.GoToSettingsMicrophone("");
        // Opening the app's settings page is a start for result whose data names the package.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:com.pridario.coloringpagesforgirls", settings.getDataString());
    }

    @Test
    public void anUnknownPermissionCodeIsNotGrantedAndAsksNothing() throws Exception {
        UnityPlayerActivity activity = Phone.start().get();
        // Both permissions are granted first, so the false result below comes from code 7 itself
        // and not from a missing grant.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        assertFalse(Phone.permissionHelper(activity).CheckIfUserPermmisionGranted(7));
        Phone.permissionHelper(activity).RequestUserPermission(7);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void onlyWifiOrMobileNetworksCountAsInternet() {
        UnityPlayerActivity activity = Phone.start().get();
        // A MOBILE network counts as internet (ima), an ETHERNET network does not (nema), and
        // IsOnline agrees with the last answer.
        Phone.online(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        activity.CheckInternetConnection("");
        Phone.online(ConnectivityManager.TYPE_ETHERNET, "ETHERNET");
        activity.CheckInternetConnection("");
        assertFalse(activity.IsOnline());
        assertEquals(List.of("Communication.CheckedInternet(ima)", "Communication.CheckedInternet(nema)"), UnityPlayer.messages);
    }

    @Test
    public void multipleKeyEventsGoStraightToThePlayer() {
        UnityPlayerActivity activity = Phone.start().get();
        // This constructor builds an ACTION_MULTIPLE event carrying the characters "text", which
        // the activity is expected to report as consumed.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "text", 0, 0)));
    }
}
