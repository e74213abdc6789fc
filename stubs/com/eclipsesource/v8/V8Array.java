// Stand-in for J2V8 (com.eclipsesource.v8): the served aar holds only Android native code, which
// cannot load on a desktop JVM. This replacement runs the scripts on Rhino (org.mozilla.javascript).
package com.eclipsesource.v8;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class V8Array extends V8Object {
    public V8Array(V8 runtime) {
        this(runtime, runtime.newArray());
    }

    V8Array(V8 runtime, NativeArray array) {
        super(runtime, array);
    }

    public int length() {
        return (int) ((NativeArray) object).getLength();
    }

    /**
     * An index past the end gives null here, while J2V8 gives its undefined object.
     */
    public Object get(int index) {
        return toJava(runtime(), inContext(() -> ScriptableObject.getProperty(object, index)));
    }

    public V8Array push(String value) {
        return pushValue(value);
    }

    public V8Array push(V8Object value) {
        return pushValue(value);
    }

    private V8Array pushValue(Object value) {
        int index = length();
        inContext(() -> {
            ScriptableObject.putProperty(object, index, toJavaScript(value));
            return null;
        });
        return this;
    }

    Object[] toArguments() {
        return inContext(() -> {
            Object[] arguments = new Object[length()];
            for (int i = 0; i < arguments.length; i++) {
                arguments[i] = ScriptableObject.getProperty(object, i);
            }
            return arguments;
        });
    }
}
