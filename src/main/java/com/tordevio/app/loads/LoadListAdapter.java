/*
 * Turns loads and their pending rescan requests into rows of a list. fromLoads pairs each load
 * with the rescan request whose client load id matches, optionally appends a history-link row, and
 * builds the adapter over that list. getView chooses a row layout by item type, and getLoadView
 * reuses recycled rows through a ViewHolder stored as the view tag. It then fills each field with
 * fallback labels, a UTC pickup time and stickers. getPosition maps a load id back to a row index,
 * and setSelected stores the index that getLoadView highlights on tablets.
 */
package com.tordevio.app.loads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.scanning.RescanRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LoadListAdapter extends ArrayAdapter<LoadListItem> {

  /**
   * -1 matches no position, so no row is highlighted until setSelected gives a real index.
   */
  protected int mSelected = -1;
  /**
   * This is the list handed to the ArrayAdapter constructor, and getView reads items from it by
   * position.
   */
  protected final List<LoadListItem> mListItems;
  /**
   * getLoadView casts this to Activity for StickerHandler, so the adapter has to be built with an
   * Activity context.
   */
  protected Context mContext;

  /**
   * Holds a row's child views, looked up once when the row is inflated and stored as its tag so
   * recycled rows skip the findViewById calls.
   */
  static class ViewHolder {
    public TextView customerName;
    public TextView shipper;
    public TextView consignee;
    public TextView loadNumber;
    public TextView displayIdentifierTitle;
    public TextView pickup;
    public TextView pickupTitle;
    public TextView status;
    public TextView loadStatusTitle;
    public ImageView rescanRequestIcon;
    public View currentIndicator;
  }
  
  public LoadListAdapter(Context c, List<LoadListItem> listItems){
    super(c, R.layout.list_item_load, listItems);
    mContext = c;
    mListItems = listItems;
  }
  
  public static LoadListAdapter fromLoads(Context c, List<Load> loads, List<RescanRequest> rescanRequests, boolean includeHistoryLink) {
    LinkedList<LoadListItem> listItems = new LinkedList<LoadListItem>();

    Map<String, RescanRequest> rescanRequestsMap = new HashMap<String, RescanRequest>();
    // Keys are client load ids, so when two requests share an id the later one overwrites the
    // earlier one and each load gets at most one request.
    for (RescanRequest request : rescanRequests) {
      rescanRequestsMap.put(request.getClientLoadId(), request);
    }
    
    for (Load load : loads) {
      RescanRequest matching = null;
      // Loads with no matching request get a null request, which getView turns into a hidden
      // rescan icon.
      if (rescanRequestsMap.containsKey(load.getId())) {
        matching = rescanRequestsMap.get(load.getId());
      }
      listItems.add(LoadListItem.load(load, matching));
    }
    
    if (includeHistoryLink) {
      // The history link is appended after every load, so it is always the last row.
      listItems.addLast(LoadListItem.historyLink());
    }
    
    return new LoadListAdapter(c, listItems);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LoadListItem listItem = mListItems.get(position);

    // Any item type other than these two falls through to the RuntimeException below.
    switch (listItem.getItemType()) {
    case LOAD:
      Load load = listItem.getLoad();
      boolean rescanRequested = listItem.getRescanRequest() != null;
      return getLoadView(position, load, rescanRequested, convertView);
    case HISTORY_LINK:
      return getHistoryLinkView();
    }
    
    throw new RuntimeException("Invalid LoadListItem Type");
  }
  
  protected View getHistoryLinkView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The history row ignores convertView and never gets a tag, so it is inflated fresh on every
    // call.
    return inflater.inflate(R.layout.list_item_history_link, null);
  }
  
  protected View getLoadView(int position, Load load, boolean rescanRequested, View convertView) {
    View rowView = convertView;
    
    // load the rowView and store references to the row elements
    if (rowView == null || rowView.getTag() == null) {
      // A recycled view with no tag, such as a history-link row, cannot supply a ViewHolder, so a
      // new load row is inflated instead.
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.list_item_load, null);

      ViewHolder viewHolder = new ViewHolder();
      viewHolder.customerName = (TextView)rowView.findViewById(R.id.customer_name);
      viewHolder.shipper = (TextView)rowView.findViewById(R.id.short_shipper);
      viewHolder.consignee = (TextView)rowView.findViewById(R.id.short_consignee);
      viewHolder.loadNumber = (TextView)rowView.findViewById(R.id.load_number);
      viewHolder.displayIdentifierTitle = (TextView)rowView.findViewById(R.id.display_identifier_title);
      viewHolder.pickup = (TextView)rowView.findViewById(R.id.pickup);
      viewHolder.pickupTitle = (TextView)rowView.findViewById(R.id.pickup_title);
      viewHolder.status = (TextView)rowView.findViewById(R.id.status);
      viewHolder.loadStatusTitle = (TextView)rowView.findViewById(R.id.load_status_title);
      viewHolder.rescanRequestIcon = (ImageView) rowView.findViewById(R.id.rescan_request);
      viewHolder.currentIndicator = rowView.findViewById(R.id.current_indicator);
      rowView.setTag(viewHolder);
    }
    
    // Highlight the selected row on tablets
    boolean isTablet = rowView.getResources().getBoolean(R.bool.is_tablet);
    // Highlighting needs both a matching position and the is_tablet resource; phones always get
    // the transparent background.
    if (position == mSelected && isTablet) {
      rowView.setBackgroundColor(rowView.getResources().getColor(R.color.list_selected_gray));
    } else {
      // Unselected rows get a transparent background
      rowView.setBackgroundColor(rowView.getResources().getColor(android.R.color.transparent));
    }
    
    // The holder is always present here, because rows without a tag were rebuilt above.
    ViewHolder holder = (ViewHolder) rowView.getTag();
    if (load.getCustomerName() != null) {
      holder.customerName.setVisibility(View.VISIBLE);
      holder.customerName.setText(load.getCustomerName());
    } else {
      holder.customerName.setVisibility(View.GONE);
    }
    if (load.getShipper() != null) {
      holder.shipper.setVisibility(View.VISIBLE);
      holder.shipper.setText(load.getShipper().getCityState());
    } else {
      holder.shipper.setVisibility(View.GONE);
    }
    if (load.getConsignee() != null) {
      holder.consignee.setVisibility(View.VISIBLE);
      holder.consignee.setText(load.getConsignee().getCityState());
    } else {
      holder.consignee.setVisibility(View.GONE);
    }
    holder.loadNumber.setText(load.getDisplayIdentifier());
    holder.status.setText(load.getLoadStatusLabel());
    // INVISIBLE keeps the indicator's space in the layout, so rows stay aligned whether or not the
    // load is current.
    holder.currentIndicator.setVisibility(load.getCurrent() ? View.VISIBLE : View.INVISIBLE);
    if (load.getLoadStatusTitle() != null) {
      holder.loadStatusTitle.setText(load.getLoadStatusTitle());
    } else {
      holder.loadStatusTitle.setText(rowView.getResources().getString(R.string.label_status));
    }
    if (load.getDisplayIdentifierTitle() != null) {
      holder.displayIdentifierTitle.setText(load.getDisplayIdentifierTitle());
    } else {
      holder.displayIdentifierTitle.setText(rowView.getResources().getString(R.string.label_load_number));
    }
    // Label with the current stop's type, otherwise fall back to the pickup title.
    Stop stop = load.getCurrentStop();
    if (stop != null) {
      String stopLabel;
      // A label that is blank after trimming counts as missing, so a label of "  " falls back to
      // getStopType.
      if (stop.getStopTypeLabel() != null && stop.getStopTypeLabel().trim().length() > 0) {
        stopLabel = stop.getStopTypeLabel();
      } else {
        stopLabel = stop.getStopType();
      }
      holder.pickupTitle.setText(stopLabel);
    } else if (load.getPickupTitle() != null) {
      holder.pickupTitle.setText(load.getPickupTitle());
    } else {
      holder.pickupTitle.setText(rowView.getResources().getString(R.string.label_pickup));
    }
    if (rescanRequested) {
      holder.rescanRequestIcon.setVisibility(View.VISIBLE);
    } else {
      holder.rescanRequestIcon.setVisibility(View.GONE);
    }
    String pickupStr = "";
    // Default to the first stop
    if (stop == null) {
      // With no current stop, the time shown comes from the shipper stop.
      stop = load.getShipper();
    }
    if (stop != null && stop.getTimeWindow() != null) {
      Date pickup = stop.getTimeWindow().getFrom();
      if (pickup != null) {
        // Month and day are not zero-padded and the time is printed in UTC, so month 3, day 5 at
        // 14:07 UTC reads 3/5 14:07.
        SimpleDateFormat ddf = new SimpleDateFormat("M/d HH:mm");
        ddf.setTimeZone(TimeZone.getTimeZone("UTC"));
        pickupStr = ddf.format(pickup);
      }
    }
    holder.pickup.setText(pickupStr);
    
    // Stickers are reapplied on every bind, so a recycled row's stickers follow the load it now
    // shows.
    StickerHandler.handleStickers((Activity) mContext, load, rowView);

    return rowView;
  }
  
  
  /**
   * Retrieves the position of the list item with the matching Id 
   * @param id of the load
   * @return the position of the load within the list of items
   */
  public int getPosition(String id) {
    // Linear scan that skips the history row; id must not be null because equals is called on it,
    // and -1 is returned when no load matches.
    for (int i = 0; i < getCount(); i++) {
      LoadListItem listItem = getItem(i);
      if ((listItem.getItemType() == LoadListItem.ItemType.LOAD) &&
          (id.equals(listItem.getLoad().getId()))) {
        return i;
      }
    }
    return -1; // Haven't found anything.
  }
  
  /**
   * Set the selected load for this list
   * @param index
   */
  public void setSelected(int index) {
    // No range check is made, and the new index only shows once getLoadView runs again for the
    // affected rows.
    mSelected = index;
  }
}
