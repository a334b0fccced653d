package GalteMex;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers.
 */
public class SH_Image {

    /**
     * Saves the bitmap as "fileName.jpg" in folderName under the public Pictures directory and lets
     * the media scanner list it in the gallery. Returns the saved file.
     */
    public static File convertingBitmapToFile(Context context, Bitmap bitmap, String folderName, String fileName) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        File file = new File(dir, fileName + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }

        MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
        return file;
    }
}
