/*
 * Member-injection binding that a Dagger 1 object graph uses to fill in a DocumentListAdapter's
 * injected fields. In attach the linker resolves a binding for ImageLoader and one for the
 * InjectingArrayAdapter supertype. getDependencies then reports both as members dependencies.
 * injectMembers copies the resolved ImageLoader into the adapter's field before delegating to the
 * supertype binding, so superclass fields are injected too. attach must run before injectMembers,
 * because both binding fields start out null.
 */
package com.tordevio.app.documents;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} for {@link DocumentListAdapter} which handles member injection.
 * It expects to inject members declared in the following form:
 *   <code> @Inject protected Type field;</code>
 */
public final class DocumentListAdapter$$InjectAdapter extends Binding<DocumentListAdapter> implements MembersInjector<DocumentListAdapter> {
    /**
     * Resolved in attach; supplies the instance assigned to DocumentListAdapter.mImageLoader.
     */
    private Binding<ImageLoader> mImageLoader;
    /**
     * Members binding for the superclass, used so fields declared on InjectingArrayAdapter are
     * injected as well.
     */
    private Binding<InjectingArrayAdapter> supertype;
    
    /**
     * A null provide key and a "members/" key register this binding for field injection only, not
     * as a provider of new instances; false marks it as not a singleton.
     */
    public DocumentListAdapter$$InjectAdapter() {
      super(null, "members/com.tordevio.app.documents.DocumentListAdapter", false,
          DocumentListAdapter.class);
    }
    
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        mImageLoader = (Binding<ImageLoader>)linker.requestBinding("com.android.volley.toolbox.ImageLoader",
                                                                   DocumentListAdapter.class, getClass().getClassLoader());

        // Requested by its "members/" key, so it resolves the superclass's injector rather than a
        // provider for it.
        supertype = (Binding<InjectingArrayAdapter>) linker.requestBinding(
                    "members/com.tordevio.sdk.util.inject.InjectingArrayAdapter", 
	                DocumentListAdapter.class, getClass().getClassLoader(), false, true);
    }
    

    /**
     * Only members bindings are reported, since this binding never constructs the adapter itself.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings,
                                          Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mImageLoader);
        injectMembersBindings.add(supertype);
    }
    
    /**
     * The adapter's own field is set first; the supertype binding then injects the fields
     * inherited from InjectingArrayAdapter.
     */
    @Override public void injectMembers(DocumentListAdapter object) {
        object.mImageLoader = mImageLoader.get();
        supertype.injectMembers(object);
    } 
}
