package com.tordevio.sdk.messaging.forms.internal;

import com.tordevio.sdk.messaging.dao.DaoSession;

/**
 * Wire form of a synced entity, filled by Gson from the server's properties. Implementations
 * need a public no-argument constructor.
 */
public interface EntitySerializer<T> {
    /** Builds a new, not yet inserted entity. */
    T create(DaoSession session);

    /** Copies the changed properties onto a stored entity. */
    void update(T entity);
}
