package com.tordevio.sdk.scanning;

import android.util.Log;

/**
 * Represents the status of a document while scanning. We
 * store the current progress (in percent) here so we can
 * display it.
 */
public class DocumentStatus
{
	private static final String LOG_TAG = DocumentStatus.class.getName();
	
	protected Status mStatus;
	protected int mCurrentPage;
	protected int mProgress;
	protected Document mDocument;
	
	public enum Status
	{
		PENDING, PREPARING, UPLOADING, ERROR, UNFINISHED, DONE
	}
	
	public DocumentStatus(Document document, Status status)
	{
		this(document, status, 0, 0);
	}
	
	public DocumentStatus(Document document, Status status, int progress, int currentPage)
	{
		mDocument = document;
		mStatus = status;
		mCurrentPage = currentPage;
		mProgress = progress;
	}
	
	/**
	 * Total progress is preparing time (10%) + page uploads (80% / total pages) + confirming upload time (10%)
	 * @return total progress percent of document, in percent (0-100).
	 */
	public int getTotalProgress() {
		// Gives 0 when the document has no pages. This also avoids dividing by zero.
		double total = 0;
		int size = mDocument.getPages().size();
		if (size > 0) {
			double percentagePerPage = 80.0/size;
			// The 10% preparing share counts once any page has started.
			total += mCurrentPage > 0 ? 10 : 0;
			// Finished pages come before the current one. With 4 pages at 20% each, page 3 at 50%
			// gives 10 + 40 + 10 = 60.
			total += Math.max(mCurrentPage - 1, 0) * percentagePerPage;
			if (mProgress > 0) {
				total += (mProgress/100.0f)*percentagePerPage;
			}
			// The last 10% is added only in DONE.
			total += mStatus == Status.DONE ? 10 : 0;
			Log.d(LOG_TAG, "Total Progress: progress: " + mProgress + ", current page: " + mCurrentPage + ", pageWeight: " + percentagePerPage + ", total: " + ((int) total));
		}
		// Truncates, so 59.9 shows as 59.
		return (int) total;
	}
	
	public String getDescription()
	{
		switch (mStatus)
		{
			case PENDING:
				return "Pending";
			case PREPARING:
				return "Preparing document";
			case UPLOADING:
				return "Uploading: " + getTotalProgress() + "% (page " + mCurrentPage + " of " + mDocument.getPages().size() + ")";
			case UNFINISHED:
				return "Not yet completed. Press here to send.";
			case ERROR:
				return "Error";
			case DONE:
				return "Sent";
			default:
				return "Unknown";
		}
	}
	
	public int getProgress()
	{
		return mProgress;
	}
}
