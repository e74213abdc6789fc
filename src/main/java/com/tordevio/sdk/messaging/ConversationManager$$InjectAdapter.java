/*
 * Gives Dagger 1 members injection for ConversationManager. attach asks the linker for bindings of
 * the config, the event bus and the DaoSession named messaging-session. getDependencies reports
 * those three bindings so the graph can link them. injectMembers copies each binding's current
 * value into the matching protected field. attach must run before injectMembers, because the three
 * binding fields start out null.
 */
package com.tordevio.sdk.messaging;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class ConversationManager$$InjectAdapter extends Binding<ConversationManager> implements MembersInjector<ConversationManager> {
    private Binding<IConfig> mConfig;
    private Binding<EventBus> mEventBus;
    private Binding<DaoSession> mSession;

    public ConversationManager$$InjectAdapter() {
        // The null provide key means this binding is reachable only by its members key, so it
        // fills fields of an instance created elsewhere and never constructs one itself.
        super(null, "members/com.tordevio.sdk.messaging.ConversationManager", false, ConversationManager.class);
    }

    @Override
    public void attach(Linker linker) {
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ConversationManager.class, getClass().getClassLoader());
        mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ConversationManager.class, getClass().getClassLoader());
        mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", ConversationManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependentBindings) {
        dependentBindings.add(mConfig);
        dependentBindings.add(mEventBus);
        dependentBindings.add(mSession);
    }

    @Override
    public void injectMembers(ConversationManager object) {
        object.mConfig = mConfig.get();
        object.mEventBus = mEventBus.get();
        object.mSession = mSession.get();
    }
}
