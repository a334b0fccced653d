/*
 * Resolves `${...}` placeholders in strings, and in nested HashMap/ArrayList property trees, into
 * values drawn from a data source, other components' contents, the global cache, environment
 * properties, system properties and the "appData" shared preferences. A property enters through
 * getParsedProperty, which picks a handler by type. String leaves go to
 * getParsedPropertyWithString, then getMatchedString, then getStringForKey, which applies an
 * optional `/@` conversion suffix. From there the key goes to findComponentAndValue, which splits
 * off a component name, then to findValue, which walks `>` segments, then to findValueUnit, which
 * acts on the first character of each segment. Keys starting with `&` end in runMethod, which
 * handles built-in operations and otherwise calls a public method by reflection through
 * reflectMethod and getParameterMatchingType. All members are static; the only shared state is the
 * compiled patterns, the three date formats and the ComponentManager singleton.
 */
package net.mivonor.components.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mivonor.components.Component;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.Base64Util;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StorageUtil;
import net.mivonor.util.StringUtil;
import net.mivonor.view.photoview.PhotoView;

public class ContentsMatcher {
    private static final String TAG = "ContentsMatcher";

    /**
     * Replacement text for Matcher.replaceAll. The escaped `$` and `{` are written literally and
     * `$1` inserts group 1, so a double-brace tag `${{a>b}}` is rewritten to the single-level tag
     * `${a>b}`.
     */
    public static final String sMultiContentsChanger = "\\$" + "\\{" + "$1" + "\\}";

    /**
     * Evaluates to 1. Used to strip the leading `*` marker from environment keys, so `*name`
     * becomes `name`.
     */
    public static final int COMPONENT_ENVIRONMENT_MATCHER_KEY_LENGTH = "*".length();

    /**
     * Matches one single-level tag whose body contains no braces. A double-brace tag `${{x}}`
     * never matches, because the character after `${` is itself a brace, so such tags survive the
     * main pass untouched.
     */
    public static final Pattern sPatternDataMapper = Pattern.compile("(\\$\\{[^{}]+\\})");
    /**
     * With matches() the whole string must be hex digits after an optional `#`. Both `ff00ff` and
     * `#ff00ff` pass, and so does any all-decimal string such as `123`.
     */
    public static final Pattern sPatternColorMapper = Pattern.compile("#?[0-9a-fA-F]+");
    /**
     * Unsigned digits only, so `-5` and `3.5` do not match and intValue turns them into 0.
     */
    public static final Pattern sPatternInteger = Pattern.compile("\\d+");
    /**
     * Accepts an optional minus sign and an optional integer part with an optional dot, but digits
     * must end the string. `-1.5`, `.5` and `3` match; `1.` and `1e3` do not.
     */
    public static final Pattern sPatternFloat = Pattern.compile("[-]?[0-9]*\\.?[0-9]+");
    /**
     * Group 1 captures the body between the doubled braces, which sMultiContentsChanger reinserts.
     */
    public static final Pattern sPatternMultiDataMapper = Pattern.compile("\\$\\{\\{([^}]+)\\}\\}");

    public static final SimpleDateFormat sDateFormatDigit = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat sDateFormatDash = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat sDateFormatDot = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Matches exactly `true` or `TRUE`; mixed case such as `True` gives false, and a null argument
     * also gives false because equals is called on the literal.
     */
    public static final boolean isTrue(String str) {
        if ("true".equals(str) || "TRUE".equals(str)) {
            return true;
        }

        return false;
    }

    /**
     * Same exact-match rule as isTrue: only `false` or `FALSE` give true, and null gives false.
     */
    public static boolean isFalse(String str) {
        if ("false".equals(str) || "FALSE".equals(str)) {
            return true;
        }

        return false;
    }

    /**
     * Lowercases first, so any casing of `success`, `true` or `y` counts; a null argument throws
     * NullPointerException at toLowerCase.
     */
    public static boolean isSuccessed(String str) {
        str = str.toLowerCase();

        if ("success".equals(str) || "true".equals(str) || "y".equals(str)) {
            return true;
        }

        return false;
    }

    /**
     * Only checks for the opening `${`, not for a complete tag, so `${` with no closing brace
     * still returns true.
     */
    public static boolean hasMatchableString(String str) {
        if (str.contains("${")) {
            return true;
        }

        return false;
    }

    /**
     * Whole-string match against sPatternColorMapper, so a hex value with surrounding text fails.
     */
    public static boolean isColorString(String str) {
        if (sPatternColorMapper.matcher(str).matches()) {
            return true;
        }

        return false;
    }

    /**
     * Placeholders are resolved with an empty null default, so unresolved tags become empty text
     * (except width and height) before the query is validated without a component view.
     */
    public static boolean isValidWithQuery(Context context, String query, Object contents) {
        query = getMatchedString(context, query, contents, "");

        return QueryValidateManager.getInstance().isValidWithQuery(context, query, null);
    }

    /**
     * Same as above, but the component view scopes component-name lookups and is passed on to the
     * validator.
     */
    public static boolean isValidWithQuery(Context context, ComponentView componentView, String query, Object contents) {
        query = getMatchedString(context, componentView, query, contents, "");
        return QueryValidateManager.getInstance().isValidWithQuery(context, query, componentView);
    }

