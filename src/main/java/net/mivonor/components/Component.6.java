package net.mivonor.components;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.DataLoadTask.RequestType;
import net.mivonor.components.util.FileLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StorageUtil;
import net.mivonor.util.UIUtil;

/**
 * Holds one ComponentView's properties, its merged contents and its data and action request tasks,
 * and applies contents, status and events to that view.
 */
public class Component implements View.OnClickListener, View.OnLongClickListener, DialogUtil.AlertDialogListener, DialogUtil.SinglePickerDialogListener, DialogUtil.DatePickerDialogListener, DataLoadTask.RequestListener
{
	public static final Pattern sPatternHeirarchy = Pattern.compile(">");
	protected HashMap mProperties;
	protected ComponentEventListener mListener;
	protected Object mContents;
	protected boolean mIsDataLoaded = false;
	protected boolean mDataLoadingError = false;
	protected boolean mHasFlexibleSize = false;
	protected long mClickTime = 0;
	protected RequestLoadTask mDataLoadTask;
	protected RequestLoadTask mActionLoadTask;

	public void setContents(ComponentView componentView, Object contents)
	{
		// An intercepting listener skips everything below, including merge, status updates and
		// command.
		if (mListener != null && mListener.onInterceptSetContents(componentView, contents) == true)
		{
			LogUtil.d("Component", "'setContents' is intercepted in listener.");
			return;
		}

		try
		{
			// The old mContents is passed as the merge base. Status, resources and command must
			// run after it, because they all read the merged mContents rather than the raw
			// argument.
			applyContents(componentView, mContents, contents);
			changeViewStatusWidthContents(componentView, mContents);
			loadVariableResource(componentView);

			// The command runs only when non-null contents were given, so reset() and other null
			// updates never trigger it.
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

	public void reset(ComponentView componentView)
	{
		mContents = null;
		mIsDataLoaded = false;
		// Passing null keeps mContents null while status, resources and children are still
		// refreshed against it.
		updateContents(componentView, null);
	}

	public Object applyContents(ComponentView componentView, Object contents, Object newContents)
	{
		// With clear set, earlier contents are dropped so new contents replace rather than merge.
		// If newContents is null, mContents stays null.
		if (DataUtil.getBoolean(mProperties, "clear") == true)
		{
			contents = null;
			mContents = null;
		}

		if (newContents != null)
		{
			// Components with their own dataUrl already had dataName or dataNames extracted in
			// onSuccessLoadRequest before updateContents, so extracting here again would apply the
			// path twice.
			if (mProperties.containsKey("dataUrl") == false)
			{
				newContents = extractContentsWithDataName(componentView, newContents, mProperties);
			}

			// A bare string becomes a one-entry map so it can be merged and addressed like other
			// contents: "abc" becomes {"@item": "abc"}.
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
	 * dataName takes precedence over dataNames. With dataNames, only lookups that return a HashMap
	 * are merged in list order. If the list is null or no lookup gives a map, the result is null
	 * even for non-null input.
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

	public void insertDataForKeys(String keys, Object value)
	{
		try
		{
			// Keys form a path split on ">": "a>b>c" becomes [a, b, c]. Failures are only logged,
			// and mContents keeps its prior value because it is assigned after the call returns.
			final ArrayList<String> arrKeys = new ArrayList<String>(Arrays.asList(sPatternHeirarchy.split(keys)));
			mContents = insertDataForKeys(mContents, arrKeys, value);
		}
		catch (Throwable th)
		{
			LogUtil.e("Component", "Error on insertDataForKeys. keys: " + keys + " value: " + value, th);
		}
	}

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

	public void forceContents(Object contents)
	{
		mContents = contents;
	}

	protected Object rebuildContentsWithProperties(Object contents, Object newContents)
	{
		if (newContents != null)
		{
			// Maps merge into an existing map; lists and any other values replace the previous
			// contents outright.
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

		// Keys are renamed in place on the map held in contents, which may be the caller's
		// newContents object. An existing key equal to the new name is overwritten. Chained
		// renames such as {a→b, b→c} depend on HashMap iteration order. This also runs when
		// newContents is null, so it applies again to the stored contents on every call.
		if (mProperties.containsKey("dataMapper") == true && contents instanceof HashMap)
		{
			final HashMap mapContents = (HashMap)contents;

			final HashMap<String, String> dataMapper = (HashMap)mProperties.get("dataMapper");
			final Set<Entry<String, String>> entries = dataMapper.entrySet();
			final Iterator<Entry<String, String>> iterator = entries.iterator();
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
	 * Unlike reset(), this leaves mIsDataLoaded unchanged and does not refresh view status.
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
	 * Only a task in the RUNNING state is cancelled and released; in any other state the reference
	 * is kept.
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

	public void updateContents(ComponentView componentView, Object contents)
	{
		setContents(componentView, contents);
		updateChildContents(componentView);
	}

	/**
	 * Children with their own dataUrl are skipped because they fill themselves from their own
	 * loads. The others each receive this component's whole merged contents. Children of container
	 * views are never touched.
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
			final String source = DataUtil.getString(mProperties, "interaction");
			if (isEnabled(context, componentView, source, contents) == true)
			{
				if (view.isClickable() == false)
				{
					view.setClickable(true);
				}

				// Containers and EditText stay clickable without taking this listener, so their
				// own click handling is not replaced.
				if (Component.isContainerView(componentView) == false && componentView instanceof EditText == false)
				{
					view.setOnClickListener(this);
				}
			}
			else
			{
				// Disabling acts only on a currently clickable view. Containers keep their click
				// listener and just lose clickability.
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
		final Date date = new Date();
		final long time = date.getTime();
		// Clicks within 500 ms of the last accepted click are dropped, and a dropped click does
		// not move mClickTime. With an accepted click at 1000, a click at 1400 is ignored and one
		// at 1501 runs. If the wall clock moves backwards, the difference goes negative and clicks
		// are ignored until it catches up.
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
		boolean result = false;

		// The long click is consumed only when onLongClick is configured; returning false lets the
		// normal click proceed.
		if (mProperties.containsKey("onLongClick") == true)
		{
			final Object objExecute = mProperties.get("onLongClick");
			execute((ComponentView)view, objExecute);
			result = true;
		}

		return result;
	}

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

	public void loadData(ComponentView componentView, String dataUri, Map<String, Object> parameters, Object contents)
	{
		if (componentView == null || dataUri == null || dataUri.length() == 0)
		{
			return;
		}

		final Context context = componentView.getContext();
		// The URI is resolved against the given contents, so the same dataUrl can yield different
		// requests as contents change.
		final Object uri = ContentsMatcher.getParsedPropertyWithString(context, componentView, dataUri, contents);
		final String strUri = uri.toString();

		// When dataCondition is false, nothing loads and no listener callback fires.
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
			HashMap properties = null;
			if (contents instanceof HashMap)
			{
				properties = (HashMap)contents;
			}

			final String requestURL = RequestLoadTask.getRequestURL(context, strUri, properties, parameters);

			// Only network loads are deduplicated: the same URL while a task is running is
			// dropped, and a different URL cancels the old task first. The cancelled task reports
			// through onCancelledLoadData, which only logs.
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

			if (mListener != null)
			{
				mListener.onStartDataLoading(componentView, requestURL);
			}

			mDataLoadTask = new RequestLoadTask(context, requestURL, componentView, this,
												 RequestType.DATA_LOAD, null);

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
				// Any value other than exactly "POST" passes false.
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
			// THREAD_POOL_EXECUTOR lets data and action requests run in parallel instead of
			// queueing on AsyncTask's default serial executor.
			mDataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}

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
			// Action parameters are not added to the URL here; they are set separately from the
			// "parameter" option, resolved against contents.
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

			// Action tasks are tracked separately from data tasks, so starting an action never
			// cancels a data load.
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

	public void loadDataFromFile(ComponentView componentView, String strUri, RequestType requestMode, HashMap options)
	{
		final FileLoadTask task = new FileLoadTask(componentView.getContext(), strUri, componentView, this, requestMode, options);
		final Void[] params = {};
		task.execute(params);
	}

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
			// The error flag is reset before any callback runs, so listeners and handlers see the
			// success state.
			mDataLoadingError = false;

			if (caller instanceof ComponentView)
			{
				componentView = (ComponentView)caller;
			}

			if (mListener != null)
			{
				mListener.onFinishDataLoading(componentView, uri, data);
			}

			// The order is fixed: mark loaded, run dataLoaded on the raw data, extract by dataName
			// and update this view and its children, then run dataCompleted once the update is
			// done. With null data, updateContents still runs with null, refreshing status and
			// children.
			if (requestType == RequestType.DATA_LOAD)
			{
				mIsDataLoaded = true;

				if (mProperties.containsKey("dataLoaded") == true)
				{
					if (componentView != null)
					{
						componentView.applyContents(data);
					}

					final Object objExecute = mProperties.get("dataLoaded");
					execute(componentView, objExecute, data);
				}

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

}
