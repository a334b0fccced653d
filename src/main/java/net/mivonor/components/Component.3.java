package net.mivonor.components;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.LogUtil;

import org.json.JSONException;

/**
 * Base for UI components: it receives clicks, long clicks, dialog results and request callbacks.
 * Its static helpers read and write nested HashMap/ArrayList contents by key paths.
 */
public class Component implements View.OnClickListener, View.OnLongClickListener, DialogUtil.AlertDialogListener, DialogUtil.SinglePickerDialogListener, DialogUtil.DatePickerDialogListener, DataLoadTask.RequestListener {

	public static final String TAG = "Component";

	/**
	 * Evaluated once, when the class loads.
	 */
	public static final boolean SUPPORT_JELLYBEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	public static final boolean SUPPORT_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	public static final Locale LOCALE = Locale.US;
	/**
	 * Optional sign followed by digits. Keys matching it are list indexes, other keys are map
	 * keys. "+2" and "-1" match, "2a" does not.
	 */
	public static final Pattern sPatternInteger = Pattern.compile("[\\+-]?\\d+");

	public static final int SORT_TYPE_NONE = 0;
	public static final int SORT_TYPE_TABLE = 2;
	public static final int SORT_TYPE_GRID = 3;
	public static final int SORT_TYPE_GRID_FULL = 4;

    public static final String WIDTH_MATCHER_KEY = "${width}";
	public static final String STORAGE_SCHEME = "storage://";

	/**
	 * A run of spaces, tabs, newlines, "/", "|" or "," counts as one separator.
	 */
	public static final Pattern sPatternSplitPosition = Pattern.compile("[ \t\r\n/|,]+");
	/**
	 * Matches '${name}' = 'value'. Group 1 is the name and group 2 the value, which may not
	 * contain quotes.
	 */
	public static final Pattern sPatternFilterExpression = Pattern.compile("'\\$\\{([^{}]+)\\}'[ \t]*=[ \t]*'([^'\"]+)'");
	public static final Pattern sPatternDataOperation = Pattern.compile("(insert|update|delete|move)Item");
	/**
	 * Two whitespace-separated integers, e.g. "3 7" gives groups 3 and 7.
	 */
	public static final Pattern sPatternDataPosition = Pattern.compile("([0-9]+)[ \t\r\n]+([0-9]+)");
	public static final Pattern sPatternHeirarchy = Pattern.compile(">");
	public static final Pattern sPatternComma = Pattern.compile(",");
	public static final Pattern sPatternSlash = Pattern.compile("/");
	public static final Pattern sPatternEqual = Pattern.compile("=");

	public static final int COMPONENT_LC_COLON_LENGTH = "lc:".length();
	public static final int COMPONENT_AT_ML_COLON_LENGTH = "@ML:".length();
	public static final int COMPONENT_AT_MM_COLON_LENGTH = "@MM:".length();

	/**
	 * Keys are built in applyRelativeLayoutParams as "from-to", or "parent-to" for the parent.
	 */
	public static final HashMap<String, Integer> sRelativeAligns = new HashMap<String, Integer>();

	static {
		sRelativeAligns.put("left-left", RelativeLayout.ALIGN_LEFT);
		sRelativeAligns.put("top-top", RelativeLayout.ALIGN_TOP);
		sRelativeAligns.put("right-right", RelativeLayout.ALIGN_RIGHT);
		sRelativeAligns.put("bottom-bottom", RelativeLayout.ALIGN_BOTTOM);
		sRelativeAligns.put("baseline-baseline", RelativeLayout.ALIGN_BASELINE);

		sRelativeAligns.put("parent-left", RelativeLayout.ALIGN_PARENT_LEFT);
		sRelativeAligns.put("parent-top", RelativeLayout.ALIGN_PARENT_TOP);
		sRelativeAligns.put("parent-right", RelativeLayout.ALIGN_PARENT_RIGHT);
		sRelativeAligns.put("parent-bottom", RelativeLayout.ALIGN_PARENT_BOTTOM);
		sRelativeAligns.put("parent-centerX", RelativeLayout.CENTER_HORIZONTAL);
		sRelativeAligns.put("parent-centerY", RelativeLayout.CENTER_VERTICAL);

		sRelativeAligns.put("left-right", RelativeLayout.LEFT_OF);
		sRelativeAligns.put("right-left", RelativeLayout.RIGHT_OF);
		sRelativeAligns.put("top-bottom", RelativeLayout.ABOVE);
		sRelativeAligns.put("bottom-top", RelativeLayout.BELOW);
	}

