/*
 * The phone around the app under Robolectric, shared by the start command (UnityCalls) and the
 * tests: it launches the activity as Android does, gives the networks the type names that a
 * device gives, answers permission requests as a user would, sends the alarms that fall due, and
 * puts a plain stand-in in place of the media store (MediaStoreStandIn).
 */
package com.pridario.coloringpagesforgirls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Phone {
    private Phone() {}

    /** Launches UnityPlayerActivity as Android does, on a phone that is online through WIFI. */
    public static ActivityController<UnityPlayerActivity> start() {
        // Both lists are static, so they would carry across tests without this.
        UnityPlayer.messages.clear();
        MediaStoreStandIn.rows.clear();
        // FileProvider keeps the roots it first read; each Robolectric test has new app directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Registered before the activity is built, so media store inserts from the app reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Every start is online through WIFI; a test goes offline explicitly.
        online(ConnectivityManager.TYPE_WIFI, "WIFI");
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** One network of the given type, connected and available, as a device names it. */
    public static void online(int type, String typeName) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the field is set by reflection; checks that read the
        // name would otherwise see none.
        ReflectionHelpers.setField(network, "mTypeName", typeName);
        // Clearing first keeps at most one network present, which is also the active one.
        offline();
        connectivity().addNetwork(ShadowNetwork.newInstance(1), network);
        connectivity().setActiveNetworkInfo(network);
    }

    public static void offline() {
        connectivity().clearAllNetworks();
        connectivity().setActiveNetworkInfo(null);
    }

    private static org.robolectric.shadows.ShadowConnectivityManager connectivity() {
        return shadowOf(context().getSystemService(ConnectivityManager.class));
    }

    /**
     * Answers the last permission request: a grant allows it; a refusal leaves the phone showing a
     * rationale afterwards, unless the user also chose not to be asked again.
     */
    public static void answerPermission(Activity activity, boolean grant, boolean askAgain) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(permissions);
        }
        for (String permission : permissions) {
            // A rationale follows only a refusal that may still be asked again: deny with askAgain
            // gives true, while a grant or deny forever gives false.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !grant && askAgain);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // This who prefix routes the result to onRequestPermissionsResult, as the platform does
        // after a real dialog.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /** The permission helper that the activity holds, as the game's scripts reach it. */
    public static UserPermisionsHelper permissionHelper(UnityPlayerActivity activity) throws ReflectiveOperationException {
        // The field is private; renaming it breaks this and the userPermisionsHelper. calls of
        // UnityCalls.
        Field helper = UnityPlayerActivity.class.getDeclaredField("userPermisionsHelper");
        helper.setAccessible(true);
        return (UserPermisionsHelper) helper.get(activity);
    }

    /** Sends the alarms whose time by the wall clock has come. */
    public static void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf(context().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Compared with the real clock, because trigger times are set from
            // System.currentTimeMillis; alarms not yet due stay scheduled.
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        // Runs what the fired alarms posted to the main looper, such as the notification itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stand-in for the phone's media store, which takes the _data column from an app that targets
     * SDK 28 (Robolectric's own refuses it): it keeps each row and prints it with the size of the
     * file that it names.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        public static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows keep insertion order; the returned id is the row count, so the first insert
            // gets id 1.
            rows.add(values);
            // Each insert must carry _data: without it getAsString returns null and new File(null)
            // throws.
            File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            System.out.println("media store <- " + uri + " " + values + " (" + file.length() + " bytes)");
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
