/*
 * Holds one route preference row as a plain entity and maps it to and from the sync layer.
 * getProperties turns the fields into a map keyed by snake_case names. The nested Serializer holds
 * incoming field values. It either builds a new entity through create or copies a subset of fields
 * onto an existing one through update. The id is never part of the sync map or the Serializer; it
 * is set by the constructors, by setId, or by RoutePreferenceDao after an insert.
 */
package com.tordevio.sdk.messaging.dao;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutePreference implements SyncableEntity {
  /**
   * getType returns this value, which identifies this kind of entity among SyncableEntity
   * implementations.
   */
  public static final String SERIALIZATION_TYPE = "route_preference";

  /**
   * Local database key; it stays null until the row is inserted, and then RoutePreferenceDao
   * writes the generated row id here.
   */
  private Long id;
  private String uuid;
  private String hash;
  private String preferenceHandle;
  private String analysisResult;
  private String loadReference;
  private String routeUuid;
  private String routeDecision;
  private String label;
  private java.util.Date createdAt;
  private java.util.Date updatedAt;
  private java.util.Date deletedAt;

  public RoutePreference() {}

  public RoutePreference(Long id) {
    this.id = id;
  }

  /**
   * Full constructor used by RoutePreferenceDao.readEntity; the argument order must stay in step
   * with the cursor column order read there.
   */
  public RoutePreference(
      Long id,
      String uuid,
      String hash,
      String preferenceHandle,
      String analysisResult,
      String loadReference,
      String routeUuid,
      String routeDecision,
      String label,
      Date createdAt,
      Date updatedAt,
      Date deletedAt) {
    this.id = id;
    this.uuid = uuid;
    this.hash = hash;
    this.preferenceHandle = preferenceHandle;
    this.analysisResult = analysisResult;
    this.loadReference = loadReference;
    this.routeUuid = routeUuid;
    this.routeDecision = routeDecision;
    this.label = label;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.deletedAt = deletedAt;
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

  public String getPreferenceHandle() {
    return preferenceHandle;
  }

  public void setPreferenceHandle(String preferenceHandle) {
    this.preferenceHandle = preferenceHandle;
  }

  public String getAnalysisResult() {
    return analysisResult;
  }

  public void setAnalysisResult(String analysisResult) {
    this.analysisResult = analysisResult;
  }

  public String getLoadReference() {
    return loadReference;
  }

  public void setLoadReference(String loadReference) {
    this.loadReference = loadReference;
  }

  public String getRouteUuid() {
    return routeUuid;
  }

  public void setRouteUuid(String routeUuid) {
    this.routeUuid = routeUuid;
  }

  public String getRouteDecision() {
    return routeDecision;
  }

  public void setRouteDecision(String routeDecision) {
    this.routeDecision = routeDecision;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public java.util.Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(java.util.Date createdAt) {
    this.createdAt = createdAt;
  }

  public java.util.Date getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(java.util.Date updatedAt) {
    this.updatedAt = updatedAt;
  }

  public java.util.Date getDeletedAt() {
    return deletedAt;
  }

  public void setDeletedAt(java.util.Date deletedAt) {
    this.deletedAt = deletedAt;
  }

  @Override
  public Map<String, Object> getProperties() {
    // A new map is built on each call, so callers can change it without touching the entity. Null
    // fields still appear as keys mapped to null, and id is not included.
    Map<String, Object> props = new HashMap<String, Object>();
    props.put("uuid", uuid);
    props.put("preference_handle", preferenceHandle);
    props.put("analysis_result", analysisResult);
    props.put("created_at", createdAt);
    props.put("load_reference", loadReference);
    props.put("route_uuid", routeUuid);
    props.put("route_decision", routeDecision);
    props.put("hash", hash);
    props.put("label", label);
    props.put("updated_at", updatedAt);
    props.put("deleted_at", deletedAt);
    return props;
  }

  @Override
  public List<? extends SyncableEntity> getRelationships() {
    // There are no related entities, so each call returns a new, empty, mutable list.
    return Lists.newArrayList();
  }

  @Override
  public String getType() {
    return RoutePreference.SERIALIZATION_TYPE;
  }

  public static class Serializer implements EntitySerializer<RoutePreference> {

    public String uuid;
    public String hash;
    public String preferenceHandle;
    public String analysisResult;
    public String loadReference;
    public String routeUuid;
    public String routeDecision;
    public String label;
    public Date createdAt;
    public Date updatedAt;
    public Date deletedAt;

    /**
     * Copies only hash, routeDecision, routeUuid, updatedAt and deletedAt. The uuid, handle,
     * analysis result, load reference, label and createdAt keep their stored values. A null field
     * here overwrites the entity's value with null.
     */
    public void update(RoutePreference entity) {
      entity.setHash(hash);
      entity.setRouteDecision(routeDecision);
      entity.setRouteUuid(routeUuid);
      entity.setUpdatedAt(updatedAt);
      entity.setDeletedAt(deletedAt);
    }

    /**
     * Builds a new unsaved entity with a null id. updatedAt and deletedAt are not copied, so they
     * start as null until a later update sets them.
     */
    public RoutePreference create(DaoSession session) {
      RoutePreference pref = new RoutePreference();
      pref.setUuid(uuid);
      pref.setCreatedAt(createdAt);
      pref.setPreferenceHandle(preferenceHandle);
      pref.setAnalysisResult(analysisResult);
      pref.setHash(hash);
      pref.setLoadReference(loadReference);
      pref.setRouteDecision(routeDecision);
      pref.setLabel(label);
      pref.setRouteUuid(routeUuid);

      return pref;
    }
  }
}
