/*
 * Builds the dependency graph for the app by wiring a Dagger module around one application
 * instance. Most providers build their manager from the stored application, and the rest read
 * shared state from it, such as the event bus, authentication, current document, batch and object
 * graph. Singleton providers run once per graph and keep their first result. The unscoped ones
 * (authentication, current document, batch, progress activity) run again at each injection, so
 * they see the application's state as it is at that moment. Providers from MessagingModule join
 * this graph through the includes list.
 */
package com.tordevio.app;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tordevio.app.action.DrawerItem;
import com.tordevio.app.action.DrawerItemAdapter;
import com.tordevio.app.action.DrawerListFragment;
import com.tordevio.app.dashboard.CarouselCardFragment;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.dashboard.HOSFragment;
import com.tordevio.app.dashboard.InfoCardFragment;
import com.tordevio.app.dashboard.LoadItemFragment;
import com.tordevio.app.dashboard.MessageItemFragment;
import com.tordevio.app.dashboard.MyTruckFragment;
import com.tordevio.app.dashboard.NewsItemFragment;
import com.tordevio.app.dashboard.PayrollFragment;
import com.tordevio.app.dashboard.TodoItemFragment;
import com.tordevio.app.documents.DocumentDetailActivity;
import com.tordevio.app.documents.DocumentDetailAdapter;
import com.tordevio.app.documents.DocumentDetailFragment;
import com.tordevio.app.documents.DocumentDetailPageActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.documents.DocumentListAdapter;
import com.tordevio.app.geotab.ClockService;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.HOSService;
import com.tordevio.app.geotab.HOSUpdater;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.inmotion.InMotionDetectorReferenceImpl;
import com.tordevio.app.inmotion.InMotionLockDialog;
import com.tordevio.app.loads.AttachmentListActivity;
import com.tordevio.app.loads.AttachmentRecyclerFragment;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadDetailFragment;
import com.tordevio.app.loads.LoadHandlerActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.loads.LoadListFragment;
import com.tordevio.app.loads.LoadTaskFragment;
import com.tordevio.app.loads.LoadWorkActivity;
import com.tordevio.app.loads.StopFragment;
import com.tordevio.app.loads.StopListFragment;
import com.tordevio.app.loads.StopMapActivity;
import com.tordevio.app.loads.StopView;
import com.tordevio.app.loads.WeatherManager;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.messaging.ChatFormReplyFragment;
import com.tordevio.app.messaging.ConversationDetailActivity;
import com.tordevio.app.messaging.ConversationDetailAdapter;
import com.tordevio.app.messaging.ConversationDetailFragment;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.ConversationListFragment;
import com.tordevio.app.messaging.MessageDisplayActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.messaging.NewConversationFormVersionListFragment;
import com.tordevio.app.messaging.ReplyActivity;
import com.tordevio.app.messaging.task.AllConversationsTaskFragment;
import com.tordevio.app.messaging.task.LoadContactsTaskFragment;
import com.tordevio.app.messaging.task.LoadFormVersionTaskFragment;
import com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment;
import com.tordevio.app.messaging.task.OneConversationTaskFragment;
import com.tordevio.app.mytruck.TruckManager;
import com.tordevio.app.navigation.MapDownloadActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.navigation.NavigationService;
import com.tordevio.app.navigation.PDEManager;
import com.tordevio.app.navigation.RouteLogManager;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.app.news.NewsDetailActivity;
import com.tordevio.app.news.NewsDetailFragment;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.app.payroll.PaycheckDetailActivity;
import com.tordevio.app.payroll.PaycheckDetailFragment;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.payroll.PaycheckListFragment;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.push.PushJobIntentService;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.app.rescanning.RescanRequestDetailAdapter;
import com.tordevio.app.rescanning.RescanRequestDetailFragment;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.app.rescanning.RescanRequestListAdapter;
import com.tordevio.app.rescanning.RescanTaskFragment;
import com.tordevio.app.scanning.CaptureActivity;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.DocumentPropertiesFragment;
import com.tordevio.app.scanning.ImageCaptureActivity;
import com.tordevio.app.scanning.ImageCropActivity;
import com.tordevio.app.scanning.ImageCropFragment;
import com.tordevio.app.scanning.ImagePreviewActivity;
import com.tordevio.app.scanning.PageImageFragment;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.PageListFragment;
import com.tordevio.app.scanning.PagePreviewActivity;
import com.tordevio.app.scanning.ResendDocumentActivity;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.app.screens.ScreenCardAdapter;
import com.tordevio.app.screens.ScreenFragment;
import com.tordevio.app.screens.ScreenTaskFragment;
import com.tordevio.app.search.PoiManager;
import com.tordevio.app.settings.SettingsActivity;
import com.tordevio.app.settings.SoftwareNoticesActivity;
import com.tordevio.app.todo.LoadTodosTaskFragment;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.app.todo.TodoListFragment;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.app.videos.VideoActivity;
import com.tordevio.app.videos.VideoLibraryActivity;
import com.tordevio.app.web.BrowserDownloadListener;
import com.tordevio.app.web.VideoEnabledWebChromeClient;
import com.tordevio.app.web.WebActivity;
import com.tordevio.app.web.WebDetailActivity;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.MessagingModule;
import com.tordevio.sdk.messaging.forms.loader.ScreenLoader;
import com.tordevio.sdk.messaging.forms.type.LoadListType;
import com.tordevio.sdk.scanning.CropManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.MemoryImageCache;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.Provides;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Dagger 1 module. The injects list names every class that can be injected or fetched through a
 * graph built from this module, and Dagger checks these entry points against the providers at
 * compile time. A new injectable activity, fragment or service must be added here, or injecting it
 * fails. LoadListType appears twice in the list; both entries name the same class.
 */
