/*
 * Fills a message row from a conversation's transactions. The latest transaction supplies the text
 * and the time. The latest outbound transaction, when there is one, supplies the contact name and
 * the unread mark; otherwise the latest transaction names the row. ViewHolder looks up the row's
 * views once, so that bindConversation can run cheaply on every rebind.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.Tx;

import java.util.Date;

/**
 * Binds a conversation's latest message (sender, text, time, unread mark) into a message row.
 */
public class ConversationViewHelper {

    public static class ViewHolder {
        public View container;
        public View messageCard;
        public TextView title;
        public TextView summary;
        public TextView date;
        public View unreadIndicator;

        public ViewHolder(View container, View messageCard) {
            this.container = container;
            this.messageCard = messageCard;
            title = (TextView) container.findViewById(R.id.message_title);
            summary = (TextView) container.findViewById(R.id.message_summary);
            date = (TextView) container.findViewById(R.id.message_date);
            unreadIndicator = container.findViewById(R.id.message_unread_indicator);
        }
    }

    public static void bindConversation(Activity activity, Conversation conversation, ViewHolder holder) {
        Tx tx = conversation.getLastTransaction();
        // With no latest transaction, nothing in the holder is set.
        if (tx == null) {
            return;
        }
        // "outbound" is the office's side (Tx.isReceivedMessage): its contact names the row.
        Tx office = conversation.getLastOutboundTransaction();
        Tx named = office != null ? office : tx;
        holder.title.setText(named.getContact() == null ? null : named.getContact().getName());
        holder.summary.setText(tx.toString(activity));
        // Uses the sent time when it is set and the composed time otherwise; with neither, the
        // date is blank.
        Date date = tx.getSentAt() != null ? tx.getSentAt() : tx.getComposedAt();
        holder.date.setText(date == null ? null : DateUtils.getRelativeTimeSpanString(date.getTime()));
        // The mark shows only when an outbound transaction exists and has no read time. INVISIBLE
        // keeps the indicator's space in the layout.
        holder.unreadIndicator.setVisibility(
                office != null && office.getReadAt() == null ? View.VISIBLE : View.INVISIBLE);
    }
}