    /**
     * Uses an empty null default, so unresolved tags are removed rather than kept.
     */
    public static String getMatchedString(Context context, ComponentView componentView, String format, Object source) {
        return getMatchedString(context, componentView, format, source, "");
    }

    /**
     * Replaces every single-level tag with the value found for its key. Unresolved tags get
     * nullDefault, and a null nullDefault keeps the tag as written. Double-brace tags are then
     * unwrapped by one level.
     */
    public static String getMatchedString(@NonNull Context context, @Nullable ComponentView componentView
            , @Nullable String format, @Nullable Object source, @Nullable String nullDefault) {
        // Null or empty input is returned as is, so null stays null.
        if (format == null || format.length() == 0) {
            return format;
        }

        // Shortcut that skips the regex scan when no tag can be present.
        if (format.contains("${") == false) {
            return format;
        }

        String tag;

        // The matcher scans the original string while format is rebuilt by replace. Because
        // replace rewrites every occurrence, a repeated tag is handled on its first hit, and later
        // hits of it change nothing.
        Matcher matcher = sPatternDataMapper.matcher(format);
        while (matcher.find()) {
            tag = matcher.group();

            // Strips the two-character `${` and the closing brace, e.g. `${user>name}` gives the
            // key `user>name`.
            String keyString = tag.substring(2, tag.length() - 1);
            String replacedString = getStringForKey(context, componentView, keyString, source);
            // Each resolved value is a JSON string from getStringForKey, so maps and lists are
            // inserted in serialised form.
            if (replacedString != null) {
                format = format.replace(tag, replacedString);
            } else if (nullDefault != null && !"width".equals(keyString) && !"height".equals(keyString)) {
                // The `width` and `height` keys are never filled with the default, so their tags
                // stay in the string when unresolved.
                format = format.replace(tag, nullDefault);
            }
        }

        // Runs only after the single-level pass, so `${{key}}` is not resolved in this call and
        // comes out as `${key}`, ready for a later resolution.
        if (format.contains("${{")) {
            Matcher multiMatcher = sPatternMultiDataMapper.matcher(format);
            if (multiMatcher.find()) {
                format = multiMatcher.replaceAll(sMultiContentsChanger);
            }
        }

        return format;
    }

    /**
     * Same as the full form with no component view, so component-name keys have no starting view,
     * and unresolved tags become empty.
     */
    public static String getMatchedString(Context context, String format, Object source) {
        return getMatchedString(context, null, format, source, "");
    }

    /**
     * Like the overload above, but the caller picks the value for unresolved tags, and null keeps
     * them as written.
     */
    public static String getMatchedString(Context context, String format, Object source, String nullDefault) {
        return getMatchedString(context, null, format, source, nullDefault);
    }

    /**
     * Replaces only tags whose key starts with `*`, using the JSON string of the named environment
     * property. Any other tag, or an environment key with no value, is left in place, and null
     * input gives null.
     */
    public static String getMergedEnvironmentProperty(String property) {
        if (property == null) {
            return null;
        }

        String matchedString = property;
        String tag;

        // Matches are found in the unchanged input, while replacements build up in matchedString.
        Matcher matcher = sPatternDataMapper.matcher(property);
        while (matcher.find()) {
            tag = matcher.group();

            String key = tag.substring(2, tag.length() - 1);

            Object replacedObject = null;
            // The key after `*` is looked up with the marker removed, e.g. `${*name}` looks up
            // `name`.
            if (key.startsWith("*")) {
                replacedObject = ComponentManager.getInstance().getEnvironmentAndAppInfoProperty(key.substring(COMPONENT_ENVIRONMENT_MATCHER_KEY_LENGTH));
            }

            if (replacedObject != null) {
                matchedString = matchedString.replace(tag, DataUtil.toJSONString(replacedObject));
            }
        }

        return matchedString;
    }