@dagger.Module(
    includes = {
            MessagingModule.class
    },
    injects = {
            // Test AuthManager
            AuthManager.class,
            // Test AppConfigManager
            AppConfigManager.class,
            // Test LoadManager
            LoadManager.class,
            // Test CropManager
            CropManager.class,
            // Test ImageManager
            ImageManager.class,
            // Test DocumentManager
            DocumentManager.class,
            // Test Document
            Document.class,
            // Test DocumentPage
            DocumentPage.class,
            // Test UploadService
            UploadService.class,
            // Test PushJobIntentService
            PushJobIntentService.class,
            // Test UpdateReceiver
            UpdateReceiver.class,
            // Test RescanManager
            RescanManager.class,
            // Test PoiManager
            PoiManager.class,
            // Test MessagingModule
            MessagingModule.class,
            //Test ResourceManager
            ResourceManager.class,
            //Todo Test
            TodoManager.class,
            // Paycheck Test
            PayrollManager.class,
            // Weather
            WeatherManager.class,
            // My Truck
            TruckManager.class,
            // Workflow
            WorkflowManager.class,
            // Test LoginActivity
            LoginActivity.class,
            // Dashboard Tests
            DashboardActivity.class,
            LoadItemFragment.class,
            MessageItemFragment.class,
            NewsItemFragment.class,
            // Test LoadListActivity
            LoadListActivity.class,
            // Test LoadListFragment
            LoadListFragment.class,
            // Test LoadDetailActivity
            LoadDetailActivity.class,
            // Test LoadDetailFragment
            LoadDetailFragment.class,
            // Test LoadWorkActivity
            LoadWorkActivity.class,
            // Test LoadHandlerActivity
            LoadHandlerActivity.class,
            // Test AttachmentListActivity
            AttachmentListActivity.class,
            // Test AttachmentRecyclerFragment
            AttachmentRecyclerFragment.class,
            // Test StopFragment
            StopFragment.class,
            // Test StopView
            StopView.class,
            // Test DocumentPropertiesActivity
            DocumentPropertiesActivity.class,
            // Test DocumentPropertiesFragment
            DocumentPropertiesFragment.class,
            // Test ImageCaptureActivity
            ImageCaptureActivity.class,
            // Test CaptureActivity
            CaptureActivity.class,
            // Test ImageCropActivity
            ImageCropActivity.class,
            // Test ImageCropFragment
            ImageCropFragment.class,
            // Test ImagePreviewActivity
            ImagePreviewActivity.class,
            // Test NewsListActivity
            NewsListActivity.class,
            // Test NewsDetailActivity
            NewsDetailActivity.class,
            // Test NewsDetailFragment
            NewsDetailFragment.class,
            // Test VideoLibraryActivity
            VideoLibraryActivity.class,
            // Test PageListActivity
            PageListActivity.class,
            // Test PageListFragment
            PageListFragment.class,
            // Test PageImageFragment
            PageImageFragment.class,
            // Test PagePreviewActivity
            PagePreviewActivity.class,
            // Test StopListFragment
            StopListFragment.class,
            // Test DocumentListActivity
            DocumentListActivity.class,
            // Test DocumentDetailFragment
            DocumentDetailFragment.class,
            // Test DocumentListAdapter
            DocumentListAdapter.class,
            // Test DocumentDetailActivity
            DocumentDetailActivity.class,
            // Test DocumentDetailAdapter
            DocumentDetailAdapter.class,
            // Test DocumentDetailPageActivity
            DocumentDetailPageActivity.class,
            // Test ResendDocumentActivity
            ResendDocumentActivity.class,
            // Test LoadTaskFragment
            LoadTaskFragment.class,
            // Test SessionEventListener
            SessionEventListener.class,
            // Test ConversationListActivity
            ConversationListActivity.class,
            // Test RescanRequestListActivity
            RescanRequestListActivity.class,
            // Test RescanRequestListAdapter
            RescanRequestListAdapter.class,
            // Test RescanRequestDetailAdapter
            RescanRequestDetailAdapter.class,
            // Test RescanRequestDetailFragment
            RescanRequestDetailFragment.class,
            // Test RescanRequestDetailActivity
            RescanRequestDetailActivity.class,
            // Test RescanTaskFragment
            RescanTaskFragment.class,
            // Test ConversationListFragment
            ConversationListFragment.class,
            // Test ConversationDetailFragment
            ConversationDetailFragment.class,
            // Test ChatFormReplyFragment
            ChatFormReplyFragment.class,
            // Test ConversationDetailActivity
            ConversationDetailActivity.class,
            // Test ReplyActivity
            ReplyActivity.class,
            // Test NewConversationActivity
            NewConversationActivity.class,
            // Test NewConversationFormActivity
            NewConversationFormActivity.class,
            // Test AllConversationsTaskFragment
            AllConversationsTaskFragment.class,
            // Test OneConversationTaskFragment
            OneConversationTaskFragment.class,
            // Test NewConversationFormVersionListFragment
            NewConversationFormVersionListFragment.class,
            // Test StopMapActivity
            StopMapActivity.class,
            // Test ConversationDetailAdapter
            ConversationDetailAdapter.class,
            // Test NewConversationFormVersionsTaskFragment
            NewConversationFormVersionsTaskFragment.class,
            // Test WebActivity
            WebActivity.class,
            // Test WebDetailActivity
            WebDetailActivity.class,
            // Test VideoEnabledWebChromeClient
            VideoEnabledWebChromeClient.class,
            // Test Browser Download Listener
            BrowserDownloadListener.class,
            // Test LoadListTypes
            LoadListType.class,
            // Test InMotionDetector
            InMotionDetectorReferenceImpl.class,
            // Test LoadFormVersionTaskFragment
            LoadFormVersionTaskFragment.class,
            // Test LoadListType
            LoadListType.class,
            // Test DriverStatusManager
            DriverStatusManager.class,
            // Test Drawer Items
            DrawerItem.class,
            // Test Drawer Menu List
            DrawerListFragment.class,
            // Test Drawer Adapter
            DrawerItemAdapter.class,
            // Test Load Contacts Fragment
            LoadContactsTaskFragment.class,
            // Screen Activity
            ScreenActivity.class,
            // Settings Activity
            SettingsActivity.class,
            // Screen Card Adapter
            ScreenCardAdapter.class,
            // Screen Loader
            ScreenLoader.class,
            // Screen Fragment
            ScreenFragment.class,
            // Screen Task Fragment
            ScreenTaskFragment.class,
            // Todo List Activity Tests
            TodoListActivity.class,
            TodoListFragment.class,
            TodoItemFragment.class,
            LoadTodosTaskFragment.class,
            // Video Activity Tests
            VideoActivity.class,
            // MessageDisplayActivity Tests
            MessageDisplayActivity.class,
            // Test PaycheckListActivity
            PaycheckListActivity.class,
            // Test PaycheckListFragment
            PaycheckListFragment.class,
            // Test PaycheckDetailActivity
            PaycheckDetailActivity.class,
            // Test PaycheckDetailFragment
            PaycheckDetailFragment.class,
            // Test PayrollFragment
            PayrollFragment.class,
            // Test HOSFragment
            HOSFragment.class,
            // Test HOSActivity
            HOSActivity.class,
            // Test HOSService
            HOSService.class,
            // Test ClockService
            ClockService.class,
            // Test MyTruckFragment
            MyTruckFragment.class,
            // Test InfoCardFragment
            InfoCardFragment.class,
            // Test CarouselCardFragment
            CarouselCardFragment.class,
            // Test NavigationActivity
            NavigationActivity.class,
            // Test NavigationService
            NavigationService.class,
            // Test RouteLogManager
            RouteLogManager.class,
            // Test SearchManager
            SearchManager.class,
            // Test PDEManager
            PDEManager.class,
            // Test SoftwareNoticesActivity
            SoftwareNoticesActivity.class,
            // Test MapDownloadActivity
            MapDownloadActivity.class,
            // Test InMotionLockDialog
            InMotionLockDialog.class,
            // Test HOSUpdater
            HOSUpdater.class,
            // Test Presenter
            Presenter.class,
    }
)
public class AppModule {
    // The app's own Application subclass, set once by the constructor. Nearly every provider reads
    // it, so it must be non-null before the graph resolves any binding.
    protected Application mApplication;

