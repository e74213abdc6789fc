package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch-scan settings for an action, built from dashed JSON property names and passed between
 * components as a Parcelable.
 */
public class BatchScanControl implements Parcelable {

    /**
     * Confirmation prompt text with its affirmative and negative button captions.
     */
    public static class BatchPrompt implements Parcelable {

        protected String text;
        protected String affirmativeCaption;
        protected String negativeCaption;

        /**
         * @return the text
         */
        public String getText() {
            return text;
        }

        /**
         * @return the affirmativeCaption
         */
        public String getAffirmativeCaption() {
            return affirmativeCaption;
        }

        /**
         * @return the negativeCaption
         */
        public String getNegativeCaption() {
            return negativeCaption;
        }

        /**
         * @param text the text to set
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         * @param affirmativeCaption the affirmativeCaption to set
         */
        public void setAffirmativeCaption(String affirmativeCaption) {
            this.affirmativeCaption = affirmativeCaption;
        }

        /**
         * @param negativeCaption the negativeCaption to set
         */
        public void setNegativeCaption(String negativeCaption) {
            this.negativeCaption = negativeCaption;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The three strings are written in the order the Parcel constructor reads them back; both
         * sides must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeString(this.affirmativeCaption);
            dest.writeString(this.negativeCaption);
        }

        private BatchPrompt(Parcel in) {
            this.text = in.readString();
            this.affirmativeCaption = in.readString();
            this.negativeCaption = in.readString();
        }

        public static final Parcelable.Creator<BatchPrompt> CREATOR = new Parcelable.Creator<BatchPrompt>() {
            public BatchPrompt createFromParcel(Parcel in) {
                return new BatchPrompt(in);
            }

            public BatchPrompt[] newArray(int size) {
                return new BatchPrompt[size];
            }
        };

    }


    // Menu configuration
    protected List<String> batchCopyProperties;
    protected BatchPrompt batchPrompt;

    /**
     * Returns a BatchScanControl built from an action's properties JsonObject.
     * Expects the JsonObject to contain the following attribute:
     * batch - (boolean) the value "true" indicates that the action runs as a batch operation
     * e.g. {'batch':true}
     *
     * Other properties are mapped with dashed names, e.g. "batch-prompt" and "batch-copy-properties".
     * @return a BatchScanControl object that defines the behavior for the workflow. Returns null if the action does not run in batch mode
     *         or the properties cannot be read.
      */
    public static BatchScanControl fromActionProperties(JsonObject jsonActionProperties) {
        BatchScanControl rc = null;

        try {
            // A missing or false "batch" property returns null. A "batch" value that cannot be
            // read as a boolean throws, which the catch below logs and also turns into null.
            if (jsonActionProperties != null
                && jsonActionProperties.has("batch") && jsonActionProperties.get("batch").getAsBoolean()) {

                // LOWER_CASE_WITH_DASHES maps the Java fields to JSON names, so
                // batchCopyProperties reads "batch-copy-properties" and batchPrompt reads
                // "batch-prompt". The nested prompt fields follow the same rule, for example
                // "affirmative-caption".
                Gson gson = new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES)
                        .create();

                // fromJson assumes that JsonElements for fields WILL map into Java field
                // corresponding POJO, so this may throw an exception.
                rc = gson.fromJson(jsonActionProperties, BatchScanControl.class);
            }
        } catch (Exception e) {
            Log.e(Config.TAG, "Unexpected exception when retrieving batch info for menu item", e);
        }

        return rc;
    }

    public BatchScanControl() {
        super();
    }

    /**
     * @return the properties of each forms item that are copied from 1st to 2nd and subsequent
     *         scans
     */
    public List<String> getBatchCopyProperties() {
        return batchCopyProperties;
    }

    /**
     * @param batchCopyProperties the properties of each forms item that are copied from 1st to 2nd and subsequent
     *        scans
     */
    public void setBatchCopyProperties(List<String> batchCopyProperties) {
        this.batchCopyProperties = batchCopyProperties;
    }

    /**
     * @return the batchPrompt
     */
    public BatchPrompt getBatchPrompt() {
        return batchPrompt;
    }

    /**
     * @param batchPrompt the batchPrompt to set
     */
    public void setBatchPrompt(BatchPrompt batchPrompt) {
        this.batchPrompt = batchPrompt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor. A null prompt is
     * written as a null parcelable and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.getBatchCopyProperties());
        dest.writeParcelable(this.getBatchPrompt(), flags);
    }

    /**
     * After unparcelling, the copy list is always a new list, never null, even when a null list
     * was written.
     */
    private BatchScanControl(Parcel in) {
        this.batchCopyProperties = new ArrayList<String>();
        in.readStringList(this.batchCopyProperties);

        this.batchPrompt = (BatchPrompt)in.readParcelable(BatchPrompt.class.getClassLoader());
    }

    public static final Parcelable.Creator<BatchScanControl> CREATOR = new Parcelable.Creator<BatchScanControl>() {
        public BatchScanControl createFromParcel(Parcel in) {
            return new BatchScanControl(in);
        }

        public BatchScanControl[] newArray(int size) {
            return new BatchScanControl[size];
        }
    };

}
