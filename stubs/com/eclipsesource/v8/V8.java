// Stand-in for J2V8 (com.eclipsesource.v8): the served aar holds only Android native code, which
// cannot load on a desktop JVM. This replacement runs the scripts on Rhino (org.mozilla.javascript).
// A runtime is one Rhino global scope; each call enters a Rhino Context on the calling thread,
// in interpreted mode (Android cannot load generated classes) with ES6 language features.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class V8 extends V8Object {
    private V8(Scriptable scope) {
        super(null, scope);
    }

    public static V8 createV8Runtime() {
        Context context = Context.enter();
        try {
            configure(context);
            return new V8(context.initStandardObjects());
        } finally {
            Context.exit();
        }
    }

    @Override
    V8 runtime() {
        return this;
    }

    private static void configure(Context context) {
        context.setOptimizationLevel(-1);
        context.setLanguageVersion(Context.VERSION_ES6);
    }

    /**
     * Any thread may enter a Context here, unlike J2V8, whose runtime throws when used from a
     * thread that does not hold its locker.
     */
    Context enter() {
        Context context = Context.enter();
        configure(context);
        return context;
    }

    Scriptable scope() {
        return object;
    }

    NativeArray newArray() {
        Context context = enter();
        try {
            return (NativeArray) context.newArray(object, 0);
        } finally {
            Context.exit();
        }
    }

    public void executeVoidScript(String script) {
        Context context = enter();
        try {
            context.evaluateString(object, script, "script", 1, null);
        } finally {
            Context.exit();
        }
    }
}
