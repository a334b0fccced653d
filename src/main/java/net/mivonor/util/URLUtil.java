/*
 * Splits query strings into maps and appends parameters to URLs or parameter strings, keeping any
 * '#' fragment at the end. Parsing splits on '&' and then on the first '=' in each piece, with no
 * URL decoding, and a key repeated in a query keeps its last value. Appending builds "key=value"
 * text without encoding, while encodeQuery separately URL-encodes the values of an existing query.
 */
package net.mivonor.util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** URL Parsing 기능을 제공한다. */
public class URLUtil
{
	private static final String TAG = "URLUtil";

	/**
	 * Pattern.split drops trailing empty pieces, so "a=1&" yields one piece, while an empty piece
	 * in the middle becomes key "" with value "".
	 */
	public static final Pattern sPatternAmpersand = Pattern.compile("&");

	/**
	 * Query String을 Parsing하여, HashMap으로 변환한다.
	 * @return Parsing Result
	 */
	public static HashMap parseQueryString(String queryString)
	{
		HashMap params = new HashMap();
		
		// Split param by &
		String[] arrParams = sPatternAmpersand.split(queryString);
		
		// Get param key and value by =
		int idxEqual;
		
		int paramCount = arrParams.length;
		String paramUnit;
		
		for(int i = 0; i < paramCount; i++)
		{
			paramUnit = arrParams[i];
			
			idxEqual = paramUnit.indexOf("=");
			
			// Only the first '=' splits, so "a=b=c" maps a to "b=c" and "a=" maps a to "". A piece
			// with no '=', or one starting with '=' such as "=x", becomes a key mapped to "".
			if(idxEqual > 0 && idxEqual < paramUnit.length())
			{
				try
				{
				    params.put(paramUnit.substring(0, idxEqual), paramUnit.substring(idxEqual + 1));
                }
				catch (Throwable t)
                {
					LogUtil.e(TAG, "Error on convert query string to HashMap.", t);
                }
			}
			else
			{
                try
                {
                    params.put(paramUnit, "");
                }
                catch (Throwable t)
                {
					LogUtil.e(TAG, "Error on convert query string to HashMap.", t);
                }
			}
		}
		
		return params;
	}
	
	public static String combineParams(String originParams, String appendedParams)
	{
		if(originParams == null || originParams.length() == 0)
		{
			return appendedParams;
		}
		
		// Example: "a=1#top" plus "b=2" gives "a=1&b=2#top"; with no '#', the new text goes at the
		// end. An empty origin returns appendedParams as is, with no leading '&'.
		int hashIndex = originParams.indexOf('#');
		String resultParams;
		String strAppend = "&" + appendedParams;
		
		if(hashIndex == -1)
		{
			resultParams = originParams + strAppend;
		}
		else
		{
			resultParams = originParams.substring(0, hashIndex) + strAppend + originParams.substring(hashIndex);
		}
		
		return resultParams;
	}
	
	public static Map<String, String> combineParamsToMap(String originParams, String appendedParams)
	{
		String paramString = combineParams(originParams, appendedParams);
		return getParamsMapFromString(paramString);
	}
	
	public static Map<String, String> getParamsMapFromString(String paramsString)
	{
		Map<String, String> mapParams = new HashMap<String, String>();
		
		String[] arrParams = sPatternAmpersand.split(paramsString);
		// Get param key and value by =
		int idxEqual;
		
		int size = arrParams.length;
		String paramUnit;
		
		for(int i = 0; i < size; i++)
		{
			paramUnit = arrParams[i];
			
			idxEqual = paramUnit.indexOf("=");

			if(idxEqual > 0 && idxEqual < paramUnit.length())
			{
				mapParams.put(paramUnit.substring(0, idxEqual), paramUnit.substring(idxEqual + 1));
			}
			else
			{
				mapParams.put(paramUnit, "");
			}
		}
		
		return mapParams;
	}
	
