/*
 * Hosts a full-screen CoronaView and feeds it data from the Bluetooth LE service. Init registers a
 * receiver for BluetoothLeService broadcasts; each ACTION_DATA_AVAILABLE string is wrapped in an
 * event table and passed to the view. When Global.mBluetoothLeService is already set, a background
 * thread writes "a" to it every two seconds while runThread stays true. A full wake lock is taken
 * in Init and released in onDestroy. onDestroy also unregisters the receiver and clears runThread
 * before destroying the view.
 */
package tw.fenrimex.i_pmap;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ansca.corona.CoronaView;

import java.util.Hashtable;

public class Corona extends Activity {
	String TAG = "CoronaActivity";
	CoronaView mCoronaview;
	Eason_Send_Corona es;
	/**
	 * Shared with the writer thread, which reads it before each write. It is set true only in Init
	 * and cleared in onDestroy, so the loop ends at most about 2 s after the activity is
	 * destroyed.
	 */
	volatile Boolean runThread = false;
	/**
	 * Null means no lock is held. acquireWakeLock and releaseWakeLock test this so that neither
	 * acquires nor releases twice.
	 */
	PowerManager.WakeLock wakeLock = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.newdata);
		Init();
	}
	
	/**
	 * Only ACTION_DATA_AVAILABLE leads to work in mGattUpdateReceiver. The other actions are
	 * matched but do nothing beyond a log line.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		intentFilter
				.addAction(BluetoothDevice.ACTION_UUID);
		return intentFilter;
	}
	
	void Init(){
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		mCoronaview = (CoronaView)findViewById(R.id.corona_view);
		mCoronaview.init("CCtwoLines0418/");
		// The writer starts only if the service was already set when Init ran. If it was null, no
		// writes are sent for the life of this activity.
		if (Global.mBluetoothLeService != null){
			runThread = true;
			es = new Eason_Send_Corona();
			es.start();
		}
		acquireWakeLock();
	}
	@Override
	public void onResume(){
		super.onResume();
		mCoronaview.resume();
	}
	private void acquireWakeLock() { 
		 if (wakeLock == null) { 
		  PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		  // FULL_WAKE_LOCK keeps the screen and CPU on, and ACQUIRE_CAUSES_WAKEUP turns the screen
		  // on when the lock is acquired. The lock is held until onDestroy.
		  wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK 
		    |PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
			  if (wakeLock != null) {
			   wakeLock.acquire();
			   Log.e("Tag", "PostLocationServiceLock"); 
				  }
		   } 
	}
	
	private void releaseWakeLock() { 
		 if (wakeLock != null) { 
		  wakeLock.release(); 
		  // Clearing the field makes a later call a no-op, and it lets acquireWakeLock take a
		  // fresh lock.
		  wakeLock = null; 
		 } 
		}
	@Override
	public void onPause() {
		super.onPause();
		mCoronaview.pause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		// Unregistering before mCoronaview.destroy() means no data event can reach a destroyed
		// view.
		unregisterReceiver(mGattUpdateReceiver);
		runThread = false;
		mCoronaview.destroy();
	}
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
		 Log.e(TAG , "Only gatt, just wait");
		} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
		} else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
		} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
			 Log.e(TAG , "RECV DATA");
			 String data = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
			 // A broadcast without EXTRA_DATA sends nothing. Any exception from building or
			 // sending the event is swallowed.
			 if(data != null){
				 try{
				 	// All four entries are fixed except "ble", which carries the received string.
				 	Hashtable<Object,Object> event = new Hashtable<Object,Object>();
				 	event.put("phase","pause");
				 	event.put("ble",data);
				 	event.put("mode","runing");
				 	event.put("name","pauseEvent");
				 	mCoronaview.sendEvent(event);
				 	Log.e("Eason", data);
				 }catch(Exception e){}
			 }
		 }
		}
	};
	
	/**
	 * Polling writer. The inner catch logs a failed write or an interrupted sleep and keeps
	 * looping, so only clearing runThread ends the loop.
	 */
	class Eason_Send_Corona extends Thread{
		public void run(){
			try {
				while (runThread) {
					try {
						Global.mBluetoothLeService.WriteValue("a");
						sleep(2000);
					} catch (Exception ex) {
						Log.e("", ex.getMessage());
					}
				}
			} catch (Exception ee) {
				Log.e("TAG", ee.getMessage());
			}
		}
	}
}
