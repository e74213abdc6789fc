package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for ImageCaptureActivity. Each dependency is looked up by a string key, and those
 * keys must match the field types and qualifiers, such as Named("current") on mDocument.
 */
public final class ImageCaptureActivity$$InjectAdapter extends Binding<ImageCaptureActivity>
        implements Provider<ImageCaptureActivity>, MembersInjector<ImageCaptureActivity> {
    private Binding<IConfig> mConfig;
    private Binding<Document> mDocument;
    private Binding<Lazy<DocumentPage>> mDocumentPage;
    private Binding<InjectingActivity> supertype;

    public ImageCaptureActivity$$InjectAdapter() {
        super("com.tordevio.app.scanning.ImageCaptureActivity", "members/com.tordevio.app.scanning.ImageCaptureActivity", false, ImageCaptureActivity.class);
    }

    /**
     * Used internally to obtain bindings for dependencies.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ImageCaptureActivity.class, getClass().getClassLoader());
        mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImageCaptureActivity.class, getClass().getClassLoader());
        mDocumentPage = (Binding<Lazy<DocumentPage>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentPage>", ImageCaptureActivity.class, getClass().getClassLoader());
        // Members-only binding for the superclass. It is injected after this class's own fields.
        supertype = (Binding<InjectingActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActivity", ImageCaptureActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> dependencies) {
        dependencies.add(mConfig);
        dependencies.add(mDocument);
        dependencies.add(mDocumentPage);
        dependencies.add(supertype);
    }

    /**
     * Returns a fully-injected instance of this binding's target.
     * This method must not be called unless {@link #attach} has
     * previously been called.
     */
    @Override
    public ImageCaptureActivity get() {
        // Activities are normally created by the system, so injectMembers is the usual entry
        // point.
        ImageCaptureActivity result = new ImageCaptureActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into the fields and methods.
     * This method must not be called unless {@link #attach} has
     * previously been called.
     */
    @Override
    public void injectMembers(ImageCaptureActivity object) {
        object.mConfig = mConfig.get();
        object.mDocument = mDocument.get();
        // The Lazy itself is injected, and no DocumentPage is created until get() is called.
        object.mDocumentPage = mDocumentPage.get();
        // Inject the members declared by the superclass.
        supertype.injectMembers(object);
    }
}
