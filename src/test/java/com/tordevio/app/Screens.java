package com.tordevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import de.greenrobot.event.EventBus;

/**
 * Runs the main looper while the app's background work (network, database) goes on, and reads
 * what a screen shows.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Drops the default EventBus after a test, so the next test's Application starts on a new one.
     * The bus is a static of the library: without this, the Application and screens of earlier
     * tests in the same JVM would still receive events, and their late network replies post to it.
     */
    public static void resetEventBus() {
        try {
            // The field is the library's private static. If it is renamed, every test fails here
            // with an AssertionError.
            java.lang.reflect.Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            // The field is static, so the target object is null. The next EventBus.getDefault()
            // builds a fresh bus.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs the main-thread work that background threads posted, such as network
            // replies, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is only checked after a failed look, so a condition that holds right at
            // 30 s still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // The main looper does not advance by itself; the pause gives background threads
                // time between idles.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown text views under root, one per line. */
    public static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field shows its hint, so the hint is read instead. A view with neither adds
            // no line.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The views of the type under view that pass the test, in layout order. */
    public static <T extends View> List<T> views(View view, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        // The root is tested before its children, which gives pre-order, that is layout order.
        if (type.isInstance(view) && test.test(type.cast(view))) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type, test));
            }
        }
        return found;
    }

    /** The first view of the type under view that passes the test, in layout order, or null. */
    public static <T extends View> T first(View view, Class<T> type, Predicate<T> test) {
        List<T> found = views(view, type, test);
        return found.isEmpty() ? null : found.get(0);
    }
}
