/*
 * Chat reply fragment that saves typed messages to a conversation through the injected
 * ConversationManager. show records the conversation and asks the manager for that conversation's
 * response form, whose max_length metadata caps the input. The text watcher and setSendEnabled run
 * validate, which enables sending only when it is allowed, a form exists and the trimmed text is
 * non-empty and within the limit. Clicking send saves the reply with the form and the
 * conversation's id.
 */
package com.tordevio.app.messaging;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.google.gson.JsonElement;

import java.util.Map;

import javax.inject.Inject;

/**
 * Chat input fragment that saves replies to a conversation through the
 * ConversationManager.
 */
public class ChatFormReplyFragment extends InjectingFragment {
    private static final String LOG_TAG = ChatFormReplyFragment.class
            .getName();

    protected final static String PROP_MAX_LENGTH = "max_length";

    /**
     * Set by the generated inject adapter before the fragment is used.
     */
    @Inject
    protected ConversationManager mConversationManager;

    /**
     * Starts true, so a view created before show is inflated as GONE.
     */
    protected boolean mIsHidden = true;
    protected FormVersion mChatForm;
    protected boolean mSendEnabled = true;

    protected View mRootView;
    protected EditText mChatField;
    protected Button mSendButton;

    /**
     * Set by show and read on send for its id; hide leaves it in place.
     */
    protected Conversation mConversation;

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

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The untrimmed text is saved; mConversation must have been set by show, which
                // normally holds because the button stays disabled until show provides a form.
                String msg = mChatField.getText().toString();
                if (msg.length() > 0) {
                    mConversationManager.saveChatReply(msg, mChatForm,
                            mConversation.getId());
                }
            }
        });
        mChatField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Revalidates after each edit so that the button tracks the current length.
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
        // Applies any show or hide state set before the view was created.
        if (mIsHidden) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void show(FormVersion chatForm, Conversation conversation) {
        Log.d(LOG_TAG, "show()");
        mIsHidden = false;
        // The form comes from the manager for this conversation, not from the chatForm argument.
        mChatForm = mConversationManager.getResponseChatForm(conversation);
        mConversation = conversation;
        int maxLength = getMaxLength();
        // Without max_length, or before the view exists, the field's existing filters are left
        // unchanged.
        if (maxLength > -1 && mRootView != null) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            mChatField.setFilters(filterArray);
        }
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
            // Validation touches the field and the button, so it runs only once the view exists.
            validate();
        }
    }

    public void hide() {
        mIsHidden = true;
        // Clearing the form makes validate disable sending.
        mChatForm = null;
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

    public void clearChat() {
        // Empty text fires the watcher, which disables the send button.
        mChatField.setText("");
    }

    public void setSendEnabled(boolean sendEnabled) {
        mSendEnabled = sendEnabled;
        validate();
    }


    /**
     * Returns -1 when there is no limit; otherwise returns the metadata's max_length as an int,
     * e.g. 140.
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
        // Trimmed length, so "  hi " counts as 2 and blank text as 0.
        int length = mChatField.getText().toString().trim().length();
        if (!mSendEnabled || length <= 0 ||
                (mChatForm == null) ||
                ((maxLength != -1) && (length > maxLength))) {
            mSendButton.setEnabled(false);
        } else {
            mSendButton.setEnabled(true);
        }
    }
}
