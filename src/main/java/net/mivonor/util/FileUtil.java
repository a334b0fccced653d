/*
 * Static helpers for Android app storage: they check the external storage state, read and write
 * serialized objects, JPEG bitmaps and text, and delete or measure the cache and data directories.
 * Most readers and writers open their own streams, close them in finally, and log instead of
 * throwing, so callers see null or false on failure. The path-based overloads only wrap the path
 * in a File and delegate. The JPEG and text writers first create missing parent folders through
 * createDirectoriesIfNeeded. Deletion and size helpers walk directory trees recursively.
 */
package net.mivonor.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * True only while external storage is mounted read-write; deleteCacheDirectory and
     * getUsingCacheSize use it to decide whether to touch the external cache.
     */
    public static boolean externalStorageAvailable() {

        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Same test as externalStorageAvailable: a read-only mount reports MEDIA_MOUNTED_READ_ONLY, so
     * it yields false here.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts both read-write and read-only mounts, since reading needs only one of them.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Creates an empty file in the app cache dir, named from the URL's last path segment plus a
     * random part. A null suffix makes the name end in ".tmp". createTempFile needs a prefix of at
     * least three characters. Returns null when an IOException occurs or the URL's last path
     * segment is missing or shorter than that.
     */
    public File getTempFile(Context context, String url) {
        File file = null;
        try {
            String fileName = Uri.parse(url).getLastPathSegment();
            file = File.createTempFile(fileName, null, context.getCacheDir());
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }

        return file;
    }

    public static Object readSerializedObject(Context context, String filePath) {
        return readSerializedObject(context, new File(filePath));
    }

    /**
     * Returns the deserialized object, or null when the file does not exist or anything fails,
     * including ClassNotFoundException or a corrupted stream; callers must cast and null-check the
     * result.
     */
    public static Object readSerializedObject(Context context, File file) {
        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;
        Object object = null;

        try {
            if (file.exists()) {
                fileIn = new FileInputStream(file);
                objectIn = new ObjectInputStream(new BufferedInputStream(fileIn));
                object = objectIn.readObject();
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "Fail to read serialized object. fileName: " + file.getName(), e);
        } finally {
            // Closing objectIn also closes the buffered and file streams beneath it; fileIn is
            // closed separately so the file handle is released even when the ObjectInputStream
            // constructor threw on a bad header.
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                }
            }
        }

        return object;
    }

    public static boolean writeSerializedObject(Context context, Object obj, String filePath) {
        return writeSerializedObject(context, obj, new File(filePath));
    }

    /**
     * Overwrites any existing file and does not create parent directories, so the folder must
     * already exist; returns true only after the whole object graph has been written and flushed.
     */
    public static boolean writeSerializedObject(Context context, Object obj, File file) {
        FileOutputStream fileOut = null;
        ObjectOutputStream objectOut = null;
        boolean isSuccess = false;

        try {
            fileOut = new FileOutputStream(file);
            objectOut = new ObjectOutputStream(new BufferedOutputStream(fileOut));
            objectOut.writeObject(obj);
            // Without this flush, bytes could still sit in the BufferedOutputStream when success
            // is reported; close would push them out, but its errors are ignored below.
            objectOut.flush();
            isSuccess = true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "Fail to write serialized object. fileName: " + file.getName(), e);
            isSuccess = false;
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                }
            }
            // Closed separately for the case where the ObjectOutputStream constructor threw after
            // the file was already opened.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                }
            }
        }

        return isSuccess;
    }

    /**
     * Cuts the path at its last separator and creates every missing directory above the file, e.g.
     * "/sdcard/app/img/a.jpg" makes "/sdcard/app/img"; a path with no separator is left alone.
     */
    public static void createDirectoriesIfNeeded(String filePath) {
        int idxSeperator = filePath.lastIndexOf(File.separator);

        if (idxSeperator != -1) {
            String strDir = filePath.substring(0, idxSeperator);

            File dir = new File(strDir);

            if (dir.exists() == false) {
                dir.mkdirs();
            }
        }
    }

    public static boolean writeJPEG(String filePath, Bitmap bitmap) {
        File file = new File(filePath);
        return writeJPEG(file, bitmap);
    }

    /**
     * Saves at JPEG quality 100 after making parent folders; the result is whatever
     * Bitmap.compress reports, or false on any exception such as an unwritable path.
     */
    public static boolean writeJPEG(File file, Bitmap bitmap) {
        boolean successed = false;
        FileOutputStream output = null;
        createDirectoriesIfNeeded(file.getAbsolutePath());

        try {
            // createNewFile returns false for an existing file, which does no harm because
            // FileOutputStream then truncates it.
            file.createNewFile();
            output = new FileOutputStream(file);
            successed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on write bitmap to path: " + file.getAbsolutePath(), e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return successed;
    }

    public static Bitmap readBitmap(String filePath) {
        return readBitmap(new File(filePath));
    }

    /**
     * decodeFile yields null for content it cannot decode, so null means either no file or
     * unreadable image data.
     */
    public static Bitmap readBitmap(File file) {
        Bitmap bitmap = null;

        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        return bitmap;
    }

    public static String readString(String filePath, String charset) {
        return readString(new File(filePath), charset);
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks before decoding it with the named
     * charset; returns null for a missing file and for any failure, including an unsupported
     * charset name.
     */
    public static String readString(File file, String charset) {
        String data = null;

        if (file.exists() == false) {
            return null;
        }

        InputStream input = null;
        ByteArrayOutputStream buffer = null;
        try {
            input = new FileInputStream(file);
            buffer = new ByteArrayOutputStream();

            int readCount = 0;
            byte[] bytes = new byte[4096];

            while ((readCount = input.read(bytes)) != -1) {
                buffer.write(bytes, 0, readCount);
            }

            data = new String(buffer.toByteArray(), charset);
        } catch (Throwable e) {
            LogUtil.e(TAG, "Fail to read string from path: " + file.getAbsolutePath(), e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception e) {
                }
            }
        }

        return data;
    }

    /**
     * Takes ownership of inStream: it is closed in finally whether reading succeeds or not, so
     * callers must not reuse it afterwards.
     */
    public static String readString(InputStream inStream, String charset) {
        String data = null;
        ByteArrayOutputStream buffer = null;

        try {
            buffer = new ByteArrayOutputStream();

            int readCount = 0;
            byte[] bytes = new byte[4096];

            while ((readCount = inStream.read(bytes)) != -1) {
                buffer.write(bytes, 0, readCount);
            }

            data = new String(buffer.toByteArray(), charset);
        } catch (Throwable e) {
            LogUtil.e(TAG, "Fail to read string from stream", e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception e) {
                }
            }
        }

        return data;
    }

    /**
     * fileName is a path inside the app's assets as opened by AssetManager.open; a missing asset
     * throws there, and the method returns null.
     */
    public static String readString(AssetManager assetManager, String fileName, String charset) {
        String data = null;
        InputStream input = null;
        ByteArrayOutputStream buffer = null;

        try {
            input = assetManager.open(fileName);
            buffer = new ByteArrayOutputStream();

            int readCount = 0;
            byte[] bytes = new byte[4096];

            while ((readCount = input.read(bytes)) != -1) {
                buffer.write(bytes, 0, readCount);
            }

            data = new String(buffer.toByteArray(), charset);
        } catch (Throwable e) {
            LogUtil.e(TAG, "Fail to read string from stream", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (Exception e) {
                }
            }
        }

        return data;
    }

    public static boolean writeString(String data, String filePath, String charset) {
        File file = new File(filePath);
        return writeString(data, file, charset);
    }

    /**
     * A null data string returns false before the file is touched; otherwise any existing content
     * is replaced, not appended, and the text is encoded with the given charset name.
     */
    public static boolean writeString(String data, File file, String charset) {
        boolean success = false;

        if (data == null) {
            return success;
        }

        OutputStream output = null;

        try {
            createDirectoriesIfNeeded(file.getAbsolutePath());

            output = new BufferedOutputStream(new FileOutputStream(file));

            byte[] contentsBytes = data.getBytes(charset);
            output.write(contentsBytes);
            output.flush();
            success = true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "Fail to write string to path: " + file, e);
            success = false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
        }

        return success;
    }

    /**
     * Removes the internal cache directory itself, not just its contents, then the external one
     * when mounted; both deletions sit in one try, so a failure on the internal tree skips the
     * external cleanup.
     */
    public static void deleteCacheDirectory(Context context) {
        try {
            FileUtil.deleteRecursive(context.getCacheDir());

            if (externalStorageAvailable()) {
                FileUtil.deleteRecursive(context.getExternalCacheDir());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete fails on a directory that still has entries; the
        // results of delete are ignored, so leftovers are not reported.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Deletes the app's files directory along with everything under it, printing and swallowing
     * any error.
     */
    public static void deleteDataFiles(Context context) {
        try {
            FileUtil.deleteRecursive(context.getFilesDir());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the byte lengths of files under the internal cache and, when external storage is
     * mounted and its cache dir exists, the external cache; directory entries themselves add
     * nothing.
     */
    public static long getUsingCacheSize(Context context) {
        long size = 0;

        size += getSize(context.getCacheDir().listFiles());

        if (externalStorageAvailable()) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                size += getSize(dir.listFiles());
            }
        }

        return size;
    }

    /**
     * Recurses into subdirectories and adds File.length for every plain file; a subdirectory whose
     * listing comes back null counts as zero.
     */
    public static long getSize(File[] files) {
        long size = 0;

        for (File file : files) {
            if (file.isDirectory()) {
                File[] childs = file.listFiles();
                if (childs != null) {
                    size += getSize(childs);
                }
            } else {
                size += file.length();
            }
        }

        return size;
    }

    /**
     * Converts to mebibytes with one decimal: 1572864 bytes gives "1.5M". The decimal mark follows
     * the default locale.
     */
    public static String getUsingCacheDisplaySize(Context context) {
        long bytes = getUsingCacheSize(context);
        String megaBytes = String.format("%.1fM", bytes / (1024.0 * 1024.0));
        return megaBytes;
    }

}
