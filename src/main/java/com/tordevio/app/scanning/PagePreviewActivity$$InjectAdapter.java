/*
 * Supplies Dagger with PagePreviewActivity instances and fills in their config and current
 * document. attach must run first: it resolves the config, the document qualified as "current",
 * and the superclass's members binding. getDependencies declares those three as members-injection
 * dependencies. injectMembers then copies their values into the activity's fields.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.app.scanning.PagePreviewActivity}. Note that this implements
 * {@link Provider} as well as {@link MembersInjector} in order to support
 * both injection of the activity and injection into the activity.
 */
public final class PagePreviewActivity$$InjectAdapter extends Binding<PagePreviewActivity>
    implements Provider<PagePreviewActivity>, MembersInjector<PagePreviewActivity> {
  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<InjectingActionBarActivity> supertype;

  public PagePreviewActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.PagePreviewActivity", "members/com.tordevio.app.scanning.PagePreviewActivity", false, PagePreviewActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PagePreviewActivity.class, getClass().getClassLoader());
    // The key carries the Named("current") qualifier, so it must match the qualifier on the
    // activity's field exactly or a different binding is looked up.
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", PagePreviewActivity.class, getClass().getClassLoader());
    // The superclass binding is requested as a members binding that may have no injected fields of
    // its own.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", PagePreviewActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PagePreviewActivity get() {
    PagePreviewActivity result = new PagePreviewActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PagePreviewActivity object) {
    object.mConfig = mConfig.get();
    // The document is read when injection runs, so the activity holds whatever instance the
    // binding returns at that moment.
    object.mDocument = mDocument.get();
    supertype.injectMembers(object);
  }
}
