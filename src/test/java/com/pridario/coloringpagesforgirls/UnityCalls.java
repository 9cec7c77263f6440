/*
 * The start command (mvn -q test -Dtest=UnityCalls -Dcalls=FILE): launches UnityPlayerActivity
 * under Robolectric as Android does, then makes the calls in FILE as the game's Unity scripts and
 * the phone's user would, printing after each step what reached the engine and the phone.
 * README.md describes the file.
 */
package com.pridario.coloringpagesforgirls;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single test that reads the calls file named by the calls system property and replays it line
 * by line against one activity. After each step it prints what changed on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCalls {
    /**
     * Group 1 is the inside of a double-quoted argument, spaces included; group 2 is any other run
     * of non-space characters.
     */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private Application phone;
    /**
     * Counts already printed, so report shows only what is new since the previous step.
     */
    private int toastsSeen, dialogsSeen, broadcastsSeen;
    /**
     * The last permission request already printed, compared by identity.
     */
    private ShadowActivity.PermissionsRequest requestSeen;
    /**
     * Notifications active at the last report, by id, used to spot new posts and cancellations.
     */
    private Map<Integer, Notification> notificationsSeen = new HashMap<>();
    private List<ScheduledAlarm> alarmsSeen = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        assertNotNull("name the calls file: -Dcalls=FILE", calls);
        // Log output goes to standard output, so the app's own log lines appear between the step
        // reports.
        ShadowLog.stream = System.out;
        controller = Phone.start();
        activity = controller.get();
        phone = activity.getApplication();
        // The first report shows what launch alone produced, before any line of the file runs.
        report();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            List<String> words = words(line);
            // Blank lines and comment-only lines are skipped without printing.
            if (words.isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                // A failing step prints its exception and the run goes on with the next line. The
                // cause is shown when there is one, since reflective calls wrap the real
                // exception.
                step(words);
            } catch (Exception e) {
                System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
            }
            // The main looper is drained after each step, so posted work such as dialogs and
            // toasts shows in that step's report.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    /** The words of a line up to a # that starts a word; a quoted argument keeps its spaces. */
    private List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(line);
        while (matcher.find()) {
            // Only an unquoted word can start a comment, so a quoted "#x" stays an argument. A #
            // inside a word, as in a#b, does not start a comment either.
            if (matcher.group(2) != null && matcher.group(2).startsWith("#")) {
                break;
            }
            String word = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            // Example: SaveImage "{files}/my page.png" # note gives two words, SaveImage and the
            // files directory path followed by /my page.png.
            words.add(word.replace("{files}", activity.getFilesDir().getPath()));
        }
        return words;
    }

    private void step(List<String> words) throws Exception {
        switch (words.get(0)) {
            case "put":
                // put SRC NAME copies a file from the host into the app's files directory under
                // NAME, replacing any file already there.
                Files.copy(Paths.get(words.get(1)), new File(activity.getFilesDir(), words.get(2)).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                break;
            case "grant":
                Phone.answerPermission(activity, true, false);
                break;
            case "deny":
                // deny alone leaves the phone showing a rationale afterwards, and deny forever
                // does not.
                Phone.answerPermission(activity, false, !words.contains("forever"));
                break;
            case "offline":
                Phone.offline();
                break;
            case "online":
                Phone.online(android.net.ConnectivityManager.TYPE_WIFI, "WIFI");
                break;
            case "wait":
                long seconds = Long.parseLong(words.get(1));
                // The real sleep moves the wall clock, which fireDueAlarms compares against. The
                // idle moves the looper's clock by the same number of seconds.
                Thread.sleep(seconds * 1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
                Phone.fireDueAlarms();
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString(words.get(1));
                // A key press is sent as a down event followed by an up event with the same code.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "destroy":
                controller.pause().stop().destroy();
                break;
            default:
                // Any other first word is taken as a method name, with the remaining words as its
                // arguments.
                call(words);
        }
    }

    /** Calls a method on the activity, or on its permission helper, as the game's scripts do. */
    private void call(List<String> words) throws Exception {
        String name = words.get(0);
        Object target = activity;
        // A name such as userPermisionsHelper.RequestUserPermission is sent to the helper, with
        // the prefix up to the first dot removed.
        if (name.startsWith("userPermisionsHelper.")) {
            target = Phone.permissionHelper(activity);
            name = name.substring(name.indexOf('.') + 1);
        }
        List<String> args = words.subList(1, words.size());
        // Only public methods are searched, and the first one whose name and argument count both
        // match is called.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // An int or boolean parameter is parsed from its word, so "ScheudleNotif Hi 5
                    // 0" passes a string and two ints. Every other parameter gets the word as a
                    // string, and a word that fails to parse throws, which run prints.
                    values[i] = type == int.class ? Integer.valueOf(args.get(i))
                            : type == boolean.class ? Boolean.valueOf(args.get(i)) : args.get(i);
                }
                Object result = method.invoke(target, values);
                // Only methods that return a value print a result line.
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /** Prints what reached the phone since the last report. */
    private void report() {
        // Draining the queue means each started activity is printed once. Permission-request
        // intents are skipped because the request itself is reported below.
        for (Intent intent; (intent = shadowOf(phone).getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                System.out.println("phone: activity started " + describe(intent));
            }
        }
        // Only the latest toast's text is printed, even if several toasts were shown during the
        // step.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("phone: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            ShadowDialog dialog = Shadow.extract(dialogs.get(dialogsSeen));
            System.out.println("phone: dialog shown \"" + dialog.getTitle() + "\"");
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Reported only when a new request object appears, so an unanswered request is not printed
        // again at every step.
        if (request != null && request != requestSeen) {
            requestSeen = request;
            System.out.println("phone: permission requested " + Arrays.toString(request.requestedPermissions)
                    + " code " + request.requestCode);
        }
        reportNotifications();
        reportAlarms();
        List<Intent> broadcasts = shadowOf(phone).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            System.out.println("phone: broadcast sent " + describe(broadcasts.get(broadcastsSeen)));
        }
    }

    private void reportNotifications() {
        Map<Integer, Notification> now = new HashMap<>();
        for (StatusBarNotification shown : shadowOf(phone.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            now.put(shown.getId(), shown.getNotification());
            // The comparison is by object, so a notification reposted under the same id counts as
            // a new post.
            if (notificationsSeen.get(shown.getId()) != shown.getNotification()) {
                Notification notification = shown.getNotification();
                System.out.println("phone: notification posted id " + shown.getId()
                        + " title \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\" text \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + "\" channel " + notification.getChannelId());
            }
        }
        for (Integer id : notificationsSeen.keySet()) {
            // An id that was active before but is gone now is reported as cancelled.
            if (!now.containsKey(id)) {
                System.out.println("phone: notification cancelled id " + id);
            }
        }
        notificationsSeen = now;
    }

    private void reportAlarms() {
        List<ScheduledAlarm> now = shadowOf(phone.getSystemService(AlarmManager.class)).getScheduledAlarms();
        for (ScheduledAlarm alarm : now) {
            if (!alarmsSeen.contains(alarm)) {
                System.out.println("phone: alarm set id " + shadowOf(alarm.operation).getRequestCode() + " in "
                        + Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0) + " s");
            }
        }
        for (ScheduledAlarm alarm : alarmsSeen) {
            if (!now.contains(alarm)) {
                // A vanished alarm whose time has passed is reported as gone off; one whose time
                // is still ahead was cancelled.
                System.out.println("phone: alarm " + (alarm.getTriggerAtMs() <= System.currentTimeMillis() ? "went off" : "cancelled")
                        + " id " + shadowOf(alarm.operation).getRequestCode());
            }
        }
        // A copy of the current list becomes the baseline for the next report.
        alarmsSeen = new ArrayList<>(now);
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getAction() != null) text.append(" action ").append(intent.getAction());
        if (intent.getData() != null) text.append(" data ").append(intent.getData());
        if (intent.getType() != null) text.append(" type ").append(intent.getType());
        if (intent.getPackage() != null) text.append(" package ").append(intent.getPackage());
        if (intent.getComponent() != null) text.append(" component ").append(intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A TreeMap sorts the extras by key, so the same intent always prints the same way.
            Map<String, Object> values = new TreeMap<>();
            for (String key : extras.keySet()) {
                values.put(key, extras.get(key));
            }
            text.append(" extras ").append(values);
        }
        // Each part begins with a space, and trim removes the leading one.
        return text.toString().trim();
    }
}
