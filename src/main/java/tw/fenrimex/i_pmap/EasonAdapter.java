package tw.fenrimex.i_pmap;

import android.content.Context;
import android.view.LayoutInflater;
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
		super(context, R.layout.lsv_item, devices);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.lsv_item, parent, false);
		}
		DeviceInfo device = getItem(position);
		((TextView) convertView.findViewById(R.id.txv_item_big)).setText(device.GetName());
		((TextView) convertView.findViewById(R.id.txv_item_small)).setText(device.GetMAC());
		return convertView;
	}
}
