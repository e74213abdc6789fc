/*
 * Dagger binding that creates and field-injects NewConversationFormVersionListFragment. attach()
 * resolves the IConfig and ConversationManager bindings plus the InjectingListFragment members
 * binding, and must run before get() or injectMembers(). get() builds the fragment with its
 * no-argument constructor and injects it; injectMembers() sets both annotated fields, then lets
 * the supertype binding fill the inherited members.
 */
package com.tordevio.app.messaging;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NewConversationFormVersionListFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting the members of the assignable supertype {@link InjectingListFragment}.
 * </ul>
 */
public final class NewConversationFormVersionListFragment$$InjectAdapter
    extends Binding<NewConversationFormVersionListFragment> implements Provider<NewConversationFormVersionListFragment>,
        MembersInjector<NewConversationFormVersionListFragment> {

    /**
     * Linked bindings set by attach(); they stay null until then.
     */
    private Binding<IConfig> mConfig;
    private Binding<ConversationManager> mConversationManager;
    private Binding<InjectingListFragment> supertype;

    public NewConversationFormVersionListFragment$$InjectAdapter() {
        // NOT_SINGLETON means each get() returns a new fragment; the "members/" key serves callers
        // that only need injection.
        super("com.tordevio.app.messaging.NewConversationFormVersionListFragment",
                "members/com.tordevio.app.messaging.NewConversationFormVersionListFragment",
                NOT_SINGLETON, NewConversationFormVersionListFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", NewConversationFormVersionListFragment.class, getClass().getClassLoader());
        mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NewConversationFormVersionListFragment.class, getClass().getClassLoader());
        // The supertype is requested by its "members/" key, so only its field injection is looked
        // up, not a way to construct it.
        supertype = (Binding<InjectingListFragment>) linker.requestBinding(
                "members/com.tordevio.sdk.util.inject.InjectingListFragment", NewConversationFormVersionListFragment.class,
                getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to collect dependencies at compile time.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are member-injection dependencies; getBindings stays empty because the
        // constructor takes no arguments.
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mConversationManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public NewConversationFormVersionListFragment get() {
        // The fragment comes from the plain constructor, so its injected fields stay unset until
        // injectMembers() runs.
        NewConversationFormVersionListFragment result = new NewConversationFormVersionListFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(NewConversationFormVersionListFragment object) {
        // Own fields are set first, then the supertype binding injects the inherited ones on the
        // same object.
        object.mConfig = mConfig.get();
        object.mConversationManager = mConversationManager.get();
        supertype.injectMembers(object);
    }

}
