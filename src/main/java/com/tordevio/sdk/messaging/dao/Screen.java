/*
 * Represents a screen whose card list comes either from a stored JSON definition or from a
 * JavaScript function that builds it from input data. getCards picks the source, parses the JSON
 * into Card objects with TreeSync's Gson, drops cards that fail the type checks and caches the
 * result in mCards. For the JavaScript source, executeFunction runs the script through JsRunner.
 * It turns an array result back into JSON after rewriting underscores in action keys to dashes.
 * The nested Serializer creates or updates the entity from sync data.
 */
package com.tordevio.sdk.messaging.dao;

import android.util.Log;

import com.tordevio.sdk.messaging.Config;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.JsRunner;
import com.tordevio.sdk.util.NativeJSONObject;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class Screen implements SyncableEntity {
  private static final String LOG_TAG = Screen.class.getName();

  public static final String SERIALIZATION_TYPE = "screen";

  /** Entities */
  public static class Card {
    /**
     * Only cards whose type equals one of these two strings survive the filter in getCards.
     */
    public static final String ACTION_TYPE = "action";
    public static final String STATIC_TEXT_TYPE = "static-text";

    public String type;
    public String description;
    public Action action;
  }

  /** Actual Screen definition below this line: */
  private Long id;
  private String uuid;
  private String hash;
  private String code;
  private Date createdAt;
  private String title;
  private String definition;
  private String minimumActionsVersion;
  private Boolean active;
  private String definitionJavascript;

  /**
   * Cache of the filtered cards. It is null until the first successful getCards and is then
   * returned for every later call, whatever the input.
   */
  protected ArrayList<Card> mCards = null;

  public Screen() {}

  public Screen(Long id) {
    this.id = id;
  }

  /**
   * Full constructor; createdAt comes before minimumActionsVersion and code in the argument order.
   */
  public Screen(
      Long id,
      String uuid,
      String hash,
      Date createdAt,
      String minimumActionsVersion,
      String code,
      String title,
      String definition,
      Boolean active,
      String definitionJavascript) {
    this.id = id;
    this.uuid = uuid;
    this.hash = hash;
    this.createdAt = createdAt;
    this.minimumActionsVersion = minimumActionsVersion;
    this.code = code;
    this.title = title;
    this.definition = definition;
    this.active = active;
    this.definitionJavascript = definitionJavascript;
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

  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public String getMinimumActionsVersion() {
    return minimumActionsVersion;
  }

  public void setMinimumActionsVersion(String minimumActionsVersion) {
    this.minimumActionsVersion = minimumActionsVersion;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDefinition() {
    return definition;
  }

  public void setDefinition(String definition) {
    this.definition = definition;
  }

  public Boolean getActive() {
    return active;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  public String getDefinitionJavascript() {
    return definitionJavascript;
  }

  public void setDefinitionJavascript(String definitionJavascript) {
    this.definitionJavascript = definitionJavascript;
  }

  @Override
  public Map<String, Object> getProperties() {
    // id and mCards are not included, and each call builds a new map.
    Map<String, Object> props = new HashMap<String, Object>();
    props.put("uuid", uuid);
    props.put("code", code);
    props.put("created_at", createdAt);
    props.put("title", title);
    props.put("definition", definition);
    props.put("minimum_actions_version", minimumActionsVersion);
    props.put("active", active);
    props.put("hash", hash);
    props.put("definition_javascript", definitionJavascript);
    return props;
  }

  public ArrayList<Card> getCards(JsonObject inputJson) {
    // Once the cards are cached, inputJson is ignored, so a later call with different input gets
    // the first result.
    if (mCards != null) {
      return mCards;
    }
    String definitionJson;
    Type arrayToken = new TypeToken<ArrayList<Card>>() {}.getType();

    // A non-empty definitionJavascript takes precedence over the stored definition; null or an
    // empty string falls back to definition.
    if (definitionJavascript != null && definitionJavascript.length() > 0) {
      definitionJson = executeFunction(inputJson);
      // A failed script or an unhandled result returns null without caching, so the next call runs
      // the script again.
      if (definitionJson == null) {
        return null;
      }
    } else {
      definitionJson = definition;
    }

    // Parses the JSON text as an array of Card objects.
    ArrayList<Card> cards = TreeSync.getGson().fromJson(definitionJson, arrayToken);
    Collection<Card> filteredCards =
        Collections2.filter(
            cards,
            new Predicate<Card>() {
              public boolean apply(Card card) {
                // && binds tighter than ||, so an action card is kept only when its action and the
                // action's type are non-null, and a static-text card is always kept. For example,
                // [{type:action, action:null}, {type:static-text}] leaves one card.
                return card.type.equals(Card.ACTION_TYPE) && card.action != null && card.action.getType() != null
                    || card.type.equals(Card.STATIC_TEXT_TYPE);
              }
            });

    // Collections2.filter returns a live filtered view, so it is copied into a concrete list
    // before caching.
    mCards = Lists.newArrayList(filteredCards);
    return mCards;
  }

  /**
   * Returns the script result as JSON text. It returns null when the script is absent, returns
   * null or an unhandled type, or throws.
   */
  private String executeFunction(JsonObject inputJson) {
    String result = null;
    try {
      // A null input is passed on to the script as null.
      NativeJSONObject inputObject = (inputJson != null) ? new NativeJSONObject(inputJson) : null;
      if (definitionJavascript != null) {
        // Prefixing the source with an assignment defines a variable named wrapper, which is then
        // called by that name. The stored text must therefore be an expression, such as a
        // function.
        String js = "var wrapper = " + this.definitionJavascript;

        Object obj = JsRunner.call(js, "wrapper", inputObject);

        if (obj instanceof NativeObject) {
          result = NativeJSONObject.toJsonElement((NativeObject) obj).getAsJsonObject().getAsString();
        } else if (obj instanceof NativeArray) {
          // An array result is converted to a Gson array so its action keys can be rewritten
          // before it is serialized back to a string.
          JsonArray array = NativeJSONObject.toJsonElement((NativeArray) obj).getAsJsonArray();
          processKeys(array);
          result = new Gson().toJson(array);
        } else if (obj == null) {
          Log.d(LOG_TAG, "Null object returned.");
        } else {
          Log.d(LOG_TAG, "Obj type: " + obj.getClass().getName());
        }
        Log.d(LOG_TAG, "Generated definition: " + result);

      } else {
        Log.d(LOG_TAG, "No function found.");
      }
    } catch (Exception ex) {
      // Any exception, including one from the conversion steps, is logged and leaves result as
      // null.
      Log.w(LOG_TAG, "Error executing Screen definition javascript: ", ex);
    }
    return result;
  }

  /**
   * Each element must be a JSON object, or getAsJsonObject throws and executeFunction logs the
   * error and returns null. Only the action member of each card is rewritten; other card keys keep
   * their underscores.
   */
  private void processKeys(JsonArray array) {
    for (JsonElement element : array) {
      JsonObject item = element.getAsJsonObject();
      if (item.get("action") != null) {
        processJsonObject(item.get("action").getAsJsonObject());
      }
    }
  }

  // Renames keys containing underscores to use dashes, recursing into nested objects.
  private void processJsonObject(JsonObject object) {
    Iterator<Map.Entry<String, JsonElement>> iterator = object.entrySet().iterator();

    // Renamed entries are collected here and added after the loop, because adding to the object
    // while iterating its entry set would break the iterator.
    Map<String, JsonElement> underscoreMap = new HashMap<String, JsonElement>();

    while (iterator.hasNext()) {
      Map.Entry<String, JsonElement> entry = iterator.next();
      String key = entry.getKey();
      JsonElement jsonElement = entry.getValue();

      if (key.contains("_")) {
        Log.d(LOG_TAG, "Found underscore: " + key);
        // Removing through the iterator drops the entry mid-loop without a
        // ConcurrentModificationException.
        iterator.remove();
        // Every underscore is replaced, so target_screen_id becomes target-screen-id. If that
        // dashed key already exists, its value is overwritten when the entry is added back.
        underscoreMap.put(key.replaceAll("_", "-"), jsonElement);
      }

      // The value captured before removal is still processed, so renamed keys have their nested
      // objects rewritten too; arrays are not entered.
      if (jsonElement.isJsonObject()) {
        processJsonObject((JsonObject) jsonElement);
      }
    }

    for (String key : underscoreMap.keySet()) {
      object.add(key, underscoreMap.get(key));
      Log.d(LOG_TAG, "Adding back key: " + key);
    }
  }

  public boolean isSupported() {
    // An exact string match against the supported versions; any other version string is reported
    // as unsupported.
    return Config.SUPPORTED_ACTION_VERSIONS.contains(minimumActionsVersion);
  }

  @Override
  public List<? extends SyncableEntity> getRelationships() {
    return Lists.newArrayList();
  }

  @Override
  public String getType() {
    return Screen.SERIALIZATION_TYPE;
  }

  public static class Serializer implements EntitySerializer<Screen> {

    public String uuid;
    public String hash;
    public String code;
    public String currentFormVersionUuid;
    public Date createdAt;
    public String title;
    public String definition;
    public String minimumActionsVersion;
    public String definitionJavascript;

    /**
     * Overwrites code, title, definition, minimum version, hash and script; uuid, createdAt and
     * active keep their stored values.
     */
    public void update(Screen screen) {
      screen.setCode(this.code);
      screen.setTitle(this.title);
      screen.setDefinition(this.definition);
      screen.setMinimumActionsVersion(this.minimumActionsVersion);
      screen.setHash(this.hash);
      screen.setDefinitionJavascript(this.definitionJavascript);
    }

    /**
     * Builds an unsaved screen with a null id and marks it active.
     */
    public Screen create(DaoSession session) {
      Screen screen = new Screen();
      screen.setUuid(this.uuid);
      screen.setCode(this.code);
      screen.setCreatedAt(this.createdAt);
      screen.setTitle(this.title);
      screen.setDefinition(this.definition);
      screen.setMinimumActionsVersion(this.minimumActionsVersion);
      screen.setHash(this.hash);
      screen.setDefinitionJavascript(this.definitionJavascript);
      screen.setActive(true);
      return screen;
    }
  }
}
