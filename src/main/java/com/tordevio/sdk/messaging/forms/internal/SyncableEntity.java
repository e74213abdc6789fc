package com.tordevio.sdk.messaging.forms.internal;

import java.util.List;
import java.util.Map;

/**
 * A stored row that takes part in tree sync: it is hashed by uuid and sent as type + properties.
 */
public interface SyncableEntity {
    /**
     * Key that matches this row with the server's copy during tree sync.
     */
    String getUuid();

    /** The server's hash of the row; null after a local change, so the row is sent again. */
    String getHash();

    /** The sync type name, e.g. "transaction". */
    String getType();

    /** The wire properties, keyed in snake_case. */
    Map<String, Object> getProperties();

    /**
     * Child entities sent along with this one; entities without children return an empty list.
     */
    List<? extends SyncableEntity> getRelationships();
}
