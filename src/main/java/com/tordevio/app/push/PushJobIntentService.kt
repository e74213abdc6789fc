/*
 * Handles queued push Intents off the main thread. onHandleWork drops a message unless the session
 * manager reports authentication; otherwise processMessage dispatches on the type extra to
 * handlers that build notifications, choose sounds, track the last inbox count and post EventBus
 * events. The manager fields are injected in onCreate, before any work runs. Message notifications
 * share one id, so each replaces the previous one, while rescan notifications get an id derived
 * from the rescan id. handleSound runs after a builder is made, because on Android O and later it
 * replaces the channel id the builder already holds.
 */
package com.tordevio.app.push

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.tordevio.app.Prefs
import com.tordevio.app.R
import com.tordevio.app.documents.DocumentListActivity
import com.tordevio.app.inmotion.TTSInMotionEvent
import com.tordevio.app.loads.event.UpdateLoadsEvent
import com.tordevio.app.messaging.ConversationDetailActivity
import com.tordevio.app.messaging.ConversationListActivity
import com.tordevio.app.rescanning.RescanRequestDetailActivity
import com.tordevio.sdk.auth.SessionManager
import com.tordevio.sdk.loads.LoadManager
import com.tordevio.sdk.messaging.ConversationManager
import com.tordevio.sdk.messaging.event.MessageArrivedEvent
import com.tordevio.sdk.scanning.RescanManager
import com.tordevio.sdk.util.inject.InjectingApplication

import de.greenrobot.event.EventBus

import javax.inject.Inject

import kotlin.jvm.JvmField

/**
 * A push message was received and this is the callback. Checks what type of
 * message arrived, and does the necessary actions.
 */
class PushJobIntentService : JobIntentService() {
    /**
     * Injected in onCreate and null until then, which is why the handlers dereference these with
     * !!.
     */
    @Inject
    @JvmField
    var mConversationManager: ConversationManager? = null
    @Inject
    @JvmField
    var mLoadManager: LoadManager? = null
    @Inject
    @JvmField
    var mRescanManager: RescanManager? = null
    @Inject
    @JvmField
    var mSessionManager: SessionManager? = null
    private val LOG_TAG = PushJobIntentService::class.java.
    canonicalName

    /**
     * Injection has to happen here because every handler reached from onHandleWork uses the
     * injected managers.
     */
    override fun onCreate() {
        super.onCreate()
        (application as InjectingApplication).objectGraph.inject(this)
    }

    override fun onHandleWork(intent: Intent) {
        Log.d(LOG_TAG, "onHandleWork()")
        val bundle = intent.extras
        // An unauthenticated session drops the whole message, including any tts field.
        if (!mSessionManager!!.isAuthenticated) {
            Log.w(LOG_TAG, "Ignoring push message (not authenticated)")
            return
        }
        // A null authentication passes this check; a message is dropped here only when an
        // authentication object is present and its flag is false.
        if (mSessionManager!!.authentication != null && !mSessionManager!!.authentication.isDriveAxleAuthenticated) {
            Log.w(LOG_TAG, "Ignoring push message (not Drive Axle " +
                "authenticated)")
            return
        }
        // Any exception in the handlers is logged and swallowed here, for example a failed cast on
        // a missing required field or a non-numeric inbox_count.
        try {
            processMessage(bundle)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Exception while displaying push message", e)
        }
    }


    fun processMessage(bundle: Bundle) {
        // tts is handled separately from type, so one message can both speak and notify, and a
        // message that carries only tts still reaches the unrecognized-type warning.
        val tts = bundle["tts"] as? String
        if (tts != null) {
            Log.d(LOG_TAG, "posting TTSInMotionEvent")
            EventBus.getDefault().post(TTSInMotionEvent(tts))
        }
        val type = bundle["type"] as? String
        if (type != null) {
            when (type) {
                "summary" -> {
                    handleSummary(bundle)
                    return
                }
                "new_transaction" -> {
                    handleNewTransaction(bundle)
                    return
                }
                "load_changed" -> {
                    handleLoadChanged(bundle)
                    return
                }
                "new_rescan_request" -> {
                    handleNewRescan(bundle)
                    return
                }
                "inbox_count" -> {
                    handleInboxCount(bundle)
                    return
                }
            }
        }
        // Reached when type is missing or is not one of the five handled values, because every
        // handled case returns first.
        Log.w(LOG_TAG, "Unrecognized push message type: $type")
    }

