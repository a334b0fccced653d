/*
 * Static helpers that turn query strings into JSON values and that copy, merge, slice and edit
 * org.json objects and arrays. The parsers split plain query strings on &, keep only tokens with a
 * non-empty key and value around the first =, and turn values shaped like a JSON object or array,
 * possibly URL-encoded, into nested JSON. The merge and edit helpers change origin in place and
 * return it, or return the other argument itself when origin is null. copy, replaceValue, subList,
 * limitList, remove and insert build new containers. JSON errors are mostly caught and logged or
 * printed, while shuffleJSONArray declares JSONException.
 */
package net.mivonor.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import net.mivonor.components.util.ContentsMatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {
	public static final String TAG = "JSONUtil";
	
	public static final String COMPONENT_JSON_FORMAT_KEY = "/@J";

	/**
	 * Adds each key=value token to joContents, creating it when null. Example: a=1&b={"x":2}&c
	 * gives a as the string "1" and b as a nested object, and drops c for lacking a value.
	 */
	public static JSONObject mergeQueryString(JSONObject joContents, String queryString) {
		if (joContents == null) {
			joContents = new JSONObject();
		}
		StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			int idxEqual = token.indexOf("=");
			if (idxEqual > 0 && token.length() > idxEqual + 1) {
				String key = token.substring(0, idxEqual);
				String valueString = token.substring(idxEqual + 1);
				try {
					if (valueString.startsWith("{") && valueString.endsWith("}")) {
						joContents.put(key, new JSONObject(valueString));
					} 
					else if (valueString.startsWith("[") && valueString.endsWith("]")) {
						joContents.put(key, new JSONArray(valueString));
					} 
					else {
						// Only values containing % are URL-decoded, then checked again for object
						// or array shape.
						if (valueString.contains("%")) {
							valueString = URLDecoder.decode(valueString, "UTF-8");
							if (valueString.startsWith("{") && valueString.endsWith("}")) {
								joContents.put(key, new JSONObject(valueString));
							} 
							else if (valueString.startsWith("[") && valueString.endsWith("]")) {
								joContents.put(key, new JSONArray(valueString));
							} 
							else {
								joContents.put(key, valueString);
							}
						} else {
							joContents.put(key, valueString);	
						}
					}
				} catch (Throwable e) {
					LogUtil.e(TAG, "Error on merge queryString to JSONObject.", e);
					try {
						joContents.put(key, valueString);
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			}
		}
		return joContents;
	}
	
	/**
	 * Returns null, empty or /-prefixed strings unchanged. Otherwise it reads one JSON value, so
	 * "12" becomes a number, "true" a Boolean and "null" Java null. On a parse error the original
	 * string is returned.
	 */
	public static Object getJSONValue(String valueString) {
		Object o = valueString;
		if (valueString != null && valueString.length() != 0 && !valueString.startsWith("/")) {
			try {
				JSONTokener jsonTokener = new JSONTokener(valueString);
				o = jsonTokener.nextValue();
			} catch (JSONException e) {
				LogUtil.e(TAG, "Error on get JSONValue from String", e);
			}	
			if (o == JSONObject.NULL) {
				o = null;
			}
		}
		return o;
	}
	
	/**
	 * Shuffles in place and returns the same array. Each step swaps index i with a random index
	 * from 0 to i; the final step swaps index 0 with itself.
	 */
	public static JSONArray shuffleJSONArray(JSONArray array) throws JSONException {
	    // Fisher-Yates shuffle
	    Random rnd = new Random(System.nanoTime());
	    for (int i = array.length() - 1; i >= 0; i--)
	    {
	      int newIndex = rnd.nextInt(i + 1);
	      Object object = array.get(newIndex);
	      array.put(newIndex, array.get(i));
	      array.put(i, object);
	    }
	    return array;
	}
	
	/**
	 * queryString must be non-null. Input starting with an encoded { or [ is URL-decoded first.
	 * JSON-shaped input becomes a JSONObject or JSONArray, or null if it fails to parse; anything
	 * else becomes an object of undecoded string pairs.
	 */
	public static Object parseQueryString(String queryString){
		Object o = null;
		

		try 
		{
			if(queryString.startsWith("%7B") || queryString.startsWith("%5B"))
			{
				queryString = URLDecoder.decode(queryString, "UTF-8");
			}
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}

		if(queryString.startsWith("{") && queryString.endsWith("}"))
		{
			try {
				o = new JSONObject(queryString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(queryString.startsWith("[") && queryString.endsWith("]"))
		{
			try {
				o = new JSONArray(queryString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			JSONObject joParsed = new JSONObject();
			StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				int idxEqual = token.indexOf("=");
				if (idxEqual > 0 && token.length() > idxEqual + 1) {
					String key = token.substring(0, idxEqual);
					String value = token.substring(idxEqual + 1);
					try {
						joParsed.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			o = joParsed;
		}
		return o;
	}
	
	/**
	 * Each value passes through ContentsMatcher.getMatchedString with contents before it is
	 * stored, and a token whose matching throws is skipped.
	 */
	public static JSONObject parseMatchedQueryString(Context context, String queryString, JSONObject contents){
		JSONObject joParsed = new JSONObject();
		StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			int idxEqual = token.indexOf("=");
			if (idxEqual > 0 && token.length() > idxEqual + 1) {
				String key = token.substring(0, idxEqual);
				String value = token.substring(idxEqual + 1);
				try {
					value = ContentsMatcher.getMatchedString(context, value, contents);
					joParsed.put(key, value);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		return joParsed;
	}
	
	/**
	 * Deep-copies JSON containers; any other value comes back as the same reference.
	 */
	public static Object copy(Object source){
		if(source instanceof JSONObject){
			return copyJSONObject((JSONObject)source);
		}
		else if(source instanceof JSONArray){
			return copyJSONArray((JSONArray)source);
		}
		else{
			return source;
		}
	}
	
	/**
	 * Recurses into nested objects and arrays, so the result shares no JSON container with source.
	 */
	public static JSONArray copyJSONArray(JSONArray source){
		JSONArray jarrResult = new JSONArray();
		
		int size = source.length();
		for(int i = 0; i < size; i++){
			Object o = source.opt(i);
			if(o instanceof JSONObject){
				o = copyJSONObject((JSONObject)o);
			}
			else if(o instanceof JSONArray){
				o = copyJSONArray((JSONArray)o);
			}
			jarrResult.put(o);
		}
		return jarrResult;
	}
	
	public static JSONObject copyJSONObject(JSONObject source){
		JSONObject joResult = new JSONObject();
		
		Iterator<String> keys = source.keys();
		while(keys.hasNext()){
			String key = keys.next();
			Object o = source.opt(key);
			
			if(o instanceof JSONObject){
				o = copyJSONObject((JSONObject)o);
			}
			else if(o instanceof JSONArray){
				o = copyJSONArray((JSONArray)o);
			}
			
			try {
				joResult.put(key, o);
			} catch (Throwable e) {
				LogUtil.e(TAG, "Fail to copy.", e);
			}
		}
		return joResult;
	}
	
	/**
	 * Builds a new object in which every top-level String value has each occurrence of target
	 * replaced, while nested objects and arrays are put as the same references. Example:
	 * {"a":"x-y"} with x to z gives {"a":"z-y"}.
	 */
	public static JSONObject replaceValue(JSONObject source, String target, String replacement){
		JSONObject converted = new JSONObject();
		
		Iterator<String> keys = source.keys();
		while(keys.hasNext()){
			String key = keys.next();
			Object value = source.opt(key);
			
			try {
				if(value instanceof String){
					converted.put(key, ((String)value).replace(target, replacement));
				}
				else{
					converted.put(key, value);
				}
			} catch (Throwable e) {
				LogUtil.e(TAG, "Fail to replace value. target: " + target + " replacement: " + replacement, e);
			}
		}
		return converted;
	}
	
	/**
	 * Appends added's elements to origin in place. When origin is null, added itself is returned,
	 * not a copy.
	 */
	public static JSONArray mergeToOrigin(JSONArray origin, JSONArray added){
		if(added != null){
			if(origin == null){
				origin = added;
			}
			else{
				int size = added.length();
				for(int i = 0; i < size; i++){
					origin.put(added.opt(i));
				}
			}
		}
		return origin;
	}
	
	/**
	 * positionOrigin is "lastposition" or an integer string; "forward" inserts before that index
	 * and any other direction inserts after it. Example: origin [a,b,c], added [x,y], "1",
	 * "forward": x and y go to 1 and 2, then b and c move to 3 and 4, giving [a,x,y,b,c].
	 */
	public static JSONArray mergeToOrigin(JSONArray origin, JSONArray added, String positionOrigin, String direction){
		if(added != null){
			if(origin == null){
				origin = added;
			}
			else{
				try{
					// Snapshot needed because the first loop overwrites the slots whose old values
					// the second loop moves.
					JSONArray tempArr = copyJSONArray(origin);
					
					int size = origin.length() + added.length();
					int position;
					if(positionOrigin.equals("lastposition")){
						position = origin.length() - 1;
					}else{
						position = Integer.parseInt(positionOrigin);
					}
					
					if(!direction.equals("forward")){
						position++;
					}
					
					for(int i = position, j = 0; i < position + added.length() ; i++, j++){
						origin.put(i, added.opt(j));
					}
					// Move the original items that followed the insertion point behind the added ones
					for(int i = position + added.length(), j = position; i < size; i++, j++){
						origin.put(i, tempArr.opt(j));
					}
					
				}catch(Throwable e){
					e.printStackTrace();
				}
				
			}
		}
		return origin;
	}
	
	/**
	 * Shallow merge: each key of added overwrites origin's value in place.
	 */
	public static JSONObject mergeToOrigin(JSONObject origin, JSONObject added){
		if(added != null){
			if(origin == null){
				origin = added;
			}
			else{
				try{
					Iterator<String> keys = added.keys();
					while(keys.hasNext()){
						String key = keys.next();
						origin.put(key, added.opt(key));
					}
				}catch(Throwable e){
					LogUtil.e(TAG, "Fail to merge JSONObject.", e);
				}
			}
		}
		return origin;
	}
	
	public static JSONObject insertItems(JSONObject origin, JSONObject items){
		if(items != null){
			if(origin == null){
				origin = items;
			}
			else{
				try{
					Iterator<String> keys = items.keys();

					while(keys.hasNext()){
						String key = keys.next();
						
						origin.put(key, items.opt(key));
					}
				}catch(Throwable e){
					LogUtil.e(TAG, "Fail to insert items.", e);
				}
			}
		}
		
		return origin;
	}
	
	/**
	 * Like insertItems, but only keys origin already has are overwritten; new keys in items are
	 * ignored.
	 */
	public static JSONObject updateItems(JSONObject origin, JSONObject items){
		if(items != null){
			if(origin == null){
				origin = items;	
			}
			else{
				try{
					Iterator<String> keys = items.keys();

					while(keys.hasNext()){
						String key = keys.next();
						
						if(origin.has(key)){
							origin.put(key, items.opt(key));
						}
					}
				}catch(Throwable e){
					LogUtil.e(TAG, "Fail to insert items.", e);
				}
			}
		}
		
		return origin;
	}
	
	/**
	 * Works by reflection on JSONArray's private values list. If the field lookup or the removal
	 * fails, the error is logged and origin stays unchanged.
	 */
	public static void deleteItem(JSONArray origin, int index){
		try{
			// Removes the element directly from JSONArray's internal list
			Field modifiersField = JSONArray.class.getDeclaredField("values");
			modifiersField.setAccessible(true);
			
			List<Object> objArr = (List<Object>)modifiersField.get(origin);
			objArr.remove(index);
		}catch(Throwable e){
			LogUtil.e(TAG, "Fail to insert items.", e);
		}
		
	}
	
	/**
	 * Removes from origin every key present in items; the item values are ignored.
	 */
	public static JSONObject deleteItems(JSONObject origin, JSONObject items){
		
		if(items != null){
			if(origin == null){
				origin = items;
			}
			else{
				try{
					
					Iterator<String> keys = items.keys();
					while(keys.hasNext()){
						String key = keys.next();
						origin.remove(key);
					}
				}catch(Throwable e){
					LogUtil.e(TAG, "Fail to insert items.", e);
				}
			}
		}
		
		return origin;
	}
	
	/**
	 * Where both sides hold an object under a key, they merge level by level; otherwise added's
	 * value replaces origin's. Example: {a:{b:1,c:2}} merged with {a:{c:3}} gives {a:{b:1,c:3}}.
	 */
	public static JSONObject mergeDeepToOrigin(JSONObject origin, JSONObject added) {
		if (added != null) {
			if (origin == null) {
				origin = added;
			} else {
				Iterator<String> keys = added.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = added.opt(key);
					
					if (origin.has(key)) {
						if (value != null && value instanceof JSONObject) {
							try {
								// Throws if origin's value under this key is not an object, so
								// that key keeps its old value.
								JSONObject originValue = origin.getJSONObject(key);
								JSONObject mergedValue = mergeDeepToOrigin(originValue, (JSONObject) value);
								origin.put(key, mergedValue);
							} catch (JSONException e) {
								LogUtil.e(TAG, "Fail to merge new value. key: " + key + " value: " + value, e);
							}
						} else {
							try {
								origin.put(key, value);
							} catch (JSONException e) {
								LogUtil.e(TAG, "Fail to put new value. key: " + key + " value: " + value, e);
							}
						}
					} else {
						try {
							origin.put(key, value);
						} catch (JSONException e) {
							LogUtil.e(TAG, "Fail to put new value. key: " + key + " value: " + value, e);
						}
					}
				}
			}
		}
		
		return origin;
	}

	/**
	 * Copies from start up to end, exclusive, with end clamped to the length. A negative start, or
	 * a start at or beyond end, gives an empty array. Example: length 5 with (2, 9) copies indexes
	 * 2 to 4.
	 */
	public static JSONArray subList(JSONArray jarr, int start, int end) {
		int length = jarr.length();
		JSONArray result = new JSONArray();
		
		if (start >= 0) {
			end = (length < end) ? length : end;
			for (int i = start; i < end; i++) {
				Object obj = jarr.opt(i);
				result.put(obj);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first maxIndex items, or all of them if there are fewer; a maxIndex of zero or
	 * less returns null, not an empty array.
	 */
	public static JSONArray limitList(JSONArray jarr, int maxIndex) {
		JSONArray result;
		if (maxIndex <= 0) {
			result = null;
			
		} else {
			int count = (maxIndex < jarr.length()) ? maxIndex : jarr.length();
			result = new JSONArray();
			
			Object obj;
			for (int i = 0; i < count; i++) {
				obj = jarr.opt(i);
				result.put(obj);
			}
		}
		
		return result;
	}
	
	public static Map<String, Object> asMap(JSONObject jo) {
		Map<String, Object> result = new HashMap<String, Object>();
		String key;
		
		for (Iterator<String> keys = jo.keys(); keys.hasNext(); ) {
			key = keys.next();
			result.put(key, jo.opt(key));
		}
		
		return result;
	}
	
	/**
	 * Null slots are dropped, so list indexes can differ from the array's when it holds nulls.
	 */
	public static List<Object> asList(JSONArray jarr) {
		int length = jarr.length();
		List<Object> result = new ArrayList<Object>(length);
		Object obj;
		for(int i = 0 ; i < length; i++){
			obj = jarr.opt(i);
			if(obj != null){
				result.add(obj);
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a new array and leaves from untouched; idx counts positions after null slots are
	 * dropped, and an out-of-range idx throws IndexOutOfBoundsException.
	 */
	public static JSONArray remove(int idx, JSONArray from) {
		List<Object> objs = asList(from);
		objs.remove(idx);
		JSONArray jarr = new JSONArray();
		for (Object obj : objs) {
			jarr.put(obj);
		}
		
		return jarr;
	}
	
	/**
	 * Same as remove but inserts value at idx; idx may equal the list size to append.
	 */
	public static JSONArray insert(int idx, Object value, JSONArray from) {
		List<Object> objs = asList(from);
		objs.add(idx, value);
		JSONArray jarr = new JSONArray();
		for (Object obj : objs) {
			jarr.put(obj);
		}
		
		return jarr;
	}
}
