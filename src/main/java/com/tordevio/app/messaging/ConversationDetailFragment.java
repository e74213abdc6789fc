package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * The messages of one conversation, with the chat reply box when the conversation can be
 * answered by chat. Showing a conversation marks it as read; tapping a message opens it in
 * MessageDisplayActivity.
 */
public class ConversationDetailFragment extends InjectingFragment {
  protected static final String TAG_CHAT_FRAGMENT = "TAG_CHAT_FRAGMENT";

  @Inject protected ConversationManager mConversationManager;
  @Inject protected EventBus mEventBus;

  protected ListView mListView;
  protected Conversation mConversation;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_conversation_detail, container, false);
    mListView = (ListView) view.findViewById(R.id.list_transactions);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Tx tx = (Tx) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), MessageDisplayActivity.class);
        intent.putExtra(MessageDisplayActivity.ARG_TRANSACTION_ID, tx.getId());
        startActivity(intent);
      }
    });

    if (getChildFragmentManager().findFragmentByTag(TAG_CHAT_FRAGMENT) == null) {
      ChatFormReplyFragment chat = new ChatFormReplyFragment();
      chat.hide();
      getChildFragmentManager().beginTransaction()
          .replace(R.id.fragment_chat_reply, chat, TAG_CHAT_FRAGMENT).commit();
    }
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    mEventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  public Conversation getConversation() {
    return mConversation;
  }

  public void setConversation(Conversation conversation) {
    mConversation = conversation;

    List<Tx> transactions = new ArrayList<Tx>();
    for (Tx tx : conversation.getTransactions()) {
      if (tx.getDeletedAt() == null) {
        transactions.add(tx);
      }
    }
    Collections.sort(transactions, new Comparator<Tx>() {
      @Override
      public int compare(Tx a, Tx b) {
        return Long.compare(time(a), time(b));
      }
    });
    mListView.setAdapter(new ConversationDetailAdapter(getActivity(), transactions));
    mListView.setSelection(transactions.size() - 1);

    FormVersion chatForm = mConversationManager.getResponseChatForm(conversation);
    if (chatForm != null) {
      getChatFragment().show(chatForm, conversation);
    } else {
      getChatFragment().hide();
    }

    for (Tx tx : transactions) {
      if (tx.isReceivedMessage() && tx.getReadAt() == null) {
        mConversationManager.markAsRead(conversation);
        break;
      }
    }
  }

  /**
   * The chat reply was saved: the box is emptied for the next one.
   */
  public void onEventMainThread(NewTransactionSavedEvent event) {
    getChatFragment().clearChat();
  }

  protected ChatFormReplyFragment getChatFragment() {
    return (ChatFormReplyFragment) getChildFragmentManager().findFragmentByTag(TAG_CHAT_FRAGMENT);
  }

  protected static long time(Tx tx) {
    return ConversationDetailAdapter.getDate(tx) == null ? Long.MAX_VALUE
        : ConversationDetailAdapter.getDate(tx).getTime();
  }
}
