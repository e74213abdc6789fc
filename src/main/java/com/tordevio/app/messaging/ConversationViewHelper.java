package com.tordevio.app.messaging;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.Tx;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a conversation's latest message in a conversation row (layout list_item_conversation):
 * the form's name, the message text, its date and whether anything received is still unread.
 */
public class ConversationViewHelper {

  /**
   * The row's views. container is the clickable row holding the text views; messageCard is the
   * view whose visibility shows or hides the row.
   */
  public static class ViewHolder {
    public View container;
    public View messageCard;
    public TextView title;
    public TextView snippet;
    public TextView date;
    public View unreadIndicator;

    public ViewHolder(View container, View messageCard) {
      this.container = container;
      this.messageCard = messageCard;
      title = (TextView) container.findViewById(R.id.label_conversation_title);
      snippet = (TextView) container.findViewById(R.id.label_conversation_snippet);
      date = (TextView) container.findViewById(R.id.label_conversation_date);
      unreadIndicator = container.findViewById(R.id.icon_unread);
    }
  }

  public static void bindConversation(Context context, Conversation conversation,
      ViewHolder holder) {
    Tx last = conversation.getLastTransaction();
    holder.title.setText(last.getFormVersion().getName());
    holder.snippet.setText(last.toString(context).trim());
    holder.date.setText(formatDate(getDate(last)));
    holder.unreadIndicator.setVisibility(isUnread(conversation) ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * True while any message received in the conversation has not been read.
   */
  public static boolean isUnread(Conversation conversation) {
    for (Tx tx : conversation.getTransactions()) {
      if (tx.isReceivedMessage() && tx.getReadAt() == null) {
        return true;
      }
    }
    return false;
  }

  /**
   * When the message was sent, or composed if it has not been sent yet.
   */
  public static Date getDate(Tx tx) {
    return tx.getSentAt() != null ? tx.getSentAt() : tx.getComposedAt();
  }

  /**
   * For example "3/7 2:05 PM"; empty without a date.
   */
  public static String formatDate(Date date) {
    return date == null ? "" : new SimpleDateFormat("M/d h:mm a").format(date);
  }
}
