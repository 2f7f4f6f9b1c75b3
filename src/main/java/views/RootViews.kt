package views

import android.app.Activity
import android.view.View

/**
 * Finds the content root of an activity, the view that snackbars are attached to.
 */
object RootViews {
    fun find(activity: Activity): View? = activity.findViewById(android.R.id.content)
}
