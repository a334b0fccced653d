/*
 * Backs a ComponentView with its property map and its data: it turns the properties into layout
 * params, padding, backgrounds, listeners and event receivers, and turns the data into visibility,
 * selection, enabled state and variable resources. initialize runs the build in a fixed order and
 * ends in setContents, where new data is narrowed by "dataName", merged into mContents, renamed by
 * "dataMapper" and then applied to the view. updateContents then pushes the merged mContents on to
 * child components that have no "dataUrl". loadData and loadAction send a URI either to local
 * storage or to a RequestLoadTask, and the load callbacks feed the result back through
 * updateContents and run the configured executors. order() sends named commands to the data-path
 * helpers or to the view. The static helpers read, insert, update and remove values along
 * '>'-separated paths in nested HashMap and ArrayList trees.
 */
package net.mivonor.components;

import android.view.View;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.util.DialogUtil;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import org.json.JSONException;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import net.mivonor.activity.ComponentActivity;
import net.mivonor.net.HttpRequest;
import net.mivonor.util.UIUtil;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.view.Gravity;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import java.io.File;
import net.mivonor.images.BlurTransformation;
import net.mivonor.util.ImageUtil;
import net.mivonor.util.StringUtil;
import android.widget.EditText;
import java.util.Arrays;
import java.util.Date;
import java.util.Map.Entry;
import net.mivonor.components.util.DataLoadTask.RequestType;
import net.mivonor.components.util.FileLoadTask;
import net.mivonor.net.ErrorCode;
import net.mivonor.util.StorageUtil;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.ViewPropertyAnimator;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import net.mivonor.util.KeyboardUtil;
import net.mivonor.util.MessageUtil;
import net.mivonor.view.overscroll.IOverScrollDecor;

public class Component implements View.OnClickListener, View.OnLongClickListener, DialogUtil.AlertDialogListener, DialogUtil.SinglePickerDialogListener, DialogUtil.DatePickerDialogListener, DataLoadTask.RequestListener {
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
    /**
     * The "${...}" spellings are placeholders; applySizeToLayoutParams treats any width or height
     * that starts with "${" as a size to resolve later against contents.
     */
    public static final String COMPONENT_AT_CONTENTS_MATCHER_KEY = "${@contents}";
    public static final String COMPONENT_AT_FOCUSED_KEY = "$focused";
    public static final String COMPONENT_AT_FOCUSED_MATCHER_KEY = "${@focused}";
    public static final String COMPONENT_AT_TEXT_LENGTH_KEY = "@textLength";
    public static final String COMPONENT_AT_PAGE_KEY = "@page";
    public static final String COMPONENT_AT_PAGE_ITEM_KEY = "@pageItem";
    public static final String COMPONENT_AT_PAGE_ROW_KEY = "@pageRow";
    public static final String COMPONENT_AT_AUTH_CHANGED = "@authChanged";
    public static final String COMPONENT_AT_DATA_LOADED_KEY = "@dataLoaded";
    public static final String COMPONENT_AT_SELF_CONTENTS_MATCHER_KEY = "${@}";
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
     * onDateSet writes the picked year, month and day into contents under these three names, and
     * the formatted text under "dateString". The *_KEY twins below hold the same strings.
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
    public static final String CHARSET = "UTF-8";
    public static final String COMPONENT_9PATCH_EXTENTION_KEY = ".9.png";
    public static final String COMPONENT_ANIMATION_DURATION = "duration";
    public static final String COMPONENT_ANIMATION_FRAME_KEY = "frame";
    public static final String COMPONENT_ARRAY_KEY = "array";
    public static final String COMPONENT_BLUR_KEY = "blur";
    public static final String COMPONENT_CENTER_KEY = "center";
    public static final String COMPONENT_CENTER_X_KEY = "centerX";
    public static final String COMPONENT_CENTER_Y_KEY = "centerY";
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

    public static final String COMPONENT_ON_VIEW_START_KEY = "onViewStart";
    public static final String COMPONENT_ON_VIEW_UNLOAD_KEY = "onViewUnload";
    public static final String COMPONENT_ON_VIEW_WILL_APPEAR_KEY = "onViewWillAppear";
    public static final String COMPONENT_ON_VIEW_WILL_DISAPPEAR_KEY = "onViewWillDisappear";
    public static final String COMPONENT_OPACITY_KEY = "opacity";
    public static final String COMPONENT_OPEN_KEY = "open";
    public static final String COMPONENT_OPTION_KEY = "option";
    public static final String COMPONENT_ORDER_KEY = "order";
    public static final String COMPONENT_ORIENTATION_KEY = "orientation";
    public static final String COMPONENT_OS_KEY = "os";
    public static final String COMPONENT_OS_VERSION_KEY = "osVersion";
    public static final String COMPONENT_OUTLINK_KEY = "^";
    public static final String COMPONENT_PADDING_BOTTOM_KEY = "paddingBottom";
    public static final String COMPONENT_PADDING_KEY = "padding";
    public static final String COMPONENT_PADDING_LEFT_KEY = "paddingLeft";
    public static final String COMPONENT_PADDING_RIGHT_KEY = "paddingRight";
    public static final String COMPONENT_PADDING_ROW_LEFT_KEY = "paddingRowLeft";
    public static final String COMPONENT_PADDING_ROW_RIGHT_KEY = "paddingRowRight";
    public static final String COMPONENT_PADDING_TOP_KEY = "paddingTop";
    public static final String COMPONENT_PAGE_COLOR_KEY = "pageColor";
    public static final String COMPONENT_PAGE_NO_KEY = "pageNo";
    public static final String COMPONENT_PAGE_SIZE_KEY = "pageSize";
    public static final String COMPONENT_PAGE_SIZE_PARAM_KEY = "pageSizeParam";
    public static final String COMPONENT_PAGING_KEY = "paging";
    public static final String COMPONENT_PAGING_DATALOADED_KEY = "pagingDataLoaded";
    public static final String COMPONENT_PAGING_THRESHOLD_KEY = "pagingThreshold";
    public static final String COMPONENT_PARAMETER_KEY = "parameter";
    public static final String COMPONENT_PARENT_KEY = "parent";
    public static final String COMPONENT_PASSWD = "passwd";
    public static final String COMPONENT_PASSWORD = "password";
    public static final String COMPONENT_PATH_KEY = "path";
    public static final String COMPONENT_PAYMENT_KEY = "payment";
    public static final String COMPONENT_PCACHE_BASE_URL_KEY = "pcacheBaseUrl";
    public static final String COMPONENT_PERCENT_KEY = "percent";
    public static final String COMPONENT_PERMANENT_KEY = "permanent";
    public static final String COMPONENT_PHONE = "phone";
    public static final String COMPONENT_PICKER_KEY = "picker";
    public static final String COMPONENT_PICKER_RANGE_KEY = "range";
    public static final String COMPONENT_PLACEHOLDER_KEY = "placeHolder";
    public static final String COMPONENT_PLAYSTORE_URL_KEY = "playstoreUrl";
    public static final String COMPONENT_POPUP = "popup";
    public static final String COMPONENT_POSITION_KEY = "position";
    public static final String COMPONENT_POST_KEY = "POST";
    public static final String COMPONENT_PREFIX_KEY = "prefix";
    public static final String COMPONENT_PREF_PRELOAD_KEY = "preload";
    public static final String COMPONENT_PRELOAD_KEY = "preload";
    public static final String COMPONENT_PRELOAD_URL = "PRELOAD_URL";   //preload url
    public static final String COMPONENT_PRELOAD_URL_KEY = "preload_url";
    public static final String COMPONENT_PREVIOUS_KEY = "previous";
    public static final String COMPONENT_PROFILE_KEY = "profile";
    public static final String COMPONENT_PROF_IMG = "prof_img";
    public static final String COMPONENT_PROGRESSBAR_KEY = "progressbar";
    public static final String COMPONENT_PROGRESSBAR_STYLE_HORIZONTAL_KEY = "progressBarStyleHorizontal";
    public static final String COMPONENT_PROGRESSBAR_STYLE_INVERSE_KEY = "progressBarStyleInverse";
    public static final String COMPONENT_PROGRESSBAR_STYLE_LARGE_INVERSE_KEY = "progressBarStyleLargeInverse";
    public static final String COMPONENT_PROGRESSBAR_STYLE_LARGE_KEY = "progressBarStyleLarge";
    public static final String COMPONENT_PROGRESSBAR_STYLE_SMALL_INVERSE_KEY = "progressBarStyleSmallInverse";
    public static final String COMPONENT_PROGRESSBAR_STYLE_SMALL_KEY = "progressBarStyleSmall";
    public static final String COMPONENT_PROGRESS_IMAGE_KEY = "progressImage";
    public static final String COMPONENT_PROPERTIES_KEY = "properties";
    public static final String COMPONENT_PUSH_APP_ID_KEY = "pushAppId";
    public static final String COMPONENT_PUSH_BASE_URL_KEY = "pushBaseUrl";
    public static final String COMPONENT_PUSH_DETAIL_URL_KEY = "pushDetailUrl";
    public static final String COMPONENT_PUSH_ENABLE_GCM_KEY = "pushEnableGcm";
    public static final String COMPONENT_PUSH_ENABLE_POLLING_KEY = "pushEnablePolling";
    public static final String COMPONENT_PUSH_KEY = "push";
    public static final String COMPONENT_PUSH_POLLING_MESSAGE_URL_KEY = "pushPollingMessageUrl";
    public static final String COMPONENT_PUSH_READ_URL_KEY = "pushReadUrl";
    public static final String COMPONENT_QUERYSTRING_KEY = "queryString";
    public static final String COMPONENT_QUERY_KEY = "query";
    public static final String COMPONENT_RADIUS_KEY = "radius";
    public static final String COMPONENT_RANDOM_KEY = "random";
    public static final String COMPONENT_RANGE_KEY = "range";
    public static final String COMPONENT_RANKING_KEY = "ranking";
    public static final String COMPONENT_RATING_BAR_KEY = "rating";
    public static final String COMPONENT_RATIO_BACKWARD_KEY = "ratioBackward";
    public static final String COMPONENT_RATIO_FORWARD_KEY = "ratioForward";
    public static final String COMPONENT_REFERRER_KEY = "referrer";
    public static final String COMPONENT_REFRESH_KEY = "refresh";
    public static final String COMPONENT_REGEX_KEY = "regex";
    public static final String COMPONENT_RELATIVE_KEY = "relative";
    public static final String COMPONENT_RELOADROW_KEY = "reloadRow";
    public static final String COMPONENT_RELOAD_KEY = "reload";
    public static final String COMPONENT_REPEAT_XY_KEY = "repeat_xy";
    public static final String COMPONENT_REPEAT_X_KEY = "repeat_x";
    public static final String COMPONENT_REPEAT_Y_KEY = "repeat_y";
    public static final String COMPONENT_REPLACE_FIRST_KEY = "replaceFirst";
    public static final String COMPONENT_REPLACE_KEY = "replace";
    public static final String COMPONENT_REQUEST_FOCUS_KEY = "requestFocus";
    public static final String COMPONENT_REQUEST_KEY = "request";
    public static final String COMPONENT_RESET_KEY = "reset";
    public static final String COMPONENT_RESOURCE_KEY = "resource";
    public static final String COMPONENT_RESPONSE_KEY = "response";
    public static final String COMPONENT_RESTART_AUTO_SCROLL_KEY = "restartAutoScroll";
    public static final String COMPONENT_RESTART_KEY = "restart";
    public static final String COMPONENT_RESULT_KEY = "result";
    public static final String COMPONENT_RES_KEY = "res";
    public static final String COMPONENT_RETURNKEYTYPE_KEY = "returnKeyType";
    public static final String COMPONENT_RETURN_KEY = "return";
    public static final String COMPONENT_REUSE_KEY = "reuse";
    public static final String COMPONENT_RIGHTVIEW_KEY = "rightView";
    public static final String COMPONENT_RIGHT_KEY = "right";
    public static final String COMPONENT_ROOT_KEY = "root";
    public static final String COMPONENT_ROTATION_KEY = "rotation";
    public static final String COMPONENT_ROUNDCORNER_KEY = "roundCorner";
    public static final String COMPONENT_ROUTE_KEY = "route";
    public static final String COMPONENT_ROWSCOUNT_KEY = "rowsCount";
    public static final String COMPONENT_ROW_KEY = "row";
    public static final String COMPONENT_RUNAWAY_KEY = "runaway";
    public static final String COMPONENT_SAVE_IMAGE_KEY = "saveImage";
    public static final String COMPONENT_SAVE_KEY = "save";
    public static final String COMPONENT_SCALETYPE_KEY = "scaleType";
    public static final String COMPONENT_SCALE_KEY = "scale";
    public static final String COMPONENT_SCALE_X_KEY = "scaleX";
    public static final String COMPONENT_SCALE_Y_KEY = "scaleY";
    public static final String COMPONENT_SCHEME_KEY = "scheme";
    public static final String COMPONENT_SCIENTIFIC_KEY = "scientific";
    public static final String COMPONENT_SCRIPT_KEY = "script";
    public static final String COMPONENT_SCROLL_CIRCULATION_KEY = "circulation";
    public static final String COMPONENT_SCROLL_CLIP_TO_PADDING_KEY = "clipToPadding";
    public static final String COMPONENT_SCROLL_CURRENT_POSITION_KEY = "@currentPosition";
    public static final String COMPONENT_SCROLL_HORIZONTAL_KEY = "scroll-horizontal";
    public static final String COMPONENT_SCROLL_KEY = "scroll";
    public static final String COMPONENT_SCROLL_OFFSET_KEY = "offset";
    public static final String COMPONENT_SCROLL_OFF_SCREEN_LIMIT_KEY = "pageLimit";
    public static final String COMPONENT_SCROLL_PAGE_KEY = "page";
    public static final String COMPONENT_SCROLL_PAGE_MARGIN_KEY = "pageMargin";
    public static final String COMPONENT_SCROLL_VELOCITY_X = "scrollVelocityX";
    public static final String COMPONENT_SCROLL_VELOCITY_Y = "scrollVelocityY";
    public static final String COMPONENT_SCROLL_VERTICAL_KEY = "scroll-vertical";
    public static final String COMPONENT_SEARCHING_LOGDATA_KEY = "searchingLogData";
    public static final String COMPONENT_SEARCH_BASE_URL_KEY = "searchBaseUrl";
    public static final String COMPONENT_SEARCH_KEY = "search";
    public static final String COMPONENT_SEARCH_URL_KEY = "searchUrl";
    public static final String COMPONENT_SECTIONNAME_KEY = "sectionName";
    public static final String COMPONENT_SECTIONS_KEY = "sections";
    public static final String COMPONENT_SECTION_ENABLED_KEY = "sectionEnabled";
    public static final String COMPONENT_SELECTABLE_KEY = "selectable";
    public static final String COMPONENT_SELECTED_KEY = "selected";
    public static final String COMPONENT_SELECT_KEY = "select";
    public static final String COMPONENT_SEND_KEY = "send";
    public static final String COMPONENT_SET_KEY = "set";
    public static final String COMPONENT_SET_PROGRESS_KEY = "setProgress";
    public static final String COMPONENT_SET_SECONDARY_PROGRESS_KEY = "setSecondaryProgress";
    public static final String COMPONENT_SHADOW_KEY = "shadow";
    public static final String COMPONENT_SHARE_KEY = "share";
    public static final String COMPONENT_SHORT_KEY = "short";
    public static final String COMPONENT_SHOULD_START_KEY = "shouldStart";
    public static final String COMPONENT_SHOW_KEY = "show";
    public static final String COMPONENT_SHOW_KEYBOARD_KEY = "showKeyboard";
    public static final String COMPONENT_SID_KEY = "sid";
    public static final String COMPONENT_SIZE_KEY = "size";
    public static final String COMPONENT_SKIP_CHILD_ON_HIDDEN_KEY = "skipChildOnHidden";
    public static final String COMPONENT_SKIP_ON_EMPTY_SECTION_KEY = "skipOnEmptySection";
    public static final String COMPONENT_SKIP_TEXT_ON_HIDDEN_KEY = "skipTextOnHidden";
    public static final String COMPONENT_SNAP_KEY = "snap";
    public static final String COMPONENT_SORT_KEY = "sort";
    public static final String COMPONENT_SOURCE_KEY = "source";
    public static final String COMPONENT_SOURCE_POSITION_KEY = "sourcePosition";
    public static final String COMPONENT_SPECIALTEXT_KEY = "specialText";
    public static final String COMPONENT_SPECIAL_FACTOR_KEY = "specialFactor";
    public static final String COMPONENT_SPELLOUT_KEY = "spellOut";
    public static final String COMPONENT_START_KEY = "start";
    public static final String COMPONENT_START_POSITION_KEY = "startPosition";
    public static final String COMPONENT_STATUS_KEY = "status";
    public static final String COMPONENT_STICKY_SECTION_HEADER = "stickySectionHeader";
    public static final String COMPONENT_STOP_AUTO_SCROLL_KEY = "stopAutoScroll";
    public static final String COMPONENT_STOP_KEY = "stop";
    public static final String COMPONENT_STRIKE_KEY = "strike";
    public static final String COMPONENT_STROKE_COLOR_KEY = "strokeColor";
    public static final String COMPONENT_STROKE_WIDTH_KEY = "strokeWidth";
    public static final String COMPONENT_STYLE_KEY = "style";
    public static final String COMPONENT_SUCCESS_KEY = "success";
    public static final String COMPONENT_SWIPE_HORIZONTAL_KEY = "swipe-horizontal";
    public static final String COMPONENT_SWIPE_VERTICAL_KEY = "swipe-vertical";
    public static final String COMPONENT_SYMBOL_KEY = "symbol";
    public static final String COMPONENT_TABLE_KEY = "table";
    public static final String COMPONENT_TAG_KEY = "tag";
    public static final String COMPONENT_TAIL_KEY = "tail";
    public static final String COMPONENT_TARGET_KEY = "target";
    public static final String COMPONENT_TEMPLATES_KEY = "templates";
    public static final String COMPONENT_TEMPLATE_EX_KEY = "template!";
    public static final String COMPONENT_TEMPLATE_KEY = "template";
    public static final String COMPONENT_TERMINATE_KEY = "terminate";
    public static final String COMPONENT_TEXTALIGN_KEY = "textAlign";
    public static final String COMPONENT_TEXTPADDING_BOTTOM_KEY = "textPaddingBottom";
    public static final String COMPONENT_TEXTPADDING_KEY = "textPadding";
    public static final String COMPONENT_TEXTPADDING_LEFT_KEY = "textPaddingLeft";
    public static final String COMPONENT_TEXTPADDING_RIGHT_KEY = "textPaddingRight";
    public static final String COMPONENT_TEXTPADDING_TOP_KEY = "textPaddingTop";
    public static final String COMPONENT_TEXT_KEY = "text";
    public static final String COMPONENT_THUMBNAIL_KEY = "thumbnail";
    public static final String COMPONENT_TILEMODE_KEY = "tileMode";
    public static final String COMPONENT_TITLE_KEY = "title";
    public static final String COMPONENT_TOAST_KEY = "toast";
    public static final String COMPONENT_TOGGLE_ENABLE_KEY = "toggleEnable";
    public static final String COMPONENT_TOGGLE_KEYBOARD_KEY = "toggleKeyboard";
    public static final String COMPONENT_TOGGLE_SELECT_KEY = "toggleSelect";
    public static final String COMPONENT_TOGGLE_VISIBILITY_KEY = "toggleVisibility";
    public static final String COMPONENT_TOP_BUTTON = "topButton";
    public static final String COMPONENT_TOP_BUTTON_APPEAR_POSITION = "topButtonAppearPosition";
    public static final String COMPONENT_TOP_KEY = "top";
    public static final String COMPONENT_TOUCH_PRIORITY_KEY = "touchPriority";
    public static final String COMPONENT_TO_KEY = "to";
    public static final String COMPONENT_TRACKING_KEY = "tracking";
    public static final String COMPONENT_TRANSITION_X_KEY = "transitionX";
    public static final String COMPONENT_TRANSITION_Y_KEY = "transitionY";
    public static final String COMPONENT_TRANSITION_Z_KEY = "transitionZ";
    public static final String COMPONENT_TRUE_KEY = "true";
    public static final String COMPONENT_TYPE_KEY = "type";
    public static final String COMPONENT_UNDERLINE_KEY = "underline";
    public static final String COMPONENT_UNLOCK_KEY = "unlock";
    public static final String COMPONENT_UPDATEROW_KEY = "updateRow";
    public static final String COMPONENT_UPDATE_KEY = "update";
    public static final String COMPONENT_UPDATE_URL_KEY = "updateUrl";
    public static final String COMPONENT_UPLOADEDFILE_KEY = "uploadedfile";
    public static final String COMPONENT_URL_ENCODING_KEY = "urlEncoding";
    public static final String COMPONENT_URL_KEY = "url";
    public static final String COMPONENT_USE_ONLY_OPTION_CONTENTS_KEY = "useOnlyOptionContents";
    public static final String COMPONENT_VALUE_KEY = "value";
    public static final String COMPONENT_VIEWPORT = "viewport";
    public static final String COMPONENT_VIEW_KEY = "view";
    public static final String COMPONENT_VIEW_LAYOUT_KEY = "viewLayout";
    public static final String COMPONENT_VISIBILITY_KEY = "visibility";
    public static final String COMPONENT_VISIBLE_KEY = "visible";
    public static final String COMPONENT_WATERFALL_KEY = "waterfall";
    public static final String COMPONENT_WEBURL_KEY = "webUrl";
    public static final String COMPONENT_WEBVIEW_KEY = "webview";
    public static final String COMPONENT_WEBVIEW_RESUME_URL_KEY = "webViewResumeUrl";
    public static final String COMPONENT_WIDTH_KEY = "width";
    public static final String COMPONENT_WIDTH_SCALE_KEY = "widthScale";
    public static final String COMPONENT_WINDOW_SOFTINPUT_MODE_KEY = "windowSoftInputMode";
    public static final String COMPONENT_Y_KEY = "y";
    public static final String COMPONENT_ZOOM_KEY = "zoom";

