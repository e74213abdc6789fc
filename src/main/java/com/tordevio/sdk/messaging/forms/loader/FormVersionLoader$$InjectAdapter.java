/*
 * Injects the named-session DaoSession and the IConfig into a FormVersionLoader, then lets the
 * AsyncTaskLoader members binding process the same object. The bindings are looked up in attach
 * and read in injectMembers, so attach has to run first. getDependencies reports all three
 * bindings for members injection only.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** A {@code Binding<FormVersionLoader>} implementation which satisfies Dagger's infrastructure requirements by injecting the
 * annotated fields: - {@link FormVersionLoader#mSession} - {@link FormVersionLoader#mConfig} */
public final class FormVersionLoader$$InjectAdapter extends Binding<FormVersionLoader> implements MembersInjector<FormVersionLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public FormVersionLoader$$InjectAdapter() {
    // Because it has no provide key, this binding fills the fields of a FormVersionLoader but
    // cannot create one.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.FormVersionLoader", false, FormVersionLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", FormVersionLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", FormVersionLoader.class, getClass().getClassLoader());
    // This supertype request, unlike the field requests, passes two extra boolean flags.
    supertype = (Binding<AsyncTaskLoader>) linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", FormVersionLoader.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(FormVersionLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }

}
