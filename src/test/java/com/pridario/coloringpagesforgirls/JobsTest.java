/*
 * Runs each of the app's jobs once through a UnityPlayerActivity launched by Phone.start. Before
 * each test, Phone.start clears the recorded engine messages and the media store rows, and brings
 * the phone online through WIFI. Each test calls the activity's public methods as the game's
 * scripts would. It then checks what reached the engine through UnityPlayer.messages and what
 * reached the phone through Robolectric shadows: started activities, toasts, dialogs,
 * notifications, broadcasts and written files. RulesTest reuses the static helpers here to check
 * the branches and error paths.
 */
package com.pridario.coloringpagesforgirls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** One test a job of ../shared/PROJECT.md, through the activity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * The toast text the tests expect whenever a call that needs the internet is made while
     * Phone.offline is in effect; RulesTest checks it too.
     */
    static final String NO_INTERNET = "No internet connection. Please connect to the internet.";
    /**
     * Bytes written as the page file; the save test reads the gallery copy back and compares it to
     * these bytes one for one.
     */
    static final byte[] PAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private UnityPlayerActivity activity;

    @Before
    public void start() {
        // Phone.start runs the activity through setup, so create, start and resume have all run
        // before any test body.
        activity = Phone.start().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the queue and
     * give null once nothing more was started.
     */
    static Intent nextStarted(UnityPlayerActivity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    static File page(UnityPlayerActivity activity) throws Exception {
        // Always the same name in the files directory, so a second call in one test overwrites the
        // first file rather than adding one.
        File page = new File(activity.getFilesDir(), "page.png");
        Files.write(page.toPath(), PAGE);
        return page;
    }

    static View bannerWrapper(UnityPlayerActivity activity) {
        // Child 0 of the content view is the UnityPlayer, so the banner's wrapper is taken as
        // child 1.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    @Test
    public void startPutsThePlayerOnScreenAndTheLoadedBannerInItsWrapper() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        ViewGroup wrapper = (ViewGroup) bannerWrapper(activity);
        assertTrue(wrapper.getChildAt(0) instanceof AdView);
        // The banner is loaded during setup but stays invisible until the game asks for it.
        assertEquals(View.INVISIBLE, wrapper.getVisibility());
    }

    @Test
    public void startGameSendsTheLanguage() {
        activity.PokrenutUnityZaPaljenjeIgre("");
        // No language was set before this call, so the expected argument is the default, Engleski.
        assertEquals(List.of("Communication.StartGame(Engleski)"), UnityPlayer.messages);
    }

    @Test
    public void interstitialShowsTheLoadedAd() {
        activity.Reklame("menu");
        // Half a second of main-looper time lets any posted show run before the opened log lines
        // are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, RulesTest.interstitialsOpened());
        // An empty message list means the engine was not asked to show its own interstitial as a
        // fallback.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void bannerShowsTheLoadedBannerAndHidesIt() {
        activity.PrikaziBaner("");
        // Showing the loaded banner also tells the engine to hide its own banner.
        assertEquals(List.of("Communication.HideOurBanner(sad)"), UnityPlayer.messages);
        assertEquals(View.VISIBLE, bannerWrapper(activity).getVisibility());
        activity.SkloniBaner("");
        assertEquals(View.INVISIBLE, bannerWrapper(activity).getVisibility());
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmGoesOff() {
        // A delay of 0 makes the alarm due at once, so fireDueAlarms below posts it without
        // waiting.
        activity.ScheudleNotif("Come back and colour!", 101, 0);
        Phone.fireDueAlarms();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(101);
        assertEquals("Coloring Pages for Girls", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and colour!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("girls_coloring", notification.getChannelId());
        // Tapping the notification is expected to reopen this same activity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirPageOnlyOnline() {
        activity.RateGame("");
        assertEquals("https://play.google.com/store/apps/details?id=com.pridario.coloringpagesforgirls",
                nextStarted(activity).getDataString());
        // With no active network, the next call must start nothing and only show the no-internet
        // toast.
        Phone.offline();
        activity.RateGame("");
        assertNull(nextStarted(activity));
        assertEquals(NO_INTERNET, ShadowToast.getTextOfLatestToast());
        // Coming back online restores the link, which shows the refusal lasted only while offline.
        Phone.online(ConnectivityManager.TYPE_WIFI, "WIFI");
        activity.RateGame("");
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
    }

    @Test
    public void shareSendsThePageWithTheTextOfTheLanguage() throws Exception {
        // The language set here picks the share text, so it must be set before the share call.
        activity.PodesiAktivanJezikIgre("Spanski");
        activity.TwitterImageShare(page(activity).getPath());
        Intent share = nextStarted(activity);
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("image/*", share.getType());
        // This content URI is built from the provider's roots; it matches only because Phone.start
        // cleared the provider's cached roots for this test's new directories.
        assertEquals(Uri.parse("content://com.pridario.coloringpagesforgirls.fileprovider/files/page.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Descarga #JuegosdeColorear"));
        // The share also shows a wait dialog, which is checked by its title.
        assertEquals("Please wait", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void saveCopiesThePageIntoTheGallery() throws Exception {
        // With the permission granted beforehand, SaveImage copies at once and makes no permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.SaveImage(page(activity).getPath());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GirlsColoringPages/page.png");
        assertArrayEquals(PAGE, Files.readAllBytes(copy.toPath()));
        // The media store row records the copy's absolute path, and the media scanner broadcast
        // names the same file.
        assertEquals(copy.getAbsolutePath(), Phone.MediaStoreStandIn.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
        assertEquals("Saved to Phone Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionIsAskedForAndThenGranted() {
        // No permission is granted yet, so the check starts false; the grant answered below must
        // turn it true.
        assertFalse(activity.CheckExternalStoragePermision(""));
        activity.ProveriPermisijuExternalStorage("");
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Phone.answerPermission(activity, true, false);
        assertTrue(activity.CheckExternalStoragePermision(""));
    }

    @Test
    public void internetCheckAnswersImaOnlineAndNemaOffline() {
        activity.CheckInternetConnection("");
        Phone.offline();
        activity.CheckInternetConnection("");
        // The online call runs first, so the expected answers are ima then nema, in that order.
        assertEquals(List.of("Communication.CheckedInternet(ima)", "Communication.CheckedInternet(nema)"), UnityPlayer.messages);
    }

    @Test
    public void freeSpaceBelow100MbOpensTheLowMemoryDialog() {
        // With Robolectric's 4096-byte blocks, 12,800 free blocks are 52,428,800 bytes (50 MB),
        // which is below 100 MB, so the dialog message is expected. The 51,200 blocks below are
        // 200 MB, so that second call must add nothing.
        ShadowStatFs.registerStats(System.getenv("SECONDARY_STORAGE"), 100_000, 12_800, 12_800);
        activity.ProverSlobodnuMemoriju("");
        ShadowStatFs.registerStats(System.getenv("SECONDARY_STORAGE"), 100_000, 51_200, 51_200);
        activity.ProverSlobodnuMemoriju("");
        assertEquals(List.of("DialogsControl.LowMemoryDialog(nema)"), UnityPlayer.messages);
    }

    @Test
    public void keyTouchAndMotionEventsReachThePlayer() {
        // A true result means the activity reports the event as consumed.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(activity.onTouchEvent(touch));
        // The same touch event is reused as a generic motion event; only the return value is
        // checked.
        assertTrue(activity.onGenericMotionEvent(touch));
    }

    @Test
    public void waitDialogIsDismissedTwoSecondsLaterAndToastsShow() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the dismissal that onResume set
        activity.Loader("");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dismissal is posted 2000 ms ahead. At 1999 ms the dialog still shows, and one more
        // millisecond dismisses it.
        activity.CekajIUgasiLoader();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.Toastuj("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }
}
