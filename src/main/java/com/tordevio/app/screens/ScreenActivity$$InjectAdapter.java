package com.tordevio.app.screens;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<ScreenActivity>} implemented by the Dagger compiler.
 */
public final class ScreenActivity$$InjectAdapter extends Binding<ScreenActivity> implements Provider<ScreenActivity>, MembersInjector<ScreenActivity> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public ScreenActivity$$InjectAdapter() {
    // The first key lets the graph provide new instances, and the "members/" key lets it inject
    // existing ones. false marks the binding as not a singleton.
    super("com.tordevio.app.screens.ScreenActivity", "members/com.tordevio.app.screens.ScreenActivity", false, ScreenActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ScreenActivity.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", ScreenActivity.class, getClass().getClassLoader());
    // This requests the superclass's members-only binding, which injectMembers uses after the
    // fields here are set.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", ScreenActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather the complete set of dependencies for the
   * injector.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override public ScreenActivity get() {
    // The instance is built with the no-argument constructor, then its fields are filled in.
    ScreenActivity result = new ScreenActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * as well as any inherited members.
   */
  @Override public void injectMembers(ScreenActivity object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    // This class's own fields are injected first, then the inherited ones.
    supertype.injectMembers(object);
  }

}
