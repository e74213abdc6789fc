package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.annotations.Expose;

import java.util.UUID;

import javax.inject.Inject;

/**
 * Object that represents a page of a document during scanning.
 */
public class DocumentPage implements Parcelable {
	
	protected Long mId;
	protected String mUuid;
	protected String mLocalUuid;
	@Expose protected ImageSet mImageSet;
	@Expose protected CropBounds mCropBounds;
	protected Integer mPageNumber;
	protected long mDocumentId;
	protected boolean mUploaded;
	protected boolean mDeleted;
	protected boolean mFinalized;
	
	/**
	 * Maximum age of an upload token, in milliseconds (two minutes).
	 */
	protected static final int MAX_UPLOAD_TOKEN_AGE = 1000*2*60;
	
	/** 
	 * Token required to upload this page's image.
	 */
	@Expose protected String mUploadToken;

	/** 
	 * We use this timestamp to check whether the upload token is
	 * still valid and usable based on its age.
	 */
	@Expose protected Long mUploadTokenTimestamp;
	
	/**
	 * Null until inject() runs, so save, delete, markUploaded and saveUploadDetails need injection
	 * first.
	 */
	@Inject protected DocumentManager mDocumentManager;
	
	/**
	 * Each new page gets a fresh random local UUID. The parcel constructor does not call this, so
	 * it keeps the parceled value.
	 */
	public DocumentPage() {
		this.mLocalUuid = UUID.randomUUID().toString();
	}
	
	public void save() {
		// Stores the id returned by the manager, so a first save gives this page its id.
		mId = mDocumentManager.insertOrUpdate(this);
	}
	
	public void delete() {
		mDocumentManager.delete(this);
	}
	
	/**
	 * The flag is set before the save, so the manager sees the page as uploaded.
	 */
	public void markUploaded() {
		setUploaded(true);
		mDocumentManager.saveUploaded(this);
	}
	
	public void saveUploadDetails() {
		mDocumentManager.saveUuidAndJson(this);
	}
	
	/**
	 * The first page of a document shares the document's UUID.
	 * 
	 * @return true if this is the first page and we should use the document's UUID, 
	 * false otherwise.
	 */
	public boolean useDocumentUuid() {
		// Unboxes the page number, so a page whose number is null throws NullPointerException
		// here.
		return getPageNumber() == 1;
	}
	
	/**
	 * Checks that the mUploadToken exists and that it is recent in terms
	 * of having a timestamp that is less than MAX_UPLOAD_TOKEN_AGE millis ago.
	 * @return true if the upload token is present and not stale/invalid
	 */
	public boolean isUploadTokenValid() {
		// Age is now minus timestamp in milliseconds. A token saved 119,999 ms ago is valid, and
		// one saved 120,000 ms ago is not.
		return (mUploadToken != null) && (mUploadTokenTimestamp != null) && 
				(System.currentTimeMillis() - mUploadTokenTimestamp) < MAX_UPLOAD_TOKEN_AGE;
	}	

	public void inject(InjectingApplication application) {
		application.inject(this);
	}
	
	public String toString() { 
		// IDF lists the uploaded, deleted and finalized flags, in that order.
		return "<DocumentPage uuid="+mUuid+" localUuid="+mLocalUuid+" IDF=" + mUploaded+","+mDeleted+","+mFinalized+">";
	}

	public Long getId() {
		return mId;
	}

	public void setId(Long id) {
		mId = id;
	}

	public long getDocumentId() {
		return mDocumentId;
	}

	public void setDocumentId(long documentId) {
		mDocumentId = documentId;
	}

	public String getUuid() {
		return mUuid;
	}

	public void setUuid(String uuid) {
		mUuid = uuid;
	}

	public String getLocalUuid() {
		return mLocalUuid;
	}

	public void setLocalUuid(String localUuid) {
		mLocalUuid = localUuid;
	}

	public ImageSet getImageSet() {
		return mImageSet;
	}

	public void setImageSet(ImageSet imageSet) {
		mImageSet = imageSet;
	}

	public CropBounds getCropBounds() {
		return mCropBounds;
	}

	public void setCropBounds(CropBounds cropBounds) {
		mCropBounds = cropBounds;
	}

	public Integer getPageNumber() {
		return mPageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		mPageNumber = pageNumber;
	}

	public boolean isUploaded() {
		return mUploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.mUploaded = uploaded;
	}

	public boolean isDeleted() {
		return mDeleted;
	}

	public void setDeleted(boolean deleted) {
		mDeleted = deleted;
	}

	public boolean isFinalized() {
		return mFinalized;
	}

	public void setFinalized(boolean finalized) {
		mFinalized = finalized;
	}

	public String getUploadToken() {
		return mUploadToken;
	}

	public void setUploadToken(String uploadToken) {
		mUploadToken = uploadToken;
	}

	public Long getUploadTokenTimestamp() {
		return mUploadTokenTimestamp;
	}

	public void setUploadTokenTimestamp(Long uploadTokenTimestamp) {
		mUploadTokenTimestamp = uploadTokenTimestamp;
	}

	// PARCELABLE
	
	public int describeContents() {
		return 0;
	}

	/**
	 * Only id, UUIDs, images, crop bounds and page number go into the parcel. Document id, flags
	 * and the upload token are not restored.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		if (mId != null) {
			out.writeLong(mId);
		} else {
			// -1 marks a null id, so a real id of -1 would read back as null.
			out.writeLong(-1L);
		}
		out.writeString(mUuid);
		out.writeString(mLocalUuid);
		out.writeParcelable(mImageSet, 0);
		out.writeParcelable(mCropBounds, 0);
		if (mPageNumber != null) {
			out.writeInt(mPageNumber);
		} else {
			// -1 marks a null page number, and the reader maps it back to null.
			out.writeInt(-1);
		}
	}

	public static final Parcelable.Creator<DocumentPage> CREATOR = new Parcelable.Creator<DocumentPage>() {
		public DocumentPage createFromParcel(Parcel in) {
			return new DocumentPage(in);
		}

		public DocumentPage[] newArray(int size) {
			return new DocumentPage[size];
		}
	};

	/**
	 * Must read in the same order writeToParcel writes. The document manager is not injected here.
	 */
	private DocumentPage(Parcel in) {
		mId = in.readLong();
		if (mId == -1L) {
			mId = null;
		}
		mUuid = in.readString();
		mLocalUuid = in.readString();
		mImageSet = in.readParcelable(DocumentPage.class.getClassLoader());
		mCropBounds = in.readParcelable(DocumentPage.class.getClassLoader());
		mPageNumber = in.readInt(); // autoboxes to Integer 
		if (mPageNumber == -1) {
			mPageNumber = null;
		}
	}
}
