package com.tordevio.app.scanning;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.DocumentType;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.scanning.CropImageView;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A fragment representing an editable list of pages.
 * 
 * Activities using fragments of this type should implement the {@link OnFragmentInteractionListener} interface.
 */
public class PageListFragment extends InjectingListFragment
{
    private static final String LOG_TAG = PageListFragment.class.getName();
    protected static final String ARG_DOCUMENT = "ARG_DOCUMENT";
    
    protected Document              mDocument;
    /**
     * Image views whose thumbnails have loaded. recycleBitmaps frees their bitmaps. Views are
     * added only after a load succeeds.
     */
    private ArrayList<ImageView>    mImageViews;
    /**
     * Number of header rows added above the pages. List positions below it are headers, so a
     * page's index is the position minus this count.
     */
    protected int                   mHeaderCount = 0;
    protected Button                mAddButton;

    @Inject
    protected IConfig               mConfig;
    @Inject
    protected SessionManager        mSessionManager;

    /**
     * The activity containing this fragment should implement this interface to be notified of interactions.
     */
    protected OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * 
     * @param doc
     *            The document to display and edit.
     * @return A new instance of a PageListFragment.
     */
    public static PageListFragment newInstance(Document doc)
    {
        PageListFragment fragment = new PageListFragment();
        Bundle args = new Bundle();
        // onCreate reads the document back from the arguments and injects it before use.
        args.putParcelable(ARG_DOCUMENT, doc);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read the document from the arguments and inject it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mDocument = getArguments().getParcelable(ARG_DOCUMENT);
            // The document is injected before anything else reads it. The cast requires the
            // application to be an InjectingApplication.
            mDocument.inject((InjectingApplication) getActivity().getApplication());
        }