	/**
	 * Parsed pairs are added into the given map with the same rules as parseQueryString,
	 * overwriting existing keys, and that same map is returned.
	 */
	public static Map<String, Object> addParamsWithQueryString(Map<String, Object> params, String queryString)
	{
		String[] arrParams = sPatternAmpersand.split(queryString);
		// Get param key and value by =
		int idxEqual;
		
		int size = arrParams.length;
		String paramUnit;
		
		for(int i = 0; i < size; i++)
		{
			paramUnit = arrParams[i];
			
			idxEqual = paramUnit.indexOf("=");

			if(idxEqual > 0 && idxEqual < paramUnit.length())
			{
				params.put(paramUnit.substring(0, idxEqual), paramUnit.substring(idxEqual + 1));
			}
			else
			{
				params.put(paramUnit, "");
			}
		}
		
		return params;
	}
	
	public static String addParamsToURL(String url, String params)
	{
		int questionIndex = url.indexOf('?');
		int hashIndex = url.indexOf('#');
		
		if(questionIndex <= 0)
		{
			hashIndex = url.indexOf('#');
		}
			
		char seperator = questionIndex == -1 ? '?' : '&';
		
		String appendedParams = seperator + (params.startsWith("&") ? params.substring(1) : params);
		String resultURL;
		
		if(hashIndex == -1)
		{
			resultURL = url + appendedParams;
		}
		else
		{	
			resultURL = url.substring(0, hashIndex) + appendedParams + url.substring(hashIndex);
		}
		
		return resultURL;
	}
	
	public static String addParamToURL(String url, String key, String value)
	{
		// A null value becomes an empty one, giving "key=".
		String param = key + '=' + (value == null ? "" : value);
		return addParamsToURL(url, param);
	}
	
	public static String addParamsToURL(String url, Map<String, Object> parameters)
	{
		int questionIndex = url.indexOf('?');
		int hashIndex = url.indexOf('#');
		
		if(questionIndex <= 0)
		{
			hashIndex = url.indexOf('#');
		}
		
		String params = "";

		if(parameters != null && parameters.size() > 0)
		{
			for(Map.Entry<String, Object> entry : parameters.entrySet())
			{
				String key = entry.getKey();
				Object value = entry.getValue();
				if(value == null)
				{
					value = "";
				}
				// Values are joined through their toString without encoding, and entries follow
				// the map's iteration order.
				params += "&" + key + "=" + value;
			}
			
			if(questionIndex == -1)
				params = "?" + params.substring(1);
		}
		
		String resultURL;
		
		if(hashIndex == -1)
		{
			resultURL = url + params;
		}
		else
		{	
			resultURL = url.substring(0, hashIndex) + params + url.substring(hashIndex);
		}
		
		return resultURL;
	}
	
	public static String encodeQuery(String url)
	{
		int questionIndex = url.indexOf('?');

		// Needs a '?' after the first character and at least one character after it; otherwise the
		// URL is returned as is.
		if(questionIndex > 0 && questionIndex + 1 < url.length())
		{
			String query = url.substring(questionIndex + 1);
			StringBuilder sb = new StringBuilder();
			String params[] = query.split("&");
			boolean isFirst = true;

			for (String param : params)
			{
				if(isFirst)
				{
					isFirst = false;
				}
				else
				{
					sb.append("&");
				}
				int equalIndex = param.indexOf("=");

				// Only values are encoded, with UTF-8 form encoding, so "q=a b" becomes "q=a+b".
				// Keys, pieces without '=' and empty values such as "a=" are copied as they are.
				if(equalIndex > 0 && equalIndex + 1 < param.length())
				{
					sb.append(param.substring(0, equalIndex + 1));
					try
					{
						sb.append(URLEncoder.encode(param.substring(equalIndex + 1), "UTF-8"));
					}
					catch (Throwable t)
					{
						// If encoding fails, the key and '=' are kept but the value is left out.
						t.printStackTrace();
					}
				}
				else
				{
					sb.append(param);
				}
			}

			url = url.substring(0, questionIndex + 1) +  sb.toString();
		}

		return url;
	}
}
