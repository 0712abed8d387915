package com.lorvezo.lazylist;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows activity_setting__activity__delete and its menu. Selections use the default Activity
 * handling.
 */
public class Setting_Activity_Delete extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting__activity__delete);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting__activity__delete, menu);
		return true;
	}

}
