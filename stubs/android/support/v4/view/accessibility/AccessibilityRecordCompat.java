// Stand-in for the old Android Support Library v4 (com.android.support), which the Maven registry
// does not serve. The served com.nispok:snackbar calls it when a snackbar has slid in.
package android.support.v4.view.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {
    private final AccessibilityRecord mRecord;

    AccessibilityRecordCompat(AccessibilityRecord record) {
        mRecord = record;
    }

    public void setSource(View source) {
        mRecord.setSource(source);
    }
}
