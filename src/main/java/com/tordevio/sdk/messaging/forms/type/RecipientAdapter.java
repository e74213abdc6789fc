/*
 * Backs the recipient list. Row 0 is an editable "other" address, rows 1 to n show the customers
 * in order, and the last row is a button that asks the host to pick from contacts. One selected
 * position is shared by all rows; setSelectedPosition changes it, keeps the registered radio
 * buttons in step and reports the selected customer through Callbacks. Views built only for
 * measuring get no listeners and are not registered. A prefill value is matched to a customer by
 * account id or email, and otherwise falls back to the other row, keeping its email for the text
 * box.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.RecipientSerializer;
import com.tordevio.sdk.util.Customer;
import com.tordevio.sdk.util.Strings;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class RecipientAdapter extends ArrayAdapter<Customer> {

    // debugging
    private static final String LOG_TAG = RecipientAdapter.class.getCanonicalName();

    /**
     * Receives the selected customer on each selection or text change; the flag is true for clicks
     * and keyboard actions and false for typing and focus moves.
     */
    public static interface Callbacks {
        void onValueChanged(Customer customer, boolean manual);
    }

    // Callbacks to notify of contact clicks and favorite deletions
    protected RecipientPickerType.RecipientCallback mRecipientCallback;

    // The item that is selected
    protected int mSelectedPosition = -1;

    // The customer list
    protected List<Customer> mCustomers;

    // A reference to the EditText for Other selection
    protected EditText mOtherTextBox;

    // A reference to the Clear button for Other selection
    protected ImageView mOtherClear;

    // The save/restore value for the last entered other customer
    protected String mLastEmail = null;

    // Callbacks to notify of the change in selection
    protected Callbacks mMyCallbacks;

    // The bigger callback reference
    protected FieldType.IFieldTypeCallbacks mCallbacks = null;

    // The field that is being filled out
    protected Field mField;

    // A list of radio buttons
    protected RadioButton[] mRadioButtons;

    /**
     * Attached to the other-row text box: any edit moves the selection to row 0 without flagging a
     * manual change, and keeps mLastEmail current so the text can be restored when the row is
     * rebound.
     */
    protected TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before the text changes, so the selection has already moved to the other row
            // when onTextChanged reports its contents.
            setSelectedPosition(0, false);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mLastEmail = s.toString();
            Log.d(LOG_TAG, "onTextChanged: " + s.length());
            if ((s.length()) > 0) {
                // The clear icon shows only while the box holds text.
                mOtherClear.setVisibility(View.VISIBLE);
            } else {
                mOtherClear.setVisibility(View.GONE);
            }
            mMyCallbacks.onValueChanged(getSelected(), false);
        }
    };

    public RecipientAdapter(Context context, RecipientPickerType.RecipientCallback recipientCallback, Field field,
            List<Customer> customers, JsonElement value, FieldType.IFieldTypeCallbacks callbacks,
            Callbacks myCallbacks) {
        // ArrayAdapter gets the list as passed, but getCount and row lookups use mCustomers, which
        // is set to an empty list when none is given.
        super(context, R.layout.recipient_picker_item, customers);

        if (value != null) {
            Log.d(LOG_TAG, "Prefill: " + value.getAsString());
            RecipientSerializer serializer = new RecipientSerializer();
            Customer passedIn = (Customer)serializer.deserialize(value);
            boolean foundMatch = false;
            for (int i = 0; customers != null && i < customers.size(); i++) {
                Customer customer = customers.get(i);
                // Each customer is checked by account id, then by email, and the first customer
                // matching either wins.
                if (passedIn.getAccountId() != null && customer.getAccountId() != null
                        && passedIn.getAccountId().equals(customer.getAccountId())) {
                    // Adapter rows are one past the list index because row 0 is the other row; a
                    // match at list index 2 selects row 3.
                    mSelectedPosition = i + 1;
                    foundMatch = true;
                    break;
                } else if (passedIn.getEmail() != null && customer.getEmail() != null
                        && passedIn.getEmail().equals(customer.getEmail())) {
                    mSelectedPosition = i + 1;
                    foundMatch = true;
                    break;
                }
            }

            if (!foundMatch) {
                // No customer matched, so the passed-in email is kept for the other row, where
                // handleEdit writes it into the text box when that row is selected.
                mLastEmail = passedIn.getEmail();
                mSelectedPosition = 0;
            }
        }

        mCallbacks = callbacks;
        if (customers != null) {
            this.mCustomers = customers;
        } else {
            this.mCustomers = new ArrayList<Customer>();
        }

        this.mRecipientCallback = recipientCallback;
        this.mField = field;
        this.mMyCallbacks = myCallbacks;
        // Must come after mCustomers is set, because getCount reads it: n customers give n+2 rows
        // and n+1 slots, covering the other row and the favorites but not the contacts row.
        mRadioButtons = new RadioButton[getCount() - 1];
    }

    /**
     * Row 0 yields a new Customer holding only the typed text (null if the text box has not been
     * bound yet), a favorite row yields its customer, and the contacts row yields null.
     */
    protected Customer getSelected() {
        if (mSelectedPosition == 0) {
            String value = getOtherContents();
            return new Customer(null, null, value);
        } else if (mSelectedPosition < getCount() - 1) {
            return mCustomers.get(mSelectedPosition - 1);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Two rows beyond the customers: the other row first and the contacts row last, so even an
        // empty list shows two rows.
        return mCustomers.size() + 2;
    }

    public String getOtherContents() {
        if (mOtherTextBox != null) {
            return mOtherTextBox.getText().toString();
        } else {
            return null;
        }
    }

    /**
     * Only takes effect once row 0 has been bound outside a measuring pass; before that the text
     * is dropped with a log line.
     */
    public void setOtherContents(String s) {
        if (mOtherTextBox != null) {
            mOtherTextBox.setText(s);
        } else {
            Log.d(LOG_TAG, "Sorry, no other text input");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, false);
    }

    /**
     * forMeasure is true when the caller only needs sizes; such views are filled in but get no
     * listeners and are not recorded as the shared text box or radio buttons.
     */
    public View getView(int position, View convertView, ViewGroup parent,
                boolean forMeasure) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (position == 0) {
            return handleEdit(inflater, position, convertView, forMeasure);
        } else if (position == getCount() - 1) {
            return handleContacts(inflater, position, convertView, forMeasure);
        } else {
            return handleFavorite(inflater, position, convertView, forMeasure);
        }
    }

    private View handleFavorite(LayoutInflater inflater, final int position, View convertView,
            boolean forMeasure) {
        View item;
        ViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            // A recycled other row still carries the focus listener and the shared watcher, which
            // would keep moving the selection to row 0, so they are removed before the view is
            // replaced.
            if (convertView != null && convertView.getTag() instanceof OtherViewHolder) {
                OtherViewHolder old = (OtherViewHolder)convertView.getTag();
                old.otherEmail.setOnFocusChangeListener(null);
                old.otherEmail.removeTextChangedListener(mWatcher);
            }
            item = inflater.inflate(R.layout.recipient_picker_item, null);
            holder = new ViewHolder();
            holder.name = (TextView)item.findViewById(R.id.recipient_name);
            holder.email = (TextView)item.findViewById(R.id.recipient_email);
            holder.radio = (RadioButton)item.findViewById(R.id.radio);
            holder.delete = (ImageView)item.findViewById(R.id.recipient_delete);
            item.setTag(holder);

        } else {
            item = convertView;
            holder = (ViewHolder)item.getTag();
        }

        Customer c = mCustomers.get(position - 1);
        // The email line shows the email, or the name when Strings.isValid rejects the email.
        if (Strings.isValid(c.getEmail())) {
            holder.email.setText(c.getEmail());
        } else if (Strings.isValid(c.getName())) {
            holder.email.setText(c.getName());
        }

        if (mSelectedPosition == position) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }

        if (!forMeasure) {
            // A recycled radio button may still sit in another slot; clearing it there stops
            // setSelectedPosition from checking a button that now belongs to this row.
            for (int i = 0; i < mRadioButtons.length; i++) {
                if (mRadioButtons[i] == holder.radio) {
                    mRadioButtons[i] = null;
                }
            }
            mRadioButtons[position] = holder.radio;
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position, true);
                }
            });

            // Only favorites with an email get a delete icon, and the recipient callback decides
            // what deleting does.
            if (c.getEmail() != null) {
                holder.delete.setVisibility(View.VISIBLE);
                final Customer customer = c;
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(LOG_TAG, "Recipient delete clicked!");
                        if (mRecipientCallback != null) {
                            mRecipientCallback.deleteFavorite(customer);
                        }
                    }
                });
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        }

        return item;
    }

    private View handleEdit(LayoutInflater inflater, final int position, View convertView,
            boolean forMeasure) {
        View item;
        OtherViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof OtherViewHolder)) {
            item = inflater.inflate(R.layout.recipient_picker_other_item, null);
            holder = new OtherViewHolder();
            holder.radio = (RadioButton)item.findViewById(R.id.radio);
            holder.otherEmail = (EditText)item.findViewById(R.id.other_email);
            holder.otherImage = (ImageView)item.findViewById(R.id.other_image);
            item.setTag(holder);
        } else {
            item = convertView;
            holder = (OtherViewHolder)item.getTag();
        }

        if (mField.getPlaceholder() != null) {
            holder.otherEmail.setHint(mField.getPlaceholder());
        }

        // When row 0 is selected its text is restored from mLastEmail, which holds either the
        // unmatched prefill email or the last typed text.
        if (mSelectedPosition == position) {
            holder.radio.setChecked(true);
            holder.otherEmail.setText(mLastEmail);
        }

        if (!forMeasure) {
            // The latest display binding of row 0 becomes the text box that getOtherContents reads
            // and that the contacts button hands to the host.
            mOtherTextBox = holder.otherEmail;
            mOtherTextBox.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mRadioButtons[position] = holder.radio;
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the radio selects the other row but flags a manual change only when
                    // some text has been entered, then focuses the box for typing.
                    boolean select = holder.otherEmail.getText().length() > 0;
                    setSelectedPosition(position, select);
                    holder.otherEmail.requestFocus();
                }
            });

            final View.OnFocusChangeListener focusListener =
                new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean focused) {
                    int length = holder.otherEmail.getText().length();
                    Log.d(LOG_TAG, "onFocusChange(): " + focused);
                    // Gaining or losing focus selects the other row without flagging a manual
                    // change.
                    setSelectedPosition(position, false);
                }

            };
            mOtherClear = holder.otherImage;
            holder.otherImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text goes through mWatcher, which hides this icon and reports
                    // the now empty selection.
                    holder.otherEmail.setText("");
                }
            });
            holder.otherEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Finishing input from the keyboard counts as a manual selection; returning
                    // false lets the editor's default action still run.
                    setSelectedPosition(position, true);
                    return false;
                }
            });
            holder.otherEmail.setOnFocusChangeListener(focusListener);
            // handleFavorite detaches this watcher when the view is recycled into a favorite row.
            holder.otherEmail.addTextChangedListener(mWatcher);
        }

        return item;
    }

    private View handleContacts(LayoutInflater inflater, int position, View convertView,
            boolean forMeasure) {
        View item;
        ContactsViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ContactsViewHolder)) {
            item = inflater.inflate(R.layout.recipient_picker_contact_item, null);
            holder = new ContactsViewHolder();
            holder.button = (Button)item.findViewById(R.id.recipient_contacts_button);
            // The listener is attached only when the row is inflated outside a measuring pass; a
            // recycled contacts row keeps the listener it already has.
            if (!forMeasure) {
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands over the current other-row text box so the host can fill it from a
                        // chosen contact.
                        mRecipientCallback.contactClicked(mOtherTextBox);
                    }
                });
            }

            item.setTag(holder);
        } else {
            item = convertView;
            holder = (ContactsViewHolder)item.getTag();
        }

        return item;
    }

    /**
     * Callbacks fire even when the position is unchanged, so a repeated click still reports the
     * current value with its flag.
     */
    protected void setSelectedPosition(int position, boolean notifyChanged) {
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            Customer customer = getSelected();
            mMyCallbacks.onValueChanged(customer, notifyChanged);

            // Checks only the slot at the new position and unchecks the rest; unbound slots are
            // null and skipped, and the contacts row has no slot.
            for (int i = 0; i < mRadioButtons.length; i++) {
                if (i == mSelectedPosition) {
                    if (mRadioButtons[i] != null) {
                        mRadioButtons[i].setChecked(true);
                    }
                } else {
                    if (mRadioButtons[i] != null) {
                        mRadioButtons[i].setChecked(false);
                    }
                }
            }
        } else {
            Customer customer = getSelected();
            mMyCallbacks.onValueChanged(customer, notifyChanged);
        }
    }

    /**
     * The holder type stored in a view's tag is what tells the three row kinds apart when views
     * are recycled.
     */
    static class ViewHolder {
        public TextView name;
        public TextView email;
        public RadioButton radio;
        public ImageView delete;
    }

    static class OtherViewHolder {
        public EditText otherEmail;
        public RadioButton radio;
        public ImageView otherImage;
    }

    static class ContactsViewHolder {
        public Button button;
    }
}
