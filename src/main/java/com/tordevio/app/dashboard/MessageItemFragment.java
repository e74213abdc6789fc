/*
 * Renders a dashboard card previewing up to three conversations from the injected
 * ConversationManager. Each refresh restarts a loader whose result flows through onLoadFinished
 * into onLoadComplete, which fills three fixed view slots and picks one of four states: progress,
 * list, empty inbox or error. Bus events drive the cycle: verification and arriving messages start
 * a sync, sync results record mSyncState and reload, and conversation changes reload. The sync
 * state only matters when the loader delivers null, where it decides between the spinner and the
 * error. The footer opens the full list, and tapping a preview opens that conversation.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.event.RequestLoadsUpdate;
import com.tordevio.app.messaging.ConversationDetailActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.ConversationViewHelper;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.SyncState;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.MessageArrivedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.event.UnreadCountLoadedEvent;
import com.tordevio.sdk.util.DashboardItem;

import java.util.List;

import javax.inject.Inject;

/**
 * Implements the raw LoaderCallbacks type, so loader data arrives as Object and has to be cast in
 * onLoadFinished.
 */
public class MessageItemFragment extends DashboardFragment implements LoaderManager.LoaderCallbacks {

    private static final String LOG_TAG = MessageItemFragment.class.getName();

    /**
     * Set by MessageItemFragment$$InjectAdapter.injectMembers. It serves syncing, unread-count
     * requests and creation of the conversations loader.
     */
    @Inject protected ConversationManager mConversationManager;

    protected boolean mIsTablet;
    protected View mConvoList;
    protected View mEmptyInboxMessage;
    protected View mErrorMessage;
    protected TextView mSendMessage;
    protected View mMessageDivider1;
    protected View mMessageDivider2;
    protected ConversationViewHelper.ViewHolder[] mConversationViews;
    protected ProgressBar mProgress;
    protected View mDivider;
    protected View mFooter;
    /**
     * Starts at NONE, and only the two sync events change it to FAILURE or SUCCESS. onLoadComplete
     * reads it only when the loaded list is null.
     */
    protected SyncState mSyncState = SyncState.NONE;
    /**
     * Last count delivered by UnreadCountLoadedEvent; null until one arrives.
     */
    protected Integer mUnreadCount;

    protected List<Conversation> mConversations;

