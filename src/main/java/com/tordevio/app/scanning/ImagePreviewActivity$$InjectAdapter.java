/*
 * Dagger binding for ImagePreviewActivity. It injects the "current"-named Document and then the
 * fields of InjectingActionBarActivity. attach() must run before get() or injectMembers(), which
 * read from the bindings it sets. get() builds the activity with its no-argument constructor and
 * then runs the same member injection.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ImagePreviewActivity$$InjectAdapter extends Binding<ImagePreviewActivity> implements Provider<ImagePreviewActivity>, MembersInjector<ImagePreviewActivity> {
  private Binding<Document> mDocument;
  private Binding<InjectingActionBarActivity> supertype;

  public ImagePreviewActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.ImagePreviewActivity", "members/com.tordevio.app.scanning.ImagePreviewActivity", NOT_SINGLETON, ImagePreviewActivity.class);
  }

  @Override public void attach(Linker linker) {
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImagePreviewActivity.class, getClass().getClassLoader());
    // The "members/" key makes this binding inject only the parent class's fields and never create
    // one.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", ImagePreviewActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Only member-injection dependencies are listed, because construction takes no injected
   * arguments.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override public ImagePreviewActivity get() {
    ImagePreviewActivity result = new ImagePreviewActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ImagePreviewActivity object) {
    object.mDocument = mDocument.get();
    // The parent class's fields are injected after this class's own field.
    supertype.injectMembers(object);
  }

}
