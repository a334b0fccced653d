/*
 * Lets an activity obtain a picture from the camera or the gallery, send it through a crop
 * activity, shrink it and hand the result to a listener. showPictureSelectDialog leads to
 * startCameraActivity or startAlbumActivity, and handleCameraActivityResult continues for each
 * request code: a camera or album result starts startImageCropActivity, and the crop result is
 * decoded, resized if the options ask for it, and passed to a PictureChooserListener. Two pieces
 * of state span these steps. The path of the file being captured or cropped lives in
 * SharedPreferences, and the CameraOptions are stored on the activity through setCameraOptions and
 * getCameraOptions; both are written before each launch. The decodeBitmap helpers separately read
 * EXIF rotation and decode an image scaled between minimum and maximum sizes.
 */
package net.mivonor.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.mivonor.R;
import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.Component;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;

/**
 * Holds only static members and keeps no fields of its own; the state of a picture flow lives in
 * preferences and on the activity.
 */
public class CameraUtil {
	public static final String TAG = "CameraUtil";
	
	/**
	 * Default longest side in pixels. It is the CameraOptions.maxLength default, the cap on crop
	 * output when no explicit output size is given, and the decode target when the options have no
	 * positive maxLength.
	 */
	public static final int MAX_LENGTH = 1600;
	
	/**
	 * Preferences file and key that hold the location of the current capture or crop file, so the
	 * result handler can find it after the other app returns.
	 */
	public static final String PREF_NAME = "pref";
	public static final String PREF_IMAGE_CAPTURE_PATH = "imageCapturePath";
    
    /**
     * Requested as one set before launching the camera or the album on Android 6.0 (M) and later;
     * below M the activity is started without any check.
     */
    public static final String[] permissions = {
    	Manifest.permission.CAMERA,
    	Manifest.permission.READ_EXTERNAL_STORAGE
    };
	
	public static final int PROFILE_PICTURE_WIDTH = 320;
	public static final int PROFILE_PICTURE_HEIGHT = 320;
	
	/**
	 * Square profile photo: the crop keeps a 1:1 aspect and outputs 320×320. maxLength stays at
	 * the 1600 default, so the post-crop resize only runs for an image whose longer side is above
	 * 1600.
	 */
	public static CameraOptions getProfileCameraOptions() {
		CameraOptions subOptions = new CameraOptions();
    	subOptions.aspectX = 1;
    	subOptions.aspectY = 1;
    	subOptions.outputX = PROFILE_PICTURE_WIDTH;
    	subOptions.outputY = PROFILE_PICTURE_HEIGHT;
    	return subOptions;
	}
	
	/**
	 * The listener compares the chosen item's title with the two localized strings: take photo
	 * starts the camera and choose from library starts the album, while any other title does
	 * nothing.
	 */
	public static void showPictureSelectDialog(final ComponentActivity activity, final CameraOptions options) {
		ComponentManager manager = ComponentManager.getInstance();
		String title = manager.getServiceLocalizedText(activity, R.string.profile_photo);
		final String takePhoto = manager.getServiceLocalizedText(activity, R.string.take_photo);
		final String chooseFromLibrary = manager.getServiceLocalizedText(activity, R.string.choose_from_library);
		ArrayList pickerData = new ArrayList();
		pickerData.add(takePhoto);
		pickerData.add(chooseFromLibrary);
		DialogUtil.showSinglePickerDialog(activity, title, null, new DialogUtil.SinglePickerDialogListener() {
			@Override
			public void onItemSelected(Context context, ComponentView oView, String templateName
					, final String title, Object value
					, Object customButtonExecute) {
				if (takePhoto.equals(title)) {
					startCameraActivity(activity, options);
				}
				else if (chooseFromLibrary.equals(title)) {
					startAlbumActivity(activity, options);
				}
			}
		}, title, null, pickerData);
	}
	
