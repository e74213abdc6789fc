/*
 * Hosts the inbox screen. On a fresh start it adds a list fragment to the container and a task
 * fragment with no view, and later calls find both again by tag, so they reach the current
 * instances after the activity is recreated. Conversations go from the task fragment's
 * onLoadComplete into the list fragment's setConversations. Taps come back through
 * onConversationSelected and start the detail screen. The task fragment is refreshed on each
 * resume and after each mark-as-read or mark-as-deleted completion event, and it is synced when
 * the refresh menu item is chosen.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.messaging.task.AllConversationsTaskFragment;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.event.MarkedAsDeletedCompletedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;

import java.util.List;

/**
 * The message inbox: all conversations, with a button for a new message. Opening a conversation
 * shows it in ConversationDetailActivity; started with ARG_CONVERSATION_ID, that conversation is
 * opened at once.
 */
public class ConversationListActivity extends InjectingActionBarDrawerActivity implements
    ConversationListFragment.Callbacks, AllConversationsTaskFragment.Callbacks {

  /**
   * A long id extra; when it is present, onCreate opens that conversation right after setting up
   * the list.
   */
  public static final String ARG_CONVERSATION_ID = "ARG_CONVERSATION_ID";

  protected static final String TAG_LIST_FRAGMENT = "TAG_LIST_FRAGMENT";
  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

  protected static final int REQUEST_DETAIL = 0;
  protected static final int REQUEST_NEW_CONVERSATION = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_conversation_list);
    setTitle(R.string.title_messages);

    // Runs only on a fresh start. After recreation the fragment manager restores both fragments
    // under the same tags, so adding them again would duplicate them. The drawer setup and the
    // opening of ARG_CONVERSATION_ID also run only this once.
    if (savedInstanceState == null) {
      setupNavigationDrawer();
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.conversation_list_container, new ConversationListFragment(),
              TAG_LIST_FRAGMENT)
          .add(new AllConversationsTaskFragment(), TAG_TASK_FRAGMENT)
          .commit();

      if (getIntent().hasExtra(ARG_CONVERSATION_ID)) {
        // hasExtra was checked first, so the -1 default is used only if the extra does not hold a
        // long value.
        openConversation(getIntent().getLongExtra(ARG_CONVERSATION_ID, -1));
      }
    }
  }

  @Override
  protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout) findViewById(R.id.drawer_layout);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads on every resume, including the return from the detail or new-message screen, so read
    // marks and new conversations show.
    getTaskFragment().refresh();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.conversation_list, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_new_message) {
      Analytics.logEvent(Analytics.MessageEvent.MESSAGE_LIST_NEW);
      // The slide animation is set right after the start call so that it applies to this
      // transition.
      startActivityForResult(new Intent(this, NewConversationActivity.class),
          REQUEST_NEW_CONVERSATION);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
      return true;
    } else if (item.getItemId() == R.id.action_refresh) {
      // The refresh item calls sync, while onResume and the completion events call refresh.
      getTaskFragment().sync();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onConversationSelected(Conversation conversation) {
    Analytics.logEvent(Analytics.MessageEvent.MESSAGE_LIST_DETAIL);
    openConversation(conversation.getId());
  }

  protected void openConversation(long conversationId) {
    Intent intent = new Intent(this, ConversationDetailActivity.class);
    intent.putExtra(ConversationDetailActivity.ARG_CONVERSATION_ID, conversationId);
    startActivityForResult(intent, REQUEST_DETAIL);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  /**
   * Left empty: only the overload that carries the loaded list acts.
   */
  @Override
  public void onLoadComplete() {
  }

  @Override
  public void onLoadComplete(List<Conversation> result) {
    // Passes the list on unfiltered; the list fragment drops the user-action conversations.
    getListFragment().setConversations(result);
  }

  @Override
  public void onEventMainThread(MarkedAsReadCompletedEvent e) {
    // The base activity handles the event first, then the list reloads so the changed
    // conversations show.
    super.onEventMainThread(e);
    getTaskFragment().refresh();
  }

  @Override
  public void onEventMainThread(MarkedAsDeletedCompletedEvent e) {
    super.onEventMainThread(e);
    getTaskFragment().refresh();
  }

  protected ConversationListFragment getListFragment() {
    return (ConversationListFragment) getSupportFragmentManager()
        .findFragmentByTag(TAG_LIST_FRAGMENT);
  }

  protected AllConversationsTaskFragment getTaskFragment() {
    return (AllConversationsTaskFragment) getSupportFragmentManager()
        .findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  /**
   * Two inbox intents show the same screen whatever their extras.
   */
  public static boolean compareIntents(Intent intent, Intent newIntent) {
    // Compares only the target components, so two intents for this screen with different
    // ARG_CONVERSATION_ID extras count as equal. If either intent has no component, the result is
    // false.
    return intent.getComponent() != null && newIntent.getComponent() != null
        && intent.getComponent().equals(newIntent.getComponent());
  }
}
