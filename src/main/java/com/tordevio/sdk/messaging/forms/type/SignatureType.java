/*
 * Provides a signature field whose inflated layout switches between three states: a placeholder
 * prompt, a drawing pad with done and clear buttons, and a preview of the captured signature.
 * Tapping the placeholder opens the pad. Done renders the pad to a bitmap, encodes it as Base64
 * PNG, stores the serialized string under R.id.field_value on the root view, and shows the
 * preview. Clearing the preview asks for confirmation, then drops the stored value and returns to
 * the placeholder. The SignatureView calls back into onSignatureStarted to enable Done, and an
 * optional SignatureCallback is locked while the pad is open and released when it closes.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.tordevio.sdk.util.view.SignatureCallbacks;
import com.tordevio.sdk.util.view.SignatureView;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;

public class SignatureType extends FieldType implements
		Parcelable, SignatureCallbacks {
	private final static String LOG_TAG = SignatureType.class.getCanonicalName();

	/**
	 * lockSignature gets the pad view shortly after the pad opens. releaseSignature is called
	 * whenever showImage or showPlaceholder leaves the pad.
	 */
	public interface SignatureCallback {
		public void releaseSignature();
		public void lockSignature(View view);
	}

	@SuppressWarnings("unused")
	public final static String CODE = "SIGNATURE";

	/**
	 * These view fields are filled by createView, so one instance serves one created view at a
	 * time. The click handlers and show methods depend on them being set.
	 */
	protected Context mContext;
	protected View mRoot;
	protected SignatureView mView;
	protected ViewGroup mSignatureContainer;
	protected ViewGroup mButtonContainer;
	protected TextView mPlaceholder;
	protected ImageView mImage;
	protected ImageButton mClearSignature;
	protected ImageButton mDoneButton;
	protected ImageButton mClearButton;
	
	protected SignatureCallback mSigCallbacks;

	protected static final StringSerializer mSerializer = new StringSerializer();

	/**
	 * Any non-null, non-JSON-null value produces the same display label, not the image data. A
	 * missing value or JsonNull gives an empty string.
	 */
	@Override
	public String humanReadableString(Context context, Field field, JsonElement value) {
		String sigValue = "";

		if (value != null && !value.isJsonNull()) {
			sigValue = context.getString(R.string.signature_display);
		}
		return sigValue;
	}

	@Override
	public View createView(Context context, Field field,
			IFieldTypeCallbacks callbacks) {
		mContext = context;
		// Passes no SignatureCallback, so drawing never locks or releases anything.
		return createView(context, field, callbacks, null);
	}

	public View createView(Context context, Field field,
			IFieldTypeCallbacks callbacks, SignatureCallback sigCallback) {
		mContext = context;
		mSigCallbacks = sigCallback;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = inflater.inflate(R.layout.signature_item, null);

		mSignatureContainer = (ViewGroup) mRoot
				.findViewById(R.id.signature_container);
		mButtonContainer = (ViewGroup) mRoot
				.findViewById(R.id.button_container);

		mDoneButton = (ImageButton) mRoot
				.findViewById(R.id.button_done);
		mClearButton = (ImageButton) mRoot
				.findViewById(R.id.button_clear);

		mClearSignature = (ImageButton) mRoot
				.findViewById(R.id.signature_clear);
		mPlaceholder = (TextView) mRoot.findViewById(R.id.signature_placeholder);
		mImage = (ImageView) mRoot.findViewById(R.id.signature_image);
		mView = (SignatureView) mRoot.findViewById(R.id.signature_view);
		// Registers this instance so that the pad's first stroke reaches onSignatureStarted.
		mView.setCallbacks(this);
	
		mPlaceholder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSignature();			
			}
			
		});

		mDoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The serialized result is stored even when encoding returns null. The preview is
				// updated only when encoding produced a string, which requires a non-null bitmap.
				Bitmap bitmap = mView.createSignatureBitmap();
				String encoded = encodeTobase64(bitmap);
				mRoot.setTag(R.id.field_value, mSerializer.serialize(encoded));
				// display the new signature
				if (encoded != null) {
					mImage.setImageBitmap(bitmap);
					showImage();
				}
			}
		});

		mClearSignature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmationDialog();
			}
		});

		mClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With strokes on the pad, Clear wipes them and disables Done until
				// onSignatureStarted runs again. On an empty pad, Clear closes it back to the
				// placeholder and leaves any earlier stored value in place.
				if (mView.isSignatureDrawn()) {
					mView.clearSignature();
					mDoneButton.setEnabled(false);
					DrawableCompat.setTint(
										mDoneButton.getDrawable(), 
										Color.GRAY);
				}
				else {
					showPlaceholder();
				}
			}
		});

		return mRoot;
	}

	/**
	 * Reads nothing, mirroring the empty writeToParcel. Views and callbacks are not carried
	 * through a parcel.
	 */
	protected SignatureType(Parcel in) {
	}


	public SignatureType() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	
	@Override
	public void onSignatureStarted() {
		Log.d(LOG_TAG, "onSignatureStarted()");
		// The first stroke enables Done and tints it black. Grey marks the disabled state in the
		// other methods.
		mDoneButton.setEnabled(true);
		DrawableCompat.setTint(
							mDoneButton.getDrawable(), 
							Color.BLACK);
			
	}

	@Override
	public void onSignatureCleared() {
		Log.d(LOG_TAG, "onSignatureCleared()");
	}

	/**
	 * Shows the pad and its buttons and hides the placeholder and the preview. Done starts
	 * disabled until a stroke is drawn.
	 */
	private void showSignature() {
		mView.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
		mButtonContainer.setVisibility(View.VISIBLE);
		mSignatureContainer.setVisibility(View.GONE);
		
		mDoneButton.setEnabled(false);
		DrawableCompat.setTint(
							mDoneButton.getDrawable(), 
							Color.GRAY);
		
		if (mSigCallbacks!=null) {
			// enclose the call in a post handler
			// this gives the UI time to display
			// before the call (and frozen screen) happen
	        Handler handler = new Handler();
	        // The no-argument Handler binds to the calling thread's Looper, so the lock runs on
	        // that thread about 200 ms later.
	        handler.postDelayed(new Runnable() {
			     public void run() {
			    	 mSigCallbacks.lockSignature(mView);
			     }
			}, 200);
		}		
	}

	/**
	 * Switches to the preview only and releases the callback's lock.
	 */
	private void showImage() {
		mView.setVisibility(View.GONE);
		mButtonContainer.setVisibility(View.GONE);
		mSignatureContainer.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
		
		if (mSigCallbacks!=null) {
			mSigCallbacks.releaseSignature();
		}		
	}

	/**
	 * Switches to the placeholder only and releases the callback's lock.
	 */
	private void showPlaceholder() {
		mView.setVisibility(View.GONE);
		mButtonContainer.setVisibility(View.GONE);
		mSignatureContainer.setVisibility(View.GONE);
		mPlaceholder.setVisibility(View.VISIBLE);
		
		if (mSigCallbacks!=null) {
			mSigCallbacks.releaseSignature();
		}		
	}

	/**
	 * A null bitmap gives null. For PNG, Bitmap.compress ignores the quality argument because the
	 * format is lossless. NO_WRAP keeps the Base64 string free of line breaks.
	 */
	public static String encodeTobase64(Bitmap image) {
		String imageEncoded = null;
		if (image != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 5, byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			imageEncoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);
		}
		return imageEncoded;
	}

	private void showConfirmationDialog() {
		Log.d(LOG_TAG, "showExitDialog()");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);		
		builder.setTitle(mContext.getString(R.string.signature_confirmation_title));
		builder.setMessage(mContext.getString(R.string.signature_confirmation_message));
		builder.setCancelable(true);
		builder.setPositiveButton(mContext.getString(R.string.signature_confirmation_positive),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            // The stored value and the preview image are cleared first.
			            // showPlaceholder then closes the pad and releases the callback, and the
			            // pad is wiped so the next opening starts empty.
			            dialog.cancel();
			            // clear the root tag
			            mRoot.setTag(R.id.field_value,null);
			            // and clear the image
			            mImage.setImageBitmap(null);
			            // finally clear the signature
			            showPlaceholder();
			            mView.clearSignature();
			        }
			    });
			builder.setNegativeButton(mContext.getString(R.string.signature_confirmation_negative),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            // Cancelling only dismisses the dialog, so the stored signature and its
			            // preview stay.
			            dialog.cancel();
			      }
			});

			AlertDialog alert = builder.create();
			alert.show();
	}

	

	public static final Creator<SignatureType> CREATOR = new Creator<SignatureType>() {

		@Override
		public SignatureType createFromParcel(Parcel in) {
			return new SignatureType(in);
		}

		@Override
		public SignatureType[] newArray(int size) {
			return new SignatureType[size];
		}
	};

}
