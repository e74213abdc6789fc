/*
 * Receives Firebase messages and tokens. Each data message is copied key by key into an Intent's
 * extras and queued on PushJobIntentService for background handling. A new token is stored through
 * MessageSubscriptionManager, and a RequestVerifyEvent is then posted on the default EventBus.
 */
package com.tordevio.app.push

import android.content.Intent
import android.util.Log

import com.tordevio.sdk.auth.event.RequestVerifyEvent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import de.greenrobot.event.EventBus

class MessagingService : FirebaseMessagingService() {
    private val LOG_TAG = MessagingService::class.java.canonicalName

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(LOG_TAG, "From: " + remoteMessage.from)
        if (remoteMessage.data != null) {
            val intent = Intent()
            for (entry in remoteMessage.data) {
                Log.d(LOG_TAG, "Data: " + entry.key + ", " + entry.value)
                // Every payload value is put as a String extra, which matches the String casts
                // PushJobIntentService uses when it reads them.
                intent.putExtra(entry.key, entry.value)
            }
            intent.putExtra("dummy", "value") //NPE Bundle.get if empty.
            PushJobIntentService.enqueueWork(this, intent)
        }
    }

    /**
     * Called when a new FCM token is issued. Stores the token and requests
     * a new verification.
     */
    override fun onNewToken(fcmToken: String) {
        super.onNewToken(fcmToken)
        Log.d(LOG_TAG, "Received new FCM token: " + fcmToken)
        MessageSubscriptionManager.saveToken(this, fcmToken)
        EventBus.getDefault().post(RequestVerifyEvent())
    }
}