    //Posts an event telling listeners that a load has been updated
    fun handleLoadChanged(bundle: Bundle) {
        // The load id is only logged. The cast throws when load_id is absent, so no
        // UpdateLoadsEvent is posted in that case.
        val loadID = bundle["load_id"] as String
        Log.i(LOG_TAG, "Got message for load: $loadID")
        EventBus.getDefault().post(UpdateLoadsEvent())
    }

    /**
     * Alerts for a new message, records the inbox count, notifies listeners and then starts a
     * conversation sync.
     */
    fun handleNewTransaction(bundle: Bundle) {
        Log.d(LOG_TAG, "handleNewTransaction()")
        // Passing true lets a notification for a single unread message open that conversation
        // directly.
        val notification = buildNotification(bundle, true, "Notifications Channel")
        handleSound(bundle, notification)
        showNotification(MESSAGE_NOTIFICATION_ID, notification.build())
        val inboxCount = getInboxCount(bundle)
        // Storing the count here stops a later inbox_count message carrying the same number from
        // alerting again.
        Prefs.setLastInboxCount(applicationContext, inboxCount.toLong())
        EventBus.getDefault().post(MessageArrivedEvent())
        mConversationManager!!.syncForeground(false)
    }

    /**
     * Reacts to a bare count update. The order is: clear on zero, alert on change, and skip when
     * the count is unchanged.
     */
    fun handleInboxCount(bundle: Bundle) {
        val inboxCount = getInboxCount(bundle)
        Log.d(LOG_TAG, "handleInboxCount(): $inboxCount")
        // Zero leaves the stored count as it was. For example, with 3 stored, a 0 clears the
        // notification and a later 3 is then skipped.
        if (inboxCount == 0) {
            clearNotification()
        } else if (inboxCount != Prefs.getLastInboxCount(applicationContext).toInt()) { //Only fire alert if we notice in inbox count change
            // handleSound is not called on this path, so the builder keeps this channel and no
            // sound or priority is set.
            val notification = buildNotification(bundle, true, "Notifications Channel (Low)") //Always low notification
            showNotification(MESSAGE_NOTIFICATION_ID, notification.build())
            Prefs.setLastInboxCount(applicationContext, inboxCount.toLong())
            EventBus.getDefault().post(MessageArrivedEvent())
        } else {
            Log.d(LOG_TAG, "Inbox count matches, so skipping...")
        }
    }

    /**
     * A missing inbox_count gives 0, and "5" gives 5. A non-numeric value makes toIntOrNull return
     * null, the !! throws, and onHandleWork logs the exception.
     */
    fun getInboxCount(bundle: Bundle): Int {
        var inboxCount = 0
        val inboxCountStr = bundle["inbox_count"] as String?
        if (inboxCountStr != null) {
            inboxCount = inboxCountStr.toIntOrNull()!!
        }
        return inboxCount
    }

    fun getTransactionUuid(bundle: Bundle): String? {
        return bundle["transaction_uuid"] as String?
    }

    /**
     * Like a new transaction, but it adds no conversation-detail link and does not update the
     * stored count or sync.
     */
    fun handleSummary(bundle: Bundle) {
        val notification = buildNotification(bundle, false, "Notifications Channel")
        handleSound(bundle, notification)
        showNotification(MESSAGE_NOTIFICATION_ID, notification.build())
        EventBus.getDefault().post(MessageArrivedEvent())
    }

    fun handleNewRescan(bundle: Bundle) {
        // Forcing alert to true and sound to default sends handleSound down the alerting path.
        // default is not one of its named sounds, so it falls back to the system notification
        // sound.
        bundle.putString("alert", "true")
        bundle.putString("sound", "default")
        handleRescan(bundle)

        // Also, let the rescan manager synchronize.
        mRescanManager!!.synchronize()
    }

