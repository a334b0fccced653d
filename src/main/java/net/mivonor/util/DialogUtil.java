/*
 * Builds and shows support-library dialog fragments for a ComponentView: an alert with cancel and
 * confirm buttons, a single-choice list picker, and a date picker. Each user choice is reported
 * back through a listener interface. Each build method creates a fragment, fills it through
 * setters and records the component view as the dialog caller on an activity. Each show method
 * skips a finishing activity and otherwise commits the fragment under a tag through show. The
 * fragments read their fields only in onCreateDialog, so setters must run before the dialog is
 * created. Only the alert fragment saves its texts and executors across recreation.
 */
package net.mivonor.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.DatePicker;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import net.mivonor.R;
import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;

public class DialogUtil {
	static final private String TAG = "DialogUtil";

	/**
	 * The view is recorded on its own context when that context is a ComponentActivity, otherwise
	 * on the activity ComponentManager reports as current. A null view takes the second path, so
	 * null becomes the caller there. If no current activity exists, nothing is recorded.
	 */
	static public void setDialogCaller(ComponentView componentView) {
		if (componentView != null && componentView.getContext() instanceof ComponentActivity) {
			((ComponentActivity) componentView.getContext()).setDialogCaller(componentView);
		} else {
			ComponentActivity activity = ComponentManager.getInstance().getCurrentActivity();
			if (activity != null) {
				activity.setDialogCaller(componentView);
			}
		}
	}

	/**
	 * Removing any fragment already under the tag and adding the new one in one transaction
	 * replaces an open dialog instead of stacking a second one. commitAllowingStateLoss lets the
	 * commit go through after the activity has saved its state. Any failure is only logged, so
	 * callers get no signal that nothing was shown.
	 */
	static public void show(FragmentActivity activity, DialogFragment dialogFragment, String tag) {
		if (activity.isFinishing()) {
			LogUtil.e(TAG, "Ignore replace dialog when finishing activity.");
		} else {
		    try {
		        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
                if (oldFragment != null) {
                    transaction.remove(oldFragment);
                }
                transaction.add(dialogFragment, tag);
                transaction.commitAllowingStateLoss();
            } catch (Throwable e) {
                LogUtil.e(TAG, "Failed to show fragment. ", e);
            }
		}
	}

	/**
	 * Unlike show, no fragment is removed first, so two dialogs can end up under the same tag.
	 */
	static public void add(FragmentActivity activity, DialogFragment dialogFragment, String tag) {
		if (activity.isFinishing()) {
			LogUtil.e(TAG, "Ignore show dialog when finishing activity.");
		} else {
		    try {
		        activity.getSupportFragmentManager().beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
            } catch (Throwable e) {
                LogUtil.e(TAG, "Failed to add fragment. ", e);
            }
		}
	}

	/**
	 * The executor argument is the object given through setCancelData or setConfirmData, or null.
	 */
	static public interface AlertDialogListener {
		public void onClickConfirm(Context context, ComponentView componentView, String tag, Object executor);
		public void onClickCancel(Context context, ComponentView componentView, String tag, Object executor);
	}

	/**
	 * Returns null only for a finishing activity. Otherwise the fragment is returned even if show
	 * logged a failed commit.
	 */
	static public AlertDialogFragment showAlertDialog(ComponentActivity activity, String tag, ComponentView componentView, AlertDialogListener listener, String message) {
		AlertDialogFragment alertDialog = null;
		if (activity.isFinishing()) {
			LogUtil.e(TAG, "Ignore show dialog when finishing activity.");
		} else {
			alertDialog = buildAlertDialog(componentView, listener, message);
			show(activity, alertDialog, tag);
		}
		return alertDialog;
	}

	static public AlertDialogFragment buildAlertDialog(ComponentView componentView, AlertDialogListener listener, String message) {
		return buildAlertDialog(componentView, listener, null, message);
	}

