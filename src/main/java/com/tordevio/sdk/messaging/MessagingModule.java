/*
 * Lists for Dagger 1 the messaging classes that receive injection and supplies the one binding
 * they share: a single session on the messaging SQLite database. complete = false leaves
 * Application unbound here, so another module that includes this one must provide it.
 * provideDaoSession opens the database file named DATABASE_NAME, creating it if needed, and wraps
 * it in a session.
 */
package com.tordevio.sdk.messaging;

import android.app.Application;

import com.tordevio.sdk.messaging.dao.DaoMaster;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.internal.Entities;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader;
import com.tordevio.sdk.messaging.forms.loader.NewsFeedLoader;
import com.tordevio.sdk.messaging.forms.loader.NewsItemLoader;
import com.tordevio.sdk.messaging.forms.loader.RoutePreferencesLoader;
import com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader;
import com.tordevio.sdk.messaging.forms.loader.VideoLibraryLoader;
import com.tordevio.sdk.messaging.forms.loader.VideoLoader;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * The messaging database for the object graph, and the messaging classes that inject from it.
 * Included by the app's module, which provides the Application, IConfig and EventBus.
 */
@Module(
    injects = {
        ConversationManager.class,
        TreeSync.class,
        Entities.class,
        FormFragment.class,
        ContactsLoader.class,
        ConversationLoader.class,
        ConversationsLoader.class,
        FormVersionLoader.class,
        FormVersionsLoader.class,
        NewsFeedLoader.class,
        NewsItemLoader.class,
        RoutePreferencesLoader.class,
        TodoCompletionsLoader.class,
        VideoLibraryLoader.class,
        VideoLoader.class,
    },
    complete = false
)
public class MessagingModule {
    // Used as the SQLite file name. Changing it makes the app open a new, empty database instead
    // of the existing one.
    public static final String DATABASE_NAME = "com.tordevio.sdk.messaging";

    // With @Singleton and @Named, every injection that uses this name shares one session, and so
    // one open writable database. Callers must ask for the same name to get it.
    @Provides
    @Singleton
    @Named("messaging-session")
    public DaoSession provideDaoSession(Application application) {
        // The null passes no cursor factory, so the default cursors are used.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, DATABASE_NAME, null);
        // getWritableDatabase opens or creates the file on the calling thread, so the first
        // injection of the session does disk I/O.
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }
}
