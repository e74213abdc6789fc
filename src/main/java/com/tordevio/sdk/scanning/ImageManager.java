package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Provides resource abstractions for dealing with images,
 * including rotation.
 */
public class ImageManager {

	static {
		// Native libraries must load before scoreImageQuality or scoreImageQualityFromPath is
		// called. A missing library fails class initialization.
		System.loadLibrary("opencv_java3");
		System.loadLibrary("image-score");
	}

	public static void rotateImage(String path, float theta) throws IOException {
		// Only positive angles above 0.001 rotate, so zero and negative angles leave the file
		// untouched.
		if (theta > 0.001) {
			System.gc();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			Bitmap inBitmap = BitmapFactory.decodeFile(path, options);
			Bitmap outBitmap = rotateBitmap(inBitmap, theta);
			// The input is recycled before saving. rotateBitmap returns a separate rotated bitmap,
			// so the output is still intact when it gets saved.
			inBitmap.recycle();
			saveBitmap(outBitmap, path);
			outBitmap.recycle();
			System.gc();
		}
	}
	
	/**
	 * Immutable and mutable bitmaps both get a new rotated copy sized to the rotated bounds.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float theta) {
		// A new bitmap is created, since rotation can change the dimensions
		Matrix matrix = new Matrix();
		matrix.setRotate(theta);
		
		if (!bitmap.isMutable()) {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} else {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
	}

	/**
	 * Copies the pixels through a memory-mapped temp file so the original can be recycled before
	 * the mutable copy is allocated. Both never sit on the heap together.
	 */
	public static Bitmap ensureMutable(Bitmap bitmap, Context context) throws IOException {
		// Only rejig the bitmap if the bitmap isn't mutable
		if (!bitmap.isMutable()) {
			File tempFile = File.createTempFile("tempBitmap", "tmp", context.getCacheDir());
			RandomAccessFile rndaf = null;
			MappedByteBuffer mbb = null;
			FileChannel fc = null;
			try {
				rndaf = new RandomAccessFile(tempFile, "rw");
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				Bitmap.Config type = bitmap.getConfig();
				fc = rndaf.getChannel();
				// Sizes the map at 4 bytes per pixel. A 1000x800 bitmap maps 3,200,000 bytes.
				mbb = fc.map(FileChannel.MapMode.READ_WRITE, 0, w * h * 4);
				bitmap.copyPixelsToBuffer(mbb);
				bitmap.recycle();
				// Must come after recycle(), which is the point of the temp file.
				bitmap = Bitmap.createBitmap(w, h, type);
				((Buffer) mbb).position(0);
				bitmap.copyPixelsFromBuffer(mbb);
			} finally {
				if (fc != null) { fc.close(); }
				if (rndaf != null) { rndaf.close(); }
				// The temp file is deleted whether or not the copy succeeded.
				if (tempFile != null && tempFile.exists()) { tempFile.delete(); }
			}
		}
		
		return bitmap;
	}

