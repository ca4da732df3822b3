/*
 * Keeps one GATT client at a time and reports its life as broadcasts. connect opens the client,
 * and the callback then broadcasts the connection and starts discovery. Discovery picks a
 * notifying and a writable characteristic, turns notifications on, and broadcasts each notified
 * value as a string extra. WriteValue acts only once discovery has picked a writable
 * characteristic, and a disconnect closes the client and broadcasts the loss.
 */
package tw.fenrimex.i_pmap;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * The BLE link to the measuring device. It broadcasts the GATT state and the device's data under
 * the action names that Receiver and Corona listen for. The device's service is not named, so
 * data comes from the first characteristic that can notify, and WriteValue writes to the first
 * one that can be written.
 */
public class BluetoothLeService extends Service {
	/**
	 * Receivers match these actions by their literal text, so changing one stops delivery.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	/**
	 * Writing ENABLE_NOTIFICATION_VALUE to this descriptor asks the device itself to send
	 * notifications.
	 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Null from each connect until discovery finds a writable characteristic; while it is null,
	 * WriteValue does nothing.
	 */
	private BluetoothGattCharacteristic mWriteCharacteristic;

	/**
	 * Hands whoever binds the service object itself, so callers invoke its methods directly.
	 */
	public class LocalBinder extends Binder {
		BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// The result of discovery arrives later in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A closed client cannot be reused, so a later connect builds a new one.
				gatt.close();
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Services and characteristics are walked in the order the stack reports them, and the
			// first match of each kind is kept. With a read-only, a notifying and a writable
			// characteristic, the first is skipped and the other two are picked; one
			// characteristic can fill both roles.
			BluetoothGattCharacteristic notify = null, write = null;
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					int properties = c.getProperties();
					if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						notify = c;
					}
					if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						write = c;
					}
				}
			}
			mWriteCharacteristic = write;
			if (notify != null) {
				// The local switch only lets the stack pass notifications up; the descriptor write
				// tells the device to send them, and without that descriptor only the local switch
				// is set.
				gatt.setCharacteristicNotification(notify, true);
				BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
				if (config != null) {
					config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(config);
				}
			}
			// Sent whatever the status, and whether or not anything was found.
			sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// The bytes become a string in the platform charset, so the bytes of "12,34" arrive as
			// "12,34".
			intent.putExtra(EXTRA_DATA, new String(characteristic.getValue()));
			sendBroadcast(intent);
		}
	};

	/**
	 * Starts a GATT connection to the device with this MAC; a malformed MAC throws. Returns false
	 * when Bluetooth is off, since no connection can start then.
	 */
	public boolean connect(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return false;
		}
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// Closing the previous client first keeps only one open.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mWriteCharacteristic = null;
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	/**
	 * The loss comes back through onConnectionStateChange, which closes the client and broadcasts.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void WriteValue(String value) {
		if (mWriteCharacteristic != null) {
			mWriteCharacteristic.setValue(value);
			mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
		}
	}
}
