/*
 * Inflates a row of five share buttons and passes each tap to a callback that the host assigns.
 * The fragment itself holds no share logic.
 */
package app.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.my.hi.steps.R

/**
 * The bar of share buttons under a popup; each button calls the action its host set.
 */
class ShareButtonsFragment : Fragment() {
    /**
     * Each action stays null until the host sets it, and a tap while it is null does nothing. The
     * listeners read these fields at tap time, so setting an action after the view exists still
     * takes effect.
     */
    var onWhatsappClick: (() -> Unit)? = null
    var onTwitterClick: (() -> Unit)? = null
    var onFacebookClick: (() -> Unit)? = null
    var onInstagramClick: (() -> Unit)? = null
    var onMoreClick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_share_buttons, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.share_whatsapp).setOnClickListener { onWhatsappClick?.invoke() }
        view.findViewById<View>(R.id.share_twitter).setOnClickListener { onTwitterClick?.invoke() }
        view.findViewById<View>(R.id.share_facebook).setOnClickListener { onFacebookClick?.invoke() }
        view.findViewById<View>(R.id.share_instagram).setOnClickListener { onInstagramClick?.invoke() }
        view.findViewById<View>(R.id.share_more).setOnClickListener { onMoreClick?.invoke() }
    }
}
