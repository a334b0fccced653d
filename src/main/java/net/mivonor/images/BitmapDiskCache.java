/*
 * Stores bitmaps on disk in a `DiskLRUCache`, compressed to PNG under a subfolder of the app's
 * cache directory. The constructor resolves that folder and calls `initDiskCache`, which opens the
 * cache only when the folder has more usable space than the configured size. If it cannot open,
 * `mDiskCache` stays null, and `putBitmap` and `getBitmap` then only log. Opening, writing,
 * reading, clearing and closing all synchronize on `mDiskCacheLock`. After `closeCache` or a
 * failed reopen in `clearCache`, a later `initDiskCache` call can open the cache again.
 */
package net.mivonor.images;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.mivonor.util.LogUtil;

public class BitmapDiskCache {

	private static final String TAG = "BitmapDiskCache";

    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes.
     */
    private static final int DEFAULT_DISK_CACHE_BYTES = 1024 * 1024 * 20;//20MB
    private static final int APP_VERSION = 1;
    /**
     * Each key holds exactly one value file, which `DISK_CACHE_INDEX` 0 addresses for both writing
     * and reading.
     */
    private static final int VALUE_COUNT = 1;
    private static final int DISK_CACHE_INDEX = 0;

    private String mDirectory;
    private File mDiskCacheDir;
    private int mCacheSize;

    private DiskLRUCache mDiskCache;
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
	/**
	 * PNG is lossless, so `Bitmap.compress` ignores this quality value.
	 */
	private int mCompressQuality = 100;
	private final Object mDiskCacheLock = new Object();

	/**
	 * Any failure is only logged, which leaves an instance whose `mDiskCache` is null.
	 */
	public BitmapDiskCache(Context context, String uniqueName, int cacheSize) {
        try {
            mDiskCacheDir = getDiskCacheDir(context, uniqueName);
            mDirectory = mDiskCacheDir.getAbsolutePath();
            mCacheSize = cacheSize;
            initDiskCache();
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on: open LRU disk cache.", e);
        }
    }

    public static int getDefaultCacheSize() {
        return DEFAULT_DISK_CACHE_BYTES;
    }

    public BitmapDiskCache(Context context, String uniqueName) {
        this(context, uniqueName, getDefaultCacheSize());
    }

    private File getDiskCacheDir(Context context, String uniqueName)
	{
		// Two instances given the same `uniqueName` resolve to the same directory.
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Initializes the disk cache
	 */
	public  void initDiskCache()
	{
		// Set up disk cache
		// synchronized lock during disk cache is inited
		synchronized (mDiskCacheLock)
		{
			// The cache is reopened only when it is missing or closed, so repeated calls leave an
			// open cache untouched.
			if (mDiskCache == null || mDiskCache.isClosed())
			{
				if (mDiskCacheDir != null)
				{
					if (!mDiskCacheDir.exists())
					{
						mDiskCacheDir.mkdirs();
					}
					// Space must strictly exceed the cache size; otherwise `mDiskCache` stays
					// null.
					if (getUsableSpace(mDiskCacheDir) > mCacheSize)
					{
						try
                        {
                            mDiskCache = DiskLRUCache.open(mDiskCacheDir, APP_VERSION, VALUE_COUNT, mCacheSize);
                        }
                        catch (IOException e)
						{
							Log.e(TAG, "Error on: init disk cache", e);
						}
					}
				}
			}
			mDiskCacheLock.notifyAll(); // Wake any waiting threads
		}
	}

    @TargetApi(9)
	public static long getUsableSpace(File path)
	{
		// Before API 9 the space is block size times free blocks. For example, 4096 * 5000 =
		// 20,480,000 bytes, which is below the 20,971,520-byte default, so `initDiskCache` would
		// not open the cache.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			return path.getUsableSpace();
		}
		final StatFs stats = new StatFs(path.getPath());
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}

