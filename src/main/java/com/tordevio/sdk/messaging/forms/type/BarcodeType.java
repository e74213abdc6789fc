/*
 * Builds a form field made of a text box, a scan button, a clear button and a camera preview, and
 * fills the text box from a barcode seen by the camera. createView inflates the layout and wires
 * the listeners. The scan button builds a BarcodeDetector and, when it can run, calls
 * safeCameraOpen, which sizes the preview, builds a CameraSource and starts it after a delay. The
 * detector's processor posts its work through mHandler: a single detected code is written into the
 * text box and ends the scan, and any other result triggers a resize of the preview to the
 * camera's real aspect ratio. releaseCameraAndPreview stops the camera and restores the idle
 * layout, and the text watcher keeps the current value as a tag on the root view.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.tordevio.sdk.messaging.forms.serialize.TypeSerializer;
import com.tordevio.sdk.util.view.ColoredEditText;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.List;

/**
 * This type of Form field displays a text input for entering text and a button
 * for scanning a barcode into it.
 */
public class BarcodeType extends FieldType implements Parcelable {
  private static final String LOG_TAG = BarcodeType.class.getName();
  public static final String CODE = "BARCODE";

  /**
   * Focus button, shown by startCameraSource only when continuous focus could not be set, and
   * hidden again by releaseCameraAndPreview.
   */
  private Button mCapture;
  /**
   * Display size in pixels, filled by safeCameraOpen and read by the resize step in the detector's
   * processor.
   */
  private Point mDisplaySize;
  /**
   * Rebuilt on every scan start, and handed to the CameraSource that feeds it frames.
   */
  private BarcodeDetector mDetector;
  private Preview mPreview;
  private Button mButton;
  private ImageView mClear;
  private ColoredEditText mEditText;
  /**
   * Non-null only from safeCameraOpen until releaseCameraAndPreview, and tested for null by the
   * resize and start steps before use.
   */
  private CameraSource mCamera;
  /**
   * Bound to the looper of the thread that ran createView, and used to run detector results on
   * that thread because they change views.
   */
  private Handler mHandler;
  /**
   * Set once the preview has been resized to the camera's ratio, and cleared on release so the
   * next scan resizes again.
   */
  private boolean mResized;
  /**
   * Preview width chosen by safeCameraOpen, which the resize step may narrow to leave room for the
   * focus button.
   */
  private int mRequestedWidth;
  /**
   * Converts dp values to pixels, e.g. 16dp at density 3.0 is 48 pixels.
   */
  private float mDensity;

  /**
   * An interface for BarcodeType to talk with a form, whatever the form may be.
   * This is a way to maintain UI logic but keep different bits of functionality
   * separated so that form fields are not limited to being on forms that work
   * in a certain way.
   */
  public interface BarcodeCallback {
    /**
     * Called before a scan opens the camera.
     */
    public void collapseAnyBarcodes();

    /**
     * Called with the preview view about 300 ms after the camera opens.
     */
    public void scrollIntoView(View view);
  }

  /**
   * A view for showing an EditText and a button to scan a barcode into the
   * EditText.
   */
  protected View mRootView = null;
  protected Context mContext;
  protected Field mField;
  protected BarcodeCallback mBarcodeCallback;
  protected IFieldTypeCallbacks mCallbacks;
  /**
   * The scan button's cancel path resets this to CAPTURE.
   */
  protected CaptureState mCurrentState = CaptureState.CAPTURE;

  @Override
  public View createView(
      Context context, Field field, IFieldTypeCallbacks callbacks) {
    // With no BarcodeCallback, other barcode fields are not collapsed and the preview is not
    // scrolled into view.
    return this.createView(context, field, callbacks, null);
  }

