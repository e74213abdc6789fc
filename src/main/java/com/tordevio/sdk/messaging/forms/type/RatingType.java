/*
 * Renders a rating form field as a label over a star bar, and keeps the chosen rating, serialized
 * as a number, in the returned view's tag under field_value. A prefilled primitive value sets the
 * starting stars. Each later change of the bar rewrites the tag and reports the view to the
 * callbacks. Taps go through a custom touch listener that picks a whole star from where the tap
 * landed. The string conversions read the tagged JSON back through the same shared serializer.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.NumberSerializer;
import com.google.gson.JsonElement;

public class RatingType extends FieldType implements Parcelable {
    public static final String CODE = "RATING";
    private static final String LOG_TAG = RatingType.class.getName();

    /**
     * Shared by every instance and used both to write the tag and to read values back, so both
     * directions use one number format.
     */
    protected static final NumberSerializer mSerializer = new NumberSerializer();

    /**
     * Delegates with no initial value, so the bar starts at zero and the tag stays unset until the
     * user rates.
     */
    public View createView(Context context, Field field, IFieldTypeCallbacks callbacks) {
        return createView(context, field, callbacks, null);
    }

    public View createView(Context context, final Field field,
            final IFieldTypeCallbacks callbacks, JsonElement value) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View input = inflater.inflate(R.layout.rating_item, null);

        // Set Label
        TextView label = (TextView)input.findViewById(R.id.rating_label);
        label.setText(field.getLabel());

        Number number = null;
        // Set value
        if (value != null && value.isJsonPrimitive()) {
            number = value.getAsNumber();
            // The tag is set only for a primitive value; otherwise it stays empty until the first
            // rating change.
            input.setTag(R.id.field_value, mSerializer.serialize(number));
        }

        final RatingBar rb = (RatingBar)input.findViewById(R.id.rating_view);
        if (number != null) {
            rb.setRating(number.floatValue());
        } else {
            rb.setRating(0);
        }

        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar bar, float aValue, boolean changed) {
                Log.d(LOG_TAG, "onRatingBarChanged: " + changed + ", " + bar.getRating());
                // Also fires for the setRating calls made by the touch listener below, so every
                // rating change lands in the tag before the callbacks read the view.
                input.setTag(R.id.field_value, mSerializer.serialize(aValue));
                callbacks.onValueChanged(RatingType.this, field, input);
            }
        });

        rb.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Maps the tap to a star on the assumption of five equal stars across the
                    // bar's width: with width 500 and x 320, 320/500*5 = 3.2, truncated to 3, plus
                    // 1 gives 4 stars.
                    int starsTouched = (int)(event.getX()/rb.getWidth()*5) + 1;
                    // Tapping the star equal to the current whole rating clears it to zero, so a
                    // second tap on the same star undoes the rating.
                    if (starsTouched == (int)rb.getRating()) {
                        rb.setRating(0);
                    } else {
                        rb.setRating(starsTouched);
                    }
                    v.setPressed(false);
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                // Returning true consumes every event, so the bar's own drag handling never runs
                // and the pressed state is kept by hand above.
                return true;
            }
        });

        return input;
    }

    @Override
    public String valueToString(Context context, Field field, JsonElement value) {
        Object number = mSerializer.deserialize(value);
        if (number != null) {
            return String.valueOf(number);
        } else {
            return null;
        }
    }

    @Override
    public String humanReadableString(Context context, Field field, JsonElement value) {
        // Unlike valueToString, which yields null, an absent or unreadable value is shown as "0".
        Object number = mSerializer.deserialize(value);
        if (number != null) {
            return String.valueOf(number);
        } else {
            return "0";
        }
    }

    //
    // Parcelable implementation
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public RatingType() {
    }

    protected RatingType(Parcel in) {
    }

    public static final Creator<RatingType> CREATOR = new Creator<RatingType>() {
        public RatingType createFromParcel(Parcel source) {
            return new RatingType(source);
        }

        public RatingType[] newArray(int size) {
            return new RatingType[size];
        }
    };
}
