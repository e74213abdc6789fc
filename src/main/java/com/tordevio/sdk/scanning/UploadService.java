/*
 * Uploads pending scanned documents to a backend, one at a time, while a background thread and a
 * main-thread Handler work in step. Starting the service, or hearing a successful authentication
 * event, posts PREPARE_UPLOADING; the Handler marks a run active and starts the upload thread.
 * That thread loops over documents from the DocumentManager, initializing each, uploading its
 * pages and finalizing it once it is closed. Every backend task is asynchronous, so the thread
 * blocks on mMutex until the task's callback releases it. Callbacks report through msgHandler,
 * which turns messages into watcher calls and one shared notification.
 */
package com.tordevio.sdk.scanning;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.scanning.internal.task.BackendTask;
import com.tordevio.sdk.scanning.internal.task.BackendTaskEventListener;
import com.tordevio.sdk.scanning.internal.task.DocumentFinalizeTask;
import com.tordevio.sdk.scanning.internal.task.DocumentInitializeTask;
import com.tordevio.sdk.scanning.internal.task.DocumentPageUploadTask;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Semaphore;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadService extends InjectingService {
    /**
     * Arbitrary numbers representing actions of a message.
     */
    protected static final int START_UPLOADING = 1;
    protected static final int FINISH_UPLOADING = 2;
    protected static final int UPLOAD_PROGRESS = 3;
    protected static final int UPLOAD_STARTED = 4;
    protected static final int UPLOAD_COMPLETE = 5;
    protected static final int ERROR_UPLOADING = 6;
    protected static final int PREPARE_UPLOADING = 7;
    protected static final int UNFINISHED = 8;

    /**
     * Both values are in milliseconds: 5000 ms is the short wait before retrying a document that
     * is not yet closed, and 30000 ms is used for backed-off retries and for holding the upload
     * thread after a failed backend call.
     */
    protected static final int NORMAL_DELAY = 5000;
    protected static final int ERROR_DELAY = 30000;

    /**
     * Statically tracked boolean that tells whether an upload run is active.
     */
    protected static boolean mCurrentlyUploading = false;

    /**
     * An unique ID identifying our notification within this application.
     */
    protected static final int NOTIFICATION_ID = 9898;

    /**
     * CHANNEL_ID carries the high-importance upload-complete notification and PENDING_CHANNEL_ID
     * the low-importance pending notice; both ids are registered in createNotificationChannel.
     */
    public static final String CHANNEL_ID = "Document Notifications Channel";
    public static final String PENDING_CHANNEL_ID = "Prending Documents Notification Channel";


    /**
     * Registered in onCreate, so the two onEvent methods receive authentication and logout events.
     */
    @Inject
    protected EventBus mEventBus;

    /**
     * The activity opened when the user taps either notification this service posts.
     */
    @Inject
    @Named("progress-activity")
    protected Class mProgressActivity;

    /**
     * Every mDocumentManager.get() call in this class goes through this Lazy, so the manager is
     * resolved on first use, not at injection.
     */
    @Inject
    protected Lazy<DocumentManager> mDocumentManager;
    @Inject
    protected SessionManager mSessionManager;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected RequestQueue mRequestQueue;
    @Inject
    protected AuthManager mAuthManager;

    /**
     * The total number of documents to be uploaded at any time.
     */
    protected long mDocumentCount = 0;

    /**
     * Binder handed to clients that bind to this service.
     */
    protected final IBinder mBinder = new LocalBinder();

    /**
     * A watcher object that can report changes back.
     */
    protected UploadWatcher mWatcher = null;

    /**
     * Assigned in onCreate and used only from task callbacks, which run after the service is
     * created.
     */
    private Logger LOG;

    /**
     * Blocks the upload thread until the current backend call has finished;
     * the task callbacks release it.
     */
    protected final Semaphore mMutex = new Semaphore(0, true);
    /**
     * Cleared by failed initialize or page-upload callbacks, and when the initialize response
     * lacks a uuid, to stop the page loop; uploadNextDocument sets it back to true for each new
     * document.
     */
    protected Boolean mShouldContinue = true;

    /**
     * The notification manager and the last notification shown.
     */
    protected NotificationManager mNotificationManager;
    /**
     * Each ERROR_UPLOADING or UPLOAD_COMPLETE message builds a new one; both are posted under
     * NOTIFICATION_ID, so the latest replaces the one before it.
     */
    protected Notification mNotification;

    /**
     * stopSelf only requests a stop, so the rest of onCreate still runs; registration therefore
     * happens on every create, and the unregister in onDestroy always has a matching register.
     */
    public void onCreate() {
        super.onCreate();

        if (mSessionManager.getAuthentication() == null) {
            //and cancel it if we are logged out
            this.stopSelf();
        }

        LOG = LoggerFactory.getLogger(UploadService.class);

        mEventBus.register(this);
        // The manager must be set before createNotificationChannel, which registers channels
        // through it.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel();
    }

    public void onDestroy() {
        // Unregisters before the superclass teardown so no bus event reaches a destroyed service.
        mEventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Starts an upload run directly if the session is already Drive Axle authenticated. Otherwise
     * it requests authentication, and the run starts from onEvent(DriveAxleAuthSucceededEvent).
     * It returns START_STICKY_COMPATIBILITY.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("eleos-mobile-sdk.scan", "UploadService recieved a start notification");

        // Both branches lead to sendPrepareMessage: directly when already authenticated, or later
        // through the authentication-succeeded event.
        if (this.mSessionManager.getAuthentication() != null
                && this.mSessionManager.getAuthentication().isDriveAxleAuthenticated()) {
            sendPrepareMessage();
        } else {
            this.mAuthManager.authenticateDriveAxle(this.mSessionManager.getAuthentication());
        }

        return START_STICKY_COMPATIBILITY;
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * In-process clients that bind get the service instance itself, which they use to call
     * setWatcher.
     */
    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    /**
     * An interface that defines several callback methods for outside
     * components to be notified of the state of uploading attempts.
     */
    public interface UploadWatcher {
        public void onBegin(Document origin, DocumentStatus status);

        public void onProgress(Document origin, DocumentStatus status);

        public void onComplete(Document origin);
    }

    /**
     * Method to attach a watcher. You are not required to, but it is generally
     * a good idea to remember to clean up this watcher in your activities'
     * onStop(), or onDestroy() method.
     */
    public void setWatcher(UploadWatcher watcher) {
        this.mWatcher = watcher;
    }


    /**
     * Authentication success goes through the same gate as a start command, so an active run is
     * not started twice.
     */
    public void onEvent(DriveAxleAuthSucceededEvent e) {
        sendPrepareMessage();
    }

    /**
     * Only removes the shared notification; a running upload thread is not stopped here.
     */
    public void onEvent(LogoutEvent e) {
        this.mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Starts an upload run when none is active and documents are pending.
     */
    protected void sendPrepareMessage() {
        // mCurrentlyUploading is static, so the gate spans all instances; it turns true only when
        // the Handler processes PREPARE_UPLOADING and false on FINISH_UPLOADING.
        if (!mCurrentlyUploading) {
            // Refreshed here so notifications have a count before the thread runs; a count of zero
            // posts nothing and no run starts.
            mDocumentCount = mDocumentManager.get().remainingDocumentCount();

            if (mDocumentCount > 0) {
                Document doc = mDocumentManager.get().getNextDocument();
                Message message = new Message();
                message.what = PREPARE_UPLOADING;
                // The first document's local UUID lets the Handler pass that document to the
                // watcher's onBegin.
                message.getData().putString("localUuid", doc.getLocalUuid());
                msgHandler.sendMessage(message);
            }
        }
    }

    /**
     * A thread that will attempt to upload a document.
     */
    private Runnable uploadThread = new Runnable() {
        public void run() {
            try {
                Log.d("eleos-mobile-sdk.scan", "UploadService starting upload thread " + Thread.currentThread().getName());
                uploadNextDocument();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The Handler that receives the upload thread's messages, starts the
     * upload thread and updates watchers and notifications.
     */
    private final Handler msgHandler = new Handler() {
        Thread threadHandle = new Thread(uploadThread);

        public void handleMessage(Message msg) {
            Log.d("eleos-mobile-sdk.scan", "UploadService received a message:" + msg.toString() + ", " + msg.what);

            // The flags bring an existing instance of the activity to the top instead of stacking
            // a new one, and FLAG_IMMUTABLE keeps the intent from being changed by whoever fires
            // it.
            Intent notificationIntent = new Intent(UploadService.this, mProgressActivity);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    UploadService.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            // Check if we have a document assigned.
            Document doc = null;

            // Messages sent with sendEmptyMessage carry no data, so doc stays null for
            // START_UPLOADING and FINISH_UPLOADING.
            if (msg.getData().containsKey("localUuid")) {
                // If so, get it. Some calls will not send a specific document.
                doc = mDocumentManager.get().findDocumentByLocalUuid(msg.getData().getString("localUuid"));
            }

            switch (msg.what) {
                case START_UPLOADING:
                    // A Thread object can start only once, so each run gets a fresh thread over
                    // the same Runnable.
                    threadHandle = new Thread(uploadThread);
                    threadHandle.start();
                    break;
                case FINISH_UPLOADING:
                    // Reopens the gate in sendPrepareMessage, so the next start command or auth
                    // event can begin a new run.
                    mCurrentlyUploading = false;
                    break;
                case PREPARE_UPLOADING:
                    // START_UPLOADING is queued behind this message, so the watcher's onBegin
                    // below runs before the upload thread starts.
                    mCurrentlyUploading = true;
                    // Report back to the user that we're alive.

                    sendEmptyMessage(START_UPLOADING);
                    if (mWatcher != null) {
                        DocumentStatus status = new DocumentStatus(doc, DocumentStatus.Status.PREPARING);
                        mWatcher.onBegin(doc, status);
                    }
                    break;
                case ERROR_UPLOADING: {
                    // The title uses the plural form for mDocumentCount cast to int; with 3
                    // pending documents the plural is resolved for 3 and 3 is also the format
                    // argument.
                    String title = getResources().getQuantityString(R.plurals.notification_content_pending_documents, (int) mDocumentCount, (int) mDocumentCount);
                    // The failed document will be retried, so the watcher is told it is back to
                    // PREPARING.
                    if (mWatcher != null) {
                        DocumentStatus status = new DocumentStatus(doc, DocumentStatus.Status.PREPARING);
                        mWatcher.onBegin(doc, status);
                    }

                    Notification.Builder pendingBuilder = new Notification.Builder(UploadService.this)
                            .setContentIntent(contentIntent)
                            .setSmallIcon(R.drawable.ic_holo_dark_custom_content_document)
                            .setContentTitle(title)
                            .setContentText(UploadService.this.getString(R.string.notification_content_pending_documents));

                    // Notification channels exist only from API 26 (O); older versions build the
                    // notification without one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        pendingBuilder.setChannelId(PENDING_CHANNEL_ID);
                    }

                    mNotification = pendingBuilder.build();

                    // Called after build because it edits fields on the built Notification.
                    addNotificationFlags(mNotification);

                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                    break;
                }
                // An unclosed document is only waited on in the upload thread, so there is nothing
                // to show here.
                case UNFINISHED:
                    break;
                case UPLOAD_PROGRESS:
                    String text = getResources().getQuantityString(R.plurals.notification_content_pending_documents, (int) mDocumentCount, (int) mDocumentCount);
                    // arg1 is 0 from onBegin, the task's percent from onUpdate and 100 from
                    // onComplete; the percent > 0 check below keeps the 0 from reaching the
                    // watcher. A missing page_number reads as 0.
                    int percent = msg.arg1;
                    int pageNumber = msg.getData().getInt("page_number");

                    if (mWatcher != null && percent > 0) {
                        DocumentStatus status = new DocumentStatus(doc, DocumentStatus.Status.UPLOADING,
                                percent, pageNumber);
                        mWatcher.onProgress(doc, status);
                    }

                    break;
                case UPLOAD_COMPLETE:
                    if (mWatcher != null) {
                        mWatcher.onComplete(doc);
                    }

                    Notification.Builder notificationBuilder = new Notification.Builder(UploadService.this)
                            .setContentIntent(contentIntent)
                            .setSmallIcon(R.drawable.ic_holo_dark_custom_content_document)
                            .setContentTitle(UploadService.this.getString(R.string.notification_content_uploaded_title))
                            .setContentText(UploadService.this.getString(R.string.notification_content_uploaded_confirmation));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setChannelId(CHANNEL_ID);
                    }

                    mNotification = notificationBuilder.build();

                    addNotificationFlags(mNotification);

                    // Uses the same NOTIFICATION_ID as the pending notice, so success replaces any
                    // earlier error notification.
                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Runs on the upload thread and blocks while each backend call runs. It ends by posting
     * FINISH_UPLOADING when no document remains, or when setAttempted returns null for an unclosed
     * document. Each document passes through initialize, page upload and, once closed, finalize,
     * with waits between retries.
     */
    protected void uploadNextDocument() throws InterruptedException {
        int attempts = 0;

        while (true) {
            Document doc = mDocumentManager.get().getNextDocument();

            if (doc == null) {
                msgHandler.sendEmptyMessage(FINISH_UPLOADING);
                break;
            }

            Log.v("eleos-mobile-sdk.scan", mDocumentManager.get().remainingDocumentCount()
                    + " documents remaining");
            Log.v("eleos-mobile-sdk.scan", "UploadService processing document: " + doc.toString());

            // Reset for each document so a failure on the previous one does not skip this one's
            // pages.
            mShouldContinue = true;

            // Refresh document count to reflect this pending document.
            mDocumentCount = mDocumentManager.get().remainingDocumentCount();

            // initializeDoc returns only after its callback releases mMutex, so the page loop sees
            // the initialized state.
            if (!doc.isInitialized()) {
                Log.v("eleos-mobile-sdk.scan", "Initializing document");
                initializeDoc(doc);
            } else {
                Log.v("eleos-mobile-sdk.scan", "Document already initialized; skipping");
            }

            // Scoop up the document now so we can make sure it's up to date.
            Document scanDoc = mDocumentManager.get().findDocument(doc.getId(), true);

            // Stops when the manager returns no more pages or when an error callback has cleared
            // mShouldContinue.
            while (mShouldContinue) {
                DocumentPage nextPage = mDocumentManager.get().getNextDocumentPage(scanDoc);

                if (nextPage == null) {
                    break;
                }

                Log.v("eleos-mobile-sdk.scan", "Next page to upload: " + nextPage);
                uploadPage(scanDoc, nextPage);
            }

            Log.v("eleos-mobile-sdk.scan", "All current pages uploaded");

            // Three outcomes once all pages succeed: closed and not finalized is finalized, not
            // closed is retried after a wait, and closed and finalized does neither. After a
            // failure this block is skipped, since the error callback already held the thread for
            // ERROR_DELAY.
            if (mShouldContinue) {
                if (scanDoc.isClosed() && !scanDoc.isFinalized()) {
                    Log.v("eleos-mobile-sdk.scan", "Finalizing document");
                    finalizeDoc(scanDoc);
                } else if (!scanDoc.isClosed()) {
                    Log.v("eleos-mobile-sdk.scan", "Document not yet closed; retrying");
                    // A null result ends the whole run after posting FINISH_UPLOADING, so
                    // mCurrentlyUploading is cleared.
                    Document unfinishedDoc = mDocumentManager.get().setAttempted(scanDoc);

                    if (unfinishedDoc == null) {
                        msgHandler.sendEmptyMessage(FINISH_UPLOADING);
                        return;
                    }

                    Message message = new Message();
                    message.what = UNFINISHED;
                    message.getData().putString("localUuid", unfinishedDoc.getLocalUuid());
                    msgHandler.sendMessage(message);

                    try {
                        // Short waits apply only while a run is marked active and fewer than 10
                        // passes have run; for example attempts 0 to 9 wait 5000 ms, and from 10
                        // on each wait is 30000 ms.
                        if (mCurrentlyUploading && attempts < 10) {
                            Thread.sleep(NORMAL_DELAY);
                        } else {
                            Thread.sleep(ERROR_DELAY);
                        }
                    } catch (InterruptedException ex) {
                        // Non-fatal; just try again.
                    }
                }

                // Counts passes across all documents in this run, not per document, and counts
                // only passes where every call succeeded.
                attempts++;
                mDocumentManager.get().purgeOrphanedDocuments();
            }
        }
    }

    /**
     * Starts the initialize task and then blocks on mMutex; every listener path that ends the task
     * releases the mutex exactly once, either at once or after ERROR_DELAY.
     */
    protected void initializeDoc(final Document doc) throws InterruptedException {
        DocumentInitializeTask task = new DocumentInitializeTask(
                doc, mSessionManager.getAuthentication(), mConfig, mRequestQueue);
        task.perform(new BackendTaskEventListener() {
            public void onBegin(BackendTask task) {
                Message msg = new Message();
                // UPLOAD_STARTED has no case in msgHandler, so it reaches the default branch and
                // the base Handler's handleMessage.
                msg.what = UPLOAD_STARTED;

                if (msg.getData() != null) {
                    msg.getData().putString("localUuid", doc.getLocalUuid());
                }

                // Forward the message to the main thread regardless of what happens.
                msgHandler.sendMessage(msg);
            }

            public void onUpdate(BackendTask task, int percent) {
                // There are no updates to take care of right now.
            }

            public void onError(BackendTask task, String errorMessage, boolean shouldInterruptAll) {
                Log.d("eleos-mobile-sdk.scan", "Document Initialize errored: " + doc.toString());
                LOG.info("DOCUMENT-UPLOAD - Document Initialize errored: " + doc.toString());
                // Marks the document attempted and posts ERROR_UPLOADING, which shows the pending
                // notification.
                handleError(doc, errorMessage);

                // Stop the queue.
                mShouldContinue = false;
                // The release is delayed in a separate thread so this callback returns at once
                // while the upload thread stays blocked for ERROR_DELAY, which acts as the backoff
                // before the next document.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(ERROR_DELAY);
                        } catch (InterruptedException ex) {
                            // Non-fatal; release the upload thread anyway.
                        }
                        mMutex.release();
                    }
                }).start();
            }

            public void onComplete(BackendTask task, JSONObject data) {
                try {
                    // The response's uuid becomes the document's backend id; if the key is
                    // missing, getString throws and the catch stops the queue and releases with no
                    // delay.
                    Document initDoc = mDocumentManager.get().setDocumentInitialized(doc, data.getString("uuid"));
                    Log.d("eleos-mobile-sdk.scan", "Document UUID set to " + initDoc.getUuid());
                    initDoc.refreshPages();
                    Log.d("eleos-mobile-sdk.scan", "Document has " + doc.getPages().size() + " pages.");

                    LOG.info("DOCUMENT-UPLOAD - Document Initialized: " + initDoc.toString());
                } catch (JSONException e) {
                    mShouldContinue = false;
                    handleError(doc, e.getMessage());
                }
                mMutex.release();
            }
        });

        // We block the process so that we can execute each start in order.
        mMutex.acquire();
    }

    /**
     * Uploads one page and blocks until its task ends; progress goes to msgHandler as
     * UPLOAD_PROGRESS with the page number, and a failure clears mShouldContinue so the page loop
     * stops.
     */
    protected void uploadPage(final Document doc, final DocumentPage page) throws InterruptedException {
        Log.d("eleos-mobile-sdk.scan", "Uploading page " + page + " for document " + doc.getUuid());
        DocumentPageUploadTask pageTask = new DocumentPageUploadTask(
                doc, page, mSessionManager.getAuthentication(), mConfig, mRequestQueue);
        pageTask.perform(new BackendTaskEventListener() {
            public void onBegin(BackendTask task) {
                Message msg = new Message();
                msg.what = UPLOAD_PROGRESS;
                // A 0 percent start message never reaches the watcher because the Handler only
                // reports percent > 0.
                msg.arg1 = 0;
                msg.getData().putString("localUuid", doc.getLocalUuid());
                msg.getData().putInt("page_number", page.getPageNumber());
                msgHandler.sendMessage(msg);
            }

            public void onError(BackendTask task, String errorMessage, boolean shouldInterruptAll) {
                Log.e("eleos-mobile-sdk.scan", errorMessage);
                LOG.info("DOCUMENT-UPLOAD - Page upload errored: " + doc.toString());
                handleError(doc, errorMessage);

                mShouldContinue = false;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(ERROR_DELAY);
                        } catch (InterruptedException ex) {
                            // Non-fatal; release the upload thread anyway.
                        }
                        mMutex.release();
                    }
                }).start();
            }

            public void onComplete(BackendTask task, JSONObject data) {
                Message msg = new Message();
                msg.what = UPLOAD_PROGRESS;
                msg.arg1 = 100;
                msg.getData().putString("localUuid", doc.getLocalUuid());
                msg.getData().putInt("page_number", page.getPageNumber());
                msgHandler.sendMessage(msg);

                LOG.info("DOCUMENT-UPLOAD - Page Uploaded: " + doc.toString());
                // Released only after the 100 percent message is queued, so the Handler sees
                // completion before the next page starts.
                mMutex.release();
            }

            public void onUpdate(BackendTask task, int percent) {
                Message msg = new Message();
                msg.what = UPLOAD_PROGRESS;
                msg.arg1 = percent;
                msg.getData().putString("localUuid", doc.getLocalUuid());
                msg.getData().putInt("page_number", page.getPageNumber());
                msgHandler.sendMessage(msg);
            }
        });

        mMutex.acquire();
    }

    /**
     * Refreshes and renumbers the pages before the finalize request, so the task sees the current
     * page list. Like the other tasks, it blocks on mMutex until a callback releases it.
     */
    protected void finalizeDoc(final Document doc) throws InterruptedException {
        if (doc == null) return;
        doc.refreshPages();
        doc.updatePageNumbers();
        DocumentFinalizeTask closeTask = new DocumentFinalizeTask(
                doc, mSessionManager.getAuthentication(), mConfig, mRequestQueue);

        closeTask.perform(new BackendTaskEventListener() {
            public void onBegin(BackendTask task) {
                Log.v("eleos-mobile-sdk.scan", "Beginning finalization of " + task.toString());
            }

            public void onUpdate(BackendTask task, int percent) {
                // There are no updates to take care of right now.
            }

            public void onError(BackendTask task, String errorMessage, boolean shouldInterruptAll) {
                Log.e("eleos-mobile-sdk.scan", "Error encountered: " + errorMessage);
                // Marks both the stored record and this object as attempted; the loop goes on to
                // the next document once the delayed release below fires.
                mDocumentManager.get().setAttempted(doc);
                doc.setAttempted();
                LOG.info("DOCUMENT-UPLOAD - Document finalize errored: " + doc.toString());
                handleError(doc, errorMessage);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(ERROR_DELAY);
                        } catch (InterruptedException ex) {
                            // Non-fatal; release the upload thread anyway.
                        }
                        mMutex.release();
                    }
                }).start();
            }

            public void onComplete(BackendTask task, JSONObject data) {
                // Marked uploaded first; then the refreshed page list lets each page's local
                // images be deleted.
                mDocumentManager.get().setUploaded(doc);
                doc.refreshPages();

                for (DocumentPage page : doc.getPages()) {
                    ImageSet pset = page.getImageSet();
                    pset.deleteImages();
                }

                Message msg = new Message();
                msg.what = UPLOAD_COMPLETE;
                msg.getData().putString("localUuid", doc.getLocalUuid());
                msgHandler.sendMessage(msg);


                LOG.info("DOCUMENT-UPLOAD - Document finalized: " + doc.toString());
                // Released after UPLOAD_COMPLETE is queued, so the Handler has the message before
                // the loop asks for the next document.
                mMutex.release();
            }
        });

        mMutex.acquire();
    }

    /**
     * Shared by all three tasks' failure paths: it records the attempt on the document and posts
     * ERROR_UPLOADING, which shows the pending notification.
     */
    protected void handleError(Document doc, String errorMessage) {
        mDocumentManager.get().setAttempted(doc);

        // Notify the user of the error slightly differently.
        Message message = new Message();
        message.what = ERROR_UPLOADING;
        message.getData().putString("localUuid", doc.getLocalUuid());
        msgHandler.sendMessage(message);
    }

    private void addNotificationFlags(Notification notification) {
        // Replaces any flags already on the notification: it clears when tapped and blinks the LED
        // 400 ms on, 1000 ms off, in the pending-upload color.
        notification.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_SHOW_LIGHTS;
        notification.ledOffMS = 1000;
        notification.ledOnMS = 400;
        notification.ledARGB = getResources().getColor(R.color.led_pending_upload);

        notification.tickerText = getString(R.string.notification_ticker_uploaded_documents);
    }

    /**
     * Registers both channels on API 26 and above; creating a channel that already exists keeps
     * the user's settings, so calling this on every onCreate does not reset them.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.document_channel_name);
            String description = getString(R.string.document_channel_description);
            // High importance for the upload-complete channel so that notice is prominent; the
            // pending channel below uses low importance.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system.
            mNotificationManager.createNotificationChannel(channel);

            name = getString(R.string.pending_document_channel_name);
            description = getString(R.string.pending_document_channel_description);
            importance = NotificationManager.IMPORTANCE_LOW;

            channel = new NotificationChannel(PENDING_CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system.
            mNotificationManager.createNotificationChannel(channel);
        }
    }
}
