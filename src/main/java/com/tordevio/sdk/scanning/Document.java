package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.tordevio.sdk.util.Customer;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Represents a group of images meant to be uploaded
 * 
 */
public class Document implements Parcelable {

  /**
   * The Document constructed here gets no injected DocumentManager, so methods that use it need
   * inject() called first.
   */
  public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
    @Override
    public Document createFromParcel(Parcel in) {
      return new Document(in);
    }

    @Override
    public Document[] newArray(int size) {
      return new Document[size];
    }
  };

  /**
   * Supplied by Dagger through inject(). It stays null for documents built with new or read from a
   * Parcel until inject() runs.
   */
  @Inject
  protected DocumentManager mDocumentManager;

  protected Long mId;

  /**
   * String from the server
   */
  protected String mUuid;

  /**
   * Locally generated UUID
   */
  protected String mLocalUuid;

  @Expose
  protected String mLoadNumber;

  @Expose
  protected String mBillOfLadingNumber;

  /**
   * Dynamic array of document type strings (send multiple types with a single document)
   */
  @Expose
  protected String[] mDocTypes;

  @Expose
  protected JsonObject mCustom;

  @Expose
  protected List<DocumentPage> mPages;

  @Expose
  protected DocumentPage mIncompletePage;

  /**
   * The page number we're rescanning. Only non-null if we're currently rescanning the pages.
   */
  @Expose
  protected Integer mRescanPageNumber;

  /**
   * These four flags are not written to the Parcel, so they read back as false.
   */
  protected boolean mClosed;

  protected boolean mInitialized;

  protected boolean mFinalized;

  protected boolean mUploaded;

  /**
   * Timestamp of the last time this Document had a file upload attempted
   */
  protected String mLastUploadAttempt;

  /**
   * The last date this Document was updated.
   */
  protected Date mLastUpdated;

  @Expose
  protected String mLoadReference;

  @Expose
  protected String mEmail;

  @Expose
  protected Integer mCustomerId;

  /**
   * The Customer the CustomerId maps to at time of send
   */
  @Expose
  protected Customer mLastSentTo;

  /**
   * Server send date time
   */
  @Expose
  protected Date mSentDate;

  /**
   * Server request ID we are responding to
   */
  @Expose
  protected String mRescanRequestId;

  /**
   * Server assigned handle for a todo
   */
  @Expose
  protected String mTodoHandle;

  /**
   * Launch URI associated with this document
   */
  @Expose
  protected String mLaunchUri;

  @Expose
  protected List<DocumentHistory> mHistory;

  public Document() {
    // Starts with an empty page list so that page operations never see null on a new document.
    mPages = new ArrayList<DocumentPage>();
  }

  public void assignLocalUuid() {
    mLocalUuid = UUID.randomUUID().toString();
  }

  /**
   * Appends mIncompletePage to the document, or puts it in place of the page being rescanned.
   * mIncompletePage must not be null.
   */
  public void completePage() {
    if (isRescanning()) {
      Log.d("eleos-mobile-sdk.scan", "Completing rescanned page.");

      // When no page has this number, the rescanned page is added without removing anything.
      int index = findPageIndexAt(mRescanPageNumber);
      Log.d("eleos-mobile-sdk.scan", "mRescanPageNumber=" + mRescanPageNumber + " mPages size=" + mPages.size()
          + " index=" + index);
      if (index >= 0) {
        // remove the existing page if it existed
        removePageWithoutSave(mPages.get(index));
      }
      // now insert the new one
      mIncompletePage.setPageNumber(mRescanPageNumber);
      // mId may still be null when rescanning a document that has never been saved.
      mIncompletePage.setDocumentId(mId);
      mIncompletePage.save();
      mPages.add(mIncompletePage);
      mIncompletePage = null;
      mRescanPageNumber = null;
      // Sorts the pages, so the page inserted at the end moves back to its own position before
      // they are renumbered.
      updatePageNumbers();
      savePages();
    }
    else {
      Log.d("eleos-mobile-sdk.scan", "Completing page.");
      // save the document first if it has no id yet
      if (mId == null) {
        // The document needs a database id before its pages can be saved with a document id.
        save(true);
      }
      // Numbering is 1-based: the new page's number is the count of pages after it is added.
      mIncompletePage.setPageNumber(mPages.size() + 1);
      mIncompletePage.setDocumentId(mId);
      mIncompletePage.save();
      mPages.add(mIncompletePage);
      savePages();
      mIncompletePage = null;
    }
  }

  /**
   * This method removes a page from a document. It will resave the other pages with updated page
   * numbers to fill in the gap left by the deleted page.
   * 
   * @param page
   * @return
   */
  public boolean removePage(DocumentPage page) {
    boolean result = removePageWithoutSave(page);
    if (result) {
      updatePageNumbers();
      savePages();
    }
    return result;
  }

  /**
   * Remove page without resaving other pages
   * 
   * @param page
   * @return
   */
  protected boolean removePageWithoutSave(DocumentPage page) {
    // Pages are matched by local UUID, not by object identity, so a copy of the page also matches.
    int index = findPageIndex(page);
    if (index > -1) {
      mPages.remove(index);
      page.delete();
      return true;
    }
    return false;
  }

  /**
   * Moves a page up in the list and shifts the page above it down.
   * 
   * @param page
   * @return true if the operation succeeds and false if the operation fails (page is already first)
   */
  public boolean movePageUp(DocumentPage page) {
    // Renumbers the pages first so that they run from 1 to n with no gaps, which the swap below
    // relies on.
    updatePageNumbers();
    int pageNum = page.getPageNumber();
    int newPageNum = pageNum - 1;
    // Page 1 cannot move up; the check runs after renumbering, so it sees the updated number.
    if (pageNum < 2) {
      return false;
    }

    // swap with the page currently at the target position
    DocumentPage other = getPageAt(newPageNum);
    if (other != null) {
      other.setPageNumber(pageNum);
    }
    page.setPageNumber(newPageNum);
    savePages();
    return true;
  }

  /**
   * Moves a page down in the list and shifts the page below it up.
   * 
   * @param page
   * @return true if the operation succeeds and false if the operation fails (page is already last)
   */
  public boolean movePageDown(DocumentPage page) {
    updatePageNumbers();
    int pageNum = page.getPageNumber();
    int newPageNum = pageNum + 1;
    // The last page, whose number equals the page count, cannot move down.
    if (pageNum >= mPages.size()) {
      return false;
    }

    // swap with the page currently at the target position
    DocumentPage other = getPageAt(newPageNum);
    if (other != null) {
      other.setPageNumber(pageNum);
    }
    page.setPageNumber(newPageNum);
    savePages();
    return true;
  }

  /**
   * Not implemented; always returns null.
   * 
   * @return
   */
  public DocumentPage replacePage() {
    return null;
  }

  /**
   * @return an instance of this Document that has just been retrieved from the database
   */
  public Document refind() {
    if (mId != null) {
      // Passes true to findDocument; see DocumentManager for what that flag selects.
      return mDocumentManager.findDocument(mId, true);
    }
    return null;
  }

  /**
   * Not implemented. Use refind instead.
   * 
   * @throws UnsupportedOperationException
   */
  public void refresh() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  public void refreshPages() {
    // Pages are unloaded before they are loaded again so that the new list is read fresh and not
    // served from the manager's cache.
    mDocumentManager.unloadPages(this);
    mPages = mDocumentManager.getPages(this);
  }

  public boolean isRescanning() {
    return mRescanPageNumber != null;
  }

  public void save() {
    save(false);
  }

  public void savePages() {
    // New pages, which have no id, are saved in full. Pages that already exist only get their
    // number and document id updated.
    for (DocumentPage page : mPages) {
      if (page.getId() == null) {
        page.save();
      }
      else {
        mDocumentManager.savePageNumberAndDocumentId(page);
      }
    }
  }

  public void save(boolean cascade) {
    // insertOrUpdate returns the row id, which is then stored, so the first save assigns mId.
    mId = mDocumentManager.insertOrUpdate(this);
    if (cascade) {
      savePages();
    }
  }

  public void saveJson() {
    mDocumentManager.updateJson(this);
  }

  public void inject(InjectingApplication application) {
    application.inject(this);
  }

  // #############################################################################################
  //
  // Helper Methods
  //
  // #############################################################################################

  protected void updatePageNumbers() {
    // This loop only writes log output.
    for (int i = 0; i < mPages.size(); i++) {
      Log.d("eleos-mobile-sdk.scan", "index=" + i + " page number=" + mPages.get(i).getPageNumber());
    }

    Log.d("eleos-mobile-sdk.scan", "Sorting pages");
    Collections.sort(mPages, new Comparator<DocumentPage>() {
      @Override
      public int compare(DocumentPage page1, DocumentPage page2) {
        // Subtraction is safe here because page numbers are small and positive. The comparator
        // unboxes page numbers, so a null page number throws.
        return page1.getPageNumber() - page2.getPageNumber();
      }
    });

    // Renumbers the pages 1 to n in sorted order, which closes any gaps and breaks any duplicates.
    for (int i = 1; i <= mPages.size(); i++) {
      Log.d("eleos-mobile-sdk.scan", "Setting page[" + (i - 1) + "] to page number " + i);
      mPages.get(i - 1).setPageNumber(i);
    }
  }

  protected int findPageIndex(DocumentPage page) {
    int index = -1;
    for (int i = 0; i < mPages.size(); i++) {
      // When local UUIDs are duplicated, the last matching index is returned.
      if (mPages.get(i).getLocalUuid().equals(page.getLocalUuid())) {
        index = i;
      }
    }
    return index;
  }

  protected DocumentPage getPageAt(int pageNum) {
    DocumentPage result = null;
    for (int i = 0; i < mPages.size(); i++) {
      // When page numbers are duplicated, the last match wins, and it returns null when no page
      // has the number.
      if (mPages.get(i).getPageNumber().intValue() == pageNum) {
        result = mPages.get(i);
      }
    }
    return result;
  }

  protected int findPageIndexAt(int pageNum) {
    int index = -1;
    for (int i = 0; i < mPages.size(); i++) {
      if (mPages.get(i).getPageNumber().intValue() == pageNum) {
        index = i;
      }
    }
    return index;
  }

  // #############################################################################################
  //
  // Developer Methods
  //
  // #############################################################################################

  /**
   * Returns the doc types joined with commas, or "Document" if there are none
   * 
   * @return
   */
  public String getDocumentTypeString() {
    if (mDocTypes != null) {
      String docTypesString = TextUtils.join(", ", mDocTypes);
      // An array whose entries are all empty joins to an empty string and also falls back to
      // "Document".
      if (!TextUtils.isEmpty(docTypesString)) {
        return docTypesString;
      }
    }
    return "Document";
  }

  public Long getId() {
    return mId;
  }

  public void setId(Long id) {
    mId = id;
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

  public void setLocalUuid(String uuid) {
    mLocalUuid = uuid;
  }

  public List<DocumentPage> getPages() {
    return mPages;
  }

  public void setPages(List<DocumentPage> pages) {
    mPages = pages;
  }

  public String getLoadNumber() {
    return mLoadNumber;
  }

  public void setLoadNumber(String loadNumber) {
    mLoadNumber = loadNumber;
  }

  public String getBillOfLadingNumber() {
    return mBillOfLadingNumber;
  }

  public void setBillOfLadingNumber(String billOfLadingNumber) {
    mBillOfLadingNumber = billOfLadingNumber;
  }

  public String getEmail() {
    return mEmail;
  }

  public void setEmail(String email) {
    mEmail = email;
  }

  public Integer getCustomerId() {
    return mCustomerId;
  }

  public void setCustomerId(Integer customerId) {
    mCustomerId = customerId;
  }

  public String getLoadReference() {
    return mLoadReference;
  }

  public void setLoadReference(String loadReference) {
    mLoadReference = loadReference;
  }

  public String[] getDocTypes() {
    return mDocTypes;
  }

  public void setDocTypes(String[] docTypes) {
    mDocTypes = docTypes;
  }

  public DocumentPage getIncompletePage() {
    return mIncompletePage;
  }

  public void setIncompletePage(DocumentPage incompletePage) {
    mIncompletePage = incompletePage;
  }

  public Integer getRescanPageNumber() {
    return mRescanPageNumber;
  }

  public void setRescanPageNumber(Integer rescanPageNumber) {
    mRescanPageNumber = rescanPageNumber;
  }

  public void clearRescanPageNumber() {
    mRescanPageNumber = null;
  }

  public JsonObject getCustom() {
    return mCustom;
  }

  public void setCustom(JsonObject custom) {
    mCustom = custom;
  }

  public boolean isClosed() {
    return mClosed;
  }

  public void setClosed(boolean isClosed) {
    mClosed = isClosed;
  }

  public boolean isInitialized() {
    return mInitialized;
  }

  public void setInitialized(boolean isInitalized) {
    mInitialized = isInitalized;
  }

  public boolean isFinalized() {
    return mFinalized;
  }

  public void setFinalized(boolean isFinalized) {
    mFinalized = isFinalized;
  }

  public boolean isUploaded() {
    return mUploaded;
  }

  public void setUploaded(boolean isUploaded) {
    mUploaded = isUploaded;
  }

  public String getLastUploadAttempt() {
    return mLastUploadAttempt;
  }

  public void setLastUploadAttempt(String attempt) {
    mLastUploadAttempt = attempt;
  }

  public Date getLastUpdated() {
    return mLastUpdated;
  }

  public void setLastUpdated(Date date) {
    mLastUpdated = date;
  }

  public void setAttempted() {
    // Stored as epoch milliseconds in text form.
    mLastUploadAttempt = String.valueOf(System.currentTimeMillis());
  }

  public Date getSentDate() {
    return mSentDate;
  }

  public void setSentDate(Date date) {
    mSentDate = date;
  }

  public String getRescanRequestId() {
    return mRescanRequestId;
  }

  public void setRescanRequestId(String id) {
    mRescanRequestId = id;
  }

  public String getTodoHandle() {
    return mTodoHandle;
  }

  public void setTodoHandle(String value) {
    mTodoHandle = value;
  }

  public boolean isTodoDoc() {
    return mTodoHandle != null && mTodoHandle.length() > 0;
  }

  public void setLastSentTo(Customer customer) {
    mLastSentTo = customer;
  }

  public Customer getLastSentTo() {
    return mLastSentTo;
  }

  public void setLaunchUri(String launchUri) {
    this.mLaunchUri = launchUri;
  }

  public String getLaunchUri() {
    return mLaunchUri;
  }

  // #############################################################################################
  //
  // Parcelable methods
  //
  // #############################################################################################

  @Override
  public String toString() {
    String s = "<Document " + "uuid=" + mUuid;
    s += " localUuid=" + mLocalUuid;
    s += " loadNumber=" + mLoadNumber;
    s += " docTypes=" + getDocumentTypeString();
    s += " loadReference=" + mLoadReference;
    s += " email=" + mEmail;
    s += " launch_uri=" + mLaunchUri;
    s += " pages=" + mPages.size();
    // The flags appear in the order Initialized, Uploaded, Closed, Finalized.
    s += " IUCF=" + mInitialized + "," + mUploaded + "," + mClosed + "," + mFinalized;
    s += ">";
    return s;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The field order here must match the Parcel constructor exactly. Adding a field means adding it
   * at the same position in both places.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    // long id
    out.writeLong(mId == null ? -1L : mId);
    // string uuid
    out.writeString(mUuid);
    // string localUuid
    out.writeString(mLocalUuid);
    // string loadNumber
    out.writeString(mLoadNumber);
    // string billOfLadingNumber
    out.writeString(mBillOfLadingNumber);
    // list<string> docTypes
    out.writeStringArray(mDocTypes);
    // custom map
    Gson gson = new Gson();
    // A null mCustom is written as the JSON text "null".
    out.writeString(gson.toJson(mCustom));
    // list<DocumentPage> pages
    out.writeTypedList(mPages);
    // DocumentPage incompletePage
    out.writeParcelable(mIncompletePage, 0);
    // Integer rescanPageNumber
    out.writeValue(mRescanPageNumber);
    // String rescanRequestId
    out.writeString(mRescanRequestId);
    // String todoHandle
    out.writeString(mTodoHandle);
    // string reference
    out.writeString(mLoadReference);
    // date lastUpdated
    out.writeLong(mLastUpdated == null ? new Date().getTime() : mLastUpdated.getTime());
    // String email
    out.writeString(mEmail);
    // Integer customerId
    out.writeInt(mCustomerId == null ? -1 : mCustomerId);
    // Customer lastSentTo
    out.writeParcelable(mLastSentTo, 0);
    // DocumentHistory list
    out.writeTypedList(mHistory);
    // String launch_uri
    out.writeString(mLaunchUri);
  }

  private Document(Parcel in) {
    // long mId
    Long id = in.readLong();
    if (id != -1) {
      mId = id;
    }
    // string mUuid
    mUuid = in.readString();
    // string mLocalUuid
    mLocalUuid = in.readString();
    // string mLoadNumber
    mLoadNumber = in.readString();
    // string mBillOfLadingNumber
    mBillOfLadingNumber = in.readString();
    // string array mDocTypes
    mDocTypes = in.createStringArray();
    // JsonObject mCustom
    try {
      // A malformed custom JSON string leaves mCustom null instead of failing the whole unparcel.
      Gson gson = new Gson();
      mCustom = gson.fromJson(in.readString(), JsonObject.class);
    }
    catch (Exception e) {
      mCustom = null;
    }
    // List mPages
    mPages = in.createTypedArrayList(DocumentPage.CREATOR);
    // DocumentPage incompletePage
    mIncompletePage = in.readParcelable(Document.class.getClassLoader());
    // Integer rescanPageNumber
    mRescanPageNumber = (Integer) in.readValue(Integer.class.getClassLoader());
    // String rescanRequestId
    mRescanRequestId = in.readString();
    // String todoHandle
    mTodoHandle = in.readString();
    // string mLoadReference
    mLoadReference = in.readString();
    // date mLastUpdated
    mLastUpdated = new Date(in.readLong());
    // String email
    mEmail = in.readString();
    // Integer customerId
    Integer c = in.readInt();
    mCustomerId = c == -1 ? null : c;
    // Customer lastSentTo
    mLastSentTo = in.readParcelable(Customer.class.getClassLoader());
    // DocumentHistory list
    mHistory = in.createTypedArrayList(DocumentHistory.CREATOR);
    // String launch_uri
    mLaunchUri = in.readString();
  }
}
