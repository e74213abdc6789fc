/*
 * Represents one field of a form version as a greenDAO-backed entity that the sync layer can
 * create, update and serialize. Incoming sync data arrives in the nested Serializer. It either
 * builds a new inactive Field that knows its form version only by uuid, or copies values onto an
 * existing Field. completeInactive later resolves that uuid to a stored FormVersion, links it and
 * marks the field active. Once FieldDao attaches the entity to a DaoSession, it can lazily load
 * its form version and delete, update or refresh itself. The field also exposes its type, its
 * parsed metadata and a JavaScript validation hook run through JsRunner.
 */
package com.tordevio.sdk.messaging.dao;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncException;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.messaging.forms.type.FieldType;
import com.tordevio.sdk.messaging.forms.type.InvalidFieldTypeCodeException;
import com.tordevio.sdk.util.JsRunner;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.DaoException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeObject;

public class Field implements SyncableEntity {

	/**
	 * Plain holder for one field's sync payload. Its public members are filled from outside and
	 * then copied onto a Field by update or create.
	 */
	public static class Serializer implements EntitySerializer<Field> {
		public Date createdAt;
		public String code;
		public String uuid;
		public String label;
		public String validationRuleJavascript;
		/**
		 * Kept as a raw JSON tree. It is stored on the entity, re-encoded as a string, only when
		 * it is a JSON object.
		 */
		public JsonElement metadata;
		public boolean visible;
		public boolean visibleIfEmpty;
		public boolean editable;
		public int sort;
		public String placeholder;
		public String fieldTypeCode;

		// relationships
		public String formVersionUuid;

		public String hash;

		/**
		 * Copies the payload onto an existing field but leaves uuid, createdAt, the form version
		 * link and the active flag as they are. If metadata is null or not a JSON object, the
		 * field keeps its previous metadata rather than having it cleared.
		 */
		@Override
		public void update(Field field) {
			field.setCode(code);
			field.setFieldTypeCode(fieldTypeCode);
			field.setSortOrder(sort);
			field.setVisible(visible);
			field.setEditable(editable);
			field.setVisibleIfEmpty(visibleIfEmpty);
			field.setLabel(label);
			field.setPlaceholder(placeholder);
			field.setValidationRuleJavascript(validationRuleJavascript);
			if (metadata != null && metadata.isJsonObject()) {
				field.setMetadata(TreeSync.getGson().toJson(metadata));
			}
			field.setHash(hash);
		}

		/**
		 * Builds a new, unsaved field. The form version is recorded only by uuid and the field is
		 * marked inactive, so that completeInactive can link it later. The session argument is not
		 * used here.
		 */
		@Override
		public Field create(DaoSession session) {
			Field field = new Field();
			field.setUuid(uuid);
			field.setCreatedAt(createdAt);
			field.setCode(code);
			field.setFieldTypeCode(fieldTypeCode);
			field.setSortOrder(sort);
			field.setVisible(visible);
			field.setEditable(editable);
			field.setVisibleIfEmpty(visibleIfEmpty);
			field.setLabel(label);
			field.setPlaceholder(placeholder);
			field.setValidationRuleJavascript(validationRuleJavascript);
			if (metadata != null && metadata.isJsonObject()) {
				field.setMetadata(TreeSync.getGson().toJson(metadata));
			}
			field.setHash(hash);
			field.setFormVersionUuid(formVersionUuid);
			field.setActive(false);
			return field;
		}

	}

	/**
	 * Type name returned by getType for the sync layer.
	 */
	public static final String SERIALIZATION_TYPE = "form_version_field";

	/**
	 * Cached result of getFieldType. It is not persisted, and setFieldTypeCode does not reset it.
	 */
	private FieldType fieldType;
	/**
	 * Nullable. A null value is stored as a NULL ACTIVE column, while false marks a field that is
	 * still waiting for its form version to be linked.
	 */
	private Boolean active;

	/** Used for active entity operations. */
	private transient FieldDao myDao;
	private transient DaoSession daoSession;
	public Field() {
	}

	public Field(Long id) {
		this.id = id;
	}

