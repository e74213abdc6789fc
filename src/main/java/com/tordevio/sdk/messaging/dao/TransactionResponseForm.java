package com.tordevio.sdk.messaging.dao;

import de.greenrobot.dao.DaoException;

/**
 * Local join row: a form version that may be used to reply to a transaction.
 */
public class TransactionResponseForm {
    private Long id;
    private Long txId;
    private Long formVersionId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TransactionResponseFormDao myDao;

    /**
     * tx is cached together with the key it was loaded for. When tx__resolvedKey differs from
     * txId, the cached value is treated as stale.
     */
    private Tx tx;
    private Long tx__resolvedKey;

    private FormVersion formVersion;
    private Long formVersion__resolvedKey;


    public TransactionResponseForm() {
    }

    public TransactionResponseForm(Long id) {
        this.id = id;
    }

    public TransactionResponseForm(Long id, Long txId, Long formVersionId) {
        this.id = id;
        this.txId = txId;
        this.formVersionId = formVersionId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also nulls myDao, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getTransactionResponseFormDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTxId() {
        return txId;
    }

    public void setTxId(Long txId) {
        this.txId = txId;
    }

    public Long getFormVersionId() {
        return formVersionId;
    }

    public void setFormVersionId(Long formVersionId) {
        this.formVersionId = formVersionId;
    }

    /** To-one relationship, resolved on first access. */
    public Tx getTx() {
        Long __key = this.txId;
        // Reloads whenever txId has changed since the last resolve. While txId is null the cache
        // never counts as resolved, so every call goes to the DAO.
        if (tx__resolvedKey == null || !tx__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TxDao targetDao = daoSession.getTxDao();
            // The load runs outside the lock. The lock only keeps tx and its resolved key assigned
            // together as a pair.
            Tx txNew = targetDao.load(__key);
            synchronized (this) {
                tx = txNew;
                tx__resolvedKey = __key;
            }
        }
        return tx;
    }

    public void setTx(Tx tx) {
        synchronized (this) {
            this.tx = tx;
            // Keeps txId in step with the object and marks it resolved, so the next getTx returns
            // this object without loading. A Tx whose id is null leaves txId null.
            txId = tx == null ? null : tx.getId();
            tx__resolvedKey = txId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public FormVersion getFormVersion() {
        Long __key = this.formVersionId;
        // Follows the same staleness and null-key rules as getTx.
        if (formVersion__resolvedKey == null || !formVersion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            FormVersion formVersionNew = targetDao.load(__key);
            synchronized (this) {
                formVersion = formVersionNew;
                formVersion__resolvedKey = __key;
            }
        }
        return formVersion;
    }

    public void setFormVersion(FormVersion formVersion) {
        synchronized (this) {
            this.formVersion = formVersion;
            // Like setTx, this marks the object as resolved so no load follows.
            formVersionId = formVersion == null ? null : formVersion.getId();
            formVersion__resolvedKey = formVersionId;
        }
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

}