  /**
   * Creates the text field, the scan button, the clear button and the camera
   * preview. Pressing the scan button opens the camera and fills the text
   * field with the value of the detected barcode; pressing it again while
   * scanning cancels.
   */
  public View createView(
      final Context context,
      final Field field,
      final IFieldTypeCallbacks callbacks,
      BarcodeCallback barcodeCallback) {
    mDensity = context.getResources().getDisplayMetrics().density;
    mContext = context;
    // new Handler() binds to the current thread's Looper, so this method must run on a thread that
    // has one, normally the UI thread.
    mHandler = new Handler();
    mField = field;
    mCallbacks = callbacks;
    mBarcodeCallback = barcodeCallback;
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mRootView = inflater.inflate(R.layout.barcode_item, null);
    mPreview = (Preview)mRootView.findViewById(R.id.barcode_preview);
    mButton = (Button)mRootView.findViewById(R.id.scan_button);

    // on API 23+ the scan button starts disabled; focusing is done by a click
    // on the preview
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      mButton.setEnabled(false);
    }

    // Tapping the preview requests an autofocus pass from the running camera source.
    mPreview.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        onSurfaceClick(v);
      }
    });

    mEditText = (ColoredEditText)mRootView.findViewById(R.id.barcode_edittext);
    // Gives each inflated copy of the layout its own id instead of the shared one from the layout
    // file.
    mEditText.setId(View.generateViewId());

    // Support Placeholder text
    if(mField.getPlaceholder() != null) {
      mEditText.setHint(mField.getPlaceholder());
    }

    mButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A visible preview means a scan is running, so this click cancels it.
        if (mPreview.getVisibility() == View.VISIBLE) {
          mCurrentState = CaptureState.CAPTURE;
          releaseCameraAndPreview();
        } else {
          // A new detector is built for every scan and reads all barcode formats.
          mDetector =
              new BarcodeDetector.Builder(v.getContext().getApplicationContext())
              .setBarcodeFormats(Barcode.ALL_FORMATS)
              .build();
          // When the detector cannot run, a dialog explains it and the camera is never opened.
          if (!mDetector.isOperational()) {
            Log.w(LOG_TAG, "Could not set up the detector!");
            TextView message = new TextView(mContext);
            message.setText(R.string.barcode_error_dialog_message);
            // LinkMovementMethod makes links in the message text clickable.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            int padding = (int) mContext.getResources().getDimension(R.dimen.medium_padding);
            message.setPadding(padding, padding, padding, padding);
            new AlertDialog.Builder(mContext)
                .setPositiveButton(android.R.string.ok, null)
                .setTitle(mContext.getString(R.string.barcode_error_dialog_title))
                .setView(message)
                .create()
                .show();
          } else {
            mDetector.setProcessor(new Detector.Processor<Barcode>() {

              /**
               * Only logs the release.
               */
              @Override
              public void release() {
                Log.d(LOG_TAG, "BarcodeProcession release()");
              }

              /**
               * If exactly one code has been detected, put its value into the
               * text field and release the camera and preview.
               */
              @Override
              public void receiveDetections(Detector.Detections<Barcode> codes) {
                Log.d(LOG_TAG, "receiveDetections(): " + codes.getDetectedItems().size());
                // With no code or with two or more codes in one frame, nothing is written, so the
                // user must frame a single code.
                if (codes != null && codes.getDetectedItems().size() == 1) {
                  final String result = codes.getDetectedItems().valueAt(0).rawValue;
                  // Both the text update and the release are posted, because views may only be
                  // changed on the handler's thread.
                  mHandler.post(new Runnable() {
                    public void run() {
                      mEditText.setText(result);
                      releaseCameraAndPreview();
                    }
                  });
                } else {
                  // resize the preview once to match the aspect ratio of the
                  // actual preview size
                  if (!mResized) {
                    mHandler.post(new Runnable() {
                      @Override
                      public void run() {
                        mResized = true;
                        if (mCamera != null) {
                          Size size = mCamera.getPreviewSize();
                          // Width over height of the real preview, e.g. 1280x720 gives about 1.78.
                          double aRatio = ((float)size.getWidth()) / ((float)size.getHeight());
                          Log.d(LOG_TAG, "Actual Preview size: " + size.getWidth() + ", " + size.getHeight() + " - " + aRatio);
                          int rotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
                          RelativeLayout.LayoutParams params =
                              (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
                          // When the focus button shows, the width is cut by 190dp (95dp per side)
                          // if it would otherwise leave less than that; e.g. a display 1080 wide
                          // at density 3.0 has a margin of 570, so a requested 1032 becomes 462.
                          if (mCapture.getVisibility() == View.VISIBLE &&
                              mRequestedWidth > (mDisplaySize.x - Math.round(mDensity * 95 * 2))) {
                            mRequestedWidth -= Math.round(mDensity * 95 * 2);
                          }
                          // In natural or upside-down orientation the preview's long side is laid
                          // out vertically; e.g. a 1280x720 preview with a requested width of 1032
                          // gives a height of 1032 and a width of 1032 / 1.78, which is 580.
                          if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                            if (size.getWidth() > mRequestedWidth) {
                              params.height = mRequestedWidth;
                              params.width = (int) (mRequestedWidth / aRatio);
                            } else {
                              // A preview no wider than the requested width keeps its own size,
                              // with the sides swapped.
                              params.height = size.getWidth();
                              params.width = size.getHeight();
                            }
                          } else {
                            // In landscape the width is capped at the requested width and the
                            // height follows the ratio.
                            if (size.getWidth() > mRequestedWidth) {
                              params.width = mRequestedWidth;
                              params.height = (int) (mRequestedWidth / aRatio);
                            } else {
                              params.width = size.getWidth();
                              params.height = size.getHeight();
                            }
                          }
                          // The same size goes to the preview view and to its layout params.
                          mPreview.setSize(params.width, params.height);
                          Log.d(LOG_TAG, "Changing size to: " + params.width + ", " + params.height);
                          mPreview.setLayoutParams(params);
                        }
                      }
                    });
                  }
                }
              }
            });
            // The scroll happens only after a successful open, and 300 ms later, once the preview
            // has been made visible.
            if (safeCameraOpen(Camera.CameraInfo.CAMERA_FACING_BACK)) {
              if (mBarcodeCallback != null) {
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    mBarcodeCallback.scrollIntoView(mPreview);
                  }
                }, 300);
              } else {
                Log.d(LOG_TAG, "Barcode callback is null");
              }
            }
          }
        }
      }
    });

    // The text watcher only swaps the scan button for the clear button, so this handler swaps them
    // back and reports the empty value to the form.
    mClear = (ImageView)mRootView.findViewById(R.id.scan_clear);
    mClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mEditText.setText("");
        mClear.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        if(mField.getPlaceholder() == null) {
          mEditText.setHint(mRootView.getResources().getString(R.string.barcode_hint));
        } else {
          mEditText.setHint(mField.getPlaceholder());
        }

        callbacks.onValueChanged(BarcodeType.this, field, mRootView);
      }
    });

    // The focus button, like the preview, requests autofocus.
    mCapture = (Button)mRootView.findViewById(R.id.barcode_capture);
    mCapture.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onSurfaceClick(view);
      }
    });


    configureView(field, mRootView);

    // Add a listener to update the editText
    mEditText.addTextChangedListener(new BarcodeTextWatcher(mEditText, new StringSerializer()));
    // The form hears about typed changes only when the text box loses focus, while the tag is
    // updated on every change.
    mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean isFocused) {
        if (!isFocused) {
          callbacks.onValueChanged(BarcodeType.this, field, mRootView);
        }
      }
    });

    return mRootView;
  }

  /**
   * Enable or disable the scan button.
   */
  public void enableScanButton(boolean enable) {
    // Must run after createView, which creates mButton.
    mButton.setEnabled(enable);
  }

  @Override
  public String valueToString(Context context, Field field, JsonElement json) {
    // Objects, arrays and JSON null give null, and a number or boolean is returned as its text.
    if (!json.isJsonPrimitive()) {
      return null;
    }
    return json.getAsString();
  }

  /**
   * Return the root view.
   */
  public View getValueView() {
    return mRootView;
  }

  protected enum CaptureState { CAPTURE, TAKING }


  /**
   * Release the camera and restore the previous view state.
   */
  public void releaseCameraAndPreview() {
    Log.d(LOG_TAG, "releaseCameraAndPreview()");
    // Cleared first so the next scan resizes the preview again.
    mResized = false;
    if (mCamera != null) {
      Log.d(LOG_TAG, "Before stop");
      // Stops the source, lets the preview free its surface, then releases the source and drops
      // the reference.
      mCamera.stop();
      Log.d(LOG_TAG, "After stop");
      mPreview.stopPreviewAndFreeCamera();
      mCamera.release();
      mCamera = null;
    } else {
      // With no camera open, only the views are reset, which is how safeCameraOpen uses this
      // before every open.
      Log.d(LOG_TAG, "CameraSource is null");
    }

    // restore GUI to capture state
    Log.d(LOG_TAG, "About to hide");
    mPreview.setVisibility(View.GONE);
    mCapture.setVisibility(View.GONE);
    mButton.setText(mRootView.getResources().getString(R.string.barcode_scan));
    if(mField.getPlaceholder() == null) {
      mEditText.setHint(mRootView.getResources().getString(R.string.barcode_hint));
    } else {
      mEditText.setHint(mField.getPlaceholder());
    }

  }

  /**
   * Handles the actions required for when the user clicks on the camera preview
   * which is to autofocus.
   *
   * @param view
   *          the {@link android.view.View} that was clicked
   */
  public void onSurfaceClick(View view) {
    // perform auto focus
    try {
      // When no scan runs, mCamera is null, and the resulting exception is caught and logged like
      // any other autofocus failure.
      mCamera.autoFocus(new CameraSource.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success) {
          Log.d(LOG_TAG, "onAutoFocus(): " + success);
        }
      });
    } catch (Exception e) {
      Log.w(LOG_TAG, "Autofocus failed: " + e.getMessage(), e);
    }
  }

  Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
      Log.d(LOG_TAG, "onAutoFocus: " + success);
    }
  };

  Camera.AutoFocusMoveCallback autoFocusMoveCallback = new Camera.AutoFocusMoveCallback() {
    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
      Log.d(LOG_TAG, "onAutoFocusMoving: " + start);
    }
  };


  /**
   * Attempts to open the camera and start previewing the results.
   */
  private boolean safeCameraOpen(int id) {
    boolean qOpened = false;

    try {
      // Releases any earlier camera and collapses other barcode fields before this one opens.
      releaseCameraAndPreview();
      if (mBarcodeCallback != null) {
        mBarcodeCallback.collapseAnyBarcodes();
      }
      Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
      int rotation = display.getRotation();
      mDisplaySize = new Point();

      display.getSize(mDisplaySize);
      Log.d(LOG_TAG, "Display: " + mDisplaySize.x + ", " + mDisplaySize.y + " - " + rotation);

      // Side must the smaller of the two sides and inset
      // by 8dp in each direction
      int squareSide = Math.min(mDisplaySize.x, mDisplaySize.y);
      squareSide -= Math.round(16 * mDensity);
      int requestedWidth = squareSide;
      int requestedHeight = (int)(squareSide * 1.33);
      mRequestedWidth = requestedWidth;

      Log.d(LOG_TAG, "Requesting preview size: " + requestedWidth + ", " + requestedHeight);
      setPreviewSize(requestedWidth, requestedHeight);
      mPreview.init();
      mPreview.setVisibility(View.VISIBLE);

      // Frames go to mDetector at about 10 per second; the requested size is a hint, and the real
      // size is read later through getPreviewSize.
      mCamera = new CameraSource.Builder(mContext, mDetector)
          .setFacing(id)
          .setRequestedPreviewSize(requestedWidth, requestedHeight)
          .setRequestedFps(10.0f)
          .build();


      // Delay before starting the source
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          startCameraSource();
        }
      }, 500);

      mButton.setText(mRootView.getResources().getString(R.string.barcode_cancel));
      mEditText.setHint(mRootView.getResources().getString(R.string.barcode_scanning));
      Toast.makeText(mContext, "Tap Camera Window to Focus", Toast.LENGTH_LONG).show();
      if (mCamera != null) {
        qOpened = true;
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "failed to open Camera");
      e.printStackTrace();
    }

    return qOpened;
  }


  /**
   * Starts the source on the preview's surface and prefers continuous focus. If the device refuses
   * it, it falls back to auto focus and shows the focus button so the user can tap to focus. Then
   * it tries to switch on the torch, logging each result.
   */
  private void startCameraSource() {
    if (mCamera != null) {
      try {
        mCamera.start(mPreview.getSurfaceHolder());
        boolean success = mCamera.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        Log.d(LOG_TAG, "Successful focus: " + success);
        if (!success) {
          boolean auto = mCamera.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
          mCapture.setVisibility(View.VISIBLE);
          Log.d(LOG_TAG, "Auto: " + auto);
        }
        Size size = mCamera.getPreviewSize();
        if (size == null) {
          Log.i(LOG_TAG, "Size is null");
        } else {
          Log.d(LOG_TAG, "Preview size: " + size.getWidth() + ", " + size.getHeight());
        }

        // Try to switch on the light...
        boolean light = mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        Log.d(LOG_TAG, "Torch mode: " + light);
      } catch (IOException e) {
        Log.w(LOG_TAG, "Error starting preview", e);
      }
    } else {
      // With no source yet, it retries every 500 ms.
      Log.d(LOG_TAG, "Camera not ready... Try again...");
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          startCameraSource();
        }
      }, 500);
    }
  }


  /**
   * Set the preview size
   */
  private void setPreviewSize(int w, int h) {
    // The preview must sit in a RelativeLayout, or the cast of its layout params fails.
    Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
    display.getRotation();
    RelativeLayout.LayoutParams params =
        (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
    params.width = w;
    params.height = h;
    mPreview.setSize(params.width, params.height);
    Log.d(LOG_TAG, "Changing size to: " + params.width + ", " + params.height);
    mPreview.setLayoutParams(params);
  }

  /**
   * Writes the text, serialized by the given serializer, into the root view's field_value tag on
   * every change, and replaces the scan button with the clear button once text appears.
   */
  public class BarcodeTextWatcher implements TextWatcher {
    protected EditText editText;
    protected TypeSerializer mSerializer;

    public BarcodeTextWatcher(EditText editText, TypeSerializer serializer) {
      mSerializer = serializer;
      this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
      mRootView.setTag(R.id.field_value, mSerializer.serialize(editText.getText().toString()));

      // Runs only while the scan button is shown, so later edits do not toggle the buttons again.
      if (editText.getText().length() > 0 && mButton.getVisibility() == View.VISIBLE) {
        mButton.setVisibility(View.GONE);
        mClear.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
  }

  /*
   * detect if this device supports barcode
   */
  protected boolean canBarcodeSceneMode(Camera.Parameters params) {
    // True when the camera lists the barcode scene mode among its supported scene modes.
    return isSupported(Camera.Parameters.SCENE_MODE_BARCODE, params.getSupportedSceneModes());
  }

  /*
   * determines if "value" option is present
   */
  protected static boolean isSupported(String value, List<String> supported) {
    // A null list, which Camera.Parameters returns when a setting is not supported, counts as
    // unsupported.
    return supported != null && supported.indexOf(value) >= 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes nothing, so an instance read from a parcel holds none of the view state.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {

  }

  public static final Parcelable.Creator<BarcodeType> CREATOR = new Parcelable.Creator<BarcodeType>() {
    @Override
    public BarcodeType createFromParcel(Parcel source) {
      return new BarcodeType(source);
    }

    @Override
    public BarcodeType[] newArray(int size) {
      return new BarcodeType[size];
    }
  };

  /**
   * Reads nothing from the parcel and leaves every field at its default.
   */
  private BarcodeType(Parcel in) {

  }

  public BarcodeType() {

  }
}
