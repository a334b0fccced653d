package net.mivonor.images;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.HttpRequest;
import net.mivonor.net.RequestHeaderManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

/**
 * Managers come from getInstance, either the single shared one or one per loader ID, because the
 * constructor is private.
 */
public class ImageLoadManager {
    public static final String TAG = "ImageLoadManager";
    /**
     * Shared manager, also handed out by getInstance(String) once the registry is full.
     */
    private static ImageLoadManager instance = null;
    
    // identifier 별로 최대 MAX_LOADER 개의 loader 를 만들어 줌.
    private static final int MAX_LOADER = 10;
	/**
	 * Registry of managers by loader ID; created either by getInstance(String) or by the
	 * constructor, whichever runs first.
	 */
	private static HashMap<String, ImageLoadManager> sImageLoaders;
	
	/**
	 * Lazily creates the shared manager with no locking, so it is meant to be called from one
	 * thread such as the UI thread.
	 */
	public static ImageLoadManager getInstance() {
		if (instance == null)
			instance = new ImageLoadManager();
		return instance;
	}
	
	public static ImageLoadManager getInstance(String loaderID) {
		if (sImageLoaders == null)
			sImageLoaders = new HashMap<>(MAX_LOADER);
		// An unknown ID gets a new manager while fewer than MAX_LOADER are registered; for example
		// the eleventh distinct ID receives the shared instance, which is not stored under that
		// ID.
		ImageLoadManager imageLoader = sImageLoaders.get(loaderID);
		if (imageLoader == null) {
			if (sImageLoaders.size() >= MAX_LOADER) {
				if (instance == null) 
					instance = new ImageLoadManager(); // loader 가 다 차서 생성하지 못 한다. static loader 를 사용할 수 밖에...
				imageLoader = instance;
			} else {
				imageLoader = new ImageLoadManager();
				sImageLoaders.put(loaderID, imageLoader);
			}
		}
		return imageLoader;
	}
	
	/**
	 * Only set, read and reset by the three methods below; the loading methods here do not read
	 * it.
	 */
	private String mCurrentLoaderID;
	
	public void setCurrentLoaderID(String loaderID) {
		mCurrentLoaderID = loaderID;
	}
	
	public String getCurrentLoaderID() {
		return mCurrentLoaderID;
	}
	
	/**
	 * Any existing manager implies the registry exists, since the constructor creates it, so
	 * remove() has a map to work on.
	 */
	public void clearLoader(String loaderID) {
		mCurrentLoaderID = null;
		ImageLoadManager removed = sImageLoaders.remove(loaderID);
		// Letting core threads time out means the removed manager's idle workers exit after
		// KEEP_ALIVE_IDLE_THREAD seconds instead of staying alive with no owner.
		if (removed != null && removed.mPoolExecutor != null)
			removed.mPoolExecutor.allowCoreThreadTimeOut(true);
	}
	
	// network 
	public static final int HTTP_CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * Timeouts are in milliseconds: 10 seconds to connect and 20 seconds between reads.
	 */
	public static final int HTTP_READ_TIMEOUT = 20 * 1000;
	/**
	 * Used both as the buffered stream size and as the starting capacity of the byte buffer for a
	 * download.
	 */
	private static final int IO_BUFFER_SIZE = 32 * 1024; // 32K
	
	// 이미지 크기 계산용 keys
	public static final String WIDTH_MATCHER_KEY = "${width}";
	/**
	 * Placeholder text in an image URL that getMatchedImageUrl replaces with pixel sizes taken
	 * from the view.
	 */
	public static final String HEIGHT_MATCHER_KEY = "${height}";
	
	// 메모리 캐쉬
	private static BitmapMemoryCache sMemoryCache = null;
	// 디스크 캐쉬
	private static BitmapDiskCache sDiskCache = null;
	
	/**
	 * Strings with this prefix name an app resource; the prefix is stripped before getIdentifier
	 * looks up the rest.
	 */
	public static final String RESOURCE_SCHEME = "resource://";
	public static final String DRAWABLE = "drawable";
	public static final String ANIM = "anim";
	
	/**
	 * Bounds the executor queue; once 128 tasks wait and all threads are busy, new submissions are
	 * rejected.
	 */
	private static final int QUEUE_CAPACITY = 128; // internal job queue capacity
    
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core threads are CPU count plus one, capped at 4; with 2 CPUs that is 3, with 8 CPUs it is
     * 4.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1 > 4 ? 4 : CPU_COUNT + 1;
    /**
     * Maximum threads are twice the CPU count plus one, capped at 8; with 2 CPUs that is 5, with 8
     * CPUs it is 8. Threads above the core size start only when the bounded queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1 > 8 ? 8 : CPU_COUNT * 2 + 1;

    /**
     * Null below Honeycomb, where SUPPORT_EXECUTOR is false and tasks run through
     * AsyncTask.execute() instead.
     */
    private ThreadPoolExecutor mPoolExecutor; 
    private BlockingQueue<Runnable> mPoolQueue;
    /**
     * Seconds an idle non-core thread, or a core thread after clearLoader, waits before exiting.
     */
    private static final int KEEP_ALIVE_IDLE_THREAD = 1;
    
