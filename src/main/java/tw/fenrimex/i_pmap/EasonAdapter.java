/*
 * Shows each DeviceInfo as a row, with its name in the large text and its MAC in the small one.
 */
package tw.fenrimex.i_pmap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the device popup: the device name above its MAC.
 */
public class EasonAdapter extends ArrayAdapter<DeviceInfo> {

	public EasonAdapter(Context context, ArrayList<DeviceInfo> devices) {
		super(context, R.layout.lsv_item, R.id.txv_item_big, devices);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row and fills txv_item_big from toString(); the
		// name set next replaces that text.
		View row = super.getView(position, convertView, parent);
		DeviceInfo device = getItem(position);
		((TextView) row.findViewById(R.id.txv_item_big)).setText(device.GetName());
		((TextView) row.findViewById(R.id.txv_item_small)).setText(device.GetMAC());
		return row;
	}
}