	/**
	 * With no listener, the buttons fall back to running their executors through ComponentManager.
	 */
	static public AlertDialogFragment buildAlertDialog(ComponentView componentView, String message) {
		return buildAlertDialog(componentView, null, null, message);
	}

	static public AlertDialogFragment buildAlertDialog(ComponentView componentView, String title, String message) {
		return buildAlertDialog(componentView, null, title, message);
	}

	static public AlertDialogFragment showAlertDialog(ComponentActivity activity, String tag, ComponentView componentView, AlertDialogListener listener, String title, String message) {
		AlertDialogFragment alertDialog = null;
		if (activity.isFinishing()) {
			LogUtil.e(TAG, "Ignore show dialog when finishing activity.");
		} else {
			alertDialog = buildAlertDialog(componentView, listener, title, message);
			show(activity, alertDialog, tag);
		}
		return alertDialog;
	}

	/**
	 * setCancelable(false) keeps the back key and outside touches from closing the dialog, so only
	 * a button dismisses it. The caller is recorded at build time, so building a dialog that is
	 * never shown still changes the activity's dialog caller.
	 */
	static public AlertDialogFragment buildAlertDialog(ComponentView componentView, AlertDialogListener listener, String title, String message) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setCancelable(false);
		dialog.setListener(listener);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setComponentView(componentView);
		setDialogCaller(componentView);
		return dialog;
	}

	static public class AlertDialogFragment extends DialogFragment {
		private String mTitle, mMessage;
		/**
		 * Executors must be Serializable or null, because onSaveInstanceState casts them to
		 * Serializable to store them.
		 */
		private Object mCancelExecutor, mConfirmExecutor;
		private String mCancelText, mConfirmText;
		private AlertDialogListener mDialogListener;
		private ComponentView mComponentView;

		/**
		 * Like add, this does not remove an existing fragment with the same tag. It has no try
		 * block, so commit failures reach the caller.
		 */
		public void showAllowingStateLoss(ComponentActivity activity, String tag) {
			if (activity.isFinishing()) {
				LogUtil.e(TAG, "Ignore show alert dialog when finishing activity.");
			} else {
			    activity.getSupportFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
			}
		}
		
		public void setTitle(String title) {
			mTitle = title;
		}

		public void setMessage(String message) {
			mMessage = message;
		}

		public void setComponentView(ComponentView componentView) {
			mComponentView = componentView;
		}

		public void setListener(AlertDialogListener listener) {
			mDialogListener = listener;
		}

		public void setCancelText(String text) {
			mCancelText = text;
		}

		public void setCancelData(Object data) {
			mCancelExecutor = data;
		}
		
		/**
		 * Sets the label and the executor together. A null label lets onCreateDialog choose a
		 * localized default.
		 */
		public void setCancel(String text, Object data) {
			mCancelText = text;
			mCancelExecutor = data;
		}

		public void setConfirmText(String text) {
			mConfirmText = text;
		}

		public void setConfirmData(Object data) {
			mConfirmExecutor = data;
		}
		
		public void setConfirm(String text, Object data) {
			mConfirmText = text;
			mConfirmExecutor = data;
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// These keys must match the ones read back in onCreateDialog.
			outState.putString("title", mTitle);
			outState.putString("message", mMessage);
			outState.putString("cancelText", mCancelText);
			outState.putString("confirmText", mConfirmText);
			outState.putSerializable("cancel", (Serializable) mCancelExecutor);
			outState.putSerializable("confirm", (Serializable) mConfirmExecutor);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A dialog that its activity recreates gets its texts and executors back. The listener
			// and component view are not kept, so its buttons run the executors.
			if (savedInstanceState != null) {
				mTitle = savedInstanceState.getString("title");
				mMessage = savedInstanceState.getString("message");
				mCancelText = savedInstanceState.getString("cancelText");
				mConfirmText = savedInstanceState.getString("confirmText");
				mCancelExecutor = savedInstanceState.getSerializable("cancel");
				mConfirmExecutor = savedInstanceState.getSerializable("confirm");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(mMessage);
			if (mTitle != null) {
				builder.setTitle(mTitle);
			}

			// Example: with no cancel text, confirm text or confirm executor, the only button
			// shown is this negative one, labelled with the confirm string. As soon as either
			// confirm value is set, the label switches to the cancel string.
			String cancelText = mCancelText;
			if (mCancelText == null) {
				if (mConfirmText == null && mConfirmExecutor == null) {
					cancelText = ComponentManager.getInstance().getServiceLocalizedText(getActivity(), R.string.confirm);
				} else {
					cancelText = ComponentManager.getInstance().getServiceLocalizedText(getActivity(), R.string.cancel);
				}
			}

			// 취소 버튼 설정
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				// A listener takes precedence, and the executor runs only when no listener is set.
				// With neither, the click just closes the dialog.
				public void onClick(DialogInterface dialog, int id) {
					if (mDialogListener != null) {
						mDialogListener.onClickCancel(getActivity(), mComponentView, getTag(), mCancelExecutor);
					} else if (mCancelExecutor != null) {
						ComponentManager.getInstance().execute(getActivity(), null, mCancelExecutor, null);
					}
				}
			});

			// An executor without a label still gets a positive button with the confirm string.
			// Writing it into mConfirmText means the label is also saved on recreation.
			if (mConfirmExecutor != null && mConfirmText == null) {
				mConfirmText = ComponentManager.getInstance().getServiceLocalizedText(getActivity(), R.string.confirm);
			}
			
			// With no confirm label at this point, the dialog has only the negative button.
			if (mConfirmText != null) {
				// 확인 버튼 설정
				builder.setPositiveButton(mConfirmText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (mDialogListener != null) {
							mDialogListener.onClickConfirm(getActivity(), mComponentView, getTag(), mConfirmExecutor);
						} else if (mConfirmExecutor != null) {
							ComponentManager.getInstance().execute(getActivity(), null, mConfirmExecutor, null);
						}
					}
				});
			}

			// 다이얼로그 객체 생성
			return builder.create();
		}

	}
	// end AlertDialogFragment

	static public interface SinglePickerDialogListener {
		/**
		 * key is the row label that was tapped. item is always a HashMap, either the original map
		 * item or a wrapper holding a non-map item. executor is the value given to
		 * setItemSelectExecutor.
		 */
		public void onItemSelected(Context context, ComponentView componentView, String tag, String key, Object item, Object executor);
	}

	static public SinglePickerFragment showSinglePickerDialog(ComponentActivity activity, String tag, ComponentView componentView, SinglePickerDialogListener listener, String title, String keyName, ArrayList items) {
		SinglePickerFragment dialog = null;
		if (activity.isFinishing()) {
			LogUtil.e(TAG, "Ignore show dialog when finishing activity.");
		} else {
			dialog = buildSinglePickerDialog(componentView, listener, title, keyName, items);
			show(activity, dialog, tag);
		}
		return dialog;
	}

	/**
	 * Items may be HashMaps, labelled by their keyName entry, or any other objects, labelled by
	 * toString.
	 */
	static public SinglePickerFragment buildSinglePickerDialog(ComponentView componentView, SinglePickerDialogListener listener, String title, String keyName, ArrayList items) {
		SinglePickerFragment dialog = new SinglePickerFragment();
		dialog.setListener(listener);
		dialog.setTitle(title);
		dialog.setKeyName(keyName);
		dialog.setItems(items);
		dialog.setComponentView(componentView);
		setDialogCaller(componentView);
		return dialog;
	}

	static public SinglePickerFragment showSinglePickerDialog(ComponentActivity activity, String tag, ComponentView componentView, SinglePickerDialogListener listener, String title, String value) {
		SinglePickerFragment dialog = null;
		if (activity.isFinishing()) {
			LogUtil.e(TAG, "Ignore show dialog when finishing activity.");
		} else {
			dialog = buildSinglePickerDialog(componentView, listener, title, value);
			show(activity, dialog, tag);
		}
		return dialog;
	}

	/**
	 * value is an inclusive range "start~end" turned into Integer items. For example, "3~5" gives
	 * 3, 4 and 5, while "5~3" gives an empty list.
	 */
	static public SinglePickerFragment buildSinglePickerDialog(ComponentView componentView, SinglePickerDialogListener listener, String title, String value) {
		SinglePickerFragment dialog = new SinglePickerFragment();
		dialog.setListener(listener);
		dialog.setTitle(title);
		dialog.setComponentView(componentView);
		setDialogCaller(componentView);
		try {
			String array[] = value.split("~");
			ArrayList items = new ArrayList();
			for (int i = Integer.parseInt(array[0]); i < Integer.parseInt(array[1]) + 1; i++) {
				items.add(i);
			}
			dialog.setItems(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	static public class SinglePickerFragment extends DialogFragment {
		/**
		 * Map key under which a non-map item is wrapped before it reaches the listener.
		 */
		public static final String SINGLE_PICKER_SELECTED_VALUE = "@";

		private ComponentView mComponentView;
		private SinglePickerDialogListener mDialogListener;
		private String mKeyName;
		private String mTitle;
		private ArrayList mItems;
		private String mBlankText;
		/**
		 * Both are rebuilt in each onCreateDialog. The click handler looks up the tapped row by
		 * its position in mKeys.
		 */
		private String[] mKeys;
		private LinkedHashMap<String, Object> mItemsMap;
		private Object mItemSelectExecutor;

		public void showAllowingStateLoss(ComponentActivity activity, String tag) {
			if (activity.isFinishing()) {
				LogUtil.e(TAG, "Ignore show single picker dialog when finishing activity.");
			} else {
			    activity.getSupportFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
			}
		}
		
		public void setComponentView(ComponentView componentView) {
			mComponentView = componentView;
		}
		
		public void setListener(SinglePickerDialogListener listener) {
			mDialogListener = listener;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setKeyName(String keyName) {
			mKeyName = keyName;
		}

		public void setBlankText(String text) {
			mBlankText = text;
		}

		public void setItems(ArrayList items) {
			mItems = items;
		}
		
		public void setItemSelectExecutor(Object itemSelectExecutor) {
			mItemSelectExecutor = itemSelectExecutor;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			if (mTitle != null) {
				builder.setTitle(mTitle);
			}

			// Labels act as map keys in insertion order. Items with equal labels collapse into one
			// row, kept at the first position but holding the last item. For example, two maps
			// whose keyName entry is "A" show a single row that selects the second map.
			mItemsMap = new LinkedHashMap<String, Object>();
			if (mItems != null) {
				int size = mItems.size();
				for (int i = 0; i < size; i++) {
					Object objItem = mItems.get(i);
					String key;
					if ( objItem instanceof HashMap ) {
						key = DataUtil.getString((HashMap)objItem, mKeyName);
					} else {
						key = objItem.toString();
					}
					// An empty label is replaced by the blank text when one is set, so such an
					// item gets a readable row.
					if ( key.length() == 0 && mBlankText != null ) {
						key = mBlankText;
					}
					mItemsMap.put(key,objItem);
				}
			}

			mKeys = mItemsMap.keySet().toArray(new String[mItemsMap.keySet().size()]);
			builder.setItems(mKeys, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						String key = mKeys[which];
						Object value = mItemsMap.get(key);
						HashMap selectedValue;
						// Example: an Integer 7 reaches the listener as a map holding 7 under "@",
						// while a map item is passed as is.
						if ( value instanceof HashMap ) {
							selectedValue = (HashMap)value;
						} else {
							selectedValue = new HashMap<String, Object>();
							selectedValue.put(SINGLE_PICKER_SELECTED_VALUE, value);
						}
						// Without a listener, a tap only closes the list. Any exception from the
						// listener is logged rather than thrown.
						if (mDialogListener != null) {
							mDialogListener.onItemSelected(getActivity(), mComponentView, getTag(), key, selectedValue, mItemSelectExecutor);
						}
					} catch (Throwable e) {
						LogUtil.e(TAG, "Error on click item in single picker.", e);
					}
				}
			});

			// 다이얼로그 객체 생성
			return builder.create();
		}

	}
	// end SinglePickerFragment

	static public interface DatePickerDialogListener {
		/**
		 * month is 1-based here, converted from the picker's 0-based month. dateString is the date
		 * formatted with the fragment's date type pattern.
		 */
		public void onDateSet(Context context, ComponentView componentView, String tag, Object executor, int year, int month, int dayOfMonth, String dateString);
	}

	static public DatePickerFragment showDatePickerDialog(ComponentActivity activity, String tag, ComponentView componentView, DatePickerDialogListener listener, String title) {
		DatePickerFragment dialog = null;
		if (activity.isFinishing()) {
			LogUtil.e(TAG, "Ignore show dialog when finishing activity.");
		} else {
			dialog = buildDatePickerDialog(componentView, listener, title);
			show(activity, dialog, tag);
		}
		return dialog;
	}

	static public DatePickerFragment buildDatePickerDialog(ComponentView componentView, DatePickerDialogListener listener, String title) {
		DatePickerFragment dialog = new DatePickerFragment();
		dialog.setListener(listener);
		dialog.setTitle(title);
		dialog.setComponentView(componentView);
		setDialogCaller(componentView);
		return dialog;
	}

	static public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		/**
		 * The date type strings serve both as SimpleDateFormat patterns in onDateSet and as the
		 * switch for which spinners onCreateDialog hides.
		 */
		public static final String DATE_TYPE_YYYY_KEY = "yyyy";
		public static final String DATE_TYPE_YYYY_MM_KEY = "yyyy-MM";

		public static final String DATE_TYPE_YYYY_MM_DD_KEY = "yyyy-MM-dd";
		public static final int TYPE_DEFAULT = 0;
		public static final int TYPE_BIRTHDAY = 1;

		private ComponentView mComponentView;
		private DatePickerDialogListener mDialogListener;
		private String mTitle;
		private Object mDateSetExecutor;
		private String mDateType = DATE_TYPE_YYYY_MM_DD_KEY;
		/**
		 * Used by onCreateDialog when no maximum or current date was set.
		 */
		public static final int DEFAULT_MIN_YEARS_OLD = 14;
		public static final int DEFAULT_CURRENT_YEARS_OLD = 20;
		private Calendar mMinCalendar, mMaxCalendar, mCurrentCalendar;
		/**
		 * A year of 0 means no explicit date, and the current calendar is used instead. setMonth
		 * takes a 1-based month.
		 */
		private int mYear = 0, mMonth = 0, mDay = 1;
		
		public void showAllowingStateLoss(ComponentActivity activity, String tag) {
			if (activity.isFinishing()) {
				LogUtil.e(TAG, "Ignore show date picker dialog when finishing activity.");
			} else {
			    activity.getSupportFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
			}
		}
		
		public void setComponentView(ComponentView componentView) {
			mComponentView = componentView;
		}
		
		public void setListener(DatePickerDialogListener listener) {
			mDialogListener = listener;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setDateSetExecutor(Object dateSetExecutor) {
			mDateSetExecutor = dateSetExecutor;
		}

		public void setDateType(String dateType) {
			mDateType = dateType;
		}
		
		public void setCurrentDate(Calendar currentDate) {
			mCurrentCalendar = currentDate;
		}
		
		public void setMaxDate(Calendar maxDate) {
			mMaxCalendar = maxDate;
		}

		public void setMinDate(Calendar minDate) {
			mMinCalendar = minDate;
		}

		/**
		 * Example: when run in year Y with minAge 14, the maximum becomes 31 December of Y-14, so
		 * the whole of that year stays selectable. The time of day stays at the current time.
		 */
		public void setMaxDateByMinAge(int minAge) {
			mMaxCalendar = Calendar.getInstance();
			mMaxCalendar.add(Calendar.YEAR, minAge * -1);
			mMaxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
			mMaxCalendar.set(Calendar.DAY_OF_MONTH, mMaxCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		}

		/**
		 * Example: with maxAge 100 in year Y, the minimum becomes 1 January of Y-100.
		 */
		public void setMinDateByMaxAge(int maxAge) {
			mMinCalendar = Calendar.getInstance();
			mMinCalendar.add(Calendar.YEAR, maxAge * -1);
			mMinCalendar.set(Calendar.MONTH, Calendar.JANUARY);
			mMinCalendar.set(Calendar.DAY_OF_MONTH, 1);
		}

		/**
		 * Keeps today's month and day, moved back by age years.
		 */
		public void setCurrentDateByAge(int age) {
			mCurrentCalendar = Calendar.getInstance();
			mCurrentCalendar.add(Calendar.YEAR, age * -1);
		}

		public void setYear(int year) {
			mYear = year;
		}
		
		public void setMonth(int month) {
			mMonth = month;
		}
		
		public void setDay(int day) {
			mDay = day;
		}
		
		@SuppressLint("NewApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			if (mMaxCalendar == null) {
				setMaxDateByMinAge(DEFAULT_MIN_YEARS_OLD);
			}

			if (mCurrentCalendar == null) {
				setCurrentDateByAge(DEFAULT_CURRENT_YEARS_OLD);
			}

			// These hold the maximum date and serve as the fallback whenever a requested date lies
			// after it.
			final int thisYear = mMaxCalendar.get(Calendar.YEAR);
			final int thisMonth = mMaxCalendar.get(Calendar.MONTH);
			final int thisDay = mMaxCalendar.get(Calendar.DATE);

			int year, month, day;
			// An explicit date is converted from a 1-based to a 0-based month and clamped to
			// months 0 to 11 and days 1 to 31. The lenient Calendar then rolls impossible days
			// forward. For example, month 2 with day 31 comes back as an early day of March.
			if (mYear > 0) {
				year = mYear;
				month = mMonth - 1;
				day = mDay;
				if (month < 0) {
					month = 0;
				} else if (month >= 12) {
					month = 11;
				}

				if (day < 1) {
					day = 1;
				} else if (day > 31) {
					day = 31;
				}

				Calendar curCalendar = Calendar.getInstance();
				curCalendar.set(year, month, day);

				// A date after the maximum is replaced by the maximum. The minimum is not checked
				// here and is enforced only later by the picker.
				if (mMaxCalendar.before(curCalendar)) {
					year = thisYear;
					month = thisMonth;
					day = thisDay;
				} else {
					year = curCalendar.get(Calendar.YEAR);
					month = curCalendar.get(Calendar.MONTH);
					day = curCalendar.get(Calendar.DATE);
				}
			} else {
				year = mCurrentCalendar.get(Calendar.YEAR);
				month = mCurrentCalendar.get(Calendar.MONTH);
				day = mCurrentCalendar.get(Calendar.DATE);
			}
			DatePickerDialog datePickerDialog = null;
			
			try {
			    datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            } catch (Throwable e) {
                LogUtil.e(TAG, "Error on create datepicker", e);
                setCurrentDateByAge(DEFAULT_CURRENT_YEARS_OLD);
                year = mCurrentCalendar.get(Calendar.YEAR);
                month = mCurrentCalendar.get(Calendar.MONTH);
                day = mCurrentCalendar.get(Calendar.DATE);
                datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            }
			
			if (mTitle != null && mTitle.length() > 0) {
				datePickerDialog.setTitle(mTitle);
			}
			
			// Hide day/month spinners through reflection depending on the date type
			try {
				Class<?> datePickerDialogClass = datePickerDialog.getClass();
				// getDeclaredFields sees only fields declared by the dialog's own class. When no
				// field named mDatePicker is found, no spinner is hidden and no minimum or maximum
				// is applied.
				Field[] dFields = datePickerDialogClass.getDeclaredFields();
				for (Field dField : dFields) {
					if (dField.getName().equals("mDatePicker")) {
						dField.setAccessible(true);
						DatePicker datePicker = (DatePicker) dField.get(datePickerDialog);
						// The fields searched are those declared by the field's static type, where
						// the spinner views are looked up by name.
						Field[] datePickerFields = dField.getType().getDeclaredFields();
						
						// Both the older picker names and the spinner names are tried, and a name
						// absent on the device simply never matches. Any date type other than
						// these two hides nothing.
						if ( DATE_TYPE_YYYY_MM_KEY.equals(mDateType) ) {
							for (Field datePickerField : datePickerFields) {
								hideField(datePicker, datePickerField, "mDayPicker");
								hideField(datePicker, datePickerField, "mDaySpinner");
							}
						} else if ( DATE_TYPE_YYYY_KEY.equals(mDateType) ) {
							for (Field datePickerField : datePickerFields) {
								hideField(datePicker, datePickerField, "mDayPicker");
								hideField(datePicker, datePickerField, "mDaySpinner");
								hideField(datePicker, datePickerField, "mMonthPicker");
								hideField(datePicker, datePickerField, "mMonthSpinner");
						    }
						}
						
						// setMaxDate and setMinDate exist from Honeycomb on. Older devices instead
						// get a change listener that snaps the picker back to the maximum date
						// whenever it is scrolled past it, and no minimum is enforced there.
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
							datePicker.setMaxDate(mMaxCalendar.getTimeInMillis());
							if (mMinCalendar != null) {
								datePicker.setMinDate(mMinCalendar.getTimeInMillis());
							}
						} else {
							datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
								@Override
								public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									Calendar newDate = Calendar.getInstance();
									newDate.set(year, monthOfYear, dayOfMonth);
									if (mMaxCalendar.before(newDate)) {
										view.init(thisYear, thisMonth, thisDay, this);
									}
								}
							});							
						}
						// Only the first matching field is used.
						break;
					}
				}

			} catch (Throwable e) {
				// Reflection failures are only logged, and the dialog is still returned, just
				// without hidden spinners or date limits.
				LogUtil.e(TAG, "Error on remove date field of DatePicker.", e);
			}

			return datePickerDialog;
		}

		private void hideField(DatePicker datePicker, Field datePickerField, String fieldName) {
            // Acts only when the field has the given name. Its value is cast to View and set to
            // GONE, so it takes no layout space.
            if ( datePickerField.getName().equals(fieldName) ) {
                try {
                    datePickerField.setAccessible(true);
                    ((View) datePickerField.get(datePicker)).setVisibility(View.GONE);
                } catch (Throwable e) {
                	e.printStackTrace();
                }
            }
        }

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);

			String formattedDate = "";
			String dateType;
			
			// A null or empty date type falls back to the full yyyy-MM-dd pattern.
			if ( mDateType != null && mDateType.length() > 0 ) {
				dateType = mDateType;
			} else {
				dateType = DATE_TYPE_YYYY_MM_DD_KEY;
			}
			
			try {
				// Locale.US keeps digits and separators the same whatever the device locale.
				// Example: month index 2 and day 15 with "yyyy-MM" give the year followed by
				// "-03". A pattern SimpleDateFormat rejects leaves the string empty.
				SimpleDateFormat dateFormat = new SimpleDateFormat(dateType, Locale.US);
				formattedDate = dateFormat.format(calendar.getTime());
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// The listener gets the month as monthOfYear+1. Without a listener, a chosen date is
			// dropped.
			if (mDialogListener != null) {
				mDialogListener.onDateSet(getActivity(), mComponentView, getTag(), mDateSetExecutor, year, monthOfYear+1, dayOfMonth, formattedDate);
			}
		}

	}
	// end DatePickerFragment
}
