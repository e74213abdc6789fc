package com.tordevio.sdk.messaging.dao;

import com.google.common.collect.Lists;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import de.greenrobot.dao.DaoException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A thread of transactions. It has no sync type of its own: sync creates it from the
 * conversation_uuid of a new transaction, and it becomes active once a transaction is linked.
 */
public class Conversation implements SyncableEntity {
    public static final String SERIALIZATION_TYPE = "conversation";

    private Long id;
    private String uuid;
    private String hash;
    /**
     * Set false by Serializer.create. It is switched to true by completeInactive once a last
     * transaction is linked.
     */
    private Boolean active;
    /**
     * These three fields are copies derived from the stored transactions. repairRelationships
     * recomputes all of them.
     */
    private Long firstTransactionId;
    private Long lastTransactionId;
    private Date lastTransactionAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ConversationDao myDao;

    private Tx firstTransaction;
    /**
     * Id that firstTransaction was loaded for. When it differs from firstTransactionId, the cached
     * object is stale and is reloaded.
     */
    private Long firstTransaction__resolvedKey;

    private Tx lastTransaction;
    private Long lastTransaction__resolvedKey;

    private List<Tx> transactions;

    public Conversation() {
    }

    public Conversation(Long id) {
        this.id = id;
    }

    public Conversation(Long id, String uuid, String hash, Boolean active, Long firstTransactionId, Long lastTransactionId, Date lastTransactionAt) {
        this.id = id;
        this.uuid = uuid;
        this.hash = hash;
        this.active = active;
        this.firstTransactionId = firstTransactionId;
        this.lastTransactionId = lastTransactionId;
        this.lastTransactionAt = lastTransactionAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getConversationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getFirstTransactionId() {
        return firstTransactionId;
    }

    public void setFirstTransactionId(Long firstTransactionId) {
        this.firstTransactionId = firstTransactionId;
    }

    public Long getLastTransactionId() {
        return lastTransactionId;
    }

    public void setLastTransactionId(Long lastTransactionId) {
        this.lastTransactionId = lastTransactionId;
    }

    public Date getLastTransactionAt() {
        return lastTransactionAt;
    }

    public void setLastTransactionAt(Date lastTransactionAt) {
        this.lastTransactionAt = lastTransactionAt;
    }

    /** To-one relationship, resolved on first access. */
    public Tx getFirstTransaction() {
        Long __key = this.firstTransactionId;
        // A null id leaves the resolved key null, so it is never cached and every call goes back
        // to the DAO.
        if (firstTransaction__resolvedKey == null || !firstTransaction__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TxDao targetDao = daoSession.getTxDao();
            Tx firstTransactionNew = targetDao.load(__key);
            // Only the field pair is locked. The load runs outside the lock, so two threads may
            // both query and the last write wins.
            synchronized (this) {
                firstTransaction = firstTransactionNew;
                firstTransaction__resolvedKey = __key;
            }
        }
        return firstTransaction;
    }

    public void setFirstTransaction(Tx firstTransaction) {
        synchronized (this) {
            this.firstTransaction = firstTransaction;
            // The id and resolved key are updated together so the next get returns this object
            // without a query. If the Tx has no id yet, the next get discards it and queries with
            // a null key.
            firstTransactionId = firstTransaction == null ? null : firstTransaction.getId();
            firstTransaction__resolvedKey = firstTransactionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Tx getLastTransaction() {
        Long __key = this.lastTransactionId;
        if (lastTransaction__resolvedKey == null || !lastTransaction__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TxDao targetDao = daoSession.getTxDao();
            Tx lastTransactionNew = targetDao.load(__key);
            synchronized (this) {
                lastTransaction = lastTransactionNew;
                lastTransaction__resolvedKey = __key;
            }
        }
        return lastTransaction;
    }

    public void setLastTransaction(Tx lastTransaction) {
        synchronized (this) {
            this.lastTransaction = lastTransaction;
            lastTransactionId = lastTransaction == null ? null : lastTransaction.getId();
            lastTransaction__resolvedKey = lastTransactionId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Tx> getTransactions() {
        if (transactions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TxDao targetDao = daoSession.getTxDao();
            // Queries by this conversation's id. The result is cached until resetTransactions, so
            // transactions stored later are not seen.
            List<Tx> transactionsNew = targetDao._queryConversation_Transactions(id);
            synchronized (this) {
                // Checked again under the lock, so a list another thread set in the meantime is
                // kept.
                if(transactions == null) {
                    transactions = transactionsNew;
                }
            }
        }
        return transactions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTransactions() {
        transactions = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = new HashMap<String, Object>();
        // Only uuid is sent. hash, active and the transaction links stay local.
        props.put("uuid", uuid);
        return props;
    }

    @Override
    public List<? extends SyncableEntity> getRelationships() {
        return Lists.newArrayList();
    }

    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public Tx getLastOutboundTransaction() {
        return getLastTransaction("outbound");
    }

    public Tx getLastInboundTransaction() {
        return getLastTransaction("inbound");
    }

    /** Transactions are in composed order, so the last match is the newest. */
    protected Tx getLastTransaction(String direction) {
        Tx last = null;
        for (Tx tx : getTransactions()) {
            if (direction.equals(tx.getDirection())) {
                last = tx;
            }
        }
        return last;
    }

    /**
     * True when the conversation was started on this device with a form that is not offered in
     * the send-message list, i.e. by an action rather than as a message.
     */
    public boolean isUserAction() {
        Tx first = getFirstTransaction();
        // Each check guards the next chained call. A conversation whose first transaction is
        // missing, was not sent here, or has no form version is not an action.
        if (first == null || !first.isSentMessage() || first.getFormVersion() == null) {
            return false;
        }
        Form form = first.getFormVersion().getForm();
        // A null displayInSendMessageList counts as not shown, so such a form still makes this a
        // user action.
        return form != null && !Boolean.TRUE.equals(form.getDisplayInSendMessageList());
    }

    /** Points first and last transaction at the oldest and newest transactions still stored. */
    public void repairRelationships(DaoSession daoSession) {
        // Drops the cached list first; otherwise transactions already deleted would still be
        // counted.
        resetTransactions();
        List<Tx> transactions = getTransactions();
        // For example, three stored transactions give first = index 0 and last = index 2. With
        // none left, all three fields become null.
        Tx first = transactions.isEmpty() ? null : transactions.get(0);
        Tx last = transactions.isEmpty() ? null : transactions.get(transactions.size() - 1);
        setFirstTransaction(first);
        setLastTransaction(last);
        setLastTransactionAt(last == null ? null : last.getComposedAt());
        // Saved explicitly, because the setters above change only the object in memory.
        daoSession.getConversationDao().update(this);
    }

    /** Conversations created by sync become active once a transaction has been linked to them. */
    public static void completeInactive(DaoSession daoSession) {
        // Loads every inactive conversation at once. Those still without a last transaction stay
        // inactive until a later call.
        for (Conversation conversation : daoSession.getConversationDao().queryBuilder()
                .where(ConversationDao.Properties.Active.eq(false)).list()) {
            if (conversation.getLastTransactionId() != null) {
                conversation.setActive(true);
                // update() throws DaoException if this entity has no DAO attached.
                conversation.update();
            }
        }
    }

    public static class Serializer implements EntitySerializer<Conversation> {
        public String uuid;

        @Override
        public Conversation create(DaoSession session) {
            Conversation entity = new Conversation();
            entity.setUuid(uuid);
            // A new conversation has no linked transaction yet, so it starts inactive until
            // completeInactive sees one.
            entity.setActive(false);
            return entity;
        }

        /**
         * Nothing to copy: uuid is set once in create, and no other field comes from sync.
         */
        @Override
        public void update(Conversation entity) {
        }
    }
}
