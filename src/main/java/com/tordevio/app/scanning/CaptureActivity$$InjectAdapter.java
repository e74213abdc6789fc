package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.inject.InjectingAppCompatActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs CaptureActivity and sets its "current" document and lazy page.
 */
public final class CaptureActivity$$InjectAdapter extends Binding<CaptureActivity> implements Provider<CaptureActivity>, MembersInjector<CaptureActivity> {
  private Binding<Document> mDocument;
  private Binding<Lazy<DocumentPage>> mDocumentPage;
  private Binding<InjectingAppCompatActivity> supertype;

  public CaptureActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.CaptureActivity", "members/com.tordevio.app.scanning.CaptureActivity", NOT_SINGLETON, CaptureActivity.class);
  }

  @Override public void attach(Linker linker) {
    // The key must match the @Named("current") qualifier on mDocument.
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", CaptureActivity.class, getClass().getClassLoader());
    mDocumentPage = (Binding<Lazy<DocumentPage>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentPage>", CaptureActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingAppCompatActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingAppCompatActivity", CaptureActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mDocumentPage);
    injectMembersBindings.add(supertype);
  }

  @Override public CaptureActivity get() {
    CaptureActivity result = new CaptureActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(CaptureActivity object) {
    object.mDocument = mDocument.get();
    object.mDocumentPage = mDocumentPage.get();
    supertype.injectMembers(object);
  }

}
