/*
 * Turns broadcasts from BluetoothLeService into shared Global state. The link counts as connected
 * only once services are discovered, not on a bare GATT connect, and a disconnect clears that
 * flag. Each data broadcast replaces the last received string.
 */
package tw.fenrimex.i_pmap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Receiver extends BroadcastReceiver {
	String TAG ="Receiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
			Log.e(TAG,"Only gatt, just wait");
		}
        else if(BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
        	Global.mConnected = false;
        }
        else if(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
        	 Global.mConnected = true;
        	 Log.e(TAG,"In what we need");
        }
        else if(BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
        	Log.e(TAG,"RECV DATA");
        	String m = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
        	// A missing data extra leaves the earlier ReturnValue unchanged rather than clearing
        	// it.
        	if(m!=null) {
        		Global.ReturnValue = m;
			}
        }
	}

}
