/*
 * Dagger binding that creates a LoadDetailActivity and fills its four injected fields. The Linker
 * calls attach first, which looks up one binding per field by its key string, plus the parent
 * class's members binding; until then every field here is null and get or injectMembers would
 * fail. getDependencies reports all five as members-injection dependencies. get builds the
 * activity and passes it to injectMembers, which sets this class's fields and then lets the
 * supertype binding fill the inherited ones.
 */
package com.tordevio.app.loads;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class LoadDetailActivity$$InjectAdapter extends Binding<LoadDetailActivity> implements Provider<LoadDetailActivity>, MembersInjector<LoadDetailActivity> {
	private Binding<LoadManager> mLoadManager;
	private Binding<ConversationManager> mConversationManager;
	private Binding<Authentication> mAuth;
	private Binding<EventBus> mEventBus;
	private Binding<InjectingActionBarMotionActivity> supertype;

	public LoadDetailActivity$$InjectAdapter() {
		// The provider key is the plain class name and the members key adds the "members/" prefix;
		// false marks the binding as not a singleton.
		super("com.tordevio.app.loads.LoadDetailActivity", "members/com.tordevio.app.loads.LoadDetailActivity", false, LoadDetailActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadDetailActivity.class, getClass().getClassLoader());
		mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", LoadDetailActivity.class, getClass().getClassLoader());
		mAuth = (Binding<Authentication>) linker.requestBinding("com.tordevio.sdk.auth.Authentication", LoadDetailActivity.class, getClass().getClassLoader());
		mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoadDetailActivity.class, getClass().getClassLoader());
		// The "members/" key asks for the parent's field-injection binding rather than a provider,
		// so inherited @Inject fields are filled as well.
		supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", LoadDetailActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into the members set and none into getBindings, because the activity
		// is built with its no-argument constructor.
		injectMembersBindings.add(mLoadManager);
		injectMembersBindings.add(mConversationManager);
		injectMembersBindings.add(mAuth);
		injectMembersBindings.add(mEventBus);
		injectMembersBindings.add(supertype);
	}

	@Override
	public LoadDetailActivity get() {
		LoadDetailActivity result = new LoadDetailActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(LoadDetailActivity object) {
		object.mLoadManager = mLoadManager.get();
		object.mConversationManager = mConversationManager.get();
		object.mAuth = mAuth.get();
		object.mEventBus = mEventBus.get();
		// This class's fields are assigned first, then the parent's fields through the supertype
		// binding.
		supertype.injectMembers(object);
	}

}