    public void putBitmap(String key, Bitmap data) {
        if (key == null || data == null) {
            return;
        }

        // This null check runs outside the lock; the writes below run inside it.
        if (mDiskCache == null) {
            LogUtil.e(TAG, "ERROR on: disk cache is not opened" + key);
        } else {
            synchronized (mDiskCacheLock) {
                final String sKey = key;
                DiskLRUCache.Editor edit = null;
                OutputStream out = null;

                try {
                    // check snapshot exists in disk cache
                    DiskLRUCache.Snapshot snapshot = mDiskCache.get(sKey);
                    // An existing entry is never overwritten, so the first bitmap stored under a
                    // key is the one kept. When the entry exists, its stream is only closed.
                    if (snapshot == null) {
                        edit = mDiskCache.edit(sKey);
                        if (edit != null) {
                            out = edit.newOutputStream(DISK_CACHE_INDEX);
                            data.compress(mCompressFormat, mCompressQuality, out);
                            // If `compress` or `commit` throws, the catch block aborts the edit,
                            // so no partial entry is committed.
                            edit.commit();
                            out.close();
                            out = null;
                        }
                    } else {
                        // already exists in disk cache
                        snapshot.getInputStream(DISK_CACHE_INDEX).close();
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "ERROR on: write bitmap to file " + sKey, e);
                    if (edit != null) {
                        try {
                            edit.abort();
                        } catch (IOException ioe) {
                            // ignore abort failure
                        }
                    }
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // ignore file close exception
                        }
                    }
                }
            }
        }
    }

    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }

        if (mDiskCache == null) {
            LogUtil.e(TAG, "ERROR on: disk cache is not opened" + key);
            return null;
        }

        Bitmap bitmap = null;
        synchronized (mDiskCacheLock)
        {
            final String sKey = key;
            InputStream inputStream = null;
            try
            {

                // check snapshot exists in disk cache.
                DiskLRUCache.Snapshot snapshot = mDiskCache.get(sKey);
                if (snapshot != null)
                {
                    inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
                    if (inputStream != null)
                    {
                        // The cast expects the snapshot stream to be a `FileInputStream`, so the
                        // bitmap is decoded straight from its descriptor. Any failure, including a
                        // failed cast, is logged and `null` is returned.
                        FileDescriptor fd = ((FileInputStream) inputStream).getFD();
                        bitmap = BitmapFactory.decodeFileDescriptor(fd, null, null);
                    }
                }

            }
            catch (Throwable e)
            {
                Log.e(TAG, "ERROR on: image read from disk " + sKey, e);

            }
            finally
            {
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        // ignore file close exception
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Runs without the lock. The snapshot is closed in the finally block, and an `IOException`
     * yields false.
     */
    public boolean containsKey(String key) {
        DiskLRUCache.Snapshot snapshot = null;
        boolean contained = false;
        if (mDiskCache != null) {
            try {
                snapshot = mDiskCache.get(key);
                contained = (snapshot != null);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }
        }
        return contained;
    }

    public void clearCache() {
		LogUtil.d(TAG, "Clear disk cache");
        synchronized (mDiskCacheLock) {
        if (mDiskCache != null && !mDiskCache.isClosed()) {
            try {
                // `delete` wipes the cache directory. The cache is then reopened at the same path
                // and size; if that fails, `mDiskCache` stays null. A cache that is null or
                // already closed is left as it is here.
                mDiskCache.delete();
            } catch (IOException e) {
                LogUtil.d(TAG, "ERROR on: clear disk cache");
            }
            mDiskCache = null;
            try {
                mDiskCache = DiskLRUCache.open(new File(mDirectory), APP_VERSION, VALUE_COUNT, mCacheSize);
            } catch (Throwable e) {
                LogUtil.e(TAG, "Error on: open LRU disk cache.", e);
            }
        }
        }
    }

    /**
     * Runs outside the lock and does nothing when the cache was never opened.
     */
    public void flushCache() throws IOException {
        if (mDiskCache != null) {
            mDiskCache.flush();
        }
    }

    /**
     * Nulling the field makes `putBitmap` and `getBitmap` just log until `initDiskCache` reopens
     * the cache.
     */
    public void closeCache() throws IOException {
        synchronized (mDiskCacheLock) {
        if (mDiskCache != null) {
            mDiskCache.close();
            mDiskCache = null;
        }
        }
    }
}
