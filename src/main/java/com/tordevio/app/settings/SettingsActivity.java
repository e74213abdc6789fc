/*
 * Settings screen that shows one form made up of fixed local fields plus the fields of the
 * identity's custom settings form. When a custom form code exists, the form version comes from a
 * loader, after a sync if this device has never synced; otherwise the local settings are shown at
 * once. mFieldCodes holds the last known value of every field. When the user edits a field, the
 * values are validated; local-only values are then saved to SharedPreferences, and only the server
 * fields that differ from mFieldCodes are sent through AuthManager.verify. Verify and sync results
 * come back as event-bus events that rebuild mFieldCodes and update the status text.
 */
package com.tordevio.app.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.core.view.MenuItemCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.databinding.ActivitySettingsBinding;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.inmotion.InMotionEvent;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Field;
import com.tordevio.sdk.messaging.dao.Form;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.event.FieldValueChangedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class SettingsActivity extends InjectingActionBarDrawerActivity implements FormFragment.Callbacks, LoaderManager.LoaderCallbacks {
  private static final String LOG_TAG = SettingsActivity.class.getName();

  /**
   * Writes JSON keys in lower case with underscores and keeps null values; it is used for the
   * saved pending settings and for pick-list metadata.
   */
  protected static Gson sGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .serializeNulls().create();

  protected static final String DATE_FORMAT = "MMMM d, h:mm aaa";
  protected static final String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";
  /**
   * Key of the JSON object of changed settings, written just before verify is called; while
   * present, showSettings layers it over the other values and reports the update as failed.
   */
  public static final String PREF_SAVED_SETTINGS = "PREF_SAVED_SETTINGS";

  /**
   * Device-local fields: onValidated stores their values in SharedPreferences and strips them, so
   * they are never part of the verify payload.
   */
  private static final String DOCUMENT_VISIBILITY_FIELD_CODE = "_DOCUMENT-VISIBILITY-FIELD-CODE";
  private static final String TEMPERATURE_UNIT_FIELD_CODE = "_TEMPERATURE-UNIT-FIELD-CODE";
  private static final String INMOTION_TEST_FIELD_CODE = "_INMOTION-TEST-FIELD-CODE";

  /**
   * The version, privacy, notices and map-download fields only display information, so onValidated
   * strips them before comparing values.
   */
  private static final String VERSION_FIELD_CODE = "_VERSION-FIELD-CODE";

  private static final String PRIVACY_POLICY_FIELD_CODE = "_PRIVACY-POLICY-FIELD-CODE";
  private static final String SOFTWARE_NOTICES_FIELD_CODE = "_SOFTWARE-NOTICES-FIELD-CODE";
  private static final String MANAGE_MAP_DOWNLOADS = "MANAGE-MAP-DOWNLOADS";
  private static final String PRIVACY_POLICY_URL = "/apps/{client_key}/PLATFORM/privacy";
  /**
   * Press time in milliseconds after which the logout button logs out without going through
   * onOptionsItemSelected.
   */
  private static int LONG_CLICK_DURATION = 3000;

  protected MenuItem mLogoutMenuItem;
  protected String mFormCode;
  protected FormVersion mFormVersion;

  @Inject protected AuthManager mAuthManager;
  @Inject protected ConversationManager mConversationManager;

  private SharedPreferences mPreferences;
  /**
   * Baseline of field code to value. Edited values are compared against it to decide what changed.
   * Both showSettings and a verify success rebuild it from scratch.
   */
  private JsonObject mFieldCodes;

  private ActivitySettingsBinding mBinding;
  /**
   * Time of the latest ACTION_DOWN on the logout button, compared on ACTION_UP to tell a short
   * press from a long one.
   */
  private long mThen;

  /**
   * Scheduled by the logout button's touch listener; it posts a LogoutEvent directly and skips the
   * Geotab branch of onOptionsItemSelected.
   */
  Runnable runnable = () -> mEventBus.post(new LogoutEvent());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mBinding = DataBindingUtil.setContentView(this, R.layout.activity_settings);
    mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    Authentication auth = Prefs.getIdentity(this);
    if (auth != null) {
      // A null or empty code means there is no custom settings form; only the local fields are
      // shown.
      mFormCode = auth.getCustomSettingsFormCode();
    }

    if (savedInstanceState == null) {
      // Runs only on first creation and not when the activity is recreated from saved state.
      setupNavigationDrawer();
    }

    if (mFormCode == null || mFormCode.length() <= 0) {
      showSettings();

      // Hide the refresh view if there's no custom metadata form
      mBinding.updateContainer.setVisibility(View.GONE);
    } else {
      // If a sync has happened before, the form version is loaded at once. Otherwise a sync is
      // started first, and onEventMainThread(SynchronizeSucceededEvent) calls refresh once it
      // finishes.
      if (ConversationManager.hasEverSynced(this, mConfig)) {
        refresh();
      } else {
        mConversationManager.sync(false);
      }
    }
  }

  @Override
  protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout) findViewById(R.id.drawer_layout);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.settings, menu);
    mLogoutMenuItem = menu.findItem(R.id.action_logout);

    // A custom action view replaces the standard item, so its clicks reach onOptionsItemSelected
    // only through the touch listener below.
    MenuItemCompat.setActionView(mLogoutMenuItem, R.layout.settings_layout_menu);
    View btn = MenuItemCompat.getActionView(mLogoutMenuItem).findViewById(R.id.button1);

    Handler handler = new Handler();

    // ACTION_DOWN records the time and schedules the logout runnable to run LONG_CLICK_DURATION
    // later. ACTION_UP cancels it, and a press of 3000 ms or less is handled as a normal logout
    // tap. Returning true for other actions, including ACTION_DOWN, keeps the gesture's later
    // events coming to this listener.
    btn.setOnTouchListener((View view, MotionEvent event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        mThen = System.currentTimeMillis();
        handler.postDelayed(runnable, LONG_CLICK_DURATION);
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        handler.removeCallbacks(runnable);

        // Check if it's a long click
        long now = System.currentTimeMillis();
        if (now - mThen > LONG_CLICK_DURATION) {
          handler.postDelayed(runnable, LONG_CLICK_DURATION);
          return false;
        } else {
          // short click
          onOptionsItemSelected(mLogoutMenuItem);
          return false;
        }
      }

      return true;
    });

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_logout) {
      // Disabling the item blocks further selections of it while logout proceeds.
      item.setEnabled(false);

      Analytics.logEvent(Analytics.SettingsEvent.SETTINGS_LOGOUT);
      Authentication auth = Prefs.getIdentity(this);
      // Identities that need a Geotab logout go through HOSActivity, which receives the calling
      // class name and a logout flag. All other identities post LogoutEvent at once.
      if (auth != null && auth.shouldLogoutGeotab()) {
        Intent geotab = new Intent(this, HOSActivity.class);
        geotab.putExtra("ARG_CALLING_ACTIVITY", getClass().getName());
        geotab.putExtra("ARG_LOGOUT", true);
        startActivity(geotab);
      } else {
        mEventBus.post(new LogoutEvent());
      }

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Runs after the back navigation so that the slide-out animation replaces the default exit
    // transition.
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  // LoaderCallbacks

  @Override
  public AsyncTaskLoader<FormVersion> onCreateLoader(int id, Bundle args) {
    // Loads the form version for the custom form code that onCreate read from the identity.
    return mConversationManager.createFormVersionLoader(mFormCode);
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // FORM_VERSION_LOADER_ID is the loader id passed by refresh(); results of other loaders are ignored.
    if (Application.FORM_VERSION_LOADER_ID == loader.getId()) {
      // May be null, for example when no version of the form exists; getFormVersion then adds no
      // server fields, and showSettings reports a load failure.
      mFormVersion = (FormVersion) data;

      showSettings();
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

  // FormFragment Callbacks

  @Override
  public void onFormVersionLoaded(FormVersion formVersion) {
    Log.d(LOG_TAG, "onFormVersionLoaded()");
  }

  @Override
  public void onNoSuchFormVersion() {
  }

  /**
   * Called by FormFragment after validation, which onEvent(FieldValueChangedEvent) starts when a
   * field differs from mFieldCodes. Invalid input is dropped without saving anything.
   */
  @Override
  public void onValidated(boolean valid) {
    if (!valid) {
      return;
    }

    FormFragment formFragment = getFormFragment();

    formFragment.getFormVersion();
    JsonObject newFieldValues = formFragment.getValues();

    // Remove the document visibility field and update the saved value
    JsonElement documentVisibility = newFieldValues.get(DOCUMENT_VISIBILITY_FIELD_CODE);
    if (documentVisibility != null) {
      if (documentVisibility.isJsonPrimitive()) {
        // commit writes synchronously. The baseline is updated as well, so the unchanged local
        // value does not count as a change the next time.
        mPreferences.edit().putString(getString(R.string.pref_key_document_visibility), documentVisibility.getAsString())
            .commit();
        mFieldCodes.addProperty(DOCUMENT_VISIBILITY_FIELD_CODE, documentVisibility.getAsString());
      }

      newFieldValues.remove(DOCUMENT_VISIBILITY_FIELD_CODE);
    }

    // Remove the temperature unit field and update the saved value
    JsonElement temperatureUnit = newFieldValues.get(TEMPERATURE_UNIT_FIELD_CODE);
    if (temperatureUnit != null) {
      if (temperatureUnit.isJsonPrimitive()) {
        mPreferences.edit().putString(getString(R.string.pref_key_temp_unit), temperatureUnit.getAsString()).commit();
        mFieldCodes.addProperty(TEMPERATURE_UNIT_FIELD_CODE, temperatureUnit.getAsString());
      }

      newFieldValues.remove(TEMPERATURE_UNIT_FIELD_CODE);
    }

    // Remove the version field
    JsonElement versionField = newFieldValues.get(VERSION_FIELD_CODE);
    if (versionField != null) {
      newFieldValues.remove(VERSION_FIELD_CODE);
    }

    // Remove the inmotion field and update the saved value
    JsonElement inmotionField = newFieldValues.get(INMOTION_TEST_FIELD_CODE);
    if (inmotionField != null) {
      if (inmotionField.isJsonPrimitive()) {
        mPreferences.edit().putString(getString(R.string.pref_key_inmotion_test), inmotionField.getAsString()).commit();
        mFieldCodes.addProperty(INMOTION_TEST_FIELD_CODE, inmotionField.getAsString());
      }

      newFieldValues.remove(INMOTION_TEST_FIELD_CODE);
    }

    // Remove static privacy policy field

    JsonElement privacyPolicyField = newFieldValues.get(PRIVACY_POLICY_FIELD_CODE);
    if (privacyPolicyField != null) {
      newFieldValues.remove(PRIVACY_POLICY_FIELD_CODE);
    }

    // Remove static software notices field

    JsonElement softwareNoticesField = newFieldValues.get(SOFTWARE_NOTICES_FIELD_CODE);
    if (softwareNoticesField != null) {
      newFieldValues.remove(SOFTWARE_NOTICES_FIELD_CODE);
    }

    // Remove map downloads manager field

    JsonElement manageMapDownloads = newFieldValues.get(MANAGE_MAP_DOWNLOADS);
    if (manageMapDownloads != null) {
      newFieldValues.remove(MANAGE_MAP_DOWNLOADS);
    }

    // Build new settings object comparing new and old
    JsonObject newSettings = new JsonObject();

    // Only server fields whose values differ from the baseline go into newSettings. For example, a
    // baseline of "A" with a new value of "B" is included, while a missing baseline with a new
    // value of false is treated as equal and skipped.
    for (Map.Entry<String, JsonElement> entry : newFieldValues.entrySet()) {
      String fieldCode = entry.getKey();
      JsonElement oldValue = mFieldCodes.get(fieldCode);

      JsonElement newValue = entry.getValue();
      if (!areElementsEqual(oldValue, newValue)) {
        newSettings.add(fieldCode, newValue);
      }
    }

    // Nothing is sent when no field changed.
    if (newSettings.entrySet().size() > 0) {
      Authentication auth = Prefs.getIdentity(this);
      if (auth != null) {

        ArrayMap<String, String> params = new ArrayMap<String, String>();

        // Update immediately
        mBinding.updateTime.setText(getString(R.string.updating));

        // Save for later
        mPreferences.edit().putString(PREF_SAVED_SETTINGS, sGson.toJson(newSettings)).commit();

        // The params map is empty. The outcome arrives as VerifySucceededEvent or
        // VerifyFailedEvent.
        mAuthManager.verify(Prefs.getIdentity(this), params, newSettings);
      }
    } else {
      Log.d(LOG_TAG, "No changes, so skip verify call");
    }
  }

  // FormFragment Callbacks

  @Override
  public FormVersion getFormVersion() {
    Form form = new Form();

    FormVersion formVersion = new FormVersion();
    formVersion.setForm(form);
    formVersion.setName(getString(R.string.title_activity_settings));

    if (mFormVersion != null) {
      formVersion.setVisibilityJavascript(mFormVersion.getVisibilityJavascript());
      formVersion.setSerializationJavascript(mFormVersion.getSerializationJavascript());
    }

    List<Field> fields = new ArrayList<Field>();
    int idx = 0;

    Field ddDocumentType = new Field();
    ddDocumentType.setFieldTypeCode("PICK-LIST");
    ddDocumentType.setLabel(getString(R.string.label_document_visibility));
    ddDocumentType.setCode(DOCUMENT_VISIBILITY_FIELD_CODE);
    // The metadata is the JSON options list made from two parallel string-array resources.
    ddDocumentType.setMetadata(buildMetadata(R.array.pref_document_visibility_titles,
        R.array.pref_document_visibility_values));
    ddDocumentType.setSortOrder(1);
    ddDocumentType.setVisible(true);
    fields.add(ddDocumentType);

    Field ddTemperatureUnit = new Field();
    ddTemperatureUnit.setFieldTypeCode("PICK-LIST");
    ddTemperatureUnit.setLabel(getString(R.string.label_temperature_unit));
    ddTemperatureUnit.setCode(TEMPERATURE_UNIT_FIELD_CODE);
    ddTemperatureUnit.setMetadata(buildMetadata(R.array.pref_temp_unit_titles, R.array.pref_temp_unit_values));
    ddTemperatureUnit.setSortOrder(2);
    ddTemperatureUnit.setVisible(true);
    fields.add(ddTemperatureUnit);

    if (mFormVersion != null && mFormVersion.getFields() != null) {
      fields.addAll(mFormVersion.getFields());

      // idx counts the local fields too, so the later fields sort after the server ones. With 5
      // server fields, idx is 7: privacy gets 8, notices 9 and version 11. Without server fields,
      // idx stays 0, giving 1, 2 and 4.
      idx = fields.size();
    }

    Authentication auth = Prefs.getIdentity(this);
    String clientKey = mConfig.getClientKey();
    if (auth != null && auth.getPrivacyPolicyUrl() != null) {
      String privacyUrl = auth.getPrivacyPolicyUrl();
      Log.d(LOG_TAG, "Url: " + privacyUrl);
      Field privacyPolicyField = new Field();
      privacyPolicyField.setFieldTypeCode("STATIC-TEXT");
      privacyPolicyField.setCode(PRIVACY_POLICY_FIELD_CODE);
      // The label is an HTML anchor, so the link text comes from a string resource and the target
      // is the identity's privacy URL.
      privacyPolicyField.setLabel("<a href=\"" + privacyUrl + "\"\\>" + getString(R.string.pref_title_privacy) + "</a>");
      privacyPolicyField.setSortOrder(idx + 1);
      privacyPolicyField.setVisible(true);
      fields.add(privacyPolicyField);
    }

    Field softwareNoticesField = new Field();
    softwareNoticesField.setFieldTypeCode("STATIC-TEXT");
    softwareNoticesField.setCode(SOFTWARE_NOTICES_FIELD_CODE);
    // Points at a custom scheme with the configured client key appended.
    softwareNoticesField.setLabel("<a href=\"tordevio-software://" + clientKey + "\"\\>"
        + getString(R.string.pref_title_notices) + "</a>");
    softwareNoticesField.setSortOrder(idx + 2);
    softwareNoticesField.setVisible(true);
    fields.add(softwareNoticesField);

    Field versionNameField = new Field();
    versionNameField.setFieldTypeCode("STATIC-TEXT");
    versionNameField.setCode(VERSION_FIELD_CODE);
    versionNameField.setLabel(getString(R.string.pref_title_version) + getString(R.string.version_name));
    idx += 4;
    versionNameField.setSortOrder(idx);
    versionNameField.setVisible(true);
    fields.add(versionNameField);

    formVersion.setFieldsInTestEnv(fields);

    form.addFormVersionInTestEnv(formVersion);

    return formVersion;
  }

  // Event handling

  public void onEvent(FieldValueChangedEvent event) {
    View view = event.getView();
    Field field = event.getField();

    JsonElement prev = mFieldCodes.get(field.getCode());
    JsonElement curr = (JsonElement) view.getTag(R.id.field_value);
    if (!areElementsEqual(prev, curr)) {
      getFormFragment().validate();
    }
  }

  /**
   * Rebuilds the baseline from the saved local preferences and the identity's custom values, which
   * the successful verify is expected to have refreshed. It then pushes the values into the form
   * fragment.
   */
  @Override
  public void onEvent(VerifySucceededEvent event) {
    updateTime();

    if (mFormCode != null) {
      mFieldCodes = new JsonObject();
      mFieldCodes.addProperty(DOCUMENT_VISIBILITY_FIELD_CODE,
          mPreferences.getString(getString(R.string.pref_key_document_visibility), "30"));

      String defaultTempUnit = getDefaultTempUnit();
      mFieldCodes.addProperty(TEMPERATURE_UNIT_FIELD_CODE,
          mPreferences.getString(getString(R.string.pref_key_temp_unit), defaultTempUnit));

      mFieldCodes.addProperty(INMOTION_TEST_FIELD_CODE,
          mPreferences.getString(getString(R.string.pref_key_inmotion_test), "Normal"));

      Authentication auth = Prefs.getIdentity(this);
      if (auth != null) {
        applyFields(auth.getCustom());
        getFormFragment().updateFields(mFieldCodes);

        updateTime();
      }
    }
  }

  public void onEventMainThread(SynchronizeFailedEvent event) {
    Log.d(LOG_TAG, "Synchronize failed.");
    // With a custom form whose version never loaded, the settings are shown anyway so the screen
    // does not stay on the progress view; showSettings then shows the load failure.
    if (mFormCode != null && mFormVersion == null) {
      showSettings();
    }
  }

  @Override
  public void onEvent(VerifyFailedEvent event) {
    mBinding.updateTime.setText(getString(R.string.update_failed));
  }

  public void onEventMainThread(SynchronizeSucceededEvent event) {
    Log.d(LOG_TAG, "Synchronize suceeded.");
    // Starts loading the form version, but only if a custom form exists and no version has been
    // loaded yet.
    if (mFormCode != null && mFormVersion == null) {
      refresh();
    }
  }

  @Override
  public void onEvent(InMotionEvent event) {
    mInMotionState = event.getState();
  }

  private void refresh() {
    // restartLoader discards any earlier loader with this id and runs a new one, so each call
    // delivers a fresh onLoadFinished.
    getSupportLoaderManager().restartLoader(Application.FORM_VERSION_LOADER_ID, null, this);
  }

  private FormFragment getFormFragment() {
    return (FormFragment) getSupportFragmentManager().findFragmentByTag(TAG_FORM_FRAGMENT);
  }

  /**
   * Shows the form and hides the progress view, then rebuilds mFieldCodes in layers where later
   * values override earlier ones: local preferences with defaults, then the identity's custom
   * values, then any pending saved settings. The status text shows update failed if pending
   * settings exist, failed to load if the custom form has no version, and the last sync time
   * otherwise.
   */
  private void showSettings() {
    mBinding.outerContainer.setVisibility(View.VISIBLE);
    mBinding.settingsProgress.setVisibility(View.GONE);

    // Setup base fields
    mFieldCodes = new JsonObject();
    mFieldCodes.addProperty(DOCUMENT_VISIBILITY_FIELD_CODE,
        mPreferences.getString(getString(R.string.pref_key_document_visibility), "30"));

    String defaultTempUnit = getDefaultTempUnit();
    mFieldCodes.addProperty(TEMPERATURE_UNIT_FIELD_CODE,
        mPreferences.getString(getString(R.string.pref_key_temp_unit), defaultTempUnit));

    mFieldCodes.addProperty(INMOTION_TEST_FIELD_CODE,
        mPreferences.getString(getString(R.string.pref_key_inmotion_test), "Normal"));

    // Apply field values from the identity
    Authentication auth = Prefs.getIdentity(this);
    if (auth != null && auth.getCustom() != null) {
      applyFields(auth.getCustom());
    }

    if (mPreferences.contains(PREF_SAVED_SETTINGS)) {
      String savedSettings = mPreferences.getString(PREF_SAVED_SETTINGS, null);
      if (savedSettings != null) {
        applyFields(new JsonParser().parse(savedSettings).getAsJsonObject());
      }

      // Pending saved settings mean the last update did not go through
      mBinding.updateTime.setText(getString(R.string.update_failed));
    } else if (mFormCode != null && mFormVersion == null) {
      mBinding.updateTime.setText(getString(R.string.failed_to_load));
    } else {
      updateTime();
    }

    FormFragment formFragment = getFormFragment();
    if (formFragment == null) {
      formFragment = FormFragment.newInstance(mFieldCodes);

      // commitAllowingStateLoss lets this run even after the activity state is saved, which can
      // happen when showSettings is called from a loader or event callback.
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.settings_container, formFragment, TAG_FORM_FRAGMENT).commitAllowingStateLoss();
    } else {
      // An existing fragment, such as one restored after recreation, gets the new values instead
      // of being replaced.
      getFormFragment().updateFields(mFieldCodes);
    }
  }

  private String getDefaultTempUnit() {
    String temperatureUnit;
    // Only the default locale's country decides the unit: "US" gives "F", and every other country,
    // including an empty one, gives "C".
    if (Locale.getDefault().getCountry().equals("US")) {
      temperatureUnit = "F";
    } else {
      temperatureUnit = "C";
    }

    return temperatureUnit;
  }

  /**
   * Besides deep equality, missing and JSON null count as equal to each other, and a missing value
   * equals a boolean false. For example, null against false is true, so a checkbox left unchecked
   * with no baseline is not reported as changed.
   */
  private boolean areElementsEqual(JsonElement elem1, JsonElement elem2) {
    return elem1 == null && elem2 == null || (elem1 != null && elem1.isJsonNull() && elem2 != null && elem2.isJsonNull()
        || (elem1 == null && elem2 != null && elem2.isJsonNull())
        || (elem2 == null && elem1 != null && elem1.isJsonNull())
        || (elem1 == null && elem2.isJsonPrimitive() && elem2.getAsJsonPrimitive().isBoolean() && !elem2.getAsBoolean())
        || (elem2 == null && elem1.isJsonPrimitive() && elem1.getAsJsonPrimitive().isBoolean() && !elem1.getAsBoolean())
        || elem1 != null && elem1.equals(elem2));
  }

  private void updateTime() {
    // Formats using the default locale. When there is no sync time, the word for never is shown in
    // its place.
    SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

    Date date = AuthManager.getLastSynced(this, mConfig);
    String value = date != null ? formatter.format(date) : getString(R.string.never);
    mBinding.updateTime.setText(getString(R.string.updated_at, value));
  }

  /**
   * Returns JSON such as {"options":[{"label":"…","value":"…"}]}, pairing the two arrays by index.
   * The values array must be at least as long as the labels array; any extra values are ignored.
   */
  private String buildMetadata(int labelResource, int valueResource) {
    String[] labels = getResources().getStringArray(labelResource);
    String[] values = getResources().getStringArray(valueResource);

    JsonObject jsonObject = new JsonObject();
    {
      JsonArray jsonArray = new JsonArray();

      for (int i = 0; i < labels.length; i++) {
        JsonObject item = new JsonObject();
        item.addProperty("label", labels[i]);
        item.addProperty("value", values[i]);
        jsonArray.add(item);
      }

      jsonObject.add("options", jsonArray);
    }

    return sGson.toJson(jsonObject);
  }

  /**
   * Copies only primitive values into mFieldCodes and keeps their boolean, number or string type;
   * these overwrite existing keys. Null values are skipped silently, and arrays or objects are
   * logged and skipped.
   */
  private void applyFields(JsonObject fieldValues) {
    if (fieldValues == null || fieldValues.isJsonNull()) {
      return;
    }

    for (Map.Entry<String, JsonElement> entry : fieldValues.entrySet()) {
      String fieldCode = entry.getKey();
      JsonElement jsonElement = entry.getValue();

      if (jsonElement != null && !jsonElement.isJsonNull() && jsonElement.isJsonPrimitive()) {
        JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
        if (jsonPrimitive.isBoolean()) {
          mFieldCodes.addProperty(fieldCode, jsonElement.getAsBoolean());
        } else if (jsonPrimitive.isNumber()) {
          mFieldCodes.addProperty(fieldCode, jsonElement.getAsNumber());
        } else {
          mFieldCodes.addProperty(fieldCode, jsonElement.getAsString());
        }
      } else if (jsonElement != null && !jsonElement.isJsonNull()) {
        Log.w(LOG_TAG, "Unrecognized field value for " + fieldCode + ": " + jsonElement.getClass().getCanonicalName());
      }
    }
  }
}
