/*
 * Lets Dagger build an ImageCropActivity and fill its injected Document and DocumentManager
 * fields. attach asks the linker for the Document bound under the name "current", for the
 * DocumentManager, and for the members binding of InjectingActionBarActivity. getDependencies
 * lists all three as members-injection dependencies. get constructs the activity and runs
 * injectMembers, which copies both values in and then delegates to the superclass binding, so
 * attach has to come first.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for {@link ImageCropActivity} that injects its {@code mDocument}
 * and {@code mDocumentManager} fields.
 */
public final class ImageCropActivity$$InjectAdapter extends Binding<ImageCropActivity>
        implements Provider<ImageCropActivity>, MembersInjector<ImageCropActivity> {
  private Binding<Document> mDocument;
  private Binding<DocumentManager> mDocumentManager;

  private Binding<InjectingActionBarActivity> supertype;
  public ImageCropActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.ImageCropActivity",
            "members/com.tordevio.app.scanning.ImageCropActivity",
            false, ImageCropActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key carries the @Named("current") qualifier, so only the Document provided under that
    // name matches, not an unqualified Document binding.
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document",
            ImageCropActivity.class, getClass().getClassLoader());
    mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager",
            ImageCropActivity.class, getClass().getClassLoader());
    // The trailing false means InjectingActionBarActivity is not required to have injectable
    // members of its own.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding(
            "members/com.tordevio.sdk.util.inject.InjectingActionBarActivity",
            ImageCropActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ImageCropActivity get() {
    ImageCropActivity result = new ImageCropActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ImageCropActivity object) {
    // Both fields are set before the superclass binding injects the inherited members.
    object.mDocument = mDocument.get();
    object.mDocumentManager = mDocumentManager.get();
    supertype.injectMembers(object);
  }

}
