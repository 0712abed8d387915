/*
 * Shows a fixed web page in a WebView with JavaScript enabled, and UrlOverrideClient keeps every
 * followed link inside that view. onCreate applies the stored language to the resources and then
 * loads the page. The action bar holds a single back item, whose handler starts MainActivitySlide.
 */
package com.lorvezo.lazylist;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class ProblemActivity extends Activity {
	private String language = "TH";

	/**
	 * Loads each requested link in the same WebView and returns true, so no other app opens it; a
	 * failed load is only printed.
	 */
	public class UrlOverrideClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				view.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * Uses the same rules as the main screen: EN gives en_US, any other value gives the Thai
	 * locale, and a missing entry is inserted as TH. The result updates the default locale and
	 * this context's resources.
	 */
	private void applyLocale() {
		// Create a new Locale object
		TrackDatabaseHelper db;
		db = new TrackDatabaseHelper(this);
		String lang[] = db.getLangs();
		Locale locale = new Locale("th", "TH", "TH");
		if (lang != null)

			if (lang[0].toUpperCase().trim().equals("EN")) {
				language = "EN";
				locale = new Locale("en", "US");

			} else if (lang[0].toUpperCase().trim().equals("TH")) {
				language = "TH";
				locale = new Locale("th", "TH", "TH");

			} else {
				language = "TH";
				locale = new Locale("th", "TH", "TH");

			}
		else {
			language = "TH";
			db.insertConfig("TH");
			locale = new Locale("th", "TH", "TH");

		}

		// set new locale as default
		Locale.setDefault(locale);
		// Create a new configuration object
		Configuration config = new Configuration();
		// Set the locale of the new configuration
		config.locale = locale;
		// Update the configuration of the base context
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

	}

	private static final int BACK_ID = 0;

	private void addBackMenuItem(Menu menu) {
		MenuItem item;

		item = menu.add(0, BACK_ID, 1, getString(R.string.res_f1_menu_Back));
		item.setAlphabeticShortcut('b');
		item.setIcon(R.drawable.ic_back);
		// SDK_INT above 11 means API 12 and up, where the item may show in the action bar with its
		// text.
		if (Build.VERSION.SDK_INT > 11) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
	}

	/**
	 * Returns false for every id, even after starting MainActivitySlide for the back id.
	 */
	private boolean handleBackMenuItem(MenuItem item) {
		switch (item.getItemId()) {

		case BACK_ID:
			Intent i = new Intent(getApplicationContext(), MainActivitySlide.class);
			startActivity(i);

			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		setTitle(getString(R.string.res_f1_menu_error));
		applyLocale();
		WebView webView = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl("http://goo.gl/5ZEZC");
		webView.setWebViewClient(new UrlOverrideClient());
		webView.setScrollBarStyle(
				WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		addBackMenuItem(menu);

		// The action bar colour and the status bar are styled only on API 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#2E2E2E")));
			Window window = getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);

		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Bypasses super, so the framework's own item handling never runs here.
		return handleBackMenuItem(item);

	}

}
