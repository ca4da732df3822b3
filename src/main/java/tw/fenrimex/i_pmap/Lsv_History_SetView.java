/*
 * Shows each Lsv_History_Btn as a single text row holding its show name.
 */
package tw.fenrimex.i_pmap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the history list: each recording's show name.
 */
public class Lsv_History_SetView extends ArrayAdapter<Lsv_History_Btn> {

	public Lsv_History_SetView(Context context, ArrayList<Lsv_History_Btn> buttons) {
		// With no field id, the base class needs the root of lsv_item_history to be a TextView,
		// and the cast in getView relies on that too.
		super(context, R.layout.lsv_item_history, buttons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getShowName());
		return row;
	}
}