    public static final String MEMORY_SCHEME = "memory://";
    public static final String LOCAL_SCHEME  = "local://";
    public static final String FILE_SCHEME = "file://";
    public static final String EXTERNAL_FILE_SCHEME = "file://external";
    public static final String RESOURCE_SCHEME = "resource://";

    public static final int REQUEST_CODE_COMPONENT = 1000;
    public static final int RESULT_CODE_OK = 2000;
    public static final int RESULT_CODE_CANCEL = 2001;
    public static final int RESULT_CODE_REFRESH_NEEDED = 2002;
    public static final int RESULT_CODE_EXECUTE = 2003;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 1001;
    public static final int REQUEST_CODE_PICK_FROM_ALBUM = 1002;
    public static final int REQUEST_CODE_CROP_FROM_IMAGE = 1003;
    public static final int PERMISSION_CAMERA = 0;
    public static final int PERMISSION_ALBUM = 1;
    public static final int PERMISSION_RECORD_AUDIO = 2;
    public static final int PERMISSION_READ_PHONE_STATE = 3;
    public static final int PERMISSION_RECEIVE_SMS = 4;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 5;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 6;

    /**
     * Set when "sort" is the plain string "fixed"; the other sort types, defined further down,
     * come from a "sort" map.
     */
    public static final int SORT_TYPE_FIXED = 1;

    public static final String DRAWABLE = "drawable";

    public static final int DEFAULT_VIEWPORT = 720;

    public static final String HEIGHT_MATCHER_KEY = "${height}";

    public static final String SERVICE_ID_LNF = "lnf";
    public static final String SERVICE_ID_SINGAPORE = "sg";
    public static final String SERVICE_ID_HONGKONG = "hk";
    public static final String SERVICE_ID_TAIWAN = "tw";
    public static final String SERVICE_ID_MACAO = "mo";
    public static final String SERVICE_ID_CHINA = "cn";
    public static final String SERVICE_ID_ASIA = "asia";

    public static final int DATE_FORMAT_TYPE_SIMPLE = 0;
    public static final int DATE_FORMAT_TYPE_DASH = 1;
    public static final int DATE_FORMAT_TYPE_DOT = 2;

    public static final int REQUEST_TYPE_DATA_LOAD = 1;
    public static final int REQUEST_TYPE_ACTION_LOAD = 2;
    public static final int REQUEST_TYPE_PAGE_LOAD = 3;


	public static final String TAG = "Component";

	/**
	 * Evaluated once when the class loads, from the SDK level of the running device.
	 */
	public static final boolean SUPPORT_JELLYBEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	public static final boolean SUPPORT_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	/**
	 * A fixed locale, independent of the device's language setting.
	 */
	public static final Locale LOCALE = Locale.US;
	/**
	 * An optional sign followed by digits: "3", "+3" and "-1" match, while "1.5", "" and "a3" do
	 * not. The data-path helpers use it to decide whether a path segment indexes an ArrayList or
	 * keys a HashMap.
	 */
	public static final Pattern sPatternInteger = Pattern.compile("[\\+-]?\\d+");

	/**
	 * Sort types parsed from the "type" of a "sort" map in setProperties. An absent "sort" or an
	 * unknown type leaves the field at its initial SORT_TYPE_NONE.
	 */
	public static final int SORT_TYPE_NONE = 0;
	public static final int SORT_TYPE_TABLE = 2;
	public static final int SORT_TYPE_GRID = 3;
	public static final int SORT_TYPE_GRID_FULL = 4;

    public static final String WIDTH_MATCHER_KEY = "${width}";
	public static final String STORAGE_SCHEME = "storage://";

	/**
	 * Splits on runs of spaces, tabs, line breaks, '/', '|' or ','. For example "10 20,30/40"
	 * gives four parts, which padding and margin read as top, right, bottom, left.
	 */
	public static final Pattern sPatternSplitPosition = Pattern.compile("[ \t\r\n/|,]+");
	/**
	 * Matches a filter such as '${type}' = 'A', capturing the name inside "${...}" as group 1 and
	 * the quoted value as group 2.
	 */
	public static final Pattern sPatternFilterExpression = Pattern.compile("'\\$\\{([^{}]+)\\}'[ \t]*=[ \t]*'([^'\"]+)'");
	/**
	 * order() uses find(), not matches(), so any order containing one of these words, such as
	 * "insertItem" or "reinsertItem", takes the data-operation branch.
	 */
	public static final Pattern sPatternDataOperation = Pattern.compile("(insert|update|delete|move)Item");
	/**
	 * Two digit runs separated by whitespace, such as "2 5". order() builds no data key from a
	 * position string of this form.
	 */
	public static final Pattern sPatternDataPosition = Pattern.compile("([0-9]+)[ \t\r\n]+([0-9]+)");
	/**
	 * Separator for data paths: "items>+0>title" splits into the segments "items", "+0" and
	 * "title".
	 */
	public static final Pattern sPatternHeirarchy = Pattern.compile(">");
	public static final Pattern sPatternComma = Pattern.compile(",");
	public static final Pattern sPatternSlash = Pattern.compile("/");
	public static final Pattern sPatternEqual = Pattern.compile("=");

	public static final int COMPONENT_LC_COLON_LENGTH = "lc:".length();
	public static final int COMPONENT_AT_ML_COLON_LENGTH = "@ML:".length();
	public static final int COMPONENT_AT_MM_COLON_LENGTH = "@MM:".length();

	/**
	 * Maps a "from-to" edge pair to a RelativeLayout rule. applyRelativeLayoutParams builds the
	 * key from a layout map's "from" and "to" fields, or from "parent-" plus "to" when the source
	 * is "$parent".
	 */
	public static final HashMap<String, Integer> sRelativeAligns = new HashMap<String, Integer>();

	static {
		// Same-edge pairs align that edge of the view with the same edge of the anchor component.
		sRelativeAligns.put("left-left", RelativeLayout.ALIGN_LEFT);
		sRelativeAligns.put("top-top", RelativeLayout.ALIGN_TOP);
		sRelativeAligns.put("right-right", RelativeLayout.ALIGN_RIGHT);
		sRelativeAligns.put("bottom-bottom", RelativeLayout.ALIGN_BOTTOM);
		sRelativeAligns.put("baseline-baseline", RelativeLayout.ALIGN_BASELINE);

		// Parent pairs take no anchor id; "parent-centerX" and "parent-centerY" center the view in
		// its parent.
		sRelativeAligns.put("parent-left", RelativeLayout.ALIGN_PARENT_LEFT);
		sRelativeAligns.put("parent-top", RelativeLayout.ALIGN_PARENT_TOP);
		sRelativeAligns.put("parent-right", RelativeLayout.ALIGN_PARENT_RIGHT);
		sRelativeAligns.put("parent-bottom", RelativeLayout.ALIGN_PARENT_BOTTOM);
		sRelativeAligns.put("parent-centerX", RelativeLayout.CENTER_HORIZONTAL);
		sRelativeAligns.put("parent-centerY", RelativeLayout.CENTER_VERTICAL);

		// Opposite-edge pairs place the view beside its anchor: {"from":"top","to":"bottom"}
		// becomes "top-bottom", which maps to ABOVE.
		sRelativeAligns.put("left-right", RelativeLayout.LEFT_OF);
		sRelativeAligns.put("right-left", RelativeLayout.RIGHT_OF);
		sRelativeAligns.put("top-bottom", RelativeLayout.ABOVE);
		sRelativeAligns.put("bottom-top", RelativeLayout.BELOW);
	}

	/**
	 * Context given at construction. initialize uses it to parse properties and create children,
	 * and the attach, detach and tracking hooks check whether it is a ComponentActivity.
	 */
	protected Context mContext;
	/**
	 * The property map that drives this component. setProperties replaces it with a shallow copy
	 * of the map it is given, so later puts here, such as "tracking", "width" or "height", don't
	 * reach the caller's map. Nested maps and lists are still shared.
	 */
	protected HashMap mProperties;

    /**
     * The data this component currently shows. applyContents, forceContents and the insert, update
     * and remove helpers replace it; reset, clearContents and destroy set it to null.
     */
    protected Object mContents;
    /**
     * Optional listener that may veto setContents and execute, and that is told when a network
     * load starts and when any load finishes.
     */
    protected ComponentEventListener mListener;

    /**
     * Read by child components through getSortType; setProperties gives a LinearLayout child
     * weight 1 when its parent reports SORT_TYPE_GRID_FULL.
     */
    protected int mSortType = SORT_TYPE_NONE;;
    /**
     * True when "bgColor" contains a placeholder. The color is then resolved against the contents
     * in loadVariableResource on each setContents, instead of once in setImageProperties.
     */
    protected boolean mHasVariableBgColor = false;
    protected int mBackgroundResourceId;
    
    /**
     * Set by a successful DATA_LOAD and cleared by reset; action loads don't touch it.
     */
    protected boolean mIsDataLoaded = false;
    /**
     * False after each successful load callback and true after each failed one, for either request
     * type.
     */
    protected boolean mDataLoadingError = false;
    /**
     * True when a width or height starts with "${". Only the last of the two that is present
     * counts: a width of "${w}" with a height of "100" leaves it false, so applySizeWithContents
     * is not called for the width.
     */
    protected boolean mHasFlexibleSize = false;
    /**
     * Time of the last accepted click, in milliseconds, for the 500 ms guard in onClick.
     */
    protected long mClickTime = 0L;

    /**
     * The current network tasks for loadAction and loadData. File, memory and preference loads
     * never go through these fields, so isDataLoading and stopLoading don't see them.
     */
    protected RequestLoadTask mActionLoadTask;
    protected RequestLoadTask mDataLoadTask;
	
	/**
	 * The property map starts empty and is filled by setProperties during initialize.
	 */
	public Component(Context context) {
		super();

		mContext = context;
        mProperties = new HashMap();
	}

	/**
	 * When a sender sent contents, they are put into the unit's "option" map under "contents"
	 * before the unit runs. This writes into the event unit map itself, so the unit still holds
	 * the last sender's contents after it runs. The receiver's own contents go to
	 * ComponentManager.execute separately.
	 */
	public final static void executeEventUnit(ComponentView targetView, HashMap eventUnit, HashMap revceiverContents, HashMap senderContents) throws JSONException {
		if (senderContents != null) {
            HashMap mapOption = (HashMap) eventUnit.get("option");
            if(mapOption == null) {
                mapOption = new HashMap();
            }

            mapOption.put("contents", senderContents);
            eventUnit.put("option", mapOption);
        }

		ComponentManager manager = ComponentManager.getInstance();
		manager.execute(targetView.getContext(), targetView, eventUnit, revceiverContents);
	}

	/**
	 * Adapter views, pagers and recycler views fill their children from adapters. So setContents
	 * and clearContents do not walk into them, and they get no long-click or click listener from
	 * properties.
	 */
	public final static boolean isContainerView(ComponentView view) {
		return view instanceof AdapterView || view instanceof ViewPager || view instanceof RecyclerView;
	}

	/**
	 * "layout" may be one map or a list of maps, each adding rules to the same params. The view's
	 * current params must already be RelativeLayout.LayoutParams, or the cast throws. initialize
	 * calls this after all children of a CRelativeLayout exist, so anchors named by id can be
	 * found.
	 */
	public final static void layoutRelativeView(View view, HashMap properties) {
		if (properties.containsKey("layout")) {
			Object obj = properties.get("layout");
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();

			if (obj instanceof HashMap) {
				applyRelativeLayoutParams(view, params, (HashMap)obj);
			}
			else if (obj instanceof ArrayList) {
				ArrayList jarrLayout = (ArrayList)obj;
				int length = jarrLayout.size();
				for (int i = 0; i < length; ++i) {
					HashMap joLayout = (HashMap)jarrLayout.get(i);
					applyRelativeLayoutParams(view, params, joLayout);
				}
			}

			view.setLayoutParams(params);
		}
	}

	/**
	 * With source "$parent", the rule comes from "parent-" plus "to" and is added without an
	 * anchor. Otherwise the source is looked up by id in the current activity, and the rule for
	 * "from-to" is anchored to that component's view id. An unknown source or edge pair leaves the
	 * params unchanged.
	 */
	public final static RelativeLayout.LayoutParams applyRelativeLayoutParams(View view, RelativeLayout.LayoutParams params, HashMap joLayout) {
		String source = DataUtil.getString(joLayout, "source");

		if ("$parent".equals(source)) {
			Integer rule = sRelativeAligns.get("parent-" + joLayout.get("to"));
			if (rule != null) {
				params.addRule(rule);

				if (joLayout.containsKey("value")) {}
			}
		}
		else {
			ComponentView component = ComponentManager.getInstance().getCurrentActivity().getComponentWithID(source);
			if (component != null) {
				Integer rule = sRelativeAligns.get(joLayout.get("from") + "-" + joLayout.get("to"));

				if (rule != null) {
					params.addRule(rule, component.getId());

					if (joLayout.containsKey("value")) {}
				}
			}
		}

		return params;
	}

	/**
	 * Inserts value at the path in arrKeys and returns the container to store in place of
	 * parentContents. arrKeys is consumed: its first element is removed at each level, so callers
	 * pass a list they no longer need.
	 */
	public final static Object insertDataForKeys(Object parentContents, List<String> arrKeys, Object value) throws JSONException, IllegalArgumentException, IndexOutOfBoundsException {
		Object targetContents;

		String curKey = arrKeys.get(0);

		// Numeric segments address a list. A parent that is not an ArrayList is replaced by a new
		// empty list, which the caller then stores.
		if(sPatternInteger.matcher(curKey).matches()) {
			int keyInteger = Integer.parseInt(curKey.replace("+", ""));
			ArrayList jarrParentContents = parentContents instanceof ArrayList ? (ArrayList)parentContents : new ArrayList();

			// A negative index counts from size - 1: with 5 elements, "-1" becomes 3, so the value
			// lands just before the last element.
			if (keyInteger < 0) {
				keyInteger = keyInteger + (jarrParentContents.size() - 1);
			}

            // An index equal to the size appends at the end when this is the last segment. With
            // more segments the element must already exist, since get is called on it.
            if(keyInteger >= 0 && keyInteger <= jarrParentContents.size()) {
                if(arrKeys.size() > 1) {
                    arrKeys.remove(0);
                    Object oldValue = jarrParentContents.get(keyInteger);
                    Object newValue = insertDataForKeys(oldValue, arrKeys, value);
                    jarrParentContents.set(keyInteger, newValue);
                }
                else {
                    // A list insert shifts the following elements up by one; it never replaces an
                    // element.
                    jarrParentContents.add(keyInteger, value);
                }
            } else {
                throw new IndexOutOfBoundsException("Can't insert data to array. key index: " + keyInteger + " array length: " + jarrParentContents.size());
            }

			targetContents = jarrParentContents;
        }
		else {
            // Any other segment is a map key; a parent that is not a map is replaced by a new
            // HashMap.
            HashMap joParentContents = parentContents instanceof HashMap ? (HashMap)parentContents : new HashMap();

            if (arrKeys.size() > 1) {
                arrKeys.remove(0);
                Object oldValue = joParentContents.get(curKey);
                Object newValue = insertDataForKeys(oldValue, arrKeys, value);
                joParentContents.put(curKey, newValue);
            }
            else {
                // A null value is stored under the key, and a warning is logged.
                joParentContents.put(curKey, value);

                if(value == null) {
                    LogUtil.w(TAG, "This key did removed because of value is null. key: " + curKey);
                }
            }

            targetContents = joParentContents;
        }

		return targetContents;
	}

