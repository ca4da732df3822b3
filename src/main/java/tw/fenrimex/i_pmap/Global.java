package tw.fenrimex.i_pmap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * State shared by the activities and the Receiver: the BLE link state, the last value the device
 * sent, and the bound BluetoothLeService.
 */
public class Global {
	/**
	 * These statics live as long as the process, so tests reset them before each run.
	 */
	public static boolean mConnected = false;
	public static String ReturnValue;
	public static BluetoothLeService mBluetoothLeService;

	public static final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this only when the service is lost unexpectedly. Callers must check
			// for null.
			mBluetoothLeService = null;
		}
	};
}