    // Receives the application the graph is built for. Construction only stores the reference, and
    // no provider runs until something is injected.
    public AppModule(Application application) {
        this.mApplication = application;
    }

    // Exposes the stored instance under the platform type android.app.Application. This compiles
    // only because the app's Application class extends it, and it lets classes that ask for the
    // platform type get the same object.
    @Provides
    @Singleton
    public android.app.Application provideApplication() {
        return mApplication;
    }

    // One listener for the whole graph, built around the application. Any class that injects
    // SessionEventListener gets this same instance.
    @Provides
    @Singleton
    public SessionEventListener provideSessionEventListener() {
        return new SessionEventListener(mApplication);
    }

    // A single shared Volley queue for all network requests. The application context is used so
    // that the queue, which lives as long as the graph, is bound to the process rather than to any
    // one screen.
    @Provides
    @Singleton
    public RequestQueue provideRequestQueue() {
        // Volley.newRequestQueue creates the queue and starts its dispatcher threads right away,
        // so the threads start when the first injection needs a queue.
        return Volley.newRequestQueue(mApplication.getApplicationContext());
    }

    @Provides
    @Singleton
    public AuthManager provideAuthManager() {
        return new AuthManager(mApplication);
    }

    @Provides
    @Singleton
    public WeatherManager provideWeatherManager() {
        return new WeatherManager(mApplication);
    }

