/*
 * Gives Dagger both a provider and a member injector for Document: attach resolves the
 * DocumentManager binding, getDependencies lists it only as a member-injection dependency, get
 * builds a Document with its no-arg constructor and then injects it, and injectMembers sets
 * mDocumentManager on an existing Document.
 */
package com.tordevio.sdk.scanning;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Document$$InjectAdapter extends Binding<Document> implements Provider<Document>, MembersInjector<Document>
{
    private Binding<DocumentManager> mDocumentManager;

    public Document$$InjectAdapter()
    {
        super("com.tordevio.sdk.scanning.Document", "members/com.tordevio.sdk.scanning.Document", false, com.tordevio.sdk.scanning.Document.class);
    }

    @Override
    public void attach(Linker linker)
    {
        mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", com.tordevio.sdk.scanning.Document.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(mDocumentManager);
    }

    @Override
    public com.tordevio.sdk.scanning.Document get()
    {
        com.tordevio.sdk.scanning.Document result = new com.tordevio.sdk.scanning.Document();
        // Injection must follow construction so the new Document has mDocumentManager set before a
        // caller saves it or looks pages up through it.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.tordevio.sdk.scanning.Document object)
    {
        object.mDocumentManager = mDocumentManager.get();
    }
}
