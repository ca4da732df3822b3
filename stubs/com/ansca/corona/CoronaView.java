// Stand-in for the Corona engine's view (com.ansca.corona.CoronaView), which no registry serves.
// The engine and its Lua project are not rebuilt here: this view only shows, as its text, the
// last event it was sent, so that a run can see what the app hands the engine.
package com.ansca.corona;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Hashtable;

public class CoronaView extends TextView {

	public CoronaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(String path) {
		setText(path);
	}

	public void sendEvent(Hashtable<Object, Object> event) {
		setText(event.toString());
	}

	/**
	 * This does nothing here, whereas the real engine view resumes.
	 */
	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
