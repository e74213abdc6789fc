/*
 * Displays one difficult maneuver as a row. It inflates list_item_maneuver into itself and keeps
 * references to the status button, the icon and the description text, which setManeuver fills in.
 * Tapping either the button or the row posts a DifficultManeuverSelectedEvent for that maneuver on
 * the default EventBus. The status sets the button label, and AVOID and IGNORE also turn the icon
 * grey.
 */
package com.tordevio.app.loads

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tordevio.app.R
import com.tordevio.app.loads.event.DifficultManeuverSelectedEvent
import com.tordevio.app.routing.DifficultManeuver

import de.greenrobot.event.EventBus

import kotlin.jvm.JvmOverloads

class ManeuverView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyle: Int = 0,
                                             defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyle, defStyleRes) {

    var button: Button
    var icon: ImageView
    var description: TextView

    init {
        // Inflating with this view as the root attaches the children, which the findViewById calls
        // below rely on.
        LinearLayout.inflate(context, R.layout.list_item_maneuver, this)
        button = findViewById<Button>(R.id.maneuver_status)
        icon = findViewById<ImageView>(R.id.maneuver_icon)
        description = findViewById<TextView>(R.id.maneuver_text)
        orientation = LinearLayout.VERTICAL
    }

    fun setManeuver(maneuver: DifficultManeuver, status: DifficultManeuver.Type) {
        description.text = maneuver.description
        // The button and the whole row post the same event, so a tap anywhere on the row has the
        // same effect.
        button.setOnClickListener {
            EventBus.getDefault().post(DifficultManeuverSelectedEvent(maneuver))
        }
        setOnClickListener {
            EventBus.getDefault().post(DifficultManeuverSelectedEvent(maneuver))
        }

        when (status) {
            DifficultManeuver.Type.VIEW -> button.text = "View"
            DifficultManeuver.Type.AVOID -> {
                button.text = "Avoided"
                // A saturation of 0 removes all colour, so the icon is drawn in greyscale.
                icon.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
            }
            DifficultManeuver.Type.IGNORE -> {
                button.text = "Ignored"
                icon.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
            }
        }
    }
}
