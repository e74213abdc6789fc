package com.tordevio.app.scanning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.messaging.forms.serialize.RecipientSerializer;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.Customer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Moves scan flow data between launch intents, form values and the current document. Form values
 * use the field codes of the document properties form: LOAD-NUMBER, BOL-NUMBER, RECIPIENT and
 * DOC-TYPE map onto the document's own properties, every other value goes to its custom metadata.
 */
public class ScanFlowHelper {
  /**
   * Only this exact scan type selects photograph mode; any other non-null type means document
   * mode.
   */
  protected static final String SCAN_TYPE_PHOTOGRAPH = "PHOTOGRAPH";

  /**
   * Extras for DocumentPropertiesActivity. The load's order number is offered to the form as
   * LOAD-NUMBER. Without a scan type the form's SCAN-MODE decides between document and
   * photograph. The page map is not passed on: the flow always starts without pages.
   */
  public static void fillDocPropsIntent(Intent intent, Load load, Map<Integer, Uri> pages,
      JsonObject data, String scanType, String metadataFormCode, BatchScanControl batch,
      boolean addPageUsesDocumentType) {
    // Works on a copy, so adding LOAD-NUMBER does not change the caller's object.
    JsonObject fieldValues = data != null ? data.deepCopy() : new JsonObject();
    if (load != null) {
      intent.putExtra(DocumentPropertiesActivity.ARG_LOAD_ID, load.getId());
      // A LOAD-NUMBER already present in data is replaced by the load's order number.
      fieldValues.addProperty("LOAD-NUMBER", load.getOrderNumber());
    }
    intent.putExtra(DocumentPropertiesActivity.ARG_FORM_CODE, metadataFormCode);
    // Always sent, as "{}" when there is neither data nor a load.
    intent.putExtra(DocumentPropertiesActivity.ARG_FIELD_JSON, new Gson().toJson(fieldValues));
    // Exactly one of the two mode extras is set, never both.
    if (scanType == null) {
      intent.putExtra(DocumentPropertiesActivity.ARG_USE_FORM_SCAN_TYPE, true);
    } else {
      intent.putExtra(DocumentPropertiesActivity.ARG_PHOTOGRAPH_MODE,
          SCAN_TYPE_PHOTOGRAPH.equals(scanType));
    }
    if (batch != null) {
      intent.putExtra(DocumentPropertiesActivity.ARG_BATCH, batch);
    }
    intent.putExtra(DocumentPropertiesActivity.ARG_ADD_DOC_TYPE, addPageUsesDocumentType);
  }

  /**
   * Extras for a pass-through PageListActivity launch for a load.
   */
  public static void fillPageListIntent(Intent intent, Load load, Map<Integer, Uri> pages,
      JsonObject data, String scanType, BatchScanControl batch,
      boolean addPageUsesDocumentType) {
    // The shared extras are put first, then the load's id and order number when there is a load.
    fillPageListIntent(intent, pages, data, scanType, batch);
    if (load != null) {
      putLoad(intent, load);
    }
    intent.putExtra(PageListActivity.ARG_ADD_DOC_TYPE, addPageUsesDocumentType);
  }

  /**
   * Extras for a pass-through PageListActivity launch: the data become the document's metadata.
   */
  public static void fillPageListIntent(Intent intent, Map<Integer, Uri> pages, JsonObject data,
      String scanType, BatchScanControl batch) {
    if (data != null) {
      // Without data the extra is left out rather than sent as an empty object.
      intent.putExtra(PageListActivity.ARG_FIELD_VALUE_JSON, new Gson().toJson(data));
    }
    // A null scan type means document mode here, unlike fillDocPropsIntent, where the form
    // decides.
    intent.putExtra(PageListActivity.ARG_PHOTOGRAPH_MODE, SCAN_TYPE_PHOTOGRAPH.equals(scanType));
    if (batch != null) {
      intent.putExtra(PageListActivity.ARG_BATCH, batch);
    }
  }

