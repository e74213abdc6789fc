// Stand-in for recruit-lifestyle's FloatingView (jp.co.recruit_lifestyle.android.floatingview),
// which the Maven registry does not serve.
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {
    /** The floating view was thrown away (dragged onto the trash icon). */
    void onFinishFloatingView();

    /** A touch on the floating view ended at x, y (screen pixels). */
    void onTouchFinished(boolean isFinishing, int x, int y);
}
