/*
 * Runs the app's main screen: a navigation drawer and an action bar options menu that lead to the
 * same places, either by swapping a new MainActivity fragment into frame_container or by starting
 * another activity. onCreate applies the stored language first. It then builds the drawer entries
 * and the drawer toggle, and on first creation shows the list fragment and schedules an alarm. The
 * options menu is built by setupOptionsMenu and kept in optionsMenu, which the language dialog
 * retitles after applyLocale switches the resources. The language and auto-sync choices are stored
 * through TrackDatabaseHelper, and the language field mirrors the stored language so the menu can
 * pick its icon.
 */
package com.lorvezo.lazylist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvezo.lazylist.adapter.DrawerListAdapter;
import com.lorvezo.lazylist.model.DrawerItem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivitySlide extends FragmentActivity {
	static Class cachedClass;
	static Constructor cachedConstructor;
	private static final Class[] CONSTRUCTOR_SIGNATURE = { Context.class, AttributeSet.class };

	/**
	 * Set on each onCreateOptionsMenu call; onOptionsItemSelected and updateMenuTitles read it, so
	 * both rely on the menu having been created.
	 */
	private Menu optionsMenu;

	/**
	 * Cleared each time the language dialog opens and set true only when the confirmed choice
	 * differs from the stored one.
	 */
	private boolean languageChanged = false;
	/**
	 * Holds "TH" or "EN" to match the stored language; applyLocale and the language dialog update
	 * it, and setupOptionsMenu reads it to pick the language icon.
	 */
	private String language = "TH";
	private DrawerLayout drawerLayout;
	private ListView slideMenuList;
	/**
	 * Indexed by drawer position when setting the title, so its order must match the drawer
	 * entries built in onCreate.
	 */
	private String[] navItemTitles;
	private TypedArray navItemIcons;
	private ArrayList<DrawerItem> navItems;
	private DrawerListAdapter navAdapter;
	/**
	 * defaultTitle is shown while the drawer is open; currentTitle, kept up to date by setTitle,
	 * is restored when it closes.
	 */
	private CharSequence defaultTitle;
	private CharSequence currentTitle;

	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Item ids 1 to 10 match the cases in handleMenuItem, where 5, 6 and 9 appear as literal
	 * numbers. The language item's icon follows the language field, so each rebuild of the menu
	 * shows the current flag.
	 */
	private void setupOptionsMenu(Menu menu) {
		menu.add(0, MENU_UPDATE, 1, getString(R.string.res_f1_menu_update))
				.setIcon(R.drawable.ic_update)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_SETTING, 2, getString(R.string.res_f1_menu_Setting));
		menu.add(0, MENU_HELP, 3, getString(R.string.res_f1_menu_infomation));
		menu.add(0, MENU_EXIT_APP, 4, getString(R.string.res_f1_menu_exit));
		menu.add(0, 5, 5, getString(R.string.res_f1_menu_Auto_Up));
		menu.add(0, 6, 6, getString(R.string.res_f1_menu_Lang_Title))
				.setIcon(language.equals("EN") ? R.drawable.uklanguage : R.drawable.thailanguage)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_SHARE, 7, getString(R.string.res_f1_menu_Share_GPS));
		menu.add(0, MENU_BOARD, 8, getString(R.string.res_f1_menu_announcement));
		menu.add(0, 9, 9, getString(R.string.res_f1_menu_purchase));
		menu.add(0, MENU_ERROR, 10, getString(R.string.res_f1_menu_error));
	}

	/**
	 * Positions follow the drawer entries built in onCreate: 0 and 1 swap in a new MainActivity
	 * fragment, 2 to 6 start an activity, and 7 opens the home screen. Only the fragment cases
	 * check the entry, set the title and close the drawer; the other cases leave fragment null and
	 * reach the log branch.
	 */
	private void selectDrawerItem(int position) {
		MainActivity fragment = null;

		switch (position) {

		case 0:
			fragment = new MainActivity();
			break;
		case 1:
			// Raises the shared full-fetch flag before the new fragment is created; position 0
			// leaves the flag as it is.
			CommonUtilities.fullFetchRequested = true;
			fragment = new MainActivity();

			break;
		case 2:
			startActivity(new Intent(this, LocationShake.class));
			break;
		case 3:
			startActivity(new Intent(this, BoardActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, ProblemActivity.class));
			break;
		case 5:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case 6:
			startActivity(new Intent(this, InfoActivity.class));
			break;
		case 7:
			// Brings up the home screen without finishing this activity.
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			break;
		}

		if (fragment != null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.frame_container, fragment).commit();

			slideMenuList.setItemChecked(position, true);
			slideMenuList.setSelection(position);
			setTitle(navItemTitles[position]);
			drawerLayout.closeDrawer(slideMenuList);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	/**
	 * Cases are item ids, named by their MENU_* constant where one exists. Returns true for every
	 * id, including ids with no case.
	 */
	private boolean handleMenuItem(final MenuItem item) {

		Intent launchIntent;
		TrackDatabaseHelper db;

		switch (item.getItemId()) {

		case 0:
			break;
		// Same effect as drawer position 1, with that position written in directly.
		case MENU_UPDATE:
			CommonUtilities.fullFetchRequested = true;
			// load listview
			MainActivity main = new MainActivity();

			getFragmentManager().beginTransaction()
					.replace(R.id.frame_container, main).commit();

			slideMenuList.setItemChecked(1, true);
			slideMenuList.setSelection(1);
			setTitle(navItemTitles[1]);
			drawerLayout.closeDrawer(slideMenuList);
			break;
		case MENU_SETTING:

			CommonUtilities.fetchOnResume = true;
			// setting form activity
			launchIntent = new Intent(this, SettingActivity.class);
			startActivity(launchIntent);
			break;
		case 5:
			db = new TrackDatabaseHelper(this);
			CharSequence[] list_item = {
					getString(R.string.res_f1_menu_Auto_Up),
					getString(R.string.res_f1_menu_Auto_UnUp) };

			// build dialog1
			final int checkedItem;
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(getString(R.string.res_f1_add_title));
			// Preselects entry 0 when auto sync is on and entry 1 otherwise.
			if (db.isAutoSync())
				checkedItem = 0;
			else
				checkedItem = 1;
			build.setSingleChoiceItems(list_item, checkedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {

							// Save auto-update status.
							TrackDatabaseHelper db;
							db = new TrackDatabaseHelper(MainActivitySlide.this);
							// Saved as soon as an entry is tapped, not on confirm. Index 0 writes
							// true, any other index writes false. The confirm button only closes
							// the dialog.
							switch (i) {
							case 0:
								db.setAutoSync(true);
								break;
							default:
								db.setAutoSync(false);
								break;
							}
						}

					});

			// add Button confirm
			build.setNegativeButton(getString(R.string.res_f1_bt_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// close dialog and return
							dialog.cancel();

						}
					});
			AlertDialog dg = build.create();
			dg.show();
			break;
		case 6:
			db = new TrackDatabaseHelper(this);

			String txt[] = null;
			final int inDb;

			CharSequence[] list_items = { getString(R.string.res_f1_menu_Lang_Thai),
					getString(R.string.res_f1_menu_Lang_ENG) };

			// build dialog1
			AlertDialog.Builder builda = new AlertDialog.Builder(this);
			builda.setTitle(getString(R.string.res_f1_menu_Lang_Title));

			// Get "Last Language Id"
			txt = db.getLangs();
			// A null result, or any stored code other than EN, preselects Thai at index 0; for
			// example " en " becomes "EN" after trimming and upper-casing, which preselects
			// English at index 1.
			if (txt != null) {
				if (txt[0].trim().toUpperCase().equals("EN"))
					inDb = 1;
				else
					inDb = 0;
			} else
				inDb = 0;
			// Cleared before the dialog is shown, so a change from an earlier dialog does not
			// carry over.
			languageChanged = false;
			builda.setSingleChoiceItems(list_items, inDb,
					new DialogInterface.OnClickListener() {
						// Does nothing; the choice is read from the list only when confirm is
						// pressed.
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
						}
					});

			// add Button confirm
			builda.setNegativeButton(getString(R.string.res_f1_bt_confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {

							AlertDialog alertDialog = (AlertDialog) dialog;
							String lang_str;

							// Get Selected Language Id.
							int selected = alertDialog.getListView()
									.getCheckedItemPosition();
							if (selected == 0)
								selected = 0;
							else
								selected = 1;
							TrackDatabaseHelper db;

							db = new TrackDatabaseHelper(MainActivitySlide.this);

							// Save language and change menu icon
							if (selected == 0) {
								language = "TH";
								lang_str = "TH";
							} else {
								language = "EN";
								lang_str = "EN";
							}
							// Written before applyLocale runs, because applyLocale reads the
							// language back from the database rather than from this field.
							db.updateLang(lang_str);
							if (inDb != selected)
								languageChanged = true;
							if (language.equals("EN"))

								item.setIcon(R.drawable.uklanguage);

							else
								item.setIcon(R.drawable.thailanguage);

							// Only a real change reapplies the locale, retitles the menu and then
							// calls deleteDetails and resetItems on the database; confirming the
							// same language only saves it again.
							if (languageChanged == true) {
								// change locale from selected language Id
								applyLocale();

								// replace the new language to menu and text
								// view
								updateMenuTitles();

								db.deleteDetails("");
								db.resetItems();
							} else
								dialog.dismiss();
						}
					});

			AlertDialog dg2 = builda.create();
			dg2.show();
			break;

		case MENU_HELP:
			launchIntent = new Intent(this, InfoActivity.class);
			startActivity(launchIntent);
			break;
		case MENU_EXIT_APP:
			launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_HOME);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launchIntent);

			break;
		case MENU_SHARE:
			launchIntent = new Intent(this, LocationShake.class);
			startActivity(launchIntent);
			break;
		case MENU_BOARD:
			launchIntent = new Intent(this, BoardActivity.class);
			startActivity(launchIntent);

			break;
		case 9:
			launchIntent = new Intent(this, InAppPurchase.class);
			startActivity(launchIntent);
			break;
		case MENU_ERROR:
			launchIntent = new Intent(this, ProblemActivity.class);
			startActivity(launchIntent);
			break;

		}
		return true;
	}

	/**
	 * Reads the stored language: EN selects en_US, any other stored value selects the Thai locale,
	 * and when nothing is stored it inserts TH first. The chosen locale becomes the JVM default
	 * and is pushed into the base context's resources, so later getString calls return text in
	 * that language.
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

	/**
	 * Retitles the existing items in place with strings from the locale just applied, so
	 * optionsMenu must already be set. The share title is refreshed only on API 12 and above.
	 */
	private void updateMenuTitles() {
		MenuItem menuItem; // Menu Icon
		menuItem = optionsMenu.findItem(MENU_UPDATE);
		menuItem.setTitle(getString(R.string.res_f1_menu_update));
		menuItem = optionsMenu.findItem(MENU_SETTING);
		menuItem.setTitle(getString(R.string.res_f1_menu_Setting));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			menuItem = optionsMenu.findItem(MENU_SHARE);
			menuItem.setTitle(getString(R.string.res_f1_menu_Share_GPS));

		}
		menuItem = optionsMenu.findItem(MENU_HELP);
		menuItem.setTitle(getString(R.string.res_f1_menu_infomation));
		menuItem = optionsMenu.findItem(MENU_EXIT_APP);
		menuItem.setTitle(getString(R.string.res_f1_menu_exit));
		menuItem = optionsMenu.findItem(MENU_BOARD);
		menuItem.setTitle(getString(R.string.res_f1_menu_announcement));
		menuItem = optionsMenu.findItem(MENU_ERROR);
		menuItem.setTitle(getString(R.string.res_f1_menu_error));

	}

	@Override
	public void onBackPressed() {
		// Does not call super, so Back never finishes this activity; instead it raises stayOnStart
		// and opens StartMain.
		CommonUtilities.stayOnStart = true;
		Intent intent = new Intent(this, StartMain.class);
		startActivity(intent);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the drawer indicator in step with the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity_slide);

		// set background of the action bar
		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));

		// Must run before any getString below, so the drawer titles and the default title come out
		// in the stored language.
		applyLocale();
		defaultTitle = currentTitle = getString(R.string.res_f1_menu_Slide);
		navItemTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navItemIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		slideMenuList = (ListView) findViewById(R.id.list_slidermenu);

		navItems = new ArrayList<DrawerItem>();

		// The icon indexes skip 3 and 7, so from the announcement entry on, drawer position and
		// icon index differ: position 3 uses icon 4 and position 7 uses icon 9. getResourceId
		// returns -1 for an entry with no resource.
		navItems.add(new DrawerItem(getString(R.string.app_name), navItemIcons
				.getResourceId(0, -1)));
		navItems.add(new DrawerItem(getString(R.string.res_f1_menu_update),
				navItemIcons.getResourceId(1, -1)));
		navItems.add(new DrawerItem(getString(R.string.res_f1_menu_Share_GPS),
				navItemIcons.getResourceId(2, -1)));

		navItems.add(new DrawerItem(
				getString(R.string.res_f1_menu_announcement), navItemIcons
						.getResourceId(4, -1)));

		navItems.add(new DrawerItem(
				getString(R.string.res_f1_menu_error), navItemIcons
						.getResourceId(5, -1)));

		navItems.add(new DrawerItem(getString(R.string.res_f1_menu_Setting),
				navItemIcons.getResourceId(6, -1)));
		navItems.add(new DrawerItem(
				getString(R.string.res_f1_menu_infomation), navItemIcons
						.getResourceId(8, -1)));

		navItems.add(new DrawerItem(getString(R.string.res_f1_menu_exit),
				navItemIcons.getResourceId(9, -1)));

		// Releases the typed array; it must not be read after this line.
		navItemIcons.recycle();

		slideMenuList.setOnItemClickListener(new DrawerItemClickListener());
		navAdapter = new DrawerListAdapter(getApplicationContext(), navItems);
		slideMenuList.setAdapter(navAdapter);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Opening the drawer shows defaultTitle and closing it restores currentTitle; both
		// callbacks invalidate the options menu, so onCreateOptionsMenu rebuilds it.
		drawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View view) {
				getActionBar().setTitle(defaultTitle);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				getActionBar().setTitle(currentTitle);
				invalidateOptionsMenu();
			}

		};

		drawerLayout.setDrawerListener(drawerToggle);

		// Runs only on first creation; after a restore the fragment manager brings the fragment
		// back, and the alarm is not scheduled again.
		if (savedInstanceState == null) {
			selectDrawerItem(0);
			new Alarm().scheduleAlarm(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Runs again after each invalidateOptionsMenu call, so optionsMenu points at the latest
		// menu and the language icon follows the language field.
		super.onCreateOptionsMenu(menu);
		setupOptionsMenu(menu);
		optionsMenu = menu;

		getActionBar();
		Window window = getWindow();

		// The status bar flags are set on every menu build, but the colour itself is applied only
		// on API 21 and above.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(Color.BLACK);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle gets first claim on the home button.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		boolean foundItem = false;
		// Only ids present in optionsMenu go to handleMenuItem, which returns true for them; any
		// other id falls through to the framework.
		for (int i = 0; i < optionsMenu.size(); i++) {
			if (optionsMenu.getItem(i).getItemId() == item.getItemId())
				foundItem = true;
		}
		if (foundItem)
			return handleMenuItem(item);
		return super.onOptionsItemSelected(item);
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator once the restored state is in place.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stored so the drawer's close callback can show this title again; each call also resets
		// the action bar background and icon.
		currentTitle = title;

		getActionBar().setTitle(currentTitle);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#2E2E2E")));
		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped row index is passed on as the drawer position.
			selectDrawerItem(position);
		}
	}

	/**
	 * Menu.FIRST is 1, so these ids are 1, 2, 3, 4, 8, 10 and 7.
	 */
	private static final int MENU_UPDATE = Menu.FIRST;
	private static final int MENU_SETTING = Menu.FIRST + 1;

	private static final int MENU_HELP = Menu.FIRST + 2;
	private static final int MENU_EXIT_APP = Menu.FIRST + 3;
	private static final int MENU_BOARD = Menu.FIRST + 7;
	private static final int MENU_ERROR = Menu.FIRST + 9;
	private static final int MENU_SHARE=Menu.FIRST + 6;
	
	

}
