/*
 * Shows hours-of-service clock rows inside a container view and keeps their values updated on a
 * Handler timer while the updater is active. start registers this object as a DriverStatusManager
 * callback, draws the detector's current HOS data and stops a running HOS service, noting that it
 * did so. Each updateStatus call rebuilds the rows through showItems, while refresh rewrites only
 * the value text of existing rows every REFRESH_INTERVAL and then schedules itself again. finish
 * cancels the pending refresh, unregisters the callback and restarts the HOS service only if start
 * had stopped it.
 */
package com.tordevio.app.geotab

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tordevio.app.Application
import com.tordevio.app.R
import com.tordevio.app.dashboard.HOSFragment
import com.tordevio.app.geotab.event.RequestClocksEvent
import com.tordevio.app.inmotion.DriverStatusManager
import com.tordevio.app.inmotion.HOSInfo
import com.tordevio.app.inmotion.InMotionDetector
import com.tordevio.app.payroll.PaycheckHelper
import com.tordevio.sdk.loads.dao.LineItem
import com.tordevio.sdk.util.inject.InjectingApplication

import de.greenrobot.event.EventBus

import javax.inject.Inject

import kotlin.jvm.JvmField

class HOSUpdater(val application: Application, val container: ViewGroup, private val mHandler: Handler) : DriverStatusManager.Callback {

    private val LOG_TAG: String = javaClass.canonicalName
    private val mInflater: LayoutInflater
    /**
     * Set by objectGraph.inject in init; start, refresh and finish dereference it with !!, so they
     * throw if injection leaves it null.
     */
    @Inject @JvmField var mInMotionDetector: InMotionDetector? = null
    /**
     * True only after start stopped a running HOS service, so finish restarts only a service that
     * this instance stopped.
     */
    private var mStoppedHOS: Boolean = false
    private lateinit var mRefreshValues: Runnable

    init {
        mInflater = application.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        (application as InjectingApplication).objectGraph.inject(this)

        // One Runnable instance is kept so that removeCallbacks can cancel exactly the pending
        // refresh before each new post.
        mRefreshValues = Runnable {refresh() }
    }

    override fun updateStatus(drivingStatus: Boolean?, info: HOSInfo?) {
        if (info != null) {
            Log.d(LOG_TAG, "updateStatus(): HOSInfo.State: " + info.state)
        } else {
            Log.d(LOG_TAG, "updateStatus(): HOSInfo is null")
        }
        showItems(info)
    }

    fun showItems(hosInfo: HOSInfo?) {
        Log.d(LOG_TAG, "showItems: HOS is running: " + application.isHOSActivityRunning())
        // Rows appear only for CURRENT data with at least one item; null info, a null or empty
        // item list, or any other state hides the container.
        if (hosInfo != null && hosInfo.hosItems != null && hosInfo.hosItems.size > 0 &&
                hosInfo.state == HOSInfo.State.CURRENT) {
            container.visibility = View.VISIBLE
            // Old rows are cleared so that repeated status updates replace the rows instead of
            // appending to them.
            container.removeAllViews()
            for (item in hosInfo.hosItems) {
                if (LineItem.Type.UNKNOWN.toString() == item.valueType) {
                    continue
                }
                val entry = mInflater.inflate(R.layout.list_item_clock, container, false) as ViewGroup
                val label = entry.findViewById<TextView>(R.id.item_label)
                label.text = PaycheckHelper.formatLabel(item)
                label.setTextColor(container.resources.getColor(R.color.inmotion_hos_label))

                val value = entry.findViewById<TextView>(R.id.item_value)
                value.text = PaycheckHelper.formatValue(item)
                value.setTextColor(container.resources.getColor(R.color.inmotion_lock_foreground))
                container.addView(entry)
            }
            // Removing the pending refresh before posting keeps only one refresh from this
            // runnable queued at a time.
            mHandler.removeCallbacks(mRefreshValues)
            mHandler.postDelayed(mRefreshValues, HOSFragment.REFRESH_INTERVAL.toLong())
        } else {
            Log.d(LOG_TAG, "Hiding HOS")
            container.visibility = View.GONE
        }
    }

    fun refresh() {
        Log.d(LOG_TAG, "refreshValues()")
        val hos = mInMotionDetector!!.hos

        if (container == null) {
            Log.d(LOG_TAG, "HOS container is null")
            return
        }

        // Posts a RequestClocksEvent on the default EventBus, but only while the HOS activity is
        // running.
        if (application.isHOSActivityRunning()) {
            EventBus.getDefault().post(RequestClocksEvent())
        }

        val count = container.childCount
        // Updates rows in place by index over the items that showItems gives rows, so UNKNOWN
        // items are left out here as well.
        val items = hos?.hosItems?.filter { LineItem.Type.UNKNOWN.toString() != it.valueType }
        // Only the text of rows that already exist changes here. For example, with 3 rows and 2
        // non-UNKNOWN items, rows 0 and 1 are updated and row 2 keeps its old value. If hos is
        // null, no row changes, but the refresh is still scheduled again.
        for (i in 0..count - 1) {
            val row = container.getChildAt(i)
            if (items != null && items.size > i) {
                val item = items[i]
                val value = row.findViewById<TextView>(R.id.item_value)
                value.text = PaycheckHelper.formatValue(item)
                row.invalidate()
            }
        }
        // Because refresh posts itself again, it repeats every REFRESH_INTERVAL until finish
        // removes it.
        mHandler.removeCallbacks(mRefreshValues)
        mHandler.postDelayed(mRefreshValues, HOSFragment.REFRESH_INTERVAL.toLong())
    }

    fun start() {
        // After this registration, status changes reach updateStatus, so finish must call
        // removeCallback.
        mInMotionDetector!!.driverStatusManager.addCallback(this, "HOSUpdater")
        showItems(mInMotionDetector!!.hos)
        if (application.isHOSServiceRunning()) {
            application.stopHOSService()
            mStoppedHOS = true
        }
    }

    fun finish() {
        // The refresh loop is cancelled first so that no refresh runs after the updater is torn
        // down.
        mHandler.removeCallbacks(mRefreshValues)
        mInMotionDetector!!.driverStatusManager.removeCallback(this)
        if (mStoppedHOS) {
            application.startHOSService()
        }
    }
}
