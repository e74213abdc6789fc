// Stand-in for J2V8 (com.eclipsesource.v8): the served aar holds only Android native code, which
// cannot load on a desktop JVM. This replacement runs the scripts on Rhino (org.mozilla.javascript).
// A handle on a JavaScript object. Values read from it come back as Java values: Integer (whole
// numbers), Double, Boolean, String, V8Array, V8Object, null; a property holding undefined comes
// back as an undefined V8Object, and a property that is absent as null.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class V8Object {
    private final V8 runtime;
    protected final Scriptable object;

    V8Object(V8 runtime, Scriptable object) {
        this.runtime = runtime;
        this.object = object;
    }

    /** The runtime this object lives in. */
    V8 runtime() {
        return runtime;
    }

    /** Runs work inside a Rhino Context on this thread (property reads may build lazy objects). */
    <T> T inContext(Supplier<T> work) {
        runtime().enter();
        try {
            return work.get();
        } finally {
            Context.exit();
        }
    }

    /** Java value of a JavaScript value. */
    static Object toJava(V8 runtime, Object value) {
        if (value == null || value == Scriptable.NOT_FOUND) {
            return null;
        }
        if (value instanceof Undefined) {
            return new V8Object(runtime, null);
        }
        if (value instanceof NativeArray) {
            return new V8Array(runtime, (NativeArray) value);
        }
        if (value instanceof Scriptable) {
            return new V8Object(runtime, (Scriptable) value);
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                return (int) number;
            }
            return number;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        return value;
    }

    /** JavaScript value of a value pushed from Java. */
    static Object toJavaScript(Object value) {
        return value instanceof V8Object ? ((V8Object) value).object : value;
    }

    private static boolean isIndex(String key) {
        return !key.isEmpty() && key.length() < 10 && key.chars().allMatch(Character::isDigit);
    }

    private Object property(String key) {
        return inContext(() -> {
            Object value = ScriptableObject.getProperty(object, key);
            if (value == Scriptable.NOT_FOUND && isIndex(key)) {
                value = ScriptableObject.getProperty(object, Integer.parseInt(key));
            }
            return value;
        });
    }

    public boolean isUndefined() {
        return object == null;
    }

    public boolean contains(String key) {
        return inContext(() -> ScriptableObject.hasProperty(object, key)
                || (isIndex(key) && ScriptableObject.hasProperty(object, Integer.parseInt(key))));
    }

    public Object get(String key) {
        return toJava(runtime(), property(key));
    }

    public boolean getBoolean(String key) {
        // An absent key throws NullPointerException here, while J2V8 throws V8ResultUndefined.
        return (Boolean) get(key);
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public double getDouble(String key) {
        return ((Number) get(key)).doubleValue();
    }

    public V8Array getArray(String key) {
        return (V8Array) get(key);
    }

    public V8Object getObject(String key) {
        return (V8Object) get(key);
    }

    public String[] getKeys() {
        List<String> keys = new ArrayList<>();
        for (Object id : inContext(object::getIds)) {
            keys.add(String.valueOf(id));
        }
        return keys.toArray(new String[0]);
    }

    /** Calls the function held in property name with this object as "this". */
    public Object executeFunction(String name, V8Array parameters) {
        Context context = runtime().enter();
        try {
            Function function = (Function) ScriptableObject.getProperty(object, name);
            Object[] arguments = parameters != null ? parameters.toArguments() : new Object[0];
            // A script error comes out as a Rhino exception here, not as J2V8's
            // V8ScriptExecutionException.
            return toJava(runtime(), function.call(context, runtime().scope(), object, arguments));
        } finally {
            Context.exit();
        }
    }

    public V8Object executeObjectFunction(String name, V8Array parameters) {
        return (V8Object) executeFunction(name, parameters);
    }

    /** Rhino's objects are garbage collected: there is nothing to free. */
    public void release() {
    }
}
