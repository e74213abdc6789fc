package com.tordevio.app.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The messages of one conversation, oldest first. Messages sent from this device and messages
 * received are told apart by their background.
 */
public class ConversationDetailAdapter extends InjectingArrayAdapter<Tx> {

  public ConversationDetailAdapter(Context context, List<Tx> transactions) {
    super(context, R.layout.list_item_transaction, transactions);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext())
          .inflate(R.layout.list_item_transaction, parent, false);
    }
    Tx tx = getItem(position);
    ((TextView) convertView.findViewById(R.id.label_transaction_title))
        .setText(tx.getFormVersion().getName());
    ((TextView) convertView.findViewById(R.id.label_transaction_date))
        .setText(formatDate(getDate(tx)));
    ((TextView) convertView.findViewById(R.id.label_transaction_body))
        .setText(tx.toString(getContext()).trim());
    convertView.setBackgroundResource(tx.isSentMessage()
        ? R.color.background_message_sent : R.color.background_message_received);
    return convertView;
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