	/**
	 * Works like insertDataForKeys but replaces instead of shifting. A null parent becomes a new
	 * container, while a parent of the wrong type throws IllegalArgumentException instead of being
	 * replaced.
	 */
	public final static Object updateDataForKeys(Object parentContents, List<String> arrKeys, Object value) throws JSONException, IllegalArgumentException, IndexOutOfBoundsException {
		Object targetContents;

		String curKey = arrKeys.get(0);

		if(sPatternInteger.matcher(curKey).matches()) {
			// Only the first "+" is removed, and negative indexes are not adjusted, so "-1" fails
			// the range check below and throws.
			int keyInteger = Integer.parseInt(curKey.replaceFirst("\\+", ""));
			if(parentContents == null) {
                parentContents = new ArrayList();
            }

			if(parentContents instanceof ArrayList) {
                ArrayList jarrParentContents = (ArrayList) parentContents;

                if (keyInteger >= 0 && keyInteger <= jarrParentContents.size()) {
                    if (arrKeys.size() > 1) {
                        arrKeys.remove(0);
                        Object oldValue = jarrParentContents.get(keyInteger);
                        Object newValue = updateDataForKeys(oldValue, arrKeys, value);
                        jarrParentContents.set(keyInteger, newValue);
                    } else {
                        // set replaces the element at the index, so the list keeps its length.
                        jarrParentContents.set(keyInteger, value);
                    }
                } else {
                    throw new IndexOutOfBoundsException("Can't update data to array. key index: " + keyInteger + " array length: " + jarrParentContents.size());
                }

                targetContents = jarrParentContents;
            }
            else {
                throw new IllegalArgumentException("Can't update integer key to " + parentContents.getClass().getSimpleName());
            }
        }
		else {
            if(parentContents == null) {
                parentContents = new HashMap();
            }

            if(parentContents instanceof HashMap) {
                HashMap joParentContents = (HashMap)parentContents;

                if(arrKeys.size() > 1) {
                    arrKeys.remove(0);
                    Object oldValue = joParentContents.get(curKey);
                    Object newValue = updateDataForKeys(oldValue, arrKeys, value);
                    joParentContents.put(curKey, newValue);
                }
                else {
                    joParentContents.put(curKey, value);

                    if(value == null) {
                        LogUtil.w(TAG, "This key did removed because of value is null. key: " + curKey);
                    }
                }

                targetContents = joParentContents;
            }
            else {
                throw new IllegalArgumentException("Can't update string key to " + parentContents.getClass().getSimpleName());
            }
        }

		return targetContents;
	}

	/**
	 * Removes the element or key at the path. Unlike in the insert and update helpers, the parent
	 * must already be an ArrayList for a numeric segment or a HashMap for a named one; anything
	 * else throws IllegalArgumentException.
	 */
	public final static Object removeDataForKeys(Object parentContents, List<String> arrKeys) throws JSONException, IllegalArgumentException, IndexOutOfBoundsException {
		Object targetContents;

		String curKey = arrKeys.get(0);

		if(sPatternInteger.matcher(curKey).matches()) {
			// Integer.parseInt accepts a leading "+", so "+2" and "2" address the same element.
			int keyInteger = Integer.parseInt(curKey);

            if (parentContents instanceof ArrayList) {
                ArrayList jarrParentContents = (ArrayList) parentContents;

                // Here the index must be below the size, since there must be an element to remove.
                if (keyInteger >= 0 && keyInteger < jarrParentContents.size()) {
                    if (arrKeys.size() > 1) {
                        arrKeys.remove(0);
                        Object oldValue = jarrParentContents.get(keyInteger);
                        Object newValue = removeDataForKeys(oldValue, arrKeys);
                        jarrParentContents.set(keyInteger, newValue);
                    } else {
                        // remove(int) removes by position and shifts the later elements down.
                        jarrParentContents.remove(keyInteger);
                    }
                } else {
                    throw new IndexOutOfBoundsException("Can't remove data from array. key index: " + keyInteger + " array length: " + jarrParentContents.size());
                }

                targetContents = jarrParentContents;
            }
            else {
                throw new IllegalArgumentException("Can't remove integer key from " + parentContents.getClass().getSimpleName());
            }
        }
		else {
            if(parentContents instanceof HashMap) {
                HashMap joParentContents = (HashMap)parentContents;

                if(arrKeys.size() > 1) {
                    arrKeys.remove(0);
                    Object oldValue = joParentContents.get(curKey);
                    Object newValue = removeDataForKeys(oldValue, arrKeys);
                    joParentContents.put(curKey, newValue);
                }
                else {
                    // Removing a key that is not there changes nothing.
                    joParentContents.remove(curKey);
                }

                targetContents = joParentContents;
            }
            else {
                throw new IllegalArgumentException("Can't remove string key from " + parentContents.getClass().getSimpleName());
            }
        }

		return targetContents;
	}

