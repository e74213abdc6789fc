/*
 * Shows a form field's label as a non-editable TextView whose links can be tapped; createView
 * reads only the label and code, and takes no value and uses no callbacks.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;

public class StaticTextType extends FieldType implements Parcelable {

	public static final String CODE = "STATIC-TEXT";

    @Override
    public View createView(Context context, Field field,
            IFieldTypeCallbacks callbacks) {
        final TextView textView = new TextView(context);

        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.form_label_text_size));

        textView.setTag(field.getCode());
        // We assume Html is intended if the label contains 'href', '<a' and '</a>'
        String labelAsLowercase = field.getLabel() != null ? field.getLabel().toLowerCase() :
            null;
        // All three substrings must appear, in any letter case since the label was lowercased;
        // e.g. "<A HREF=...>Help</A>" passes, while plain text with a bare web address, or a null
        // label, takes the else branch.
        if (labelAsLowercase != null
                && labelAsLowercase.contains("href")
                && labelAsLowercase.contains("<a")
                && labelAsLowercase.contains("</a>")) {
            textView.setText(Html.fromHtml(field.getLabel()));
            // Without LinkMovementMethod the anchors produced by Html.fromHtml would show as links
            // but not respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(field.getLabel());
            // Plain labels instead have web addresses, email addresses and phone numbers detected
            // in the text and turned into links.
            Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }

        return textView;
    }


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Nothing is written, and the Parcel constructor reads nothing, since this type keeps no
	 * fields of its own.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public StaticTextType() {}

	public final static Parcelable.Creator<StaticTextType> CREATOR = new Creator<StaticTextType>() {
		
		@Override
		public StaticTextType[] newArray(int size) {
			return new StaticTextType[size];
		}
		
		@Override
		public StaticTextType createFromParcel(Parcel source) {
			return new StaticTextType(source);
		}
	};

	@SuppressWarnings("unused")
	private StaticTextType(Parcel source) {
	}
}