    private static final boolean SUPPORT_EXECUTOR =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB; // 3.0
	/**
	 * setBackground(Drawable) exists only from API 16, so this flag picks between it and the
	 * deprecated call.
	 */
	private static final boolean SUPPORT_JELLYBEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN; // 4.1
	// SDK version 에 따른 최대 가능 텍스쳐 크기
	private static final int MAX_IMAGE_SIZE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 640 : 480; 
	
    /**
     * Load results arrive through these callbacks on the UI thread; the manager itself only sets
     * the default drawable.
     */
    public interface ImageLoadListener {
		public void onLoadImage(View view, Object request, Drawable drawable);
		public void onLoadBackground(View view, Object request, Drawable drawable);
		public void onLoadBackgroundResource(View view, Object request, int resourceID);
		public void onLoadImageResource(View view, Object request, int resourceID);
	}
	
	
	/**
	 * Selects whether a finished task calls onLoadBackground or onLoadImage.
	 */
	public static final int IMAGE_TYPE_BACKGROUND = 0;
	public static final int IMAGE_TYPE_SOURCE = 1;
	
	private ImageLoadManager() {
	    if (sImageLoaders == null)
	    	sImageLoaders = new HashMap<>(MAX_LOADER);
	    
	    // Each manager gets its own queue and pool, so loads under different loader IDs do not
	    // wait on each other.
	    if (SUPPORT_EXECUTOR) { 
            mPoolQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
            mPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_IDLE_THREAD, TimeUnit.SECONDS, mPoolQueue);
        }
	};

	/**
	 * Calling init again empties the shared memory cache but keeps the disk cache, which is
	 * created only once with the app's package code path.
	 */
	public void init(Context context) {
		if (sMemoryCache == null) {
			sMemoryCache = new BitmapMemoryCache();
		} else {
			sMemoryCache.clearCache();
		}
		
		if (sDiskCache == null) {
			sDiskCache = new BitmapDiskCache(context, context.getPackageCodePath(), BitmapDiskCache.getDefaultCacheSize());
		}
	}
	
	public void clearMemoryCache() {
		if (sMemoryCache != null) {
			sMemoryCache.clearCache();
		}
	}
	
	public void clearDiskCache() {
		if (sDiskCache != null) {
			sDiskCache.clearCache();
		}
	}
	
	/**
	 * Disk cache errors are logged and swallowed so flushing or closing cannot crash the caller.
	 */
	public void flushCache() {
		if (sDiskCache != null) {
			try {
				sDiskCache.flushCache();
			} catch (Throwable t) {
				LogUtil.e(TAG, "Error on: flush disk cache", t);
			}
		}
	}
	
	public void closeCache() {
		if (sDiskCache != null) {
			try {
				sDiskCache.closeCache();
			} catch (Throwable t) {
				LogUtil.e(TAG, "Error on: close disk cache", t);
			}
		}
	}
	
	/**
	 * 캐쉬 키값 획득
	 * @param url - 이미지 url
	 * @return - 캐쉬 키값
	 */
	public static String getCacheKey(String url) {
		// The key is the decimal text of String.hashCode, so it depends only on the exact URL
		// text; a URL that differs by one character gets its own entry.
		return String.valueOf(url.hashCode());
	}
	
	/**
	 * 이미지 url 유효성 체크
	 * @param url - 이미지 url
	 * @return - 유효성 값
	 */
	public static boolean isVaildImageURL(String url) {
		// Accepts anything starting with "http", which covers https; null, resource names and
		// color codes are rejected.
		return url != null && url.startsWith("http");
	}
	
	/**
	 * state image url 을 가져온다
	 * @return - state image url
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, StateImageData> getStateImage(HashMap data, View view) {
		// state image 생성
		HashMap<Integer, StateImageData> stateImage = new HashMap<>(4);
		
		// Keys 1 to 4 stand for normal, highlighted, selected and disabled; an entry is added only
		// for a key whose value is an http URL, so color codes in the map are dropped here.
		String url = (String) data.get("normal");
		if (isVaildImageURL(url)) {
			stateImage.put(1, createStateImageData(1, url, view));
		}
		
		url = (String) data.get("highlighted");
		if (isVaildImageURL(url)) {
			stateImage.put(2, createStateImageData(2, url, view));
		}
		
		url = (String) data.get("selected");
		if (isVaildImageURL(url)) {
			stateImage.put(3, createStateImageData(3, url, view));
		}
		
		url = (String) data.get("disabled");
		if (isVaildImageURL(url)) {
			stateImage.put(4, createStateImageData(4, url, view));
		}
		
		// With no valid URL the map is empty, not null, and still leads to a load task.
		return stateImage;
	}
	
	/**
	 * The URL is stored with its size placeholders already replaced, using the view passed in.
	 */
	private static StateImageData createStateImageData(int state, String url, View view) {
		StateImageData data = new StateImageData();
		data.setState(state);
		data.setUrl(getMatchedImageUrl(url, view));
		return data;
	}
	
	/**
	 * ${width} ${height}사용된 이미지 서버용 URL, 값을 변경 시켜줌.
	 * @param url
	 * @param view
	 * @return
	 */
	private static String getMatchedImageUrl(String url, View view) {
		// Any failure, such as a view without layout params, is caught below and the URL is
		// returned unchanged with its placeholders intact.
		try {
			String ret = url;
			boolean showWidth = url.contains(WIDTH_MATCHER_KEY);
			boolean showHeight = url.contains(HEIGHT_MATCHER_KEY);
			if (showWidth || showHeight) {
				ViewGroup.LayoutParams param = view.getLayoutParams();
				View parent = null;
				
				if (view.getParent() != null)
					parent = (View) view.getParent(); 
				
				// A laid-out view's real size wins; layout params and measuring are only the
				// fallback when the size is still zero or less.
				int width = view.getWidth();
				int height = view.getHeight();
				double resizeFactor = 0.0;
				
				if (showWidth) {
					if (width <= 0) {
						width = param.width;
						// MATCH_PARENT uses the parent's current width, and when that is zero (no
						// parent or not laid out) the full image width from ComponentManager.
						if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
							width = (parent != null) ? parent.getWidth() : 0;
							if (width == 0)
								width = ComponentManager.getInstance().getFullImageWidth();
						} else if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
							// For WRAP_CONTENT the view is measured with both specs 0, which is
							// MeasureSpec.UNSPECIFIED with size 0, so it reports its natural size;
							// if that is still 0 the parent width is used.
							width = view.getWidth();
							if (width == 0) {
								view.measure(0, 0);
								width = view.getMeasuredWidth();
							}
							if (width == 0) {
								width = (parent != null) ? parent.getWidth() : 0;
							}
						}
					}
					
					// Widths above MAX_IMAGE_SIZE (640 from Honeycomb, 480 before) are capped, and
					// the ratio is kept to shrink the height by the same amount; for example 1280
					// wide gives factor 2.0 and width 640.
					if (width > MAX_IMAGE_SIZE) {
						resizeFactor = (double) width / MAX_IMAGE_SIZE;
						width = MAX_IMAGE_SIZE;
					}
				}
				
				if (showHeight) {
					if (height <= 0) {
						height = param.height;
						if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
							height = (parent != null) ? parent.getHeight() : 0;
							if (height == 0)
								height = ComponentManager.getInstance().getFullImageHeight();
						} else if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
							height = view.getHeight();
							if (height == 0) {
								view.measure(0, 0);
								height = view.getMeasuredHeight();
							}
							if (height == 0) {
								height = (parent != null) ? parent.getHeight() : 0;
							}
						}
					}
					
					// The height is scaled only when the width was capped; continuing the example,
					// a height of 900 becomes 450. With only a height placeholder, a height of
					// 2000 stays 2000.
					if (resizeFactor > 0 && height != 0) 
						height = (int) ((float) height / resizeFactor);
				}
				
				// Both replacements run even if only one placeholder was present; replacing a
				// missing key leaves the string as is.
				ret = ret.replace(WIDTH_MATCHER_KEY, String.valueOf(width));
				ret = ret.replace(HEIGHT_MATCHER_KEY, String.valueOf(height));
			}
			
			return ret;
		} catch (Throwable t) {
			LogUtil.e(TAG, "Error on convert image url: " + url, t);
			return url;
		}
	}
	
	/**
	 * default state image url 을 가져온다
	 * @return - default state image url
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, StateImageData> getDefaultStateImage(String url, View view) {
		// default state image를 생성한다
		HashMap<Integer, StateImageData> defaultStateImage = new HashMap<>(1);
		// Only the normal state is filled, so the single-entry map resolves to a plain drawable
		// later rather than a StateListDrawable.
		if (isVaildImageURL(url)) {
			defaultStateImage.put(1, createStateImageData(1, url, view));
		}
		return defaultStateImage;
	}
	
	//////////////////// Foreground 처리 Start ////////////////////////////////////////
	@Deprecated
	public ImageLoaderTask loadImage(Object loadData, View view, Drawable defaultDrawable, ImageLoadListener listener) {
		ImageLoaderTask loader = null;
		// The request handed back to listener callbacks is the JSON text of the original input,
		// not the expanded URL.
		String request = DataUtil.toJSONString(loadData);
		if (loadData instanceof String) {
			String url = (String) loadData;
			// A resource name is resolved at once on the calling thread, with no task, so the
			// method returns null and the default drawable is not set.
			if (url.startsWith(ImageLoadManager.RESOURCE_SCHEME)) {
				loadImageWithResourceName(url.substring(ImageLoadManager.RESOURCE_SCHEME.length()), view, listener, request);
			} else {
				// The default drawable is shown first and the task's result replaces it later
				// through the listener.
				setImage(view, defaultDrawable);
				loader = loadImageWithURL(url, view, listener, request);
			}
		} else if (loadData instanceof HashMap) {
			setImage(view, defaultDrawable);
			loader = loadImageWithJSON((HashMap) loadData, view, listener, request);
		}
		// Null for resource names and for input that is neither a String nor a HashMap; in the
		// latter case nothing is set on the view.
		return loader;
	}
	
	private void loadImageWithResourceName(String resourceName, View view, ImageLoadListener listener, Object request) {
		Context context = view.getContext();
		if (context != null) {
			// getIdentifier returns 0 when the name is not a drawable in the app's package.
			int id = context.getResources().getIdentifier(resourceName, DRAWABLE, context.getApplicationContext().getPackageName());
			// The resource callback fires only for an ImageView with a listener; other views and
			// unknown names are ignored.
			if (id != 0 && view instanceof ImageView && listener != null)
				listener.onLoadImageResource(view, request, id);
		}
	}

	private ImageLoaderTask loadImageWithURL(String url, View view, ImageLoadListener listener, Object request) {
		// A plain color code has no placeholders and passes through unchanged, then loads as a
		// ColorDrawable in doInBackground.
		url = getMatchedImageUrl(url, view);
		
		return loadDrawableWithStateData(url, view, IMAGE_TYPE_SOURCE, listener, request);
	}
	
	private ImageLoaderTask loadImageWithJSON(HashMap jsonData, View view, ImageLoadListener listener, Object request) {
		// Every URL in the map is expanded against the same view before the task starts.
		HashMap<Integer, StateImageData> stateData = ImageLoadManager.getStateImage(jsonData, view);
		return loadDrawableWithStateData(stateData, view, IMAGE_TYPE_SOURCE, listener, request);		
	}
	//////////////////// Foreground 처리 End ////////////////////////////////////////
	
	//////////////////// Background 처리 Start ////////////////////////////////////////
	@Deprecated
	public ImageLoaderTask loadBackground(Object loadData, View view, Drawable defaultDrawable, ImageLoadListener listener) {
		// Same routing as loadImage, but the default drawable goes to the view background and
		// results go to onLoadBackground.
		ImageLoaderTask loader = null;
		String request = DataUtil.toJSONString(loadData);
		if (loadData instanceof String) {
			String url = (String) loadData;
			if (url.startsWith(ImageLoadManager.RESOURCE_SCHEME)) {
				loadBackgroundWithResourceName(url.substring(ImageLoadManager.RESOURCE_SCHEME.length()), view, listener, request);
			} else {
				setBackground(view, defaultDrawable);
				loader = loadBackgroundWithURL(url, view, listener, request);
			}
		} else if (loadData instanceof HashMap) {
			setBackground(view, defaultDrawable);
			loader = loadBackgroundWithJSON((HashMap) loadData, view, listener, request);
		}
		return loader;
	}
	
	private void loadBackgroundWithResourceName(String resourceName, View view, ImageLoadListener listener, Object request) {
		Context context = view.getContext();
		if (context != null) {
			int id = context.getResources().getIdentifier(resourceName, DRAWABLE, context.getApplicationContext().getPackageName());
			// A drawable resource is passed to the listener; only if there is none is the name
			// looked up as an animation resource.
			if (id != 0) {
				if (listener != null)
					listener.onLoadBackgroundResource(view, request, id);
			} else {
				id = context.getResources().getIdentifier(resourceName, ANIM, context.getApplicationContext().getPackageName());
				if (id != 0) {
					// An animation resource is applied directly as the background without
					// notifying the listener.
					view.setBackgroundResource(id);
				}
			}
		}
	}
	
	private ImageLoaderTask loadBackgroundWithURL(String url, View view, ImageLoadListener listener, Object request) {
		url = getMatchedImageUrl(url, view);
		
		return loadDrawableWithStateData(url, view, IMAGE_TYPE_BACKGROUND, listener, request);
	}
	
	private ImageLoaderTask loadBackgroundWithJSON(HashMap jsonData, View view, ImageLoadListener listener, Object request) {
		HashMap<Integer, StateImageData> map = ImageLoadManager.getStateImage(jsonData, view);
		return loadDrawableWithStateData(map, view, IMAGE_TYPE_BACKGROUND, listener, request);
	}
	//////////////////// Background 처리 End ////////////////////////////////////////
	
	/**
	 * load drawable 을 가져온다
	 * @param loadData - 이미지 url 또는 state image data
	 * @param view - view
	 * @param imgType - image type
	 * @param listener - image load listener
	 * @param request - 요청 데이터
	 * @return 
	 */
	@SuppressLint("NewApi")
	private ImageLoaderTask loadDrawableWithStateData(Object loadData, View view, int imgType, ImageLoadListener listener, Object request) {
		// Returns the task so a caller can cancel it; cancelling makes onCancelled drop the view,
		// listener and loaded drawables.
		ImageLoaderTask loadTask = null;
		// With null input no task is started and the null return tells the caller nothing will be
		// delivered.
		if (loadData == null) {
			if (view instanceof ComponentView) {
				ComponentView componentView = (ComponentView) view;
				LogUtil.e(TAG, "Cancel loadDrawable empty state data. Check url is valid or not. Request is " + request + " \n properties: " + componentView.getProperties());
			} else {
				LogUtil.e(TAG, "Cancel loadDrawable empty state data. Check url is valid or not. Request is " + request);
			}
		} else {
			loadTask = new ImageLoaderTask(loadData, view, imgType, listener, request);
			if (SUPPORT_EXECUTOR) {
				try {
					// Tasks run on this manager's pool; when its queue and threads are full the
					// executor throws RejectedExecutionException.
					loadTask.executeOnExecutor(mPoolExecutor);
				} catch (RejectedExecutionException e) {
					// The rejected task is already marked running and an AsyncTask can be executed
					// only once, so a fresh task goes to AsyncTask's default executor;
					// onPreExecute therefore runs for both tasks.
					loadTask = new ImageLoaderTask(loadData, view, imgType, listener, request);
					loadTask.execute();
				}
			} else
				loadTask.execute();
		}
		return loadTask;
	}
	
	/**
	 * Picks setBackground on API 16 and later and the deprecated setBackgroundDrawable before
	 * that.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(16)
    public void setBackground(View v, Drawable d) {
		if (SUPPORT_JELLYBEAN) {
			v.setBackground(d);
		} else {
			v.setBackgroundDrawable(d);
		}
	}

	/**
	 * Views that are not ImageViews are left unchanged.
	 */
	public void setImage(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(drawable);
		}
	}

    /**
     * Non-static so onPreExecute can call the owning manager's init; it moves from onPreExecute on
     * the UI thread to doInBackground on a worker, then back to onPostExecute or onCancelled.
     */
    public class ImageLoaderTask extends AsyncTask<Void, Integer, Drawable> {
        Object loadData = null;
        /**
         * Compared against IMAGE_TYPE_BACKGROUND and IMAGE_TYPE_SOURCE to choose the callback.
         */
        int imgType = 0; // 0: Background, 1: Image;
	    /**
	     * Weak references keep a pending task from holding the view or listener alive; the caller
	     * must keep its own strong reference to the listener or the result is dropped.
	     */
	    WeakReference<View> viewRef;
	    WeakReference<ImageLoadListener> listenerRef = null;
	    Object request;
	    
	    /**
	     * loadData is either a URL or color String or a map of state number to StateImageData;
	     * other types produce no drawable.
	     */
	    public ImageLoaderTask(Object loadData, View view, int imgType, ImageLoadListener listener, Object request) {
	    	this.loadData = loadData;
	    	this.imgType = imgType;
	    	this.viewRef = new WeakReference<>(view);
	    	this.listenerRef = new WeakReference<>(listener);
	    	this.request = request;
	    }
	    
	    public Object getRequestData() {
	    	return request;
	    }
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If either shared cache is missing the caches are set up from the view's context, so
            // a load can start before init was called as long as the view is still alive.
            if (sMemoryCache == null || sDiskCache == null) {
            	View view = viewRef.get();
	            if (view != null)  {
	            	// 최초 한번만 볼 일이 있는 코드라 lock을 걸어줍니다.
		            synchronized (ImageLoadManager.class) {
		            	// Locking on the class keeps two tasks that start together from creating
		            	// the caches twice.
		            	init(view.getContext());
		            }
	            }
	        }
        }
        
		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable drawable = null;
	        // Each state's drawable is loaded one after another on this worker thread and stored
	        // back into its StateImageData before the states are combined.
	        if (loadData instanceof HashMap) {
	    		/* 상태별 이미지(상태별 이미지가 스트링 넘어오는 케이스도 수용) */
	    		HashMap<Integer, StateImageData> mapLoadData = (HashMap<Integer, StateImageData>)loadData;
	    		// 상태배열이 URL 값인 StateImageData 값을 받도록 한다
	    		Iterator<Integer> iter = mapLoadData.keySet().iterator();
	    		while ( iter.hasNext() ) {
	    			Integer key = iter.next();
	    			StateImageData stateImageData = mapLoadData.get(key);
	    			if (stateImageData != null) {
		    			String url = stateImageData.getUrl();
		    			if (url != null && url.length() != 0) {
		    				// A value starting with "http" is fetched as a bitmap; anything else
		    				// is parsed as a color.
		    				if (url.startsWith("http")) { // url
		    					stateImageData.setDrawable(loadBitmapFromUrl(stateImageData.getUrl()));
		    				} else { // color code
		    					stateImageData.setDrawable(loadDrawableFromColor(stateImageData.getUrl()));
		    				}
		    			}
	    			}
	    		}
	    		// A lone normal state yields its drawable directly, otherwise a StateListDrawable;
	    		// a state whose load failed keeps a null drawable and is left out.
	    		drawable = getDrawableWithStateListData(mapLoadData);
	    		
	    	} else if (loadData instanceof String) {
	    		String url = (String)loadData;
	    		// An empty string yields null, which onPostExecute logs as a failure.
	    		if (url.length() > 0) {
	    			if (url.startsWith("http")) {
	    				drawable = loadBitmapFromUrl(url);
	    			} else { // color code
	    				drawable = loadDrawableFromColor(url);
	    			}
	    		}
	    	}
	    	return drawable;
		}
		
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Drawable drawable) {
			// Declared outside the try so the catch block can include the view in its log message.
			View view = null;
			try {
				view = viewRef.get();
				ImageLoadListener listener = listenerRef.get();
				// A collected listener means the result has no receiver, so the loaded state
				// drawables are released instead of delivered.
				if (listener == null) {
					LogUtil.w(TAG, "Cancel load image that listener reference is null.");
					clear();
					return; // finally will be call
				}

				// The view may already be collected; the listener is still called and then
				// receives a null view.
				if (drawable != null) {
					if (imgType == IMAGE_TYPE_BACKGROUND) {
						listener.onLoadBackground(view, request, drawable);
					} else if (imgType == IMAGE_TYPE_SOURCE) {
						listener.onLoadImage(view, request, drawable);
					}
				} else {
					LogUtil.e(TAG, "Fail to get drawable from request data " + request);
				}
			} catch (Throwable t) {
				LogUtil.e(TAG, "ERROR on: set image of view: " + view, t);
			} finally {
				// References are dropped in every outcome so a finished task keeps nothing alive.
				if (viewRef != null) {
					viewRef.clear();
					viewRef = null;
				}
				if (listenerRef != null) {
					listenerRef.clear();
					listenerRef = null;
				}
			}
		};

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Releases state drawables loaded so far and drops the view and listener so they are
			// not delivered later.
			clear();
			if (viewRef != null) {
				viewRef.clear();
				viewRef = null;
			}
			if (listenerRef != null) {
				listenerRef.clear();
				listenerRef = null;
			}
		}
		
		ColorDrawable loadDrawableFromColor(String colorString) {
			ColorDrawable ret = null;
			// A missing "#" is added, so "ff0000" and "#ff0000" both give red; a string
			// Color.parseColor rejects is logged and returns null.
			if (!colorString.startsWith("#"))
				colorString = "#" + colorString;
			try {
				int color = Color.parseColor(colorString);
				ret = new ColorDrawable(color);
			} catch (Throwable t) {
				LogUtil.e(TAG, "ERROR on: load drawable from color string: " + colorString, t);
			}
			return ret;
		}
		
		/**
		 * bitmap drawable 의 bitmap 이 사용 가능한지 여부 
		 * @param bitmapDrawable 
		 * @return - boolean(true:사용가능, false: 사용불가능)
		 */
		private boolean hasValidBitmap(BitmapDrawable bitmapDrawable) {
			// A drawable whose bitmap is null or recycled counts as a cache miss, so the bitmap is
			// read again from disk or the network.
			Bitmap bitmap = bitmapDrawable.getBitmap();
			return bitmap != null && !bitmap.isRecycled();
		}
		
		@SuppressWarnings("unused")
		private BitmapDrawable loadBitmapFromUrlUsingBitmapFactory(String url) {
			BitmapDrawable ret = null;
			try {
				String key = getCacheKey(url);

				BitmapDrawable bitmapDrawable = sMemoryCache.get(key);
				ret = bitmapDrawable;
				if (bitmapDrawable != null && hasValidBitmap(bitmapDrawable)) { // memory에 있을 때
					LogUtil.v(TAG, "load bitmap at memory cache for url " + url);
				} else {
					Bitmap bitmap = sDiskCache.getBitmap(key); // disk에서 읽기
					if (bitmap != null && bitmap.getWidth() > 0) { // disk에 있음
						LogUtil.v(TAG, "load bitmap at disk cache for url " + url);
						View view = viewRef.get();
						if (view != null) {
							bitmapDrawable = new RecyclingBitmapDrawable(view.getResources(), bitmap);
							sMemoryCache.put(key, bitmapDrawable);
							ret = bitmapDrawable;
						}
					} else { // 서버에서 읽기
						// 이미 cancel됐을때 서버에서 읽는 것을 방지한다.
						if (!isCancelled() && viewRef.get() != null && listenerRef.get() != null) {
							LogUtil.d(TAG, "load bitmap at server for url " + url);
							
							HttpURLConnection conn = null;
							InputStream in = null;
							try {
								conn = (HttpURLConnection) new URL(url).openConnection();
								conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
								conn.setReadTimeout(HTTP_READ_TIMEOUT);

			                    in = new BufferedInputStream(conn.getInputStream(), IO_BUFFER_SIZE);
								bitmap = BitmapFactory.decodeStream(in);
								
								if (bitmap != null && bitmap.getWidth() > 0) {
									sDiskCache.putBitmap(key, bitmap);
									
									View view = viewRef.get();
				                    if (!isCancelled() && view != null) {
				                    	bitmapDrawable = new RecyclingBitmapDrawable(view.getResources(), bitmap);
										sMemoryCache.put(key, bitmapDrawable);
										ret = bitmapDrawable;
				                    }
								} else {
									LogUtil.e(TAG, "ERROR on: decode bitmap from url:" + url);
									ret = null;
								}
							} catch (IOException e) {
								LogUtil.e(TAG, "ERROR on: load bitmap. url:" + url, e);
							} catch (OutOfMemoryError e) {
								LogUtil.e(TAG, "ERROR on: load bitmap. url:" + url, e);
								if (sMemoryCache != null)
									sMemoryCache.clearCache(); // TODO 적절히 정책 수립.
							} catch (Throwable e) {
								if (sMemoryCache == null || sDiskCache == null) 
									LogUtil.e(TAG, "Must call init() before use", e); // init 주석 처리되었을때 로그 출력
								else
									LogUtil.e(TAG, "ERROR on: load bitmap. url:" + url, e);
							} finally {
								if (in != null) {
									try {
										in.close();
									} catch (Exception ignore) {
									}
								}
								if (conn != null) 
									conn.disconnect();
							}
						} else {
							ret = null;
						}
					}
				}
			} catch (Throwable t) {
				throw t;
			}
			
			return ret;
		}
		
	    /**
	     * Looks in the memory cache, then the disk cache, then downloads; every hit from disk or
	     * network is also put in the memory cache, and a download is written to disk too.
	     */
	    private BitmapDrawable loadBitmapFromUrl(String url) {
	    	BitmapDrawable ret = null;
	    	try {
	    		url = url.replace("\"", "").trim(); // URL은 가끔씩 json 형태로 " 처리가 되어서 넘어올 때가 있음.. 
	    		
	        	String key = getCacheKey(url);
	        	
	        	BitmapDrawable bitmapDrawable = sMemoryCache.get(key);
	        	ret = bitmapDrawable;
        		if (bitmapDrawable != null && hasValidBitmap(bitmapDrawable)) { // memory에 있을 때
        			LogUtil.v(TAG, "load bitmap at memory cache for url " + url);
	        	} else {
	    			// Reached when memory had nothing usable; a bitmap of width 0 or less counts
	    			// as absent.
	    			Bitmap bitmap = sDiskCache.getBitmap(key); // disk에서 읽기
	        		if (bitmap != null && bitmap.getWidth() > 0) { // disk에 있음
	        			LogUtil.v(TAG, "load bitmap at disk cache for url " + url);
	        			// Wrapping needs the view's Resources, so with the view gone the disk
	        			// bitmap is not wrapped or cached in memory.
	        			View view = viewRef.get();
	                    if (view != null) {
	                    	bitmapDrawable = new RecyclingBitmapDrawable(view.getResources(), bitmap);
	    					sMemoryCache.put(key, bitmapDrawable);
	    					ret = bitmapDrawable;
	                    }
	        		} else { // 서버에서 읽기
	        			// 이미 cancel됐을때 서버에서 읽는 것을 방지한다.
	            		if (!isCancelled() && viewRef.get() != null && listenerRef.get() != null) {
	        				LogUtil.d(TAG, "load bitmap at server for url " + url);
		        			HttpURLConnection conn = null;
		        			ByteArrayOutputStream out = null;
		        			BufferedInputStream in = null;
			        		try {
		        			    conn = (HttpURLConnection) new URL(url).openConnection();
				                conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
				                conn.setReadTimeout(HTTP_READ_TIMEOUT);
				                
			                    // The flag is read from the URL text itself, so any URL containing
			                    // "cookie=true" sends cookies.
			                    boolean useCookie = url.contains("cookie=true");
			                    
			        			Context cookieContext = null;
			        			if (useCookie) { // 쿠키 사용한다 체크하는 로직.
		        					// A view context is tried first; for a load with no live view,
		        					// a listener that is itself a Context supplies one.
		        					cookieContext = viewRef.get() != null ? viewRef.get().getContext() : null;
		        					if (cookieContext == null) { // for background component
		        						Object listener = listenerRef.get();
		        						cookieContext = listener instanceof Context ? ((Context)listener) : null;
		        					}
		        					// Cookies and app headers are added before connect(), since
		        					// request headers cannot be set after the connection opens.
		        					if (cookieContext != null) {
		        						HttpRequest.setCookieFromWebkit(TAG, cookieContext, conn);
		 	                            RequestHeaderManager.getInstance().setAppRequestHeader(cookieContext, conn);
				                    }
			        			}
			        			
				                
				                conn.connect();
				                InputStream inStream = conn.getInputStream();
								in = new BufferedInputStream(inStream, IO_BUFFER_SIZE);
								
				                // A cancel that arrives while connecting stops here before the
				                // body is read.
				                if (!isCancelled()) {
				                	out = new ByteArrayOutputStream(IO_BUFFER_SIZE);
				      			    int rd = 0;
									// The whole body is buffered in memory before decoding, so the
									// downloaded size decides what happens next.
									while ((rd = in.read()) != -1) {
										out.write(rd);
									}
									
			                    	// Bodies under 10 bytes are treated as a broken or non-image
			                    	// response and not decoded.
			                    	if (out.size() < 10) { // 넘어온 정보가 이상한 경우. 이미지가 아니거나 유실되었거나.
			    	        			LogUtil.e(TAG, "ERROR on: get image bytes from url:" + url);
	                					ret = null;
	                				} else {
	                					byte[] bytes = out.toByteArray();
				    	        		bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
										if (bitmap != null && bitmap.getWidth() > 0) {
											// The decoded bitmap is written to disk even if the
											// task is cancelled just after, so a later request can
											// find it there.
											sDiskCache.putBitmap(key, bitmap);
											
											View view = viewRef.get();
						                    // A result is returned and kept in memory only while
						                    // the task is live and the view still exists;
						                    // otherwise the method returns null.
						                    if (!isCancelled() && view != null) {
						                    	bitmapDrawable = new RecyclingBitmapDrawable(view.getResources(), bitmap);
												sMemoryCache.put(key, bitmapDrawable);
												ret = bitmapDrawable;
												// Response cookies are copied back to the WebView
												// cookie store only after a successful decode.
												if (useCookie && cookieContext != null) {
													HttpRequest.syncCookieToWebkit(TAG, cookieContext, conn);
												}
						                    } else {
						                    	ret = null;
						                    }
										} else {
											LogUtil.e(TAG, "ERROR on: decode bitmap from url:" + url);
											ret = null;
										}
	                				}
								} else {
									ret = null;
								}
							} catch (IOException e) {
								// Errors from the connection, stream or decode are logged and not
								// rethrown; on OutOfMemoryError the memory cache is emptied as
								// well.
								LogUtil.e(TAG, "ERROR on: load bitmap. url:" + url, e);
							} catch (OutOfMemoryError e) {
								LogUtil.e(TAG, "ERROR on: load bitmap. url:" + url, e);
								if (sMemoryCache != null)
									sMemoryCache.clearCache(); // TODO 적절히 정책 수립.
							} catch (Throwable e) {
								if (sMemoryCache == null || sDiskCache == null) 
									LogUtil.e(TAG, "Must call init() before use", e); // init 주석 처리되었을때 로그 출력
								else
									LogUtil.e(TAG, "ERROR on: load bitmap. url:" + url, e);
							} finally {
			                    // Each resource is closed in its own try so one failing close does
			                    // not stop the others.
			                    if (conn != null) {
			                    	try { conn.disconnect(); } catch (Throwable ignore) { }
			                    }
			                    if (out != null) {
			                    	try { out.close(); } catch (Throwable ignore) { }
			                    }
								if (in != null) {
									try { in.close(); } catch (Throwable ignore) { }
								}
							}
	            		} else {
	            			ret = null;
	            		}
	        		}
	        	}
	    	} catch (Throwable t) {
	    		throw t;
	    	}
	    	
			return ret;
	    }
		
		/**
		 * Called on cancel or when the listener is gone; it does not recycle bitmaps, which may
		 * still be held by the memory cache.
		 */
		void clear() {
			if (loadData != null) {
				if (loadData instanceof HashMap) {
					HashMap<Integer, StateImageData> mapLoadData = (HashMap<Integer, StateImageData>)loadData;
					Iterator<Integer> iter = mapLoadData.keySet().iterator();
					while ( iter.hasNext() ) {
						Integer key = iter.next();
						
						StateImageData stateImageData = mapLoadData.get(key);
						if (stateImageData != null) {
							Drawable drawable = stateImageData.getDrawable();
							// Removing the callback stops a drawable from keeping a reference to a
							// view it was attached to.
							if (drawable != null) 
								drawable.setCallback(null);
							stateImageData.setDrawable(null);
						}
					}
				}
				// Dropping loadData makes a second clear() do nothing.
				loadData = null;
			}
		}
		
		/**
		 * state image data 로 부터 drawable 값을 가져온다
		 * @return - drawable
		 */
		Drawable getDrawableWithStateListData(HashMap<Integer, StateImageData> data) {
			
			// Only a map holding just the normal state skips StateListDrawable; a map holding just
			// another state, or none, still gets one, and an empty map gives an empty
			// StateListDrawable.
			if (data.size() == 1 && data.containsKey(1)) {
				StateImageData stateImageData = data.get(1);
				return stateImageData.getDrawable();
			}
			
			return getStateListDrawable(data);
		}
		
		/**
		 * state list drawable 을 가져온다
		 * @return - state list drawable
		 */
		StateListDrawable getStateListDrawable(HashMap<Integer, StateImageData> data) {
			// StateListDrawable uses the first entry whose states match, so the specific states
			// are added first and the empty normal set, which matches anything, last.
			StateListDrawable stateListDrawable = new StateListDrawable();
			StateImageData stateImageData = null;
			Drawable drawable = null;
			
			// highlighted
			if (data.containsKey(2)) {
				// Highlighted maps to pressed and enabled, so a pressed but disabled view falls
				// through to the disabled entry.
				stateImageData = data.get(2);
				drawable = stateImageData.getDrawable();
				if (drawable != null)
					stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawable);
			}
			
			// selected
			if (data.containsKey(3)) {
				stateImageData = data.get(3);
				drawable = stateImageData.getDrawable();
				if (drawable != null)
					stateListDrawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled }, drawable);
			}
			
			// disabled
			if (data.containsKey(4)) {
				stateImageData = data.get(4);
				drawable = stateImageData.getDrawable();
				if (drawable != null)
					stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, drawable);
			}
			
			// normal
			if (data.containsKey(1)) {
				// An empty state array matches every state, so normal acts as the fallback for
				// whatever the entries above do not cover.
				stateImageData = data.get(1);
				drawable = stateImageData.getDrawable();
				if (drawable != null)
					stateListDrawable.addState(new int[] { }, drawable);
			}
			
			// States with no loaded drawable are left out, so the result can contain fewer entries
			// than the map.
			return stateListDrawable;
		}

    }
}
