/*
 * Tx is a greenDAO entity row for one message, with lazily loaded links to a conversation, a form
 * version, an optional contact and a list of response-form rows. Records arriving by sync go
 * through Serializer, which stores the related UUIDs as plain strings and marks the row inactive;
 * completeInactive later looks those UUIDs up, sets the foreign ids, rebuilds the response-form
 * rows and marks the row active. getProperties and getRelationships turn a resolved row back into
 * the map and dependency list used to sync it out. Field values live in dataArchive as JSON text,
 * which getData parses and setData rewrites. Relation getters and delete, update and refresh throw
 * DaoException until __setDaoSession has attached a session.
 */
package com.tordevio.sdk.messaging.dao;

import android.content.Context;
import android.util.Log;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncException;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.messaging.forms.type.InvalidFieldTypeCodeException;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.DaoException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Entity for a message transaction, synced as {@link #SERIALIZATION_TYPE}.
 */
public class Tx implements SyncableEntity {
    /**
     * Returned by getType; tags this entity's records in sync traffic.
     */
    public static final String SERIALIZATION_TYPE = "transaction";

    private Long id;
    private String uuid;
    private Date readAt;
    private Date composedAt;
    private Date sentAt;
    /**
     * JSON object text mapping field codes to values; getData treats null as an empty map.
     */
    private String dataArchive;
    private String direction;
    /**
     * JSON array text of response form version UUIDs waiting for completeInactive, which consumes
     * it and sets it back to null.
     */
    private String responseFormVersions;
    private Long conversationId;
    private Long formVersionId;
    /**
     * Pending conversation UUID from sync; completeInactive sets conversationId from it and then
     * clears it.
     */
    private String conversationUuid;
    /**
     * Pending form version UUID, resolved and cleared the same way as conversationUuid.
     */
    private String formVersionUuid;
    private String hash;
    private Date deletedAt;
    private String loadReference;
    /*
     * If false, the conversation, form version, etc. are not resolved yet because the db may not have them.
     * completeInactive resolves them and sets this to true.
     */
    private Boolean active;
    /** UUID of the related Contact, cleared once resolved. */
    private String contactUuid;
    private Long contactId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TxDao myDao;

    private FormVersion formVersion;
    /**
     * Id that the cached formVersion was loaded for; getFormVersion reloads whenever it differs
     * from formVersionId.
     */
    private Long formVersion__resolvedKey;

    private Contact contact;
    private Long contact__resolvedKey;

    private Conversation conversation;
    private Long conversation__resolvedKey;

    /**
     * Null means not loaded yet; getTransactionResponseForms fills it on demand and
     * resetTransactionResponseForms empties it again.
     */
    private List<TransactionResponseForm> transactionResponseForms;

    public Tx() {
    }

    public Tx(Long id) {
        this.id = id;
    }

    /**
     * Sets all eighteen persisted fields but none of the relation caches, so each relation getter
     * queries on its first call.
     */
    public Tx(Long id, String uuid, Date readAt, Date composedAt, Date sentAt, String dataArchive, String direction, String responseFormVersions, Long conversationId, Long formVersionId,
            String conversationUuid, String formVersionUuid, String hash, Date deletedAt, String loadReference, Boolean active, String contactUuid, Long contactId) {
        this.id = id;
        this.uuid = uuid;
        this.readAt = readAt;
        this.composedAt = composedAt;
        this.sentAt = sentAt;
        this.dataArchive = dataArchive;
        this.direction = direction;
        this.responseFormVersions = responseFormVersions;
        this.conversationId = conversationId;
        this.formVersionId = formVersionId;
        this.conversationUuid = conversationUuid;
        this.formVersionUuid = formVersionUuid;
        this.hash = hash;
        this.deletedAt = deletedAt;
        this.loadReference = loadReference;
        this.active = active;
        this.contactUuid = contactUuid;
        this.contactId = contactId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is taken from the session, so passing null detaches the entity and makes delete,
        // update and refresh throw.
        myDao = daoSession != null ? daoSession.getTxDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Date getReadAt() {
        return readAt;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public Date getComposedAt() {
        return composedAt;
    }

    public void setComposedAt(Date composedAt) {
        this.composedAt = composedAt;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    public String getDataArchive() {
        return dataArchive;
    }

    public void setDataArchive(String dataArchive) {
        this.dataArchive = dataArchive;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getResponseFormVersions() {
        return responseFormVersions;
    }

    public void setResponseFormVersions(String responseFormVersions) {
        this.responseFormVersions = responseFormVersions;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Long getFormVersionId() {
        return formVersionId;
    }

    public void setFormVersionId(Long formVersionId) {
        this.formVersionId = formVersionId;
    }

    public String getConversationUuid() {
        return conversationUuid;
    }

    public void setConversationUuid(String conversationUuid) {
        this.conversationUuid = conversationUuid;
    }

    public String getFormVersionUuid() {
        return formVersionUuid;
    }

    public void setFormVersionUuid(String formVersionUuid) {
        this.formVersionUuid = formVersionUuid;
    }

    @Override
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getLoadReference() {
        return loadReference;
    }

    public void setLoadReference(String loadReference) {
        this.loadReference = loadReference;
    }

    /**
     * If false, the conversation, form version, etc. are not resolved yet
     * because the db may not have them.
     */
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /** UUID of the related Contact, cleared once resolved. */
    public String getContactUuid() {
        return contactUuid;
    }

    public void setContactUuid(String contactUuid) {
        this.contactUuid = contactUuid;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    /** To-one relationship, resolved on first access. */
    public FormVersion getFormVersion() {
        Long __key = this.formVersionId;
        // Cache check: with formVersionId 5 and no resolved key the row is loaded; after
        // setFormVersionId(7) the keys no longer match and the next call loads id 7.
        if (formVersion__resolvedKey == null || !formVersion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            FormVersion formVersionNew = targetDao.load(__key);
            // Only the assignment is locked, and the load runs outside the lock, so two threads
            // can each load and the later write wins.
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
            // The id and the resolved key are set together, so the next getFormVersion returns
            // this object without a query; null clears all three.
            formVersionId = formVersion == null ? null : formVersion.getId();
            formVersion__resolvedKey = formVersionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Contact getContact() {
        Long __key = this.contactId;
        // Same key comparison as getFormVersion, keyed on contactId.
        if (contact__resolvedKey == null || !contact__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactDao targetDao = daoSession.getContactDao();
            Contact contactNew = targetDao.load(__key);
            synchronized (this) {
                contact = contactNew;
                contact__resolvedKey = __key;
            }
        }
        return contact;
    }

    public void setContact(Contact contact) {
        synchronized (this) {
            this.contact = contact;
            // Keeps contactId and the cache key in step, as setFormVersion does.
            contactId = contact == null ? null : contact.getId();
            contact__resolvedKey = contactId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Conversation getConversation() {
        Long __key = this.conversationId;
        // Same key comparison, keyed on conversationId.
        if (conversation__resolvedKey == null || !conversation__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConversationDao targetDao = daoSession.getConversationDao();
            Conversation conversationNew = targetDao.load(__key);
            synchronized (this) {
                conversation = conversationNew;
                conversation__resolvedKey = __key;
            }
        }
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        synchronized (this) {
            this.conversation = conversation;
            conversationId = conversation == null ? null : conversation.getId();
            conversation__resolvedKey = conversationId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TransactionResponseForm> getTransactionResponseForms() {
        if (transactionResponseForms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TransactionResponseFormDao targetDao = daoSession.getTransactionResponseFormDao();
            // Queries the response-form rows that point at this row's id.
            List<TransactionResponseForm> transactionResponseFormsNew = targetDao._queryTx_TransactionResponseForms(id);
            synchronized (this) {
                // Checked again under the lock so that a list another thread stored first is kept
                // and the fresh query result is dropped.
                if (transactionResponseForms == null) {
                    transactionResponseForms = transactionResponseFormsNew;
                }
            }
        }
        return transactionResponseForms;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTransactionResponseForms() {
        // The next getTransactionResponseForms call queries the database again.
        transactionResponseForms = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // All three convenience calls need an attached session, set through __setDaoSession.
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
        Map<String, Object> properties = new HashMap<String, Object>();

        properties.put("uuid", uuid);

        // The conversation and form version UUIDs are read straight from the resolved relations,
        // so both must be linked by id as completeInactive does.
        properties.put("conversation_uuid", getConversation().getUuid());
        properties.put("form_version_uuid", getFormVersion().getUuid());

        // The literal "inbound" is sent whatever the direction field holds.
        properties.put("direction", "inbound");
        properties.put("load_reference", loadReference);

        // A row with no archive sends an empty JSON object, not null.
        if (dataArchive == null) {
            properties.put("data", new JsonObject());
        } else {
            properties.put("data", TreeSync.getGson().fromJson(dataArchive, JsonObject.class));
        }

        // composed_at is preformatted with milliseconds and a zone offset in the device's default
        // zone; composedAt must be set or formatting throws.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        properties.put("composed_at", sdf.format(composedAt));

        // Unlike composed_at, these are put as Date objects, which may be null, and are left to
        // the serializer.
        properties.put("read_at", readAt);
        properties.put("deleted_at", deletedAt);
        properties.put("sent_at", sentAt);


        // A null value means the stored JSON was already turned into rows by completeInactive, or
        // that none was synced. An empty array is sent then, not the resolved response forms.
        if (responseFormVersions != null) {
            properties.put("response_form_version_uuids", TreeSync.getGson().fromJson(responseFormVersions, JsonArray.class));
        } else {
            properties.put("response_form_version_uuids", new JsonArray());
        }

        // The contact is optional, so the key is left out when no contact is linked.
        if(getContact()!=null) {
            properties.put("contact_uuid", getContact().getUuid());
        }

        // The hash is sent back unchanged, as received from sync.
        properties.put("hash", hash);

        return properties;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<? extends SyncableEntity> getRelationships() {
        // Lists.newArrayList returns a mutable list so the contact can be appended; conversation
        // and form version always come first.
        List<SyncableEntity> relationships = Lists.newArrayList(getConversation(), getFormVersion());
        if (getContact() != null) {
            relationships.add(getContact());
        }
        return relationships;
    }

    /**
     * Mirrors one synced record: create builds a new inactive Tx from it, and update copies values
     * onto an existing one.
     */
    public static class Serializer implements EntitySerializer<Tx> {
        public String uuid;
        public Date readAt;
        public Date composedAt;
        public Date sentAt;
        // Holds all the key/values for the form in JSON format
        public JsonElement data;
        public String direction;
        public String hash;
        public String loadReference;
        public Date deletedAt;

        public String conversationUuid;
        public String formVersionUuid;
        public JsonArray responseFormVersionUuids;
        public String contactUuid;

        @Override
        public Tx create(DaoSession session) {
            // Only UUIDs are stored for the relations here, since the related rows may not be in
            // the database yet.
            Tx tx = new Tx();
            tx.setUuid(uuid);
            tx.setReadAt(readAt);
            tx.setComposedAt(composedAt);
            tx.setSentAt(sentAt);
            tx.setDeletedAt(deletedAt);
            // Only an object is archived; any other JSON shape leaves dataArchive null.
            if (data.isJsonObject()) {
                tx.setDataArchive(TreeSync.getGson().toJson(data));
            }
            tx.setDirection(direction);
            tx.setHash(hash);
            tx.setLoadReference(loadReference);
            // A missing array is stored as null, so completeInactive has no response forms to
            // resolve for it.
            tx.setResponseFormVersions(responseFormVersionUuids == null ? null : TreeSync.getGson().toJson(responseFormVersionUuids));
            tx.setConversationUuid(conversationUuid);
            tx.setFormVersionUuid(formVersionUuid);
            tx.setContactUuid(contactUuid);
            // Inactive marks the row for completeInactive to resolve its relations later.
            tx.setActive(false);
            return tx;
        }

        @Override
        public void update(Tx tx) {
            tx.setReadAt(readAt);
            tx.setComposedAt(composedAt);
            tx.setSentAt(sentAt);
            tx.setDeletedAt(deletedAt);
            // A non-object data value keeps the old archive instead of clearing it.
            if (data.isJsonObject()) {
                tx.setDataArchive(TreeSync.getGson().toJson(data));
            }
            tx.setHash(hash);
            tx.setLoadReference(loadReference);
            tx.setResponseFormVersions(responseFormVersionUuids == null ? null : TreeSync.getGson().toJson(responseFormVersionUuids));
        }
    }

    /**
     * Complete the relationships for the inactive transactions.
     * @param session to use.
     */
    public static void completeInactive(DaoSession session) {
        // Each inactive row is resolved and saved in turn, and the first UUID that cannot be found
        // throws SyncException; rows saved earlier in the loop stay saved, since nothing here
        // rolls them back.
        for (Tx tx : session.getTxDao().queryBuilder().where(TxDao.Properties.Active.eq(false)).list()) {
            // A null UUID means this link was already resolved or never sent, so the step is
            // skipped.
            if(tx.getConversationUuid() != null) {
                Conversation conversation = session.getConversationDao().queryBuilder().where(ConversationDao.Properties.Uuid.eq(tx.getConversationUuid())).unique();
                if (conversation == null) {
                    throw new SyncException("Couldn't find conversation " + tx.getConversationUuid() + " for transaction " + tx.getUuid());
                }
                tx.setConversation(conversation);
                // Clearing the UUID after linking keeps a later run from resolving the same link
                // again.
                tx.setConversationUuid(null);
                // For example, if the conversation's last transaction was composed at 10:00 and
                // this one at 10:05, this one becomes last and lastTransactionAt becomes 10:05; an
                // equal time changes nothing, and composedAt must be set.
                if (conversation.getLastTransaction() == null || tx.composedAt.after(conversation.getLastTransaction().getComposedAt())) {
                    conversation.setLastTransaction(tx);
                    conversation.setLastTransactionAt(tx.composedAt);
                }
                // The earliest composedAt becomes the first transaction, with the same strict
                // comparison.
                if (conversation.getFirstTransaction() == null || tx.composedAt.before(conversation.getFirstTransaction().getComposedAt())) {
                    conversation.setFirstTransaction(tx);
                }
                // Appends to the conversation's loaded list and saves the conversation with its
                // new first and last links.
                conversation.getTransactions().add(tx);
                conversation.update();
            }
            if(tx.getFormVersionUuid() != null) {
                FormVersion formVersion = session.getFormVersionDao().queryBuilder().where(FormVersionDao.Properties.Uuid.eq(tx.getFormVersionUuid())).unique();
                if (formVersion == null) {
                    throw new SyncException("Couldn't find form version " + tx.getFormVersionUuid() + " for transaction " + tx.getUuid());
                }
                tx.setFormVersion(formVersion);
                tx.setFormVersionUuid(null);
            }

            if (tx.getContactUuid() != null) {
                Contact contact = session.getContactDao().queryBuilder().where(ContactDao.Properties.Uuid.eq(tx.getContactUuid())).unique();
                if (contact == null) {
                    throw new SyncException("Couldn't find contact " + tx.getContactUuid() + " for transaction " + tx.getUuid());
                }
                tx.setContact(contact);
                tx.setContactUuid(null);
            }
            // The response-form rows are rebuilt: existing ones are deleted first so a repeated
            // run does not add a second copy of each.
            if (tx.getResponseFormVersions() != null) {
                List<TransactionResponseForm> persisted = tx.getTransactionResponseForms();
                // Clear existing ones before adding the new ones
                if (persisted != null && persisted.size() > 0) {
                    session.getTransactionResponseFormDao().deleteInTx(tx.getTransactionResponseForms());
                }
                for(JsonElement element : TreeSync.getGson().fromJson(tx.getResponseFormVersions(), JsonArray.class)) {
                    // Null UUID entries are logged at debug level and skipped, not treated as
                    // errors.
                    if(element.isJsonNull()){
                        Log.d("eleos-mobile", "Uuid is null for tx: " + tx.getFormVersion().getForm().getCode());
                        continue;
                    }
                    String uuid = element.getAsString();
                    // Each UUID must match a stored form version, or the whole run stops with
                    // SyncException.
                    FormVersion formVersion = FormVersion.findByUuid(session, uuid);
                    if (formVersion == null) {
                        throw new SyncException("Couldn't find response form version " + uuid + " for transaction " + tx.getUuid());
                    }
                    TransactionResponseForm transactionResponseForm = new TransactionResponseForm();
                    transactionResponseForm.setFormVersion(formVersion);
                    transactionResponseForm.setTx(tx);
                    // Inserted one at a time and also added to the loaded list so it holds the new
                    // rows without a second query.
                    session.getTransactionResponseFormDao().insert(transactionResponseForm);
                    tx.getTransactionResponseForms().add(transactionResponseForm);
                }
                tx.setResponseFormVersions(null);
            }
            // Saving active true, together with the new ids and cleared UUIDs, keeps this row out
            // of later runs.
            tx.setActive(true);
            tx.update();
        }
    }

    /**
     * Direction "inbound" counts as sent and "outbound" as received.
     */
    public boolean isSentMessage() {
        return this.getDirection().equals("inbound");
    }

    public boolean isReceivedMessage() {
        return this.getDirection().equals("outbound");
    }

    /**
     * Loads the form version when it is not cached, so the entity must be attached.
     */
    public boolean isChat() {
        return this.getFormVersion().isChatForm();
    }

    /**
     * Get the data (i.e., values) associated with this transaction, keyed by
     * field code.
     */
    public Map<String, JsonElement> getData() {
        return getData(TreeSync.getGson());
    }

    /**
     * Get the data (i.e., values) associated with this transaction, keyed by
     * field code.
     */
    public Map<String, JsonElement> getData(Gson gson) {
        // The anonymous TypeToken subclass keeps the generic map type that Gson needs at run time.
        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Map<String, JsonElement> data = gson.fromJson(this.dataArchive, type);
        // Gson returns null for a null archive, which becomes a new empty map; each call parses
        // again, so edits to the returned map change nothing until setData writes it back.
        return data == null ? new HashMap<String, JsonElement>() : data;
    }

    /**
     * Get data (i.e., the value) associated with the given form code
     */
    public JsonElement getValue(String key) {
        // Parses the whole archive on every call, so repeated lookups should reuse one getData
        // map.
        return getData().get(key);
    }

    /**
     * Set data associated with the form field.
     * @param key - the field code
     * @param value - the field value
     */
    public void setData(String key, JsonElement value) {
        setData(TreeSync.getGson(), key, value);
    }

    /**
     * Set data associated with the form field.
     * @param key - the field code
     * @param value - the field value
     */
    public void setData(Gson gson, String key, JsonElement value) {
        // Reads with the shared Gson through getData and writes with the Gson passed in; the whole
        // map is written back, not only the one key.
        Map<String, JsonElement> data = getData();
        data.put(key, value);
        setDataArchive(gson.toJson(data));
    }

    public String toString(Context context) {
        // Chat forms return the raw text stored under the "CHAT" code, skipping the field loop.
        if (getFormVersion().isChatForm()) {
            return getValue("CHAT").getAsString();
        }

        StringBuilder message = new StringBuilder();
        Map<String, JsonElement> data = getData();

        // Builds one line per field in getFields order; for example, a field labelled "Name"
        // holding "Ann" adds "Name: Ann" and a newline.
        for (Field field : getFormVersion().getFields()) {
            JsonElement value = data.get(field.getCode());
            // Fields with no stored value add no line.
            if (value == null) {
                continue;
            }
            String humanValue = null;
            try {
                humanValue = field.getFieldType().humanReadableString(context, field, value);
            } catch (InvalidFieldTypeCodeException e) {
                e.printStackTrace();
            }
            if (humanValue == null) {
                continue;
            }
            // Blank values add a line only when the field is visible when empty, and unlabelled
            // fields add just the value.
            if (humanValue.trim().length() > 0 || field.getVisibleIfEmpty()) {
                if (field.getLabel() != null) {
                    message.append(field.getLabel() + ": ");
                }
                message.append(humanValue + "\n");
            }
        }
        return message.toString();
    }

    public boolean isSending() {
        // A message with no sentAt counts as still sending.
        return getSentAt() == null;
    }

    public boolean isDeleting() {
        // A set deletedAt counts as pending deletion.
        return getDeletedAt() != null;
    }


    @Override
    public String getType() {
        return SERIALIZATION_TYPE;
    }

    public Conversation getConversationInTestEnv() {
        // Returns the cached object without loading, so it is null until the relation has been set
        // or resolved.
        return this.conversation;
    }

    public FormVersion getFormVersionInTestEnv() {
        return this.formVersion;
    }

}
