/*
 * Holder for a list row with no content to bind.
 */
package app.settings.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
	
	public EmptyViewHolder(View itemView) {
		super(itemView);
	}
}
