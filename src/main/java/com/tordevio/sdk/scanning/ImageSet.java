/*
 * Records the on-device paths of a page's full image, preview and zoomable preview, plus a
 * rotation in degrees and a quality score, and serializes them through Gson and Parcels. The
 * bitmap getters decode a path and pass the result to ImageManager.rotateBitmap. The rect getters
 * read only the image bounds, swapping width and height when the rotation is not a multiple of
 * 180. The parcel writer and reader must keep the same field order.
 */
package com.tordevio.sdk.scanning;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.IOException;

/**
 * Each image here is the physical path of the image on the device.
 * 
 * imagePath = path on the device to the full image.
 */
public class ImageSet implements Parcelable {

	@Expose
	protected String imagePath;
	@Expose
	protected String previewPath;
	@Expose
	protected String zoomablePreviewPath;
	@Expose
	protected long rotation;
	@Expose
	protected float qualityScore;
	
	/**
	 * With this constructor, rotation and quality score stay 0.
	 */
	public ImageSet(String image, String preview, String zoomablePreview) {
		this.imagePath = image;
		this.previewPath = preview;
		this.zoomablePreviewPath = zoomablePreview;
	}
	
	/**
	 * The rotation is stored as given, with no normalizing into 0 to 359.
	 */
	public ImageSet(String image, String preview, String zoomablePreview, long rotation) {
		this(image, preview, zoomablePreview);
		this.rotation = rotation;
	}

	public ImageSet(String image, String preview, String zoomablePreview, long rotation, float score) {
		this(image, preview, zoomablePreview, rotation);
		this.qualityScore = score;
	}
	
	/**
	 * Get a rotated bitmap from the preview path.
	 * @return the bitmap, or null if it couldn't be decoded
	 */
	public Bitmap getPreviewBitmap() { 
		return getBitmap(previewPath);
	}
	
	/**
	 * Get a rotated bitmap from the zoomable preview path.
	 * @return the bitmap, or null if it couldn't be decoded
	 */
	public Bitmap getZoomableBitmap() { 
		return getBitmap(zoomablePreviewPath);
	}
	
	public Rect getPreviewRect() throws IOException {
		return getRect(previewPath);
	}

	public Rect getZoomablePreviewRect() throws IOException {
		return getRect(zoomablePreviewPath);
	}
	
	/**
	 * Removes the full image if its path is set, then the preview and zoomable preview files; any
	 * file already missing is skipped.
	 */
	void deleteImages() {
		if (imagePath != null) {
			File f = new File(imagePath);
			if (f.exists()) {
				f.delete();
			}
		}
		
		File f = new File(previewPath);
		if (f.exists()) {
			f.delete();
		}
		
		f = new File(zoomablePreviewPath);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Removes only the full image and leaves both previews in place.
	 */
	void deleteFullImage() {
		if (imagePath != null) {
			File f = new File(imagePath);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	public String toString() {
		return new StringBuilder().append("<ImageSet").append("  ").append("imagePath=").append(imagePath).append(" ").append("previewPath=").append(previewPath).append(" ").append("zoomablePreviewPath=").append(zoomablePreviewPath).append(" ").append("rotation=").append(rotation).append(">").toString();
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public String getPreviewPath() {
		return previewPath;
	}
	
	public String getZoomablePreviewPath() {
		return zoomablePreviewPath;
	}

	public long getRotation() {
		return rotation;
	}
	
	public void setRotation(long rotation) {
		this.rotation = rotation;
	}
	
	public float getQualityScore() {
		return qualityScore;
	}
	
	public void setQualityScore(float score) {
		this.qualityScore = score;
	}

	// Image Loading
	
	protected Bitmap getBitmap(String filePath) {
		// Decodes at full resolution with no sampling, unlike ImageManager's decode helpers, and
		// returns null when BitmapFactory cannot decode the file.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap != null) {
			return ImageManager.rotateBitmap(bitmap, getRotation());
		}
		return null;
	}
	
	protected Rect getRect(String imagePath) throws IOException {
		Rect rect = ImageManager.getImageRect(imagePath);
		// For example, a 1000x600 preview with rotation 90 returns a 600x1000 rect, while with
		// rotation 180 it stays 1000x600.
		if (rotationChangesAspectRatio()) {
			rect.set(0, 0, rect.height(), rect.width());
		}
		return rect;
	}

	protected boolean rotationChangesAspectRatio() {
		// The long is cast to int before the test, so 270 and -90 both count as changing the
		// aspect ratio.
		return ((int) getRotation()) % 180 != 0;
	}
	
	// PARCELABLE

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(imagePath);
		out.writeString(previewPath);
		out.writeString(zoomablePreviewPath);
		out.writeLong(rotation);
		out.writeFloat(qualityScore);
	}

	/**
	 * Android uses CREATOR to rebuild an ImageSet from a Parcel through the private constructor
	 * below.
	 */
	public static final Parcelable.Creator<ImageSet> CREATOR = new Parcelable.Creator<ImageSet>() {
		public ImageSet createFromParcel(Parcel in) {
			return new ImageSet(in);
		}

		public ImageSet[] newArray(int size) {
			return new ImageSet[size];
		}
	};

	private ImageSet(Parcel in) {
		this.imagePath = in.readString();
		this.previewPath = in.readString();
		this.zoomablePreviewPath = in.readString();
		this.rotation = in.readLong();
		this.qualityScore = in.readFloat();
	}
}
