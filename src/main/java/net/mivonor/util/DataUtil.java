package net.mivonor.util;

import android.content.Context;

import net.mivonor.components.util.ContentsMatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Helpers for JSON data held as java.util types: objects are HashMaps (LinkedHashMap, so keys
 * keep their order), arrays ArrayLists, numbers Integer/Long/Double, JSON null is null. The
 * getters never throw: a missing key gives "" / false / 0 / an empty container, or the default
 * passed in. This is the HashMap/ArrayList twin of JSONUtil.
 */
public class DataUtil {
	public static final String TAG = "DataUtil";

	private static final String CHARSET = "UTF-8";

	// ---------------------------------------------------------------- getters

	/**
	 * The value as text; "" when the map or the value is missing. Non-string values are written
	 * as JSON (numbers as in JSON, so 3.0 gives "3").
	 */
	public static String getString(HashMap map, String key) {
		return getString(map, key, "");
	}

	/**
	 * The value as text; def when the map or the value is missing.
	 */
	public static String getString(HashMap map, String key, String def) {
		if (map == null) {
			return def;
		}
		Object value = map.get(key);
		if (value == null) {
			return def;
		}
		if (value instanceof String) {
			return (String) value;
		}
		return toJSONString(value);
	}

	public static boolean getBoolean(HashMap map, String key) {
		return getBoolean(map, key, false);
	}

	/**
	 * Boolean values as they are, the strings "true"/"false" (any case), numbers as non-zero;
	 * def for anything else.
	 */
	public static boolean getBoolean(HashMap map, String key, boolean def) {
		if (map == null) {
			return def;
		}
		Object value = map.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String str = ((String) value).trim();
			if ("true".equalsIgnoreCase(str)) {
				return true;
			}
			if ("false".equalsIgnoreCase(str)) {
				return false;
			}
			return def;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		return def;
	}

	public static int getInt(HashMap map, String key) {
		return getInt(map, key, 0);
	}

	/**
	 * Numbers (decimals are truncated) or numeric strings; def when missing or unreadable.
	 */
	public static int getInt(HashMap map, String key, int def) {
		Number number = getNumber(map, key);
		return (number != null) ? number.intValue() : def;
	}

	public static float getFloat(HashMap map, String key) {
		return getFloat(map, key, 0f);
	}

	public static float getFloat(HashMap map, String key, float def) {
		Number number = getNumber(map, key);
		return (number != null) ? number.floatValue() : def;
	}

	public static double getDouble(HashMap map, String key) {
		return getDouble(map, key, 0d);
	}

	public static double getDouble(HashMap map, String key, double def) {
		Number number = getNumber(map, key);
		return (number != null) ? number.doubleValue() : def;
	}

	// A Number value, or a string that reads as one; null otherwise.
	private static Number getNumber(HashMap map, String key) {
		if (map == null) {
			return null;
		}
		Object value = map.get(key);
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof String) {
			String str = ((String) value).trim();
			if (str.length() == 0) {
				return null;
			}
			try {
				return Long.parseLong(str);
			} catch (NumberFormatException e) {
				try {
					return Double.parseDouble(str);
				} catch (NumberFormatException e2) {
					return null;
				}
			}
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		return null;
	}

	/**
	 * The map stored under key (the same instance, so changes show in map); a new empty map when
	 * missing or not a map.
	 */
	public static HashMap getHashMap(HashMap map, String key) {
		return getHashMap(map, key, new HashMap());
	}

	public static HashMap getHashMap(HashMap map, String key, HashMap def) {
		if (map == null) {
			return def;
		}
		Object value = map.get(key);
		return (value instanceof HashMap) ? (HashMap) value : def;
	}

	/**
	 * The list stored under key (the same instance); a new empty list when missing or not a list.
	 */
	public static ArrayList getArrayList(HashMap map, String key) {
		return getArrayList(map, key, new ArrayList());
	}

	public static ArrayList getArrayList(HashMap map, String key, ArrayList def) {
		if (map == null) {
			return def;
		}
		Object value = map.get(key);
		return (value instanceof ArrayList) ? (ArrayList) value : def;
	}

	// ---------------------------------------------------------------- parsing

	/**
	 * Parses a JSON object (unquoted keys and single-quoted strings are accepted). JSON null gives
	 * null; anything else that is no object throws IOException.
	 */
	public static HashMap parseJSON(String json) throws IOException {
		Object value = parseValue(json);
		if (value == null || value instanceof HashMap) {
			return (HashMap) value;
		}
		throw new IOException("Not a JSON object: " + abbreviate(json));
	}

	public static HashMap parseJSON(InputStream in) throws IOException {
		return parseJSON(readString(in));
	}

