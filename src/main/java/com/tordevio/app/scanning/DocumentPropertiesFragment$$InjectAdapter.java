/*
 * Lets Dagger build a DocumentPropertiesFragment and fill its injected LoadManager field. attach
 * asks the linker for the LoadManager binding and for the members binding of
 * InjectingListFragment, and getDependencies reports both as members-injection dependencies. get
 * creates the fragment with its no-argument constructor and passes it to injectMembers, which sets
 * the field and then hands the object to the superclass binding. attach must run before get or
 * injectMembers, because both binding fields stay null until it does.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for {@link DocumentPropertiesFragment} that injects its {@code mLoadManager} field.
 */
public final class DocumentPropertiesFragment$$InjectAdapter extends Binding<DocumentPropertiesFragment>
        implements Provider<DocumentPropertiesFragment>, MembersInjector<DocumentPropertiesFragment> {
  private Binding<LoadManager> mLoadManager;

  private Binding<InjectingListFragment> supertype;
  public DocumentPropertiesFragment$$InjectAdapter() {
    // The provide key is the class name and the members key is the same name behind "members/";
    // false marks the binding as not a singleton.
    super("com.tordevio.app.scanning.DocumentPropertiesFragment",
            "members/com.tordevio.app.scanning.DocumentPropertiesFragment",
            false, DocumentPropertiesFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager",
            DocumentPropertiesFragment.class,
            getClass().getClassLoader());
    // The trailing false means InjectingListFragment is not required to have injectable members of
    // its own.
    supertype = (Binding<InjectingListFragment>) linker.requestBinding(
            "members/com.tordevio.sdk.util.inject.InjectingListFragment",
            DocumentPropertiesFragment.class,
            getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DocumentPropertiesFragment get() {
    DocumentPropertiesFragment result = new DocumentPropertiesFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DocumentPropertiesFragment object) {
    // This fragment's own field is set first, then the superclass binding injects the inherited
    // members.
    object.mLoadManager = mLoadManager.get();
    supertype.injectMembers(object);
  }

}
