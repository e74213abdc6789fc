package com.tordevio.app.web;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.auth.SessionManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} for {@link WebDetailActivity}
 */
public final class WebDetailActivity$$InjectAdapter extends Binding<WebDetailActivity>
    implements Provider<WebDetailActivity>, MembersInjector<WebDetailActivity> {

  //
  // Bound injections.
  //

  private Binding<SessionManager> mSessionManager;   // @Inject protected com.tordevio.sdk.auth.SessionManager mSessionManager

  //
  // Inherited injections.
  //

  private Binding<InjectingActionBarMotionActivity> supertype;

  /** Constructor. */
  public WebDetailActivity$$InjectAdapter() {
    // The first argument is the provider key and the second the members key; false means the
    // binding is not a singleton.
    super("com.tordevio.app.web.WebDetailActivity", "members/com.tordevio.app.web.WebDetailActivity", false, WebDetailActivity.class);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Bind our injections and set callbacks in the linker.
    mSessionManager = (Binding<SessionManager>)linker.requestBinding("com.tordevio.sdk.auth.SessionManager", WebDetailActivity.class, getClass().getClassLoader());

    // Bind inherited injections and link their callbacks.
    supertype = (Binding<InjectingActionBarMotionActivity>)linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", WebDetailActivity.class, getClass().getClassLoader(), false, true);
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> methodBindings) {
    // Inject our injections and add our dependencies to be injected.
    methodBindings.add(mSessionManager);

    // Add our inherited injections to be injected too.
    methodBindings.add(supertype);
  }

  /** {@inheritDoc} */
  @Override
  public WebDetailActivity get() {
    // Calls the no-argument constructor, then fills its fields, the way an injector would for a
    // new instance.
    WebDetailActivity result = new WebDetailActivity();
    injectMembers(result);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void injectMembers(WebDetailActivity object) {
    // Assign our injections from the injector.
    object.mSessionManager = mSessionManager.get();

    // Assign the inherited injections.
    supertype.injectMembers(object);
  }

}
