/*
 * Reads a single barcode from encoded image bytes off the main thread, and can first write those
 * bytes to a timestamped JPEG file in a subfolder of the public Pictures directory. doInBackground
 * saves the file if asked, checks the detector, decodes the bytes to a Bitmap, wraps it in a Frame
 * and runs detection. The result is the raw value when exactly one barcode is found, the
 * DETECTOR_NOT_OPERATIONAL marker when the detector is missing or not operational, and null
 * otherwise.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BarcodeTask extends AsyncTask<Void, Void, String> {

    /**
     * Returned instead of a barcode value so callers can tell a missing or unready detector apart
     * from nothing found, which yields null.
     */
    public static final String DETECTOR_NOT_OPERATIONAL = "DETECTOR_NOT_OPERATIONAL";
    private static final String LOG_TAG = BarcodeTask.class.getName();

    protected boolean mWriteToFile;
    protected byte[] mData;
    protected BarcodeDetector mDetector;

    public BarcodeTask(byte[] data, BarcodeDetector detector, boolean writeToFile) {
        mData = data;
        mDetector = detector;
        mWriteToFile = writeToFile;
    }

    @Override
    protected String doInBackground(Void... params) {
        byte[] data = mData;

        if (mWriteToFile) {
            // The save runs before the detector check, so the image is written even when detection
            // cannot run.
            saveImageToMedia(data);
        }

        if (mDetector == null || !mDetector.isOperational()) {
            Log.w(LOG_TAG, "BarcodeDetector is not operational.");
            return DETECTOR_NOT_OPERATIONAL;
        }

        Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        Log.d(LOG_TAG, "Bitmap: " + imageBitmap.getWidth() + ", " + imageBitmap.getHeight());

        Frame frame = new Frame.Builder().setBitmap(imageBitmap).build();

        SparseArray<Barcode> barcodes = mDetector.detect(frame);
        // The bitmap is recycled right after detection because nothing later reads its pixels.
        imageBitmap.recycle();
        String barcodeValue = null;
        // Only a single match counts; zero or several barcodes both leave the value null and
        // differ only in the log message.
        if (barcodes != null && barcodes.size() == 1 ) {
            Barcode barcode = barcodes.valueAt(0);

            Log.d(LOG_TAG, "Bounding box: " + barcode.getBoundingBox());

            barcodeValue = barcode.rawValue;
        } else if (barcodes != null && barcodes.size() == 0) {
            Log.d(LOG_TAG, "No barcodes found.");
        } else if (barcodes != null && barcodes.size() > 1) {
            Log.d(LOG_TAG, "Multiple barcodes found.");
        } else {
            Log.d(LOG_TAG, "Barcodes result null");
        }
        return barcodeValue;
    }


    private void saveImageToMedia(byte[] imageData) {
        File pictureFile = getOutputMediaFile();
        // Null means the folder was missing and could not be created, so the write is skipped.
        if (pictureFile == null) {
            Log.d(LOG_TAG,
                    "Error creating media file, check storage permissions: ");
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(imageData);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(LOG_TAG, "Error accessing file: " + e.getMessage());
        }
    }

    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Eleos");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Eleos", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name has one-second resolution, so two saves within the same second get the same
        // path.
        return new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
    }
}
