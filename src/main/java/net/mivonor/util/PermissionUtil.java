/*
 * Checks and requests Android runtime permissions and, before a request, decides whether to show a
 * dialog that sends the user to the app's system settings page. That decision combines the
 * platform's rationale flag, the current grant state and a per-permission first-request marker
 * kept in SharedPreferences under this class's TAG. Reading the marker also sets it to false, so
 * the first read for a permission returns true and all later reads return false. The order of
 * these calls therefore decides which permissions get marked.
 */
package net.mivonor.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import net.mivonor.R;
import net.mivonor.manager.ComponentManager;

public class PermissionUtil {
    public static final String TAG = "PermissionUtil";

    /* single permission */
    // 이용자가 권한을 허용한 경우 ==> true
    public static boolean check(Context context, String pemission) {
        if (ContextCompat.checkSelfPermission(context, pemission) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /* multiple permission */
    // 모든 권한이 true인 경우만 true
    public static boolean check(Context context, String[] permissions) {
        // An empty array returns true. The loop never stops early, so every permission is checked.
        boolean state = true;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                state = false;
        }
        return state;
    }

    /* multiple permission */
    // needed user approval permission request by user activity
    public static void request(Activity activity, String[] permissions, int returnType) {
        // Runs before the system request, so the settings dialog and the system prompt can both
        // appear. The rationale check may also mark permissions as already requested.
        shouldShowRequestPermissionRationale(activity, permissions);
        ActivityCompat.requestPermissions(activity, permissions, returnType);
    }

    // Single Permission or Multi-Permission
    public static void shouldShowRequestPermissionRationale(Activity activity, Object obj){
        // check single permission
        if ( obj instanceof String ) {
            String pemission = String.valueOf(obj);
            // The marker is evaluated last, so it is consumed only when the rationale flag is
            // false and the permission is not granted. The dialog appears only if all three tests
            // pass, which excludes the first request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, pemission)
                    && !check(activity, pemission)
                    && !getFisrtRequestPermissionState(activity, pemission))
                PermissionForceCheckAlert(activity);
        }
        // permissions multiple permission
        else if ( obj instanceof String[] ) {
            String[] permissions = (String[])obj;
            boolean showAlert = false;
            for(String permission: permissions) {
                // Here the marker is read before the grant check, so every permission whose
                // rationale flag is false gets marked, granted or not. At most one dialog is
                // shown, however many permissions qualify.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                        && !getFisrtRequestPermissionState(activity, permission)
                        && !check(activity, permission))
                    showAlert = true;
            }
            if (showAlert)
                PermissionForceCheckAlert(activity);
        }
    }

    // 권한 설정 ALERT 함수
    public static void PermissionForceCheckAlert(final Activity activity){
        try {
            // The dialog cannot be cancelled, so the user must press a button: the positive button
            // opens settings and the negative one only dismisses. All texts come from
            // ComponentManager's localized strings, and the message uses the same R.string.confirm
            // as the positive button. Any failure while building or showing the dialog is printed
            // and swallowed.
            new AlertDialog.Builder(activity)
                    .setTitle(ComponentManager.getInstance().getServiceLocalizedText(activity, R.string.alert))
                    .setCancelable(false)
                    .setMessage(ComponentManager.getInstance().getServiceLocalizedText(activity, R.string.confirm))
                    .setPositiveButton(ComponentManager.getInstance().getServiceLocalizedText(activity, R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    applicationSetting(activity);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(ComponentManager.getInstance().getServiceLocalizedText(activity, R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    // application setting Activity :: 사용자의 PERMISSION 설정하는 화면으로
    public static void applicationSetting(Activity activity){
        // Opens the system application-details screen for this package, where permissions can be
        // granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    // 첫번째 권한 요청 여부를 읽고, 이후 false로 저장
    public static boolean getFisrtRequestPermissionState(Activity activity, String[] permissions){
        // Returns false if any listed permission was already marked, and true otherwise, including
        // for an empty array; every permission is then marked false. Example: a first call with
        // {A, B} returns true, and the next returns false.
        boolean returnValue = true;
        SharedPreferences pref = activity.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        for(String pemission: permissions) {
            if (pref.getBoolean(pemission, true) == false) {
                returnValue = false;
            }
            SharedPreferences.Editor editor = activity.getSharedPreferences(TAG, Activity.MODE_PRIVATE).edit();
            editor.putBoolean(pemission, false);
            editor.commit();
        }
        return returnValue;
    }
    /**
     * commit writes synchronously, so the value is stored before the method returns. Passing true
     * makes the next read report a first request again.
     */
    public static void setFisrtRequestPermissionState(Activity activity, String pemission, boolean state){
        SharedPreferences.Editor editor = activity.getSharedPreferences(TAG, Activity.MODE_PRIVATE).edit();
        editor.putBoolean(pemission, state);
        editor.commit();
    }
    public static boolean getFisrtRequestPermissionState(Activity activity, String pemission){
        // Defaults to true when no marker exists.
        boolean returnValue = activity.getSharedPreferences(TAG, Activity.MODE_PRIVATE).getBoolean(pemission, true);
        setFisrtRequestPermissionState(activity, pemission, false);
        return returnValue;
    }
}