	public static Rect getImageRect(String dataPath) throws IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dataPath, options);
		
		// Only bounds are decoded. An unreadable file leaves the options unfilled, so the result
		// is whatever outWidth and outHeight hold.
		return new Rect(0, 0, options.outWidth, options.outHeight);
	}
	
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		// The default JPEG quality is 60. The file is overwritten.
		saveBitmap(bitmap, path, 60);
	}
	
	public static void saveBitmap(Bitmap bitmap, String path, int quality) throws IOException {
		File file = new File(path);

		FileOutputStream out;
		
		out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			// The stream is closed even if compress throws.
			out.close();
		}
	}
	
	/**
	 * Example of how we decode our byte arrays into bitmaps across the SDK,
	 * so we're consistent if these methods change in the future.
	 * 
	 * The advice around decoding bitmaps is to downsize pre-allocation
	 * using the inSampleSize option.
	 * 
	 * @param array the byte array of the image
	 * @param maxWidth maximum allowable output width
	 * @param maxHeight maximum allowable output height
	 * @return the decoded Bitmap image
	 */
	public static Bitmap decodeByteArray(byte[] array, Integer maxWidth, Integer maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass only reads dimensions, so it allocates no pixels.
		BitmapFactory.decodeByteArray(array, 0, array.length, options);
        
		int sampleSize = ImageManager.calculateInSampleSize(options, maxWidth, maxHeight);
        
        BitmapFactory.Options newOptions = new BitmapFactory.Options();
        newOptions.inSampleSize = sampleSize;
        newOptions.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, newOptions);
		
		// Dereferences the result, so data that cannot be decoded throws NullPointerException
		// here.
		Log.v("eleos-mobile-sdk.scan", "Decoded a byte array using scale " + sampleSize + " is now: " + bitmap.getWidth() + "x" + bitmap.getHeight());
		return bitmap;
	}

	/**
	 * Example of how we decode our files into bitmaps across the SDK.
	 *
	 * Decode with inJustDecodeBounds=true to check dimensions
	 * Calculate inSampleSize
	 * Decode bitmap with inSampleSize set
	 * 
	 * Native allocation of large Bitmaps in BitmapFactory can push us over
	 * our memory heap limit, so we make use of the inSampleSize option.
	 * Only decode as much as you need to display!
	 * 
	 * @param file the file containing the image.
	 * @param maxWidth maximum allowable output width
	 * @param maxHeight maximum allowable output height
	 * @return the decoded Bitmap image, or null if the file couldn't be read
	 */
	public static Bitmap decodeFile(File file, Integer maxWidth, Integer maxHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Each stream is closed only on success. An IOException in between leaves it open.
			FileInputStream fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
	        
			// Unboxes maxWidth and maxHeight, so passing null throws NullPointerException.
			int sampleSize = ImageManager.calculateInSampleSize(options, maxWidth, maxHeight);
	        
	        BitmapFactory.Options newOptions = new BitmapFactory.Options();
	        newOptions.inSampleSize = sampleSize;
	        
		    FileInputStream fis2 = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis2, null, newOptions);
			fis2.close();
		} catch (IOException e) {
			// Unreadable file: fall through and return null.
		}
		
		return bitmap;
	}

	/**
	 * Helper method for calculating the inSampleSize.
	 * 
	 * @param options the BitmapFactory options containing image options
	 * @param maxWidth maximum allowable output width
	 * @param maxHeight maximum allowable output height
	 * @return the sample size of use
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight)
{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		// Rounds each ratio and takes the larger. A 4000x3000 image at 1080x1920 gives
		// round(3.70)=4 and round(1.56)=2, so the sample size is 4. Rounding can give a result
		// slightly larger than the maximum.
		if (height > maxHeight || width > maxWidth) {
			final int heightSample = Math.round((float) height / (float) maxHeight);
			final int widthSample = Math.round((float) width / (float) maxWidth);
				inSampleSize = heightSample > widthSample ? heightSample : widthSample;
		}
		return inSampleSize;
	}

	/**
	 * Get the bitmap from a given imageset. This can either be the full image (if possible)
	 * or a preview. In any case, rotate it.
	 * 
	 * Native allocation of large Bitmaps in BitmapFactory can push us over
	 * our memory heap limit, so we make use of the inSampleSize option.
	 * 
	 * @param context that context to use
	 * @param imageSet the set of images to work with
	 * @return the loaded bitmap, if it doesn't outofmemory on us.
	 */
	public static Bitmap getBitmap(Context context, ImageSet imageSet) {
		return getBitmap(context, imageSet, 1);
	}
	
	/**
	 * Get the bitmap from a given imageset. This can either be the full image (if possible)
	 * or a preview. In any case, rotate it.
	 * 
	 * Mainline for the {@linkplain ImageManager#getBitmap(Context, ImageSet)}
	 * @param context the context to use
	 * @param imageSet the set of images to work with
	 * @param scale multiplier applied to the display size to get the maximum
	 * size of the decoded full image. 1 = display size.
	 * @return the loaded bitmap, if it doesn't outofmemory on us.
	 */
	public static Bitmap getBitmap(Context context, ImageSet imageSet, int scale) {
		Bitmap bitmap = null;

		if (imageSet == null) { return null; }
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int maxWidth = d.getWidth();
		int maxHeight = d.getHeight();
		
		Bitmap tempBitmap = null;
		int retryCount = 0;
		// Tries up to 11 times. Each pass tries the full image at display size times scale, then
		// falls back to the preview.
		while (bitmap == null && retryCount <= 10) {
			try {
				try {
					// Hit the full image
					tempBitmap = ImageManager.decodeFile(imageSet.getImagePath(), maxWidth*scale, maxHeight*scale);
					if (tempBitmap != null) {
						bitmap = rotateBitmap(tempBitmap, imageSet.getRotation());
					} else {
						// A null decode is treated like running out of memory so that the preview
						// fallback runs.
						throw new OutOfMemoryError("ohcrap");
					}
				} catch (OutOfMemoryError e) {
					Log.v("eleos-mobile-sdk.scan", "Falling back while loading image due to memory constraints.");
					// Recycle the temp for later
					if (tempBitmap != null) {
						tempBitmap.recycle();	
						tempBitmap = null;
					}
					// Rescale down to preview
					tempBitmap = ImageManager.decodeFile(imageSet.getPreviewPath(), maxWidth, maxHeight);
					if (tempBitmap != null) {
						bitmap = rotateBitmap(tempBitmap, imageSet.getRotation());
					} else {
						throw new OutOfMemoryError("bummer");
					}
				}
			} catch (OutOfMemoryError e) {
				// If we fail while decompressing the image twice with OOMs, just 
				// retry after waiting for the garbage collector to free up memory.
				Log.v("eleos-mobile-sdk.scan", "WAIT FOR THE GARBAGE COLLECTION...");
				try {
					// Waits half a second before the next attempt to give the garbage collector
					// time to free memory.
					Thread.sleep(500);
				} catch (Exception ex) {
					// Do Nothing
				}
			}
			retryCount++;
		}
		if (bitmap == null) {
			// After all retries fail, this reports out of memory even when the cause was files
			// that could not be read.
			throw new OutOfMemoryError("Exceeded retry count loading image.");
		}
		
		return bitmap;
	}
	
	/**
	 * Example of how we decode our files into bitmaps across the SDK.
	 *
	 * Decode with inJustDecodeBounds=true to check dimensions
	 * Calculate inSampleSize
	 * Decode bitmap with inSampleSize set
	 * 
	 * Native allocation of large Bitmaps in BitmapFactory can push us over
	 * our memory heap limit, so we make use of the inSampleSize option.
	 * Only decode as much as you need to display!
	 * 
	 * @param path the file containing the image.
	 * @param maxWidth maximum allowable output width
	 * @param maxHeight maximum allowable output height
	 * @return the decoded Bitmap image
	 */
	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		BitmapFactory.decodeFile(path, options);
		
		options.inSampleSize = ImageManager.calculateInSampleSize(options, maxWidth, maxHeight);

		Log.v("eleos-mobile-sdk.scan", "Decoding " + path + " to " + maxWidth + "x" + maxHeight);

		// The bounds-only flag must be cleared, or the second decode returns no bitmap.
		options.inJustDecodeBounds = false;	
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		
		return bitmap;
	}

	public native float scoreImageQuality(Bitmap bmp);
	public native float scoreImageQualityFromPath(String path);
}
