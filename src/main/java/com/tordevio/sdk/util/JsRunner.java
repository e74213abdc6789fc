package com.tordevio.sdk.util;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Runs server-supplied JavaScript with Rhino: evaluates a script, then calls one of the functions
 * it defines.
 */
public class JsRunner {

    /**
     * Evaluates script in a fresh scope and calls its global function fn with args. Returns the
     * script's value as Rhino gives it (e.g. a NativeObject or NativeArray), or null for undefined,
     * null or when fn is not a function.
     */
    public static Object call(String script, String fn, Object... args) {
        // The Context is bound to the calling thread. Exiting in finally keeps enter and exit
        // paired even when the script throws.
        Context cx = Context.enter();
        try {
            // Interpreted mode: Android cannot load the bytecode Rhino would generate.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initSafeStandardObjects();
            // fn doubles as the source name in Rhino's error messages.
            cx.evaluateString(scope, script, fn, 1, null);
            Object function = scope.get(fn, scope);
            if (!(function instanceof Function)) {
                return null;
            }
            // The scope serves as both the global scope and the this object of the call.
            Object result = ((Function) function).call(cx, scope, scope, args);
            return result instanceof Undefined ? null : result;
        } finally {
            Context.exit();
        }
    }
}
