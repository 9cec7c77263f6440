/*
 * Maps two integer request codes to Android runtime permissions, checks and requests them for an
 * Activity, and turns refusals into messages for Unity-side dialogs. RequestUserPermission asks
 * the system directly unless no rationale is due and a refusal has already been stored for that
 * code in the default shared preferences. In that case it sends Unity the second dialog message
 * instead. That stored flag exists only after UserRefusedPermission has run for the same code. The
 * single-String-argument methods ask the system again or open the app's settings screen, reusing
 * the same request codes.
 */
package com.pridario.coloringpagesforgirls;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class UserPermisionsHelper {

    public boolean isExplanationDialogShown() {
        return explanationDialogShown;
    }

    public void setExplanationDialogShown(boolean explanationDialogShown) {
        this.explanationDialogShown = explanationDialogShown;
    }

    /**
     * Read and written only through its accessors; no other method here consults it.
     */
    boolean explanationDialogShown = false;
    /**
     * Each code serves as a switch key and as the requestCode passed to requestPermissions and
     * startActivityForResult, so results come back tagged with these values.
     */
    public static final int sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST = 2000;
    public static final int sPERMISSIONS_MICROPHONE_REQUEST_CONST = 2001;
    /**
     * The request code is appended to this prefix, giving each permission its own refusal flag,
     * e.g. the microphone key ends in 2001.
     */
    private String SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX = "SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX";
    /**
     * Sentinel for unrecognised codes; it is compared with equals and never passed to the system.
     */
    private final String userPermissionNotFound = "USER_PERMISSION_NOT_FOUND";
    private Activity activityInstance;
    SharedPreferences sp;


    public UserPermisionsHelper(Activity act) {
        activityInstance = act;
        // Preferences holding whether the user has refused a permission
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstance);
    }

    /**
     * Any code other than the two constants gives false without querying the system, e.g. 1234
     * maps to the sentinel and returns false.
     */
    public boolean CheckIfUserPermmisionGranted(int perm_const) {
        String permission = "";

        switch (perm_const) {
            case sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case sPERMISSIONS_MICROPHONE_REQUEST_CONST:
                permission = Manifest.permission.RECORD_AUDIO;
                break;
            default:
                permission = userPermissionNotFound;
                break;
        }

        if (permission.equals(userPermissionNotFound))
            return false;
        else {
            // Already permission granted
            return ContextCompat.checkSelfPermission(activityInstance, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }

    }

    /**
     * Three outcomes: rationale due gives the system dialog; no rationale and no stored refusal (a
     * first request) also gives the system dialog; no rationale after a stored refusal is treated
     * as the do-not-ask-again case and goes to Unity's second dialog.
     */
    public void RequestUserPermission(int permissionConst) {

        String permission = "";

        switch (permissionConst) {
            case sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case sPERMISSIONS_MICROPHONE_REQUEST_CONST:
                permission = Manifest.permission.RECORD_AUDIO;
                break;
            default:
                permission = userPermissionNotFound;
                break;
        }

        Log.i("perm", "nemo:  RequestUserPermission: " + permission);

        // Unknown codes end here with only the log line above as a trace.
        if (permission.equals(userPermissionNotFound)) {
            // Permission name not found
            return;
        }
        else {
            // True when the user refused earlier without choosing not to be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityInstance,
                    permission)) {
                Log.i("perm", "nemo:  ShowBackupDialogIfUserRefused: "+permission);
                ShowSystemDialogForPermission(permission, permissionConst);

            } else {

                Log.i("perm", "nemo:  ShowBackupDialogIfUserRefused else : "+permission);
                // Ask through the system dialog unless the user is recorded as having refused
                if(!sp.getBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + permissionConst, false)) {
                    Log.i("perm", "nemo:  ShowSystemDialogForPermission : "+permission);
                    ShowSystemDialogForPermission(permission, permissionConst);
                }
                else {
                    Log.i("perm", "nemo:  ShowBackupDialogIfNotShownAgainChoosen : "+permission);
                    ShowBackupDialogIfNotShownAgainChoosen(permissionConst);
                }

            }
        }
    }

    /**
     * Sends PrikaziDrugiDijalog to the Unity object Komunikacija with a permission label; codes
     * other than the two constants send nothing.
     */
    private void ShowBackupDialogIfNotShownAgainChoosen(int permConst) {
        if (permConst == sPERMISSIONS_MICROPHONE_REQUEST_CONST){
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziDrugiDijalog", "microphone");
        }
        else if (permConst == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziDrugiDijalog", "writeExternal");
        }
    }

    /**
     * Requests one permission at a time; permConst becomes the request code so the result can be
     * matched to its permission.
     */
    private void ShowSystemDialogForPermission(String permissionName, int permConst) {
        ActivityCompat.requestPermissions(
                activityInstance,
                new String[] { permissionName },
                permConst);
    }

    /**
     * Sends PrikaziPrviDijalog, the dialog for a plain refusal, with the matching permission
     * label.
     */
    private void ShowBackupDialogIfUserRefused(String permission, int userPerm) {
        if (userPerm == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziPrviDijalog", "writeExternal");
        }
        else if (userPerm == sPERMISSIONS_MICROPHONE_REQUEST_CONST) {
            UnityPlayer.UnitySendMessage("Komunikacija", "PrikaziPrviDijalog", "microphone");
        }
    }

    /**
     * Records the refusal under the key that RequestUserPermission reads, then lets Unity show the
     * dialog that fits: the first after a plain refusal (the system will show a rationale), the
     * second when the user also chose not to be asked again.
     */
    public void UserRefusedPermission(String permission, int permConst) {
        // apply() writes in the background; nothing in this class resets the flag, so later
        // requests keep consulting it.
        sp.edit().putBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + permConst, true).apply();
        // Checked after the refusal: true means a plain refusal, false means the user also blocked
        // further prompts.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activityInstance, permission)) {
            ShowBackupDialogIfUserRefused(permission, permConst);
        }
        else {
            ShowBackupDialogIfNotShownAgainChoosen(permConst);
        }
    }

    /**
     * Goes straight to the system dialog, bypassing the rationale check and the stored flag.
     */
    public void PozoviPermisijuExternalStorage(String obj) {
        Log.i("Unity", "nemo:  PozoviPermisijuExternalStorage");
        ShowSystemDialogForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
    }
    public void PozoviPermisijuMicrophone(String obj) {
        Log.i("Unity", "nemo:  PozoviPermisijuMicrophone");
        ShowSystemDialogForPermission(Manifest.permission.RECORD_AUDIO, sPERMISSIONS_MICROPHONE_REQUEST_CONST);
    }


    /**
     * Opens this package's app details screen; its result returns under the storage request code,
     * so the caller can check again afterwards.
     */
    public void GoToSettingsExternalStorage(String obj){
        Log.i("Unity", "nemo:  GoToSettingsExternalStorage");
        Intent intent_settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + activityInstance.getPackageName()));
        intent_settings.addCategory(Intent.CATEGORY_DEFAULT);
        activityInstance.startActivityForResult(intent_settings, sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST);
    }

    /**
     * Same settings screen, with the result tagged by the microphone request code.
     */
    public void GoToSettingsMicrophone(String obj){
        Log.i("Unity", "nemo:  GoToSettingsMicrophone");
        Intent intent_settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + activityInstance.getPackageName()));
        intent_settings.addCategory(Intent.CATEGORY_DEFAULT);
        activityInstance.startActivityForResult(intent_settings, sPERMISSIONS_MICROPHONE_REQUEST_CONST);
    }

}
