/*
 * Resolves the eleven dependencies of SessionEventListener through the Dagger 1 runtime Linker and
 * copies them into an existing listener instance. The linker calls attach first, which looks up
 * one binding per field by its string key. getDependencies then hands those bindings back so the
 * graph can link them. Last, injectMembers reads each binding's value into the matching listener
 * field. Ten of the keys are dagger.Lazy wrappers, so EventBus is the only ready object at
 * injection time. attach must run before injectMembers, or every binding field is still null.
 */
package com.tordevio.app;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class SessionEventListener$$InjectAdapter extends Binding<SessionEventListener> implements
        MembersInjector<SessionEventListener> {
    /**
     * One binding per injected field of SessionEventListener, named after the field it fills; all
     * stay null until attach runs.
     */
    private Binding<Lazy<LoadManager>> mLoadManager;
    private Binding<Lazy<DocumentManager>> mDocumentManager;
    private Binding<EventBus> mEventBus;
    private Binding<Lazy<SessionManager>> mSessionManager;
    private Binding<Lazy<AuthManager>> mAuthManager;
    private Binding<Lazy<RescanManager>> mRescanManager;
    private Binding<Lazy<ConversationManager>> mConversationManager;
    private Binding<Lazy<InMotionDetector>> mInMotionDetector;
    private Binding<Lazy<TodoManager>> mTodoManager;
    private Binding<Lazy<PayrollManager>> mPayrollManager;
    private Binding<Lazy<WorkflowManager>> mWorkflowManager;

    /**
     * A null provide key with a members key makes this a members-only binding: it can inject an
     * instance the caller already built but cannot construct one. The false flag marks it as not a
     * singleton.
     */
    public SessionEventListener$$InjectAdapter() {
        super(null, "members/com.tordevio.app.SessionEventListener", false, SessionEventListener.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the fully qualified type string the linker matches against module
        // provisions, with SessionEventListener named as the requirer. A key that names a
        // different type than the field would fail when linking or at this cast.
        mLoadManager = (Binding<Lazy<LoadManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.loads.LoadManager>",
                SessionEventListener.class, getClass().getClassLoader());
        mDocumentManager = (Binding<Lazy<DocumentManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentManager>",
                SessionEventListener.class, getClass().getClassLoader());
        // EventBus is the only binding requested without Lazy; the listener's constructor uses it
        // right after injection to register itself.
        mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", SessionEventListener.class,
                getClass().getClassLoader());
        mSessionManager = (Binding<Lazy<SessionManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.auth.SessionManager>",
                SessionEventListener.class, getClass().getClassLoader());
        mAuthManager = (Binding<Lazy<AuthManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.auth.AuthManager>",
                SessionEventListener.class, getClass().getClassLoader());
        mRescanManager = (Binding<Lazy<RescanManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.RescanManager>",
                SessionEventListener.class, getClass().getClassLoader());
        mConversationManager = (Binding<Lazy<ConversationManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.messaging.ConversationManager>",
                SessionEventListener.class, getClass().getClassLoader());
        mInMotionDetector = (Binding<Lazy<InMotionDetector>>) linker.requestBinding("dagger.Lazy<com.tordevio.app.inmotion.InMotionDetector>",
                SessionEventListener.class, getClass().getClassLoader());
        mTodoManager = (Binding<Lazy<TodoManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.app.todo.TodoManager>",
                SessionEventListener.class, getClass().getClassLoader());
        mPayrollManager = (Binding<Lazy<PayrollManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.app.payroll.PayrollManager>",
                SessionEventListener.class, getClass().getClassLoader());
        mWorkflowManager = (Binding<Lazy<WorkflowManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.app.loads.workflow.WorkflowManager>",
                SessionEventListener.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into getBindings, since this
        // adapter never constructs the listener itself.
        injectMembersBindings.add(mLoadManager);
        injectMembersBindings.add(mDocumentManager);
        injectMembersBindings.add(mEventBus);
        injectMembersBindings.add(mSessionManager);
        injectMembersBindings.add(mAuthManager);
        injectMembersBindings.add(mRescanManager);
        injectMembersBindings.add(mConversationManager);
        injectMembersBindings.add(mInMotionDetector);
        injectMembersBindings.add(mTodoManager);
        injectMembersBindings.add(mPayrollManager);
        injectMembersBindings.add(mWorkflowManager);
    }

    @Override
    public void injectMembers(SessionEventListener object) {
        // Writes straight to the listener's protected fields, which is allowed because both
        // classes share a package; for the Lazy keys get() yields the wrapper, so no manager is
        // built here.
        object.mLoadManager = mLoadManager.get();
        object.mDocumentManager = mDocumentManager.get();
        object.mEventBus = mEventBus.get();
        object.mSessionManager = mSessionManager.get();
        object.mAuthManager = mAuthManager.get();
        object.mRescanManager = mRescanManager.get();
        object.mConversationManager = mConversationManager.get();
        object.mInMotionDetector = mInMotionDetector.get();
        object.mTodoManager = mTodoManager.get();
        object.mPayrollManager = mPayrollManager.get();
        object.mWorkflowManager = mWorkflowManager.get();
    }
}
