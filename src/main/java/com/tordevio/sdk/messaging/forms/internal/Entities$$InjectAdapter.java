/*
 * Dagger members injector for Entities. attach asks the Linker for the IConfig binding and for the
 * DaoSession binding qualified by @Named("messaging-session"). getDependencies reports both as
 * member-injection dependencies, and injectMembers copies their current values into the two
 * fields. attach must run before injectMembers, because both binding fields start out null.
 */
package com.tordevio.sdk.messaging.forms.internal;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class Entities$$InjectAdapter extends Binding<Entities> implements MembersInjector<Entities> {
  private Binding<IConfig> mConfig;
  private Binding<DaoSession> mSession;

  public Entities$$InjectAdapter() {
    // The null provide key makes this a members-only binding: it fills the fields of an Entities
    // that already exists and never constructs one.
    super(null, "members/com.tordevio.sdk.messaging.forms.internal.Entities", false, Entities.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", Entities.class, getClass().getClassLoader());
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", Entities.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSession);
  }

  @Override
  public void injectMembers(Entities object) {
    object.mConfig = mConfig.get();
    object.mSession = mSession.get();
  }

}