	/**
	 * Full constructor used by FieldDao.readEntity, taking the values in table column order.
	 */
	public Field(Long id, Date createdAt, String code, String uuid, String label, String validationRuleJavascript, String metadata, boolean visible, boolean visibleIfEmpty, boolean editable, int sortOrder, String placeholder, String fieldTypeCode, Long formVersionId, String formVersionUuid, String hash, Boolean active) {
		this.id = id;
		this.createdAt = createdAt;
		this.code = code;
		this.uuid = uuid;
		this.label = label;
		this.validationRuleJavascript = validationRuleJavascript;
		this.metadata = metadata;
		this.visible = visible;
		this.visibleIfEmpty = visibleIfEmpty;
		this.editable = editable;
		this.sortOrder = sortOrder;
		this.placeholder = placeholder;
		this.fieldTypeCode = fieldTypeCode;
		this.formVersionId = formVersionId;
		this.formVersionUuid = formVersionUuid;
		this.hash = hash;
		this.active = active;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		// Passing null detaches the entity. After that, delete, update, refresh and getFormVersion
		// throw DaoException.
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getFieldDao() : null;
	}
	private Long id;
	private Date createdAt;
	private String code;
	private String uuid;
	private String label;
	private String validationRuleJavascript;
	/**
	 * JSON object text. getMetadataJson parses it on demand, and validate hands it to the rule
	 * script as a string.
	 */
	private String metadata;
	private boolean visible;
	private boolean visibleIfEmpty;
	private boolean editable;
	/**
	 * Persisted as SORT_ORDER. FieldDao returns a form version's fields ordered by this value,
	 * ascending.
	 */
	private int sortOrder;
	private String placeholder;
	private String fieldTypeCode;
	/**
	 * Foreign key to the FormVersion row. It stays null until the field is linked.
	 */
	private Long formVersionId;
	/**
	 * Holds the form version's uuid only between create and completeInactive, which clears it once
	 * the link is made.
	 */
	private String formVersionUuid;
	private String hash;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValidationRuleJavascript() {
		return validationRuleJavascript;
	}

