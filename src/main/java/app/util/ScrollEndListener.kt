/*
 * Calls a registered callback when a linear RecyclerView scrolls within threshold items of its
 * end.
 */
package app.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollEndListener(private val threshold: Int) : RecyclerView.OnScrollListener() {
    private var onEndReached: (() -> Unit)? = null

    fun setOnEndReached(callback: (() -> Unit)?) {
        this.onEndReached = callback
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val lastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
        // Example: 50 items with position 45 last visible leaves 4, so a threshold of 5 fires the
        // callback; it fires again on each further scroll event while that close.
        val itemsRemaining = layoutManager.itemCount - lastVisibleItemPos - 1
        if (itemsRemaining <= threshold) onEndReached?.invoke()
    }
}
