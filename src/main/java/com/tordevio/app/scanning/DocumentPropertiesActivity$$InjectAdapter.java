/*
 * Creates and fills a DocumentPropertiesActivity through Dagger 1's runtime bindings. attach
 * resolves one Binding for each injected field, plus one for the superclass members.
 * getDependencies reports those bindings to the linker. injectMembers copies each binding's value
 * into the activity's fields. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package com.tordevio.app.scanning;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding<T>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.</li>
 * <li>Delegating to the super class adapter to ensure its fields are injected.</li>
 * </ul>
 */
public final class DocumentPropertiesActivity$$InjectAdapter extends Binding<DocumentPropertiesActivity>
    implements Provider<DocumentPropertiesActivity>, MembersInjector<DocumentPropertiesActivity>
{
    private Binding<Document> mDocument;

    private Binding<EventBus> mEventBus;

    private Binding<IConfig> mConfig;

    private Binding<DocumentManager> mDocumentManager;

    private Binding<InjectingActionBarMotionActivity> supertype;

    public DocumentPropertiesActivity$$InjectAdapter() {
        // The first key lets the graph provide the activity itself, and the members/ key lets it
        // inject an existing instance. false marks the binding as not a singleton, so each get
        // builds a new activity.
        super("com.tordevio.app.scanning.DocumentPropertiesActivity", "members/com.tordevio.app.scanning.DocumentPropertiesActivity", false, DocumentPropertiesActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {

        // The key carries the @Named(value=current) qualifier, so this resolves the qualified
        // Document binding, not a plain Document one.
        mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", DocumentPropertiesActivity.class, getClass().getClassLoader());

        mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", DocumentPropertiesActivity.class, getClass().getClassLoader());

        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", DocumentPropertiesActivity.class, getClass().getClassLoader());

        mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", DocumentPropertiesActivity.class, getClass().getClassLoader());

        // The two extra flags relax the linker's checks for this binding, which injects the
        // superclass's fields.
        supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", DocumentPropertiesActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five bindings go into the members set and none into getBindings, because the
        // activity is built with a plain constructor and only its fields need dependencies.
        injectMembersBindings.add(mDocument);
        injectMembersBindings.add(mEventBus);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mDocumentManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public DocumentPropertiesActivity get() {
        DocumentPropertiesActivity result = new DocumentPropertiesActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DocumentPropertiesActivity object) {
        object.mDocument = mDocument.get();
        object.mEventBus = mEventBus.get();
        object.mConfig = mConfig.get();
        object.mDocumentManager = mDocumentManager.get();
        // Superclass fields are filled after this class's own fields, through the superclass
        // members binding, so the whole class hierarchy is injected.
        supertype.injectMembers(object);
    }

}
