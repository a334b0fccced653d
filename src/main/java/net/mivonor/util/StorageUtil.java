/*
 * Stores and loads key-based app data in three places: a cache held by the ComponentManager
 * singleton, the private "appData" SharedPreferences file, and one file per key in an "appData"
 * folder under the app's internal files directory, named key plus ".data". Every put, get and
 * remove method except getAppDataPreference rejects a null or empty key by logging an error and
 * returning, with null for getters. Preference values are written as strings, with Map and
 * Collection values turned into JSON by DataUtil, and are parsed back with DataUtil on read. Files
 * are written through DataUtil.writeJSONFile and read back by checking whether the trimmed text is
 * wrapped in object or array brackets.
 */
package net.mivonor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import net.mivonor.manager.ComponentManager;

/** Device의 저장공간에 대한 기능을 처리한다. */
public class StorageUtil
{
	public static final String TAG = "StorageUtil";

	/**
	 * Charset used when reading a data file back as text.
	 */
	public static final String CHARSET = "UTF-8";
	/**
	 * Name of the SharedPreferences file that every preference method opens in private mode.
	 */
	public static final String PREF_APPDATA_KEY = "appData";
	/**
	 * Name of the folder under the app's files directory that holds one data file per key.
	 */
	public static final String FILE_APPDATA_KEY = "appData";
	public static final String DATA_EXTENSION = ".data";
	
	public static final int MAX_LENTH = 1000;
	
	// Memory
	public static void putDataToMemory(Context context, String key, Object data)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't put data to memory. the key is empty.");
			return;
		}

		// The value, null included, is passed to the ComponentManager cache unchanged.
		ComponentManager.getInstance().putCacheData(key, data);
	}
	
	public static void removeDataFromMemory(Context context, String key)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't remove data from memory. the key is empty.");
			return;
		}

		ComponentManager.getInstance().removeCacheData(key);
	}

	public static Object getDataFromMemory(Context context, String key)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't get data from memory. the key is empty.");
			return null;
		}

		return ComponentManager.getInstance().getCacheData(key);		
	}
	
	/** Android Storage 를 이용할 수 있는지 확인한다. Writable 권한을 포함한다.*/
	public static boolean isExternalStorageWritable() 
	{
		String state = Environment.getExternalStorageState();
		// Only a fully mounted state counts, so storage mounted read-only returns false here but
		// true from isExternalStorageReadable.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/** Android Storage 를 이용할 수 있는지 확인한다. Readonly 권한을 포함한다.*/
	public static boolean isExternalStorageReadable()
	{
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	
	// Preference
	public static void clearPreference(Context context)
	{
		SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREF_APPDATA_KEY, Context.MODE_PRIVATE).edit();
		// apply clears the in-memory preferences at once and writes the change to disk in the
		// background.
		prefEdit.clear();
		prefEdit.apply();
	}
	
	public static void putDataToPreference(Context context, String key, Object data)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't put data to shared preference. the key is empty.");
			return;
		}

		String tmpValue = null;
		if (data != null)
		{
			// Maps and collections become JSON text; anything else is stored through toString, so
			// the number 5 is saved as "5".
			if (data instanceof Map || data instanceof Collection)
			{
				tmpValue = DataUtil.toJSONString(data);
			}
			else
			{
				tmpValue = data.toString();
			}
		}

		SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREF_APPDATA_KEY, Context.MODE_PRIVATE).edit();
		// A null value removes the key, because SharedPreferences treats putString with null the
		// same as remove.
		prefEdit.putString(key, tmpValue);		
		prefEdit.apply();
	}

	public static void removeDataFromPreference(Context context, String key)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't remove data from shared preference. the key is empty.");
			return;
		}
		
		SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREF_APPDATA_KEY, Context.MODE_PRIVATE).edit();
		prefEdit.remove(key);
		prefEdit.apply();
	}
	
	public static Object getDataFromPreference(Context context, String key)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't get data from shared preference. the key is empty.");
			return null;
		}

		Object data = null;

		SharedPreferences pref = context.getSharedPreferences(PREF_APPDATA_KEY, Context.MODE_PRIVATE);
		String jsonString = pref.getString(key, null);

		// A missing key gives null and skips parsing.
		if (jsonString != null)
		{
			data = DataUtil.parse(jsonString);
		}

		return data;
	}

	public static Object getAppDataPreference(Context context, String key, String defValue)
	{
		SharedPreferences pref = context.getSharedPreferences(PREF_APPDATA_KEY, Context.MODE_PRIVATE);
		// Unlike getDataFromPreference, this returns the raw stored string with no parsing and no
		// key check, falling back to defValue when the key is absent.
		return pref.getString(key, defValue);
	}
	
	// File
	public static File getAppDataFilePath(Context context, String key)
	{
		String fileName = key + DATA_EXTENSION;
		
		// Example: key "user" resolves to <filesDir>/appData/user.data.
		File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + FILE_APPDATA_KEY + File.separator + fileName);
		
		return file;
	}

	public static void putDataToFile(Context context, String key, Object data)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't put data to file. the key is empty.");
			return;
		}
		
		File storageFile = getAppDataFilePath(context, key);
		
		DataUtil.writeJSONFile(storageFile, data);
	}

	public static void putDataToFileAsync(Context context, String key, Object data)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't put data to file asynchronous. the key is empty.");
			return;
		}
		
		// Context, key and data go in through execute as a varargs array and are unpacked by index
		// in doInBackground, which runs off the main thread.
		new AsyncTask<Object, Integer, Boolean>()
		{
			protected Boolean doInBackground(Object... arrData)
			{
				String key = null;
				
				try
				{
					Context context = (Context)arrData[0];
					key = (String)arrData[1];
					Object data = arrData[2];
					
					// A null value deletes the key's file instead of writing it, so an async put
					// of null acts as a remove.
					if (data == null)
					{
						removeDataFromFile(context, key);
					}
					else
					{
						putDataToFile(context, key, data);
					}
				}
				catch (Throwable t)
				{
					// Any failure, including a failed cast, is only logged with the key, and the
					// task still returns true.
					LogUtil.e(TAG, "Error on put data to file asynchronous. key is " + key, t);
				}

				return true;
			}
		}.execute(context, key, data);
	}
	
	public static void removeDataFromFile(Context context, String key)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't remove data from file. the key is empty.");
			return;
		}
		
		File file = getAppDataFilePath(context, key);

		if (file.exists())
		{
			file.delete();
		}
	}
	
	public static Object getDataFromFile(Context context, String key)
	{
		if (key == null || key.length() == 0)
		{
			LogUtil.e(TAG, "Can't get data from file. the key is empty.");
			return null;
		}

		Object data = null;
		File file = getAppDataFilePath(context, key);
		
		data = getDataFromFile(context, file);
		
		return data;
	}
	
	public static Object getDataFromFile(Context context, File file)
	{
		Object data = null;
		String strData = FileUtil.readString(file, CHARSET);

		// Text that could not be read leaves the result null.
		if (strData != null)
		{
			strData = strData.trim();
			// After trimming, text wrapped in braces is parsed as a JSON object and text wrapped
			// in square brackets as a JSON array; a parse failure prints the stack trace and
			// returns null. Any other text, such as "hello", comes back as the trimmed string.
			if (strData.startsWith("{") && strData.endsWith("}"))
			{
				try
				{
					data = DataUtil.parseJSON(strData);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			else if (strData.startsWith("[") && strData.endsWith("]"))
			{
				try
				{
					data = DataUtil.parseJSONArray(strData);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			else
			{
				data = strData;
			}
		}
		
		return data;
	}
}
