package net.mivonor.components;

import android.view.View;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.util.DialogUtil;

/**
 * Gathers the key names, URL schemes and numeric codes shared by components, and implements the
 * click, long-click, dialog, picker and data-load listener interfaces so one object can receive
 * all of these callbacks.
 */
public class Component implements View.OnClickListener, View.OnLongClickListener, DialogUtil.AlertDialogListener, DialogUtil.SinglePickerDialogListener, DialogUtil.DatePickerDialogListener, DataLoadTask.RequestListener{
    /**
     * Each key value is the exact spelling expected in component definitions. String equality is
     * case-sensitive, so changing a value stops every definition that uses the old spelling from
     * matching.
     */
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
    /**
     * This key is a single symbol rather than a word, so it cannot be found by searching for a
     * readable name.
     */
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
    /**
     * "passwd" and "password" are separate keys, and a lookup with one never finds an entry stored
     * under the other.
     */
    public static final String COMPONENT_PASSWD = "passwd";
    public static final String COMPONENT_PASSWORD = "password";
    public static final String COMPONENT_PATH_KEY = "path";
    public static final String COMPONENT_PAYMENT_KEY = "payment";
    public static final String COMPONENT_PCACHE_BASE_URL_KEY = "pcacheBaseUrl";
    public static final String COMPONENT_PERCENT_KEY = "percent";
    public static final String COMPONENT_PERMANENT_KEY = "permanent";
    public static final String COMPONENT_PHONE = "phone";
    public static final String COMPONENT_PICKER_KEY = "picker";
    /**
     * This has the same value as COMPONENT_RANGE_KEY, so a map lookup with either constant reaches
     * the same entry.
     */
    public static final String COMPONENT_PICKER_RANGE_KEY = "range";
    public static final String COMPONENT_PLACEHOLDER_KEY = "placeHolder";
    public static final String COMPONENT_PLAYSTORE_URL_KEY = "playstoreUrl";
    public static final String COMPONENT_POPUP = "popup";
    public static final String COMPONENT_POSITION_KEY = "position";
    /**
     * The value is upper case, unlike the other keys, and equals the HTTP method name "POST".
     */
    public static final String COMPONENT_POST_KEY = "POST";
    public static final String COMPONENT_PREFIX_KEY = "prefix";
    /**
     * This has the same value as COMPONENT_PRELOAD_KEY. Code that reads either key sees the same
     * entry, and the two cannot be told apart by value.
     */
    public static final String COMPONENT_PREF_PRELOAD_KEY = "preload";
    public static final String COMPONENT_PRELOAD_KEY = "preload";
    public static final String COMPONENT_PRELOAD_URL = "PRELOAD_URL";   //preload url
    /**
     * Differs from COMPONENT_PRELOAD_URL only in case, so an exact comparison treats the two as
     * different keys.
     */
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
    /**
     * Same value as COMPONENT_PICKER_RANGE_KEY.
     */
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
    /**
     * The only key that starts with "@". A prefix test on "@" matches this key and none of the
     * others listed here.
     */
    public static final String COMPONENT_SCROLL_CURRENT_POSITION_KEY = "@currentPosition";
    /**
     * Hyphenated values such as this one must be matched as whole strings; they are not camel case
     * like most keys.
     */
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
    /**
     * "template!" starts with "template", so a startsWith(COMPONENT_TEMPLATE_KEY) test also
     * matches this key. Check the longer value first when both must be told apart.
     */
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
    /**
     * This is the string "true", not a boolean. Compare it with equals; "TRUE" and "True" do not
     * match.
     */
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

    /**
     * Each scheme ends in "://" and is meant to be compared against the start of a path.
     */
    public static final String MEMORY_SCHEME = "memory://";
    public static final String LOCAL_SCHEME  = "local://";
    public static final String FILE_SCHEME = "file://";
    /**
     * This starts with FILE_SCHEME, so a startsWith(FILE_SCHEME) test also accepts these paths.
     * Test this value before FILE_SCHEME to keep the two apart.
     */
    public static final String EXTERNAL_FILE_SCHEME = "file://external";
    public static final String RESOURCE_SCHEME = "resource://";

    /**
     * Request codes sit in the 1000 range and result codes in the 2000 range, so the two kinds
     * never share a value. All of them fit in the lower 16 bits that Android allows for request
     * codes started from a fragment.
     */
    public static final int REQUEST_CODE_COMPONENT = 1000;
    /**
     * The platform's own RESULT_OK is -1 and RESULT_CANCELED is 0. These codes are 2000 and up, so
     * they never collide with the platform values, and a plain RESULT_OK does not equal
     * RESULT_CODE_OK.
     */
    public static final int RESULT_CODE_OK = 2000;
    public static final int RESULT_CODE_CANCEL = 2001;
    public static final int RESULT_CODE_REFRESH_NEEDED = 2002;
    public static final int RESULT_CODE_EXECUTE = 2003;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 1001;
    public static final int REQUEST_CODE_PICK_FROM_ALBUM = 1002;
    public static final int REQUEST_CODE_CROP_FROM_IMAGE = 1003;
    /**
     * Permission codes run from 0 to 6 without gaps. A new one should take 7 so every code stays
     * distinct.
     */
    public static final int PERMISSION_CAMERA = 0;
    public static final int PERMISSION_ALBUM = 1;
    public static final int PERMISSION_RECORD_AUDIO = 2;
    public static final int PERMISSION_READ_PHONE_STATE = 3;
    public static final int PERMISSION_RECEIVE_SMS = 4;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 5;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 6;

    public static final int SORT_TYPE_FIXED = 1;

    public static final String DRAWABLE = "drawable";

    public static final int DEFAULT_VIEWPORT = 720;

    /**
     * This placeholder is literal text. String.replace matches it as written. As a regular
     * expression, the "$" and the braces would need escaping.
     */
    public static final String HEIGHT_MATCHER_KEY = "${height}";

    /**
     * Service ids are lower case and compared as exact strings.
     */
    public static final String SERVICE_ID_LNF = "lnf";
    public static final String SERVICE_ID_SINGAPORE = "sg";
    public static final String SERVICE_ID_HONGKONG = "hk";
    public static final String SERVICE_ID_TAIWAN = "tw";
    public static final String SERVICE_ID_MACAO = "mo";
    public static final String SERVICE_ID_CHINA = "cn";
    public static final String SERVICE_ID_ASIA = "asia";

    /**
     * Date format types run from 0 to 2. DATE_FORMAT_TYPE_SIMPLE is 0, which is also the default
     * value of an unset int field.
     */
    public static final int DATE_FORMAT_TYPE_SIMPLE = 0;
    public static final int DATE_FORMAT_TYPE_DASH = 1;
    public static final int DATE_FORMAT_TYPE_DOT = 2;

    /**
     * Request types start at 1, so an int field left at its default of 0 matches none of them.
     */
    public static final int REQUEST_TYPE_DATA_LOAD = 1;
    public static final int REQUEST_TYPE_ACTION_LOAD = 2;
    public static final int REQUEST_TYPE_PAGE_LOAD = 3;
}