  /**
   * Extras for scanning a load's documents; the data go to the document's custom metadata.
   */
  public static void fillPageListIntent(Intent intent, Load load, Map<String, Object> data) {
    // Both load and data must be non-null here, unlike in the other overloads.
    putLoad(intent, load);
    Bundle custom = new Bundle();
    for (Map.Entry<String, Object> entry : data.entrySet()) {
      // Every value is stored as a string: 42 becomes "42" and a null value becomes "null".
      custom.putString(entry.getKey(), String.valueOf(entry.getValue()));
    }
    intent.putExtra(PageListActivity.ARG_CUSTOM, custom);
  }

  protected static void putLoad(Intent intent, Load load) {
    intent.putExtra(PageListActivity.ARG_LOAD_ID, load.getId());
    intent.putExtra(PageListActivity.ARG_LOAD_NUMBER, load.getOrderNumber());
  }

  /**
   * Adds the bundle's values to the document's custom metadata.
   */
  public static void saveToCustom(Document document, Bundle custom) {
    if (custom == null) {
      return;
    }
    JsonObject metadata = getOrCreateCustom(document);
    for (String key : custom.keySet()) {
      Object value = custom.get(key);
      // Numbers and booleans keep their JSON type, other values are stored as their toString, and
      // null values are skipped. A key that already exists is replaced.
      if (value instanceof Number) {
        metadata.addProperty(key, (Number) value);
      } else if (value instanceof Boolean) {
        metadata.addProperty(key, (Boolean) value);
      } else if (value != null) {
        metadata.addProperty(key, value.toString());
      }
    }
  }

  /**
   * Sets the document's properties from form values; a null object changes nothing.
   */
  public static void setMetadata(Document document, JsonObject metadata) {
    if (metadata == null) {
      return;
    }
    // The custom object is created even when every key maps to a document property.
    JsonObject custom = getOrCreateCustom(document);
    for (Map.Entry<String, JsonElement> entry : metadata.entrySet()) {
      String key = entry.getKey();
      JsonElement value = entry.getValue();
      if ("LOAD-NUMBER".equals(key)) {
        // An object, array or JSON null value clears the load number instead of setting it.
        document.setLoadNumber(value.isJsonPrimitive() ? value.getAsString() : null);
      } else if ("BOL-NUMBER".equals(key)) {
        document.setBillOfLadingNumber(value.isJsonPrimitive() ? value.getAsString() : null);
      } else if ("RECIPIENT".equals(key)) {
        // A recipient that deserializes to null clears both the email and the customer id.
        Customer recipient = (Customer) new RecipientSerializer().deserialize(value);
        document.setEmail(recipient != null ? recipient.getEmail() : null);
        document.setCustomerId(recipient != null ? recipient.getAccountId() : null);
      } else if ("DOC-TYPE".equals(key)) {
        // ["BOL", "POD"] gives two type strings and a single value gives one. Anything else gives
        // null.
        document.setDocTypes(toStrings(value));
      } else {
        // Copied unchanged, JSON null included, and replaces a value already under that key.
        custom.add(key, value);
      }
    }
  }

  /**
   * The values that the batch copies from one document to the next, taken from the previous
   * document's form values (JSON). Null when there is nothing to copy from.
   */
  public static JsonObject transferForBatch(BatchScanControl batch, String json) {
    if (batch == null || batch.getBatchCopyProperties() == null || json == null) {
      return null;
    }
    // Text that is not valid JSON makes Gson throw here instead of returning null.
    JsonElement values = new Gson().fromJson(json, JsonElement.class);
    if (values == null || !values.isJsonObject()) {
      return null;
    }
    JsonObject template = new JsonObject();
    // Properties missing from the previous values are left out, so an empty copy list gives an
    // empty object, not null.
    for (String property : batch.getBatchCopyProperties()) {
      if (values.getAsJsonObject().has(property)) {
        template.add(property, values.getAsJsonObject().get(property));
      }
    }
    return template;
  }

  protected static JsonObject getOrCreateCustom(Document document) {
    if (document.getCustom() == null) {
      document.setCustom(new JsonObject());
    }
    return document.getCustom();
  }

  protected static String[] toStrings(JsonElement value) {
    if (value.isJsonArray()) {
      JsonArray array = value.getAsJsonArray();
      String[] strings = new String[array.size()];
      for (int i = 0; i < array.size(); i++) {
        strings[i] = array.get(i).getAsString();
      }
      return strings;
    } else if (value.isJsonPrimitive()) {
      return new String[] { value.getAsString() };
    }
    return null;
  }
}