    /**
     * Turns one tag key into text. When the key contains `/@` after at least one character, the
     * last `/@` marks a conversion suffix and the part before it is the lookup path. Each
     * conversion that fails is logged and returns null, so the caller applies its null default.
     */
    @SuppressWarnings("unchecked")
    private static String getStringForKey(Context context, ComponentView componentView, String key, Object source) {
        String matchedString = null;

        // lastIndexOf lets the path itself contain a slash: `header/title/@E` yields the suffix
        // `/@E` and the path `header/title`. An index of 0 (key starting with `/@`) is treated as
        // a plain key.
        int convertIndex = key.lastIndexOf("/@");
        if (convertIndex > 0) {
            String convertKey = key.substring(convertIndex);
            Object matchedObject;

            switch (convertKey) {
                case "/@E":
                    matchedObject = findComponentAndValue(context, componentView, key.substring(0, convertIndex), source);
                    if (matchedObject != null) {
                        try {
                            // The value is serialised to JSON first, then URL-encoded as UTF-8, so
                            // a space becomes `+` in the output.
                            matchedString = URLEncoder.encode(DataUtil.toJSONString(matchedObject), "UTF-8");
                        } catch (Throwable t) {
                            LogUtil.e(TAG, "Error on url encoding " + matchedObject, t);
                        }
                    }
                    break;

                case "/@D":
                    matchedObject = findComponentAndValue(context, componentView, key.substring(0, convertIndex), source);
                    if (matchedObject != null) {
                        try {
                            // URL-decodes the JSON form of the value, e.g. text containing `%20`
                            // comes back with a space.
                            matchedString = URLDecoder.decode(DataUtil.toJSONString(matchedObject), "UTF-8");
                        } catch (Throwable t) {
                            LogUtil.e(TAG, "Error on url decoding " + matchedObject, t);
                        }
                    }
                    break;

                case "/@E:64":
                    matchedObject = findComponentAndValue(context, componentView, key.substring(0, convertIndex), source);
                    if (matchedObject != null) {
                        try {
                            // Encodes the UTF-8 bytes of the JSON form, so non-ASCII text survives
                            // the round trip through `/@D:64`.
                            matchedString = Base64Util.encode(DataUtil.toJSONString(matchedObject).getBytes("UTF-8"));
                        } catch (Throwable t) {
                            LogUtil.e(TAG, "Error on Base64 encoding " + matchedObject, t);
                        }
                    }
                    break;

                case "/@D:64":
                    matchedObject = findComponentAndValue(context, componentView, key.substring(0, convertIndex), source);
                    if (matchedObject != null) {
                        try {
                            // The JSON form is treated as Base64 text and the decoded bytes are
                            // read back as UTF-8.
                            byte[] decodedData = Base64Util.decode(DataUtil.toJSONString(matchedObject));
                            matchedString = new String(decodedData, "UTF-8");
                        } catch (Throwable t) {
                            LogUtil.e(TAG, "Error on Base64 decoding " + matchedObject, t);
                        }
                    }
                    break;

                case "/@J":
                    matchedObject = findComponentAndValue(context, componentView, key.substring(0, convertIndex), source);
                    if (matchedObject != null) {
                        // Keeps the `/@J` marker on the result so getParsedPropertyWithString can
                        // find it and parse the JSON back into a map or list.
                        matchedString = DataUtil.toJSONString(matchedObject) + "/@J";
                    }
                    break;

                default:
                    // The text after the five-character `/@DT:` prefix is the output pattern, for
                    // example `/@DT:yyyy.MM.dd`. The input format is chosen by length: 14
                    // characters uses the digit format. 19 characters containing a dash after the
                    // first character uses the dash format, checked before the dot format.
                    if (convertKey.startsWith("/@DT:")) {
                        matchedObject = findComponentAndValue(context, componentView, key.substring(0, convertIndex), source);
                        if (matchedObject != null) {
                            try {
                                Date date = null;
                                String dateString = matchedObject.toString();
                                int dateStringLength = dateString.length();
                                // An empty value leaves matchedString null. A length other than 14
                                // or 19 leaves date null, so the format call throws; the error is
                                // logged below and the tag stays unresolved.
                                if (dateStringLength > 0) {
                                    if (dateStringLength == 14) {
                                        date = sDateFormatDigit.parse(dateString);
                                    } else if (dateStringLength == 19 && dateString.indexOf('-') > 0) {
                                        date = sDateFormatDash.parse(dateString);
                                    } else if (dateStringLength == 19 && dateString.indexOf('.') > 0) {
                                        date = sDateFormatDot.parse(dateString);
                                    }

                                    matchedString = new SimpleDateFormat(convertKey.substring(5)).format(date);
                                }
                            } catch (Throwable t) {
                                LogUtil.e(TAG, "Error on Formatting date " + matchedObject, t);
                            }
                        }
                    } else {
                        matchedObject = findComponentAndValue(context, componentView, key, source);
                        if (matchedObject != null) {
                            matchedString = DataUtil.toJSONString(matchedObject);
                        }
                    }
                    break;
            }
        } else {
            // A plain key with no conversion is resolved and serialised to JSON.
            Object matchedObject = findComponentAndValue(context, componentView, key, source);
            if (matchedObject != null) {
                matchedString = DataUtil.toJSONString(matchedObject);
            }
        }

        return matchedString;
    }

    /**
     * The first `/` splits a component name from a value path: `header/title>text` looks in the
     * contents of component `header` for `title>text`. `$global` means the global cache data. A
     * key with no slash is resolved against source. An empty path after the slash returns the
     * whole target.
     */
    private static Object findComponentAndValue(@NonNull Context context, @Nullable ComponentView componentView
            , @NonNull String key, @Nullable Object source) {
        Object matchedObject;

        int dataIndex = key.indexOf("/");
        if (dataIndex != -1) {
            String componentKey = key.substring(0, dataIndex);
            String valueKey = key.substring(dataIndex + 1);

            if ("$global".equals(componentKey)) {
                matchedObject = ComponentManager.getInstance().getCacheDatas();
                if (valueKey.length() > 0) {
                    // The source is still passed along, so `+name` and `-name` index keys under
                    // `$global` read their index from the caller's data.
                    matchedObject = findValue(context, componentView, valueKey, source, matchedObject);
                }
            } else {
                // The component is located relative to the given view; an unknown name gives null
                // rather than falling back to source.
                ComponentView matchedView = ComponentManager.findComponent(componentView, componentKey);
                if (matchedView != null) {
                    if (valueKey.length() > 0) {
                        // The found component becomes the view for the rest of the lookup, so
                        // `@indexNo` and similar keys describe it rather than the caller.
                        matchedObject = findValue(context, matchedView, valueKey, source, matchedView.getContents());
                    } else {
                        matchedObject = matchedView.getContents();
                    }
                } else {
                    matchedObject = null;
                }
            }
        } else {
            matchedObject = findValue(context, componentView, key, source, source);
        }

        return matchedObject;
    }

