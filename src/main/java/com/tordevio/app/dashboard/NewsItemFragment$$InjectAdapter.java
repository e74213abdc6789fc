/*
 * Builds NewsItemFragment instances and fills their injected fields for Dagger. attach looks up
 * bindings for the conversation manager, the image loader and the DashboardFragment members, and
 * getDependencies reports them. get constructs a fragment and hands it to injectMembers, which
 * sets this class's two fields and then delegates to the parent binding. attach must run before
 * get or injectMembers, because until then the binding fields are null.
 */
package com.tordevio.app.dashboard;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link NewsItemFragment} and injects its members.
 */
public final class NewsItemFragment$$InjectAdapter
    extends Binding<NewsItemFragment>
    implements Provider<NewsItemFragment>, MembersInjector<NewsItemFragment> {

    private Binding<ConversationManager> mConversationManager;
    private Binding<ImageLoader> mImageLoader;
    private Binding<DashboardFragment> supertype;

    public NewsItemFragment$$InjectAdapter() {
        super("com.tordevio.app.dashboard.NewsItemFragment", "members/com.tordevio.app.dashboard.NewsItemFragment", false, NewsItemFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NewsItemFragment.class, getClass().getClassLoader());
        mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.android.volley.toolbox.ImageLoader", NewsItemFragment.class, getClass().getClassLoader());
        // Requested under the members key, so this binding supplies only DashboardFragment's field
        // injection, not a new instance.
        supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", NewsItemFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are listed as members-injection dependencies. Nothing goes into getBindings
        // because get uses only the no-argument constructor.
        injectMembersBindings.add(mConversationManager);
        injectMembersBindings.add(mImageLoader);
        injectMembersBindings.add(supertype);
    }

    @Override
    public NewsItemFragment get() {
        NewsItemFragment result = new NewsItemFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(NewsItemFragment object) {
        object.mConversationManager = mConversationManager.get();
        object.mImageLoader = mImageLoader.get();

        supertype.injectMembers(object);
    }
}