	/**
	 * Writes appendContents at a path of names, walking down from contents. "+n" picks element n
	 * of a list, "-n" counts from the end ("-0" is the last element), and other names are map
	 * keys. For example ["items","-0","title"] sets the title of the last item. A missing level
	 * ends the walk without writing. Errors, such as a non-numeric index, are printed and
	 * swallowed.
	 */
	public final static void setContentsByDataName(Context context, Object contents, String[] arrNames, Object appendContents) {
		try {
			Object myContents = contents;
			int count = arrNames.length;
			for (int i = 0; i < count && myContents != null; ++i) {
				String nameUnit = arrNames[i];

				// The last name writes the value with set or put; it never inserts, so a list
				// keeps its length.
				if (i == count - 1) {
					if(nameUnit.startsWith("+")) {
						if(myContents instanceof ArrayList) {
							ArrayList jarrContents = (ArrayList)myContents;
							int idxData = Integer.valueOf(nameUnit.substring(1));
							jarrContents.set(idxData, appendContents);
						}

						return ;
					} else if(nameUnit.startsWith("-")) {
						if(myContents instanceof ArrayList) {
							ArrayList jarrContents = (ArrayList) myContents;
							int idxData = Integer.valueOf(nameUnit.substring(1));
							// With 3 elements, "-1" writes index 3 - 1 - 1 = 1.
							jarrContents.set(jarrContents.size() - 1 - idxData, appendContents);
						}

						return ;
					}
					else {
						if (myContents instanceof HashMap) {
							((HashMap) myContents).put(nameUnit, appendContents);
						}

						return;
					}
				}

				// Earlier names only move down one level. An index past the end gives null, which
				// ends the loop.
				if(nameUnit.startsWith("+")) {
					if(myContents instanceof ArrayList) {
						ArrayList jarrContents = (ArrayList)myContents;
						int idxData = Integer.valueOf(nameUnit.substring(1));
						myContents = jarrContents.size() > idxData ? jarrContents.get(idxData) : null;
					}
					else {
						myContents = null;
					}
				} else if(nameUnit.startsWith("-")) {
					if(myContents instanceof ArrayList) {
						ArrayList jarrContents = (ArrayList)myContents;
						int idxData = Integer.valueOf(nameUnit.substring(1));
						myContents = jarrContents.size() > idxData ? jarrContents.get(jarrContents.size() - 1 - idxData) : null;
					}
					else {
						myContents = null;
					}
				} else {
					myContents = myContents instanceof HashMap ? ((HashMap) myContents).get(nameUnit) : null;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Always returns a list: a found list as it is, a single found map wrapped in a new list, and
	 * anything else, null included, as an empty list.
	 */
	public final static ArrayList findContentsArrayFormatted(Context context, Object contents, Object name) {
		Object found = findContents(context, contents, name);
		ArrayList array;

		if(found instanceof ArrayList) {
			array = (ArrayList)found;
		}
		else if(found instanceof HashMap) {
			array = new ArrayList();
			array.add(found);
		}
		else {
			array = new ArrayList();
		}

		return array;
	}
	
	/**
	 * Dispatches on the form of the name: a path string, a map of names or a list of names. Any
	 * other name type gives null.
	 */
	public final static Object findContents(Context context, Object contents, Object name) {
		if(name instanceof String) {
			return getContentsByDataName(context, contents, (String)name);
		} else if(name instanceof HashMap) {
			return getContentsByDataName(context, contents, (HashMap)name);
		} else if(name instanceof ArrayList) {
			return  getContentsByDataName(context, contents, (ArrayList)name);
		}

		return null;
	}

	/**
	 * Resolves each name against the same contents and returns the results in the same order. An
	 * entry of an unsupported type adds null, so positions still line up with the names.
	 */
	public final static Object getContentsByDataName(Context context, Object contents, ArrayList name) {
		ArrayList jarr = new ArrayList();
		int length = name.size();

		for (int i = 0; i < length; ++i) {
			Object subName = name.get(i);
			if(subName instanceof String) {
				jarr.add(getContentsByDataName(context, contents, (String)subName));
			}
			else if(subName instanceof HashMap) {
				jarr.add(getContentsByDataName(context, contents, (HashMap)subName));
			}
			else if(subName instanceof ArrayList) {
				jarr.add(getContentsByDataName(context, contents, (ArrayList)subName));
			}
			else {
				jarr.add(null);
			}
		}

		return jarr;
	}
	/**
	 * Builds a map with the same keys, each holding the value its name resolves to. A name whose
	 * lookup throws is printed, and its key is left out of the result.
	 */
	public final static Object getContentsByDataName(Context context, Object contents, HashMap name) {
		HashMap map = new HashMap();
		Set<Map.Entry<String,Object>> entries = name.entrySet();
		Iterator<Map.Entry<String,Object>> iter = entries.iterator();

		while(iter.hasNext()){
			Map.Entry<String,Object> entry = iter.next();
			String key = entry.getKey();
			Object subName = entry.getValue();
			try {
				if(subName instanceof String) {
					map.put(key, getContentsByDataName(context, contents, (String)subName));
				}
				else if(subName instanceof HashMap) {
					map.put(key, getContentsByDataName(context, contents, (HashMap)subName));
				}
				else if(subName instanceof ArrayList) {
					map.put(key, getContentsByDataName(context, contents, (ArrayList)subName));
				}
				else {
					map.put(key, null);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	public final static Object getContentsByDataName(Context context, Object contents, String name) {
		Object result;

		if(name.contains(">")) {
			result = contents;
			String[] arrNames = sPatternHeirarchy.split(name);
			int count = arrNames.length;

			for (int i = 0; i < count; ++i) {
				String nameUnit = arrNames[i];

				// A merge key may be a JSON object with "field" and "condition", for example
				// @ML:{"field":"tags","condition":...}. If it does not parse, the raw text stays
				// the key and no filter is used.
				if(nameUnit.startsWith("@ML:")) {
					String key = nameUnit.substring(COMPONENT_AT_ML_COLON_LENGTH);
					String filter = "";

					if (key.startsWith("{") && key.endsWith("}")) {
						try {
							HashMap<String, Object> joMerge = DataUtil.parseJSON(key);
							key = DataUtil.getString(joMerge, "field");
							filter = DataUtil.getString(joMerge, "condition");
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					result = mergeListData(context, result, key, filter);
				}
				else if(nameUnit.startsWith("@MM:")) {
					String key = nameUnit.substring(COMPONENT_AT_MM_COLON_LENGTH);
					String filter = "";

					if (key.startsWith("{") && key.endsWith("}")) {
						try {
							HashMap<String, Object> joMerge = DataUtil.parseJSON(key);
							key = DataUtil.getString(joMerge, "field");
							filter = DataUtil.getString(joMerge, "condition");
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					result = mergeMapData(context, result, key, filter);
				}
				else {
					// Plain segments pass both the top-level contents and the current result to
					// ContentsMatcher.
					result = ContentsMatcher.findValueUnit(context, null, nameUnit, contents, result);
				}
			}
		}
		else {
			result = ContentsMatcher.findValueUnit(context, null, name, contents, contents);
		}

		return result;
	}

	/**
	 * Turns a merge key into field names. Null or empty gives one empty name, which the merge
	 * methods read as "the whole row". Text in "[...]" is parsed as a JSON array and each element
	 * converted with toString; a parse failure gives no names, so the merge returns an empty
	 * result. Anything else is split with sPatternSplitPosition, so "a,b c" gives "a", "b" and
	 * "c".
	 */
	public final static String[] getMergeKeyArray(String key) {
		String[] arrKeys;
		if (key == null || key.length() == 0) {
			arrKeys = new String[]{ "" };
		}  else if (key.charAt(0) == '[' && key.charAt(key.length() - 1) == ']') {
			try {
				ArrayList list = DataUtil.parseJSONArray(key);
				int index = 0;
				arrKeys = new String[list.size()];

				for (Object item : list) {
					arrKeys[index++] = item.toString();
				}
			} catch (Throwable e) {
				arrKeys = new String[0];
				e.printStackTrace();
			}
		} else {
			arrKeys = sPatternSplitPosition.split(key);
		}

		return arrKeys;
	}

	/**
	 * Collects the values of each field across the rows of contents, field by field. A map counts
	 * as a single row, and any other contents type gives an empty list. List values are flattened
	 * one level: for [{tags:[1,2]},{tags:[3]}] with key "tags", the result is [1,2,3].
	 */
	public final static ArrayList mergeListData(Context context, Object contents, String key, String filter) {
		ArrayList mergedValue = new ArrayList();

		String[] arrKeys = getMergeKeyArray(key);
		int keyLength = arrKeys.length;
		boolean useFilter = filter != null && filter.length() > 0;

		for (int keyIndex = 0; keyIndex < keyLength; ++keyIndex) {
			String findKey = arrKeys[keyIndex];

			if (contents instanceof ArrayList) {
				ArrayList arrContents = (ArrayList)contents;
				int contentsLength = arrContents.size();
				for (int i = 0; i < contentsLength; ++i) {
					Object rowData = arrContents.get(i);
					// An empty key, or a row that is not a map, adds the row itself.
					Object foundValue = findKey.length() > 0 && rowData instanceof HashMap ? ((HashMap)rowData).get(findKey) : rowData;

					// The filter is tested against the whole row, not against the field value.
					if(!useFilter || ContentsMatcher.isValidWithQuery(context, filter, rowData)) {
						if (foundValue instanceof ArrayList) {
							mergedValue.addAll((ArrayList) foundValue);
						} else {
							mergedValue.add(foundValue);
						}
					}
				}
			} else if (contents instanceof HashMap) {
				HashMap mapContents = (HashMap) contents;
				Object foundValue = findKey.length() > 0 ? mapContents.get(findKey) : mapContents;

				if(!useFilter || ContentsMatcher.isValidWithQuery(context, filter, mapContents)) {
					if (foundValue instanceof ArrayList) {
						mergedValue.addAll((ArrayList) foundValue);
					} else {
						mergedValue.add(foundValue);
					}
				}
			}
		}

		return mergedValue;
	}

    /**
     * Like mergeListData, but the result is a map keyed by field name. Rows are visited in order
     * and each matching row overwrites the entry, so the last match wins: [{id:1},{id:2}] with key
     * "id" gives {id:2}. An empty key stores the row itself under "".
     */
    public static final HashMap mergeMapData(Context context, Object contents, String mergePath, String mergeQuery) {
        HashMap mergeParam = new HashMap();
        String[] arrKeys = getMergeKeyArray(mergePath);
        int length = arrKeys.length;
        boolean useQuery = (mergeQuery != null && mergeQuery.length() > 0);

        for (int i = 0; i < length; i++) {
            String hashKey = arrKeys[i];
            if (contents instanceof ArrayList) {
                ArrayList theArr = (ArrayList) contents;
                int count = theArr.size();
                for (int subIndex = 0; subIndex < count; subIndex++) {
                    Object theObj = theArr.get(subIndex);
                    Object value = theObj;
                    if (hashKey.length() > 0 && theObj instanceof HashMap) {
                        value = ((HashMap) theObj).get(hashKey);
                    }
                    if (!useQuery || ContentsMatcher.isValidWithQuery(context, mergeQuery, theObj)) {
                        mergeParam.put(hashKey, value);
                    }
                }

            } else if (contents instanceof HashMap) {
                HashMap theObj = (HashMap) contents;
                Object value = theObj;
                if (hashKey.length() > 0) {
                    value = theObj.get(hashKey);
                }
                if (!useQuery || ContentsMatcher.isValidWithQuery(context, mergeQuery, theObj)) {
                    mergeParam.put(hashKey, value);

                }
            }
        }

        return mergeParam;
    }

    /**
     * Null, "" and "false"/"FALSE" give false; "true"/"TRUE" gives true. A condition starting with
     * '@' is compared against the current activity's simple class name. Anything else is passed to
     * ContentsMatcher as a query over contents.
     */
    public static final boolean isEnabled(Context context, ComponentView component, String condition, Object contents) {
        if (condition == null) {
            return false;
        }

        boolean isEnabled = false;
        switch (condition) {
            case "true":
            case "TRUE":
                isEnabled = true;
                break;
            case "":
            case "false":
            case "FALSE":
                break;
            default:
                char firstCharCondition = condition.charAt(0);
                // '@'로 시작하면 현재 activity 이름으로 판단한다.
                if (firstCharCondition == '@') {
                    ComponentActivity activity = ComponentManager.getInstance().getCurrentActivity();
                    String topActivityName = activity.getClass().getSimpleName();
                    // "@Main" is true for MainActivity. Because this is an endsWith test, it is
                    // also true for any class whose name ends in "MainActivity".
                    isEnabled = topActivityName.endsWith(condition.substring(1) + "Activity");
                } else {
                    isEnabled = ContentsMatcher.isValidWithQuery(context, component, condition, contents);
                }
                break;
        }
        return isEnabled;
    }

    /**
     * "visible" and "hidden" are keywords. Every other value, null included, goes through
     * isEnabled, so null and "" give false.
     */
    public static final boolean isVisible(Context context, ComponentView component, String condition, Object contents) {
        boolean isVisible;
        if ("visible".equals(condition)) {
            isVisible = true;
        } else if ("hidden".equals(condition)) {
            isVisible = false;
        } else {
            isVisible = isEnabled(context, component, condition, contents);
        }
        return isVisible;
    }

    /**
     * Logging entries are either URL strings or maps of "condition" and "logging". A map without
     * "condition" is skipped. Conditions are tested with null contents, so queries about data see
     * none.
     */
    public static final void logging(Context context, Object objLogging, ComponentView component) {
        if (objLogging instanceof ArrayList) {
            ArrayList jarrLogging = (ArrayList) objLogging;
            int count = jarrLogging.size();
            for (int i = 0; i < count; i++) {
                Object logging = jarrLogging.get(i);
                if (logging instanceof HashMap) {
                    HashMap theLogging = (HashMap) logging;
                    if (theLogging.containsKey("condition")) {
                        String condition = DataUtil.getString(theLogging, "condition");
                        if (isEnabled(context, component, condition, null)) {
                            String logUrl = DataUtil.getString(theLogging, "logging");
                            loggingWithUrl(context, logUrl, component);
                        }
                    }
                } else if (logging instanceof String) {
                    loggingWithUrl(context, (String) logging, component);
                }
            }
        } else if (objLogging instanceof HashMap) {
            HashMap theLogging = (HashMap) objLogging;
            if (theLogging.containsKey("condition")) {
                String condition = DataUtil.getString(theLogging, "condition");
                if (isEnabled(context, component, condition, null)) {
                    String logUrl = DataUtil.getString(theLogging, "logging");
                    loggingWithUrl(context, logUrl, component);
                }
            }
        } else if (objLogging instanceof String) {
            loggingWithUrl(context, (String) objLogging, component);
        }
    }

    /**
     * The URL is resolved on the calling thread, and the request runs through AsyncTask.execute on
     * the default serial executor. The result is ignored, and failures are only logged.
     */
    public static final void loggingWithUrl(Context context, String url, ComponentView component) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        final String requestURL = RequestLoadTask.getRequestURL(context, url, component, null);
        AsyncTask<Object, Integer, Boolean> requestTask = new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    Context context = (Context) params[0];
                    String requestURL = (String) params[1];
                    HttpRequest request = new HttpRequest();
                    request.enableCookieSync(context);
                    request.request(context, requestURL);
                    return true;
                } catch (Throwable e) {
                    LogUtil.e("Component", "Error on request logging.", e);
                }
                return false;
            }
        };
        requestTask.execute(context, requestURL);
    }

    /**
     * Builds the component in a fixed order: view id, parent, listener, properties and layout
     * params, registration with the activity, attaching to the parent, contents, children,
     * setContents, and finally relative layout. Any Throwable is logged with the properties, and
     * the component is left as far as the build got.
     */
    public void initialize(ComponentView component, ViewGroup parent, HashMap jObjProperty, Object contents, ComponentEventListener eventListener) {
        try {
            // View.generateViewId exists from API 17; older devices use UIUtil's generator.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                component.setId(UIUtil.generateViewId());
            } else {
                component.setId(View.generateViewId());
            }
            // A "parent" property is used only when no parent view was passed in, and only if the
            // component found by that id is a ViewGroup.
            if (parent == null && jObjProperty.containsKey("parent")) {
                String parentId = (String) jObjProperty.get("parent");
                ComponentView parentComponent = findComponent(component, parentId);
                if (parentComponent instanceof ViewGroup) {
                    parent = (ViewGroup) parentComponent;
                }
            }

            setListener(eventListener);

            setProperties(component, jObjProperty, parent);

            ComponentActivity activity = null;
            // Registration goes to the listener if it is a ComponentActivity, otherwise to the
            // current activity. With no activity, names and ids are not registered.
            if (eventListener instanceof ComponentActivity) {
                activity = (ComponentActivity) eventListener;
            } else {
                activity = ComponentManager.getInstance().getCurrentActivity();
            }
            if (activity != null) {
                if (jObjProperty.containsKey("name")) {
                    String name = DataUtil.getString(jObjProperty, "name");
                    activity.putNamedComponent(name, component);
                }
                if (jObjProperty.containsKey("id")) {
                    String theId = DataUtil.getString(jObjProperty, "id");
                    activity.putComponentWithID(theId, component);
                    activity.updateViewId(theId, component);
                }
            }

            // AdapterView does not accept addView, so adapter children are left for the adapter to
            // attach.
            if (parent != null && !(parent instanceof AdapterView)) {
                parent.addView((View) component);
            }

            // dataUrl이 있는 경우 contents를 복사해서 사용한다.
            if (jObjProperty.containsKey("dataUrl")) {
                // This is only a top-level copy: puts on it leave the caller's map alone, while
                // nested maps and lists are still shared.
                if (contents instanceof HashMap) {
                    HashMap theObj = (HashMap) contents;
                    HashMap contentsCopy = new HashMap(theObj);
                    contents = contentsCopy;
                }
            }

            Object mergedContents = contents;
            // A "contents" property is resolved against the incoming contents. If it yields a map,
            // that map becomes mContents at once and is merged onto an incoming map. If the
            // incoming contents are a list or another non-map, mergedContents stays that value.
            if (jObjProperty.containsKey("contents")) {
                Object objContents = ContentsMatcher.getParsedProperty(mContext, component, jObjProperty.get("contents"), contents, null);

                if (objContents instanceof HashMap) {
                    forceContents(objContents);
                    if (mergedContents == null) {
                        mergedContents = objContents;
                    } else if (mergedContents instanceof HashMap) {
                        HashMap currContents = (HashMap) mergedContents;
                        HashMap objContentsMap = (HashMap) objContents;
                        mergedContents = DataUtil.mergeToOrigin(currContents, objContentsMap);
                    }
                }
            }

            Object contentsForChild = mergedContents;
            // Children get only the "dataName" part of the contents. This component receives the
            // whole merged contents in setContents below, where applyContents extracts "dataName"
            // again unless "dataUrl" is set.
            if (jObjProperty.containsKey("dataName")) {
                String dataName = DataUtil.getString(jObjProperty, "dataName");
                contentsForChild = getContentsByDataName(mContext, mergedContents, dataName);
            }
            Object objChild = jObjProperty.get("childs");
            if (objChild != null && component instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) component;
                ComponentManager manager = ComponentManager.getInstance();
                UIUtil.removeChildComponentViews(parentView);
                // The parent's "imageLoadingPriority" is written into each child's property map,
                // which getGlideRequest reads to raise that child's image request priority.
                boolean isImageLoadingPriority = DataUtil.getBoolean(jObjProperty, "imageLoadingPriority");
                if (objChild instanceof ArrayList) {
                    ArrayList jarrChild = (ArrayList) objChild;
                    for (Object objObjChild : jarrChild) {
                        HashMap child = (HashMap) objObjChild;
                        child.put("imageLoadingPriority", isImageLoadingPriority);
                        manager.createComponent(mContext, parentView, child, contentsForChild, eventListener);
                    }
                } else if (objChild instanceof HashMap) {
                    HashMap objChildHashMap = (HashMap) objChild;
                    objChildHashMap.put("imageLoadingPriority", isImageLoadingPriority);
                    manager.createComponent(mContext, parentView, objChildHashMap, contentsForChild, eventListener);
                }
            }

            // The children exist by now, but setContents itself does not push contents to them;
            // updateChildContents is not called here.
            setContents(component, mergedContents);

            // relative layout 일 경우, 자식 뷰들의 relative 배치를 다시 적용한다.
            if (component instanceof CRelativeLayout) {
                // Rules anchored to a sibling's id can only resolve once that sibling exists, so
                // this pass runs after all children were created.
                ViewGroup relativeParent = (ViewGroup) component;
                int relativeChildCount = relativeParent.getChildCount();
                for (int i = 0; i < relativeChildCount; i++) {
                    View childView = relativeParent.getChildAt(i);
                    if (childView instanceof ComponentView) {
                        HashMap childPros = ((ComponentView) childView).getProperties();
                        layoutRelativeView(childView, childPros);
                    }
                }
            }

        } catch (Throwable tr) {
            LogUtil.e("Component", "Error on create.\n error message: " + tr.getMessage() + "\n properties: " + jObjProperty, tr);
        }
    }

    /**
     * Clearing the drawable callback drops the drawable's reference to this view before the
     * background is removed. Network tasks and the image request are then cancelled, and the
     * listener and contents released; the properties are kept.
     */
    public void destroy(ComponentView component) {
        Drawable bitmapDrawable = component.getBackground();
        if (bitmapDrawable != null) {
            bitmapDrawable.setCallback(null);
            UIUtil.setBackground((View) component, null);
        }
        cancelRequests(component);

        mListener = null;
        mContents = null;
    }

    /**
     * Cancels tasks that are pending or running, with interruption, and drops both references.
     * stopLoading, by contrast, cancels only a running data task.
     */
    public void cancelRequests(ComponentView component) {
        if (mDataLoadTask != null) {
            if (!AsyncTask.Status.FINISHED.equals(mDataLoadTask.getStatus())) {
                mDataLoadTask.cancel(true);
            }
            mDataLoadTask = null;
        }
        if (mActionLoadTask != null) {
            if (!AsyncTask.Status.FINISHED.equals(mActionLoadTask.getStatus())) {
                mActionLoadTask.cancel(true);
            }
            mActionLoadTask = null;
        }

        cancelImageRequests(component);
    }

    /**
     * Only a Glide Request found in the view tag is cleared, so other uses of the tag are left
     * alone.
     */
    public void cancelImageRequests(ComponentView component) {
        // request를 cancel한다.
        Object currRequestObj = component.getTag();
        if (currRequestObj instanceof Request) {
            Glide.clear((View) component);
            component.setTag(null);
        }
    }

    public ComponentEventListener getListener() {
        return mListener;
    }

    /**
     * Null is allowed; the listener checks in this class then skip the callback.
     */
    public void setListener(@Nullable ComponentEventListener eventListener) {
        mListener = eventListener;
    }

    public HashMap getProperties() {
        return mProperties;
    }

    public Object getContents() {
        return mContents;
    }

    public boolean isDataLoaded() {
        return mIsDataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        mIsDataLoaded = dataLoaded;
    }

    public String getID() {
        return DataUtil.getString(mProperties, "id");
    }

    public String getName() {
        return DataUtil.getString(mProperties, "name");
    }

    /**
     * "template" holds one map or a list of maps, and the first one whose "name" equals
     * templateName is returned. Null entries are skipped, and the result is null when none
     * matches.
     */
    public HashMap getTemplateInSelf(String templateName) {
        HashMap returnValue = null;
        Object objTemplate = mProperties.get("template");
        if (objTemplate != null) {
            if (objTemplate instanceof ArrayList) {
                ArrayList jarrTemplate = (ArrayList) objTemplate;
                int count = jarrTemplate.size();
                for (int i = 0; i < count; i++) {
                    HashMap template = (HashMap) jarrTemplate.get(i);
                    if (template != null && templateName.equals(DataUtil.getString(template, "name"))) {
                        returnValue = template;
                        break;
                    }
                }
            } else if (objTemplate instanceof HashMap) {
                HashMap template = (HashMap) objTemplate;
                if (templateName.equals(DataUtil.getString(template, "name"))) {
                    returnValue = template;
                }
            }
        }
        return returnValue;
    }

    /**
     * A template on this component takes precedence over ComponentManager's template of the same
     * name.
     */
    public HashMap getTemplate(String templateName) {
        HashMap returnValue = getTemplateInSelf(templateName);
        if (returnValue == null) {
            returnValue = ComponentManager.getInstance().getTemplateProperty(templateName);
        }
        return returnValue;
    }

    /**
     * Looks only at direct children. The loop does not stop at a match, so with duplicate ids the
     * last matching child is returned.
     */
    public ComponentView findChildComponentWithID(ComponentView component, String ID) {
        ComponentView foundComponent = null;
        if (component instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) component;
            int childCount = parentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parentView.getChildAt(i);
                if (child instanceof ComponentView) {
                    if (ID.equals(((ComponentView) child).getID())) {
                        foundComponent = (ComponentView) child;
                    }
                }
            }
        }

        return foundComponent;
    }

    public ComponentView findComponent(ComponentView parent, @NonNull String componentId) {
        return ComponentManager.findComponent(parent, componentId);
    }

    /**
     * Replaces the property map as given, without copying it or applying anything to the view;
     * setProperties does both.
     */
    public void applyProperties(HashMap properties) {
        mProperties = properties;
    }

    /**
     * Applies a property map to the view: layout params for the parent's type, size, padding,
     * sort, background color and alpha, listeners, focus and event receivers. Calling it again, as
     * changeProperties does, rebuilds the params from scratch.
     */
    public void setProperties(ComponentView component, HashMap jObjProperty, ViewGroup parent) {
        Context context = component.getContext();
        View theView = (View) component;
        mProperties = new HashMap(jObjProperty);    // 수정 가능하도록 복사

        float density = UIUtil.getDensity(context);
        ViewGroup.LayoutParams layoutParams;

        if (parent != null) {
            // AbsListView.LayoutParams has no margins, so position and margin are not applied
            // inside a list.
            if (parent instanceof AbsListView) {
                AbsListView.LayoutParams lpList = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpList;
            } else if (parent instanceof FrameLayout) {
                // Any FrameLayout subclass, ScrollView included, takes this branch.
                FrameLayout.LayoutParams lpFrame = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpFrame;
                // Position runs before margin, so a "margin" or "marginLeft" replaces a left
                // margin that "position" or "left" set.
                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
            } else if (parent instanceof LinearLayout) {
                LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpLinear;
                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                if (parent instanceof ComponentView) {
                    ComponentView cParent = (ComponentView) parent;
                    int type = cParent.getSortType();
                    // grid-full 정렬인 경우 균등 분할
                    if (type == SORT_TYPE_GRID_FULL) {
                        lpLinear.weight = 1.0f;
                        lpLinear.width = 0;
                    }
                }
            } else if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lpRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpRelative;

                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);

            } else if (parent instanceof GridLayout) {
                GridLayout.LayoutParams lpGrid = new GridLayout.LayoutParams();

                layoutParams = lpGrid;
                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
            } else if (parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lpMargin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpMargin;
                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
            } else {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Size is applied after the margins and gravity above, and it writes both width and
        // height.
        applySizeToLayoutParams(context, component, density, layoutParams, mProperties);

        theView.setLayoutParams(layoutParams);

        // Setting a background from a resource replaces the view's padding, so loadBackgroundImage
        // applies this padding again after setBackgroundResource.
        applyPadding(theView, density, mProperties);

        // An unknown sort type leaves mSortType unchanged. A GridLayout takes "column" and "row"
        // counts, each defaulting to 1.
        if (mProperties.containsKey("sort")) {    // map or string
            Object objSort = mProperties.get("sort");
            if (objSort instanceof HashMap) {
                HashMap joSort = (HashMap) objSort;
                String sortType = DataUtil.getString(joSort, "type");
                if ("table".equals(sortType)) {
                    mSortType = SORT_TYPE_TABLE;
                } else if ("grid".equals(sortType)) {
                    mSortType = SORT_TYPE_GRID;
                } else if ("grid-full".equals(sortType)) {
                    mSortType = SORT_TYPE_GRID_FULL;
                }

                if (theView instanceof GridLayout) {
                    if (joSort.containsKey("column")) {
                        int column = DataUtil.getInt(joSort, "column", 1);
                        ((GridLayout) theView).setColumnCount(column);
                    }
                    if (joSort.containsKey("row")) {
                        int row = DataUtil.getInt(joSort, "row", 1);
                        ((GridLayout) theView).setRowCount(row);
                    }
                }
            } else if ("fixed".equals(objSort)) {
                mSortType = SORT_TYPE_FIXED;
            }
        }

        // Reads the map passed in, which has the same entries as the copy.
        setImageProperties(theView, jObjProperty);

        // The long-click listener is set only when "onLongClick" exists, and never on adapter
        // views, pagers or recycler views.
        if (mProperties.containsKey("onLongClick") && !isContainerView(component)) {
            theView.setOnLongClickListener(this);
        }

        // Focus flags change only when their keys exist, so an earlier setting survives a later
        // call without them.
        if (mProperties.containsKey("focusable")) {
            theView.setFocusable(DataUtil.getBoolean(mProperties, "focusable"));
        }
        if (mProperties.containsKey("focusableInTouchMode")) {
            theView.setFocusableInTouchMode(DataUtil.getBoolean(mProperties, "focusableInTouchMode"));
        }
        // event 항목마다 local broadcast receiver를 등록한다.
        if (mProperties.containsKey("event")) {
            // "event" may be one map or a list of maps, and null list entries are skipped. Each
            // call registers new receivers for the events it finds.
            Object objEvent = mProperties.get("event");
            if (objEvent instanceof ArrayList) {
                ArrayList jarrEvent = (ArrayList) objEvent;
                int count = jarrEvent.size();
                for (int i = 0; i < count; i++) {
                    HashMap theEvent = (HashMap) jarrEvent.get(i);
                    if (theEvent != null) {
                        registerLocalBroadcastReceiver(component, theEvent);
                    }
                }
            } else if (objEvent instanceof HashMap) {
                HashMap theEvent = (HashMap) objEvent;
                registerLocalBroadcastReceiver(component, theEvent);
            }
        }
    }

    /**
     * Merges the given properties into the current map without touching the view. The changes show
     * when a later step reads them, such as setContents or reload. ComponentManager first folds a
     * named "template" into the given map.
     */
    public void updateProperties(ComponentView component, HashMap properties) {
        if (properties.containsKey("template")) {
            String jTemplate = DataUtil.getString(properties, "template");
            ComponentManager manager = ComponentManager.getInstance();
            properties = manager.integrateProperties(properties, jTemplate);
        }
        mProperties = DataUtil.mergeToOrigin(mProperties, properties);
    }

    /**
     * Unlike updateProperties, this re-applies everything through setProperties. That replaces the
     * property map with a copy of the given one, so keys missing from properties are dropped.
     */
    public void changeProperties(ComponentView component, HashMap properties) {
        if (properties.containsKey("template")) {
            String jTemplate = DataUtil.getString(properties, "template");
            ComponentManager manager = ComponentManager.getInstance();
            properties = manager.integrateProperties(properties, jTemplate);
        }
        ViewGroup parent = component.getParent() instanceof ViewGroup ? (ViewGroup) component.getParent() : null;
        setProperties(component, properties, parent);
    }

    /**
     * The receiver holds the component and the event map weakly, and it is registered through
     * ComponentManager under the event's "name".
     */
    protected void registerLocalBroadcastReceiver(ComponentView component, HashMap theEvent) {
        String name = (String) theEvent.get("name");
        EventBroadcastReceiver receiver = new EventBroadcastReceiver(component, theEvent);

        ComponentManager.getInstance().registerLocalBroadcastReceiver(component, name, receiver);
    }

    /**
     * A bgColor map becomes a state-list drawable, and a color string a plain color. A bgColor
     * with a placeholder is only flagged here and is resolved later in loadVariableResource.
     */
    public void setImageProperties(View theView, HashMap properties) {
        if (properties.containsKey("bgColor")) {
            Object objBgColor = properties.get("bgColor");
            if (ContentsMatcher.hasMatchableString(DataUtil.toJSONString(objBgColor))) {
                mHasVariableBgColor = true;
            } else {
                mHasVariableBgColor = false;
                if (objBgColor instanceof HashMap) {
                    applyBackgroundColor(theView, (HashMap) objBgColor);
                } else if (objBgColor instanceof String) {
                    applyBackgroundColor(theView, (String) objBgColor);
                }
            }
        }
        // alpha and opacity are the same 0-100 setting. When both are present, opacity runs last
        // and wins.
        if (properties.containsKey("alpha")) {
            String alpha = DataUtil.getString(properties, "alpha");
            setAlpha(theView, alpha);
        }
        if (properties.containsKey("opacity")) {
            String opacity = DataUtil.getString(properties, "opacity");
            setAlpha(theView, opacity);
        }
    }

    public void loadVariableResource(ComponentView component) {
        if (mHasVariableBgColor) {
            Object objBgColor = mProperties.get("bgColor");
            Object parsedColor = ContentsMatcher.getParsedProperty(component.getContext(), component, objBgColor, mContents);
            if (parsedColor instanceof HashMap) {
                applyBackgroundColor((View) component, (HashMap) parsedColor);
            } else if (parsedColor instanceof String) {
                applyBackgroundColor((View) component, (String) parsedColor);
            }
        }
        if (mProperties.containsKey("bgImage")) {
            Object objImage = mProperties.get("bgImage");
            objImage = ContentsMatcher.getParsedProperty(component.getContext(), component, objImage, mContents);
            loadBackgroundImage(component, objImage);
        }
    }

    /**
     * Builds a Glide request according to the scheme; "http" also covers "https". Local images
     * skip both the memory and disk caches, so a file rewritten at the same path is read again. A
     * missing or empty file gives null after logging, and callers then skip the load.
     */
    public DrawableTypeRequest getGlideRequest(Context context, String url) {
        DrawableTypeRequest req = null;
        if (url.startsWith("http")) {
            req = Glide.with(context).load(url);
        } else if (url.startsWith("file://")) {
            if (url.startsWith("file://external")) {
                File file = new File(Environment.getExternalStorageDirectory(), url.replace("file://external", ""));
                if (file.exists() && file.length() > 0) {
                    req = Glide.with(context).load(file);
                    req.diskCacheStrategy(DiskCacheStrategy.NONE);
                    req.skipMemoryCache(true);
                } else {
                    LogUtil.e("Component", "Can't load image for external file path: " + file.getAbsolutePath());
                }
            } else {
                File file = new File(context.getFilesDir(), url.replace("file://", ""));
                if (file.exists() && file.length() > 0) {
                    req = Glide.with(context).load(file);
                    req.diskCacheStrategy(DiskCacheStrategy.NONE);
                    req.skipMemoryCache(true);
                } else {
                    LogUtil.e("Component", "Can't load image for file path: " + file.getAbsolutePath());
                }
            }
        } else if (url.startsWith("cache://")) {
            File file = new File(context.getCacheDir(), url.replace("cache://", ""));
            if (file.exists() && file.length() > 0) {
                req = Glide.with(context).load(file);
                req.diskCacheStrategy(DiskCacheStrategy.NONE);
                req.skipMemoryCache(true);
            } else {
                LogUtil.e("Component", "Can't load image for cache path: " + file.getAbsolutePath());
            }
        } else {
            // A URL with no known scheme is used as a plain file path.
            File file = new File(url);
            if (file.exists() && file.length() > 0) {
                req = Glide.with(context).load(file);
                req.diskCacheStrategy(DiskCacheStrategy.NONE);
                req.skipMemoryCache(true);
            } else {
                LogUtil.e("Component", "Can't load image for url: " + url);
            }
        }
        // Children receive this flag from their parent in initialize.
        if (req != null && DataUtil.getBoolean(getProperties(), "imageLoadingPriority")) {
            req.priority(Priority.HIGH);
        }
        return req;
    }

    public void loadBackgroundImage(final ComponentView view, Object objImage) {
        if (view.getVisibility() == View.GONE) {
            return;
        }

        if (objImage == null) {
            LogUtil.e("Component", "Can't load background image. Request is null.");
            return;
        }

        View background = (View) view;
        Context context = view.getContext();
        if (objImage instanceof String) {
            String url = (String) objImage;
            if (url.startsWith("resource://")) {
                String pathName = url.substring("resource://".length());
                Resources rc = context.getResources();
                // Looks up a drawable first, then an anim resource with the same name, in the app
                // package.
                int resId = rc.getIdentifier(pathName, "drawable", context.getPackageName());
                if (resId != 0) {
                    if (mBackgroundResourceId != resId) {
                        mBackgroundResourceId = resId;
                        background.setBackgroundResource(resId);

                        // setBackgroundResource replaces the view's padding with the drawable's
                        // padding, so the padding from properties is set again right after.
                        applyPadding(background, UIUtil.getDensity(context), mProperties);

                        boolean tileMode = DataUtil.getBoolean(mProperties, "tileMode", false);
                        if (tileMode) {
                            UIUtil.fixBackgroundRepeat(background);
                        }
                    }
                } else {
                    resId = rc.getIdentifier(pathName, "anim", context.getApplicationContext().getPackageName());
                    if (resId != 0) {
                        if (mBackgroundResourceId != resId) {
                            mBackgroundResourceId = resId;
                            background.setBackgroundResource(resId);
                        }
                    } else {
                        LogUtil.e("Component", "Not found resource id for url: " + url);
                    }
                }
            } else {
                // ImageUtil may rewrite the URL for this view and its properties before the
                // request is built.
                url = ImageUtil.getMatchedImageUrl(url, background, mProperties);

                if (LogUtil.DEBUG) {
                    LogUtil.v("glide", "request background: " + url);
                }
                DrawableTypeRequest req = getGlideRequest(context, url);
                if (req != null) {
                    // Without a fixed height, Glide loads the image at its full size instead of
                    // fitting the view's current bounds.
                    if (!mProperties.containsKey("height") || "auto".equals(mProperties.get("height"))) {
                        req.override(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL);
                    }
                    if (mProperties.containsKey("blur")) {
                        req.bitmapTransform(new BlurTransformation(context, DataUtil.getInt(mProperties, "blur")));
                    }
                    // Fading is off unless "fade" is true.
                    if (!DataUtil.getBoolean(mProperties, "fade", false)) {
                        req.dontAnimate();
                    }
                    if (url.endsWith(".9.png")) {
                        // Nine-patch images are downloaded as files and decoded here to keep their chunk.
                        req.downloadOnly(new ViewTarget<View, File>(background) {
                            @Override
                            public void onResourceReady(File file, GlideAnimation glideAnimation) {
                                try {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    // The file is decoded as if it were drawn for 320 dpi and
                                    // scaled to the screen's density: on a 480 dpi screen the
                                    // bitmap comes out 1.5 times larger.
                                    opts.inDensity = 320;
                                    opts.inTargetDensity = getView().getResources().getDisplayMetrics().densityDpi;

                                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                                    byte[] bytes = bitmap.getNinePatchChunk();

                                    // A file without a valid chunk is still shown, as a plain
                                    // stretched bitmap.
                                    if (NinePatch.isNinePatchChunk(bytes)) {
                                        NinePatchDrawable d = new NinePatchDrawable(getView().getResources(), bitmap, bytes, new Rect(), null);
                                        UIUtil.setBackground(getView(), d);
                                    } else {
                                        LogUtil.e("Component", "NinePatchChunk is not valid.");
                                        UIUtil.setBackground(getView(), new BitmapDrawable(getView().getResources(), bitmap));
                                    }
                                } catch (Throwable e) {
                                    LogUtil.e("Component", "Error on get NinePatchDrawable.", e);
                                }
                            }
                        });
                    } else {
                        // Glide's ViewTarget keeps its request in the view tag, which is what
                        // cancelImageRequests looks for.
                        req.into(new ViewTarget<View, GlideDrawable>(background) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                                UIUtil.setBackground(getView(), resource);
                            }
                        });
                    }
                }

            }
        }
    }

    public int getSortType() {
        return mSortType;
    }

    /**
     * UIUtil builds the drawable from the map, and it replaces any current background.
     */
    public static View applyBackgroundColor(final View view, HashMap joBgColor) {
        Drawable drawable = UIUtil.getColorStateListDrawable(joBgColor);
        UIUtil.setBackground(view, drawable);
        return view;
    }

    /**
     * Strings that are not color strings are ignored and leave the background as it was; a color
     * that fails to parse is logged.
     */
    public static View applyBackgroundColor(final View view, String bgColor) {
        if (ContentsMatcher.isColorString(bgColor)) {
            try {
                int color = UIUtil.parseColor(bgColor);
                view.setBackgroundColor(color);
            } catch (Throwable e) {
                LogUtil.e("Component", "Error on setBackgroundColor of color " + bgColor, e);
            }
        }
        return view;
    }

    /**
     * "padding" with four parts is read as top, right, bottom, left; one part applies to all
     * sides; two or three parts are ignored. Per-side keys then override, so "padding":"8" with
     * "paddingTop":"0" gives 0 on top and 8 elsewhere. All four sides are always set, so any side
     * not given becomes 0.
     */
    public static View applyPadding(View view, float density, HashMap parent) {
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int paddingLeft = 0;

        Context context = view.getContext();
        if (parent.containsKey("padding")) {
            String padding = DataUtil.getString(parent, "padding");
            // The limit of 4 keeps any extra parts in the fourth one: "1 2 3 4 5" gives a left
            // value of "4 5".
            String[] paddings = sPatternSplitPosition.split(padding, 4);
            int length = paddings.length;
            if (length >= 4) {
                paddingTop = UIUtil.getPxFromDigitProperty(context, density, paddings[0]);
                paddingRight = UIUtil.getPxFromDigitProperty(context, density, paddings[1]);
                paddingBottom = UIUtil.getPxFromDigitProperty(context, density, paddings[2]);
                paddingLeft = UIUtil.getPxFromDigitProperty(context, density, paddings[3]);
            } else if (length == 1) {
                paddingTop = UIUtil.getPxFromDigitProperty(context, density, paddings[0]);
                paddingRight = paddingTop;
                paddingBottom = paddingTop;
                paddingLeft = paddingTop;
            }
        }

        if (parent.containsKey("paddingTop")) {
            paddingTop = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "paddingTop"));
        }
        if (parent.containsKey("paddingRight")) {
            paddingRight = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "paddingRight"));
        }
        if (parent.containsKey("paddingBottom")) {
            paddingBottom = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "paddingBottom"));
        }
        if (parent.containsKey("paddingLeft")) {
            paddingLeft = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "paddingLeft"));
        }

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        return view;
    }

    /**
     * Width and height default to WRAP_CONTENT. A value starting with "${" keeps WRAP_CONTENT here
     * and is resolved later by applySizeWithContents; other values are converted using the
     * density.
     */
    protected ViewGroup.LayoutParams applySizeToLayoutParams(Context context, ComponentView view, float density,
                                                             ViewGroup.LayoutParams lp, HashMap parent) {
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (parent.containsKey("width")) {
            String widthString = DataUtil.getString(parent, "width");
            if (widthString.startsWith("${")) {
                mHasFlexibleSize = true;
            } else {
                mHasFlexibleSize = false;
                width = UIUtil.getPxSizeFromProperty(context, density, widthString);
            }
        }

        if (parent.containsKey("height")) {
            String heightString = DataUtil.getString(parent, "height");
            if (heightString.startsWith("${")) {
                mHasFlexibleSize = true;
            } else {
                mHasFlexibleSize = false;
                height = UIUtil.getPxSizeFromProperty(context, density, heightString);
            }
        }

        lp.width = width;
        lp.height = height;

        // Minimum sizes go straight to the view, not to the layout params.
        if (parent.containsKey("minWidth")) {
            view.setMinimumWidth(UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "minWidth")));
        }
        if (parent.containsKey("minHeight")) {
            view.setMinimumHeight(UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "minHeight")));
        }

        return lp;
    }

    /**
     * Applies the width and height properties after resolving them against the given contents.
     */
    protected void applySizeWithContents(Context context, ComponentView view, float density,
                                         ViewGroup.LayoutParams lp, HashMap parent, Object urlOrText) {
        // A size that resolves to an empty string keeps its current value.
        int width = lp.width;
        int height = lp.height;

        // Every call re-resolves both sizes against urlOrText, including sizes that have no
        // placeholder.
        String widthString = ContentsMatcher.getMatchedString(context, DataUtil.getString(parent, "width"), urlOrText);
        if (widthString.length() > 0) {
            width = UIUtil.getPxSizeFromProperty(context, density, widthString);
        }

        String heightString = ContentsMatcher.getMatchedString(context, DataUtil.getString(parent, "height"), urlOrText);
        if (heightString.length() > 0) {
            height = UIUtil.getPxSizeFromProperty(context, density, heightString);
        }

        // setLayoutParams requests a new layout, so it is called only when a size actually
        // changed.
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;

            view.setLayoutParams(lp);
        }
    }

    /**
     * Turns "position" and the four edge keys into margins and a gravity, then translates that
     * gravity into the parent's own placement fields.
     */
    @SuppressLint("RtlHardcoded")
    protected ViewGroup.LayoutParams applyPositionToLayoutParams(Context context, float density,
                                                                 ViewGroup.MarginLayoutParams lp, HashMap parent) {
        int curGravity = 0;

        if (parent.containsKey("position")) {
            String positionString = DataUtil.getString(parent, "position");
            if (positionString.length() > 0) {
                // Splits into at most two parts, horizontal then vertical. For "center 20" the
                // result is CENTER_HORIZONTAL | TOP, with a top margin from "20".
                String[] positions = sPatternSplitPosition.split(positionString, 2);
                int length = positions.length;
                if (length > 0) {
                    String hPosition = positions[0];
                    if (StringUtil.startWithDigit(hPosition)) {
                        lp.leftMargin = UIUtil.getPxFromDigitProperty(context, density, hPosition);
                        curGravity |= Gravity.LEFT;
                    } else if ("center".equals(hPosition)) {
                        curGravity |= Gravity.CENTER_HORIZONTAL;

                        // A lone "center" centers the view both ways.
                        if (length == 1) {
                            curGravity |= Gravity.CENTER_VERTICAL;
                        }
                    } else if ("right".equals(hPosition)) {
                        curGravity |= Gravity.RIGHT;
                    } else {
                        // Any other word, "left" included, means left.
                        curGravity |= Gravity.LEFT;
                    }
                }

                if (length > 1) {
                    String vPosition = positions[1];
                    if (StringUtil.startWithDigit(vPosition)) {
                        lp.topMargin = UIUtil.getPxFromDigitProperty(context, density, vPosition);
                        curGravity |= Gravity.TOP;
                    } else if ("center".equals(vPosition)) {
                        curGravity |= Gravity.CENTER_VERTICAL;
                    } else if ("bottom".equals(vPosition)) {
                        curGravity |= Gravity.BOTTOM;
                    } else {
                        curGravity |= Gravity.TOP;
                    }
                }
            }
        }

        // Edge keys are ORed onto the gravity from "position", and the bits combine. "center" plus
        // "left":"10" gives CENTER_HORIZONTAL | LEFT, which equals LEFT. Numeric "left" and
        // "right" together give LEFT | RIGHT, which matches none of the single horizontal values
        // tested below.
        if (parent.containsKey("left")) {
            String left = DataUtil.getString(parent, "left");
            if (StringUtil.startWithDigit(left)) {
                lp.leftMargin = UIUtil.getPxFromDigitProperty(context, density, left);
                curGravity |= Gravity.LEFT;
            } else if ("center".equals(left)) {
                curGravity |= Gravity.CENTER_HORIZONTAL;
            }
        }

        if (parent.containsKey("right")) {
            String right = DataUtil.getString(parent, "right");
            if (StringUtil.startWithDigit(right)) {
                lp.rightMargin = UIUtil.getPxFromDigitProperty(context, density, right);
                curGravity |= Gravity.RIGHT;
            } else if ("center".equals(right)) {
                curGravity |= Gravity.CENTER_HORIZONTAL;
            }
        }

        if (parent.containsKey("top")) {
            String top = DataUtil.getString(parent, "top");
            if (StringUtil.startWithDigit(top)) {
                lp.topMargin = UIUtil.getPxFromDigitProperty(context, density, top);
                curGravity |= Gravity.TOP;
            } else if ("center".equals(top)) {
                curGravity |= Gravity.CENTER_VERTICAL;
            }
        }

        if (parent.containsKey("bottom")) {
            String bottom = DataUtil.getString(parent, "bottom");
            if (StringUtil.startWithDigit(bottom)) {
                lp.bottomMargin = UIUtil.getPxFromDigitProperty(context, density, bottom);
                curGravity |= Gravity.BOTTOM;
            } else if ("center".equals(bottom)) {
                curGravity |= Gravity.CENTER_VERTICAL;
            }
        }

        // Translate the collected gravity into the parent layout's own placement rules.
        if (lp instanceof FrameLayout.LayoutParams) {
            // No gravity means top left.
            if (curGravity == 0) {
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.LEFT | Gravity.TOP;
            } else {
                ((FrameLayout.LayoutParams) lp).gravity = curGravity;
            }
        } else if (lp instanceof LinearLayout.LayoutParams) {
            if (curGravity == 0) {
                ((LinearLayout.LayoutParams) lp).gravity = Gravity.LEFT | Gravity.TOP;
            } else {
                ((LinearLayout.LayoutParams) lp).gravity = curGravity;
            }
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            // With a "layout" property, placement is left to the rules that layoutRelativeView
            // adds once the siblings exist.
            if (curGravity == 0) {
                // Place view at top left unless a 'layout' property is given
                if (!parent.containsKey("layout")) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            } else {
                // Each axis adds at most one rule; a combined value such as LEFT | RIGHT adds none
                // for that axis.
                int gravityH = curGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (gravityH == Gravity.LEFT) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (gravityH == Gravity.RIGHT) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (gravityH == Gravity.CENTER_HORIZONTAL) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_HORIZONTAL);
                }

                int gravityV = curGravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (gravityV == Gravity.TOP) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (gravityV == Gravity.BOTTOM) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if (gravityV == Gravity.CENTER_VERTICAL) {
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_VERTICAL);
                }
            }
        } else if (lp instanceof GridLayout.LayoutParams) {
            // Grid cells use UNDEFINED indexes, so GridLayout places children in order and only
            // the alignment comes from properties.
            if (curGravity == 0) {
                ((GridLayout.LayoutParams) lp).rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER);
                ((GridLayout.LayoutParams) lp).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER);
            } else {
                int gravityH = curGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                if (gravityH == Gravity.LEFT) {
                    ((GridLayout.LayoutParams) lp).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.LEFT);
                } else if (gravityH == Gravity.RIGHT) {
                    ((GridLayout.LayoutParams) lp).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.RIGHT);
                } else if (gravityH == Gravity.CENTER_HORIZONTAL) {
                    ((GridLayout.LayoutParams) lp).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER);
                }

                int gravityV = curGravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (gravityV == Gravity.TOP) {
                    ((GridLayout.LayoutParams) lp).rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.TOP);
                } else if (gravityV == Gravity.BOTTOM) {
                    ((GridLayout.LayoutParams) lp).rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.BOTTOM);
                } else if (gravityV == Gravity.CENTER_VERTICAL) {
                    ((GridLayout.LayoutParams) lp).rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.CENTER);
                }
            }
        }
        return lp;
    }

    /**
     * Either "margin" or the per-side keys are used, never both. When "margin" exists the per-side
     * keys are ignored, unlike padding, where they override. "margin" splits like "padding": four
     * parts are top, right, bottom, left; one part sets all sides; two or three parts change
     * nothing.
     */
    public static ViewGroup.MarginLayoutParams applyMarginToLayoutParams(Context context, float density,
                                                                   ViewGroup.MarginLayoutParams lp, HashMap parent) {
        if (parent.containsKey("margin")) {
            String margin = DataUtil.getString(parent, "margin");
            String[] margins = sPatternSplitPosition.split(margin, 4);
            int length = margins.length;
            if (length >= 4) {
                lp.topMargin = UIUtil.getPxFromDigitProperty(context, density, margins[0]);
                lp.rightMargin = UIUtil.getPxFromDigitProperty(context, density, margins[1]);
                lp.bottomMargin = UIUtil.getPxFromDigitProperty(context, density, margins[2]);
                lp.leftMargin = UIUtil.getPxFromDigitProperty(context, density, margins[3]);
            } else if (length == 1) {
                int margin1px = UIUtil.getPxFromDigitProperty(context, density, margins[0]);
                lp.topMargin = margin1px;
                lp.rightMargin = margin1px;
                lp.bottomMargin = margin1px;
                lp.leftMargin = margin1px;
            }
        } else {
            if (parent.containsKey("marginTop")) {
                lp.topMargin = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "marginTop"));
            }
            if (parent.containsKey("marginRight")) {
                lp.rightMargin = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "marginRight"));
            }
            if (parent.containsKey("marginBottom")) {
                lp.bottomMargin = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "marginBottom"));
            }
            if (parent.containsKey("marginLeft")) {
                lp.leftMargin = UIUtil.getPxFromDigitProperty(context, density, DataUtil.getString(parent, "marginLeft"));
            }
        }
        return lp;
    }

	/**
	 * Skipped entirely when the listener intercepts. Otherwise contents are merged into mContents,
	 * the view state is updated from the merged result, and variable resources are loaded. Errors
	 * are logged with the component's id and name, not thrown.
	 */
	public void setContents(ComponentView componentView, Object contents)
	{
		if (mListener != null && mListener.onInterceptSetContents(componentView, contents) == true)
		{
			LogUtil.d("Component", "'setContents' is intercepted in listener.");
			return;
		}

		try
		{
			applyContents(componentView, mContents, contents);
			// Uses mContents, the merged result, rather than the contents passed in.
			changeViewStatusWidthContents(componentView, mContents);
			loadVariableResource(componentView);

			// The command runs only when this call brought non-null contents, so reset and a null
			// update don't trigger it; it receives the merged contents.
			if (mProperties.containsKey("command") == true && contents != null)
			{
				final Object command = mProperties.get("command");
				final ComponentManager manager = ComponentManager.getInstance();
				manager.execute(componentView.getContext(), componentView, command, mContents);
			}
		}
		catch (Throwable th)
		{
			LogUtil.e(
					"Component",
					"Error on setContents."
							+ " id: " + componentView.getID()
							+ " name: " + componentView.getName()
							+ " message: " + th.getMessage(), th
			);
		}
	}

	/**
	 * Clears the data and the loaded flag, then runs updateContents with null. That re-evaluates
	 * conditions with no data and pushes null to the children.
	 */
	public void reset(ComponentView componentView)
	{
		mContents = null;
		mIsDataLoaded = false;
		updateContents(componentView, null);
	}

	/**
	 * Returns the new mContents. A true "clear" property discards the old contents first, so
	 * nothing is merged onto them. Null newContents leaves mContents as it is.
	 */
	public Object applyContents(ComponentView componentView, Object contents, Object newContents)
	{
		if (DataUtil.getBoolean(mProperties, "clear") == true)
		{
			contents = null;
			mContents = null;
		}

		if (newContents != null)
		{
			// With "dataUrl", the extraction happens in onSuccessLoadRequest, so contents pushed
			// down from a parent are not narrowed here.
			if (mProperties.containsKey("dataUrl") == false)
			{
				newContents = extractContentsWithDataName(componentView, newContents, mProperties);
			}

			// A plain string is wrapped as {"@item": string}, so text can be merged like any map.
			if (newContents instanceof String)
			{
				final HashMap changed = new HashMap();
				changed.put("@item", newContents);
				newContents = changed;
			}

			mContents = rebuildContentsWithProperties(contents, newContents);
		}

		return mContents;
	}

	/**
	 * "dataName" takes precedence over "dataNames". For "dataNames", each name's result is merged
	 * into one map when it is a map and skipped otherwise; if no name yields a map, the result is
	 * null.
	 */
	public Object extractContentsWithDataName(ComponentView componentView, Object contents, HashMap properties)
	{
		if (properties.containsKey("dataName") == true)
		{
			final String name = DataUtil.getString(properties, "dataName");
			contents = getContentsByDataName(componentView.getContext(), contents, name);
		}
		else if (properties.containsKey("dataNames") == true)
		{
			HashMap newContents = null;
			final ArrayList<String> list = (ArrayList<String>)properties.get("dataNames");
			if (list != null)
			{
				final int length = list.size();
				for (int i = 0; i < length; i++)
				{
					final String name = list.get(i);
					final Object data = getContentsByDataName(componentView.getContext(), contents, name);
					if (data instanceof HashMap == true)
					{
						newContents = DataUtil.mergeToOrigin(newContents, (HashMap)data);
					}
				}
			}

			contents = newContents;
		}

		return contents;
	}

	/**
	 * The path is copied into an ArrayList because the static helpers remove segments as they
	 * descend, and the list from Arrays.asList cannot shrink. Only the data changes; the view
	 * shows it after a later updateContents, such as the "flush" order. On error, mContents keeps
	 * its old reference.
	 */
	public void insertDataForKeys(String keys, Object value)
	{
		try
		{
			final ArrayList<String> arrKeys = new ArrayList<String>(Arrays.asList(sPatternHeirarchy.split(keys)));
			mContents = insertDataForKeys(mContents, arrKeys, value);
		}
		catch (Throwable th)
		{
			LogUtil.e("Component", "Error on insertDataForKeys. keys: " + keys + " value: " + value, th);
		}
	}

	/**
	 * Same path handling as insertDataForKeys, but it replaces the value at the path.
	 */
	public void updateDataForKeys(String keys, Object value)
	{
		try
		{
			final ArrayList<String> arrKeys = new ArrayList<String>(Arrays.asList(sPatternHeirarchy.split(keys)));
			mContents = updateDataForKeys(mContents, arrKeys, value);
		}
		catch (Throwable th)
		{
			LogUtil.e("Component", "Error on setDataForKeys. keys: " + keys + " value: " + value, th);
		}
	}

	/**
	 * Same path handling as insertDataForKeys; value is not read.
	 */
	public void removeDataForKeys(String keys, Object value)
	{
		try
		{
			final ArrayList<String> arrKeys = new ArrayList<String>(Arrays.asList(sPatternHeirarchy.split(keys)));
			mContents = removeDataForKeys(mContents, arrKeys);
		}
		catch (Throwable th)
		{
			LogUtil.e("Component", "Error on removeDataForKeys. keys: " + keys);
		}
	}

	/**
	 * Replaces mContents with no merge, no key mapping and no view update.
	 */
	public void forceContents(Object contents)
	{
		mContents = contents;
	}

	/**
	 * A map is merged onto an existing map, and any other new value replaces the contents
	 * outright. Then "dataMapper" renames keys: {"nm":"name"} moves the value under "nm" to
	 * "name", overwriting any existing "name". Mapper entries whose source key is absent are
	 * skipped.
	 */
	protected Object rebuildContentsWithProperties(Object contents, Object newContents)
	{
		if (newContents != null)
		{
			if (newContents instanceof HashMap)
			{
				if (contents instanceof HashMap)
				{
					contents = DataUtil.mergeToOrigin((HashMap)contents, (HashMap)newContents);
				}
				else
				{
					contents = newContents;
				}
			}
			else if (newContents instanceof ArrayList)
			{
				contents = newContents;
			}
			else
			{
				contents = newContents;
			}
		}

		if (mProperties.containsKey("dataMapper") == true && contents instanceof HashMap)
		{
			final HashMap mapContents = (HashMap)contents;

			final HashMap<String, String> dataMapper = (HashMap)mProperties.get("dataMapper");
			final Set<Entry<String, String>> entries = dataMapper.entrySet();
			final Iterator<Entry<String, String>> iterator = entries.iterator();
			// Renames happen in place, in HashMap iteration order, which is undefined, so chained
			// renames such as a to b and b to c can come out either way.
			while (iterator.hasNext() == true)
			{
				final Entry<String, String> entry = iterator.next();
				final String key = entry.getKey();
				if (mapContents.containsKey(key) == true)
				{
					final String convertKey = entry.getValue();
					final Object value = mapContents.remove(key);
					mapContents.put(convertKey, value);
				}
			}
		}

		return contents;
	}

	/**
	 * Cancels a running data task and clears the contents here and in non-container child
	 * components, down the tree. Views are not updated; a later setContents or updateContents does
	 * that.
	 */
	public void clearContents(ComponentView componentView)
	{
		stopLoading();
		mContents = null;

		if (componentView instanceof ViewGroup == true)
		{
			if (Component.isContainerView(componentView) == false)
			{
				final ViewGroup viewGroup = (ViewGroup)componentView;
				final int count = viewGroup.getChildCount();
				for (int i = 0; i < count; i++)
				{
					final View view = viewGroup.getChildAt(i);
					if (view instanceof ComponentView)
					{
						final ComponentView childView = (ComponentView)view;
						childView.clearContents();
					}
				}
			}
		}
	}

	/**
	 * Only a RUNNING data task is cancelled; a pending one still runs, and action tasks are left
	 * alone.
	 */
	public void stopLoading()
	{
		if (mDataLoadTask != null)
		{
			if (AsyncTask.Status.RUNNING.equals(mDataLoadTask.getStatus()))
			{
				mDataLoadTask.cancel(true);
				mDataLoadTask = null;
			}
		}
	}

	/**
	 * The children receive this component's merged mContents, not the raw argument.
	 */
	public void updateContents(ComponentView componentView, Object contents)
	{
		setContents(componentView, contents);
		updateChildContents(componentView);
	}

	/**
	 * Direct children with their own "dataUrl" are skipped. Each updated child passes the contents
	 * on to its own children in turn.
	 */
	public void updateChildContents(ComponentView componentView)
	{
		if (componentView instanceof ViewGroup == true)
		{
			if (Component.isContainerView(componentView) == false)
			{
				final ViewGroup viewGroup = (ViewGroup)componentView;
				final int childCount = viewGroup.getChildCount();
				for (int i = 0; i < childCount; i++)
				{
					final View childView = viewGroup.getChildAt(i);

					if (childView instanceof ComponentView)
					{
						final ComponentView childComponentView = (ComponentView)childView;
						final HashMap properties = childComponentView.getProperties();
						if (properties.containsKey("dataUrl") == false)
						{
							childComponentView.updateContents(mContents);
						}
					}
				}
			}
		}
	}

	/**
	 * Updates size, visibility, selection, enabled state and clickability from properties
	 * evaluated against contents.
	 */
	public void changeViewStatusWidthContents(ComponentView componentView, Object contents)
	{
		final View view = (View)componentView;
		final Context context = componentView.getContext();

		// flexible size
		if (mHasFlexibleSize == true)
		{
			final float density = UIUtil.getDensity(context);
			final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			applySizeWithContents(context, componentView, density, layoutParams, mProperties, contents);
		}

		// condition
		if (mProperties.containsKey("condition") == true)
		{
			// "condition" switches between VISIBLE and GONE; when it exists, "visibility" is
			// ignored.
			final String source = DataUtil.getString(mProperties, "condition");
			if (isEnabled(context, componentView, source, contents) == true)
			{
				if (view.getVisibility() != View.VISIBLE)
				{
					view.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (view.getVisibility() != View.GONE)
				{
					view.setVisibility(View.GONE);
				}
			}
		}
		else if (mProperties.containsKey("visibility") == true)
		{
			// "visibility" uses INVISIBLE, which keeps the view's space. A view that is already
			// GONE stays GONE, since only a visible view is hidden here.
			final String source = DataUtil.getString(mProperties, "visibility");
			if (isVisible(context, componentView, source, contents) == true)
			{
				if (view.getVisibility() != View.VISIBLE)
				{
					view.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (view.getVisibility() == View.VISIBLE)
				{
					view.setVisibility(View.INVISIBLE);
				}
			}
		}

		// selected
		if (mProperties.containsKey("selected") == true)
		{
			final String source = DataUtil.getString(mProperties, "selected");
			if (isEnabled(context, componentView, source, contents) == true)
			{
				view.setSelected(true);
			}
			else
			{
				view.setSelected(false);
			}
		}

		// disabled
		if (mProperties.containsKey("disabled") == true)
		{
			// "disabled" is inverted: a true condition disables the view.
			final String source = DataUtil.getString(mProperties, "disabled");
			if (isEnabled(context, componentView, source, contents) == true)
			{
				view.setEnabled(false);
			}
			else
			{
				view.setEnabled(true);
			}
		}

		// interaction
		if (mProperties.containsKey("interaction") == true)
		{
			// When true, the view is made clickable and, unless it is a container or an EditText,
			// gets this component as its click listener. When false, a clickable view loses its
			// listener and its clickability; a view that is already not clickable is left as it
			// is.
			final String source = DataUtil.getString(mProperties, "interaction");
			if (isEnabled(context, componentView, source, contents) == true)
			{
				if (view.isClickable() == false)
				{
					view.setClickable(true);
				}

				if (Component.isContainerView(componentView) == false && componentView instanceof EditText == false)
				{
					view.setOnClickListener(this);
				}
			}
			else
			{
				if (view.isClickable() == true)
				{
					if (Component.isContainerView(componentView) == false)
					{
						view.setOnClickListener(null);
					}
					view.setClickable(false);
				}
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// Clicks within 500 ms of the last accepted click are dropped, and the time moves on only
		// for accepted clicks. With clicks at 1000, 1400 and 1501 ms, the second is dropped and
		// the third runs, 501 ms after the first.
		final Date date = new Date();
		final long time = date.getTime();
		if (time - mClickTime > 500)
		{
			mClickTime = time;
			execute((ComponentView)view);
		}
		else
		{
			LogUtil.w("Component", "Ignore onClick event in 500ms.");
		}
	}

	@Override
	public boolean onLongClick(View view)
	{
		// Returns true, consuming the event, only when "onLongClick" is configured.
		boolean result = false;

		if (mProperties.containsKey("onLongClick") == true)
		{
			final Object objExecute = mProperties.get("onLongClick");
			execute((ComponentView)view, objExecute);
			result = true;
		}

		return result;
	}

	/**
	 * True only while the network data task is RUNNING; file and memory loads are not tracked
	 * here.
	 */
	public boolean isDataLoading()
	{
		boolean result = false;

		if (mDataLoadTask != null)
		{
			result = AsyncTask.Status.RUNNING.equals(mDataLoadTask.getStatus());
		}

		return result;
	}

	public boolean isActionLoading()
	{
		boolean result = false;

		if (mActionLoadTask != null)
		{
			result = AsyncTask.Status.RUNNING.equals(mActionLoadTask.getStatus());
		}

		return result;
	}

	/**
	 * Re-evaluates view state and background resources with the current contents; nothing is
	 * fetched.
	 */
	public void reload(ComponentView componentView)
	{
		try
		{
			changeViewStatusWidthContents(componentView, mContents);
			loadVariableResource(componentView);
		}
		catch (Throwable th)
		{
			LogUtil.e("Component", "Error on reload.", th);
		}
	}

	public void loadData(ComponentView componentView)
	{
		String dataUri = (String)mProperties.get("dataUrl");
		loadData(componentView, dataUri, null, mContents);
	}

	/**
	 * Resolves the URI against contents first, then lets "dataCondition" stop the load. Memory and
	 * storage loads call the success or error callback before this method returns, and file loads
	 * run in a FileLoadTask. Any other URI becomes a network request.
	 */
	public void loadData(ComponentView componentView, String dataUri, Map<String, Object> parameters, Object contents)
	{
		if (componentView == null || dataUri == null || dataUri.length() == 0)
		{
			return;
		}

		final Context context = componentView.getContext();
		final Object uri = ContentsMatcher.getParsedPropertyWithString(context, componentView, dataUri, contents);
		final String strUri = uri.toString();

		// The condition is checked against the contents given to this call, after the URI was
		// resolved.
		if (mProperties.containsKey("dataCondition") == true)
		{
			final String source = DataUtil.getString(mProperties, "dataCondition");
			if (isEnabled(context, componentView, source, contents) == false)
			{
				return;
			}
		}

		if (strUri.startsWith("memory://") == true)
		{
			loadDataFromMemory(componentView, strUri, RequestType.DATA_LOAD, null);
		}
		else if (strUri.startsWith("storage://") == true)
		{
			loadDataFromPreference(componentView, strUri, RequestType.DATA_LOAD, null);
		}
		else if (strUri.startsWith("local://") == true)
		{
			// All three file schemes go to FileLoadTask, which receives the whole URI with its
			// scheme.
			loadDataFromFile(componentView, strUri, RequestType.DATA_LOAD, null);
		}
		else if (strUri.startsWith("file://") == true)
		{
			loadDataFromFile(componentView, strUri, RequestType.DATA_LOAD, null);
		}
		else if (strUri.startsWith("cache://") == true)
		{
			loadDataFromFile(componentView, strUri, RequestType.DATA_LOAD, null);
		}
		else
		{
			// Only map contents feed the request URL; list contents are not passed on.
			HashMap properties = null;
			if (contents instanceof HashMap)
			{
				properties = (HashMap)contents;
			}

			final String requestURL = RequestLoadTask.getRequestURL(context, strUri, properties, parameters);

			// A running task for the same URL makes this call a no-op. A different URL cancels the
			// running task and replaces it.
			final boolean isLoading = isDataLoading();
			if (isLoading == true)
			{
				final String oldURL = mDataLoadTask.getUri();
				if (requestURL.equals(oldURL) == true)
				{
					LogUtil.d("Component", "Same data request is ignored.");
					return;
				}
				else
				{
					LogUtil.d("Component", "Cancel running data task and run new data task.");
					mDataLoadTask.cancel(true);
				}
			}

			// The listener hears about the start only for network loads; local loads go straight
			// to the finish callbacks.
			if (mListener != null)
			{
				mListener.onStartDataLoading(componentView, requestURL);
			}

			mDataLoadTask = new RequestLoadTask(context, requestURL, componentView, this,
												 RequestType.DATA_LOAD, null);

			// Each setting is passed to the task only when its property is present; otherwise the
			// task keeps its own default.
			if (mProperties.containsKey("dataRoot") == true)
			{
				String dataRootKey = (String)mProperties.get("dataRoot");
				mDataLoadTask.setDataRootKey(dataRootKey);
			}

			if (mProperties.containsKey("dataSuccess") == true)
			{
				String dataSuccessKey = (String)mProperties.get("dataSuccess");
				mDataLoadTask.setDataSuccessKey(dataSuccessKey);
			}

			if (mProperties.containsKey("errMsg") == true)
			{
				String errMsgKey = (String)mProperties.get("errMsg");
				mDataLoadTask.setErrMsgKey(errMsgKey);
			}

			if (mProperties.containsKey("dataMethod") == true)
			{
				// Only the exact string "POST" selects POST.
				final boolean isPostMethod = "POST".equals(mProperties.get("dataMethod"));
				mDataLoadTask.setPostMethod(isPostMethod);
			}

			if (mProperties.containsKey("urlEncoding") == true)
			{
				boolean isUrlEncoding = DataUtil.getBoolean(mProperties, "urlEncoding");
				mDataLoadTask.setUrlEncoding(isUrlEncoding);
			}

			if (mProperties.containsKey("keepalive") == true)
			{
				boolean keepalive = DataUtil.getBoolean(mProperties, "keepalive");
				mDataLoadTask.setKeepAlive(keepalive);
			}

			if (mProperties.containsKey("multipart") == true)
			{
				boolean multipart = DataUtil.getBoolean(mProperties, "multipart");
				mDataLoadTask.setMultipart(multipart);
			}

			final Void[] params = {};
			// THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
			// queueing it on the default serial executor.
			mDataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

	/**
	 * Like loadData, but options supply the request settings and "method" replaces "dataMethod".
	 * No condition is checked, and the task is kept in mActionLoadTask, so data and action
	 * requests don't cancel each other.
	 */
	public void loadAction(ComponentView componentView, String actionUri, HashMap options, Object contents)
	{
		if (componentView == null || actionUri == null || actionUri.length() == 0)
		{
			return;
		}

		final Context context = componentView.getContext();
		final Object uri = ContentsMatcher.getParsedPropertyWithString(context, componentView, actionUri, contents);
		final String strUri = uri.toString();

		if (strUri.startsWith("memory://") == true)
		{
			loadDataFromMemory(componentView, strUri, RequestType.ACTION_LOAD, options);
		}
		else if (strUri.startsWith("storage://") == true)
		{
			loadDataFromPreference(componentView, strUri, RequestType.ACTION_LOAD, options);
		}
		else if (strUri.startsWith("local://") == true)
		{
			loadDataFromFile(componentView, strUri, RequestType.ACTION_LOAD, options);
		}
		else if (strUri.startsWith("file://") == true)
		{
			loadDataFromFile(componentView, strUri, RequestType.ACTION_LOAD, options);
		}
		else if (strUri.startsWith("cache://") == true)
		{
			loadDataFromFile(componentView, strUri, RequestType.ACTION_LOAD, options);
		}
		else
		{
			HashMap properties = null;
			if (contents instanceof HashMap)
			{
				properties = (HashMap)contents;
			}
			// Unlike loadData, no parameter map is passed here; parameters come from
			// options["parameter"] below.
			final String requestURL = RequestLoadTask.getRequestURL(context, strUri, properties);

			final boolean isLoading = isActionLoading();
			if (isLoading == true)
			{
				final String oldURL = mActionLoadTask.getUri();
				if (requestURL.equals(oldURL) == true)
				{
					LogUtil.d("Component", "Same action request is ignored.");
					return;
				}
				else
				{
					LogUtil.d("Component", "Cancel running action task and run new action task.");
					mActionLoadTask.cancel(true);
				}
			}

			if (mListener != null)
			{
				mListener.onStartDataLoading(componentView, requestURL);
			}

			mActionLoadTask = new RequestLoadTask(componentView.getContext(), requestURL, componentView, this,
												   RequestType.ACTION_LOAD, options);

			if (options != null)
			{
				if (options.containsKey("dataRoot") == true)
				{
					final String dataRootKey = (String)options.get("dataRoot");
					mActionLoadTask.setDataRootKey(dataRootKey);
				}

				if (options.containsKey("dataSuccess") == true)
				{
					String dataSuccessKey = (String)options.get("dataSuccess");
					mActionLoadTask.setDataSuccessKey(dataSuccessKey);
				}

				if (options.containsKey("errMsg") == true)
				{
					String errMsgKey = (String)options.get("errMsg");
					mActionLoadTask.setErrMsgKey(errMsgKey);
				}

				if (options.containsKey("method") == true)
				{
					final boolean isPostMethod = "POST".equals(options.get("method"));
					mActionLoadTask.setPostMethod(isPostMethod);
				}

				if (options.containsKey("urlEncoding") == true)
				{
					boolean isUrlEncoding = DataUtil.getBoolean(options, "urlEncoding");
					mActionLoadTask.setUrlEncoding(isUrlEncoding);
				}

				if (options.containsKey("keepalive") == true)
				{
					boolean keepalive = DataUtil.getBoolean(options, "keepalive");
					mActionLoadTask.setKeepAlive(keepalive);
				}

				if (options.containsKey("multipart") == true)
				{
					boolean multipart = DataUtil.getBoolean(options, "multipart");
					mActionLoadTask.setMultipart(multipart);
				}

				if (options.containsKey("parameter") == true)
				{
					// Parameter values are resolved against contents before they are set on the
					// task.
					final Object propParameter = options.get("parameter");
					if (propParameter instanceof HashMap)
					{
						final HashMap params = ContentsMatcher.getParsedPropertyWithJSON(context, componentView, (HashMap)propParameter, contents, "");
						mActionLoadTask.setParameters(params);
					}
				}
			}

			final Void[] params = {};
			mActionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

	public void loadDataFromMemory(ComponentView componentView, String strUri, RequestType requestMode, HashMap options)
	{
		final String key = strUri.replaceFirst("memory://", "");
		final ComponentManager manager = ComponentManager.getInstance();
		final Object cache = manager.getCacheData(key);
		if (cache != null)
		{
			onSuccessLoadRequest(componentView, requestMode, strUri, options, cache);
		}
		else
		{
			final ErrorCode errorCode = ErrorCode.NOT_FOUND_DATA;
			final String errorMessage = errorCode.getLocalizedMessage(componentView.getContext());
			onErrorLoadRequest(componentView, errorCode, errorMessage, requestMode, strUri, options, null);
		}
	}

	/**
	 * Same as loadDataFromMemory, but it reads from preferences through StorageUtil.
	 */
	public void loadDataFromPreference(ComponentView componentView, String strUri, RequestType requestMode, HashMap options)
	{
		final String key = strUri.replaceFirst("storage://", "");
		final Object data = StorageUtil.getDataFromPreference(componentView.getContext(), key);
		if (data != null)
		{
			onSuccessLoadRequest(componentView, requestMode, strUri, options, data);
		}
		else
		{
			final ErrorCode errorCode = ErrorCode.NOT_FOUND_DATA;
			final String errorMessage = errorCode.getLocalizedMessage(componentView.getContext());
			onErrorLoadRequest(componentView, errorCode, errorMessage, requestMode, strUri, options, null);
		}
	}

	/**
	 * The file task is not stored, so cancelRequests, stopLoading and isDataLoading don't reach
	 * it. AsyncTask.execute queues it on the default serial executor.
	 */
	public void loadDataFromFile(ComponentView componentView, String strUri, RequestType requestMode, HashMap options)
	{
		final FileLoadTask task = new FileLoadTask(componentView.getContext(), strUri, componentView, this, requestMode, options);
		final Void[] params = {};
		task.execute(params);
	}

	/**
	 * Only logs; the loading flags and the listener are left as they were.
	 */
	@Override
	public void onCancelledLoadData(Object caller, RequestType requestType, String uri, HashMap option)
	{
		LogUtil.e("Component", "Cancelled loadData.");
	}

	@Override
	public void onSuccessLoadRequest(Object caller, RequestType requestType, String uri, HashMap option, Object data)
	{
		ComponentView componentView = null;

		try
		{
			mDataLoadingError = false;

			if (caller instanceof ComponentView)
			{
				componentView = (ComponentView)caller;
			}

			if (mListener != null)
			{
				mListener.onFinishDataLoading(componentView, uri, data);
			}

			// For DATA_LOAD, "dataLoaded" runs before the view update and "dataCompleted" runs
			// after it; both receive the raw, unextracted data.
			if (requestType == RequestType.DATA_LOAD)
			{
				mIsDataLoaded = true;

				if (mProperties.containsKey("dataLoaded") == true)
				{
					if (componentView != null)
					{
						// The view applies the raw data first, so the "dataLoaded" executor runs
						// after it.
						componentView.applyContents(data);
					}

					final Object objExecute = mProperties.get("dataLoaded");
					execute(componentView, objExecute, data);
				}

				// Contents are narrowed by "dataName" or "dataNames" here, because applyContents
				// skips that step when "dataUrl" is set.
				Object contents = null;
				if (data != null)
				{
					contents = extractContentsWithDataName(componentView, data, mProperties);
				}
				updateContents(componentView, contents);

				if (mProperties.containsKey("dataCompleted") == true)
				{
					final Object objDataCompleted = mProperties.get("dataCompleted");
					execute(componentView, objDataCompleted, data);
				}
			}
			else if (requestType == RequestType.ACTION_LOAD)
			{
				// Action results don't change the contents; only the "complete" executor sees
				// them.
				if (option != null)
				{
					if (option.containsKey("complete") == true)
					{
						final Object objExecute = option.get("complete");
						execute(componentView, objExecute, data);
					}
				}
			}
		}
		catch (Throwable th)
		{
			LogUtil.e("Component", "Error on success load request.", th);
		}
	}


	/**
	 * Puts errMsg into the contents map, creating a new map if contents is not a map. It then runs
	 * "dataFailed" for data loads or the option's "fail" for action loads. Without one, auth
	 * errors (AUTH_NEEDED, INVALID_USER, INVALID_ACCESS_TOKEN) are only logged, and other errors
	 * are shown through showErrorMessage.
	 */
	@Override
	public void onErrorLoadRequest(Object caller, ErrorCode errCode, String errMsg, DataLoadTask.RequestType type, String src, HashMap option, Object contents) {

        LogUtil.e("Component", "Error on load request. requestType: " + type
                + " errCode: " + errCode + " errMsg:" + errMsg + "\n for uri: " + src);

        ComponentView component = null;
        Context c = null;

        try {
            mDataLoadingError = true;

            if (caller instanceof ComponentView) {
                component = ((ComponentView)caller);
                c = component.getContext();
            }

            if (mListener != null) {
                mListener.onFinishDataLoading(component, src, contents);
            }

            // A map handed in by the task is written into directly.
            if (!(contents instanceof HashMap)) {
                contents = new HashMap();
            }

            ((HashMap)contents).put("errMsg", errMsg);

            if (type == DataLoadTask.RequestType.DATA_LOAD) {
                if (mProperties.containsKey("dataFailed")) {
                    Object exe = mProperties.get("dataFailed");
                    execute(component, exe, contents);

                } else {
                    if (errCode == ErrorCode.AUTH_NEEDED || errCode == ErrorCode.INVALID_USER || errCode == ErrorCode.INVALID_ACCESS_TOKEN) {
                        LogUtil.e("Component", errMsg);

                    } else {
                        showErrorMessage(c, errMsg);
                    }
                }

            } else if (type == DataLoadTask.RequestType.ACTION_LOAD) {
                if (option != null && option.containsKey("fail")) {
                    Object exe = option.get("fail");
                    execute(component, exe, contents);

                } else {
                    if (errCode == ErrorCode.AUTH_NEEDED || errCode == ErrorCode.INVALID_USER || errCode == ErrorCode.INVALID_ACCESS_TOKEN) {
                        LogUtil.e("Component", errMsg);

                    } else {
                        showErrorMessage(c, errMsg);
                    }
                }
            }

        } catch (Throwable t) {
            LogUtil.e("Component", "Error on fail load request.", t);
        }
    }

    /**
     * Subclasses can override this to change how load errors are shown; here it is a toast through
     * MessageUtil.
     */
    public void showErrorMessage(Context c, String errMsg) {
        MessageUtil.showAlertToast(c, errMsg, 0);

    }

	/**
	 * Runs "onLoad" with the current contents, starts tracking and sends logging.
	 * onDetachedFromWindow ends the tracking with the same "tracking" value.
	 */
	public void onAttachedToWindow(ComponentView component) {

		if (mProperties != null) {
			if (mProperties.containsKey("onLoad")) {
				ComponentManager.getInstance().execute(mContext, component, mProperties.get("onLoad"), mContents);
			}

			if (mProperties.containsKey("tracking")) {

				// Uses the context if it is a ComponentActivity, otherwise the current activity;
				// with neither, tracking is skipped.
				ComponentActivity a = null;
				if (mContext instanceof ComponentActivity) {
					a = (ComponentActivity) mContext;
				}
				else {
					a = ComponentManager.getInstance().getCurrentActivity();
				}

				if (a != null) {
					a.onAttachedTracking(component, DataUtil.getString(mProperties, "tracking"));
				}
			}

			if (mProperties.containsKey("logging")) {
				logging(mContext, mProperties.get("logging"), component);
			}

		}

	}

	public void onDetachedFromWindow(ComponentView component) {

		if (mProperties != null) {
			if (mProperties.containsKey("tracking")) {

				ComponentActivity a = null;
				if (mContext instanceof ComponentActivity) {
					a = (ComponentActivity) mContext;
				}
				else {
					a = ComponentManager.getInstance().getCurrentActivity();
				}

				if (a != null) {
					a.onDetachedTracking(component, DataUtil.getString(mProperties, "tracking"));
				}
			}
		}

	}

	/**
	 * Ends the old tracking value, if it is non-empty, before starting the new one. With no
	 * activity nothing happens, and the "tracking" property is not updated either.
	 */
	public void changeTracking(ComponentView component, String newTracking) {

		ComponentActivity a = null;
		if (mContext instanceof ComponentActivity) {
			a = (ComponentActivity)mContext;
		}
		else {
			a = ComponentManager.getInstance().getCurrentActivity();
		}

		if (a != null) {
			String oldTracking = DataUtil.getString(mProperties, "tracking");
			if (oldTracking.length() > 0) {
				a.onDetachedTracking(component, oldTracking);
			}

			mProperties.put("tracking", newTracking);
			a.onAttachedTracking(component, newTracking);
		}
	}

	/**
	 * Runs the "execute" property with the current contents.
	 */
	public void execute(ComponentView component) {
		execute(component, mProperties.get("execute"));
	}

	/**
	 * A map with "normal" or "selected" picks its branch from the view's selected state, so a
	 * selected view runs the "selected" executor. Other executors run as they are. A null executor
	 * is only logged.
	 */
	public void execute(ComponentView component, Object executor) {
		if (executor == null) {
			LogUtil.e("Component","Can't run empty execute. properties: " + mProperties);
		}
		else {
			if (executor instanceof HashMap) {
				HashMap joExecutor = (HashMap)executor;
				if (joExecutor.containsKey("normal") || joExecutor.containsKey("selected")) {

					if (component.isSelected()) {
						execute(component, joExecutor.get("selected"), mContents);
					}
					else {
						execute(component, joExecutor.get("normal"), mContents);
					}

				}
				else {
					execute(component, executor, mContents);
				}
			}
			else {
				execute(component, executor, mContents);
			}

		}
	}

	/**
	 * The listener may intercept; otherwise ComponentManager runs the executor.
	 */
	public void execute(ComponentView component, Object exe, Object contents) {
        if (mListener != null && mListener.onInterceptExecute(component, exe, contents)) {
            LogUtil.d("Component", "'Execute' is intercepted in listener.");

        } else {
            ComponentManager.getInstance().execute(component.getContext(), component, exe, contents);
        }
	}

	/**
	 * Handles one order. The data operations (insertItem, updateItem, deleteItem) edit mContents
	 * at a path built from the option's "dataName" and "position". "properties" and
	 * "changeProperties" take the option map as properties. Other orders first apply any option
	 * "contents" and then act on the view.
	 */
	public void order(ComponentView component, String order, Object option, Object contents) {
		Context c = component.getContext();
		View view = (View)component;

		HashMap opt = null;
		String dataName = null;
		String positionKey = null;

		if (option instanceof HashMap) {
			opt = (HashMap)option;
		}

		if (sPatternDataOperation.matcher(order).find()) {
			if (opt == null) {
				LogUtil.e("Component", "'option' is required for " + order);

			}
			else {
				dataName = DataUtil.getString(opt, "dataName");
				Object position = opt.get("position");
				Object newData = opt.get("contents");

				// An Integer position becomes a "+n" segment: dataName "items" with position 2
				// gives "items>+2".
				if (position instanceof Integer) {
					String posVal = String.valueOf(position);
					if (dataName.length() > 0) {
						positionKey = dataName + ">" + "+" + posVal;
					}
					else {
						positionKey = "+" + posVal;
					}

				}
				else if (position instanceof String) {
					String posVal = String.valueOf(position);
					Matcher m = sPatternDataPosition.matcher(posVal);
					if (!m.matches()) {
						if (dataName.length() > 0) {
							positionKey = dataName + ">" + posVal;
						}
						else {
							positionKey = posVal;
						}
					}

				}
				else {
					// Without a position, the path is the dataName itself, so the operation
					// targets that key.
					positionKey = dataName;
				}

				// These edits change data only, and the view shows them after a later update such
				// as the "flush" order. Unsupported data orders throw IllegalArgumentException out
				// of this method.
				if (order.startsWith("insert")) {
					insertDataForKeys(positionKey, newData);

				}
				else if (order.startsWith("update")) {

					updateDataForKeys(positionKey, newData);

				}
				else if (order.startsWith("delete")) {

					removeDataForKeys(positionKey, newData);

				}
				else if (order.startsWith("move")) {

					throw new IllegalArgumentException("This order does not support. order: " + order);

				}
				else {
					throw new IllegalArgumentException("This order does not support. order: " + order);

				}

			}

		}
		else if ( "properties".equals(order) ) {
			updateProperties(component, opt);

		}
		else if ( "changeProperties".equals(order) ) {
			changeProperties(component, opt);

		}
		else {
			// Option "contents" are merged into mContents before the order runs. A map is first
			// resolved against the incoming contents, or against their "dataName" part when those
			// contents are a map.
			if (opt != null && opt.containsKey("contents")) {
				Object newContents = opt.get("contents");
				Object rawContents = contents;

				if (newContents instanceof HashMap) {
					if (opt.containsKey("dataName") && rawContents instanceof HashMap) {
						dataName = DataUtil.getString(opt, "dataName");
						rawContents = getContentsByDataName(c, contents, dataName);
					}

					newContents = ContentsMatcher.getParsedProperty(c, component, newContents, rawContents, "");
					applyContents(component, mContents, newContents);
				}
				else {
					applyContents(component, mContents, newContents);
				}
			}

			switch (order) {
				// With an option, the whole option is resolved against contents and pushed;
				// without one, the incoming contents are pushed.
				case "contents":
					{
						if (option != null) {
							Object ps = ContentsMatcher.getParsedProperty(c, component, option, contents, "");
							updateContents(component, ps);

						}
						else if (contents != null) {
							updateContents(component, contents);

						}

						break;
					}

				case "show":
					{
						view.setVisibility(View.VISIBLE);
						break;
					}

				case "hide":
					{
						// GONE frees the view's space; "show" undoes it.
						view.setVisibility(View.GONE);
						break;
					}

				case "toggleVisibility":
					{
						if (view.getVisibility() == View.VISIBLE) {
							view.setVisibility(View.GONE);
						}
						else {
							view.setVisibility(View.VISIBLE);
						}
						break;
					}

				case "showKeyboard":
					{
						// An EditText is focused first, so the keyboard opens for it.
						if (view instanceof EditText) {
							if (view.isFocused() == false)
								view.requestFocus();
						}

						KeyboardUtil.openKeyboard(view);
						break;
					}

				case "hideKeyboard":
					{
						if (view instanceof EditText) {
							if (view.isFocused()) {
								view.clearFocus();
							}
						}

						KeyboardUtil.closeKeyboard(view);
						break;
					}

				case "select":
					{
						view.setSelected(true);
						break;
					}

				case "deselect":
					{
						view.setSelected(false);
						break;
					}

				case "toggleSelect":
					{
						view.setSelected(!view.isSelected());
						break;
					}

				case "enable":
					{
						view.setEnabled(true);
						break;
					}

				case "disable":
					{
						view.setEnabled(false);
						break;
					}

				case "toggleEnable":
					{
						view.setEnabled(!view.isEnabled());
						break;
					}

				case "reload":
					{
						component.reload();

						break;
					}

				case "update":
					{
						component.update();

						break;
					}

				case "refresh":
					{
						component.refresh();

						if ( opt != null && opt.containsKey("logging")
								&& DataUtil.getBoolean(opt, "logging", false)) {
							logging(component.getContext(), mProperties.get("logging"), component);
						}

						break;
					}

				// Pushes the current contents again to this view and its children, so edits made
				// by the data-operation orders appear.
				case "flush":
					{
						Object raw = component.getContents();
						updateContents(component, raw);

						break;
					}

				case "reset":
					{

						component.reset();
						break;
					}

				case "execute":
					{

						component.execute();
						break;
					}

				case "focusable":
					{
						// Only the string "true" enables; a Boolean true option gives false, since
						// "true".equals(Boolean.TRUE) is false.
						boolean b = "true".equals(option);
						view.setFocusable(b);
						break;
					}

				case "focusableInTouchMode":
					{
						boolean b = "true".equals(option);
						view.setFocusableInTouchMode(b);
						break;
					}

				case "requestFocus":
					{
						view.requestFocus();
						break;
					}

				case "clearFocus":
					{
						view.clearFocus();
						break;
					}

				case "position":
				{
					break;
				}

				case "size":
					{
						// Writes the new sizes into properties and recomputes the params; a size
						// starting with "${" makes the size flexible again.
						if (opt != null) {
							if (opt.containsKey("width")) {
								mProperties.put("width", opt.get("width"));
							}
							if (opt.containsKey("height")) {
								mProperties.put("height", opt.get("height"));
							}

							float density = UIUtil.getDensity(c);
							ViewGroup.LayoutParams lps = view.getLayoutParams();
							applySizeToLayoutParams(c, component, density, lps, mProperties);

							view.setLayoutParams(lps);
						}

						break;
					}

				// Clears any translation left by a drag or an animation.
				case "return":
					{
						view.setTranslationX(0f);
						view.setTranslationY(0f);
						break;
					}

				case "move":
					{
						break;
					}

				case "bring":
					{
						break;
					}

				case "send":
					{
						break;
					}

				case "changeTracking":
					{
						// With an option map, the value comes from its "tracking". Otherwise it is
						// the option's string form, so a null option becomes the text "null".
						String newTracking = null;
						if (opt != null) {
							newTracking = DataUtil.getString(opt, "tracking");
						}
						else {
							newTracking = String.valueOf(option);
						}

						changeTracking(component, newTracking);
						break;
					}

				case "animation":
				{
					// Only a map option starts an animation.
					if (option instanceof HashMap) {
				        viewAnimation(view, (HashMap)option);
					}
					break;
				}
			}
		}

	}

	/**
	 * refresh and update both reload from "dataUrl" with the current contents.
	 */
	public void refresh(ComponentView component) {
		loadData(component);
	}

	public void update(ComponentView component) {
		loadData(component);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setAlphaFromVer11(View view, float fAlpha) {

		view.setAlpha(fAlpha);
	}

	/**
	 * prop is a percentage from 0 to 100, so "40" gives alpha 0.4. Values outside the range are
	 * ignored, and text that is not an integer, such as "0.5", is logged. Before Honeycomb only
	 * the background fades: 40 becomes (int)(40 * 2.55) = 102 on its 0-255 scale.
	 */
	public void setAlpha(View view, String prop) {
		try {
			int iAlpha = Integer.parseInt(prop);
			if (iAlpha >= 0 && iAlpha <= 100) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					float fAlpha = ((float)iAlpha) / ((float)100.0);

					setAlphaFromVer11(view, fAlpha);
				}
				else {
					Drawable drawable = view.getBackground();

					if(drawable!=null) {
						drawable.setAlpha((int)(iAlpha*2.55));
					}
				}
			}
		}
		catch (Throwable e) {
			LogUtil.e("Component", "Fail to set alpha. prop: " + mProperties, e);
		}

	}

	public void setOpacity(View view, String prop) {
		setAlpha(view, prop);
	}

	/**
	 * The dialog callbacks run the selection object as an executor. Cancel and confirm use this
	 * component's contents; item selection uses the contents passed in by the dialog.
	 */
	@Override
	public void onClickCancel(Context c, ComponentView tg, String key, Object selectObj) {
		if (selectObj != null) {
			execute(tg, selectObj, mContents);
		}

	}

	@Override
	public void onClickConfirm(Context c, ComponentView tg, String key, Object selectObj) {
		if (selectObj != null) {
			execute(tg, selectObj, mContents);
		}

	}

	@Override
	public void onItemSelected(Context c, ComponentView tg, String key, String value, Object contents, Object selectObj) {
		if (selectObj != null) {
			execute(tg, selectObj, contents);
		}

	}

	/**
	 * The date parts are written into mContents itself when it is a map, so they stay there after
	 * the executor runs; otherwise they go into a new map.
	 */
	@Override
	public void onDateSet(Context c, ComponentView tg, String requestCode, Object selectObj, int year, int month, int day, String dateString) {
		if (selectObj != null) {
			HashMap contents = null;
			if (mContents != null && mContents instanceof HashMap) {
				contents = (HashMap)mContents;
			}
			else {
				contents = new HashMap();
			}

			contents.put("birth_year", year);
			contents.put("birth_month", month);
			contents.put("birth_day", day);
			contents.put("dateString", dateString);
			execute(tg, selectObj, contents);
		}
	}

	// Runs the "bounce" executors when a drag is released past the threshold, and the drag executors when a drag starts.
	public void onOverScrollStateChange(ComponentView component, IOverScrollDecor decor, int oldState, int newState) {
		// States are compared by number. On the change to state 3, the offset along the scroll
		// axis is compared with "bounceThreshold" (default "30dp"): coming from state 1 it must
		// exceed +threshold, and from state 2 it must be below -threshold.
		if (newState == 3) {
			boolean isHorizontal = "scroll-horizontal".equals(mProperties.get("scroll"));
			// "scroll-horizontal" uses translationX; any other "scroll" value uses translationY.
			int boundY = (int)(isHorizontal ? component.getTranslationX() : component.getTranslationY());
			int threshold = UIUtil.getPxSizeFromProperty(mContext,
					DataUtil.getString(mProperties, "bounceThreshold", "30dp"));

			if (oldState == 1 && boundY > threshold) {
				HashMap bounce = DataUtil.getHashMap(mProperties, "bounce");
				Object executor = bounce.get(isHorizontal ? "onBounceLeft" : "onBounceTop");
				if (executor != null) {
					execute(component, executor, getContents());
				}

			} else if (oldState == 2 && boundY < -threshold) {
				HashMap bounce = DataUtil.getHashMap(mProperties, "bounce");
				Object executor = bounce.get(isHorizontal ? "onBounceRight" : "onBounceBottom");
				if (executor != null) {
					execute(component, executor, getContents());
				}
			}

		} else if (oldState == 0) {
			// From state 0, entering state 1 or state 2 runs the matching drag executor once.
			if (newState == 1) {
				boolean isHorizontal = "scroll-horizontal".equals(mProperties.get("scroll"));
				HashMap bounce = DataUtil.getHashMap(mProperties, "bounce");
				Object executor = bounce.get(isHorizontal ? "onDragLeft" : "onDragTop");

				if (executor != null) {
					execute(component, executor, getContents());
				}

			} else if (newState == 2) {
				boolean isHorizontal = "scroll-horizontal".equals(mProperties.get("scroll"));
				HashMap bounce = DataUtil.getHashMap(mProperties, "bounce");
				Object executor = bounce.get(isHorizontal ? "onDragRight" : "onDragBottom");

				if (executor != null) {
					execute(component, executor, getContents());
				}
			}
		}
	}

	/**
	 * The properties from one entry, or from each entry of a "set", are added to the view's single
	 * animator, and "duration" and "delay" apply to all of them. ViewPropertyAnimator starts on
	 * its own on the next frame, so setting duration and delay after the properties still takes
	 * effect.
	 */
	public void viewAnimation(final View view, HashMap animationSet) {

		try{
			ViewPropertyAnimator vpa = view.animate();

			String type = DataUtil.getString(animationSet, "type");
			long duration = DataUtil.getInt(animationSet, "duration");
			long delay = DataUtil.getInt(animationSet, "delay");

			if("set".equals(type)) { //set 애니메이션
				ArrayList<HashMap> animations = DataUtil.getArrayList(animationSet, "set");
				for(HashMap ani : animations) {
					singleAnimation(view,vpa,ani);
				}
			}else { //single 애니메이션
				singleAnimation(view,vpa,animationSet);
			}

			vpa.setDuration(duration);
			vpa.setStartDelay(delay);
		}catch(Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Unknown types add nothing. "rotation" reads its target from the "rotation" field instead of
	 * "to".
	 */
	private void singleAnimation(View view,ViewPropertyAnimator vpa,HashMap single) {

		String type = DataUtil.getString(single, "type");
		float to = DataUtil.getFloat(single, "to");
		float from = DataUtil.getFloat(single, "from");


		switch(type) {

			case "rotation" :{
				float rotation = DataUtil.getFloat(single, "rotation");
				vpa.rotation(rotation);
				break;
			}
			case "scaleX" :{
				vpa.scaleX(to).scaleXBy(from);
				break;
			}
			case "scaleY" :{
				vpa.scaleY(to).scaleYBy(from);
				break;
			}
			case "transitionX" : {
				vpa.translationX(to).translationXBy(from);
				break;
			}
			case "transitionY" : {
				vpa.translationY(to).translationYBy(from);
				break;
			}
			case "transitionZ" : {
	            /* Z는 API 21 부터 지원 */
				if(Build.VERSION.SDK_INT >= 21) {
					vpa.translationZ(to).translationZBy(from);
				}
				break;
			}
			case "alpha" :{
				// The view jumps to "from" at once and then animates toward "to".
				view.setAlpha(from);
				vpa.alpha(to);
				break;
			}
		}
	}


    /**
     * Holds the component and its event map weakly, so a registered receiver does not keep them
     * alive. Once the component is gone, an incoming event is only logged.
     */
    private static class EventBroadcastReceiver extends BroadcastReceiver {

        WeakReference<ComponentView> componentReference;
        WeakReference<HashMap> eventPropertyReference;

        EventBroadcastReceiver(ComponentView component, HashMap eventProperty) {
            componentReference = new WeakReference<>(component);
            eventPropertyReference = new WeakReference<>(eventProperty);
        }

        @Override
        public void onReceive(Context receiverContext, Intent intent) {

            ComponentView component = componentReference != null ? componentReference.get() : null;
            HashMap eventProperty = eventPropertyReference != null ? eventPropertyReference.get() : null;

            if (component == null) {
                LogUtil.e("Component", "Error on receive event. component is null. intent is " + intent);

            } else {
                HashMap senderInfo = null;
                HashMap senderContents = null;
                HashMap revceiverContents = null;

                try {
                    // The "info" extra is JSON with optional "contents", "order" and "option"
                    // fields.
                    String senderInfoString = intent.getStringExtra("info");
                    if (senderInfoString != null) {
                        senderInfo = DataUtil.parseJSON(senderInfoString);
                    }

                    if (senderInfo != null) {
                        senderContents = (HashMap) senderInfo.get("contents");
                    }

                    // The receiver's contents are taken before the order runs, so the "end" unit
                    // gets that map reference even if the order replaces mContents.
                    if (component.getContents() instanceof HashMap) {
                        revceiverContents = (HashMap) component.getContents();
                    }

                    // Execute event of start
                    if (eventProperty != null && eventProperty.containsKey("start")) {
                        HashMap executorUnits = (HashMap) eventProperty.get("start");
                        executeEventUnit(component, executorUnits, revceiverContents, senderContents);
                    }

                    // Execute order
                    if (senderInfo != null && senderInfo.containsKey("order")) {
                        String order = (String) senderInfo.get("order");
                        // An empty order is skipped; the "end" unit still runs.
                        if (order.length() > 0) {
                            HashMap option = (HashMap) senderInfo.get("option");
                            component.order(order, option, component.getContents());
                        }

                    }

                    // Execute event of end
                    if (eventProperty != null && eventProperty.containsKey("end")) {
                        HashMap executorUnits = (HashMap) eventProperty.get("end");
                        executeEventUnit(component, executorUnits, revceiverContents, senderContents);
                    }


                } catch (Throwable t) {
                    LogUtil.e("Component", "Error on receive event.", t);
                }
            }

        }

    }
}
