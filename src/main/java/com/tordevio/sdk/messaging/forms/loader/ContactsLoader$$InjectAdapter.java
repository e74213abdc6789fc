/*
 * Fills a ContactsLoader's DaoSession field, bound under the messaging-session name, and its
 * IConfig field, then passes the same object on to the AsyncTaskLoader members binding. The Linker
 * calls attach first to resolve the three bindings, getDependencies then reports them, and
 * injectMembers reads each one. Calling injectMembers before attach would find the binding fields
 * still null.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** A {@code Binding<ContactsLoader>} implementation which satisfies Dagger's infrastructure requirements by injecting the annotated
 * fields: - {@link ContactsLoader#mSession} - {@link ContactsLoader#mConfig} */
public final class ContactsLoader$$InjectAdapter extends Binding<ContactsLoader> implements MembersInjector<ContactsLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public ContactsLoader$$InjectAdapter() {
    // A null provide key means this binding can only inject members into an existing instance and
    // cannot construct one; ContactsLoader's constructor triggers it through inject(this).
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.ContactsLoader", false, ContactsLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", ContactsLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ContactsLoader.class, getClass().getClassLoader());
    supertype = (Binding<AsyncTaskLoader>) linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", ContactsLoader.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go in the members-injection set and none in the get set, since nothing is needed
    // to construct the object.
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ContactsLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }

}
