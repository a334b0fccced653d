package net.mivonor.components;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.EditText;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.KeyboardUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.MessageUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.view.overscroll.IOverScrollDecor;

/**
 * Base behaviour shared by components. It runs executors configured in mProperties, dispatches
 * "order" commands to the view, turns load failures into executors or toasts, and forwards dialog
 * callbacks as executors.
 */
public class Component implements View.OnClickListener
                                , View.OnLongClickListener
                                , DialogUtil.AlertDialogListener
								, DialogUtil.SinglePickerDialogListener
								, DialogUtil.DatePickerDialogListener
								, DataLoadTask.RequestListener {

	protected Context mContext;
	protected HashMap mProperties;
	protected Object mContents;
	protected boolean mDataLoadingError = false;
    protected ComponentEventListener mListener;

	/**
	 * Matched with find(), so any order containing for example "insertItem" or "deleteItem" takes
	 * the data branch. The actual operation is then picked by the prefix.
	 */
	public static final Pattern sPatternDataOperation = Pattern.compile("(insert|update|delete|move)Item");
	/**
	 * Two unsigned integers separated by whitespace, for example "3 7". A String position in this
	 * form leaves positionKey null in order().
	 */
	public static final Pattern sPatternDataPosition = Pattern.compile("([0-9]+)[ \t\r\n]+([0-9]+)");


	/**
	 * Any Throwable is logged and swallowed, so a failing executor never reaches the load task.
	 * mDataLoadingError stays true once set here.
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
                // The listener gets the contents as received, before they are replaced or tagged
                // with errMsg below.
                mListener.onFinishDataLoading(component, src, contents);
            }

            // Non-map contents are dropped so errMsg can always be stored. Failure executors read
            // the message from this map.
            if (!(contents instanceof HashMap)) {
                contents = new HashMap();
            }

            ((HashMap)contents).put("errMsg", errMsg);

            if (type == DataLoadTask.RequestType.DATA_LOAD) {
                if (mProperties.containsKey("dataFailed")) {
                    Object exe = mProperties.get("dataFailed");
                    execute(component, exe, contents);

                } else {
                    // Auth and token errors are only logged, with no toast.
                    if (errCode == ErrorCode.AUTH_NEEDED || errCode == ErrorCode.INVALID_USER || errCode == ErrorCode.INVALID_ACCESS_TOKEN) {
                        LogUtil.e("Component", errMsg);

                    } else {
                        showErrorMessage(c, errMsg);
                    }
                }

            } else if (type == DataLoadTask.RequestType.ACTION_LOAD) {
                // Action loads use the per-request "fail" option, while data loads use the
                // component's "dataFailed" property.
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

    public void showErrorMessage(Context c, String errMsg) {
        MessageUtil.showAlertToast(c, errMsg, 0);

    }

	/**
	 * onLoad goes to ComponentManager directly, so mListener.onInterceptExecute is not consulted
	 * for it.
	 */
	public void onAttachedToWindow(ComponentView component) {

		if (mProperties != null) {
			if (mProperties.containsKey("onLoad")) {
				ComponentManager.getInstance().execute(mContext, component, mProperties.get("onLoad"), mContents);
			}

			if (mProperties.containsKey("tracking")) {

				// Prefers the component's own context, falling back to the current activity. With
				// neither, tracking is skipped.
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
	 * The old tracking is detached only when it is non-empty. The new value is stored in
	 * mProperties so that onDetachedFromWindow later detaches it. If no activity is found, nothing
	 * changes, not even mProperties.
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

	public void execute(ComponentView component) {
		execute(component, mProperties.get("execute"));
	}

	/**
	 * A map holding "normal" or "selected" picks one branch by the view's selected state. A
	 * missing branch passes null on. Any other executor runs as-is against mContents.
	 */
	public void execute(ComponentView component, Object executor) {
		if (executor == null) {
			LogUtil.e("Component","Can't run empty execute. properties: " + mProperties);
		}
		else {
			if (executor instanceof HashMap) {
				HashMap joExecutor = (HashMap)executor;
				if (joExecutor.containsKey("normal") || joExecutor.containsKey("selected")) {

					if (((View) component).isSelected()) {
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
	 * The listener may veto execution by returning true.
	 */
	public void execute(ComponentView component, Object exe, Object contents) {
        if (mListener != null && mListener.onInterceptExecute(component, exe, contents)) {
            LogUtil.d("Component", "'Execute' is intercepted in listener.");

        } else {
            ComponentManager.getInstance().execute(component.getContext(), component, exe, contents);
        }
	}

	public void order(ComponentView component, String order, Object option, Object contents) {
		Context c = component.getContext();
		View view = (View)component;

		HashMap opt = null;
		String dataName = null;
		String positionKey = null;

		if (option instanceof HashMap) {
			opt = (HashMap)option;
		}

		// Examples of the resulting position key. Integer 3 with dataName "items" gives
		// "items>+3", and without dataName it gives "+3". String "a" gives "items>a". With no
		// position, the key is dataName alone.
		if (sPatternDataOperation.matcher(order).find()) {
			if (opt == null) {
				LogUtil.e("Component", "'option' is required for " + order);

			}
			else {
				dataName = DataUtil.getString(opt, "dataName");
				Object position = opt.get("position");
				Object newData = opt.get("contents");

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
					positionKey = dataName;
				}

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
			// For every non-data order, "contents" in the option is applied before the switch
			// runs. A map is first parsed as a template against contents, narrowed by dataName
			// when both are maps.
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
				case "contents":
					{
						// The option is treated as a template over contents. When option and
						// contents are both null, nothing is updated.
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

						// The option flag only gates logging. What gets logged comes from the
						// component's own "logging" property.
						if ( opt != null && opt.containsKey("logging")
								&& DataUtil.getBoolean(opt, "logging", false)) {
							logging(component.getContext(), mProperties.get("logging"), component);
						}

						break;
					}

				case "flush":
					{
						// Re-applies the current contents without loading anything.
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
						// Only the String "true" enables focus. A Boolean true, or any other
						// value, disables it.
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
						// Sizes are written into mProperties so later layout passes keep them. The
						// layout params are then recomputed from those properties.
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

							// Setting the params again is what makes the view lay out with the new
							// size.
							view.setLayoutParams(lps);
						}

						break;
					}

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
						String newTracking = null;
						if (opt != null) {
							newTracking = DataUtil.getString(opt, "tracking");
						}
						else {
							// A non-map option is stringified, so a null option becomes "null".
							newTracking = String.valueOf(option);
						}

						changeTracking(component, newTracking);
						break;
					}

				case "animation":
				{
					if (option instanceof HashMap) {
				        viewAnimation(view, (HashMap)option);
					}
					break;
				}
			}
		}

	}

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
	 * prop is a percentage from 0 to 100. Values outside that range are ignored, and unparsable
	 * ones are logged. For example, 50 gives view alpha 0.5, or background alpha 127 (50 * 2.55,
	 * truncated) on pre-Honeycomb devices, where only the background changes.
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

	@Override
	public void onDateSet(Context c, ComponentView tg, String requestCode, Object selectObj, int year, int month, int day, String dateString) {
		if (selectObj != null) {
			HashMap contents = null;
			// When mContents is a map, the date fields are written into it directly and remain in
			// the component's contents afterwards.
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
		if (newState == 3) {
			boolean isHorizontal = "scroll-horizontal".equals(mProperties.get("scroll"));
			// Translation is truncated to whole pixels before comparison. The threshold defaults
			// to "30dp" when "bounceThreshold" is absent.
			int boundY = (int)(isHorizontal ? component.getTranslationX() : component.getTranslationY());
			int threshold = UIUtil.getPxSizeFromProperty(mContext,
					DataUtil.getString(mProperties, "bounceThreshold", "30dp"));

			// A positive offset past the threshold fires the Left/Top executor. A negative offset
			// past -threshold, coming from state 2, fires the Right/Bottom executor.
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
	 * Duration and delay are set after the properties. This still applies because
	 * ViewPropertyAnimator starts on the next frame, not during this call. Errors are only
	 * printed.
	 */
	public void viewAnimation(final View view, HashMap animationSet) {

		try{
			ViewPropertyAnimator vpa = view.animate();

			String type = DataUtil.getString(animationSet, "type");
			long duration = DataUtil.getInt(animationSet, "duration");
			long delay = DataUtil.getInt(animationSet, "delay");

			// A "set" animation applies every entry to the same animator, so the entries share one
			// duration and delay.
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
	 * Type names must match exactly, including "transitionX/Y/Z". Unknown types are ignored.
	 * Rotation reads its own "rotation" key instead of to/from.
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
				// The view jumps to "to" at once and then animates toward "from".
				view.setAlpha(to);
				vpa.alpha(from);
				break;
			}
		}
	}


    /**
     * Holds weak references so a registered receiver does not keep the component or its event map
     * alive. If the component is gone, the event is logged and dropped. If only the event map is
     * gone, just the order runs.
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
                    String senderInfoString = intent.getStringExtra("info");
                    if (senderInfoString != null) {
                        senderInfo = DataUtil.parseJSON(senderInfoString);
                    }

                    if (senderInfo != null) {
                        senderContents = (HashMap) senderInfo.get("contents");
                    }

                    // Captured once before the order runs. The "end" executors receive this same
                    // reference even if the order replaces the component's contents.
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
                        // An empty order is skipped. A non-String order or a non-map option throws
                        // a ClassCastException, which is caught below, so the "end" executors do
                        // not run.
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
