/*
 * Dagger binding that builds DocumentPage instances and fills their DocumentManager field. The
 * linker first calls attach to resolve the DocumentManager binding. After that, get creates a page
 * with the no-argument constructor and runs injectMembers, which assigns the value that binding
 * supplies. Because the binding is marked NOT_SINGLETON, each get call constructs a new page.
 */
package com.tordevio.sdk.scanning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DocumentPage$$InjectAdapter extends Binding<DocumentPage> implements Provider<DocumentPage>, MembersInjector<DocumentPage> {
  private Binding<DocumentManager> mDocumentManager;

  public DocumentPage$$InjectAdapter() {
    super("com.tordevio.sdk.scanning.DocumentPage", "members/com.tordevio.sdk.scanning.DocumentPage", NOT_SINGLETON, DocumentPage.class);
  }

  @Override
  public void attach(Linker linker) {
    mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", DocumentPage.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocumentManager);
  }

  @Override
  public DocumentPage get() {
    DocumentPage result = new DocumentPage();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DocumentPage object) {
    object.mDocumentManager = mDocumentManager.get();
  }

}
