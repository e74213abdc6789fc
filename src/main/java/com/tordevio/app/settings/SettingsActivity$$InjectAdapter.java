/*
 * Builds SettingsActivity instances and fills their injected fields for the Dagger object graph.
 * The linker first calls attach, which looks up bindings for the two manager fields and for the
 * superclass members. After that, get and injectMembers read from those bindings. get creates an
 * activity and hands it to injectMembers, which sets this class's fields before the superclass
 * members.
 */
package com.tordevio.app.settings;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link SettingsActivity}. 
 */
public final class SettingsActivity$$InjectAdapter extends
    Binding<SettingsActivity> implements Provider<SettingsActivity>,
    MembersInjector<SettingsActivity> {
  private Binding<AuthManager> mAuthManager;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public SettingsActivity$$InjectAdapter() {
    // The arguments are the provide key, the members key, a non-singleton flag and the class that
    // requires the bindings.
    super("com.tordevio.app.settings.SettingsActivity",
        "members/com.tordevio.app.settings.SettingsActivity", false,
        SettingsActivity.class);
  }

  @SuppressWarnings("unchecked" )
  @Override
  public void attach(Linker linker) {
    mAuthManager = (Binding<AuthManager>) linker.requestBinding(
        "com.tordevio.sdk.auth.AuthManager", SettingsActivity.class,
        getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding(
        "com.tordevio.sdk.messaging.ConversationManager",
        SettingsActivity.class, getClass().getClassLoader());
    // Requests the members-only binding of the superclass, so that the fields it declares are
    // injected through its own adapter.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker
        .requestBinding(
            "members/com.tordevio.app.InjectingActionBarDrawerActivity",
            SettingsActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // All three bindings are reported as members-injection dependencies and none as get
    // dependencies, because the constructor takes no arguments.
    injectMembersBindings.add(mAuthManager);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SettingsActivity get() {
    SettingsActivity result = new SettingsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsActivity object) {
    // The fields are set directly, so the annotated fields of SettingsActivity cannot be private.
    object.mAuthManager = mAuthManager.get();
    object.mConversationManager = mConversationManager.get();
    supertype.injectMembers(object);
  }

}
