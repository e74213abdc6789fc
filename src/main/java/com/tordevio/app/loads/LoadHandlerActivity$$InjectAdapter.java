/*
 * Dagger binding that creates a LoadHandlerActivity and injects its single LoadManager field.
 * attach must run first to resolve that binding and the parent InjectingActivity's members
 * binding; get builds the activity and passes it to injectMembers.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.inject.InjectingActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LoadHandlerActivity$$InjectAdapter extends Binding<LoadHandlerActivity> implements Provider<LoadHandlerActivity>, MembersInjector<LoadHandlerActivity> {
	private Binding<LoadManager> mLoadManager;
	private Binding<InjectingActivity> supertype;

	public LoadHandlerActivity$$InjectAdapter() {
		super("com.tordevio.app.loads.LoadHandlerActivity", "members/com.tordevio.app.loads.LoadHandlerActivity", false, LoadHandlerActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadHandlerActivity.class, getClass().getClassLoader());
		// The "members/" key fills the fields inherited from InjectingActivity.
		supertype = (Binding<InjectingActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActivity", LoadHandlerActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mLoadManager);
		// Both bindings are members-injection dependencies; none are needed to construct the
		// activity.
		injectMembersBindings.add(supertype);
	}

	@Override
	public LoadHandlerActivity get() {
		LoadHandlerActivity result = new LoadHandlerActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(LoadHandlerActivity object) {
		object.mLoadManager = mLoadManager.get();
		// The subclass field is set before the inherited ones.
		supertype.injectMembers(object);
	}

}