	public void setValidationRuleJavascript(String validationRuleJavascript) {
		this.validationRuleJavascript = validationRuleJavascript;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisibleIfEmpty() {
		return visibleIfEmpty;
	}

	public void setVisibleIfEmpty(boolean visibleIfEmpty) {
		this.visibleIfEmpty = visibleIfEmpty;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public String getFieldTypeCode() {
		return fieldTypeCode;
	}

	public void setFieldTypeCode(String fieldTypeCode) {
		this.fieldTypeCode = fieldTypeCode;
	}

	public Long getFormVersionId() {
		return formVersionId;
	}

	public void setFormVersionId(Long formVersionId) {
		this.formVersionId = formVersionId;
	}

	public String getFormVersionUuid() {
		return formVersionUuid;
	}

	public void setFormVersionUuid(String formVersionUuid) {
		this.formVersionUuid = formVersionUuid;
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

	/**
	 * The formVersionId value for which formVersion was last loaded. When formVersionId changes,
	 * the next getFormVersion call reloads the target.
	 */
	private Long formVersion__resolvedKey;

	private FormVersion formVersion;

	/** To-one relationship, resolved on first access. */
	public FormVersion getFormVersion() {
		// Loads the target when nothing has been resolved yet or formVersionId has changed since.
		// For example, a resolved key of 5 with a formVersionId of 7 triggers a load of id 7.
		Long __key = this.formVersionId;
		if (formVersion__resolvedKey == null || !formVersion__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			FormVersionDao targetDao = daoSession.getFormVersionDao();
			FormVersion formVersionNew = targetDao.load(__key);
			// Only the assignment of the cached pair is locked; the database load runs outside the
			// lock. Two threads may therefore both load, but the object and its key are always
			// stored together.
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
			// Keeps the id and the resolved key in step so that getFormVersion does not query
			// again. Passing null clears the link.
			formVersionId = formVersion == null ? null : formVersion.getId();
			formVersion__resolvedKey = formVersionId;
		}
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		// myDao is set only through __setDaoSession, which FieldDao calls when it attaches a
		// loaded or inserted entity.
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
		// Builds a snake_case property map for serialization. The last entry goes through
		// getFormVersion, so the field must be attached and linked to a form version.
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("uuid", uuid);
		props.put("created_at", createdAt);
		props.put("code", code);
		props.put("label", label);
		props.put("validation_rule_javascript", validationRuleJavascript);
		props.put("metadata", metadata);
		props.put("visible", visible);
		props.put("visible_if_empty", visibleIfEmpty);
		props.put("editable", editable);
		props.put("sort_order", sortOrder);
		props.put("placeholder", placeholder);
		props.put("field_type_code", fieldTypeCode);
		props.put("hash", hash);
		props.put("active", active);
		props.put("form_version_uuid", getFormVersion().getUuid());
		return props;
	}

	@Override
	public List<? extends SyncableEntity> getRelationships() {
		// The form version is the only related entity reported.
		return Lists.newArrayList(getFormVersion());
	}

	/**
	 * Look for inactive fields, which will have a uuid for their form version.
	 * Then connect up the FormVersion entities and set the fields to 'active'.
	 */
	public static void completeInactive(DaoSession daoSession) {
		// Selects rows whose ACTIVE column is 0. In SQL, rows with a NULL ACTIVE do not match
		// eq(false).
		List<Field> inactiveFields = daoSession.getFieldDao().queryBuilder()
			.where(FieldDao.Properties.Active.eq(false))
			.list();

		for (Field f : inactiveFields) {
			// Inactive fields that have no form version uuid are left as they are.
			if (f.getFormVersionUuid() != null) {

				FormVersion formVersion = daoSession.getFormVersionDao().queryBuilder()
					.where(FormVersionDao.Properties.Uuid.eq(f.getFormVersionUuid()))
					.unique();
				if (formVersion != null) {
					// The order matters: link first so formVersionId is set, then clear the uuid,
					// activate and persist. f.update works because f came from a DAO query and is
					// attached.
					f.setFormVersion(formVersion);
					f.setFormVersionUuid(null);
					f.setActive(true);
					f.update();
					// Keeps the form version's in-memory fields list in step with the new link
					// before the form version itself is saved.
					formVersion.getFields().add(f);
					formVersion.update();
				}
				else {
					// A missing form version aborts the whole pass with SyncException. Fields
					// handled earlier in the loop stay activated and saved.
					throw new SyncException("Couldn't find form version " + f.getFormVersionUuid() + " for field " + f.getUuid());
				}
			}
		}
	}

	public FieldType getFieldType() throws InvalidFieldTypeCodeException {
		// Parsed once and cached. If fromCode throws InvalidFieldTypeCodeException, the exception
		// propagates and the cache stays empty, so the next call tries again.
		if (fieldType == null) {
			fieldType = FieldType.fromCode(fieldTypeCode);
		}
		return fieldType;
	}

	public Map<String, JsonElement> getMetadataJson() {
		// Missing metadata yields an empty, mutable map rather than null.
		if (getMetadata() == null) {
			return new HashMap<String, JsonElement>();
		}

		// TypeToken preserves the generic Map type for Gson. The values stay as JSON trees.
		Type metadataType = new TypeToken<Map<String, JsonElement>>() {}.getType();
		return TreeSync.getGson().fromJson(getMetadata(), metadataType);
	}

	public boolean hasInputField() {
		// Every field type except STATIC-TEXT takes input.
		return !getFieldTypeCode().equals("STATIC-TEXT");
	}

	public boolean hideLabel() {
		// The label is hidden for exactly these four type codes.
		return getFieldTypeCode().equals("BOOLEAN") ||
				getFieldTypeCode().equals("STATIC-TEXT") ||
				getFieldTypeCode().equals("CURRENT-LOCATION") ||
				getFieldTypeCode().equals("AUTOMATIC-CURRENT-LOCATION");
	}

	/**
	 * Returns null for field validation success and relevant error passed back from validation code otherwise
	 */
	public String validate(Object fieldData) {

		if (validationRuleJavascript != null) {
			// Builds a script in which the stored rule text is assigned to validate, and wrapper
			// parses the metadata string into an object before calling it. For example, the rule
			// "function(d, m) { return {valid: d != ''}; }" becomes "var validate = function(d, m)
			// {...}". Because wrapper is only invoked after the whole script has run, validate is
			// already defined by then.
			String wrapper = "var wrapper = function(data, metadata) { var m = JSON.parse(metadata); return validate(data, m); };" +
				"var validate = " + validationRuleJavascript;
			// JsRunner.call receives the script, the name of the function to invoke and its two
			// arguments. Metadata is passed as the stored JSON string, not as a parsed object.
			Object response = JsRunner.call(wrapper, "wrapper", fieldData, metadata);

			// A null result, or any result that is not a JavaScript object, counts as failure with
			// the generic message "Error".
			if (response == null) {
				return "Error";
			} else if (response instanceof NativeObject) {
				NativeObject resultObject = (NativeObject)response;
				// The returned object must carry a boolean valid. When it is false, its error
				// value is returned as text.
				if ((Boolean)resultObject.get("valid")) {
					return null;
				} else {
					return resultObject.get("error").toString();
				}
			} else {
				return "Error";
			}
		}

		// A field with no rule accepts any data.
		return null;
	}

	@Override
	public String getType() {
		return SERIALIZATION_TYPE;
	}
}
