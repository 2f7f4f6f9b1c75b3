/*
 * Compound view that inflates the sync-failed layout into itself and forwards clicks on its fix
 * button to a replaceable listener.
 */
package ui.fitsync

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.my.hi.steps.R

class FitSyncFailedView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read at click time, so it can be set after construction; while it is null, clicks do
     * nothing.
     */
    var listener: View.OnClickListener? = null

    init {
        // attachToRoot true adds the inflated views as children of this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_google_fit_sync_failed, this, true)
        findViewById<MaterialButton>(R.id.fixBtn).setOnClickListener { listener?.onClick(it) }
    }

}