    public static MessageItemFragment newInstance(final DashboardItem dashboardItem) {
        final MessageItemFragment fragment = new MessageItemFragment();
        final Bundle args = new Bundle();
        args.putParcelable("ARG_DASHBOARD_ITEM", dashboardItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.dashboard_card_messages, container, false);
        setRootView(rootView);
        updateHeader(rootView);

        mIsTablet = getResources().getBoolean(R.bool.is_tablet);

        // Exactly three preview slots in display order. onLoadComplete fills them by index, and
        // the two dividers are tied to indexes 1 and 2.
        mConversationViews = new ConversationViewHelper.ViewHolder[3];
        mConversationViews[0] = new ConversationViewHelper.ViewHolder(
                rootView.findViewById(R.id.layout_message_1),
                rootView.findViewById(R.id.layout_message_1_frame));
        mConversationViews[1] = new ConversationViewHelper.ViewHolder(
                rootView.findViewById(R.id.layout_message_2),
                rootView.findViewById(R.id.layout_message_2_frame));
        mConversationViews[2] = new ConversationViewHelper.ViewHolder(
                rootView.findViewById(R.id.layout_message_3),
                rootView.findViewById(R.id.layout_message_3_frame));
        mMessageDivider1 = rootView.findViewById(R.id.layout_message_divider_1);
        mMessageDivider2 = rootView.findViewById(R.id.layout_message_divider_2);

        mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
        mConvoList = rootView.findViewById(R.id.layout_conversation_list);
        mEmptyInboxMessage = rootView.findViewById(R.id.layout_empty_inbox);
        mErrorMessage = rootView.findViewById(R.id.layout_error);
        // The send-message link lives inside the empty-inbox layout, so it can only be tapped
        // while that state is showing.
        mSendMessage = (TextView) mEmptyInboxMessage.findViewById(R.id.label_send_message);
        mDivider = rootView.findViewById(R.id.divider);
        mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);
        mFooter.setOnClickListener(new ViewAllMessages());
        mSendMessage.setOnClickListener(new SendMessage());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload data from DB
        refresh();
    }

    /**
     * Each of the four show methods makes exactly one of progress, list, empty inbox and error
     * visible. All but showConversations also hide the footer, which leaves onLoadComplete to
     * decide the footer for the list state.
     */
    protected void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
        mConvoList.setVisibility(View.GONE);
        mEmptyInboxMessage.setVisibility(View.GONE);
        mErrorMessage.setVisibility(View.GONE);
        toggleFooter(false);
    }

    protected void showConversations() {
        mProgress.setVisibility(View.GONE);
        mConvoList.setVisibility(View.VISIBLE);
        mEmptyInboxMessage.setVisibility(View.GONE);
        mErrorMessage.setVisibility(View.GONE);
    }

    protected void showEmptyInboxMessage() {
        mProgress.setVisibility(View.GONE);
        mConvoList.setVisibility(View.GONE);
        mEmptyInboxMessage.setVisibility(View.VISIBLE);
        mErrorMessage.setVisibility(View.GONE);
        toggleFooter(false);
    }

    protected void showErrorMessage() {
        mProgress.setVisibility(View.GONE);
        mConvoList.setVisibility(View.GONE);
        mEmptyInboxMessage.setVisibility(View.GONE);
        mErrorMessage.setVisibility(View.VISIBLE);
        toggleFooter(false);
    }

    protected void toggleFooter(final boolean visible) {
        if (visible) {
            mDivider.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.VISIBLE);
        } else {
            mDivider.setVisibility(View.GONE);
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Shows progress at once after starting the sync. The outcome comes back through
     * SynchronizeSucceededEvent or SynchronizeFailedEvent.
     */
    protected void sync() {
        Log.d(LOG_TAG, "Starting conversation manager sync");
        mConversationManager.sync(false);
        showProgress();
    }

    /**
     * Does nothing while detached from an activity. Otherwise restartLoader replaces any running
     * load with a fresh loader from onCreateLoader, so each call leads to a new onLoadFinished.
     */
    protected void refresh() {
        if (null != getActivity()) {
            getActivity().getSupportLoaderManager().restartLoader(Application.DASHBOARD_CONVERSATIONS_LOADER_ID,
                    null, this);
        }
    }

    protected void onLoadComplete(List<Conversation> loadedConversations) {
        // A null result means no data yet. NONE keeps the spinner and FAILURE shows the error;
        // SUCCESS matches neither branch and leaves the current views untouched.
        if (null == loadedConversations) {
            if (mSyncState == SyncState.NONE) {
                showProgress();
            } else if (mSyncState == SyncState.FAILURE) {
                showErrorMessage();
            }
        } else if (loadedConversations.size() > 0) {
            Log.d(LOG_TAG, "onLoadComplete(): " + loadedConversations.size());
            // Requests the unread count, which arrives later as UnreadCountLoadedEvent and updates
            // the footer label.
            mConversationManager.loadUnreadCount();
            int displayedConvosCount = 0;
            int conversationViewIndex = 0;
            int cardsVisibleCount = 0;
            // Walks the list until all three slots are filled, skipping null entries and
            // user-action conversations. Example: with four items where the second is a user
            // action, items 0, 2 and 3 fill slots 0, 1 and 2, dividers 1 and 2 turn on, and the
            // loop stops once the slot index reaches 3.
            for (int i = 0; i < loadedConversations.size() && conversationViewIndex < mConversationViews.length; i++) {
                final Conversation conversation = loadedConversations.get(i);
                if (null != conversation && !conversation.isUserAction()) {
                    displayedConvosCount++;

                    ConversationViewHelper.bindConversation(getActivity(), conversation, mConversationViews[conversationViewIndex]);
                    if (null != mConversationViews[conversationViewIndex].messageCard) {
                        mConversationViews[conversationViewIndex].messageCard.setVisibility(View.VISIBLE);
                    }
                    if (1 == conversationViewIndex) {
                        mMessageDivider1.setVisibility(View.VISIBLE);
                    } else if (2 == conversationViewIndex) {
                        mMessageDivider2.setVisibility(View.VISIBLE);
                    }

                    // The listener captures this conversation, so each slot opens whichever
                    // conversation the latest load bound to it.
                    mConversationViews[conversationViewIndex].container
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    viewMessageDetails(conversation);
                                }
                            });

                    conversationViewIndex++;
                    cardsVisibleCount++;
                }
            }

            // Slots this load left empty are hidden together with their dividers, because an
            // earlier load may have shown them. Example: one displayed conversation hides slot 2
            // and divider 2, then slot 1 and divider 1.
            if (displayedConvosCount < 3) {
                mConversationViews[2].messageCard.setVisibility(View.GONE);
                mMessageDivider2.setVisibility(View.GONE);
            }

            if (displayedConvosCount < 2) {
                mConversationViews[1].messageCard.setVisibility(View.GONE);
                mMessageDivider1.setVisibility(View.GONE);
            }

            // displayedConvosCount and cardsVisibleCount rise together, so zero here means every
            // item was null or a user action, and the empty-inbox state is shown.
            toggleFooter(cardsVisibleCount > 0);
            if (cardsVisibleCount > 0) {
                showConversations();
            } else {
                showEmptyInboxMessage();
            }
        } else {
            // An empty list resets the footer label to the plain text without requesting an unread
            // count.
            updateUnreadCount(0);
            showEmptyInboxMessage();
        }
    }

    /**
     * Tablets open the list activity with this conversation's id. Phones open the detail activity
     * for it, started with request code 0.
     */
    private void viewMessageDetails(Conversation conversation) {
        if (mIsTablet) {
            viewMessages(conversation);
        } else {
            final Intent i = new Intent(getActivity(), ConversationDetailActivity.class);
            i.putExtra("ARG_CONVERSATION_ID", conversation.getId());
            Log.d(mConfig.getTag(), "Starting ConversationDetailActivity for conversation #" + conversation.getId());

            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_MESSAGE_DETAILS);
            startActivityForResult(i, 0);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * A null conversation, as the footer passes, opens the list with no conversation id in the
     * intent.
     */
    public void viewMessages(Conversation conversation) {
        final Intent i = new Intent(getActivity(), ConversationListActivity.class);
        if (null != conversation) {
            i.putExtra("ARG_CONVERSATION_ID", conversation.getId());
        }
        Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_MESSAGE_LIST);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Only counts above zero use the formatted label, so 5 is filled into
     * label_view_all_messages_count. Null, zero or negative counts show the plain label.
     */
    protected void updateUnreadCount(final Integer count) {
        final TextView label = (TextView) mFooter.findViewById(R.id.label_view_all);
        if (count != null && count > 0) {
            label.setText(getString(R.string.label_view_all_messages_count, count));
        } else {
            label.setText(getString(R.string.label_view_all_messages));
        }
    }

    /**********
     * EVENTS
     **********/
    public void onEvent(VerifySucceededEvent event) {
        // sync shows the spinner and starts syncing; refresh then reloads whatever is already
        // stored.
        sync();
        refresh();
    }

    public void onEventMainThread(SynchronizeFailedEvent event) {
        // Recording FAILURE before refresh lets a null load show the error message instead of the
        // spinner.
        mSyncState = SyncState.FAILURE;
        refresh();
    }

    public void onEventMainThread(SynchronizeSucceededEvent event) {
        mSyncState = SyncState.SUCCESS;
        refresh();
        // After a successful sync, also posts RequestLoadsUpdate on the shared bus.
        mEventBus.post(new RequestLoadsUpdate());
    }

    public void onEvent(MessageArrivedEvent event) {
        if (null != getActivity()) {
            // sync changes views through showProgress, so it is posted to the UI thread. While
            // detached, the event is dropped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sync();
                }
            });
        }
    }

    public void onEventMainThread(ConversationsChangedEvent event) {
        refresh();
    }

    public void onEvent(UnreadCountLoadedEvent event) {
        mUnreadCount = event.getCount();
        updateUnreadCount(mUnreadCount);
    }

    /**************************
     * LoaderCallbacks
     **************************/

    @Override
    public AsyncTaskLoader<List<Conversation>> onCreateLoader(final int loaderId, final Bundle args) {
        // Only DASHBOARD_CONVERSATIONS_LOADER_ID is handled. Any other id gets no loader.
        switch (loaderId) {
        case Application.DASHBOARD_CONVERSATIONS_LOADER_ID:
            return mConversationManager.createAllConversationsLoader();
        default:
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        // Results from any other loader id are ignored.
        switch (loader.getId()) {
        case Application.DASHBOARD_CONVERSATIONS_LOADER_ID:
            // The unchecked cast relies on this loader delivering a conversation list.
            this.mConversations = (List<Conversation>) data;
            onLoadComplete(mConversations);
            break;
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // no action
    }

    /**
     * Opens the new-conversation screen from the empty-inbox link and logs the analytics event
     * first.
     */
    private class SendMessage implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final Intent i = new Intent(getActivity(), NewConversationActivity.class);
            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_MESSAGE_NEW);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    private class ViewAllMessages implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            viewMessages(null);
        }
    }
}
