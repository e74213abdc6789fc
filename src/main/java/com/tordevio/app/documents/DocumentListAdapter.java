/*
 * Adapter behind the document list, laying out one combined list of on-device Document objects and
 * server-side SentDocument entries. Rows run in this order: an optional non-clickable header, then
 * the local documents, then the sent documents, then one empty spacer row. getView picks a row
 * type from the position using mHeaderOffset and mLocalDocumentCount, and each document row reuses
 * a recycled view only when its tag holds the matching holder class. Upload progress arrives
 * through putDocumentStatus and is kept in a thread-safe map keyed by local UUID. getStatus reads
 * that map when a local row is drawn, falling back to a default status.
 */
package com.tordevio.app.documents;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentStatus;
import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class DocumentListAdapter extends InjectingArrayAdapter {

	/**
	 * Tag for debug logging of row counts and positions.
	 */
	private static final String LOG_TAG = DocumentListAdapter.class.getName();
	
	/**
	 * Set by DocumentListAdapter$$InjectAdapter; passed to NetworkImageView to fetch sent-document
	 * thumbnails.
	 */
	@Inject protected ImageLoader mImageLoader;

	/**
	 * Keyed by Document.getLocalUuid(). A ConcurrentHashMap is used because statuses are written
	 * from upload-service callbacks while rows are read during drawing.
	 */
	protected ConcurrentHashMap<String,DocumentStatus> mDocumentStatuses = new ConcurrentHashMap<String,DocumentStatus>();
    protected Context mContext;
	/**
	 * List given to the constructor; getCount and getItem index into it, and its first
	 * mLocalDocumentCount entries are local Documents.
	 */
	protected List mDocuments;
	protected LayoutInflater mInflater;
	/**
	 * Number of leading entries in mDocuments that are local Documents rather than SentDocuments.
	 */
	protected int mLocalDocumentCount;
    /**
     * Either 1 when a header row occupies position 0, or 0 otherwise; subtracted from adapter
     * positions to get list indices.
     */
    protected int mHeaderOffset;
	
	/**
	 * The documents list must hold local Documents first, followed by SentDocuments, because row
	 * types are chosen by index.
	 */
	public DocumentListAdapter(Context context, List documents, int localDocumentCount, boolean showHeader) {
		super(context, R.layout.list_item_document, documents);

        mContext = context;
		mDocuments = documents;
		mLocalDocumentCount = localDocumentCount;	
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Log.d(LOG_TAG, "Document count: " + documents.size() + ", " + localDocumentCount + ", " + showHeader);

		mHeaderOffset = showHeader ? 1 : 0;
	}
	
	/**
	 * Swaps in a new list and row split. Notify-on-change is turned off so that clear and addAll
	 * do not each trigger a redraw, leaving the single notifyDataSetChanged call at the end.
	 */
	public void updateData(List documents, int localDocumentCount, boolean showHeader) {
        mLocalDocumentCount = localDocumentCount;
		mHeaderOffset = showHeader ? 1 : 0;
		
		Log.d(LOG_TAG, "updateData; Document count: " + documents.size() + ", " + localDocumentCount + ", " + showHeader);
		
        setNotifyOnChange(false);
        clear();
        addAll(documents);
        notifyDataSetChanged();		
	}

	/**
	 * Null documents are ignored. A later status for the same UUID replaces the earlier one.
	 */
	public void putDocumentStatus(Document doc, DocumentStatus status ) {
		if ( doc != null ) {
			mDocumentStatuses.put( doc.getLocalUuid(), status );			
		}
	}
	
	public void removeDocumentStatus( Document doc ) {
		if ( doc != null ) {
			mDocumentStatuses.remove( doc.getLocalUuid() );
		}
	}
	
	/**
	 * One slot more than header plus documents, for the empty spacer row. For example, with a
	 * header and 5 documents the count is 1 + 1 + 5 = 7.
	 */
	@Override
	public int getCount() {
	    int count = mHeaderOffset + 1;

	    if (mDocuments != null) {
	        count += mDocuments.size();
	    }

	    return count;
	}

	/**
	 * Maps an adapter position to a list entry; returns null for the header (index -1) and for the
	 * trailing spacer (index equal to the size).
	 */
	@Override
	public Object getItem(int position) {
	    Object item = null;
	    
	    position -= mHeaderOffset; // bump the position up to match the list of documents
	    
	    if (position >= 0 && position < mDocuments.size()) {
    		item = mDocuments.get(position);
	    }

		return item;
	}
	
	/**
	 * The order of checks matters: the header is tested first, then the trailing spacer, then the
	 * local/remote split. For example, with a header, 2 local and 3 sent documents: position 0 is
	 * the header, positions 1–2 are local (below 2 + 1), positions 3–5 are sent, and position 6 (≥
	 * 5 + 1) is the spacer.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    if (position == 0 && mHeaderOffset > 0)
	    {
	        // Inflated fresh each call and disabled so it cannot be clicked or selected.
	        View header = mInflater.inflate(R.layout.header_document_list, null);
            header.setEnabled(false);
            header.setClickable(false);
            return header;
	    }
	    else if ( position >= mDocuments.size() + mHeaderOffset )
	    {
	    	return getEmptyView(position, convertView, parent);
	    }
		else if ( position < mLocalDocumentCount + mHeaderOffset )
		{
			return getLocalDocumentView( position, convertView, parent );
		}
		else
		{
			return getRemoteDocumentView( position, convertView, parent );
		}
	}
	
	/**
	 * Builds a blank full-width row whose height comes from R.dimen.list_empty_height, padding the
	 * end of the list. Neither position nor convertView affects the result.
	 */
	private View getEmptyView( int position, View convertView, ViewGroup parent) {
		Log.d(LOG_TAG, "getEmptyView(): " + position);
		
		LinearLayout view = new LinearLayout(mContext);

		float height = mContext.getResources().getDimension(R.dimen.list_empty_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height);
		view.setLayoutParams(params);
		
		return view;	
	}
	
	/**
	 * Reuses convertView only when its tag is a LocalViewHolder; otherwise it inflates the
	 * progress layout and caches its child views in a new holder. This keeps a recycled
	 * sent-document row from being bound as a local one.
	 */
	public View getLocalDocumentView(int position, View convertView, ViewGroup parent) {
		Log.d(LOG_TAG, "getLocalDocumentView(): " + position);
		
		if ( convertView == null  
		 	 || convertView.getTag() == null
		 	 || ! (convertView.getTag() instanceof LocalViewHolder) ) {
			convertView = mInflater.inflate(R.layout.list_item_document_progress, null);
			
			LocalViewHolder holder = new LocalViewHolder();
			holder.documentType = (TextView)convertView.findViewById( R.id.document_type );
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.loadNumberLabel = (TextView)convertView.findViewById(R.id.label_load_number);
			holder.loadNumber = (TextView)convertView.findViewById( R.id.load_number );
			holder.progressBar = (ProgressBar)convertView.findViewById( R.id.progress_upload );
			
			convertView.setTag(holder);
		}
		

		LocalViewHolder holder = (LocalViewHolder) convertView.getTag();
		// getItem subtracts the header offset, so the adapter position can be passed straight
		// through.
		Document doc = (Document)getItem(position);
		DocumentStatus status = getStatus(doc);
		holder.documentType.setText(doc.getDocumentTypeString());
		holder.status.setText(status.getDescription());

		Log.d(LOG_TAG, "Status: " + status.getDescription());
		
		// Visibility is set on both branches because a recycled view may still show the previous
		// row's load number.
		if ( doc.getLoadNumber() != null ) {
			holder.loadNumber.setVisibility(TextView.VISIBLE);
			holder.loadNumberLabel.setVisibility(TextView.VISIBLE);
			holder.loadNumber.setText( doc.getLoadNumber() );

		} else {
			holder.loadNumber.setVisibility(TextView.GONE);
			holder.loadNumberLabel.setVisibility(TextView.GONE);
		}
		
		// The bar shows the status's total progress, which is either reported by the upload
		// service or comes from getStatus's default.
		holder.progressBar.setProgress( status.getTotalProgress() );
		holder.progressBar.setVisibility( ProgressBar.VISIBLE );

		// Local rows cannot be clicked; selection only applies to sent documents.
		convertView.setEnabled(false);
		convertView.setClickable(false);

		return convertView;
	}
	
	/**
	 * Same recycling rule as local rows, keyed on RemoteViewHolder. Every optional widget is
	 * explicitly shown or hidden below, so nothing carries over from a reused view.
	 */
	public View getRemoteDocumentView(int position, View convertView, ViewGroup parent) {
		if ( convertView == null 
			 || convertView.getTag() == null
			 || ! (convertView.getTag() instanceof RemoteViewHolder) ) {
			convertView = mInflater.inflate(R.layout.list_item_document, null);
			
			RemoteViewHolder holder = new RemoteViewHolder();
			holder.thumbnail = (NetworkImageView)convertView.findViewById(R.id.image_thumbnail);
			holder.sentDate = (TextView)convertView.findViewById(R.id.sent_date);
            holder.labelLoadNumber = (TextView)convertView.findViewById(R.id.label_load_number);
            holder.loadNumber = (TextView)convertView.findViewById(R.id.load_number);
			holder.confirmationNumber = (TextView)convertView.findViewById(R.id.confirmation_number);
			holder.status = (ImageView)convertView.findViewById(R.id.icon_status);
			holder.pageCount = (TextView)convertView.findViewById(R.id.badge_page_count);
			holder.documentType = (TextView)convertView.findViewById(R.id.document_type);
            holder.rescanIcon = (ImageView)convertView.findViewById(R.id.icon_rescan);
            holder.rescanText = (TextView)convertView.findViewById(R.id.rescan_text);
            holder.lastSentTo = (TextView)convertView.findViewById(R.id.last_sent_to);
            holder.recipientContainer = (LinearLayout)convertView.findViewById(R.id.recipient_container);
            holder.recipientStatusIcon = (ImageView)convertView.findViewById(R.id.recipient_icon_status);
			convertView.setTag(holder);
		}
		
		RemoteViewHolder holder = (RemoteViewHolder) convertView.getTag();
		
		SentDocumentResponse.SentDocument doc = (SentDocumentResponse.SentDocument)getItem( position );

		// The default drawable is shown until the thumbnail URL loads through the injected
		// ImageLoader.
		holder.thumbnail.setDefaultImageResId( R.drawable.ic_holo_light_custom_content_document_large );
		holder.thumbnail.setImageUrl(doc.getThumbnailUrl(), mImageLoader );

        if (doc.getLoadNumber() == null)
        {
            holder.labelLoadNumber.setVisibility(TextView.GONE);
            holder.loadNumber.setVisibility(TextView.GONE);
        }
        else
        {
            holder.labelLoadNumber.setVisibility(TextView.VISIBLE);
            holder.loadNumber.setVisibility(TextView.VISIBLE);
            holder.loadNumber.setText(doc.getLoadNumber());
        }
		
		holder.documentType.setText(doc.getDocumentTypeString());

        // The recipient block is shown only when the document has both a history and a last
        // recipient. The recipient's email is preferred over the customer name.
        if(doc.getHistory() != null && doc.getLastSentTo() != null)
        {
            holder.recipientContainer.setVisibility(LinearLayout.VISIBLE);

            if(doc.getLastSentTo().getEmail() != null) {
                holder.lastSentTo.setText(doc.getLastSentTo().getEmail());
            } else if(doc.getLastSentTo().getCustomer() != null ) {
                holder.lastSentTo.setText(doc.getLastSentTo().getCustomer().getName());
            }

            if(doc.getLastSentTo().getLastTransmissionStatus() != null)
            {
                holder.recipientStatusIcon.setVisibility(ImageView.VISIBLE);
                // A status of "delivered" gets a green check; any other non-null status gets a red
                // cross, tinted with SRC_IN so the color replaces the icon's own.
                if(doc.getLastSentTo().getLastTransmissionStatus().equals("delivered"))
                {
                    holder.recipientStatusIcon.setImageResource(R.drawable.ic_done_small);
                    holder.recipientStatusIcon.setColorFilter(mContext.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
                }
                else
                {
                    holder.recipientStatusIcon.setImageResource(R.drawable.ic_clear_small);
                    holder.recipientStatusIcon.setColorFilter(mContext.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
                }
            }
            else
            {
                holder.recipientStatusIcon.setVisibility(ImageView.GONE);
            }
        }
        else
        {
            holder.recipientContainer.setVisibility(LinearLayout.GONE);
        }
		
		// Formats the creation time as month/day and 12-hour time, for example "3/7 2:05 PM".
		SimpleDateFormat formatter = new SimpleDateFormat("M/d h:mm a");
		holder.sentDate.setText( formatter.format(doc.getCreatedAt()) );

        // Without history, the line shows "Conf: " plus the confirmation number, or the display
        // status when there is none. With history the line is kept visible but blank.
        if ( doc.getHistory() == null ) {
            if(doc.getConfirmationNumber() != null)
            {
                holder.confirmationNumber.setVisibility(View.VISIBLE);
                holder.confirmationNumber.setText("Conf: " + doc.getConfirmationNumber());
            }
            else
            {
                holder.confirmationNumber.setText(doc.getDisplayStatus());
            }
        } else {
            holder.confirmationNumber.setVisibility(View.VISIBLE);
            holder.confirmationNumber.setText("");
        }

        // The rescan icon is always hidden. A pending rescan request instead shows the rescan text
        // and a red warning status icon.
        holder.rescanIcon.setVisibility(ImageView.GONE);
        if ( doc.getRescanRequestId() == null ) {
            holder.rescanText.setVisibility(TextView.GONE);

            // The green check status icon appears only when there is no rescan request, no
            // history, and the last transmission was "delivered"; otherwise the icon is hidden.
            if ( doc.getHistory() == null && doc.getLastSentTo() != null &&
                    "delivered".equals(doc.getLastSentTo().getLastTransmissionStatus()) ) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_done_small));
                holder.status.setColorFilter(convertView.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
            } else {
                holder.status.setVisibility(View.GONE);
            }
        } else {
            holder.rescanText.setVisibility(TextView.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_warning_small));
            holder.status.setColorFilter(convertView.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        }

		holder.pageCount.setText(doc.getNumberOfPages().toString());

		return convertView;
	}

	/**
	 * Returns the stored status for the document's UUID if one exists. Otherwise it builds a
	 * default: UNFINISHED while the document is still open, or PENDING once it is closed.
	 */
	protected DocumentStatus getStatus( Document doc ) {
		DocumentStatus docStatus = null;
		String docUuid = doc.getLocalUuid();
		if ( mDocumentStatuses.containsKey( docUuid ) ) {
			docStatus = mDocumentStatuses.get( docUuid );			
		} else {
			if ( ! doc.isClosed() ) {
				docStatus = new DocumentStatus( doc, DocumentStatus.Status.UNFINISHED );
			} else {
				docStatus = new DocumentStatus( doc, DocumentStatus.Status.PENDING );
			}
		}
		
		return docStatus;
	}
	
	/**
	 * View lookups cached in a sent-document row's tag so findViewById runs only when a row is
	 * inflated.
	 */
	static class RemoteViewHolder {
		public NetworkImageView thumbnail;
		public TextView sentDate;
        public TextView labelLoadNumber;
        public TextView loadNumber;
		public TextView confirmationNumber;
        public ImageView status;
		public TextView pageCount;
		public TextView documentType;
        public ImageView rescanIcon;
        public TextView rescanText;
        public TextView lastSentTo;
        public LinearLayout recipientContainer;
        public ImageView recipientStatusIcon;
	}

	/**
	 * View lookups cached in a local-document row's tag; the instanceof checks in the getters rely
	 * on this class differing from RemoteViewHolder.
	 */
	static class LocalViewHolder {
		public TextView documentType;
		public TextView status;
        public TextView loadNumberLabel;
        public TextView loadNumber;
		public ProgressBar progressBar;
	}
}
