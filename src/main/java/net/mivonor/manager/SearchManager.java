package net.mivonor.manager;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;

import net.mivonor.components.Component;
import net.mivonor.util.FileUtil;
import net.mivonor.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Manager
 * 
 * <pre>
 * <b>Important methods:</b>
 * - search {@link SearchManager#search(Component)} or {@link SearchManager#search(Component, String)} 
 *   : search with previous all option or with new keyword.
 * - setSort {@link SearchManager#setSort(String)} and search {@link SearchManager#search(Component)}
 *   : change sort option and search with previous keyword.
 * - set2thCategories {@link SearchManager#set2thCategories(HashMap)} and search {@link SearchManager#search(Component)}
 *   : change 2th categories option and search with its result with previous set sort value and keyword.
 * - put2thCategory {@link SearchManager#put2thCategory(String, Boolean)}
 *   and search {@link SearchManager#search(Component)}
 *   : change a category option and search with its result with previous keyword.
 * </pre>
 */
public class SearchManager {
	public static final String TAG = "SearchManager";

	
	public static final String LIMIT = "limit";
	public static final String OFFSET = "offset";
	public static final String FILTER = "filter";
	public static final String SORT = "sort";
	public static final String MATCH = "match";
	public static final String KEYWORD = "keyword";
	public static final String CATE1_NO = "cate1_no";
	public static final String CATE2_NO = "cate2_no";
	public static final String CATE_NO = "cate_no";

	/**
	 * Lazily created single instance shared by every caller of getInstance().
	 */
	private static SearchManager instance = null;

	/** Search Base URL */
	private String baseURL;

	/** Current searching keyword */
	private String keyword;

	/** Search option data */
	private SearchOptionData searchOptionData;

	/**
	 * Singleton access instance
	 * @return SearchManager
	 */
	public static SearchManager getInstance() {
		if (instance == null) {
			instance = new SearchManager();
		}

		return instance;
	}

	private SearchManager() {
		// Options and keyword are non-null from construction on, before initialize() has loaded
		// anything.
		clear();
	}

	/** Clears all search option for new search for new app. */
	public void clear() {
		searchOptionData = new SearchOptionData();
		keyword = "";
	}

	/** Clear all of category options. */
	public void clearCategories() {
		if (searchOptionData != null) {
			searchOptionData.getCategoriesOf2th().clear();
		}
	}

	/**
	 * Load the searching options for the app. 
	 *    - sort
	 *    - selected-catetories, unselected-categories and whether they selected 
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 * @param baseUrl search base url
	 */
	public synchronized void initialize(final Context context, String baseUrl) {
		// Only baseURL is set synchronously. The options object is replaced on a background
		// thread, so options changed before that task finishes belong to the old object and are
		// lost once a file is read.
		baseURL = baseUrl; // for search data async initializing.
		
		new AsyncTask<Void, Void, Integer>(){

			/** 
			 * @return Integer - 0(Success)
			 */
			@Override
			protected Integer doInBackground(Void... arg0) {
				try {
					// If reading throws, the assignment is skipped and the current options object
					// stays. If it returns null, the finally block creates a fresh one.
					searchOptionData = (SearchOptionData) FileUtil.readSerializedObject(context, SEARCH_OPTION_FILE);
				} catch (Throwable e) {
					LogUtil.e(TAG, "Error on load search data from local.", e);
				} finally {
					// Set the search data to prevent error on search if initialize data is null
					if (searchOptionData == null) {
						searchOptionData = new SearchOptionData();
					}
					
					// Guarantees a non-null map, because the other methods use it without null
					// checks.
					if (searchOptionData.getCategoriesOf2th() == null) {
						searchOptionData.setCategoriesOf2th(new HashMap<String, Boolean>());
					}
				}
				
				return 0;
			}
		}.execute();
	}

	/** Save the searching options for the app before quit the app. */
	public synchronized void saveSearchData(final Context context) {
		// synchronized only covers starting the task. The write itself runs later on a background
		// thread.
		new AsyncTask<Void, Void, Integer>(){

			/** 
			 * @return Integer - 0(Success)
			 */
			@Override
			protected Integer doInBackground(Void... arg0) {
				try {
					FileUtil.writeSerializedObject(context, searchOptionData, SEARCH_OPTION_FILE);
				} catch (Throwable e) {
					LogUtil.e(TAG, "Error on save search data to local.", e);
				} 				
				
				return 0;
			}
		}.execute();		
	}

	/** Get search base URL. */
	public String getBaseURL() {
		return baseURL;
	}

	/** Set search base url to search query from and restore. */
	public void setBaseURL(String searchURL) {
		this.baseURL = searchURL;
	}

	/** Get keyword of previous search. */
	public String getKeyword() {
		return keyword;
	}

	/** Set keyword to search for next. */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/** Get sort order of searching data. */
	public String getSort() {
		return searchOptionData.getSort();
	}

	/** Set sort order of searching data. */
	public void setSort(String sort) {
		searchOptionData.setSort(sort);
	}

	/** Is the category selected? */
	public boolean isSelected2thCategory(String catetory0) {
		HashMap<String, Boolean> category2th = searchOptionData.getCategoriesOf2th();
		// A category not present in the map counts as selected.
		return (category2th.containsKey(catetory0)) ? category2th.get(catetory0) : true;
	}
	
	/** Put and update a category into categories */
	public void put2thCategory(String category2th, Boolean isSelected) {
		searchOptionData.getCategoriesOf2th().put(category2th, isSelected);
	}
	
	/** Set categories of second depth for a search keyword */
	public void set2thCategories(HashMap<String, Boolean> categoriesOf2th) {
		// The map must not be null, since later searches and lookups dereference it directly.
		searchOptionData.setCategoriesOf2th(categoriesOf2th);
	}
		
	/** 
	 * Search using changed options or keyword on the component
	 * @param component component to search
	 */
	public void search(Component component) {
		search(component, null);
	}

	/** 
	 * Search using changed options or keyword and sort on the component.
	 * 
	 * @param component component to search
	 * @param keyword searching keyword
	 */
	public void search(Component component, String keyword) {
		// A null or empty argument keeps the previous keyword.
		if (keyword != null && keyword.length() > 0) {
			this.keyword = keyword;
		} 

		if (this.keyword == null || this.keyword.length() == 0) {
			LogUtil.e(TAG, "Can't search with empty keyword.");
		} else {
			String category2 = get2thCategoryString();

			// An empty string with a non-empty map means every category is deselected, so no
			// request is made. An empty map means no category filter at all.
			if (category2.length() == 0 && searchOptionData.getCategoriesOf2th().size() > 0) {
				LogUtil.e(TAG, "Can't search with all deselected catetories.");
			} else {
				// e.g. ?keyword=...&filter=cate2_no:match:150300^100100&sort=new
				String requestURL = new String(baseURL);
				requestURL += "?" + KEYWORD + "=" + Uri.encode(this.keyword);

				if (category2.length() > 0) {
					requestURL += "&" + FILTER + "=" + CATE2_NO + ":" + MATCH + ":" + category2;
				}

				String sort = searchOptionData.getSort();
				if (sort != null && sort.length() > 0) {
					requestURL += "&" + SORT + "=" + sort;
				}

				JSONObject joProperties = component.getProperties();
				// dataUrl is only stored on the first search. Later searches pass their new URL to
				// loadData but leave the property unchanged.
				if (joProperties != null && !joProperties.has("dataUrl")) {
					try {
						joProperties.put("dataUrl", requestURL);
					} catch (JSONException e) {
						LogUtil.e(TAG, "Error on put dataUrl to search component.", e);
					}
				}
				
				component.loadData(requestURL, null, null);
			}
		}
	}
	
	/** Get String of the selected filter category No separated with '^' */
	private String get2thCategoryString() {
		StringBuilder selected2thCategory = new StringBuilder();

		HashMap<String, Boolean> categoriesOf2th = searchOptionData.getCategoriesOf2th();
		// HashMap iteration order is unspecified, so the order of numbers in the filter may differ
		// between calls.
		Iterator<String> iterator = categoriesOf2th.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object value = categoriesOf2th.get(key);
			if (Boolean.TRUE.equals(value)) {
				selected2thCategory.append(key).append("^");
			}
		}

		String category2th = selected2thCategory.toString();
		int idxLastDelimiter = category2th.lastIndexOf("^");

		// Strips the trailing '^'. E.g. {150300:true, 100100:true, 200:false} gives
		// "150300^100100".
		if (idxLastDelimiter > 0) {
			category2th = category2th.substring(0, idxLastDelimiter);
		}

		return category2th;
	}

	
	/**
	 * The same file is used for loading in initialize() and writing in saveSearchData().
	 */
	private final String SEARCH_OPTION_FILE = "SearchOption.txt";
}
