/*
 * Dagger binding that builds a PushMessageService and fills its five injected fields. attach has
 * to run first: it asks the Linker for each dependency by key string. getDependencies then reports
 * those bindings to the graph, and get or injectMembers read their values into the service. The
 * superclass binding injects InjectingService's own members afterwards.
 */
package com.tordevio.sdk.scanning;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * Adapter injection support for {@link com.tordevio.sdk.scanning.PushMessageService}.
 * This adapter allows Dagger to inject a PushMessageService.
 */
public final class PushMessageService$$InjectAdapter extends Binding<PushMessageService>
        implements Provider<PushMessageService>, MembersInjector<PushMessageService> {

  /**
   * Each field holds the binding for one injected field of the service, and stays null until
   * attach runs.
   */
  private Binding<Lazy<RescanManager>> mRescanManager;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<Class> mDetailActivity;
  private Binding<String> mRescanIdArgName;

  private Binding<InjectingService> supertype;

  public PushMessageService$$InjectAdapter() {
    // The provider key and the members key both name the service class; false marks the binding as
    // not a singleton.
    super("com.tordevio.sdk.scanning.PushMessageService",
            "members/com.tordevio.sdk.scanning.PushMessageService",
            false,
            PushMessageService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {

    mRescanManager = (Binding<Lazy<RescanManager>>) linker
        .requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.RescanManager>",
                PushMessageService.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker
        .requestBinding("com.tordevio.sdk.util.IConfig",
                PushMessageService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker
        .requestBinding("de.greenrobot.event.EventBus",
                PushMessageService.class, getClass().getClassLoader());
    // The Named key strings must match the @Named values on the service fields exactly, or the
    // lookup resolves to some other binding or to none.
    mDetailActivity = (Binding<Class>) linker
        .requestBinding("@javax.inject.Named(value=rescan-detail-activity)/java.lang.Class",
                PushMessageService.class, getClass().getClassLoader());
    mRescanIdArgName = (Binding<String>) linker
        .requestBinding("@javax.inject.Named(value=rescan-detail-arg-name)/java.lang.String",
                PushMessageService.class, getClass().getClassLoader());

    // Requests the members-only binding of the superclass without requiring it to have injections
    // of its own.
    supertype = (Binding<InjectingService>) linker.requestBinding(
        "members/com.tordevio.sdk.util.inject.InjectingService",
        PushMessageService.class,
        getClass().getClassLoader(),
        false,
        true);

  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Everything goes into the members set because the service is built with a no-argument
      // constructor and receives its dependencies only through fields.
      injectMembersBindings.add(mRescanManager);
      injectMembersBindings.add(mConfig);
      injectMembersBindings.add(mEventBus);
      injectMembersBindings.add(mDetailActivity);
      injectMembersBindings.add(mRescanIdArgName);

      injectMembersBindings.add(supertype);
  }

  @Override
  public PushMessageService get() {
      PushMessageService messageService = new PushMessageService();
      injectMembers(messageService);
      return messageService;
  }

  @Override
  public void injectMembers(PushMessageService object) {
      // mRescanManager receives a Lazy wrapper, so no RescanManager is created until the service
      // calls get on it.
      object.mRescanManager = mRescanManager.get();
      object.mConfig = mConfig.get();
      object.mEventBus = mEventBus.get();
      object.mDetailActivity = mDetailActivity.get();
      object.mRescanIdArgName = mRescanIdArgName.get();

      // The superclass fields are filled after this class's own fields.
      supertype.injectMembers(object);
  }
}