    /**
     * The channel id set here is what remains only on paths that skip handleSound; on O and later,
     * handleSound replaces it.
     */
    fun buildNotification(bundle: Bundle, addConversationDetail: Boolean, channel: String): NotificationCompat.Builder {
        val banner = bundle["banner"] as String?
        val notification = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(banner)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setChannelId(channel)
        }
        val inboxCount = getInboxCount(bundle)
        // For example, 1 gives "1 new message", 4 gives "4 new messages", and 0 or a missing count
        // gives "New message".
        if (inboxCount > 0) {
            val text = if (inboxCount == 1) "message" else "messages"
            notification.setContentTitle("$inboxCount new $text")
        } else {
            notification.setContentTitle("New message")
        }
        // The badge number is set even when it is 0.
        notification.setNumber(inboxCount)
        val taskStackBuilder = TaskStackBuilder.create(this)
        val msgListIntent = Intent(this, ConversationListActivity::class.java)
        taskStackBuilder.addNextIntent(msgListIntent)
        val transactionUuid = getTransactionUuid(bundle)
        // The detail screen is stacked on top of the list only when exactly one message is unread
        // and a transaction uuid is present; otherwise a tap opens just the list.
        if (addConversationDetail && transactionUuid != null && inboxCount == 1) {
            val msgDetailIntent = Intent(this, ConversationDetailActivity::class.java)
            Log.v(LOG_TAG, "Making a notification to go to transaction " + transactionUuid)
            msgDetailIntent.putExtra("ARG_TRANSACTION_UUID", transactionUuid)
            taskStackBuilder.addNextIntent(msgDetailIntent)
        }
        // Every message notification uses request code 0, so FLAG_CANCEL_CURRENT cancels the
        // earlier pending intent and this one's extras take its place.
        val pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT)
        notification.setContentIntent(pendingIntent)
        return notification
    }

    @SuppressLint("WrongConstant")
    fun handleSound(bundle: Bundle, builder: NotificationCompat.Builder) {
        // Only "true", in any case, counts as an alert; a missing or any other value makes the
        // message silent.
        val isSilent = !(bundle["alert"] as String?).toBoolean()
        var soundName = bundle["sound"] as String?
        Log.d(LOG_TAG, "Alert: ${!isSilent}, $soundName")
        val soundUri: Uri?
        if (!isSilent && soundName != null) {
            // Known names resolve to android.resource URIs for raw files bundled in this package.
            soundUri = when (soundName) {
                "marimba" -> Uri.parse("android.resource://" +
                    packageName + "/" + R.raw.marimba)
                "guitar" -> Uri.parse("android.resource://" +
                    packageName + "/" + R.raw.guitar)
                "echo" -> Uri.parse("android.resource://" +
                    packageName + "/" + R.raw.echo)
                "honk" -> Uri.parse("android.resource://" +
                    packageName + "/" + R.raw.honk)
                "none" -> Uri.parse("android.resource://" +
                    packageName + "/" + R.raw.none)
                else -> // If some unknown sound name is in the payload, fall
                // back to default.
                    getDefaultSound()
            }
        } else if (!isSilent) { //No sound name given, so get default
            soundUri = getDefaultSound()
        } else { //Supposed to be silent
            Log.d(LOG_TAG, "Alert is false, alarm is null")
            soundUri = null
            // Silent messages are therefore built on the channel id ending in "none".
            soundName = "none"
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each sound name gets its own channel because an O channel's sound cannot be changed
            // by the app once created. For example, "guitar" gives "Message Notification Service:
            // guitar", and an alert with no sound name gives the id ending in ": null".
            val channelId = CHANNEL_ID + ": " + soundName
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .build()
            val channel: NotificationChannel
            if (!isSilent) {
                Log.d(LOG_TAG, "High priority notification")
                channel = NotificationChannel(channelId, "Message Notifications, $soundName",
                        NotificationManager.IMPORTANCE_HIGH)
                // An alerting channel vibrates for 300 ms with no delay, except for the "none"
                // sound.
                channel.vibrationPattern = longArrayOf(0, 300)
                if (soundName == "none") {
                    channel.enableVibration(false)
                } else {
                    channel.enableVibration(true)
                }
            } else {
                Log.d(LOG_TAG, "Low priority notification")
                channel = NotificationChannel(channelId, "Message Notifications, $soundName",
                        NotificationManager.IMPORTANCE_LOW)
            }
            // Creating a channel whose id already exists does not change its importance or sound,
            // so the first message for each sound name fixes those settings.
            channel.setSound(soundUri, audioAttributes)
            val notificationManager = getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            builder.setChannelId(channelId)
        } else {
            // Before O, priority, sound and vibration go on the builder itself, and vibration is
            // added only when a sound URI was resolved.
            if (!isSilent) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                Log.d(LOG_TAG, "Set sound on pre oreo")
                builder.setSound(soundUri)
                if (soundUri != null) {
                    builder.setVibrate(longArrayOf(0, 300))
                }
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_LOW)
            }
        }
    }

    /**
     * Falls back to the default ringtone when no notification sound is set; the result can still
     * be null, which means no sound.
     */
    fun getDefaultSound(): Uri? {
        var defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        if (defaultUri == null) {
            defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        }
        return defaultUri
    }

    /**
     * Posting with an id that is already shown replaces that notification.
     */
    fun showNotification(id: Int, notification: Notification) {
        val notificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, notification)
    }

    fun clearNotification() {
        val notificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only the shared message notification is cancelled; rescan notifications keep their own
        // ids.
        notificationManager.cancel(MESSAGE_NOTIFICATION_ID)
    }

    /**
     * Handles a Rescan Request push message.
     */
    fun handleRescan(bundle: Bundle) {
        // rescan_id and banner are required, because their non-null casts throw if either is
        // absent; load_number may be missing.
        val rdrId = bundle["rescan_id"] as String
        Log.d(LOG_TAG, "handleRescan(): $rdrId")
        val loadNumber = bundle["load_number"] as String?
        val banner = bundle["banner"] as String
        val notification = buildRescanNotification(loadNumber, rdrId, banner)
        handleSound(bundle, notification)
        // A non-numeric rescan id falls back to 0. For example, "17" gives id 4113 and "abc" gives
        // 4096, so non-numeric rescans share one notification.
        var i: Int
        try {
            i = rdrId.toInt()
        } catch (e: Exception) {
            i = 0
        }
        showNotification(RESCAN_NOTIFICATION_ID_START + i, notification.build())
    }

    fun buildRescanNotification(loadNumber: String?, id: String, banner: String): NotificationCompat.Builder {
        // With a load number, the formatted rescan-request title is used; otherwise the generic
        // rescan-document title is used.
        var title = getString(R.string.title_rescan_document)
        if (loadNumber != null) {
            val titleFormat = resources.getString(R.string.title_rescan_request)
            title = String.format(titleFormat, loadNumber)
        }

        // Set up pending intents so that when a user clicks the
        // notification, they go to the rescan.
        val taskStackBuilder = TaskStackBuilder.create(this)
        val documentListIntent = Intent(this, DocumentListActivity::class.java)
        taskStackBuilder.addNextIntent(documentListIntent)
        val rdrDetailIntent = Intent(this, RescanRequestDetailActivity::class.java)
        rdrDetailIntent.putExtra(
            "ARG_RESCAN_REQUEST_ID",
            id)
        taskStackBuilder.addNextIntent(rdrDetailIntent)
        // The request code comes from the rescan id, so CANCEL_CURRENT only replaces the pending
        // intent of the same rescan.
        val pendingIntent = taskStackBuilder.getPendingIntent(id.hashCode(),
            PendingIntent.FLAG_CANCEL_CURRENT)
        // The LED uses the led_pending_upload color, on for 400 ms and off for 1000 ms.
        val notification = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(banner)
                .setContentIntent(pendingIntent)
                .setLights(ContextCompat.getColor(this,
                    R.color.led_pending_upload), 400, 1000)
                .setSmallIcon(R.drawable.ic_holo_dark_custom_content_document)
        // On O and later, handleSound later replaces this with its per-sound channel.
        notification.setChannelId("Document Notifications Channel")
        return notification
    }

    companion object {
        /**
         * JobIntentService keys its work queue on this id, so every enqueue for this class must
         * pass the same value.
         */
        private var JOB_ID = 1011
        private var CHANNEL_ID = "Message Notification Service"
        /**
         * One fixed id shared by summary, transaction and inbox-count notifications, so each
         * replaces the last.
         */
        @JvmField
        var MESSAGE_NOTIFICATION_ID = 122
        /**
         * Base for rescan notification ids; handleRescan adds the numeric rescan id to it.
         */
        @JvmField
        var RESCAN_NOTIFICATION_ID_START = 4096
        /**
         * MessagingService queues each data message here, and the work later arrives in
         * onHandleWork on a background thread.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, PushJobIntentService::class.java,
                JOB_ID, work)
        }
    }
}
