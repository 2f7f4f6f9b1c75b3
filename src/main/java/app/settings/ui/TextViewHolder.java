/*
 * Wraps a row whose root view is itself a TextView; the constructor casts it once and setText
 * writes to it.
 */
package app.settings.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class TextViewHolder extends RecyclerView.ViewHolder {

	private TextView text;
	
	public TextViewHolder(View itemView) {
		super(itemView);
		findTextView(itemView);
	}

    private void findTextView(View itemView) {
        text = (TextView)itemView;
	}
	
	public void setText(String text){
		this.text.setText(text);
	}
	
}
