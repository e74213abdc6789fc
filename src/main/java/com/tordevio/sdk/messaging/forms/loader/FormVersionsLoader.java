/*
 * Loads the form versions a user may choose, on a background thread, and caches the last list so
 * it can be delivered again. The constructor injects the DaoSession and IConfig from the
 * application's object graph and then takes the FormVersionDao. loadInBackground picks one of two
 * queries: current versions of active forms for a new conversation, or the versions listed by a
 * conversation's last transaction for a reply. Both results pass through filterSupported.
 * onStartLoading and deliverResult share mFormVersions: the cached list is delivered again, and a
 * reload is forced when nothing is cached or the content has changed.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.messaging.dao.FormVersionDao;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class FormVersionsLoader extends AsyncTaskLoader<List<FormVersion>> {
	@Inject
	protected IConfig mConfig;

	@Inject
	@Named("messaging-session")
	protected DaoSession mSession;

	/**
	 * Set only in the three-argument constructor, after injection has filled mSession.
	 */
	protected FormVersionDao mDao;

	/**
	 * The last delivered list; null until the first load finishes, which makes onStartLoading
	 * force a load.
	 */
	protected List<FormVersion> mFormVersions;
	protected boolean mOnlyDisplayInMessageList = true;
	/**
	 * When null, loadInBackground treats the request as a new conversation. Otherwise the forms
	 * offered are limited to replies for this conversation.
	 */
	protected Conversation mRespondToConversation;

	public FormVersionsLoader(InjectingApplication application) {
		// Defaults to a new conversation with the display-list filter on.
		this(application, null);
	}

	/**
	 * The flag is stored as given in mOnlyDisplayInMessageList. When it is true, only forms
	 * marked DISPLAY_IN_SEND_MESSAGE_LIST are returned.
	 */
	public FormVersionsLoader(InjectingApplication application, boolean onlyDisplayInMessageList) {
		// A null literal cannot be a boolean, so this call resolves to the Conversation
		// constructor, which performs the injection. The flag is overwritten only afterward.
		this(application, null);

		mOnlyDisplayInMessageList = onlyDisplayInMessageList;
	}

	public FormVersionsLoader(InjectingApplication application, Conversation respondToConversation) {
		super(application);
		// Injection must come before the next line reads mSession, which is null until then.
		application.getObjectGraph().inject(this);

		mDao = mSession.getFormVersionDao();
		mRespondToConversation = respondToConversation;
	}
	
	@Override
	public List<FormVersion> loadInBackground() {
		Log.d("eleos-mob-sdk.messaging", "Reading saved formVersions from the database...");
		
		if(mRespondToConversation == null) { //probably a new message
			return getNewConversationForms();
		} else {
			return getResponseForms(mRespondToConversation);
		}
	}
	
	public List<FormVersion> getNewConversationForms() {
		List<FormVersion> result;
		if(mOnlyDisplayInMessageList) {
			// The join keeps only the version that is its form's current one, so older versions of
			// a form are never offered. Both the form and the version must be active.
			result = mDao.queryRawCreate(" INNER JOIN FORM F ON F.CURRENT_FORM_VERSION_ID = T._ID " +
				"WHERE F.DISPLAY_IN_SEND_MESSAGE_LIST = 1 AND F.ACTIVE = 1 AND T.ACTIVE = 1 " +
				"ORDER BY T.NAME").list();
		} else {
			result = mDao.queryRawCreate(" INNER JOIN FORM F ON F.CURRENT_FORM_VERSION_ID = T._ID " +
				"WHERE F.ACTIVE = 1 AND T.ACTIVE = 1 " +
				"ORDER BY T.NAME").list();
		}
		return filterSupported(result);
	}
	
	//use the most recent transaction to generate a list of available form versions
	//compare with previous responses if form can't be used multiple times
	public List<FormVersion> getResponseForms(Conversation conversation) {
		List<FormVersion> result;
		
		// Reads the last transaction's response form versions as a JSON list of integers. A null
		// parse result leads straight to an empty list, without querying.
		List response_form_uuids = TreeSync.getGson().fromJson(conversation.getLastTransaction().getResponseFormVersions(), new TypeToken<List<Integer>>() {}.getType());
		if(response_form_uuids != null) {
			List<Object> uuid_args = new ArrayList<Object>();
			StringBuilder uuid_placeholders = new StringBuilder();
			// Builds one placeholder per value, with the values passed as strings. For example,
			// [7, 9] gives "?, ?" and the args ["7", "9"].
			for(int i = 0; i < response_form_uuids.size(); i++) {
				if(uuid_placeholders.length() > 0) {
					uuid_placeholders.append(", ");
				}
				uuid_placeholders.append("?");
				uuid_args.add(String.valueOf(response_form_uuids.get(i)));
			}
			
			List already_applied = new ArrayList();
			// Collects the form id of every transaction already in the conversation, so a form
			// that may not repeat is left out.
			for(Tx tx : conversation.getTransactions()) {
				already_applied.add(tx.getFormVersion().getFormId());
			}
			
			// A version qualifies when its UUID was offered and its form either allows multiple
			// use or has not been used yet.
			result = mDao.queryRawCreate(" LEFT JOIN FORM F ON T.FORM_ID = F._ID " +
				"WHERE T.UUID IN (" + uuid_placeholders.toString() + ") " +
				"AND (F.ALLOWED_MULTIPLE_TIMES = 1 OR F._ID NOT IN (" + Strings.join(already_applied) + ")) " +
				" AND T.ACTIVE = 1 " +
				" AND F.ACTIVE = 1 ", uuid_args.toArray()).list();
		} else {
			return new ArrayList<FormVersion>();
		}
		return filterSupported(result);
	}

	@Override
	public void deliverResult(List<FormVersion> updated) {
		Log.d("eleos-mob-sdk.messaging", "Read " + updated.size() + " formVersions.");
		// Cached before the started check, so a result that arrives while stopped is still
		// delivered on the next start.
		mFormVersions = updated;

		if (isStarted())
			super.deliverResult(mFormVersions);
	}

	@Override
	protected void onStartLoading() {
		// Hands the cached list back at once, so a restarted consumer does not wait for a query.
		if (mFormVersions != null)
			deliverResult(mFormVersions);

		// A reload runs when a content change was flagged or nothing is cached yet. If neither
		// holds, only the cached list is used.
		if (takeContentChanged() || mFormVersions == null)
			forceLoad();
	}	
	
	protected List<FormVersion> filterSupported(List<FormVersion> all) {
		// Copies the matching entries into a new list. Versions whose isSupported returns false
		// are dropped and the input order is kept.
		return Lists.newArrayList(Iterables.filter(all, new Predicate<FormVersion>() {
			@Override
			public boolean apply(FormVersion formVersion) {
				return formVersion.isSupported();
			}
		}));
	}
}
