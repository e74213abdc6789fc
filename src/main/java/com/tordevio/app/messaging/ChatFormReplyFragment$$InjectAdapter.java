/*
 * Dagger binding for ChatFormReplyFragment. attach resolves the ConversationManager binding and
 * the InjectingFragment members binding, and it must run before get or injectMembers, because both
 * bindings are null until then. getDependencies reports both bindings as member-injection
 * dependencies. get constructs a fragment and injects it. injectMembers sets mConversationManager
 * and then lets the supertype binding inject the inherited members.
 */
package com.tordevio.app.messaging;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates ChatFormReplyFragment instances and injects their members.
 */
public final class ChatFormReplyFragment$$InjectAdapter extends Binding<ChatFormReplyFragment> implements Provider<ChatFormReplyFragment>, MembersInjector<ChatFormReplyFragment> {
    private Binding<ConversationManager> mConversationManager;
    private Binding<InjectingFragment> supertype;

    public ChatFormReplyFragment$$InjectAdapter() {
        // Registers both the provider key and the members key for the class; false marks the
        // binding as not a singleton.
        super("com.tordevio.app.messaging.ChatFormReplyFragment", "members/com.tordevio.app.messaging.ChatFormReplyFragment", false, ChatFormReplyFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        mConversationManager = (Binding<ConversationManager>)linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", ChatFormReplyFragment.class, getClass().getClassLoader());
        // Requests only the members binding of the superclass, so inherited fields are injected
        // without the superclass being constructed.
        supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", ChatFormReplyFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mConversationManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ChatFormReplyFragment get() {
        ChatFormReplyFragment result = new ChatFormReplyFragment();
        // A fragment built here goes through the same member injection as one created by the
        // framework.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ChatFormReplyFragment object) {
        // A fresh value is taken from the binding on each injection.
        object.mConversationManager = mConversationManager.get();
        supertype.injectMembers(object);
    }
}
