/*
 * Main screen. It lists saved history files newest first, runs a popup that scans for, connects to
 * and disconnects from a Bluetooth LE device, and opens Corona for new data. onCreate calls Init,
 * which binds BluetoothLeService through Global.mServiceConnection; then setBluebooth, which asks
 * to enable the adapter; then dolistener, which wires the clicks. The popup is built the first
 * time the Bluetooth icon is clicked. Discovery results arrive in toothReceiver and fill
 * List_Device, and tapping a row connects through Global.mBluetoothLeService. The static
 * currentDevice keeps the connection state across activity instances and drives the icon and the
 * button visibility.
 */
package tw.fenrimex.i_pmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends Activity {

	TextView txv_SelectDevice, txv_papa_selectDevice, txv_papa_toback,
			txv_papa_delete;
	Button btn_papa_scan, btn_papaDisconnect, btn_newData, btn_Ptint,
			btn_Exit;
	ImageView img_bluetooth, img_papa_delete, img_papa_Close;
	PopupWindow mPopupWindow;
	ProgressDialog searchwait;
	/**
	 * lsvClick is false while a delete dialog is open, so short clicks are ignored until either
	 * dialog button resets it.
	 */
	Boolean lsvClick = true, modeDelete = false;
	BluetoothAdapter mBluetoothAdapter;
	ListView lsv_history;
	ListView lsv_popur;
	/**
	 * Backs the popup device list. Each change is shown by setting a new EasonAdapter on lsv_popur
	 * rather than notifying the old one.
	 */
	List<DeviceInfo> List_Device;
	/**
	 * Static, so it outlives this activity instance. It is set only after connect() succeeds and
	 * cleared by the disconnect button.
	 */
	public static DeviceInfo currentDevice;
	LinearLayout lin_papa_blue, lin_papa_add, lin_papa_delete;
	private final static int REQUEST_ENABLE_BT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		Init();
		setBluebooth();
		dolistener();
	}

	void Init() {
		List_Device = new ArrayList<DeviceInfo>();
		img_bluetooth = (ImageView) findViewById(R.id.img_bluetooth);
		if (currentDevice != null) {
			img_bluetooth.setImageResource(R.drawable.btn_ble_on);
		} else {
			img_bluetooth.setImageResource(R.drawable.btn_ble_off);
		}
		btn_newData = (Button) findViewById(R.id.btn_new);
		// BIND_AUTO_CREATE creates the service if it is not running. The boolean result is only
		// logged, and onDestroy unbinds with the same connection object.
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		Log.d("TAG", "Try to bindService="
				+ bindService(gattServiceIntent, Global.mServiceConnection,
						BIND_AUTO_CREATE));
		lsv_history = (ListView) findViewById(R.id.lsv_history);

	}

	void dolistener() {
		img_bluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopupWindowInstance();
				IntentFilter filter = new IntentFilter(
						BluetoothDevice.ACTION_FOUND);
				// Each time the popup opens, toothReceiver is registered for ACTION_FOUND.
				// papaWindowClose is the only place that unregisters it.
				registerReceiver(toothReceiver, filter);
				// With no device connected, the old scan results are dropped so the list starts
				// empty. When a device is connected, the previous list is kept.
				if (currentDevice == null) {
					List_Device = new ArrayList<DeviceInfo>();
					lsv_popur.setAdapter(new EasonAdapter(MainActivity.this,
							(ArrayList<DeviceInfo>) List_Device));
				}
				mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});

		btn_newData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Corona.class);
				MainActivity.this.startActivity(intent);
			}
		});

		lsv_history.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				if (lsvClick) {
					Lsv_History_Btn btn = (Lsv_History_Btn) lsv_history
							.getItemAtPosition(pos);
					Intent intent = new Intent(MainActivity.this,
							ShowHistory.class);
					intent.putExtra("ShowName", btn.getShowName());
					intent.putExtra("FileName", btn.getFileName());
					startActivity(intent);
				}
			}
		});

		lsv_history.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int pos, long arg3) {
				// Cleared before the dialog is built, so a click reported after this long press
				// does not open ShowHistory.
				lsvClick = false;
				AlertDialog.Builder ad = new AlertDialog.Builder(
						MainActivity.this);
				ad.setTitle("Delete");
				ad.setMessage("Do you want to delete this data ?");
				ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// pos was captured when the long press happened. The row at that position
						// is deleted from disk, then the list is rebuilt from the directory.
						Lsv_History_Btn btn = (Lsv_History_Btn) lsv_history
								.getItemAtPosition(pos);
						File file = new File(btn.getPath());
						file.delete();
						setLsv_History();
						lsvClick = true;
					}
				});

				ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						lsvClick = true;
					}
				});
				// Not cancelable, so the dialog can only close through OK or Cancel, and both of
				// them reset lsvClick.
				ad.setCancelable(false);
				ad.show();
				return false;
			}
		});

	}

	/**
	 * Rebuilds the history list from every file in the private "data" directory, one row per file.
	 * Rows are sorted by file name in descending order, so with equal-length digit names the
	 * largest, latest timestamp comes first.
	 */
	void setLsv_History() {
		List<Lsv_History_Btn> history_Btns = new ArrayList<Lsv_History_Btn>();
		File dir = getDir("data", Context.MODE_PRIVATE);
		File mediaInDir[] = dir.listFiles();
		for (int i = 0; i < mediaInDir.length; i++) {
			// Example: file "150418093015" becomes "20150418093015" and is shown as "2015/04/18
			// 09:30:15". A name shorter than 12 characters makes StringtoDateTime throw
			// StringIndexOutOfBoundsException.
			String ShowName = StringtoDateTime("20" + mediaInDir[i].getName());
			Lsv_History_Btn bt = new Lsv_History_Btn(ShowName,
					mediaInDir[i].getName(), mediaInDir[i].getPath());
			history_Btns.add(bt);
		}
		Collections.sort(history_Btns, new Comparator<Lsv_History_Btn>() {
			public int compare(Lsv_History_Btn object1, Lsv_History_Btn object2) {
				// Comparing object2 to object1 reverses the natural String order.
				return object2.getFileName().compareTo(object1.getFileName());
			}
		});
		lsv_history.setAdapter(new Lsv_History_SetView(MainActivity.this,
				(ArrayList<Lsv_History_Btn>) history_Btns));
		lsv_history.setTextFilterEnabled(true);
	}

	/**
	 * Slices fixed positions 0-4, 4-6, 6-8, 8-10, 10-12 and 12-14, so the input needs at least 14
	 * characters. Anything past the fourteenth is ignored.
	 */
	String StringtoDateTime(String name) {
		return (name.substring(0, 4) + "/" + name.substring(4, 6) + "/"
				+ name.substring(6, 8) + " " + name.substring(8, 10) + ":"
				+ name.substring(10, 12) + ":" + name.substring(12, 14));
	}

	void setBluebooth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device with no Bluetooth adapter returns null here and skips the request without any
		// message.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	BroadcastReceiver toothReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null) {
				Log.e(device.getName(), device.getAddress());
				DeviceInfo dInfo = new DeviceInfo(device.getName(),
						device.getAddress());
				Boolean addDevice = true;
				// Matches on MAC only, so a device reported again, even under a different name, is
				// not added twice.
				for (DeviceInfo df : List_Device) {
					if (df.GetMAC().equals(dInfo.GetMAC())) {
						addDevice = false;
					}
				}
				if (addDevice) {
					List_Device.add(dInfo);
					lsv_popur.setAdapter(new EasonAdapter(MainActivity.this,
							(ArrayList<DeviceInfo>) List_Device));

				}
			}
			// The first ACTION_FOUND broadcast, even one without a device, ends the search dialog
			// early.
			if (searchwait != null && searchwait.isShowing()) {
				// removeCallbacks(null) removes nothing, so the 5-second timeout runnable still
				// fires later. That is harmless because it checks its own dialog first.
				Nofoundhandler.removeCallbacks(null);
				searchwait.dismiss();
			}
		}
	};

	/**
	 * Created when the activity is constructed on the main thread, so the timeout runnable runs on
	 * the UI thread.
	 */
	Handler Nofoundhandler = new Handler();

	/**
	 * Does nothing unless the adapter is present and enabled. Otherwise it starts discovery, shows
	 * a progress dialog, and schedules its dismissal 5000 ms later.
	 */
	void search() {
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.startDiscovery();
			// The final local lets each timeout runnable check only its own dialog. The searchwait
			// field lets toothReceiver dismiss the newest one.
			final ProgressDialog wait = searchwait = new ProgressDialog(MainActivity.this);
			searchwait.setMessage("Searching...");
			searchwait.setCanceledOnTouchOutside(false);
			Nofoundhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (wait.isShowing())
						wait.dismiss();
				}
			}, 5000);
			searchwait.show();

		}
	}

	/**
	 * The first call builds the popup. Later calls dismiss it and sync the disconnect button with
	 * currentDevice, and the caller then shows it again.
	 */
	private void getPopupWindowInstance() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			if (btn_papaDisconnect != null) {
				if (currentDevice != null) {
					btn_papaDisconnect.setVisibility(View.VISIBLE);
				} else {
					btn_papaDisconnect.setVisibility(View.GONE);
				}
			}
		} else {
			init_PopuptWindow();
		}
	}

	void init_PopuptWindow() {
		Log.e("Tag", "init_PopuptWindow");
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View popupWindow = mLayoutInflater.inflate(R.layout.popurwindow, null);
		Dp_Px.convertDpToPixel(600, MainActivity.this);
		mPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		txv_SelectDevice = (TextView) popupWindow
				.findViewById(R.id.txv_papa_devicename);
		btn_papaDisconnect = (Button) popupWindow
				.findViewById(R.id.btn_papa_disconnect);
		img_papa_Close = (ImageView) popupWindow.findViewById(R.id.img_papa_back);
		btn_papa_scan = (Button) popupWindow.findViewById(R.id.btn_papa_scan);
		lsv_popur = (ListView) popupWindow.findViewById(R.id.lsv_papa);
		txv_papa_toback = (TextView) popupWindow.findViewById(R.id.txv_toback);

		// Resets the popup and main-screen views to the not-connected state. The disconnect is
		// skipped when the service is null, but currentDevice is still cleared.
		btn_papaDisconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if (Global.mBluetoothLeService != null)
						Global.mBluetoothLeService.disconnect();
					currentDevice = null;
					btn_newData.setVisibility(View.GONE);
					img_bluetooth.setImageResource(R.drawable.btn_ble_off);
					btn_papa_scan.setVisibility(View.VISIBLE);
					txv_papa_toback.setVisibility(View.GONE);
					btn_papaDisconnect.setVisibility(View.GONE);
					txv_SelectDevice.setText("");
				} catch (Exception e) {
				}
			}

		});
		img_papa_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				papaWindowClose();
			}
		});
		btn_papa_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				search();
			}
		});
		// Shares List_Device with toothReceiver, which keeps adding to the same list while the
		// popup is open.
		lsv_popur.setAdapter(new EasonAdapter(MainActivity.this,
				(ArrayList<DeviceInfo>) List_Device));
		lsv_popur.setTextFilterEnabled(true);
		lsv_popur.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id) {
				// The device is recorded only once connect() succeeds. On failure it is removed from
				// the list.
				DeviceInfo device = List_Device.get(pos);
				try {
					if (Global.mBluetoothLeService != null) {
						Boolean ok = Global.mBluetoothLeService
								.connect(device.GetMAC());
						// On success the popup switches to connected mode: the name is shown, scan
						// is hidden, disconnect is shown, and the new-data button appears on the
						// main screen.
						if (ok) {
							currentDevice = device;
							Thread.sleep(500);
							txv_SelectDevice.setText(currentDevice.GetName());
							btn_newData.setVisibility(View.VISIBLE);
							img_bluetooth.setImageResource(R.drawable.btn_ble_on);
							btn_papa_scan.setVisibility(View.GONE);
							txv_papa_toback.setVisibility(View.VISIBLE);
							btn_papaDisconnect.setVisibility(View.VISIBLE);
						} else {
							List_Device.remove(device);
							lsv_popur.setAdapter(new EasonAdapter(
									MainActivity.this,
									(ArrayList<DeviceInfo>) List_Device));
						}
					}
				} catch (Exception e) {
					// Any exception from connect or the view updates shows this toast and leaves
					// the device in the list. If the service is null, the tap does nothing.
					Toast.makeText(MainActivity.this,
							"The device cannot connect. ", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	void papaWindowClose() {
		Log.e("Tag", "papaWindowClose");
		// Pairs with the registration made when the Bluetooth icon is clicked. The close button
		// exists only after that click, so a registration is in place.
		unregisterReceiver(toothReceiver);
		mPopupWindow.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so deletions and new files saved in other
		// activities appear.
		setLsv_History();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the binding made in Init, which can let the service stop if nothing else is
		// bound to it.
		unbindService(Global.mServiceConnection);
	}
}