	/**
	 * Opens the image picker. The options are stored on the activity before launching or
	 * requesting permission, so handleCameraActivityResult can read them back when the pick
	 * returns.
	 */
	public static void startAlbumActivity(ComponentActivity activity, CameraOptions options) {
        Intent albumIntent = new Intent(Intent.ACTION_PICK);
        albumIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        
        activity.setCameraOptions(options);
        // Runtime permissions begin at API 23 (M), so below it the picker starts at once. On M and
        // later it starts only if PermissionUtil.check passes; otherwise permissions are requested
        // with PERMISSION_ALBUM and nothing is launched here.
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
        	activity.startActivityForResult(albumIntent, Component.REQUEST_CODE_PICK_FROM_ALBUM);
        }
        else {
        	if (PermissionUtil.check(activity, permissions)) {
        		activity.startActivityForResult(albumIntent, Component.REQUEST_CODE_PICK_FROM_ALBUM);
        	}
        	else {
        		PermissionUtil.request(activity, permissions, Component.PERMISSION_ALBUM);
        	}
        }
	}
	
	/**
	 * Creates an empty JPEG temp file, gives its URI to the camera app as EXTRA_OUTPUT and stores
	 * its location so the result handler can find the photo. Any failure, including failure to
	 * create the temp file, is only logged, and then nothing is launched.
	 */
	public static void startCameraActivity(ComponentActivity activity, CameraOptions options) {
        try {
	    	File tempFile = generateTempFile(activity);
	    	Uri photoURI = null;
	        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // Below M a file URI is passed and the stored value is the plain path. On M and later
	        // a FileProvider content URI with the authority packageName + ".fileprovider" is
	        // passed, and the stored value is the full URI string. The camera case in
	        // handleCameraActivityResult decodes the stored value with the same version test, so
	        // the two must change together.
	        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
	        	photoURI = Uri.fromFile(tempFile);
	        	setTempImagePath(activity, photoURI.getPath());
	        }
	        else {
	            photoURI = FileProvider.getUriForFile(activity
	                    , activity.getApplicationContext().getPackageName() + ".fileprovider"
	                    , tempFile);
	        	setTempImagePath(activity, photoURI.toString());
	        }
	        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
	        cameraIntent.putExtra("return-data", false);
	        
	        activity.setCameraOptions(options);
	        // On M and later, if the permission check fails, the temp file and the stored value
	        // stay in place but the camera is not started here.
	        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
	        	activity.startActivityForResult(cameraIntent, Component.REQUEST_CODE_PICK_FROM_CAMERA);
	        }
	        else {
	        	if (PermissionUtil.check(activity, permissions)) {
	        		activity.startActivityForResult(cameraIntent, Component.REQUEST_CODE_PICK_FROM_CAMERA);
	        	}
	        	else {
	        		PermissionUtil.request(activity, permissions, Component.PERMISSION_CAMERA);
	        	}
	        }
        }
        catch (Throwable e) {
        	LogUtil.e(TAG, "Error on start camera.", e);
        }
	}
	
	/**
	 * Reads only the image bounds, so the full bitmap is never loaded. It then launches a crop
	 * activity that writes to a new temp file, whose path replaces the stored value. Failures are
	 * only logged.
	 */
	public static void startImageCropActivity(ComponentActivity activity, Uri imageUri, CameraOptions options) {
        try {
			BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
			bitmapOpts.inJustDecodeBounds = true;
			InputStream sourceStream = activity.getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(sourceStream, null, bitmapOpts);
			if (sourceStream != null) {
				sourceStream.close();
			}
			int width = bitmapOpts.outWidth;
			int height = bitmapOpts.outHeight;
			
			Intent intent = new Intent("com.android.camera.action.CROP");
	    	intent.setDataAndType(imageUri, "image/*");
	    	intent.putExtra("return-data", false);
	    	intent.putExtra("scale", true);
	    	// Aspect extras are sent only when they are positive, so an aspect of 0 is simply left
	    	// out of the intent.
	    	if (options != null) {
	    		if (options.aspectX > 0) {
	    			intent.putExtra("aspectX", options.aspectX);
	    		}
	    		if (options.aspectY > 0) {
	    			intent.putExtra("aspectY", options.aspectY);
	    		}
	    	}
	    	// An explicit output size wins. Otherwise an image whose longer side is above
	    	// MAX_LENGTH gets an output size scaled so that side becomes 1600. Example: 4000×3000
	    	// gives a ratio of 0.4 and an output of 1600×1200; a 1200×900 image sends no output
	    	// size.
	    	if (options != null && options.outputX > 0 && options.outputY > 0) {
	    		intent.putExtra("outputX", options.outputX);
	    		intent.putExtra("outputY", options.outputY);
	    	}
	    	else if (width > MAX_LENGTH || height > MAX_LENGTH) {
	    		float ratio;
	    		if (width > height) {
	    			ratio = MAX_LENGTH / (float) width;
	    		}
	    		else {
	    			ratio = MAX_LENGTH / (float) height;
	    		}
	    		intent.putExtra("outputX", (int) (width * ratio));
	    		intent.putExtra("outputY", (int) (height * ratio));
	    	}
	    	
	    	// The crop always writes to a file URI. From here on the stored value is the crop
	    	// file's plain path, which the crop case in handleCameraActivityResult opens with new
	    	// File.
	    	File cropFile = generateTempFile(activity);
	    	Uri outputUri = Uri.fromFile(cropFile);
	    	setTempImagePath(activity, outputUri.getPath());
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			// On M and later the crop app is granted read access to imageUri, which matters when
			// it is the FileProvider URI made by startCameraActivity.
			if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
	    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
	    	activity.setCameraOptions(options);
	    	activity.startActivityForResult(intent, Component.REQUEST_CODE_CROP_FROM_IMAGE);
        }
        catch (Throwable e) {
        	LogUtil.e(TAG, "Error on start crop activity.", e);
        }
	}
	
	/**
	 * Creates an empty, uniquely named file whose name starts with the current time
	 * (yyyyMMddHHmmss, US locale) and ends in .jpg. It tries the shared Pictures directory first;
	 * if that throws, for example because mkdir failed, it tries the app's external cache dir. A
	 * failure there reaches the caller as IOException.
	 */
	public static File generateTempFile(Context context) throws IOException {
	    String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	    File getFolder = null;
	    File file = null;
	    try {
		    getFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		    if (!getFolder.exists()) {
		    	getFolder.mkdir();
		    }
		    file = File.createTempFile(timestamp, ".jpg", getFolder);
	    }
	    catch (Throwable e) {
	    	LogUtil.e(TAG, "Can't create temp file from " + getFolder);
	    	getFolder = context.getExternalCacheDir();
		    file = File.createTempFile(timestamp, ".jpg", getFolder);
	    }
	    
	    return file;
	}
	
	/**
	 * apply writes to disk in the background, but the in-memory preferences change at once, so
	 * getTempImagePath called right after sees the new value.
	 */
	public static void setTempImagePath(Context context, String value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, ComponentActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString(PREF_IMAGE_CAPTURE_PATH, value);
		editor.apply();
	}
	
	/**
	 * Only forgets the stored location and leaves the file alone; removeTempImage does the
	 * opposite.
	 */
	public static void removeTempImagePath(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, ComponentActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.remove(PREF_IMAGE_CAPTURE_PATH);
		editor.apply();
	}
	
	/**
	 * Returns null when nothing has been stored.
	 */
	public static String getTempImagePath(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, ComponentActivity.MODE_PRIVATE);
		return pref.getString(PREF_IMAGE_CAPTURE_PATH, null);
	}
	
	/**
	 * Handles only the three request codes with RESULT_OK; other codes and cancelled results are
	 * ignored. Camera and album results start the crop using the options saved on the activity,
	 * and the crop result ends the flow at the listener.
	 */
	public static void handleCameraActivityResult(ComponentActivity activity, int requestCode, int resultCode, Intent data
			, PictureChooserListener listener) {
        // 정상적으로 이미지를 가져왔을 때만 처리한다.
        if (resultCode == ComponentActivity.RESULT_OK) {
            switch (requestCode) {
                // Camera capture
                case Component.REQUEST_CODE_PICK_FROM_CAMERA:
	            	Uri cameraUri = null;
	                if (data != null) {
	                	cameraUri = data.getData();
	                }
	                // When the result carries no URI, the stored value is turned back into a URI
	                // the way startCameraActivity stored it: as a file path below M, and as a URI
	                // string on M and later.
	                if (cameraUri == null) {
	        			if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
			                String capturePath = getTempImagePath(activity);
	                    	cameraUri = Uri.fromFile(new File(capturePath));
	        			}
	        			else {
	        				cameraUri = Uri.parse(getTempImagePath(activity));
	        			}
	                }
	            	startImageCropActivity(activity, cameraUri, activity.getCameraOptions());
                    break;
                    
                // Album pick
                case Component.REQUEST_CODE_PICK_FROM_ALBUM:
	                // An album result without data does nothing.
	                if (data != null) {
	                	Uri albumUri = data.getData();
		            	startImageCropActivity(activity, albumUri, activity.getCameraOptions());
	                }
                    break;
                    
                // Image crop
                case Component.REQUEST_CODE_CROP_FROM_IMAGE:
                	// The decode target is options.maxLength when it is positive, else MAX_LENGTH.
                	// Sampling only shrinks by powers of two, so the decoded bitmap can still be
                	// up to about twice the target. For example, 4000×3000 with 1600 decodes near
                	// 2000×1500, and the code below then resizes it exactly.
                	String cropPath = getTempImagePath(activity);
                	CameraOptions options = activity.getCameraOptions();
                	try {
	                	File imageFile = new File(cropPath);
                		long imageLength = imageFile.length();
                		LogUtil.i(TAG, "Get cropped image length: " + imageLength);
                		
	                	int maxLength = (options != null && options.maxLength > 0) ? options.maxLength : MAX_LENGTH;
                		Bitmap image = decodeSampledBitmap(imageFile, maxLength);
                		LogUtil.i(TAG, "Cropped image width: " + image.getWidth() + " height: " + image.getHeight());
                		
                		// 이미지 사이즈 줄이기
                		if (options != null && options.maxLength > 0) {
                			int width = image.getWidth();
                			int height = image.getHeight();
                        	File saveFile = imageFile;
                			if (width > height) {
                				if (width > options.maxLength) {
                					Bitmap resizedImage = null;
                					if (options.square) {
                						resizedImage = Bitmap.createScaledBitmap(image, options.maxLength, options.maxLength, false);
                						// The unscaled bitmap is recycled as soon as the scaled
                						// copy exists; only the scaled one reaches the listener.
                						image.recycle();
                						image = resizedImage;
                                    	saveFile = generateTempFile(activity);
                						LogUtil.i(TAG, "Save resized image width: " + image.getWidth() + " height: " + image.getHeight());
                						FileOutputStream saveStream = new FileOutputStream(saveFile);
                						image.compress(Bitmap.CompressFormat.JPEG, 100, saveStream);
                						saveStream.close();
	                					imageFile.delete();
	                					imageFile = saveFile;
                					}
                					else {
                						double ratio = (double) options.maxLength / width;
                						int resizedHeight = (int) (height * ratio);
                						resizedImage = Bitmap.createScaledBitmap(image, options.maxLength, resizedHeight, false);
                						image.recycle();
                						image = resizedImage;
                                    	saveFile = generateTempFile(activity);
                						LogUtil.i(TAG, "Save resized image width: " + image.getWidth() + " height: " + image.getHeight());
                						FileOutputStream saveStream = new FileOutputStream(saveFile);
                						image.compress(Bitmap.CompressFormat.JPEG, 100, saveStream);
                						saveStream.close();
	                					imageFile.delete();
	                					imageFile = saveFile;
                					}
                				}
                			}
                			else {
                				if (height > options.maxLength) {
                					Bitmap resizedImage = null;
                					if (options.square) {
                						resizedImage = Bitmap.createScaledBitmap(image, options.maxLength, options.maxLength, false);
                						image.recycle();
                						image = resizedImage;
                                    	saveFile = generateTempFile(activity);
                						LogUtil.i(TAG, "Save resized image width: " + image.getWidth() + " height: " + image.getHeight());
                						FileOutputStream saveStream = new FileOutputStream(saveFile);
                						image.compress(Bitmap.CompressFormat.JPEG, 100, saveStream);
                						saveStream.close();
	                					imageFile.delete();
	                					imageFile = saveFile;
                					}
                					else {
                						double ratio = (double) options.maxLength / height;
                						int resizedWidth = (int) (width * ratio);
                						resizedImage = Bitmap.createScaledBitmap(image, resizedWidth, options.maxLength, false);
                						image.recycle();
                						image = resizedImage;
                						
                                    	saveFile = generateTempFile(activity);
                						LogUtil.i(TAG, "Save resized image width: " + image.getWidth() + " height: " + image.getHeight());
                						FileOutputStream saveStream = new FileOutputStream(saveFile);
                						image.compress(Bitmap.CompressFormat.JPEG, 100, saveStream);
                						saveStream.close();
	                					imageFile.delete();
	                					imageFile = saveFile;
                					}
                				}
                			}
                		}
                		LogUtil.i(TAG, "Finish to resize cropped image");
            			// The listener gets the bitmap and the file that holds it; after a resize
            			// that file differs from the stored path.
            			if (listener != null) {
            				listener.onChoosePicture(image, imageFile);
            			}
                	}
                	catch (Throwable e) {
                		// Any failure, such as an unreadable file or a null bitmap from decoding,
                		// is only logged, and the listener is then not called.
                		LogUtil.e(TAG, "Failed to get image from path " + cropPath);
                	}
                	break;
            }
        }
	}
	
	/**
	 * Treats the stored value as a plain file path and deletes that file if it exists, but keeps
	 * the preference entry.
	 */
	public static void removeTempImage(Context context) {
    	String tempImagePath = CameraUtil.getTempImagePath(context);
    	if (tempImagePath != null) {
    		File tempImageFile = new File(tempImagePath);
    		if (tempImageFile.exists()) {
    			tempImageFile.delete();
    		}
    	}
	}
	
	/**
	 * Called at most once per successful crop result.
	 */
	public interface PictureChooserListener {
		public void onChoosePicture(Bitmap image, File imageFile);
	}
	
	/**
	 * Makes two passes over the file: the first reads only the bounds, and the second decodes at
	 * the power-of-two sample size. BitmapFactory returns null when the file is not a decodable
	 * image.
	 */
	public static Bitmap decodeSampledBitmap(File imageFile, int length) throws IOException {
		// First try decoding the bound of image.
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    FileInputStream boundsStream = new FileInputStream(imageFile);
	    BitmapFactory.decodeStream(boundsStream, null, options);
	    boundsStream.close();
	    
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, length);
	    options.inJustDecodeBounds = false;
	    FileInputStream imageStream = new FileInputStream(imageFile);
	    Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
	    imageStream.close();
	    return bitmap;
	}
	
	/**
	 * Same two-pass decode as above, but sampled toward a width and height box instead of a single
	 * length.
	 */
	public static Bitmap decodeSampledBitmap(File imageFile, int width, int height) throws IOException {
		// First try decoding the bound of image.
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    FileInputStream boundsStream = new FileInputStream(imageFile);
	    BitmapFactory.decodeStream(boundsStream, null, options);
	    boundsStream.close();
	    
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, width, height);
	    options.inJustDecodeBounds = false;
	    FileInputStream imageStream = new FileInputStream(imageFile);
	    Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
	    imageStream.close();
	    return bitmap;
	}
	
	/**
	 * Returns the smallest power of two at which each half side, divided by it, is at most length.
	 * Example: 4000×3000 with length 1600 gives halves 2000 and 1500; since 2000 is above 1600 the
	 * value doubles to 2, and then 1000 and 750 fit, so the result is 2. An image whose sides are
	 * both at most length gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int length) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > length || width > length) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Double inSampleSize until both halved dimensions fit within the requested length.
	        while ((halfHeight / inSampleSize) > length
	                || (halfWidth / inSampleSize) > length) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	/**
	 * Example: 4000×3000 into 1000×1000 gives halves 2000 and 1500, both above the target, so the
	 * value doubles to 2. Then 750 is not above 1000, so it stops at 2 and decoding gives about
	 * 2000×1500.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
	    // Raw height and width of image
	    final int outHeight = options.outHeight;
	    final int outWidth = options.outWidth;
	    int inSampleSize = 1;
	
	    if (outHeight > height || outWidth > width) {
	        final int halfHeight = outHeight / 2;
	        final int halfWidth = outWidth / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > height
	                && (halfWidth / inSampleSize) > width) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	/**
	 * Passed through the flow by the activity's setCameraOptions and getCameraOptions. A zero
	 * outputX, outputY, aspectX or aspectY is not sent to the crop. A maxLength of 0 or less turns
	 * off the post-crop resize and makes decoding fall back to MAX_LENGTH. square forces that
	 * resize to a square.
	 */
	public static class CameraOptions {
		public int maxLength = MAX_LENGTH;
		public int outputX;
		public int outputY;
		public int aspectX;
		public int aspectY;
		public boolean square = false;
	}
	
	/**
	 * Mirrored orientations map only to their rotation part, so the result never asks for a flip.
	 * Any other value, such as ORIENTATION_UNDEFINED, gives 0.
	 */
	public static int getExifOrientationDegrees(int orientation) {
		int degrees = 0;
        switch (orientation) {
	        case ExifInterface.ORIENTATION_NORMAL : 
	        	degrees = 0;
	        	break;

	        case ExifInterface.ORIENTATION_ROTATE_90 : 
	        	degrees = 90;
	        	break;
	        	
	        case ExifInterface.ORIENTATION_ROTATE_180 :        
	        	degrees = 180;
	        	break;
	        	
	        case ExifInterface.ORIENTATION_ROTATE_270 :  
	        	degrees = 270;
	        	break;
	        	
	        // Horizontal mirroring
	        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL :
	        	degrees = 0;
	        	break;
	        	
	        case ExifInterface.ORIENTATION_FLIP_VERTICAL :
	        	degrees = 180;
	        	break;
	    
	        case ExifInterface.ORIENTATION_TRANSPOSE :
	        	degrees = 90;
	        	break;
	        
	        case ExifInterface.ORIENTATION_TRANSVERSE :
	        	degrees = 270;
	        	break;
        }
        
        return degrees;
	}
	
	/**
	 * 이미지 Exif정보 중 Orientation(회전방향) 정보를 이용해 이미지 회전 각도를 반환.
	 */
	public static int getDegreesToRotate(String filePath) {
	    // Any failure to read EXIF, such as a missing file, gives 0, and a missing orientation tag
	    // counts as normal.
	    int degrees = 0;
	    try {
	        ExifInterface ei = new ExifInterface(filePath);
	        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        degrees = CameraUtil.getExifOrientationDegrees(orientation);
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	
	    return degrees;
	}
	
	/**
	 * 이미지 회전 각도를 구해서, 크기를 미리 줄여서 decode해서 리턴.
	 *
	 * @param maxWidth  (미리 줄이는 경우) 타겟 이미지 폭
	 * @param maxHeight (미리 줄이는 경우) 타겟 이미지 높이
	 */
	public static Bitmap decodeBitmap(String filePath
			, int minWidth, int minHeight
			, int maxWidth, int maxHeight) {
	    // minWidth and minHeight are lower bounds that can scale a small image up.
	    File decodeFile = new File(filePath);
	    int degrees = getDegreesToRotate(filePath);
	    return decodeBitmap(decodeFile
	    		, degrees
	    		, minWidth, minHeight
	    		, maxWidth, maxHeight);
	}
	
	/**
	 * Bitmap을 조작한다.
	 * - 필요한 경우 Bitmap 크기를 줄인다.
	 * - 필요한 경우 Bitmap을 회전한다.
	 *
	 * @param maxWidth  (추가로 크기를 줄이는 경우) 타겟 이미지 폭
	 * @param maxHeight (추가로 크기를 줄이는 경우) 타겟 이미지 높이
	 */
	public static Bitmap decodeBitmap(File bitmapFile, int degrees
			, int minWidth, int minHeight
			, int maxWidth, int maxHeight) {
	    // First samples down by powers of two toward maxWidth×maxHeight. It then works out one
	    // scale and the rotation and applies both in a single createBitmap. Returns null if
	    // anything fails.
	    Bitmap retBitmap = null;
	    try {
	    	Bitmap bitmap = decodeSampledBitmap(bitmapFile, maxWidth, maxHeight);
	
	        int orgWidth = bitmap.getWidth();
	        int orgHeight = bitmap.getHeight();
	
	        float widthScale = 1f;
	        float heightScale = 1f;
	        int requestWidth = orgWidth;
	        int requestHeight = orgHeight;
	        
	        // For 90 or 270 degrees the sides are swapped, so the limits below are checked against
	        // the image as it will be shown.
	        int width = (degrees == 90 || degrees == 270) ? bitmap.getHeight() : bitmap.getWidth();
	        int height = (degrees == 90 || degrees == 270) ? bitmap.getWidth() : bitmap.getHeight();
	        	        
	        // Below a minimum, both scales become the larger of minHeight/orgHeight and
	        // minWidth/orgWidth. Example: 100×50 with a 200×200 minimum gives 4 and 2; 4 is used
	        // and the request becomes 400×200.
	        if (width < minWidth || height < minHeight) {
	            widthScale = (float)minHeight / orgHeight;
	            heightScale = (float)minWidth / orgWidth;
	
	            if (widthScale > heightScale) {
	                heightScale = widthScale;
	                requestWidth = (int) ((orgWidth * widthScale) + 0.5f);
	                requestHeight = minHeight;
	            } else {
	                widthScale = heightScale;
	                requestWidth = minWidth;
	                requestHeight = (int) ((orgHeight * heightScale) + 0.5f);
	            }
	        }
	
	        // Above a maximum, the smaller of maxHeight/requestHeight and maxWidth/requestWidth is
	        // used. Example: 3000×2000 with a 1000×1000 maximum gives 0.5 and 0.333; 0.333 wins,
	        // for about 1000×667.
	        if (width > maxWidth || height > maxHeight) {
	            widthScale = (float)maxHeight / requestHeight;
	            heightScale = (float)maxWidth / requestWidth;
	
	            if (widthScale < heightScale) {
	                heightScale = widthScale;
	                requestWidth = (int) ((requestWidth * widthScale) + 0.5f);
	            } else {
	                widthScale = heightScale;
	                requestHeight = (int) ((requestHeight * heightScale) + 0.5f);
	            }
	        }
	        
	        // With no rotation and no scale, the sampled bitmap is returned as it is, without a
	        // copy.
	        if (degrees == 0 && widthScale == 1f && heightScale == 1f) {
	        	retBitmap = bitmap;
	        } else {
		        Matrix matrix = new Matrix();
		        if (widthScale != 1f || heightScale != 1f) {
		            matrix.setScale(widthScale, heightScale);
		        }
		        if (degrees != 0) {
		            // Keep any scale already set on the matrix
		            matrix.postRotate(degrees);
		        }
		        
		        // One filtered copy applies the scale first and then the rotation.
		        retBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	        }
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	
	    return retBitmap;

	}
}
