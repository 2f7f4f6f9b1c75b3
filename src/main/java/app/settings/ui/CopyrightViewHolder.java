package app.settings.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.hi.steps.R;

import java.text.NumberFormat;
import java.util.Calendar;

public class CopyrightViewHolder extends RecyclerView.ViewHolder {

	private Context context;
	
	public CopyrightViewHolder(View itemView, Context context) {
		super(itemView);
		this.context = context;
		bindCopyright(itemView);
	}
	
	private void bindCopyright(View itemView) {
    	int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        TextView copyrights = (TextView) itemView.findViewById(R.id.copyrights);
        String copyrightFormat = context.getString(R.string.copyrights);
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
    	numberFormat.setGroupingUsed(false);
    	// Swaps the literal 2015 for its locale integer form without grouping separators, then
    	// formats with the current year as the only argument.
    	String copyrightFormat2k = copyrightFormat.replace("2015", numberFormat.format(2015L));
        String copyrightText = String.format(copyrightFormat2k, currentYear);
        copyrights.setText(copyrightText);
	}
	
}
