/*
 * Turns image bytes, read from a content Uri or passed in directly, into an ImageSet of three JPEG
 * files in the activity's files directory: the untouched bytes, a screen-sized preview and a
 * larger zoomable copy. fromUri buffers the whole stream in memory and hands it to fromBytes, then
 * reads the EXIF rotation back from the saved full-size file. The activity supplies the content
 * resolver, the display metrics and the storage directory.
 */
package com.tordevio.sdk.scanning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageSetFactory {
    protected Activity activity;

    public ImageSetFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps the EXIF orientation tag of the file at the set's image path to degrees: only normal,
     * 90, 180 and 270 are mapped, and any other tag value logs and yields 0. Any exception also
     * yields 0, including a missing tag (parseInt on null throws) or an unreadable file, so
     * callers never see a failure.
     */
    protected long getExifOrientation(ImageSet set) {

    	try {
	        ExifInterface exif = new ExifInterface(set.getImagePath());
	        String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	    	int exifValue = Integer.parseInt(exifOrientation);
	    	Log.v("eleos-mobile-sdk.scan", "Got EXIF orientation value of '" + exifValue + "'");
	    	long rot = 0;
	    	switch (exifValue) {
	    	case ExifInterface.ORIENTATION_NORMAL:rot = 0;break;
	    	case ExifInterface.ORIENTATION_ROTATE_180:rot = 180;break;
	    	case ExifInterface.ORIENTATION_ROTATE_90:rot = 90;break;
	    	case ExifInterface.ORIENTATION_ROTATE_270:rot = 270;break;
	    	default:Log.e("eleos-mobile-sdk.scan", "Unknown EXIF orientation: " + exifValue);rot = 0;break;
	    	}
			return rot;
	
    	} catch (Exception e) {
    		Log.e("eleos-mobile-sdk.scan", "Error retrieving EXIF orientation", e);
    		e.printStackTrace();
    		return 0;
    	}

    }
    
    public ImageSet fromUri(Uri imageUri)
        throws FileNotFoundException, IOException
    {
        InputStream is = activity
            .getBaseContext()
            .getContentResolver()
            .openInputStream(imageUri);
        
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        // read returns -1 at end of stream, and only n bytes are copied because the last chunk is
        // usually partial.
        while ((n = is.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        is.close();
        ImageSet outSet = fromBytes(buf.toByteArray());
        buf.close();
        
        // Must follow fromBytes, because the EXIF data is read from the file that fromBytes wrote.
        outSet.setRotation(getExifOrientation(outSet));

        return outSet;
    }

    public ImageSet fromBytes(byte[] bytes)
        throws FileNotFoundException, IOException
    {
        // The screen size sets the decode targets for both the preview and the zoomable copy.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // A random UUID prefixes all three names so repeated scans never overwrite each other,
        // giving "<uuid>.jpg", "<uuid>-preview.jpg" and "<uuid>-zoomable.jpg".
        String uuid = UUID.randomUUID().toString();
        File imageFile = new File(activity.getFilesDir(), uuid + ".jpg");
        String path = imageFile.getPath();
        String previewPath = new File(activity.getFilesDir(), uuid + "-preview.jpg").getPath();
        String zoomablePath = new File(activity.getFilesDir(), uuid + "-zoomable.jpg").getPath();

        // The original bytes are stored unchanged, so their EXIF data stays readable by
        // getExifOrientation.
        FileOutputStream fout = new FileOutputStream(imageFile);
        fout.write(bytes);
        fout.flush();
        fout.close();

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // On a 1080x1920 screen either side exceeds 1000, so the preview targets 540x960; an
        // 800x480 screen keeps its full size.
        if (width > 1000 || height > 1000) {
            Log.v("eleos-mobile-sdk.scan", "Using half-size preview image.");
            width = width / 2;
            height = height / 2;
        }
        Bitmap b = ImageManager.decodeByteArray(bytes, width, height);
        ImageManager.saveBitmap(b, previewPath, 90);
        // The first bitmap is released before the second decode so the two are never held in
        // memory together; System.gc is only a hint.
        b.recycle();
        b = null;
        System.gc();
        Log.v("eleos-mobile-sdk.scan", String.format("I think this screen is %sx%s", displayMetrics.widthPixels, displayMetrics.heightPixels));
        // Uses the unhalved metrics, so a 1080x1920 screen gives a 2160x3840 target whatever the
        // preview size was.
        b = ImageManager.decodeByteArray(bytes, displayMetrics.widthPixels * 2, displayMetrics.heightPixels * 2);
        ImageManager.saveBitmap(b, zoomablePath, 90);
        b.recycle();
        b = null;
        System.gc();

        return new ImageSet(path, previewPath, zoomablePath);
    }
}