        mImageViews = new ArrayList<ImageView>();
    }

    /**
     * Make the "Add Page" button call the "onAddPageClick" listener method
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_page_list, container, false);
        mAddButton = (Button) view.findViewById(R.id.button_add_page);
        
        // Photograph mode comes from the host activity's intent and is false when the extra is
        // absent.
        boolean isPhotograph =
                getActivity().getIntent().hasExtra(PagePreviewActivity.ARG_ADD_DOC_TYPE)
                    ? getActivity().getIntent().getBooleanExtra(PagePreviewActivity.ARG_ADD_DOC_TYPE, false)
                    : false;
        if (isPhotograph) {
            // Only the first doc type labels the button. For example, type "bol " gives "ADD BOL".
            // A null or blank type keeps the layout's text.
            if (mDocument.getDocTypes() != null && mDocument.getDocTypes().length > 0) {
                String type = mDocument.getDocTypes()[0];
                if (type != null && !type.trim().isEmpty()) {
                    mAddButton.setText("ADD " + type.toUpperCase().trim());
                }
            }
        }
        
        // Thumbnails are recycled before the listener moves on to capture. onResume reloads them
        // through refresh.
        mAddButton.setOnClickListener(v -> {
            // Recycle the list view's images' bitmaps to free memory
            recycleBitmaps();
            Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_PAGE_LIST_ADD);
            mListener.onAddPageClick();
        });
        return view;
    }

    /**
     * If present, set the load number string in the header view
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // A header is added only for a non-blank load number, and mHeaderCount counts it. A null
        // or blank load number leaves the list without a header.
        if (mDocument.getLoadNumber() != null && mDocument.getLoadNumber().trim().length() > 0)
        {
            View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_page_list, null);
            TextView loadNumberLabel = (TextView) headerView.findViewById(R.id.load_number);
            loadNumberLabel.setText(mDocument.getLoadNumber());
            headerView.setClickable(false);
            // This runs before onResume sets the adapter. On older platform versions, ListView
            // accepts header views only before an adapter is set.
            getListView().addHeaderView(headerView);
            mHeaderCount = getListView().getHeaderViewsCount();
        }
    }

    /**
     * Refresh the list (and reload all of the image thumbnails).
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter is rebuilt every time the fragment resumes, which picks up pages added,
        // rescanned or removed on other screens.
        refresh();

        // Enable the popup context menu
        this.registerForContextMenu(getListView());
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity must implement the listener. Otherwise attaching fails with a
            // message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Released so the fragment holds no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Recycle the list item images' bitmaps and clear the old views
        recycleBitmaps();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // If a page is clicked, show a preview of the page.
        if (position >= mHeaderCount)
        {
            super.onListItemClick(l, v, position, id);
            // Header rows are skipped. With a load-number header, row 1 maps to page index 0.
            mListener.onPreviewPageClick(mDocument.getPages().get(position - mHeaderCount));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.getId() == getListView().getId())
        {
            // Get the selected page and inflate the popup context menu
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // A long press on a header row shows no menu.
            if (info.position >= mHeaderCount)
            {
                DocumentPage page = getPageForPosition(info.position);
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.context_page_list, menu);
                Integer pageNumber = page.getPageNumber();
                if (pageNumber != null)
                {
                    // Set the popup menu's title (showing the page number)
                    menu.setHeaderTitle("Page " + pageNumber.toString());

                    // Grey out the "move up" menu item if this page is #1
                    MenuItem moveUpItem = menu.findItem(R.id.movePageUpMenuItem);
                    moveUpItem.setEnabled(pageNumber > 1);

                    // Grey out the "move down" menu item if this page is the last page
                    MenuItem moveDownItem = menu.findItem(R.id.movePageDownMenuItem);
                    // Page numbers run from 1 to the page count, so the last page's number equals
                    // the list size.
                    moveDownItem.setEnabled(pageNumber < mDocument.getPages().size());
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Get the page that was selected and the popup menu item that was tapped
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position is offset by the list's own header count.
        DocumentPage page = getPageForPosition(info.position);
        if (item.getItemId() == R.id.previewPageMenuItem)
        {
            // Show a preview of the page.
            mListener.onPreviewPageClick(page);
        }
        else if (item.getItemId() == R.id.deletePageMenuItem)
        {
            // Delete this page
            mDocument.removePage(page);
            // After a delete, the adapter is rebuilt from the re-found document rather than only
            // re-sorted.
            refresh();
        }
        else if (item.getItemId() == R.id.movePageUpMenuItem)
        {
            // Ask the document if the page could be moved up 1 slot, and if that move succeeded, refresh the
            // list and scroll to maintain the selected page in view
            if (mDocument.movePageUp(page))
            {
                // The move has already renumbered the page. Subtracting 1 turns its 1-based number
                // into a 0-based index, so a page moved to number 3 selects index 2.
                refreshList(page.getPageNumber() - 1);
            }
        }
        else if (item.getItemId() == R.id.movePageDownMenuItem)
        {
            // Ask the document if the page could be moved down 1 slot, and if that move succeeded, refresh the
            // list and scroll to maintain the selected page in view
            if (mDocument.movePageDown(page))
            {
                refreshList(page.getPageNumber() - 1);
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Called when leaving the list to ensure that all the bitmaps used by the list are recycled.
     */
    public void recycleBitmaps()
    {
        // Iterate through all the current views in the list and empty their drawables, then the remove the views
        for (ImageView iv : mImageViews)
        {
            recycleImageViewBitmap(iv);
        }
        // Cleared so the next pass never recycles the same bitmap twice.
        mImageViews.clear();

        // Run the garbage collector
        System.gc();
    }

    /**
     * Re-find the document, rebuild the adapter and refresh the whole list, then show or hide the "Add Page" button
     * depending on the maximum page count.
     */
    protected void refresh()
    {
        try
        {
            // Re-find because there may have been a new page added that needs to be updated
            mDocument = mDocument.refind();
        }
        catch (Exception e)
        {
            // On failure the previous document is kept and used below.
            Log.w(LOG_TAG, "Failed document.refind() ", e);
        }

        // When refind yields null, the adapter is left as it was.
        if (mDocument != null)
        {
            setListAdapter(new PageAdapter(getActivity(), R.layout.list_item_document_page, mDocument.getPages()));
            refreshList();
        }
        
        // 0 means no limit. That is the result when no authentication is available or no doc type
        // sets a maximum.
        int maxPages = getMaxPages(mSessionManager.getAuthentication());
        // The add button stays visible while the page count is under the summed maximum. Two types
        // with maxima 2 and 3 allow up to 5 pages.
        if (maxPages == 0 || mDocument.getPages().size() < maxPages) {
            mAddButton.setVisibility(View.VISIBLE);
        } else {
            mAddButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sort the list and notify the list view that the data has changed, scroll to the end and notify the listener (so
     * it knows how many pages the list shows).
     */
    protected void refreshList()
    {
        // Scrolls to the last row. getCount includes header rows.
        refreshList(getListView().getCount() - 1);
    }

    /**
     * Sort the list and notify the list view that the data has changed, scroll to the given index and notify the
     * listener (so it knows how many pages the list shows).
     */
    protected void refreshList(int index)
    {
        // Sort the page list by page number since we could have changed the sort order when reordering pages
        PageAdapter adapter = (PageAdapter) getListAdapter();
        // Moves renumber pages in place, so the order is restored from page numbers. ArrayAdapter
        // sorts the list it was given, which is the document's own page list.
        adapter.sort((DocumentPage p1, DocumentPage p2) -> p1.getPageNumber() - p2.getPageNumber());
        adapter.notifyDataSetChanged();

        getListView().setSelection(index);
        mListener.onPageCountUpdate(mDocument.getPages().size());
        // The document is valid only while it has at least one page.
        mListener.onValidation(mDocument.getPages().size() > 0);
        mListener.onDocumentChanged(mDocument);
    }

    /**
     * Sums the configured maximum of every doc type. Types without an entry or a maximum add
     * nothing. Returns 0 when authentication or doc types are missing.
     */
    private int getMaxPages(Authentication authentication) {
        int maxPages = 0;
        if (authentication != null && authentication.getDriveAxleAuthentication() != null
                && mDocument != null && mDocument.getDocTypes() != null && mDocument.getDocTypes().length > 0) {
            for (String type : mDocument.getDocTypes()) {
                DocumentType documentType = authentication.getDriveAxleAuthentication().getDocumentType(type);
                if (documentType != null && documentType.getMaxPages() != null) {
                    maxPages += documentType.getMaxPages();
                }
            }
            return maxPages;
        } else {
            return maxPages;
        }
    }

    protected void recycleImageViewBitmap(ImageView iv)
    {
        try
        {
            // We only care about recycling the bitmaps, so ignore all exceptions
            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
            // The bitmap is detached before recycling so the view never draws a recycled bitmap.
            iv.setImageBitmap(null);
            if (bd != null)
            {
                Bitmap bmp = bd.getBitmap();
                if (bmp != null)
                {
                    bmp.recycle();
                }
            }
        }
        catch (Throwable e)
        {
            // Ignore
        }
    }

    protected DocumentPage getPageForPosition(int position)
    {
        int headerViewCount = getListView().getHeaderViewsCount();
        return (DocumentPage) getListAdapter().getItem(position - headerViewCount);
    }

    /**
     * List item adapter implementation for showing the document's pages.
     */
    protected class PageAdapter extends ArrayAdapter<DocumentPage>
    {
        protected List<DocumentPage> mPages;

        public PageAdapter(Context context, int resourceId, List<DocumentPage> pages)
        {
            super(context, resourceId, pages);
            mPages = pages;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Look if a view can be reused and to ensure that the data rows aren't reloading the templates
            final DocumentPage page = (DocumentPage) getListAdapter().getItem(position);
            String objectTag = "LOCAL";
            // Only views this adapter inflated, marked by the tag, are reused. Any other view is
            // inflated fresh.
            if ((convertView == null) || (!objectTag.equals(convertView.getTag())))
            {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_document_page, parent, false);
                convertView.setTag(objectTag);
            }

            // Initialize image and label
            CropImageView pageImageView = (CropImageView) convertView.findViewById(R.id.image_page);
            TextView pageNumberLabel = (TextView) convertView.findViewById(R.id.label_page_number);

            // Size the item from the screen width and the preview's aspect ratio so the list doesn't jump around
            // while the images are loading.
            pageImageView.setAdjustViewBounds(true);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            // Get the device's screen metrics
            display.getMetrics(outMetrics);
            int screenHeight = outMetrics.heightPixels;
            int screenWidth = outMetrics.widthPixels;
            // Horizontal padding around every image, in pixels
            float density = outMetrics.density;
            // 20dp in pixels, e.g. 60px at density 3.0.
            int paddingPx = (int) (20 * density);

            try
            {
                // Set the bounds of the image view
                Rect bounds = page.getImageSet().getPreviewRect();
                // Fits the preview to the padded screen width and keeps its aspect ratio. A 1080px
                // screen with 60px padding and a 2040x2640 preview gives scale 0.5 and height
                // 1320.
                float scaleFactor = (float) (screenWidth - paddingPx) / (float) bounds.right;
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT, (int) (bounds.bottom * scaleFactor)));
            }
            catch (Exception e)
            {
                // Doc couldn't tell us the bounds of the preview, so set the bounds of the image view according to
                // screen dimensions
                Log.v(mConfig.getTag(), "Using exceptional layout.", e);
                // Fallback when the preview size can't be read: half the screen height plus the
                // padding.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT, screenHeight / 2 + paddingPx));
            }

            // Set the placeholder image before the real image has loaded
            Bitmap blackSquare = generatePlaceholder();
            // Replaces whatever image a reused row still shows from its previous page.
            pageImageView.setImageBitmap(blackSquare);
            pageImageView.setCropBounds(page.getCropBounds());
            // Don't draw the crop border
            pageImageView.setDrawBorder(false);
            pageImageView.setBackgroundOpacity(0.8f);
            // The row position stamps the view. The load task compares it so that a reused view
            // ignores a stale image.
            pageImageView.setImageId(position);

            // Set the label's text
            pageNumberLabel.setText(page.getPageNumber().toString());

            // Hide the item initially until the image is loaded
            convertView.setVisibility(View.INVISIBLE);

            // Launch a thread to load the real image asynchronously
            ImageLoadingTask task = new ImageLoadingTask();
            task.execute(new ImageLoadingParams(convertView, pageImageView, page, position));

            return convertView;
        }

        /**
         * Create a solid black bitmap (used to placehold the image while the real image loaded)
         */
        public Bitmap generatePlaceholder()
        {
            // A 10x10 RGB_565 bitmap keeps the placeholder tiny. The row's layout params give it
            // its size.
            Bitmap blackSquare = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
            blackSquare.eraseColor(Color.BLACK);
            return blackSquare;
        }
    }

    /**
     * Bundles everything one thumbnail load needs, because AsyncTask takes a single parameter
     * type.
     */
    protected static class ImageLoadingParams
    {
        public CropImageView imageView;
        public DocumentPage page;
        public View parentView;
        public int tag;

        /**
         * Initialize all the data needed to load a page's image asynchronously
         * 
         * @param parentView
         *            The view to be made visible when the image is loaded successfully.
         * @param imageView
         *            The ImageView onto which the thumbnail will be loaded.
         * @param page
         *            The page whose thumbnail will be loaded.
         * @param tag
         *            The tag to use to compare to the imageView's ID to make sure the ImageView hasn't been recycled.
         */
        public ImageLoadingParams(View parentView, CropImageView imageView, DocumentPage page, int tag)
        {
            this.imageView = imageView;
            this.page = page;
            this.parentView = parentView;
            this.tag = tag;
        }
    }

    /**
     * Background thread for loading a page thumbnail image
     */
    protected class ImageLoadingTask extends AsyncTask<ImageLoadingParams, Void, Bitmap>
    {
        /**
         * Kept from doInBackground so onPostExecute knows which views to update.
         */
        private ImageLoadingParams imageLoadingParams = null;

        @Override
        protected Bitmap doInBackground(ImageLoadingParams... params)
        {
            // Get the image for the given ImageView's given page
            imageLoadingParams = params[0];
            Bitmap bm = null;

            try
            {
                // Running out of memory yields null, which leaves the row hidden.
                bm = imageLoadingParams.page.getImageSet().getPreviewBitmap();
            }
            catch (OutOfMemoryError e)
            {
                Log.e(mConfig.getTag(), "Out of memory while loading preview bitmap:", e);
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bmp)
        {
            // Drops stale results. If the image view has been reused for another row, its id no
            // longer matches the tag.
            if (bmp != null && imageLoadingParams.tag == imageLoadingParams.imageView.getImageId())
            {
                imageLoadingParams.imageView.setImageBitmap(bmp);
                imageLoadingParams.imageView.refreshDrawableState();
                // Tracked only once shown, so recycleBitmaps frees exactly the displayed
                // thumbnails.
                mImageViews.add(imageLoadingParams.imageView);
                // Reset the parent's layout params to fit the loaded image
                imageLoadingParams.parentView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                imageLoadingParams.parentView.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    /**
     * Callbacks the host activity must implement. onAttach enforces this.
     */
    public interface OnFragmentInteractionListener
    {
        public void onAddPageClick();

        public void onPageCountUpdate(int pages);

        public void onPreviewPageClick(DocumentPage page);
        
        public void onDocumentChanged(Document doc);

        public void onValidation(boolean isValid);
    }
}