    /**
     * With `>` each segment is resolved against the previous result, starting from parent.
     * `a>+0>name` takes key `a`, then its first element, then that element's `name`. A single key
     * that resolves to null falls back to the "appData" preferences. An empty key returns parent
     * itself.
     */
    public static Object findValue(@NonNull Context context, @Nullable ComponentView componentView, @NonNull String key, @Nullable Object source, @Nullable Object parent) {
        Object matchedObject;

        if (key.contains(">")) {
            String[] keyPaths = Component.sPatternHeirarchy.split(key);

            matchedObject = parent;

            for (String keyPath : keyPaths) {
                // A null result is passed on as the next parent. With no map to read from, a plain
                // segment then falls through to the global cache lookup in findValueUnit, and an
                // empty segment gives null.
                matchedObject = findValueUnit(context, componentView, keyPath, source, matchedObject);
            }
        } else {
            if (key.length() > 0) {
                matchedObject = findValueUnit(context, componentView, key, source, parent);
                if (matchedObject == null) {
                    // shared preference
                    SharedPreferences preferences = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
                    if (preferences.contains(key)) {
                        matchedObject = StorageUtil.getDataFromPreference(context, key);
                    }
                }
            } else {
                matchedObject = parent;
            }
        }

        return matchedObject;
    }

    @SuppressWarnings("unchecked")
    public static Object findValueUnit(@NonNull Context context, @Nullable ComponentView componentView
            , @NonNull String key, @Nullable Object source, @Nullable Object parent) {
        Object matchedObject = null;
        if (key.length() == 0) {
            return matchedObject;
        }

        if (parent instanceof HashMap) {
            HashMap<String, Object> map = ((HashMap<String, Object>) parent);
            // containsKey rather than a null check, so an explicit null entry stops here.
            if (map.containsKey(key)) {
                return map.get(key);
            }
        }

        char firstChar = key.charAt(0);
        String key1;
        switch (firstChar) {
            case '*':  // Component Environment (JSON or String)
                // Everything after the `*` names the environment property.
                key1 = key.substring(1);
                matchedObject = ComponentManager.getInstance().getEnvironmentAndAppInfoProperty(key1);
                break;

            case '@':
                switch (key) {
                    // Returns the whole source, not the current parent, so it resets to the top of
                    // the caller's data inside a path.
                    case "@contents":
                        matchedObject = source;
                        break;

                    case "@share":
                        matchedObject = ComponentManager.getInstance().getSharedData();
                        break;

                    // The zero-based position of the view among its parent's children, as a
                    // String; the second child gives `1`. With no view or no ViewGroup parent the
                    // result is null.
                    case "@indexNo":
                        if (componentView != null) {
                            View view = ((View) componentView);
                            ViewParent viewParent = view.getParent();
                            if (viewParent instanceof ViewGroup) {
                                int matchedIndex = ((ViewGroup) viewParent).indexOfChild(view);
                                matchedObject = String.valueOf(matchedIndex);
                            }
                        }
                        break;

                    // Same position as `@indexNo` but counted from one, so the second child gives
                    // `2`.
                    case "@ranking":
                        if (componentView != null) {
                            View view = ((View) componentView);
                            ViewParent viewParent = view.getParent();
                            if (viewParent instanceof ViewGroup) {
                                int matchedIndex = ((ViewGroup) viewParent).indexOfChild(view);
                                matchedObject = String.valueOf(matchedIndex + 1);
                            }
                        }
                        break;

                    // Gives the String `true` or `false`, and null when there is no view.
                    case "@dataLoaded":
                        if (componentView != null) {
                            matchedObject = String.valueOf(componentView.isDataLoaded());
                        }
                        break;

                    // Only a view that is a TextView yields its text length; any other view yields
                    // null.
                    case "@textLength":
                        if (componentView instanceof TextView) {
                            matchedObject = String.valueOf(((TextView) componentView).getText().length());
                        }
                        break;

                    // Any view that is not a PhotoView, or a null view, reports the Integer 1, so
                    // scale-based expressions always have a number.
                    case "@scale":
                        if (componentView instanceof PhotoView) {
                            matchedObject = ((PhotoView) componentView).getScale();
                        } else {
                            matchedObject = 1;
                        }
                        break;

                    // Any other `@` key is handed to the manager's system properties with the key
                    // unchanged, `@` included.
                    default:
                        matchedObject = ComponentManager.getInstance().getSystemProperty(context, key);
                        break;
                }
                break;

            // The part after `+` is an index from the start: `+0` is the first element. A
            // non-numeric part such as `+pos` reads the index from source under `pos`. Only an
            // ArrayList parent is indexed, and an index outside the list gives null.
            case '+':
                if (parent instanceof ArrayList) {
                    ArrayList arrParentData = ((ArrayList) parent);
                    key1 = key.substring(1);
                    int idx = getKeyIndex(key1, source);
                    if (idx >= 0 && idx < arrParentData.size()) {
                        matchedObject = arrParentData.get(idx);
                    }
                }
                break;

            // The part after `-` is counted from the end: `-0` is the last element. In a list of
            // 5, `-1` gives index 5 - 1 - 1 = 3.
            case '-':
                if (parent instanceof ArrayList) {
                    ArrayList arrParentData = ((ArrayList) parent);
                    key1 = key.substring(1);
                    int idx = getKeyIndex(key1, source);
                    if (idx >= 0 && idx < arrParentData.size()) {
                        matchedObject = arrParentData.get(arrParentData.size() - 1 - idx);
                    }
                }
                break;

            case '&':
                // The rest of the key names the operation to run on parent, e.g. `items>&count`
                // counts the list found under `items`.
                key1 = key.substring(1);
                matchedObject = runMethod(key1, parent);
                break;

            default:
                // A plain key that the parent map did not contain, or any key when parent is not a
                // map, is looked up in the global cache.
                matchedObject = ComponentManager.getInstance().getCacheData(key);
                break;
        }

        return matchedObject;
    }