    @Provides
    @Singleton
    public WorkflowManager provideWorkflowManager() {
        return new WorkflowManager(mApplication);
    }

    // Dagger passes in the singleton RequestQueue from provideRequestQueue, so image requests
    // share the one queue with all other requests.
    @Provides
    @Singleton
    public ImageLoader provideImageLoader(RequestQueue queue) {
        // A MemoryImageCache is created once here. Because the loader is a singleton, the whole
        // app shares this cache.
        return new ImageLoader(queue, new MemoryImageCache());
    }

    // Hands out the application's own bus, so that injected classes and the application post and
    // subscribe on the same object. @Singleton caches the first value getEventBus returns for the
    // life of the graph.
    @Provides
    @Singleton
    public EventBus provideEventBus() {
        return mApplication.getEventBus();
    }

    // Builds the SessionManager once per graph and gives it the Authentication the application
    // reports at that first request.
    @Provides
    @Singleton
    public SessionManager provideSessionManager() {
        SessionManager sessionManager = new SessionManager();
        // getAuthentication is read only once here. If the application later moves to another
        // Authentication object, the manager is not told through this provider; compare
        // provideAuthentication below, which reads it again at each injection.
        sessionManager.setAuthentication(mApplication.getAuthentication());

        return sessionManager;
    }

    @Provides
    @Singleton
    public AppConfigManager provideAppConfigManager() {
        return new AppConfigManager(mApplication);
    }

    // Binds the IConfig interface to a new Config instance. Classes ask for IConfig and never name
    // the concrete type.
    @Provides
    @Singleton
    public IConfig provideConfiguration() {
        return new Config();
    }

