/*
 * Drives the app under Robolectric through start-up and the Bluetooth checks, the history list,
 * deleting and opening recordings, scanning for and connecting to a device, and the data path from
 * BluetoothLeService through the receiver into the Corona view. setUp resets the shared statics
 * and routes binding to a real service instance. Helpers play the user, the launcher and the
 * device, and idle the main looper wherever broadcasts or dialog buttons wait in its queue.
 */
package tw.fenrimex.i_pmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * A well-formed address, so getRemoteDevice accepts it; gatt() finds the clients opened to it
	 * by this address.
	 */
	static final String MAC = "00:11:22:33:44:55";
	Application app;
	BluetoothAdapter adapter;
	BluetoothLeService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Static fields can keep values from an earlier test, so each is reset before the next one
		// starts.
		MainActivity.currentDevice = null;
		Global.mBluetoothLeService = null;
		Global.mConnected = false;
		Global.ReturnValue = null;
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth starts on, so start-up asks for nothing unless a test turns it off.
		shadowOf(adapter).setEnabled(true);
		service = Robolectric.setupService(BluetoothLeService.class);
		// Any bindService for BluetoothLeService now receives this instance's binder, so
		// Global.mBluetoothLeService becomes the object the test holds.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
	}

	// Launches the app as Android's launcher does.
	MainActivity start() {
		// The launch intent carries the MAIN action and LAUNCHER category; setup() then runs the
		// activity through create, start and resume.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/**
	 * History names are read as yyMMddHHmmss, e.g. 140418093005 shows as 2014/04/18 09:30:05;
	 * createNewFile fails on a duplicate name.
	 */
	File record(String name) throws Exception {
		File file = new File(app.getDir("data", Context.MODE_PRIVATE), name);
		assertTrue(file.createNewFile());
		return file;
	}

	void idle() {
		// Broadcasts and posted messages wait in the main looper's queue, and this runs every one
		// that is due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	int icon(MainActivity activity) {
		return shadowOf(activity.img_bluetooth.getDrawable()).getCreatedFromResId();
	}

	View popup(MainActivity activity) {
		activity.img_bluetooth.performClick();
		// Clicking the icon shows a popup window, whose content view holds the scan list and
		// buttons.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	void find(String mac, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		// Plays discovery by sending the ACTION_FOUND broadcast with the named device, as the
		// system does.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	// Opens the popup, scans, finds the device and taps it.
	View connect(MainActivity activity) {
		View popup = popup(activity);
		popup.findViewById(R.id.btn_papa_scan).performClick();
		find(MAC, "Meter");
		ListView devices = popup.findViewById(R.id.lsv_papa);
		// The device just found is the only row, so position 0 taps it.
		devices.performItemClick(null, 0, 0);
		return popup;
	}

	BluetoothGatt gatt() {
		List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts();
		// Each connect opens a new client, so the last one is the current link.
		return gatts.get(gatts.size() - 1);
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	int visibility(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	@Test
	public void startBindsServiceAndShowsBluetoothOff() throws Exception {
		// One file gives one history row, and with Bluetooth on nothing else is launched.
		record("140418093005");
		MainActivity activity = start();
		assertSame(service, Global.mBluetoothLeService);
		assertEquals(R.drawable.btn_ble_off, icon(activity));
		assertEquals(1, activity.lsv_history.getCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void startAsksToEnableBluetoothWhenOff() {
		shadowOf(adapter).setEnabled(false);
		MainActivity activity = start();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void historyListsRecordingsNewestFirst() throws Exception {
		record("140418093005");
		record("150101235959");
		MainActivity activity = start();
		ListView list = activity.lsv_history;
		assertEquals(2, list.getCount());
		// 150101235959 sorts before 140418093005, and each name shows as a date and time.
		assertEquals("2015/01/01 23:59:59",
				text(list.getAdapter().getView(0, null, list), R.id.txv_lsv_history));
		assertEquals("2014/04/18 09:30:05",
				text(list.getAdapter().getView(1, null, list), R.id.txv_lsv_history));
	}

	@Test
	public void tappingARowShowsThatRecording() throws Exception {
		record("140418093005");
		MainActivity activity = start();
		activity.lsv_history.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowHistory.class.getName(), intent.getComponent().getClassName());
		ShowHistory show = Robolectric.buildActivity(ShowHistory.class, intent).setup().get();
		// history_view's text holds the event ShowHistory sent; opened from a row, it names the
		// file, and opened with no intent it carries only the load mode.
		String event = text(show.getWindow().getDecorView(), R.id.history_view);
		assertTrue(event, event.contains("filename=140418093005") && event.contains("mode=load"));
		show = Robolectric.buildActivity(ShowHistory.class).setup().get();
		event = text(show.getWindow().getDecorView(), R.id.history_view);
		assertTrue(event, !event.contains("filename") && event.contains("mode=load"));
	}

	void longPress(MainActivity activity, int pos) {
		// Calls the listener directly, passing the position as the row id as well.
		activity.lsv_history.getOnItemLongClickListener().onItemLongClick(activity.lsv_history, null, pos, pos);
	}

	void answer(int button) {
		// Dialog buttons run their listeners through a message posted to the main looper, so the
		// click is followed by an idle.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void deleteOkRemovesTheFile() throws Exception {
		File newer = record("150101235959");
		File older = record("140418093005");
		MainActivity activity = start();
		// Newest comes first, so row 0 is 150101235959 and only that file is deleted.
		longPress(activity, 0);
		assertEquals("Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(newer.exists());
		assertTrue(older.exists());
		assertEquals(1, activity.lsv_history.getCount());
	}

	@Test
	public void deleteCancelKeepsTheFileAndTapsWaitForTheDialog() throws Exception {
		File file = record("140418093005");
		MainActivity activity = start();
		longPress(activity, 0);
		// While the delete dialog is open a tap opens nothing; after Cancel, the same tap opens
		// ShowHistory.
		activity.lsv_history.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(file.exists());
		activity.lsv_history.performItemClick(null, 0, 0);
		assertEquals(ShowHistory.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bluetoothIconOpensThePopupAndBackClosesIt() {
		MainActivity activity = start();
		View popup = popup(activity);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, visibility(popup, R.id.btn_papa_scan));
		popup.findViewById(R.id.img_papa_back).performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void scanListsEachFoundDeviceOnce() {
		MainActivity activity = start();
		View popup = popup(activity);
		// Another app's discovery can find a device before this one scans.
		find(MAC, "Meter");
		// Scanning starts discovery and shows the Searching dialog, and the next find closes it.
		popup.findViewById(R.id.btn_papa_scan).performClick();
		assertTrue(adapter.isDiscovering());
		AlertDialog searching = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Searching...", shadowOf(searching).getMessage());
		find(MAC, "Meter");
		assertFalse(searching.isShowing());
		ListView devices = popup.findViewById(R.id.lsv_papa);
		// One row, although the device was found once before the scan and again after it.
		assertEquals(1, devices.getCount());
		View row = devices.getAdapter().getView(0, null, devices);
		assertEquals("Meter", text(row, R.id.txv_item_big));
		assertEquals(MAC, text(row, R.id.txv_item_small));
	}

	@Test
	public void searchingGivesUpAfterFiveSeconds() {
		MainActivity activity = start();
		popup(activity).findViewById(R.id.btn_papa_scan).performClick();
		AlertDialog searching = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Still up at 4900 ms and gone 100 ms later, so the timeout falls after 4900 ms and by
		// 5000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(searching.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(searching.isShowing());
	}

	@Test
	public void tappingADeviceConnectsToIt() {
		MainActivity activity = start();
		View popup = connect(activity);
		// The tap opened exactly one client, and the screens change on the tap itself, before any
		// link is reported.
		assertEquals(1, shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
		assertEquals("Meter", text(popup, R.id.txv_papa_devicename));
		assertEquals(View.VISIBLE, visibility(popup, R.id.btn_papa_disconnect));
		assertEquals(View.GONE, visibility(popup, R.id.btn_papa_scan));
		assertEquals(View.VISIBLE, activity.btn_newData.getVisibility());
		assertEquals(R.drawable.btn_ble_on, icon(activity));
	}

	@Test
	public void aDeviceThatCannotConnectLeavesTheListOrWarns() {
		MainActivity activity = start();
		View popup = popup(activity);
		popup.findViewById(R.id.btn_papa_scan).performClick();
		find(MAC, "Meter");
		// Discovery reports no malformed MAC, so this one is put on the list by hand.
		activity.List_Device.add(new DeviceInfo("Broken", "not a mac"));
		ListView devices = popup.findViewById(R.id.lsv_papa);
		// Row 1 is Broken, whose malformed MAC makes connect throw; the app shows the toast and
		// keeps the row.
		devices.performItemClick(null, 1, 1);
		assertEquals("The device cannot connect. ", ShadowToast.getTextOfLatestToast());
		// With Bluetooth off, connect returns false for Meter, and its row is taken off the list.
		shadowOf(adapter).setEnabled(false);
		devices.performItemClick(null, 0, 0);
		assertEquals(1, devices.getCount());
		assertEquals("Broken", ((DeviceInfo) devices.getItemAtPosition(0)).GetName());
		assertEquals(View.VISIBLE, visibility(popup, R.id.btn_papa_scan));
		popup.findViewById(R.id.img_papa_back).performClick();
		// A reopened popup still offers no disconnect, since no link was made.
		assertEquals(View.GONE, visibility(popup(activity), R.id.btn_papa_disconnect));
	}

	@Test
	public void disconnectPutsTheScreensBack() {
		MainActivity activity = start();
		View popup = connect(activity);
		BluetoothGatt gatt = gatt();
		// Marks the client connected, so the disconnect click has a link to drop.
		shadowOf(gatt).notifyConnection(MAC);
		popup.findViewById(R.id.btn_papa_disconnect).performClick();
		assertFalse(shadowOf(gatt).isConnected());
		assertEquals(View.VISIBLE, visibility(popup, R.id.btn_papa_scan));
		assertEquals(View.GONE, activity.btn_newData.getVisibility());
		assertEquals(R.drawable.btn_ble_off, icon(activity));
	}

	/**
	 * Random UUIDs are enough because the service picks characteristics by their properties; the
	 * test keeps them to look the characteristics up.
	 */
	static final UUID NOTIFY = UUID.randomUUID(), WRITE = UUID.randomUUID();

	// Plays the device that the service connects to: a read-only, a notifying and a writable
	// characteristic.
	BluetoothGatt linkDevice() {
		BluetoothGatt gatt = gatt();
		BluetoothGattService gattService = new BluetoothGattService(UUID.randomUUID(),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// Read-only comes first, so the service must pass over it to reach the notifying one.
		gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// Carries the CLIENT_CHARACTERISTIC_CONFIG UUID, so the service writes the notification
		// value to it.
		notify.addDescriptor(new BluetoothGattDescriptor(
				UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		gattService.addCharacteristic(notify);
		gattService.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(gattService);
		// Reporting the connection runs the service's callback: the connected broadcast, then
		// discovery, then the services-discovered broadcast, which the test reads straight after
		// without idling.
		shadowOf(gatt).notifyConnection(MAC);
		return gatt;
	}

	// What the BLE stack does when the device notifies a value.
	void deviceSends(BluetoothGatt gatt, String value) {
		BluetoothGattCharacteristic notify = gatt.getServices().get(0).getCharacteristic(NOTIFY);
		notify.setValue(value);
		// Feeds the value straight into the service's callback, as the stack would.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
	}

	@Test
	public void serviceBroadcastsTheLinkAndWritesToTheDevice() {
		assertTrue(service.connect(MAC));
		BluetoothGatt gatt = linkDevice();
		assertEquals("com.example.bluetooth.le.ACTION_GATT_CONNECTED",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED",
				shadowOf(app).getBroadcastIntents().get(1).getAction());
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				shadowOf(gatt).getLatestWrittenBytes());
		deviceSends(gatt, "12,34");
		Intent data = shadowOf(app).getBroadcastIntents().get(2);
		assertEquals("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", data.getAction());
		assertEquals("12,34", data.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
		service.WriteValue("a");
		// WriteValue went to the writable characteristic, not the notifying one.
		assertEquals("a", new String(shadowOf(gatt).getLatestWrittenBytes()));
		assertEquals("a", gatt.getServices().get(0).getCharacteristic(WRITE).getStringValue(0));
		// disconnect reaches the callback, which closes the client and sends the fourth broadcast.
		service.disconnect();
		assertEquals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED",
				shadowOf(app).getBroadcastIntents().get(3).getAction());
	}

	@Test
	public void receiverKeepsTheLinkStateAndLastValue() {
		// These reach the app's receiver with no activity running; services discovered sets
		// mConnected.
		app.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"));
		app.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
				.putExtra("com.example.bluetooth.le.EXTRA_DATA", "12,34"));
		idle();
		assertTrue(Global.mConnected);
		assertEquals("12,34", Global.ReturnValue);
		// A data broadcast without EXTRA_DATA leaves ReturnValue as it was.
		app.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"));
		app.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
		idle();
		assertEquals("12,34", Global.ReturnValue);
		assertFalse(Global.mConnected);
	}

	@Test
	public void newRecordingSendsDeviceDataToTheEngine() throws Exception {
		MainActivity activity = start();
		connect(activity);
		BluetoothGatt gatt = linkDevice();
		activity.btn_newData.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<Corona> controller = Robolectric.buildActivity(Corona.class, intent).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Corona holds a wake lock while it runs, and destroy releases it.
		assertTrue(lock.isHeld());
		deviceSends(gatt, "12,34");
		idle();
		String event = text(controller.get().getWindow().getDecorView(), R.id.corona_view);
		// The Corona view's text is the last event it got, in Hashtable text, with the device
		// value under ble and the mode beside it.
		assertTrue(event, event.contains("ble=12,34") && event.contains("mode=runing"));
		// The write of "a" happens off the test thread, so this polls up to 100 times at 20 ms, 2
		// s in all, until the last written byte is 'a'.
		for (int i = 0; i < 100 && shadowOf(gatt).getLatestWrittenBytes()[0] != 'a'; i++) {
			Thread.sleep(20);
		}
		assertEquals("a", new String(shadowOf(gatt).getLatestWrittenBytes()));
		controller.destroy();
		assertFalse(lock.isHeld());
	}
}