    /**
     * Returns the list index for a `+` or `-` key, or -1, which the callers treat as out of range.
     * A key starting with a digit must be all digits, or Integer.valueOf throws to the caller.
     */
    @SuppressWarnings("unchecked")
    private static int getKeyIndex(String key, Object source) {
        int idx = -1;
        // Only the first character is tested, so the key must be non-empty.
        if (Character.isDigit(key.charAt(0))) {
            idx = Integer.valueOf(key);
        } else if (source instanceof HashMap) {
            // Key Index
            HashMap<String, Object> dataMap = ((HashMap<String, Object>) source);
            // A named index is read from source under that key, and its text is parsed as an
            // integer. Failures print the stack trace and leave -1.
            if (dataMap.containsKey(key)) {
                Object matchedObject = dataMap.get(key);
                try {
                    idx = Integer.valueOf(matchedObject.toString());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        return idx;
    }

    /**
     * Passes a null default, so unresolved tags stay in the text as written.
     */
    public static Object getParsedProperty(Context context, ComponentView componentView
            , Object property, Object source) {
        return getParsedProperty(context, componentView, property, source, null);
    }

    /**
     * Only String, HashMap and ArrayList are rewritten; numbers, booleans and null come back
     * unchanged.
     */
    public static Object getParsedProperty(Context context, ComponentView componentView
            , Object property, Object source, String nullDefault) {
        Object replacedProperty;

        if (property instanceof String) {
            replacedProperty = getParsedPropertyWithString(context, componentView, (String) property, source, nullDefault);
        } else if (property instanceof HashMap) {
            replacedProperty = getParsedPropertyWithJSON(context, componentView, (HashMap) property, source, nullDefault);
        } else if (property instanceof ArrayList) {
            replacedProperty = getParsedPropertyWithJSONArray(context, componentView, (ArrayList) property, source, nullDefault);
        } else {
            replacedProperty = property;
        }

        return replacedProperty;
    }

    /**
     * Builds a new list, so the input list is not changed. Every element is resolved against the
     * same source, and nested lists and maps recurse.
     */
    public static ArrayList getParsedPropertyWithJSONArray(Context context, ComponentView componentView
            , ArrayList property, Object source, String nullDefault) {
        ArrayList parsedProperties = new ArrayList();

        int size = property.size();
        Object item;
        Object replacedItem;
        for (int i = 0; i < size; i++) {
            item = property.get(i);

            if (item instanceof String) {
                replacedItem = getParsedPropertyWithString(context, componentView, (String) item, source, nullDefault);
            } else if (item instanceof HashMap) {
                replacedItem = getParsedPropertyWithJSON(context, componentView, (HashMap) item, source, nullDefault);
            } else if (item instanceof ArrayList) {
                replacedItem = getParsedPropertyWithJSONArray(context, componentView, (ArrayList) item, source, nullDefault);
            } else {
                replacedItem = item;
            }

            parsedProperties.add(replacedItem);
        }

        return parsedProperties;
    }

    /**
     * Builds a new map from property. A `source` entry names a component whose contents replace
     * source for every entry. A `path` entry is then resolved against that source and narrows it.
     * Nested maps inherit the narrowed source and may narrow it again.
     */
    public static HashMap getParsedPropertyWithJSON(Context context, ComponentView componentView
            , HashMap property, Object source, String nullDefault) {
        Object sourceObject = source;
        if (property.containsKey("source")) {
            // The `source` value is cast to String, and an unknown component leaves a null source
            // rather than the caller's data.
            String sourceComponentPath = ((String) property.get("source"));
            ComponentView sourceComponentView = ComponentManager.findComponent(componentView, sourceComponentPath);
            if (sourceComponentView != null) {
                sourceObject = sourceComponentView.getContents();
            } else {
                sourceObject = null;
                LogUtil.e(TAG, "Not found source component. source: " + sourceComponentPath);
            }
        }

        if (property.containsKey("path")) {
            // Resolved after `source`, so a path without a slash reads from the chosen component's
            // contents, while a path with a slash names another component.
            String path = (String) property.get("path");
            sourceObject = findComponentAndValue(context, componentView, path, sourceObject);
        }

        HashMap parsedProperties = new HashMap();

        Set<Map.Entry<String, Object>> set = property.entrySet();
        Object value = null;
        Object replacedObject;
        // The `source` and `path` entries themselves are copied into the result too, after passing
        // through string resolution like any other value.
        for (Map.Entry<String, Object> entry : set) {
            String key = entry.getKey();
            value = entry.getValue();

            if (value instanceof String) {
                replacedObject = getParsedPropertyWithString(context, componentView, (String) value, sourceObject, nullDefault);
            } else if (value instanceof HashMap) {
                replacedObject = getParsedPropertyWithJSON(context, componentView, (HashMap) value, sourceObject, nullDefault);
            } else if (value instanceof ArrayList) {
                replacedObject = getParsedPropertyWithJSONArray(context, componentView, (ArrayList) value, sourceObject, nullDefault);
            } else {
                replacedObject = value;
            }

            parsedProperties.put(key, replacedObject);
        }

        return parsedProperties;
    }

    public static Object getParsedPropertyWithString(Context context, ComponentView componentView, String property, Object source) {
        return getParsedPropertyWithString(context, componentView, property, source, null);
    }

    public static Object getParsedPropertyWithString(Context context, ComponentView componentView
            , String property, Object source, String nullDefault) {
        Object value = property;

        // Only an exact `${@contents}` returns source as an object, keeping maps and lists intact.
        // The same tag inside longer text is inserted as JSON.
        if (property.equals("${@contents}")) {
            value = source;
            return value;
        }

        // A leading `*` names an environment property, with optional text after `?`. For
        // `*name?42`, the key is `name`, and every `@parameter` in the property's value is
        // replaced by `42`. A `?` with nothing after it gives an empty parameter.
        if (property.startsWith("*")) {
            String environmentKey = "";
            String parameter = "";

            int parameterIndex = property.indexOf("?");
            if (parameterIndex > 0) {
                environmentKey = property.substring(0, parameterIndex);

                if (property.length() > parameterIndex + 1) {
                    parameter = property.substring(parameterIndex + 1);
                }
            } else {
                environmentKey = property;
            }
            environmentKey = environmentKey.substring(COMPONENT_ENVIRONMENT_MATCHER_KEY_LENGTH);

            Object componentEnvironmentProperty = ComponentManager.getInstance().getEnvironmentAndAppInfoProperty(environmentKey);
            if (componentEnvironmentProperty != null) {
                if (componentEnvironmentProperty instanceof String) {
                    // A String environment value continues below as the new property text, so its
                    // own placeholders are resolved too.
                    property = ((String) componentEnvironmentProperty).replace("@parameter", parameter);
                } else {
                    // A non-string value is serialised, has its parameter inserted, is parsed
                    // back, and is then resolved recursively. That recursion uses the overload
                    // without a null default, so nullDefault is not carried into it.
                    property = DataUtil.toJSONString(componentEnvironmentProperty).replace("@parameter", parameter);
                    value = DataUtil.parse(property);
                    value = getParsedProperty(context, componentView, value, source);
                    return value;
                }
            } else {
                // When the environment has no such key, the original text, `*` included, goes on
                // to placeholder resolution.
                LogUtil.e(TAG, "Not found environment data. key: " + environmentKey);
            }
        }

        // A view allows component-relative lookups. Context alone resolves without a view, and
        // with neither the text is returned unresolved.
        if (componentView != null) {
            value = getMatchedString(context, componentView, property, source, nullDefault);
        } else if (context != null) {
            value = getMatchedString(context, property, source, nullDefault);
        } else {
            value = property;
        }

        if (value != null) {
            String text = ((String) value);
            // Only a result that ends with the `/@J` marker is parsed. Text in braces becomes a
            // HashMap, text in brackets becomes an ArrayList, and anything else, or a parse
            // failure, gives the text with the marker removed.
            if (text.endsWith("/@J")) {
                text = text.substring(0, text.length() - "/@J".length());
                try {
                    if (text.startsWith("{") && text.endsWith("}")) {
                        value = DataUtil.parseJSON(text);
                    } else if (text.startsWith("[") && text.endsWith("]")) {
                        value = DataUtil.parseJSONArray(text);
                    } else {
                        value = text;
                    }
                } catch (Throwable t) {
                    value = text;
                    LogUtil.e(TAG, "Error on convert String to JSON", t);
                }
            }
        }

        return value;
    }

    /**
     * Only maps and lists are counted; strings, numbers and null all give 0.
     */
    public static int getContentsDataCount(Object contents) {
        if (contents instanceof HashMap) {
            HashMap data = (HashMap) contents;
            return data.size();
        } else if (contents instanceof ArrayList) {
            ArrayList data = (ArrayList) contents;
            return data.size();
        }

        return 0;
    }

    /**
     * Applies the operation named after `&` to value. Built-in names are tried first:
     * length/count, intValue, floatValue, random, join and range. Any other name is called as a
     * public method of the value by reflection, and null is returned when value is null.
     */
    public static Object runMethod(String key, Object value) {
        Object returnValue = null;

        // Null counts as 0, and any other non-collection counts the characters of its String form,
        // e.g. the Integer 1234 gives 4.
        if ("length".equals(key) || "count".equals(key)) {
            if (value == null) {
                returnValue = 0;
            } else if (value instanceof String) {
                returnValue = ((String) value).length();
            } else if (value instanceof HashMap) {
                returnValue = ((HashMap) value).size();
            } else if (value instanceof ArrayList) {
                returnValue = ((ArrayList) value).size();
            } else {
                returnValue = String.valueOf(value).length();
            }
        } else if ("intValue".equals(key)) {
            // Only plain digit strings parse, so `-3` and `3.5` give 0. Numbers are truncated, so
            // 3.9 gives 3. A digit string beyond the int range makes Integer.valueOf throw.
            if (value instanceof String) {
                if (sPatternInteger.matcher(((String) value)).matches()) {
                    returnValue = Integer.valueOf(((String) value));
                } else {
                    returnValue = 0;
                }
            } else if (value instanceof Number) {
                returnValue = ((Number) value).intValue();
            } else {
                returnValue = 0;
            }
        } else if ("floatValue".equals(key)) {
            // Strings must match sPatternFloat, so `-1.5` and `.5` parse while `1e3` gives 0F.
            if (value instanceof String) {
                if (sPatternFloat.matcher(((String) value)).matches()) {
                    returnValue = Float.valueOf(((String) value));
                } else {
                    returnValue = 0F;
                }
            } else if (value instanceof Number) {
                returnValue = ((Number) value).floatValue();
            } else {
                returnValue = 0F;
            }
        } else if ("random".equals(key)) {
            // Lists and strings are passed to the shuffle helpers; any other value is returned
            // unchanged.
            if (value instanceof ArrayList) {
                returnValue = DataUtil.shuffle((ArrayList) value);
            } else if (value instanceof String) {
                returnValue = StringUtil.shuffle((String) value);
            } else {
                returnValue = value;
            }
        } else if (key.startsWith("join")) {
            // The separator is everything after the first colon, so `join:, ` joins with a comma
            // and a space. The key needs a colon, since the next line cuts at indexOf(":").
            String joinSeparator = key.substring(key.indexOf(":") + 1);
            String methodArgument = key.substring(0, key.indexOf(":"));

            StringBuilder sbFormattedValue = new StringBuilder();
            if (value instanceof ArrayList) {
                ArrayList arrValue = ((ArrayList) value);
                Object item;
                for (int i = 0, count = arrValue.size(); i < count; i++) {
                    item = arrValue.get(i);

                    if (i > 0) {
                        sbFormattedValue.append(joinSeparator);
                    }

                    // Each element is written in its JSON form, so nested maps and lists appear as
                    // JSON text.
                    sbFormattedValue.append(DataUtil.toJSONString(item));
                }
            } else if (value instanceof HashMap) {
                HashMap<String, Object> mapValue = ((HashMap) value);
                int i = 0;
                // Map values are joined in HashMap iteration order, which is not the insertion
                // order.
                for (Object item : mapValue.values()) {
                    if (i++ > 0) {
                        sbFormattedValue.append(joinSeparator);
                    }

                    sbFormattedValue.append(DataUtil.toJSONString(item));
                }
            } else {
                sbFormattedValue.append(value == null ? "" : value.toString());
            }

            returnValue = sbFormattedValue.toString();
        } else if (key.startsWith("range")) {
            // The shortest valid form, such as `range:[0,1]`, is 11 characters, so shorter keys
            // give null. The seven-character `range:[` prefix and the closing bracket are cut off
            // before splitting on the comma.
            if (key.length() > 10) {
                // Format: range:[location,length]
                String methodArgumentsString = key.substring("range:[".length(), key.length() - 1);
                String[] rangeArray = Component.sPatternComma.split(methodArgumentsString, 2);
                int position = Integer.valueOf(rangeArray[0]);
                int length = Integer.valueOf(rangeArray[1]);

                if (value instanceof ArrayList) {
                    ArrayList arrValue = ((ArrayList) value);

                    // The end index is clamped to the list size: in a list of 5, `range:[3,4]`
                    // asks for end 7 and gets 5. Values that are not an ArrayList give null.
                    returnValue = DataUtil.subList(arrValue, position, arrValue.size() >= position + length ? position + length : arrValue.size());
                }
            }
        } else {
            if (value != null) {
                String methodName = key;
                Object methodArgument = null;

                // Text after the first colon is the argument. A bracketed `[...]` is parsed into a
                // list of arguments, and anything else is one String argument. `&substring:[0,3]`
                // on `abcdef` calls substring(0, 3) and gives `abc`.
                if (methodName.contains(":")) {  // Contains Argument
                    String methodArgumentsString = methodName.substring(methodName.indexOf(":") + 1);
                    methodName = methodName.substring(0, methodName.indexOf(":"));

                    if (methodArgumentsString.startsWith("[") && methodArgumentsString.endsWith("]")) {  // JSON Array
                        try {
                            methodArgument = DataUtil.parseJSONArray(methodArgumentsString);
                        } catch (Throwable t) {
                            LogUtil.e(TAG, "Error on convert String to ArrayList for invoke method " + methodName, t);
                        }
                    } else {
                        methodArgument = methodArgumentsString;
                    }
                }

                returnValue = reflectMethod(value, methodName, methodArgument);
            }
        }

        return returnValue;
    }

    /**
     * Scans the object's public methods, inherited ones included, for the given name. The first
     * one whose parameters fit is invoked. A no-argument method needs a null argument, a
     * one-parameter method needs a non-list argument, and a method with more parameters needs a
     * list of exactly that length. If nothing fits, the result is null.
     */
    private static Object reflectMethod(Object obj, String methodName, Object arguments) {
        Object result = null;  // invoke 대상 메소드 결과.

        Class<?> objClass = obj.getClass();

        Method[] arrMethod = objClass.getMethods();

        Method method;
        Class<?>[] arrParameterTypes;
        Object[] arrParameters;
        // getMethods returns methods in no set order, so when several overloads fit the same
        // arguments, which one runs is not fixed.
        for (Method aMethod : arrMethod) {
            method = aMethod;

            if (methodName.equals(method.getName())) {
                arrParameterTypes = method.getParameterTypes();
                int parameterCount = arrParameterTypes != null ? arrParameterTypes.length : 0;

                try {
                    if (parameterCount <= 0) {
                        if (arguments == null) {
                            result = method.invoke(obj);
                        } else {
                            LogUtil.d(TAG, "Mismatch argument of method " + methodName + ". arguments: " + arguments + " parameter types count: " + parameterCount);
                            continue;
                        }
                    } else if (parameterCount == 1) {
                        if (arguments instanceof ArrayList) {
                            LogUtil.d(TAG, "Mismatch argument of method " + methodName + ". arguments: " + arguments + " parameter types count: " + parameterCount);
                            continue;
                        } else {
                            // A single argument is converted to the declared parameter type first,
                            // e.g. the text `2` for an int parameter becomes 2.
                            result = method.invoke(obj, getParameterMatchingType(arguments, arrParameterTypes[0]));
                        }
                    } else {
                        if (arguments instanceof ArrayList) {
                            ArrayList arrArguments = (ArrayList) arguments;
                            if (parameterCount == arrArguments.size()) {
                                arrParameters = new Object[parameterCount];

                                for (int i = 0; i < parameterCount; i++) {
                                    // Each list element is converted to its parameter's type in
                                    // order, so `[0,3]` reaches substring(int, int) as two ints.
                                    arrParameters[i] = getParameterMatchingType(arrArguments.get(i), arrParameterTypes[i]);
                                }

                                result = method.invoke(obj, arrParameters);
                            } else {
                                LogUtil.d(TAG, "Mismatch argument of method " + methodName + ". arguments count: " + arrArguments.size() + " parameter types count: " + parameterCount);
                                continue;
                            }
                        } else {
                            LogUtil.d(TAG, "Mismatch argument of method " + methodName + ". arguments: " + arguments + " parameter types count: " + parameterCount);
                            continue;
                        }
                    }

                    // Reached only after an invoke returns; skipped overloads continue the loop.
                    break;
                } catch (Exception e) {
                    // An invocation or conversion failure is logged, and the loop moves on to the
                    // next overload with the same name.
                    LogUtil.e(TAG, "Error on invoke method " + methodName + ". arguments: " + arguments + " parameter types count: " + parameterCount, e);
                }
            }
        }

        LogUtil.d(TAG, "Success to invoke method '" + methodName + "' with arguments '" + arguments + "'. result: " + result);
        return result;
    }

    /**
     * Converts one argument to a parameter type. Strings, primitives and their boxed types are
     * parsed from the argument's text, so a bad number throws to the caller. A char takes the
     * first character. A Map or List parameter only accepts an argument that already is one, and
     * gets null otherwise. Any other type receives the argument unchanged.
     */
    public static Object getParameterMatchingType(Object argument, Class<?> type) {
        Object parameter = null;

        if (type.equals(String.class)) {
            parameter = argument.toString();
        } else if (type.equals(boolean.class)) {
            // parseBoolean gives true only for `true` in any casing; every other text gives false.
            parameter = Boolean.parseBoolean(argument.toString());
        } else if (type.equals(Boolean.class)) {
            parameter = Boolean.valueOf(argument.toString());
        } else if (type.equals(int.class)) {
            parameter = Integer.parseInt(argument.toString());
        } else if (type.equals(Integer.class)) {
            parameter = Integer.valueOf(argument.toString());
        } else if (type.equals(float.class)) {
            parameter = Float.parseFloat(argument.toString());
        } else if (type.equals(Float.class)) {
            parameter = Float.valueOf(argument.toString());
        } else if (type.equals(double.class)) {
            parameter = Double.parseDouble(argument.toString());
        } else if (type.equals(Double.class)) {
            parameter = Double.valueOf(argument.toString());
        } else if (type.equals(short.class)) {
            parameter = Short.parseShort(argument.toString());
        } else if (type.equals(Short.class)) {
            parameter = Short.valueOf(argument.toString());
        } else if (type.equals(long.class)) {
            parameter = Long.parseLong(argument.toString());
        } else if (type.equals(Long.class)) {
            parameter = Long.valueOf(argument.toString());
        } else if (type.equals(char.class)) {
            parameter = argument.toString().charAt(0);
        } else if (type.equals(byte.class)) {
            parameter = Byte.parseByte(argument.toString());
        } else if (type.equals(Byte.class)) {
            parameter = Byte.valueOf(argument.toString());
        } else if (Map.class.isAssignableFrom(type)) {
            if (argument instanceof Map) {
                parameter = argument;
            }
        } else if (List.class.isAssignableFrom(type)) {
            if (argument instanceof List) {
                parameter = argument;
            }
        } else {
            parameter = argument;
        }

        return parameter;
    }
}
