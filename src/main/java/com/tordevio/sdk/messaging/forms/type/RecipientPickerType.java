/*
 * Builds the recipient picker field: a non-scrolling list inside a frame, driven by a
 * RecipientAdapter over the customers of the given authentication. The adapter reports selection
 * changes back through onValueChanged. That method serializes the chosen customer into the root
 * view's field_value tag and, for manual changes, notifies the form callbacks. getValue and
 * validate later read that tag back as text. The list height is measured up front so every row
 * shows without scrolling.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.sdk.auth.DriveAxleAuthentication;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.RecipientSerializer;
import com.tordevio.sdk.util.Customer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class RecipientPickerType extends FieldType
        implements AdapterView.OnItemClickListener,
            RecipientAdapter.Callbacks {
    public static final String CODE = "RECIPIENT-PICKER";
    private static final String LOG_TAG = RecipientPickerType.class.getCanonicalName();

    protected ListView mListView = null;
    protected RecipientCallback mRecipientCallback;
    protected RecipientAdapter mAdapter;
    protected FieldType.IFieldTypeCallbacks mCallbacks;
    protected View mRootView = null;
    protected Field mField;
    protected Context mContext;
    public static final int RECIPIENT_CONTACT_PICK_CODE = 10001;
    public static final Parcelable.Creator<RecipientPickerType> CREATOR = new Parcelable.Creator<RecipientPickerType>() {
        public RecipientPickerType createFromParcel(Parcel source) {
            return new RecipientPickerType(source);
        }
        public RecipientPickerType[] newArray(int size) {
            return new RecipientPickerType[size];
        }
    };

    /**
     * Callbacks for interaction with anyone using the recipient picker.
     */
    public interface RecipientCallback {
        /** The contacts button has been clicked. */
        void contactClicked(EditText editText);

        /** A favorite recipient should be deleted. */
        void deleteFavorite(Customer customer);
    }

    public RecipientPickerType() { }

    private RecipientPickerType(Parcel in) { }

    /**
     * The tag is always updated, even with the null customer of the contacts row, but the form
     * callbacks hear of it only when changed is true.
     */
    protected void pickEmail(View view, Field field, Customer customer,
            FieldType.IFieldTypeCallbacks callbacks, Boolean changed) {
        RecipientSerializer serializer = new RecipientSerializer();
        JsonElement json = serializer.serialize(customer);
        view.setTag(R.id.field_value, json);
        if (changed) {
            callbacks.onValueChanged(this, field, view);
        }
    }

    /**
     * The root view, adapter, field, context and callbacks are kept on the instance, and getValue,
     * prefill and the adapter callbacks rely on them, so one instance serves one view at a time.
     */
    public View createView(Context context, Field field, DriveAxleAuthentication auth,
            JsonElement value, IFieldTypeCallbacks callbacks,
            RecipientPickerType.RecipientCallback recipientCallback) {
        mContext = context;
        mCallbacks = callbacks;
        mField = field;
        mListView = new ListView(mContext);
        mRecipientCallback = recipientCallback;

        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        mListView.setScrollContainer(false);
        mListView.setVerticalScrollBarEnabled(false);

        FrameLayout layout = new FrameLayout(mContext);
        layout.addView(mListView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 300));
        layout.setScrollContainer(false);
        mRootView = layout;

        List<Customer> customers = null;
        if (auth != null && auth.getCustomers() != null) {
            customers = auth.getCustomers();
        } else {
            customers = new ArrayList<Customer>();
        }
        Log.d(LOG_TAG, "Number of customers: " + customers.size());
        mAdapter = new RecipientAdapter(mContext, mRecipientCallback, mField, customers, value,
                mCallbacks, this);
        mListView.setAdapter(mAdapter);
        configureListViewHeight(mListView);

        return mRootView;
    }

    /**
     * Sums the heights of all rows as built for measuring, plus the dividers between them: with 3
     * customers there are 5 rows and 4 dividers, so the height is 4 dividers plus 5 times (row
     * height + recipient_row_padding).
     */
    private void configureListViewHeight(ListView listView) {
        if (mAdapter != null) {
            int size = mAdapter.getCount();
            View view;
            int heightTaken = (listView.getDividerHeight() * (size - 1));
            for (int i = 0; i < size; i++) {
                view = mAdapter.getView(i, null, listView, true);
                // measure(0, 0) passes UNSPECIFIED specs in both directions, so each row reports
                // its natural size.
                view.measure(0, 0);
                heightTaken = (int)(heightTaken + (view.getMeasuredHeight() +
                        mContext.getResources().getDimension(R.dimen.recipient_row_padding)));
            }
            // The cast depends on createView having added the list to a FrameLayout before this
            // runs.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)listView.getLayoutParams();
            params.height = heightTaken;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    public void permissionGranted() {
        Log.d(LOG_TAG, "permission granted");
    }

    @Override
    public String getValue(View view, Field field) {
      // Reads the tag written by pickEmail or onItemClick and turns it into text.
      JsonElement json = (JsonElement)view.getTag(R.id.field_value);
      return valueToString(mContext, field, json);
    }

    @Override
    public String valueToString(Context context, Field field, JsonElement value) {
        if (value == null) {
            return null;
        }

        // A primitive comes back as its string and an object as compact JSON text; arrays fall
        // through to null.
        if (value.isJsonNull()) {
            return null;
        } else if (value.isJsonPrimitive()) {
            return value.getAsString();
        } else if (value.isJsonObject()) {
            return new Gson().toJson(value.getAsJsonObject());
        }

        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(LOG_TAG, "onItemClick(): " + position);
        // setSelectedPosition already reports through onValueChanged and pickEmail; the tag is
        // then written again and the host notified here as well.
        mAdapter.setSelectedPosition(position, true);
        Customer customer = mAdapter.getSelected();
        mRootView.setTag(R.id.field_value, new RecipientSerializer().serialize(customer));
        mCallbacks.onValueChanged(this, mField, mRootView);
    }

    @Override
    public void onValueChanged(Customer customer, boolean changed) {
        // customer can be null when the contacts row is selected.
        Log.d(LOG_TAG, "onValueChanged(): " + (customer != null ? customer.getEmail() : null)
                + ", " + changed);
        pickEmail(mRootView, mField, customer, mCallbacks, changed);
    }

    @Override
    public String validate(View view, Field field) {
      // For an object value, getValue returns JSON text, and that text is what the field
      // validates.
      String value = (String)getValue(view, field);
      Log.d("eleos-mob-sdk.messaging", "Validating field; code=" + field.getCode()
              + " value=" + value);
      return field.validate(value);
    }

    public void prefill(JsonElement value) {
        if (value != null) {
            String text = value.getAsString();
            Log.d(LOG_TAG, "Prefill value: " + text);
            // Only reaches the other-row text box once the adapter has bound row 0 for display;
            // before that the value is just logged.
            mAdapter.setOtherContents(text);
        }
    }

    /**
     * Null or empty input fails before the pattern runs, and the pattern must match the whole
     * text.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target)
                && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    protected int getPosition(List<Customer> customers, String value) {
        // A value that is not a number leaves -1, so matching falls to email: "42" matches a
        // customer with account id 42, while an address matches only by email.
        int accountId = -1;
        try {
            accountId = Integer.parseInt(value);
        } catch (Exception e) {
            // not a numeric account id
        }

        int position = 0;
        for (int index = 0; index < customers.size(); index++) {
            Customer customer = customers.get(index);
            if ((customer.getAccountId() != null
                    && customer.getAccountId() == accountId) ||
                    (customer.getEmail() != null && customer.getEmail().equals(value))) {
                // Returns a list index, not an adapter row (which is one higher), and returns 0
                // both for the first customer and when nothing matches.
                position = index;
                break;
            }
        }
        return position;
    }

    @Override
    public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
        // This type builds its view only through the overload that takes authentication and a
        // recipient callback.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public String humanReadableString(Context context, Field field, JsonElement value) {
        // Always null for this type.
        return null;
    }
}
