package tw.fenrimex.i_pmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ansca.corona.CoronaView;

import java.util.Hashtable;

public class ShowHistory extends Activity {
	String mShowName;
	String mFileName;
	CoronaView mCoronaview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		Intent intent = getIntent();
		mShowName = intent.getStringExtra("ShowName");
		mFileName = intent.getStringExtra("FileName");
		setContentView(R.layout.showhistory);
		Init();
		
	}
	void Init() {
		mCoronaview = (CoronaView) findViewById(R.id.history_view);
		// The view must be initialised before putCorona sends its event.
		mCoronaview.init("CCtwoLines0418/");
		putCorona();
	}
	void putCorona() {
		// Event sent to the Corona view asking it to load the history file, with name "pauseEvent"
		// and phase "pause"; a missing FileName extra leaves "filename" out, as Hashtable holds no null.
		Hashtable<Object, Object> event = new Hashtable<Object, Object>();
		event.put("phase", "pause");
		if (mFileName != null)
			event.put("filename", mFileName);
		event.put("mode", "load");
		event.put("name", "pauseEvent");
		mCoronaview.sendEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Corona view follows the activity lifecycle, so resume, pause and destroy are
		// forwarded here.
		mCoronaview.resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mCoronaview.pause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mCoronaview.destroy();
	}
}
