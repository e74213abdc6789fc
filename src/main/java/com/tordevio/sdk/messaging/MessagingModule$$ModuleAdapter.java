/*
 * Describes MessagingModule to Dagger's runtime linker. The constructor hands over the classes
 * that may be injected from the graph, and getBindings registers one provider under the named
 * DaoSession key. The linker calls that provider's attach to look up the Application binding and
 * getDependencies to report it for graph validation; only then may get run, because the
 * application field stays null until attach has run. get passes the resolved Application to the
 * module's provideDaoSession.
 */
package com.tordevio.sdk.messaging;

import android.app.Application;

import com.tordevio.sdk.messaging.dao.DaoSession;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides Dagger a means to build an object graph, in the form Dagger generates from the module
 * (no annotation processor runs in this build).
 *
 * @see com.tordevio.sdk.messaging.MessagingModule
 */
public final class MessagingModule$$ModuleAdapter extends ModuleAdapter<MessagingModule> {
  /**
   * Each entry is "members/" plus a fully qualified class name. This list must match the injects
   * list on MessagingModule, or those classes cannot be injected from this graph.
   */
  private static final String[] INJECTS = { "members/com.tordevio.sdk.messaging.ConversationManager", "members/com.tordevio.sdk.messaging.forms.internal.TreeSync", "members/com.tordevio.sdk.messaging.forms.internal.Entities", "members/com.tordevio.sdk.messaging.forms.FormFragment", "members/com.tordevio.sdk.messaging.forms.loader.ContactsLoader", "members/com.tordevio.sdk.messaging.forms.loader.ConversationLoader", "members/com.tordevio.sdk.messaging.forms.loader.ConversationsLoader", "members/com.tordevio.sdk.messaging.forms.loader.FormVersionLoader", "members/com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader", "members/com.tordevio.sdk.messaging.forms.loader.NewsFeedLoader", "members/com.tordevio.sdk.messaging.forms.loader.NewsItemLoader", "members/com.tordevio.sdk.messaging.forms.loader.RoutePreferencesLoader", "members/com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader", "members/com.tordevio.sdk.messaging.forms.loader.VideoLibraryLoader", "members/com.tordevio.sdk.messaging.forms.loader.VideoLoader", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public MessagingModule$$ModuleAdapter() {
    // The false flags say that the module does not override other bindings, that it is incomplete
    // (matching complete = false, so Application may come from another module), and that it is not
    // a library.
    super(MessagingModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override protected MessagingModule newModule() {
    return new MessagingModule();
  }

  @Override public void getBindings(BindingsGroup map, MessagingModule module) {
    // A class asking for @Named("messaging-session") DaoSession resolves to this key, and a
    // DaoSession with no qualifier does not.
    map.contributeProvidesBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", new ProvideDaoSessionProvidesAdapter(module));
  }

  /**
   * Singleton binding with Module
   */
  public static final class ProvideDaoSessionProvidesAdapter extends ProvidesBinding<DaoSession> implements Provider<DaoSession> {
    private final MessagingModule module;
    private Binding<Application> application;

    public ProvideDaoSessionProvidesAdapter(MessagingModule module) {
      // The true marks the binding as a singleton, matching @Singleton, so the first session is
      // reused instead of being opened again on each injection. The last two strings name the
      // module and method for error messages.
      super("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", true, "com.tordevio.sdk.messaging.MessagingModule", "provideDaoSession");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Passing MessagingModule as the requester lets the linker name it when no Application
      // binding exists.
      application = (Binding<Application>) linker.requestBinding("android.app.Application", MessagingModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(application);
    }

    @Override public DaoSession get() {
      return module.provideDaoSession(application.get());
    }
  }
}
