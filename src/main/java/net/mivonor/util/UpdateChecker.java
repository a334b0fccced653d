package net.mivonor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import net.mivonor.R;
import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.manager.ComponentManager;

/**
 * Decides whether to show a forced or an optional update dialog, based on the running version code
 * and the server-supplied app info map.
 */
public class UpdateChecker {

    public static final String TAG = "UpdateChecker";

    public static final String PREF_UPDATE_KEY = "appUpdate";
    public static final String PREF_UPDATE_NOTIFY_VERSION_KEY = "notifyVersion";

    
    public interface UpdateCheckerListener {
        
        /**
         * 업데이트 알림창 출력.
         */
        void onShowDialog();
        
        /**
         * 업데이트 진행/업그레이드 버튼 액션.
         */
        void onConfirmUpdate();
        
        /**
         * 업데이트 취소 버튼 액션.
         */
        void onCancelUpdate();
    }
    
    /**
     * 사용자가 확인한 일반 업데이트 알림 버전 조회(get).
     * @param context 앱 컨텍스트.
     * @return 사용자 확인한 업데이트 버전 
     */
    public static int getNotifyCheckVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_UPDATE_KEY, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet, so any positive notifyUpdateVersion counts as
        // not yet acknowledged.
        return preferences.getInt(PREF_UPDATE_NOTIFY_VERSION_KEY, 0);
    }

    /**
     * 사용자가 확인한 일반 업데이트 알림 버전 저장(set).
     * @param context 앱 컨텍스트.
     * @param version 사용자 확인한 업데이트 버전.
     */
    public static void setNotifyCheckVersion(Context context, int version) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_UPDATE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(PREF_UPDATE_NOTIFY_VERSION_KEY, version);
        // apply() writes to disk asynchronously, but later reads in the same process already see
        // the new value.
        edit.apply();
    }
    
    /**
     * 업데이트 가능여부를 확인하여 업데이트 알림창 출력.
     * @param activity 대상 액티비티.
     * @param joAppInfo 앱 업데이트 정보.
     * @param defaultMessage 업데이트 메시지가 없을 경우 사용할 기본 메시지.
     * @param listener 확인/취소시 실행하는 콜백.
     */
    public static void checkUpdate(final ComponentActivity activity, HashMap joAppInfo, String defaultMessage, final UpdateCheckerListener listener) {
        // The finally block reads this flag. Any path that ends without a dialog, including an
        // empty message, an early return or an exception, reports onCancelUpdate to the listener.
        boolean isShowDialog = false;
        try {

            // 현재 앱 버전 조회.
            int currentVersion = DeviceUtil.getVersionCode(activity);
            // 업데이트 페이지로 이동할 url
            final String outUrl;
            // The market id only selects which URL key to read. Any id other than the two named
            // markets falls through to "updateUrl".
            String marketName = ComponentManager.getInstance().getMID(activity);
            if ("playstore".equals(marketName)) {
                if (joAppInfo.containsKey("playstoreUrl")) {
                    outUrl = ContentsMatcher.getMatchedString(activity, (String)joAppInfo.get("playstoreUrl"), joAppInfo);
                } else {
                    // 플레이스토어 url 이 없으면 현재 앱의 플레이스토어 경로를 직접 잡아준다.
                    outUrl = "market://details?id=" + activity.getApplicationContext().getPackageName();
                }
            } else if ("onestore".equals(marketName)) {
                // ONESTORE 일 경우 원스토어 url 이 존재하지 않을경우 예외처리.
                if (joAppInfo.containsKey("onestoreUrl")) {
                    outUrl = ContentsMatcher.getMatchedString(activity, (String)joAppInfo.get("onestoreUrl"), joAppInfo);
                } else {
                    // 기본 원스토어 링크 사용.
                    outUrl = "http://onesto.re/0000708207";
                }
            } else {
                // 그외 마켓인 경우,
                outUrl = ContentsMatcher.getMatchedString(activity, (String)joAppInfo.get("updateUrl"), joAppInfo);
            }

            // 강제 업데이트용 버전이 있으면 강제업데이트부터 처리.
            if (joAppInfo.containsKey("forceUpdateVersion")) {
                // A version string like "2.1.0" becomes 210 and is compared with the integer
                // version code.
                int forceUpdateVersion = getVersionWithProperty(joAppInfo, "forceUpdateVersion");
                // Uses <= so the threshold version itself is still forced to update.
                if (currentVersion <= forceUpdateVersion) {
                    String updateMessage = (String)joAppInfo.get("forceUpdateMessage");
                    if (updateMessage == null) {
                        updateMessage = defaultMessage;
                    } else {
                        updateMessage = ContentsMatcher.getMatchedString(activity, updateMessage, joAppInfo);
                    }
                    // If the fallback defaultMessage is also null, length() throws. The catch
                    // below absorbs it, and the listener sees a cancel.
                    if (updateMessage.length() > 0) {

                        // The forced dialog has no way out: both buttons open the store link and
                        // report onConfirmUpdate. The acknowledged notify version is never saved
                        // here.
                        DialogUtil.AlertDialogFragment alertDialogFragment =
                                DialogUtil.buildAlertDialog(null,
                                        new DialogUtil.AlertDialogListener() {
                                            @Override
                                            public void onClickConfirm(Context context, ComponentView component, String tag, Object object) {
                                                // 업데이트 페이지로 이동처리.
                                                ComponentManager.getInstance().openOutLink(activity, outUrl, null);

                                                if (listener != null) {
                                                    listener.onConfirmUpdate();
                                                }
                                            }

                                            @Override
                                            public void onClickCancel(Context context, ComponentView component, String tag, Object object) {
                                                // 업데이트 페이지로 이동처리.
                                                ComponentManager.getInstance().openOutLink(activity, outUrl, null);

                                                if (listener != null) {
                                                    listener.onConfirmUpdate();
                                                }
                                            }
                                        },
                                        updateMessage
                                );

                        // 취소 버튼만 확인 문구로 표시하며, 어느 버튼이든 업데이트 페이지로 이동.
                        alertDialogFragment.setCancel(ComponentManager.getInstance().getServiceLocalizedText(activity, R.string.confirm), null);
                        // The "update" tag is shared with the optional dialog. Only one branch can
                        // reach show in a single call.
                        alertDialogFragment.showAllowingStateLoss(activity, "update");
                        // Set only after show succeeds, so an exception during show still ends in
                        // onCancelUpdate.
                        isShowDialog = true;

                        if (listener != null) {
                            listener.onShowDialog();
                        }
                    }
                    // Returns even when no dialog was shown, so a forced-range version never falls
                    // through to the optional check.
                    return;
                }
            }

            // 여기까지는 강제 업데이트 버전을 넘겨서 실행으로 넘어온것이기 때문에
            // 일반 업데이트 버전만 체크하여 처리한다.

            // 일반 업데이트용 버전 조회
            if (joAppInfo.containsKey("notifyUpdateVersion")) {
                int notifyCheckVersion;
                int notifyUpdateVersion = getVersionWithProperty(joAppInfo, "notifyUpdateVersion");
                // 이전에 업데이트 시작 버전을 보여줬던 버전이 저장되어 있을 경우 체크하여 처리.
                notifyCheckVersion = getNotifyCheckVersion(activity);
                // Shows the dialog only once per notifyUpdateVersion. For example, with a saved
                // value of 0 and a notify version of 120 it shows. Either button then saves 120,
                // and the dialog stays hidden until the server sends a higher number.
                if (currentVersion <= notifyUpdateVersion && notifyCheckVersion < notifyUpdateVersion) {
                    String updateMessage = (String)joAppInfo.get("notifyUpdateMessage");
                    if (updateMessage == null) {
                        updateMessage = defaultMessage;
                    } else {
                        updateMessage = ContentsMatcher.getMatchedString(activity, updateMessage, joAppInfo);
                    }
                    if (updateMessage.length() > 0) {
                        DialogUtil.AlertDialogFragment alertDialogFragment =
                                DialogUtil.buildAlertDialog(null,
                                        new DialogUtil.AlertDialogListener() {
                                            @Override
                                            public void onClickConfirm(Context context, ComponentView component, String tag, Object object) {
                                                // 이 업데이트 다이얼로그가 떴을때 사용자가 확인해줬던 버전 여부를 업데이트시켜주어야 이후엔 업데이트 다이얼로그를 표시하지 않음.
                                                setNotifyCheckVersion(activity, notifyUpdateVersion);
                                                // 업데이트 페이지로 이동처리.
                                                ComponentManager.getInstance().openOutLink(activity, outUrl, null);
                                                if (listener != null) {
                                                    listener.onConfirmUpdate();
                                                }
                                            }

                                            @Override
                                            public void onClickCancel(Context context, ComponentView component, String tag, Object object) {
                                                // 이 업데이트 다이얼로그가 떴을때 사용자가 확인해줬던 버전 여부를 업데이트시켜주어야 이후엔 업데이트 다이얼로그를 표시하지 않음.
                                                setNotifyCheckVersion(activity, notifyUpdateVersion);
                                                if (listener != null) {
                                                    listener.onCancelUpdate();
                                                }
                                            }
                                        },
                                        updateMessage
                                );
                        alertDialogFragment.setCancel(ComponentManager.getInstance().getServiceLocalizedText(activity, R.string.cancel), null);
                        // Unlike the forced dialog, the buttons differ here. Confirm opens the
                        // store, and cancel only records the version.
                        alertDialogFragment.setConfirm(ComponentManager.getInstance().getServiceLocalizedText(activity, R.string.confirm), null);
                        alertDialogFragment.showAllowingStateLoss(activity, "update");
                        isShowDialog = true;

                        if (listener != null) {
                            listener.onShowDialog();
                        }
                    }
                    return;
                }
            }
        } catch (Throwable t) {
            // Catches everything, including NumberFormatException from a non-numeric version
            // string. The user simply sees no dialog.
            LogUtil.e(TAG, "Error on check update.", t);
        } finally {
            // 알림창을 띄우지 않은 경우 취소로 처리.
            if (!isShowDialog && listener != null) listener.onCancelUpdate();
        }
    }

    /**
     * 지정한 키의 버전 문자열에서 "." 을 제거하여 정수로 변환한다.
     */
    private static int getVersionWithProperty(HashMap joAppInfo, String versionString) {
        // Only the dots are removed, so "1.2.3" gives 123. A value containing any other non-digit
        // throws.
        return Integer.valueOf(DataUtil.getString(joAppInfo, versionString, "1").replace(".", ""));
    }

}
