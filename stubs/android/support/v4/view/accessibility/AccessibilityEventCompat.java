// Stand-in for the old Android Support Library v4 (com.android.support), which the Maven registry
// does not serve. The served com.nispok:snackbar calls it when a snackbar has slid in.
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityEvent;

public class AccessibilityEventCompat {
    public static AccessibilityRecordCompat asRecord(AccessibilityEvent event) {
        return new AccessibilityRecordCompat(event);
    }
}