	public static HashMap parseJSON(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return parseJSON(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Parses a JSON array; JSON null gives null, anything else that is no array throws.
	 */
	public static ArrayList parseJSONArray(String json) throws IOException {
		Object value = parseValue(json);
		if (value == null || value instanceof ArrayList) {
			return (ArrayList) value;
		}
		throw new IOException("Not a JSON array: " + abbreviate(json));
	}

	/**
	 * Any JSON text: "{...}" gives a HashMap, "[...]" an ArrayList, and a single JSON value its
	 * Java value ("null" gives null). Text that is no JSON value (such as "@Main", the form
	 * toJSONString gives a string) is returned as it is.
	 */
	public static Object parse(String json) {
		if (json == null) {
			return null;
		}
		String trimmed = json.trim();
		if (trimmed.startsWith("{") || trimmed.startsWith("[") || trimmed.startsWith("\"")) {
			try {
				return parseValue(json);
			} catch (IOException e) {
				LogUtil.e(TAG, "Fail to parse " + abbreviate(json), e);
				return json;
			}
		}
		if ("null".equals(trimmed)) {
			return null;
		} else if ("true".equals(trimmed)) {
			return Boolean.TRUE;
		} else if ("false".equals(trimmed)) {
			return Boolean.FALSE;
		} else if (JSON_NUMBER.matcher(trimmed).matches()) {
			// Only JSON's own number form: "0123" or "1e" stay text.
			try {
				long l = Long.parseLong(trimmed);
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return (int) l;
				}
				return l;
			} catch (NumberFormatException e) {
				return Double.valueOf(trimmed);
			}
		}
		return json;
	}

	private static final Pattern JSON_NUMBER = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

	// Parses one whole JSON value; trailing text other than white space is an error.
	private static Object parseValue(String json) throws IOException {
		if (json == null) {
			throw new IOException("No JSON text.");
		}
		if (json.startsWith("\uFEFF")) {
			// a byte order mark left at the start of a UTF-8 file
			json = json.substring(1);
		}
		try {
			JSONTokener tokener = new JSONTokener(json);
			Object value = tokener.nextValue();
			if (tokener.nextClean() != 0) {
				throw new IOException("Unexpected text after JSON value: " + abbreviate(json));
			}
			return fromJSON(value);
		} catch (JSONException e) {
			throw new IOException("Invalid JSON: " + e.getMessage(), e);
		}
	}

	// org.json values to java.util ones.
	private static Object fromJSON(Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			JSONObject jo = (JSONObject) value;
			HashMap map = new LinkedHashMap();
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, fromJSON(jo.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray ja = (JSONArray) value;
			int size = ja.length();
			ArrayList list = new ArrayList(size);
			for (int i = 0; i < size; i++) {
				list.add(fromJSON(ja.get(i)));
			}
			return list;
		}
		return value;
	}

	private static String readString(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("No input stream.");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[8192];
		int len;
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		return new String(out.toByteArray(), CHARSET);
	}

	private static String abbreviate(String text) {
		if (text == null) {
			return "null";
		}
		return (text.length() > 200) ? text.substring(0, 200) + "..." : text;
	}

	// ---------------------------------------------------------------- writing

	/**
	 * Maps and lists as JSON text. A string is returned as it is (unquoted), so it can be put in
	 * place of a "${...}" tag; numbers and booleans as their JSON text, null as "null".
	 */
	public static String toJSONString(Object value) {
		if (value instanceof String) {
			return (String) value;
		}
		StringBuilder sb = new StringBuilder();
		appendJSON(sb, value);
		return sb.toString();
	}

	/**
	 * The value as text: strings as they are, anything else as toJSONString gives it.
	 */
	public static String toString(Object value) {
		return toJSONString(value);
	}

	private static void appendJSON(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			appendQuoted(sb, (String) value);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Object o : ((Map) value).entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendQuoted(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				appendJSON(sb, entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				appendJSON(sb, item);
			}
			sb.append(']');
		} else if (value instanceof Object[]) {
			sb.append('[');
			Object[] array = (Object[]) value;
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				appendJSON(sb, array[i]);
			}
			sb.append(']');
		} else if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				sb.append("null");
			} else if (d == (long) d) {
				sb.append((long) d);
			} else {
				sb.append(d);
			}
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value.toString());
		} else if (value instanceof JSONObject || value instanceof JSONArray) {
			sb.append(value.toString());
		} else {
			appendQuoted(sb, value.toString());
		}
	}

	private static void appendQuoted(StringBuilder sb, String str) {
		sb.append('"');
		for (int i = 0, len = str.length(); i < len; i++) {
			char c = str.charAt(i);
			switch (c) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append('"');
	}

	/**
	 * Writes toJSONString(data) to file as UTF-8, making its folder when needed. false when it
	 * fails (logged).
	 */
	public static boolean writeJSONFile(File file, Object data) {
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(toJSONString(data).getBytes(CHARSET));
			out.flush();
			return true;
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to write json file. " + file, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	// ---------------------------------------------------------------- query strings

	/**
	 * "{...}" (also %-encoded) gives the parsed map; "a=1&b=2" gives {a:"1", b:"2"} with the values
	 * as written (not decoded), skipping tokens without a key or value. null when the JSON fails
	 * to parse or is no object.
	 */
	public static HashMap parseQueryString(String queryString) {
		if (queryString == null) {
			return null;
		}
		try {
			if (queryString.startsWith("%7B") || queryString.startsWith("%5B")) {
				queryString = URLDecoder.decode(queryString, CHARSET);
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to decode query string.", e);
		}

		if (queryString.startsWith("{") && queryString.endsWith("}")) {
			try {
				return parseJSON(queryString);
			} catch (Throwable e) {
				LogUtil.e(TAG, "Fail to parse query string. " + queryString, e);
				return null;
			}
		} else if (queryString.startsWith("[") && queryString.endsWith("]")) {
			LogUtil.e(TAG, "Query string is an array, not a map. " + queryString);
			return null;
		}

		HashMap parsed = new LinkedHashMap();
		StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			int idxEqual = token.indexOf("=");
			if (idxEqual > 0 && token.length() > idxEqual + 1) {
				parsed.put(token.substring(0, idxEqual), token.substring(idxEqual + 1));
			}
		}
		return parsed;
	}

	/**
	 * Merges "a=1&b={...}" pairs into contents, creating it when null. Values written as "{...}"
	 * or "[...]" (also %-encoded) become maps and lists, %-encoded values are decoded once, and
	 * tokens without a key or value are skipped. A value whose JSON fails is kept as text.
	 */
	public static HashMap mergeQueryString(HashMap contents, String queryString) {
		if (contents == null) {
			contents = new HashMap();
		}
		if (queryString == null) {
			return contents;
		}
		StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			int idxEqual = token.indexOf("=");
			if (idxEqual > 0 && token.length() > idxEqual + 1) {
				String key = token.substring(0, idxEqual);
				String valueString = token.substring(idxEqual + 1);
				try {
					if (valueString.contains("%")
							&& !(valueString.startsWith("{") && valueString.endsWith("}"))
							&& !(valueString.startsWith("[") && valueString.endsWith("]"))) {
						// Decoded only once; URLDecoder also turns '+' into a space.
						valueString = URLDecoder.decode(valueString, CHARSET);
					}
					if (valueString.startsWith("{") && valueString.endsWith("}")) {
						contents.put(key, parseJSON(valueString));
					} else if (valueString.startsWith("[") && valueString.endsWith("]")) {
						contents.put(key, parseJSONArray(valueString));
					} else {
						contents.put(key, valueString);
					}
				} catch (Throwable e) {
					LogUtil.e(TAG, "Error on merge queryString to HashMap.", e);
					contents.put(key, valueString);
				}
			}
		}
		return contents;
	}

	// ---------------------------------------------------------------- merging

	/**
	 * Shallow merge in place: keys from added overwrite those in origin. If origin is null, added
	 * itself is returned.
	 */
	public static HashMap mergeToOrigin(HashMap origin, HashMap added) {
		if (added != null) {
			if (origin == null) {
				origin = added;
			} else {
				origin.putAll(added);
			}
		}
		return origin;
	}

	/**
	 * Appends added to origin in place. If origin is null, added itself is returned.
	 */
	public static ArrayList mergeToOrigin(ArrayList origin, ArrayList added) {
		if (added != null) {
			if (origin == null) {
				origin = added;
			} else {
				origin.addAll(added);
			}
		}
		return origin;
	}

	/**
	 * Inserts added into origin in place at positionOrigin ("lastposition" = the last index); any
	 * direction other than "forward" inserts one slot later. Example: [a,b,c] plus [x] at "1" gives
	 * [a,x,b,c] with "forward" and [a,b,x,c] otherwise. If positionOrigin is not a number, origin
	 * is left unchanged.
	 */
	public static ArrayList mergeToOrigin(ArrayList origin, ArrayList added, String positionOrigin, String direction) {
		if (added != null) {
			if (origin == null) {
				origin = added;
			} else {
				try {
					int position;
					if ("lastposition".equals(positionOrigin)) {
						position = origin.size() - 1;
					} else {
						position = Integer.parseInt(positionOrigin);
					}

					if (!"forward".equals(direction)) {
						position++;
					}
					if (position < 0) {
						position = 0;
					}
					if (position > origin.size()) {
						position = origin.size();
					}
					origin.addAll(position, added);
				} catch (Throwable e) {
					LogUtil.e(TAG, "Fail to merge ArrayList at " + positionOrigin, e);
				}
			}
		}
		return origin;
	}

	/**
	 * Copies into origin only the keys it does not have yet; returns origin (template if origin
	 * is null).
	 */
	public static HashMap mergeToOriginIfNotExist(HashMap origin, HashMap template) {
		if (template != null) {
			if (origin == null) {
				origin = template;
			} else {
				for (Object o : template.entrySet()) {
					Map.Entry entry = (Map.Entry) o;
					if (!origin.containsKey(entry.getKey())) {
						origin.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		return origin;
	}

	/**
	 * Puts every key of items into origin, in place. If origin is null, items itself is returned.
	 */
	public static HashMap insertItems(HashMap origin, HashMap items) {
		if (items != null) {
			if (origin == null) {
				origin = items;
			} else {
				origin.putAll(items);
			}
		}
		return origin;
	}

	/**
	 * Only keys that already exist in origin are overwritten; new keys are ignored.
	 */
	public static HashMap updateItems(HashMap origin, HashMap items) {
		if (items != null) {
			if (origin == null) {
				origin = items;
			} else {
				for (Object o : items.entrySet()) {
					Map.Entry entry = (Map.Entry) o;
					if (origin.containsKey(entry.getKey())) {
						origin.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		return origin;
	}

	/**
	 * Removes every key found in items; items' values are ignored. If origin is null, items itself
	 * is returned.
	 */
	public static HashMap deleteItems(HashMap origin, HashMap items) {
		if (items != null) {
			if (origin == null) {
				origin = items;
			} else {
				for (Object key : items.keySet()) {
					origin.remove(key);
				}
			}
		}
		return origin;
	}

	/**
	 * For each map in origin whose matchKey value equals that of a map in added, sets the keys of
	 * updateFormat, each value resolved against the added map (e.g. "${subs_cnt}"). In place.
	 */
	public static void mergeItems(Context context, ArrayList origin, ArrayList added, String matchKey, HashMap updateFormat) {
		if (origin == null || added == null || matchKey == null || updateFormat == null) {
			return;
		}
		for (Object addedItem : added) {
			if (!(addedItem instanceof HashMap)) {
				continue;
			}
			HashMap addedMap = (HashMap) addedItem;
			if (!addedMap.containsKey(matchKey)) {
				continue;
			}
			String matchValue = getString(addedMap, matchKey);
			for (Object originItem : origin) {
				if (originItem instanceof HashMap && ((HashMap) originItem).containsKey(matchKey)
						&& matchValue.equals(getString((HashMap) originItem, matchKey))) {
					try {
						HashMap updated = ContentsMatcher.getParsedPropertyWithJSON(context, null, updateFormat, addedMap, null);
						((HashMap) originItem).putAll(updated);
					} catch (Throwable e) {
						LogUtil.e(TAG, "Fail to merge item. " + matchKey + ": " + matchValue, e);
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- lists and copies

	/**
	 * A new list with the first count items; null when count is 0 or less.
	 */
	public static ArrayList limitList(ArrayList list, int count) {
		if (count <= 0 || list == null) {
			return null;
		}
		int size = Math.min(count, list.size());
		return new ArrayList(list.subList(0, size));
	}

	/**
	 * Shuffles in place and returns the same list.
	 */
	public static ArrayList shuffle(ArrayList list) {
		if (list == null) {
			return null;
		}
		Random rnd = new Random(System.nanoTime());
		for (int i = list.size() - 1; i > 0; i--) {
			int newIndex = rnd.nextInt(i + 1);
			Object object = list.get(newIndex);
			list.set(newIndex, list.get(i));
			list.set(i, object);
		}
		return list;
	}

	/**
	 * A new list of items start to end-1; end is clamped to the size, and a negative start gives an
	 * empty list.
	 */
	public static ArrayList subList(ArrayList list, int start, int end) {
		ArrayList result = new ArrayList();
		if (list == null) {
			return result;
		}
		int size = list.size();
		if (start >= 0) {
			end = (size < end) ? size : end;
			for (int i = start; i < end; i++) {
				result.add(list.get(i));
			}
		}
		return result;
	}

	// Deep copy: nested maps and lists are copied; other values are shared.
	private static Object copy(Object source) {
		if (source instanceof HashMap) {
			return copyMap((HashMap) source);
		} else if (source instanceof ArrayList) {
			return copyArray((ArrayList) source);
		}
		return source;
	}

	public static ArrayList copyArray(ArrayList source) {
		if (source == null) {
			return null;
		}
		ArrayList result = new ArrayList(source.size());
		for (Object item : source) {
			result.add(copy(item));
		}
		return result;
	}

	public static HashMap copyMap(HashMap source) {
		if (source == null) {
			return null;
		}
		HashMap result = new LinkedHashMap();
		for (Object o : source.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			result.put(entry.getKey(), copy(entry.getValue()));
		}
		return result;
	}
}
