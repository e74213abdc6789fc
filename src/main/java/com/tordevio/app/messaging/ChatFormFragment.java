/*
 * Chat input fragment that forwards typed messages to its hosting activity, which must implement
 * OnFragmentInteractionListener. show stores a chat form whose max_length metadata caps the input,
 * and hide clears it. validate runs on every text change and whenever sending is toggled, and it
 * enables the send button only when sending is allowed, a form is shown and the trimmed text is
 * non-empty and within the limit.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.google.gson.JsonElement;

import java.util.Map;

public class ChatFormFragment extends Fragment {

    /**
     * Key looked up in the chat field's metadata to limit message length.
     */
    protected final static String PROP_MAX_LENGTH = "max_length";

    protected OnFragmentInteractionListener mListener;

    protected View mRootView;
    protected EditText mChatField;
    protected Button mSendButton;

    /**
     * Starts true, so a view created before any show call is inflated as GONE.
     */
    protected boolean mIsHidden = true;
    /**
     * Null while hidden; validate keeps the send button disabled while it is null.
     */
    protected FormVersion mChatForm;
    protected boolean mSendEnabled = true;

    public ChatFormFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_form,
                container, false);
        mRootView = view;
        mChatField = (EditText)view.findViewById(R.id.input_chat_message);
        mSendButton = (Button)view.findViewById(R.id.button_send_chat);

        Button sendButton = (Button)view.findViewById(R.id.button_send_chat);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The untrimmed text is forwarded; whitespace-only input is normally blocked
                // earlier because validate disables the button.
                if (mListener != null) {
                    String msg = mChatField.getText().toString();
                    if (msg.length() > 0) {
                        mListener.onFragmentInteraction(msg);
                    }
                }
            }
        });
        mChatField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                validate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }

        });
        // Applies any show or hide call made before the view existed.
        if (mIsHidden) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message when the activity does not implement the listener.
            mListener = (OnFragmentInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null listener makes clicks after detach do nothing.
        mListener = null;
    }

    /**
     * mChatField must already exist, so this is meant to be called after onCreateView. It does not
     * call validate, so the button state updates on the next text change or setSendEnabled call.
     */
    public void show(FormVersion chatForm) {
        mIsHidden = false;
        mChatForm = chatForm;
        int maxLength = getMaxLength();
        if (maxLength > -1) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            // Replaces all existing input filters with this single length filter.
            mChatField.setFilters(filterArray);
        }
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        mIsHidden = true;
        mChatForm = null;
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

    public void clearChat() {
        // Setting empty text triggers the watcher, which disables the send button.
        mChatField.setText("");
    }

    public void setSendEnabled(boolean sendEnabled) {
        mSendEnabled = sendEnabled;
        validate();
    }


    /**
     * Returns -1 when there is no form, no metadata or no max_length key; otherwise returns the
     * metadata value as an int, e.g. 140.
     */
    protected int getMaxLength() {
        int maxLength = -1;
        if (mChatForm != null) {
            Map<String,JsonElement> map = mChatForm.getChatField().getMetadataJson();
            if (map != null) {
                if (map.containsKey(PROP_MAX_LENGTH)) {
                    JsonElement element = map.get(PROP_MAX_LENGTH);
                    maxLength = element.getAsInt();
                }
            }
        }
        return maxLength;
    }

    protected void validate() {
        int maxLength = getMaxLength();
        // Trimming means "  hi " counts as 2 characters, and whitespace-only text counts as 0.
        int length = mChatField.getText().toString().trim().length();
        if (!mSendEnabled || length <= 0 ||
                (mChatForm == null) ||
                ((maxLength != -1) && (length > maxLength))) {
            mSendButton.setEnabled(false);
        } else {
            mSendButton.setEnabled(true);
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String message);
    }

}
