/*
 * Dagger binding for ImageCropFragment. It can both create the fragment and fill in the fragment's
 * injected fields. attach() must run first because it looks up the bindings for the config, for
 * the "current"-named Document and for the parent class's members. After that, get() and
 * injectMembers() read values from those bindings. Calling them before attach() fails on the null
 * binding fields.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ImageCropFragment$$InjectAdapter extends Binding<ImageCropFragment> implements Provider<ImageCropFragment>, MembersInjector<ImageCropFragment> {
  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<InjectingFragment> supertype;

  public ImageCropFragment$$InjectAdapter() {
    super("com.tordevio.app.scanning.ImageCropFragment", "members/com.tordevio.app.scanning.ImageCropFragment", NOT_SINGLETON, ImageCropFragment.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ImageCropFragment.class, getClass().getClassLoader());
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImageCropFragment.class, getClass().getClassLoader());
    // Uses a "members/" key, so this binding only injects InjectingFragment's own fields and never
    // builds an InjectingFragment.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", ImageCropFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * All three bindings are member-injection dependencies. getBindings stays empty because the
   * fragment is built with its no-argument constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override public ImageCropFragment get() {
    ImageCropFragment result = new ImageCropFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ImageCropFragment object) {
    object.mConfig = mConfig.get();
    object.mDocument = mDocument.get();
    // Delegating last lets the parent class fill its own injected fields after this class's two
    // fields are set.
    supertype.injectMembers(object);
  }

}
