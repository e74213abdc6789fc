/*
 * Loads one active FormVersion in the background, either by its own row id or as the current
 * version of the active Form with a given code. Each instance has only one key set. A failed
 * lookup or an exception gives null, while having neither key throws. deliverResult keeps the last
 * non-null version, and onStartLoading redelivers it, reloading when content changed or nothing is
 * cached.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.Form;
import com.tordevio.sdk.messaging.dao.FormDao;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class FormVersionLoader extends AsyncTaskLoader<FormVersion> {

  @Inject @Named("messaging-session") protected DaoSession mSession;
  @Inject protected IConfig mConfig;

  protected FormVersion mFormVersion = null;

  // This is either the id of the FormVersion row or the code of the Form
  protected Long mId = null;
  /**
   * Only the String constructor sets this; the id path is taken whenever mId is non-null.
   */
  protected String mCode = null;

  public FormVersionLoader(InjectingApplication app, long id) {
    super(app);
    app.getObjectGraph().inject(this);
    mId = id;
  }

  public FormVersionLoader(InjectingApplication app, String code) {
    super(app);
    app.getObjectGraph().inject(this);
    mCode = code;
  }

  @Override
  public FormVersion loadInBackground() {
    Log.d("eleos-mob-sdk.messaging", "Reading FormVersion from the database (id=" + mId + " code=" + mCode + ")");

    if (mId != null) {
      try {
        FormVersion formVersion = mSession.getFormVersionDao().load(mId);
        if (formVersion != null && formVersion.getActive()) {
          return formVersion;
        }
      } catch (Exception e) {
        /* if any problems occur, return null */
      }

      return null;
    } else if (mCode != null) {
      try {
        QueryBuilder<Form> qb = mSession.getFormDao().queryBuilder();
        Form form = qb.where(qb.and(FormDao.Properties.Code.eq(mCode), FormDao.Properties.Active.eq(true)))
            .unique();

        // Unlike the id path, the code path also requires isSupported() on the current version.
        if (form != null && form.getCurrentFormVersion() != null && form.getCurrentFormVersion().getActive() &&
            form.getCurrentFormVersion().isSupported()) {
          return form.getCurrentFormVersion();
        }
      } catch (Exception e) {
        /* if any problems occur, return null */
      }
      return null;
    } else {
      // Reached only when the String constructor got null, as in new FormVersionLoader(app,
      // (String) null), because the long constructor always sets mId.
      throw new IllegalStateException("Neither the FormVersion id nor the Form code are assigned.");
    }
  }

  @Override
  public void deliverResult(FormVersion data) {
    // A null result leaves the cache unchanged. If an earlier load gave version V and a reload
    // finds nothing, V is delivered again.
    if (data != null) {
      Log.d("eleos-mob-sdk.messaging", "Read FormVersion " + data.getUuid() + ".");
      mFormVersion = data;
    } else {
      Log.d("eleos-mob-sdk.messaging", "Could not find a matching FormVersion.");
    }

    if (isStarted()) {
      super.deliverResult(mFormVersion);
    }
  }

  @Override
  protected void onStartLoading() {
    if (mFormVersion != null) {
      deliverResult(mFormVersion);
    }

    if (takeContentChanged() || mFormVersion == null) {
      forceLoad();
    }
  }
}
