// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.common;

public abstract class ViewObject {
    public enum Type {
        USER_OBJECT, PROXY_OBJECT
    }

    public abstract Type getBaseType();
}