	protected Context mContext;
	protected HashMap mProperties;

    protected Object mContents;
    protected ComponentEventListener mListener;

    protected int mSortType = SORT_TYPE_NONE;;
    protected boolean mHasVariableBgColor = false;
    protected int mBackgroundResourceId;
    
    protected boolean mIsDataLoaded = false;
    protected boolean mDataLoadingError = false;
    protected boolean mHasFlexibleSize = false;
    protected long mClickTime = 0L;

    protected RequestLoadTask mActionLoadTask;
    protected RequestLoadTask mDataLoadTask;
	
	public Component(Context context) {
		super();

		mContext = context;
        mProperties = new HashMap();
	}

	/**
	 * When senderContents is given, it is stored under option.contents. This changes eventUnit in
	 * place, so the caller's map keeps that option afterwards.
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

	public final static boolean isContainerView(ComponentView view) {
		return view instanceof AdapterView || view instanceof ViewPager || view instanceof RecyclerView;
	}

	/**
	 * The view must already hold RelativeLayout.LayoutParams, or the cast fails. "layout" is
	 * either one rule map or a list of them applied in order, so rules accumulate on the same
	 * params. Reassigning the params makes the view lay out again.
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
	 * For "$parent" the rule key is "parent-" + to, with no anchor. Otherwise source is looked up
	 * by ID in the current activity, and the key is from + "-" + to, anchored to that view's id.
	 * An unknown source or an unmapped pair leaves params unchanged.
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
					params.addRule(rule, ((View)component).getId());

					if (joLayout.containsKey("value")) {}
				}
			}
		}

		return params;
	}

	/**
	 * arrKeys is consumed: each level removes its head, so the caller's list is left holding only
	 * the last key. An integer key needs a list. Any other parent is replaced by a new empty list,
	 * dropping its old value. Indexes 0..size are accepted, and size appends. A null value on a
	 * map key is stored as null, not removed.
	 */
	public final static Object insertDataForKeys(Object parentContents, List<String> arrKeys, Object value) throws JSONException, IllegalArgumentException, IndexOutOfBoundsException {
		Object targetContents;

		String curKey = arrKeys.get(0);

		if(sPatternInteger.matcher(curKey).matches()) {
			int keyInteger = Integer.parseInt(curKey.replace("+", ""));
			ArrayList jarrParentContents = parentContents instanceof ArrayList ? (ArrayList)parentContents : new ArrayList();

			if (keyInteger < 0) {
				keyInteger = keyInteger + (jarrParentContents.size() - 1);
			}

            if(keyInteger >= 0 && keyInteger <= jarrParentContents.size()) {
                if(arrKeys.size() > 1) {
                    arrKeys.remove(0);
                    Object oldValue = jarrParentContents.get(keyInteger);
                    Object newValue = insertDataForKeys(oldValue, arrKeys, value);
                    jarrParentContents.add(keyInteger, newValue);
                }
                else {
                    jarrParentContents.add(keyInteger, value);
                }
            } else {
                throw new IndexOutOfBoundsException("Can't insert data to array. key index: " + keyInteger + " array length: " + jarrParentContents.size());
            }

			targetContents = jarrParentContents;
        }
		else {
            HashMap joParentContents = parentContents instanceof HashMap ? (HashMap)parentContents : new HashMap();

            if (arrKeys.size() > 1) {
                arrKeys.remove(0);
                Object oldValue = joParentContents.get(curKey);
                Object newValue = insertDataForKeys(oldValue, arrKeys, value);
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

		return targetContents;
	}

	/**
	 * A null parent becomes a new list or map, matching the key type. A parent of the other type
	 * throws IllegalArgumentException. Only the first "+" is stripped, so "+2" means index 2.
	 * arrKeys is consumed as in insertDataForKeys.
	 */
	public final static Object updateDataForKeys(Object parentContents, List<String> arrKeys, Object value) throws JSONException, IllegalArgumentException, IndexOutOfBoundsException {
		Object targetContents;

		String curKey = arrKeys.get(0);

		if(sPatternInteger.matcher(curKey).matches()) {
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
	 * The parent must already have the type the key implies. A list index must lie in 0..size-1.
	 * Intermediate levels are written back with the recursive result. arrKeys is consumed as in
	 * insertDataForKeys.
	 */
	public final static Object removeDataForKeys(Object parentContents, List<String> arrKeys) throws JSONException, IllegalArgumentException, IndexOutOfBoundsException {
		Object targetContents;

		String curKey = arrKeys.get(0);

		if(sPatternInteger.matcher(curKey).matches()) {
			int keyInteger = Integer.parseInt(curKey);

            if (parentContents instanceof ArrayList) {
                ArrayList jarrParentContents = (ArrayList) parentContents;

                if (keyInteger >= 0 && keyInteger < jarrParentContents.size()) {
                    if (arrKeys.size() > 1) {
                        arrKeys.remove(0);
                        Object oldValue = jarrParentContents.get(keyInteger);
                        Object newValue = removeDataForKeys(oldValue, arrKeys);
                        jarrParentContents.set(keyInteger, newValue);
                    } else {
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
	 * Walks arrNames and writes appendContents at the last segment. "+n" indexes from the front.
	 * "-n" indexes from the end: "-0" is the last element and "-1" the one before it. Other names
	 * are map keys. A missing or wrong-typed step ends the walk with nothing written. Every
	 * exception is caught and printed, so a bad index never reaches the caller.
	 */
	public final static void setContentsByDataName(Context context, Object contents, String[] arrNames, Object appendContents) {
		try {
			Object myContents = contents;
			int count = arrNames.length;
			for (int i = 0; i < count && myContents != null; ++i) {
				String nameUnit = arrNames[i];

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

				if(nameUnit.startsWith("+")) {
					if(myContents instanceof ArrayList) {
						ArrayList jarrContents = (ArrayList)myContents;
						int idxData = Integer.valueOf(nameUnit.substring(1));
						// The size check yields null instead of throwing, which stops the walk.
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
	 * Always returns a list. A found list is returned as the same instance. A map is wrapped as
	 * one element. Anything else, including null, gives an empty list.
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
	 * The name may be a path string, a map of names or a list of names. Any other type gives null.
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
	 * Output keeps the positions of name, with null where a sub-name has an unsupported type.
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
	 * Each key resolves independently. A key whose lookup throws is printed and left out of the
	 * result.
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

				if(nameUnit.startsWith("@ML:")) {
					String key = nameUnit.substring(COMPONENT_AT_ML_COLON_LENGTH);
					String filter = "";

					// Text after the prefix may be a JSON object with "field" and "condition". If
					// parsing throws, key keeps the braced text and no filter is applied.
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
	 * Null or empty key gives a single "" key, which selects whole rows. Text wrapped in [ ] is
	 * parsed as a JSON array, and each item's toString() becomes a key. If that parse fails the
	 * result is empty, so nothing is merged. Other text is split on separators, e.g. "a, b/c"
	 * gives [a, b, c]. A leading separator yields a leading "" key.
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
	 * Walks each key in turn, then each row. Rows are HashMap entries in a list, or a single
	 * HashMap treated as one row. Any other contents give an empty list. A list found at a key is
	 * flattened one level; any other value, including null, is added as is. The filter is tested
	 * against the whole row, not the found value. Example: rows [{a:[1,2]},{a:3}] with key "a"
	 * give [1,2,3].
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
					// An empty key, or a row that is not a map, contributes the whole row even
					// when a key was given.
					Object foundValue = findKey.length() > 0 && rowData instanceof HashMap ? ((HashMap)rowData).get(findKey) : rowData;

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
}
