package net.mivonor.images;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded cache of files in one directory. Each entry has a key and valueCount values,
 * stored as the files "key.0" ... "key.(valueCount-1)". Entries are dropped least recently used
 * first when the total size passes maxSize. The use order survives a restart through the files'
 * modification times. A directory written for another appVersion or valueCount is emptied on open.
 */
public final class DiskLRUCache implements Closeable {

	static final String VERSION_FILE = "cache.version";
	static final String TEMP_SUFFIX = ".tmp";

	private final File mDirectory;
	private final int mValueCount;
	private final long mMaxSize;
	private long mSize = 0;
	private boolean mClosed = false;

	/**
	 * Entries in access order: the first is the least recently used.
	 */
	private final LinkedHashMap<String, Entry> mEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

	/**
	 * New entries whose first edit is still open.
	 */
	private final HashMap<String, Entry> mPending = new HashMap<String, Entry>();

	private DiskLRUCache(File directory, int valueCount, long maxSize) {
		mDirectory = directory;
		mValueCount = valueCount;
		mMaxSize = maxSize;
	}

	/**
	 * Opens the cache in directory, creating it if needed.
	 */
	public static DiskLRUCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (valueCount <= 0) {
			throw new IllegalArgumentException("valueCount <= 0");
		}
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Can't create cache directory " + directory);
		}

		DiskLRUCache cache = new DiskLRUCache(directory, valueCount, maxSize);
		String version = appVersion + "," + valueCount;
		File versionFile = new File(directory, VERSION_FILE);
		String stored = null;
		try {
			if (versionFile.exists()) {
				byte[] bytes = new byte[(int) versionFile.length()];
				FileInputStream in = new FileInputStream(versionFile);
				try {
					int read = 0;
					while (read < bytes.length) {
						int n = in.read(bytes, read, bytes.length - read);
						if (n < 0) break;
						read += n;
					}
					stored = new String(bytes, 0, read, "UTF-8");
				} finally {
					in.close();
				}
			}
		} catch (Throwable e) {
			// an unreadable version file is treated as another version
		}
		if (stored == null || !version.equals(stored.trim())) {
			deleteContents(directory);
			FileWriter writer = new FileWriter(versionFile);
			try {
				writer.write(version);
			} finally {
				writer.close();
			}
		} else {
			cache.readEntries();
		}
		cache.trimToSize();
		return cache;
	}

	private void readEntries() {
		File[] files = mDirectory.listFiles();
		if (files == null) {
			return;
		}
		// Oldest first, so the access order starts with the least recently used entry.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long diff = a.lastModified() - b.lastModified();
				return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
			}
		});
		for (File file : files) {
			String name = file.getName();
			if (VERSION_FILE.equals(name)) {
				continue;
			}
			if (name.endsWith(TEMP_SUFFIX)) {
				// an edit that was never committed
				file.delete();
				continue;
			}
			int idxDot = name.lastIndexOf('.');
			int index = -1;
			if (idxDot > 0) {
				try {
					index = Integer.parseInt(name.substring(idxDot + 1));
				} catch (NumberFormatException e) {
					index = -1;
				}
			}
			if (index < 0 || index >= mValueCount) {
				file.delete();
				continue;
			}
			String key = name.substring(0, idxDot);
			Entry entry = mEntries.get(key);
			if (entry == null) {
				entry = new Entry(key);
				mEntries.put(key, entry);
			}
			entry.lengths[index] = file.length();
		}
		// Entries missing one of their values can't be read: drop them.
		Iterator<Map.Entry<String, Entry>> iter = mEntries.entrySet().iterator();
		while (iter.hasNext()) {
			Entry entry = iter.next().getValue();
			if (!entry.isComplete()) {
				for (int i = 0; i < mValueCount; i++) {
					entry.getCleanFile(i).delete();
				}
				iter.remove();
			} else {
				mSize += entry.getSize();
			}
		}
	}

	/**
	 * Returns a snapshot of the entry named key, or null if it doesn't exist or is not readable.
	 * The entry becomes the most recently used one.
	 */
	public synchronized Snapshot get(String key) throws IOException {
		checkNotClosed();
		Entry entry = mEntries.get(key);
		if (entry == null) {
			return null;
		}

		InputStream[] ins = new InputStream[mValueCount];
		try {
			for (int i = 0; i < mValueCount; i++) {
				ins[i] = new FileInputStream(entry.getCleanFile(i));
			}
		} catch (IOException e) {
			// A file was deleted from outside: the entry is gone.
			for (InputStream in : ins) {
				closeQuietly(in);
			}
			removeEntry(entry);
			return null;
		}
		entry.getCleanFile(0).setLastModified(System.currentTimeMillis());
		return new Snapshot(ins);
	}

	/**
	 * Returns an editor for the entry named key, or null if another edit of it is in progress.
	 */
	public synchronized Editor edit(String key) throws IOException {
		checkNotClosed();
		Entry entry = mEntries.get(key);
		if (entry == null) {
			entry = mPending.get(key);
		}
		if (entry == null) {
			entry = new Entry(key);
			mPending.put(key, entry);
		} else if (entry.currentEditor != null) {
			return null;
		}
		Editor editor = new Editor(entry);
		entry.currentEditor = editor;
		return editor;
	}

	private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
		Entry entry = editor.entry;
		if (entry.currentEditor != editor) {
			throw new IllegalStateException("Edit is not the entry's current edit.");
		}
		entry.currentEditor = null;
		mPending.remove(entry.key);

		if (success && !mClosed) {
			// A new entry must get every value in its first edit.
			if (!mEntries.containsKey(entry.key)) {
				for (int i = 0; i < mValueCount; i++) {
					if (!editor.written[i] || !entry.getDirtyFile(i).exists()) {
						editor.deleteDirtyFiles();
						throw new IllegalStateException("Newly created entry didn't create value for index " + i);
					}
				}
			}
			for (int i = 0; i < mValueCount; i++) {
				File dirty = entry.getDirtyFile(i);
				if (editor.written[i] && dirty.exists()) {
					File clean = entry.getCleanFile(i);
					clean.delete();
					if (!dirty.renameTo(clean)) {
						throw new IOException("Can't rename " + dirty + " to " + clean);
					}
					long oldLength = entry.lengths[i];
					long newLength = clean.length();
					entry.lengths[i] = newLength;
					mSize = mSize - oldLength + newLength;
				}
			}
			mEntries.put(entry.key, entry);
			trimToSize();
		} else {
			editor.deleteDirtyFiles();
		}
	}

	private void removeEntry(Entry entry) {
		for (int i = 0; i < mValueCount; i++) {
			entry.getCleanFile(i).delete();
			mSize -= entry.lengths[i];
			entry.lengths[i] = 0;
		}
		mEntries.remove(entry.key);
	}

	private void trimToSize() {
		if (mSize <= mMaxSize) {
			return;
		}
		ArrayList<Entry> entries = new ArrayList<Entry>(mEntries.values());
		for (Entry entry : entries) {
			if (mSize <= mMaxSize) {
				break;
			}
			if (entry.currentEditor == null) {
				removeEntry(entry);
			}
		}
	}

	public synchronized boolean isClosed() {
		return mClosed;
	}

	private void checkNotClosed() {
		if (mClosed) {
			throw new IllegalStateException("cache is closed");
		}
	}

	/**
	 * The values are files already, so flushing only enforces the size limit.
	 */
	public synchronized void flush() throws IOException {
		checkNotClosed();
		trimToSize();
	}

	/**
	 * Closes the cache; edits in progress are aborted.
	 */
	@Override
	public synchronized void close() throws IOException {
		if (mClosed) {
			return;
		}
		for (Entry entry : new ArrayList<Entry>(mEntries.values())) {
			if (entry.currentEditor != null) {
				entry.currentEditor.deleteDirtyFiles();
				entry.currentEditor = null;
			}
		}
		trimToSize();
		mClosed = true;
	}

	/**
	 * Closes the cache and deletes its directory with every stored value.
	 */
	public void delete() throws IOException {
		close();
		deleteContents(mDirectory);
		mDirectory.delete();
		synchronized (this) {
			mEntries.clear();
			mSize = 0;
		}
	}

	private static void deleteContents(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("not a readable directory: " + dir);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			if (!file.delete()) {
				throw new IOException("failed to delete file: " + file);
			}
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable e) {
				// ignore
			}
		}
	}

	/**
	 * The values of an entry as they were when get was called.
	 */
	public final class Snapshot implements Closeable {
		private final InputStream[] mIns;

		private Snapshot(InputStream[] ins) {
			mIns = ins;
		}

		/**
		 * The unbuffered stream of the value at index (a FileInputStream).
		 */
		public InputStream getInputStream(int index) {
			return mIns[index];
		}

		@Override
		public void close() {
			for (InputStream in : mIns) {
				closeQuietly(in);
			}
		}
	}

	/**
	 * Writes the values of an entry. Nothing is visible to get until commit.
	 */
	public final class Editor {
		private final Entry entry;
		private final boolean[] written;
		private boolean done;

		private Editor(Entry entry) {
			this.entry = entry;
			this.written = new boolean[mValueCount];
		}

		/**
		 * A new stream that writes the value at index.
		 */
		public OutputStream newOutputStream(int index) throws IOException {
			synchronized (DiskLRUCache.this) {
				if (entry.currentEditor != this) {
					throw new IllegalStateException();
				}
				written[index] = true;
				return new FileOutputStream(entry.getDirtyFile(index));
			}
		}

		/**
		 * Publishes the written values and releases the edit lock.
		 */
		public void commit() throws IOException {
			if (!done) {
				done = true;
				completeEdit(this, true);
			}
		}

		/**
		 * Drops the written values and releases the edit lock.
		 */
		public void abort() throws IOException {
			if (!done) {
				done = true;
				completeEdit(this, false);
			}
		}

		private void deleteDirtyFiles() {
			for (int i = 0; i < mValueCount; i++) {
				entry.getDirtyFile(i).delete();
			}
		}
	}

	private final class Entry {
		private final String key;
		private final long[] lengths;
		private Editor currentEditor;

		private Entry(String key) {
			this.key = key;
			this.lengths = new long[mValueCount];
		}

		private boolean isComplete() {
			for (int i = 0; i < mValueCount; i++) {
				if (!getCleanFile(i).exists()) {
					return false;
				}
			}
			return true;
		}

		private long getSize() {
			long size = 0;
			for (long length : lengths) {
				size += length;
			}
			return size;
		}

		private File getCleanFile(int i) {
			return new File(mDirectory, key + "." + i);
		}

		private File getDirtyFile(int i) {
			return new File(mDirectory, key + "." + i + TEMP_SUFFIX);
		}
	}
}
