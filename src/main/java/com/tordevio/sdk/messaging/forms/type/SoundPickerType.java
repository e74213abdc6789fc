/*
 * Presents a fixed list of notification sounds as a single-choice form field and plays each sound
 * as it is chosen. createView builds a ListView over the options from getOptions, backed by a
 * SoundPickerAdapter, and keeps the context, field and callbacks for later use. A row click goes
 * to the adapter, and onSelected plays the sound, stores the serialized value on the root view and
 * reports the change. The static getOptions and setSelectedValue and the value-conversion methods
 * all look options up by their value string. One MediaPlayer is kept in mPlayer; it is released
 * before being replaced and again when playback completes.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.forms.serialize.StringSerializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class SoundPickerType extends PickListType implements Parcelable,
        SoundPickerAdapter.Callbacks, AdapterView.OnItemClickListener {
    /**
     * Keys inside each option JsonObject: LABEL holds the text returned by humanReadableString,
     * and VALUE holds the string that is stored and matched.
     */
    private static final String LABEL = "label"; 
    private static final String VALUE = "value";
    private static final String LOG_TAG = SoundPickerType.class.getName();
    /**
     * Player for the most recent sound, or null; playSound and its completion listener share it
     * and both may release it.
     */
    private MediaPlayer mPlayer;

    /**
     * Values stored for each option; playSound treats DEFAULT and NONE specially and looks up
     * every other value as a raw resource name.
     */
    public static final String SOUND_KEY_DEFAULT = "default";
    public static final String SOUND_KEY_NONE = "none";
    public static final String SOUND_KEY_ECHO = "echo";
    public static final String SOUND_KEY_GUITAR = "guitar";
    public static final String SOUND_KEY_HONK = "honk";
    public static final String SOUND_KEY_MARIMBA = "marimba";

	public static final String CODE = "SOUND-PICKER";

    @Override
    public View createView(Context context, Field field,
            IFieldTypeCallbacks callbacks) {
        // onSelected and playSound read these fields, so createView must run before any selection
        // is made.
        mContext = context;
        mField = field;
        mCallbacks = callbacks;

        mListView = new ListView(mContext);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        mListView.setScrollContainer(false);
        List<JsonObject> options = new ArrayList<JsonObject>();
        // Each option is unwrapped to a JsonObject for the adapter, and this object is passed as
        // its Callbacks, the interface onSelected implements.
        for (JsonElement option : getOptions(mField)) {
            options.add(option.getAsJsonObject());
        }
        mListView.setAdapter(new SoundPickerAdapter(mContext, mField, options, this));
        // setSelectedValue relies on this id to find the list again from the returned root view.
        mListView.setId(R.id.value_list);

        FrameLayout frame = new FrameLayout(mContext);
        // The list gets an explicit height from getDesiredListViewHeight rather than wrap_content.
        frame.addView(mListView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getDesiredListViewHeight(mListView)));

        frame.setScrollContainer(false);

        mRootView = frame;
        return mRootView;
    }

    /**
     * Forwards the tapped row to the adapter with callChangeListener true; because the adapter was
     * built from getOptions, row positions equal option indices 0 to 5.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ((SoundPickerAdapter) mListView.getAdapter())
                .setSelectedPosition(position, true);
    }

    /**
     * Selects the first option whose value equals the given string, found through the
     * R.id.value_list view under fieldView, so fieldView must be a view built by createView. A
     * null value matches only an option whose value is JSON null, and none of the getOptions
     * entries has one, so null selects nothing; an unmatched string also calls no selection.
     */
    public static void setSelectedValue(com.tordevio.sdk.messaging.dao.Field field, View fieldView,
            String value, boolean callChangeListener) {
        ListView valueList = (ListView) fieldView.findViewById(R.id.value_list);

        List<JsonElement> options = getOptions(field);
        for (int i = 0; i < options.size(); i++) {
            if (value == null) {
                if (options.get(i).getAsJsonObject().get(VALUE).isJsonNull()) {
                    ((SoundPickerAdapter) valueList.getAdapter())
                        .setSelectedPosition(i, callChangeListener);
                    break;
                }
            } else if (!options.get(i).getAsJsonObject().get(VALUE).isJsonNull() &&
                    options.get(i).getAsJsonObject().get(VALUE).getAsString().equals(value)) {
                ((SoundPickerAdapter) valueList.getAdapter()).setSelectedPosition(
                        i, callChangeListener);
                break;
            }
        }
    }

    @Override
    public void onSelected(JsonObject option) {
        SoundPickerAdapter adapter =
                (SoundPickerAdapter)mListView.getAdapter();
        String value = adapter.getValue(option);
        adapter.getLabel(option);
        // The tag is set before onValueChanged runs so the listener can read the new serialized
        // value from mRootView.
        playSound(value);
        mRootView.setTag(R.id.field_value, new StringSerializer().serialize(value));
        mCallbacks.onValueChanged(this, mField, mRootView);

    }

    /**
     * Returns the matched option's value string, e.g. "honk" rather than its label "Horn"; null
     * when valueToOption finds no option.
     */
    @Override
    public String valueToString(Context context, Field field,
                                JsonElement value) {
        String rc = null;
        JsonObject obj = valueToOption(field, value);
        if (obj != null)
            rc = obj.get(VALUE).getAsString();
        return rc;
    }

    @Override
    public JsonObject valueToOption(Field field,
            JsonElement value) {
        // Any exception, such as getAsString on a JSON null or a Java null value, is swallowed and
        // leaves the result null, the same as when findByValue returns null.
        JsonObject rc = null;
        List<JsonElement> options = getOptions(field);
        try {
            JsonElement option = findByValue(options, value.getAsString());
            if (option != null)
                rc = option.getAsJsonObject();
        } catch (Exception e) {
        }
        return rc;
    }

    @Override
    public String humanReadableString(Context context, Field field,
            JsonElement value) {
        String rc = null;
        List<JsonElement> options = getOptions(field);
        // A JSON null value returns null without a lookup; otherwise the label of the option that
        // findByValue returns is used, e.g. "Marimba" for the option with value "marimba".
        if (!value.isJsonNull()) {
	        JsonElement option = findByValue(options, value.getAsString());
	        if (option != null)
	            rc = option.getAsJsonObject().get(LABEL).getAsString();
        }
        return rc;
    }

    /**
     * Builds six new JsonObjects on every call, so a caller's edits do not carry over; this order
     * is also the row order of the list in createView.
     */
    public static List<JsonElement> getOptions(Field field) {
        List<JsonElement> rc = new ArrayList<JsonElement>();
        JsonObject option;

        // TODO: Get these values from the field's options list instead.
        // Maybe also use a more flexible way to derive the sound object
        // from the sound key (perhaps a PickListType, instead of a
        // SoundPickerType)
        option = new JsonObject();
        option.add(LABEL, new JsonPrimitive("No Sound"));
        option.add(VALUE, new JsonPrimitive(SOUND_KEY_NONE));
        rc.add(option);

        option = new JsonObject();
        option.add(LABEL, new JsonPrimitive("Default"));
        option.add(VALUE, new JsonPrimitive(SOUND_KEY_DEFAULT));
        rc.add(option);

        option = new JsonObject();
        option.add(LABEL, new JsonPrimitive("Echo"));
        option.add(VALUE, new JsonPrimitive(SOUND_KEY_ECHO));
        rc.add(option);

        option = new JsonObject();
        option.add(LABEL, new JsonPrimitive("Guitar"));
        option.add(VALUE, new JsonPrimitive(SOUND_KEY_GUITAR));
        rc.add(option);

        option = new JsonObject();
        option.add(LABEL, new JsonPrimitive("Horn"));
        option.add(VALUE, new JsonPrimitive(SOUND_KEY_HONK));
        rc.add(option);

        option = new JsonObject();
        option.add(LABEL, new JsonPrimitive("Marimba"));
        option.add(VALUE, new JsonPrimitive(SOUND_KEY_MARIMBA));
        rc.add(option);

        return rc;
    }

    /**
     * Matching is case-insensitive, so "DEFAULT" also plays the system default notification sound.
     * Any other name is looked up with getIdentifier as a raw resource in the app package, e.g.
     * "guitar" finds R.raw.guitar if it exists; getIdentifier returns 0 when there is none, which
     * takes the warning branch.
     */
    private void playSound(String soundFileName) {
        int res = 0;
            
        if (soundFileName != null && soundFileName.equalsIgnoreCase(SOUND_KEY_DEFAULT)) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (uri != null) {
                // The earlier player is released before mPlayer is replaced, so its native
                // resources are not held alongside the new one.
                if (mPlayer != null)
                    mPlayer.release();
                mPlayer = MediaPlayer.create(mContext, uri);
            }
        } else if (soundFileName != null && soundFileName.equalsIgnoreCase(SOUND_KEY_NONE)) {
            // No sound to play.
            return;
        } else {
            // Check to see if there is a sound file with the provided name, playing it if there is.
            res = mContext.getResources().getIdentifier(soundFileName, "raw", mContext.getPackageName());
            if (res > 0) {
                if (mPlayer != null)
                    mPlayer.release();
                mPlayer = MediaPlayer.create(mContext, res);
            } else {
                Log.w(LOG_TAG, "Unrecognized sound file name: " + soundFileName);
            }
        }
        
        // MediaPlayer.create returns an already prepared player, or null on failure, so start
        // needs no prepare call.
        if (mPlayer != null) {
            mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // This stops whichever player mPlayer refers to when the callback runs, which
                    // may be newer than mp.
                    if (mPlayer != null) {
                        mPlayer.stop();
                    }
                    
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The finished player is released, and mPlayer is cleared if it still refers
                    // to it.
                    mp.release();
                    if (mPlayer == mp)
                        mPlayer = null;
                    
                }
            });
            mPlayer.start();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public SoundPickerType() {
    }

    public static final Parcelable.Creator<SoundPickerType> CREATOR
            = new Parcelable.Creator<SoundPickerType>(){

        @Override
        public SoundPickerType createFromParcel(Parcel source)
        {
            return new SoundPickerType(source);
        }

        @Override
        public SoundPickerType[] newArray(int size)
        {
            return new SoundPickerType[size];
        }
    };

    /**
     * Nothing is written, and the Parcel constructor reads nothing, so a recreated instance has no
     * context, field, view or player until createView runs again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    private SoundPickerType(Parcel src) {
    }
}