    // Dagger 1 matches bindings by return type and qualifier, not by method name. So although the
    // method is named provideLoadService, this is the LoadManager binding.
    @Provides
    @Singleton
    public LoadManager provideLoadService() {
        return new LoadManager(mApplication);
    }

    @Provides
    @Singleton
    public TodoManager provideTodoManager() {
        return new TodoManager(mApplication);
    }

    @Provides
    @Singleton
    public PayrollManager providePayrollManager() {
        return new PayrollManager(mApplication);
    }

    /**
     * My Truck information
     */
    @Provides
    @Singleton
    public TruckManager provideTruckManager() {
        return new TruckManager(mApplication);
    }

    /**
     * Document scanning
     */
    @Provides
    @Singleton
    public DocumentManager provideDocumentManager() {
        return new DocumentManager(mApplication);
    }

    @Provides
    @Singleton
    public SearchManager provideSearchManager() {
        return new SearchManager(mApplication);
    }

    @Provides
    @Singleton
    public PDEManager providePDEManager() {
        return new PDEManager(mApplication);
    }

    // Binds the InMotionDetector interface to InMotionDetectorReferenceImpl. Classes that inject
    // the interface all share this one instance, while the concrete class is listed in injects on
    // its own.
    @Provides
    @Singleton
    public InMotionDetector provideInMotionDetector() {
        return new InMotionDetectorReferenceImpl(mApplication);
    }

    @Provides
    @Singleton
    public RescanManager provideRescanManager() {
        return new RescanManager(mApplication);
    }

    // Has no @Singleton on purpose. Each injection calls getAuthentication again, so a class
    // injected after a login or logout sees the application's current Authentication, not one
    // cached by the graph.
    @Provides
    public Authentication provideAuthentication() {
        return mApplication.getAuthentication();
    }

    @Provides
    @Singleton
    public ConversationManager provideConversationManager() {
        return new ConversationManager(mApplication);
    }

    // The "current" qualifier keeps this binding apart from any unqualified Document. The provider
    // is unscoped, so the graph never owns the document; each injection asks the application, and
    // the application holds the document between injections.
    @Provides
    @Named(value = "current")
    public Document provideCurrentDocument() {
        // getCurrentDocument is read twice on the existing path, once for the check and once for
        // the return value. Both reads happen on the calling thread with nothing in between.
        if (mApplication.getCurrentDocument() != null) {
            return mApplication.getCurrentDocument();
        } else {
            // Lazy creation. For example, if no document exists, the first injection calls
            // createCurrentDocument and returns the new document. A second injection then finds it
            // non-null and returns that same document until the application replaces it. After
            // creation the result is read back through the getter, so the getter must return the
            // new document or the injection gets null.
            mApplication.createCurrentDocument();
            return mApplication.getCurrentDocument();
        }
    }

    // Follows the same pattern as provideCurrentDocument, but for the list of documents under the
    // "batch" qualifier. It is unscoped, so each injection returns whatever list the application
    // holds at that moment.
    @Provides
    @Named(value = "batch")
    public List<Document> provideBatch() {
        // A non-null list is returned as is, even when it is empty. Only a null batch leads to
        // createBatch.
        if (mApplication.getBatch() != null) {
            return mApplication.getBatch();
        } else {
            mApplication.createBatch();
            return mApplication.getBatch();
        }
    }

    // Binds a raw Class object, not an instance, under the "progress-activity" qualifier. An
    // injection point must ask for a Class with the same @Named value to receive
    // DocumentListActivity.class. Pointing this at another activity changes every class that
    // injects it.
    @Provides
    @Named(value = "progress-activity")
    public Class provideProgressActivity() {
        return DocumentListActivity.class;
    }

    // ResourceManager receives an object graph rather than single dependencies. It is built
    // lazily, so getObjectGraph is called only when something first asks for a ResourceManager,
    // and the application's graph must be reachable by then.
    @Provides
    @Singleton
    public ResourceManager provideResourceManager() {
        // Passes in the object graph the application exposes at the moment of first request. Since
        // the provider is a singleton, that graph stays with the manager for the life of this
        // graph.
        return new ResourceManager(mApplication.getObjectGraph());
    }

    // The route log manager is built around the application, like most managers here. It is a
    // singleton, so every class that injects it shares one instance.
    @Provides
    @Singleton
    public RouteLogManager provideRouteLogManager() {
        return new RouteLogManager(mApplication);
    }
}
