/*
 * Shows the conversations in a ListView whose rows are bound by ConversationViewHelper.
 * User-action conversations are filtered out before the rest go to an ArrayAdapter subclass. Taps
 * are forwarded to the host activity, which must implement Callbacks; while detached, the fragment
 * holds a shared no-op callback instead. A long press starts a multi-choice action mode, where the
 * checked rows are collected by position and passed to the injected ConversationManager to be
 * marked deleted or read.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The conversations, newest first. A tap reports the conversation to the activity; a long press
 * selects conversations to delete or mark as read.
 */
public class ConversationListFragment extends InjectingListFragment {

  public interface Callbacks {
    void onConversationSelected(Conversation conversation);
  }

  /**
   * A shared no-op held while detached, so mCallbacks is never null and a late tap does nothing.
   */
  protected static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onConversationSelected(Conversation conversation) {
    }
  };

  @Inject protected ConversationManager mConversationManager;

  protected Callbacks mCallbacks = sDummyCallbacks;
  protected ConversationAdapter mAdapter;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails at attach time if the host cannot receive taps.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }
    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = sDummyCallbacks;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setEmptyText(getString(R.string.message_no_conversations));

    ListView listView = getListView();
    // With the modal mode, a long press starts an action mode, and the ListView tracks the checked
    // positions until that mode ends.
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
      @Override
      public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
          boolean checked) {
        // The title shows the live count of checked rows; for example, it shows 3 after three rows
        // are checked.
        mode.setTitle(getString(R.string.label_selected_count, getListView().getCheckedItemCount()));
      }

      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.context_conversation_list, menu);
        return true;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because nothing in the menu changes after it is created.
        return false;
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
          Analytics.logEvent(Analytics.MessageEvent.MESSAGE_LIST_DELETE);
          // No rows are removed here; the host activity reloads the list when a mark-as-deleted or
          // mark-as-read completion event arrives.
          mConversationManager.markAsDeleted(getCheckedConversations());
        } else if (item.getItemId() == R.id.action_mark_read) {
          Analytics.logEvent(Analytics.MessageEvent.MESSAGE_LIST_MARK_READ);
          mConversationManager.markAsRead(getCheckedConversations());
        } else {
          // Any other item leaves the action mode open and reports the click as not handled.
          return false;
        }
        // Ending the action mode also clears the checked rows.
        mode.finish();
        return true;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
      }
    });
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The position indexes the adapter, which holds the filtered list, so it matches the row that
    // was tapped.
    mCallbacks.onConversationSelected(mAdapter.getItem(position));
  }

  /**
   * Conversations that only record a user action are not shown.
   */
  public void setConversations(List<Conversation> conversations) {
    // Keeps only conversations that are not user actions; for example, five loaded conversations
    // with two user actions give three rows.
    List<Conversation> shown = new ArrayList<Conversation>();
    for (Conversation conversation : conversations) {
      if (!conversation.isUserAction()) {
        shown.add(conversation);
      }
    }
    // The first load creates and attaches the adapter; later loads refill the same adapter in
    // place.
    if (mAdapter == null) {
      mAdapter = new ConversationAdapter(getActivity(), shown);
      setListAdapter(mAdapter);
    } else {
      // Auto-notify is turned off so clear and addAll do not each redraw the list. The single
      // notifyDataSetChanged call redraws once and turns auto-notify back on.
      mAdapter.setNotifyOnChange(false);
      mAdapter.clear();
      mAdapter.addAll(shown);
      mAdapter.notifyDataSetChanged();
    }
  }

  protected List<Conversation> getCheckedConversations() {
    List<Conversation> checked = new ArrayList<Conversation>();
    // The array can keep positions that were checked and then unchecked, with the value false, so
    // each value is tested, not just each key.
    SparseBooleanArray positions = getListView().getCheckedItemPositions();
    for (int i = 0; i < positions.size(); i++) {
      if (positions.valueAt(i)) {
        checked.add(mAdapter.getItem(positions.keyAt(i)));
      }
    }
    return checked;
  }

  protected static class ConversationAdapter extends ArrayAdapter<Conversation> {
    public ConversationAdapter(Activity context, List<Conversation> conversations) {
      super(context, R.layout.dashboard_message_item, conversations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext())
            .inflate(R.layout.dashboard_message_item, parent, false);
        // The holder is built once per inflated row and reused through the tag, with the row
        // acting as both container and message card.
        convertView.setTag(new ConversationViewHelper.ViewHolder(convertView, convertView));
      }
      // The cast holds because the constructor only accepts an Activity as its context.
      ConversationViewHelper.bindConversation((Activity) getContext(), getItem(position),
          (ConversationViewHelper.ViewHolder) convertView.getTag());
      return convertView;
    }
  }
}
