package net.mivonor.components;
import android.view.View;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.util.DialogUtil;

/**
 * Component implements the click, long-click, dialog and data-load listener interfaces, so one
 * instance can be registered as the handler for its own views, dialogs and requests. The keys
 * below are compile-time constants, so javac copies their values into every class that uses them.
 * After changing a value, recompile the callers or they keep the old string.
 */
public class Component implements View.OnClickListener, View.OnLongClickListener, DialogUtil.AlertDialogListener, DialogUtil.SinglePickerDialogListener, DialogUtil.DatePickerDialogListener, DataLoadTask.RequestListener {
    /**
     * "@" is a prefix of every "@..." key in this class, so a startsWith check on it matches all
     * of them. An exact equals check matches only the bare "@".
     */
    public static final String COMPONENT_AT_KEY = "@";
    public static final String COMPONENT_AT_OBJECT_KEY = "@object";
    public static final String COMPONENT_AT_URL_KEY = "@url";
    public static final String COMPONENT_AT_HEADER_KEY = "@header";
    public static final String COMPONENT_AT_FOOTER_KEY = "@footer";
    public static final String COMPONENT_AT_HEADER_UNDERBAR_KEY = "@header_";
    public static final String COMPONENT_AT_FOOTER_UNDERBAR_KEY = "@footer_";
    public static final String COMPONENT_AT_ROW_KEY = "@row";
    public static final String COMPONENT_AT_SECTION_KEY = "@section";
    public static final String COMPONENT_AT_ITEM_KEY = "@item";
    public static final String COMPONENT_AT_FILTER_KEY = "@filter";
    public static final String COMPONENT_AT_DATE_KEY = "@date";
    public static final String COMPONENT_AT_SECTION_INDEX_NO_KEY = "@sectionIndexNo";
    public static final String COMPONENT_AT_SECTION_RANK_KEY = "@sectionRank";
    public static final String COMPONENT_AT_SECTION_ROWS_COUNT_KEY = "@sectionRowsCount";
    public static final String COMPONENT_AT_SECTION_COUNT_KEY = "@sectionCount";
    public static final String COMPONENT_AT_RANKING_KEY = "@ranking";
    public static final String COMPONENT_AT_LISTID_KEY = "@listId";
    public static final String COMPONENT_AT_REQUEST_URL_KEY = "@requestUrl";
    public static final String COMPONENT_AT_TIMESTAMP_KEY = "@timestamp";
    public static final String COMPONENT_AT_TAG_KEY = "@tag";
    public static final String COMPONENT_AT_INDEX_NO_KEY = "@indexNo";
    public static final String COMPONENT_AT_CONTENTS_KEY = "@contents";
    public static final String COMPONENT_AT_CONTENTS_MATCHER_KEY = "${@contents}";
    public static final String COMPONENT_AT_FOCUSED_KEY = "$focused";
    public static final String COMPONENT_AT_FOCUSED_MATCHER_KEY = "${@focused}";
    public static final String COMPONENT_AT_TEXT_LENGTH_KEY = "@textLength";
    public static final String COMPONENT_AT_PAGE_KEY = "@page";
    public static final String COMPONENT_AT_PAGE_ITEM_KEY = "@pageItem";
    public static final String COMPONENT_AT_PAGE_ROW_KEY = "@pageRow";
    public static final String COMPONENT_AT_AUTH_CHANGED = "@authChanged";
    public static final String COMPONENT_AT_DATA_LOADED_KEY = "@dataLoaded";
    /**
     * This is the bare "@" key wrapped the same way as the other matcher keys, giving "${@}".
     */
    public static final String COMPONENT_AT_SELF_CONTENTS_MATCHER_KEY = "${@}";
    /**
     * The "$" keys form a separate group from the "@" keys. A check for a leading "@" never
     * matches them.
     */
    public static final String COMPONENT_AT_WEB_VIEW_KEY = "$webview";
    public static final String COMPONENT_AT_SIDE_KEY = "$side";
    public static final String COMPONENT_AT_ROOT_KEY = "$root";
    public static final String COMPONENT_AT_PARENT_KEY = "$parent";
    public static final String COMPONENT_AT_WINDOW_KEY = "$window";
    public static final String COMPONENT_AT_PERMANENT_KEY = "$permanent";
    public static final String COMPONENT_AT_GLOBAL_KEY = "$global";
    public static final String COMPONENT_AT_CACHE_WEBVIEW_KEY = "$cacheWebView";
    public static final String COMPONENT_AT_CONTROLLER_KEY = "$controller";
    public static final String COMPONENT_AT_DIALOG_CALLER_KEY = "$dialogCaller";
    public static final String COMPONENT_AT_MID_KEY = "@mid";
    public static final String COMPONENT_AT_GID_KEY = "@gid";
    public static final String COMPONENT_AT_SID_KEY = "@sid";
    public static final String COMPONENT_AT_PARAMETER_KEY = "@parameter";
    public static final String COMPONENT_AT_API_TOKEN_KEY = "@apiToken";
    public static final String COMPONENT_AT_DEVICE_ID_KEY = "@deviceId";
    public static final String COMPONENT_AT_OS_KEY = "@os";
    public static final String COMPONENT_AT_SHARE_KEY = "@share";
    public static final String COMPONENT_AT_AUTHENTICATED_KEY = "@authenticated";
    public static final String COMPONENT_AT_API_TOKEN_HASH_KEY = "@apiTokenHash";
    public static final String COMPONENT_AT_PHONE_NUMBER_KEY = "@phoneNumber";
    public static final String COMPONENT_AT_SIM_COUNTRY_CODE_KEY = "@simCountryCode";
    public static final String COMPONENT_AT_SIM_COUNTRY_ISO_KEY = "@simCountryIso";
    public static final String COMPONENT_AT_NETWORK_COUNTRY_ISO_KEY = "@networkCountryIso";
    public static final String COMPONENT_AT_LINE1_NUMBER_KEY = "@line1Number";
    public static final String COMPONENT_AT_TIMEZONE_KEY = "@timezone";
    public static final String COMPONENT_AT_TIMEZONE_OFFSET_KEY = "@timezoneOffset";
    public static final String COMPONENT_AT_SCALE_KEY = "@scale";
    public static final String COMPONENT_AT_WIFI_CONNECTED_KEY = "@wifiConnected";
    public static final String COMPONENT_AT_NETWORK_CONNECTED_KEY = "@networkConnected";
    public static final String COMPONENT_AT_PUSH_ENABLED_KEY = "@pushEnabled";
    public static final String COMPONENT_AT_CAN_GO_BACK_KEY = "@canGoBack";
    public static final String COMPONENT_AT_CAN_GO_FORWARD_KEY = "@canGoForward";
    public static final String COMPONENT_AT_EPOCHTIME_KEY = "@epochTime";
    public static final String COMPONENT_AT_OS_VERSION_KEY = "@osVersion";
    public static final String COMPONENT_AT_APP_VERSION_KEY = "@appVersion";
    public static final String COMPONENT_AT_APP_VERSION_CODE_KEY = "@appVersionCode";
    public static final String COMPONENT_AT_SDK_VERSION_KEY = "@sdkVersion";
    public static final String COMPONENT_AT_CURRENT_URL_KEY = "@currentUrl";
    public static final String COMPONENT_AT_PREVIOUS_ACTIVITY_NAME_KEY = "@previousActivityName";
    public static final String COMPONENT_AT_CURRENT_ACTIVITY_NAME_KEY = "@currentActivityName";
    public static final String COMPONENT_AT_CACHE_DISPLAY_SIZE_KEY = "@cacheDisplaySize";
    public static final String COMPONENT_AT_SCREEN_WIDTH_KEY = "@screenWidth";
    public static final String COMPONENT_AT_SCREEN_HEIGHT_KEY = "@screenHeight";
    public static final String COMPONENT_AT_PUSH_TOKEN_KEY = "@pushToken";
    public static final String COMPONENT_AT_PUSH_TYPE_KEY = "@pushType";
    public static final String COMPONENT_AT_PUSH_KEY_KEY = "@pushKey";
    /**
     * These two keys share the first two characters and are each four characters long, including
     * the colon. A prefix length of 4 covers either one.
     */
    public static final String COMPONENT_AT_MM_COLON_KEY = "@MM:";
    public static final String COMPONENT_AT_ML_COLON_KEY = "@ML:";
    public static final String COMPONENT_AUTO_KEY = "auto";
    public static final String COMPONENT_APP_KEY = "app";
    public static final String COMPONENT_CALL_KEY = "call";
    public static final String COMPONENT_COPY_KEY = "copy";
    public static final String COMPONENT_APPCOMPONENT_KEY = "appComponent";
    public static final String COMPONENT_APPSIDECONTROLLER_KEY = "appSideController";
    public static final String COMPONENT_CACHE_KEY = "cache";
    public static final String COMPONENT_BACKGROUNDCOLOR_KEY = "backgroundColor";
    public static final String COMPONENT_ALPHA_KEY = "alpha";
    public static final String COMPONENT_COLOR_KEY = "color";
    public static final String COMPONENT_ALIGN_KEY = "align";
    public static final String COMPONENT_DISABLE_KEY = "disable";
    public static final String COMPONENT_DISABLED_KEY = "disabled";
    public static final String COMPONENT_DATE_PICKER_KEY = "datePicker";
    public static final String COMPONENT_APPINFO_KEY = "appInfo";
    public static final String COMPONENT_APPDATA_KEY = "appData";
    public static final String COMPONENT_APP_ID_KEY = "appID";
    /**
     * This differs from COMPONENT_AT_APP_VERSION_KEY only by the missing "@". The two are distinct
     * keys.
     */
    public static final String COMPONENT_APP_VERSION_KEY = "appVersion";
    public static final String COMPONENT_APPENV_KEY = "appenv";
    public static final String COMPONENT_APP_EXECUTE_KEY = "appExecute";
    public static final String COMPONENT_COMPLETE_KEY = "complete";
    public static final String COMPONENT_CLOSED_KEY = "closed";
    public static final String COMPONENT_CREATED_KEY = "created";
    public static final String COMPONENT_BLANK_TEXT_KEY = "blankText";
    public static final String COMPONENT_ALERT_KEY = "alert";
    public static final String COMPONENT_ACTION_KEY = "action";
    public static final String COMPONENT_BOTTOM_KEY = "bottom";
    public static final String COMPONENT_DATE_STRING_KEY = "dateString";
    /**
     * These are SimpleDateFormat patterns, where case matters: "MM" is month and "mm" is minutes.
     * Upper-case "MM" must stay.
     */
    public static final String COMPONENT_DATE_TYPE_YYYY_MM_DD_KEY = "yyyy-MM-dd";
    public static final String COMPONENT_DATE_TYPE_YYYY_MM_KEY = "yyyy-MM";
    public static final String COMPONENT_DATE_TYPE_YYYY_KEY = "yyyy";
    public static final String COMPONENT_COUNT_KEY = "count";
    public static final String COMPONENT_CHILD_COUNT_KEY = "childCount";
    public static final String COMPONENT_BACKGROUND_LOADING_KEY = "backgroundLoading";
    public static final String COMPONENT_CHILDS_KEY = "childs";
    public static final String COMPONENT_DECODING_KEY = "/@D";
    public static final String COMPONENT_DECODING_BASE64_KEY = "/@D:64";
    public static final String COMPONENT_BASE_URL_KEY = "baseUrl";
    public static final String COMPONENT_BGIMAGE_KEY = "bgImage";
    public static final String COMPONENT_BGCOLOR_KEY = "bgColor";
    public static final String COMPONENT_COOKIE_KEY = "cookie";
    public static final String COMPONENT_COOKIES_KEY = "cookies";
    public static final String COMPONENT_COOKIE_DOMAIN_KEY = "cookieDomain";
    public static final String COMPONENT_DATA_ROOT_KEY = "dataRoot";
    public static final String COMPONENT_DATANAME_KEY = "dataName";
    public static final String COMPONENT_DATAGROUP_KEY = "dataGroup";
    public static final String COMPONENT_DATAURL_KEY = "dataUrl";
    public static final String COMPONENT_DISK_CACHE_KEY = "diskCache";
    public static final String COMPONENT_AUTO_MEASURE_KEY = "autoMeasure";
    public static final String COMPONENT_ADJUST_WIDTH = "adjustWidth";
    public static final String COMPONENT_ADJUST_HEIGHT = "adjustHeight";
    public static final String COMPONENT_CHANNEL_KEY = "channel";
    public static final String COMPONENT_CHANNEL_ID = "CHANNEL_ID";
    public static final String COMPONENT_AUTH_KEY = "auth";
    public static final String COMPONENT_APPURL_KEY = "appUrl";
    public static final String COMPONENT_ALIPAY_KEY = "alipay";
    public static final String COMPONENT_CENTER_CROP_KEY = "centerCrop";
    public static final String COMPONENT_CENTER_INSIDE_KEY = "centerInside";
    public static final String COMPONENT_ADJUST_BOUNDS = "adjustBounds";
    public static final String COMPONENT_BOLD_KEY = "bold";
    public static final String COMPONENT_ANIMATION_KEY = "animation";
    public static final String COMPONENT_APP_UPDATE_KEY = "appUpdate";
    public static final String COMPONENT_APP_UPDATE_NOTIFY_VERSION_KEY = "notifyVersion";
    public static final String COMPONENT_DEFAULT_FONT_KEY = "defaultFont";
    public static final String COMPONENT_DEREGISTER_KEY = "deregister";
    public static final String COMPONENT_ANIMATEDNAVIGATION_KEY = "animatedNavigation";
    public static final String COMPONENT_COMMAND_KEY = "command";
    public static final String COMPONENT_ACCEPT_LANGUAGE = "acceptLanguage";
    public static final String COMPONENT_ACTIVITY_SUFFIX_KEY = "Activity";
    public static final String COMPONENT_API_TOKEN_KEY = "__apiToken";
    public static final String COMPONENT_DEVICE_MODEL_KEY = "deviceModel";
    public static final String COMPONENT_DEVICE_ID_KEY = "deviceId";
    public static final String COMPONENT_DEVICE_TYPE_KEY = "deviceType";
    public static final String COMPONENT_DEVICE_TYPE_PHONE_KEY = "phone";
    public static final String COMPONENT_DEVICE_TYPE_TABLET_KEY = "tablet";
    public static final String COMPONENT_DPI_KEY = "dpi";
    public static final String COMPONENT_CODE_KEY = "code";
    public static final String COMPONENT_DELETE_KEY = "delete";
    public static final String COMPONENT_BRING_KEY = "bring";
    public static final String COMPONENT_DEFAULT_VIEWTYPE_KEY = "defaultViewType";
    public static final String COMPONENT_DIALOG_KEY = "dialog";
    public static final String COMPONENT_DIALOG_CANCELABLE = "cancelable";
    public static final String COMPONENT_ALWAYS_SHOW_EXTRA_VIEW_KEY = "alwaysShowExtraView";
    public static final String COMPONENT_CLEAR_VIEW_CACHE_KEY = "clearViewCache";
    public static final String COMPONENT_COMPONENTS_KEY = "components";
    public static final String COMPONENT_COMPONENT_KEY = "component";
    public static final String COMPONENT_BUTTON_KEY = "button";
    public static final String COMPONENT_DUPLICATION_KEY = "duplication";
    public static final String COMPONENT_COLUMN_KEY = "column";
    public static final String COMPONENT_EACH_KEY = "each";
    public static final String COMPONENT_AUTO_SCROLL_KEY = "autoScroll";
    public static final String COMPONENT_AUTO_SCROLL_DELAY_KEY = "autoScrollDelay";
    public static final String COMPONENT_BOUNCE_KEY = "bounce";
    public static final String COMPONENT_BOUNCE_THRESHOLD_KEY = "bounceThreshold";
    public static final String COMPONENT_CURSOR_VISIBLE_KEY = "cursorVisible";
    public static final String COMPONENT_CANCEL_KEY = "cancel";
    public static final String COMPONENT_CANCEL_TITLE_KEY = "cancelTitle";
    public static final String COMPONENT_CONFIRM_KEY = "confirm";
    public static final String COMPONENT_CONFIRM_TITLE_KEY = "confirmTitle";
    public static final String COMPONENT_CONTENTS_KEY = "contents";
    public static final String COMPONENT_CURRENCY_KEY = "currency";
    public static final String COMPONENT_DECIMAL_KEY = "decimal";
    public static final String COMPONENT_COMPARE_KEY = "compare";
    public static final String COMPONENT_DATA_LIMITS_KEY = "dataLimits";
    public static final String COMPONENT_COMPLETED_KEY = "completed";
    public static final String COMPONENT_COLLECTION_KEY = "collection";
    public static final String COMPONENT_CACHE_URL_KEY = "cacheUrl";
    public static final String COMPONENT_CACHE_URL_DELAY_KEY = "cacheUrlDelay";
    public static final String COMPONENT_COLUMNS_KEY = "columns";
    public static final String COMPONENT_BACK_STACK_KEY = "backStack";
    public static final String COMPONENT_ABSOLUTE_KEY = "absolute";
    public static final String COMPONENT_CHANGE_PROPERTIES_KEY = "changeProperties";
    public static final String COMPONENT_CHANGE_SERVICE_AREA_KEY = "changeServiceArea";
    public static final String COMPONENT_CHANGE_SERVICE_ID_KEY = "changeServiceId";
    public static final String COMPONENT_CIRCLE_PAGE_INDICATOR_KEY = "circlePageIndicator";
    public static final String COMPONENT_DELAY_KEY = "delay";
    public static final String COMPONENT_DATALOADED_KEY = "dataLoaded";
    public static final String COMPONENT_CURRENT_AGE_KEY = "currentAge";
    public static final String COMPONENT_CLEAR_KEY = "clear";
    public static final String COMPONENT_CLEAR_ITEMS_KEY = "clearItems";
    public static final String COMPONENT_BASELINE_KEY = "baseline";
    /**
     * COMPONENT_BIRTH_YEAR, _MONTH and _DAY hold the same strings as their "_KEY" twins below.
     * Equal literals are interned, so the pairs are interchangeable even under ==. Changing only
     * one of a pair splits them.
     */
    public static final String COMPONENT_BIRTH_YEAR = "birth_year";
    public static final String COMPONENT_BIRTH_MONTH = "birth_month";
    public static final String COMPONENT_BIRTH_DAY = "birth_day";
    public static final String COMPONENT_BIRTH_YEAR_KEY = "birth_year";
    public static final String COMPONENT_BIRTH_MONTH_KEY = "birth_month";
    public static final String COMPONENT_BIRTH_DAY_KEY = "birth_day";
    public static final String COMPONENT_CHANGE_TRACKING_KEY = "changeTracking";
    public static final String COMPONENT_DX_KEY = "dx";
    public static final String COMPONENT_DY_KEY = "dy";
    public static final String COMPONENT_DRAGGING_KEY = "dragging";
    public static final String COMPONENT_DATA_METHOD_KEY = "dataMethod";
    public static final String COMPONENT_DATA_MAPPER_KEY = "dataMapper";
    public static final String COMPONENT_DISPCD = "DISPCD";
    public static final String COMPONENT_DISPCD_VALUE = "40000";
    public static final String ANIM = "anim";
    public static final String CACHE_SCHEME = "cache://";
    /**
     * "UTF-8" is a charset name accepted by Charset.forName and URLEncoder. Replacing it with an
     * unsupported name throws UnsupportedCharsetException or UnsupportedEncodingException at the
     * call site.
     */
    public static final String CHARSET = "UTF-8";
    /**
     * Android names nine-patch images with ".9.png". A file ending in ".9.png" also ends in
     * ".png", so test this suffix before any plain ".png" check.
     */
    public static final String COMPONENT_9PATCH_EXTENTION_KEY = ".9.png";
    public static final String COMPONENT_ANIMATION_DURATION = "duration";
    public static final String COMPONENT_ANIMATION_FRAME_KEY = "frame";
    public static final String COMPONENT_ARRAY_KEY = "array";
    public static final String COMPONENT_BLUR_KEY = "blur";
    public static final String COMPONENT_CENTER_KEY = "center";
    public static final String COMPONENT_CENTER_X_KEY = "centerX";
    public static final String COMPONENT_CENTER_Y_KEY = "centerY";
    /**
     * The three FLAG_* values below are the field names of WindowManager.LayoutParams flags. They
     * are strings, not flag bits, so they must match those names exactly to be mapped to the int
     * values.
     */
    public static final String COMPONENT_CLEAR_FLAGS_KEY = "clearFlags";
    public static final String COMPONENT_CLEAR_FLAG_LAYOUT_INSET_DECOR = "FLAG_LAYOUT_INSET_DECOR";
    public static final String COMPONENT_CLEAR_FLAG_LAYOUT_IN_SCREEN = "FLAG_LAYOUT_IN_SCREEN";
    public static final String COMPONENT_CLEAR_FLAG_LAYOUT_NO_LIMITS = "FLAG_LAYOUT_NO_LIMITS";
    public static final String COMPONENT_CLEAR_FOCUS_KEY = "clearFocus";
    public static final String COMPONENT_CLOSE_KEY = "close";
    public static final String COMPONENT_CONDITION_KEY = "condition";
    public static final String COMPONENT_CREATE_KEY = "create";
    public static final String COMPONENT_DATACOMPLETED_KEY = "dataCompleted";
    public static final String COMPONENT_DATAFAILED_KEY = "dataFailed";
    public static final String COMPONENT_DATAGROUPNAMES_KEY = "dataGroupNames";
    public static final String COMPONENT_DATANAMES_KEY = "dataNames";
    public static final String COMPONENT_DATA_CONDITION_KEY = "dataCondition";
    public static final String COMPONENT_DATA_KEY = "data";
    public static final String COMPONENT_DATA_RANDOM_KEY = "dataRandom";
    public static final String COMPONENT_DATA_SUCCESS_KEY = "dataSuccess";
    public static final String COMPONENT_DATE_FORMAT_KEY = "/@DT:";
    public static final String COMPONENT_DELETEROW_KEY = "deleteRow";
    public static final String COMPONENT_DESELECT_KEY = "deselect";
    /**
     * Direction values are lower case. String.equals is case-sensitive, so "Up" does not match
     * "up".
     */
    public static final String COMPONENT_DIRECTION_DOWN = "down";
    public static final String COMPONENT_DIRECTION_KEY = "direction";
    public static final String COMPONENT_DIRECTION_LEFT = "left";
    public static final String COMPONENT_DIRECTION_RIGHT = "right";
    public static final String COMPONENT_DIRECTION_UP = "up";
    public static final String COMPONENT_DIVIDER_COLOR_KEY = "dividerColor";
    public static final String COMPONENT_DIVIDER_HEIGHT_KEY = "dividerHeight";
    public static final String COMPONENT_DOMAIN_KEY = "domain";
    public static final String COMPONENT_DONE_KEY = "done";
    public static final String COMPONENT_DOWNLOADLINKS_KEY = "downloadLinks";
    public static final String COMPONENT_DOWNLOAD_KEY = "download";
}
