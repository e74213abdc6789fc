/*
 * Creates and fills PageListActivity instances for a Dagger object graph. attach resolves one
 * binding per injected field by its key string, including the "current" and "batch" named
 * qualifiers, plus a members-only binding for the superclass. getDependencies reports all of these
 * as member-injection dependencies. get builds an activity with its no-argument constructor, and
 * injectMembers copies a value from each binding into the matching field, then runs the superclass
 * injection. attach has to run before get or injectMembers, because the binding fields stay null
 * until then.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.List;
import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} injecting the dependencies of
 * {@link com.tordevio.app.scanning.PageListActivity}.
 */
public final class PageListActivity$$InjectAdapter extends Binding<PageListActivity>
      implements Provider<PageListActivity>, MembersInjector<PageListActivity> {

  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<Lazy<DocumentPage>> mDocumentPage;
  private Binding<List<Document>> mBatch;
  private Binding<DocumentManager> mDocumentManager;
  private Binding<RescanManager> mRescanManager;
  private Binding<InjectingActionBarActivity> supertype;


  public PageListActivity$$InjectAdapter() {
    // Registers both the provider key and the "members/" key for the activity, and marks the
    // binding as not a singleton, so each get call returns a new activity.
    super("com.tordevio.app.scanning.PageListActivity", "members/com.tordevio.app.scanning.PageListActivity", Binding.NOT_SINGLETON, PageListActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PageListActivity.class, getClass().getClassLoader());
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", PageListActivity.class, getClass().getClassLoader());
    mDocumentPage = (Binding<Lazy<DocumentPage>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentPage>", PageListActivity.class, getClass().getClassLoader());
    mBatch = (Binding<List<Document>>) linker.requestBinding("@javax.inject.Named(value=batch)/java.util.List<com.tordevio.sdk.scanning.Document>", PageListActivity.class, getClass().getClassLoader());
    mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", PageListActivity.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>) linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", PageListActivity.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so its binding only injects fields and never
    // constructs an object.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", PageListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mDocumentPage);
    injectMembersBindings.add(mBatch);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PageListActivity get() {
    PageListActivity result = new PageListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PageListActivity object) {
    // The subclass fields are assigned first, and the superclass's injected members follow in the
    // last step.
    object.mConfig = mConfig.get();
    object.mDocument = mDocument.get();
    // The field receives a Lazy wrapper, so no DocumentPage is produced until the activity calls
    // get on it.
    object.mDocumentPage = mDocumentPage.get();
    object.mBatch = mBatch.get();
    object.mDocumentManager = mDocumentManager.get();
    object.mRescanManager = mRescanManager.get();
    supertype.injectMembers(object);
  }

}
