/*
 * Shows an information screen with four title and status pairs taken from string resources, plus
 * the app version, device ID and last-update time read through TrackDatabaseHelper. onCreate
 * applies the stored language before inflating the layout, so the layout and the title use that
 * locale. The language chosen there also decides whether formatTimestamp reports the year in the
 * Buddhist or the Gregorian era. The back key and the menu's back item both start
 * MainActivitySlide.
 */
package com.lorvezo.lazylist;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

public class InfoActivity extends Activity  {
	
	
	/**
	 * Set by setLocale and read by formatTimestamp; setLocale must run first for the year
	 * conversion to follow the stored language.
	 */
	private String language = "TH";
	
	// Formats a yyyyMMddHHmmss timestamp as d-M-yyyy H:m:s
	private String formatTimestamp(String timestamp) {
		// Input whose trimmed length is not 14 returns "". Non-digit characters make parseInt
		// throw NumberFormatException. Fields lose leading zeros: "20240305070809" in EN gives
		// "5-3-2024 7:8:9".
		String returnValue = "";
		if (timestamp.trim().length() == 14) {
			int year = Integer.parseInt(timestamp.trim().substring(0, 4)); 
			int month = Integer.parseInt(timestamp.trim().substring(4, 6)); 
			int day = Integer.parseInt(timestamp.trim().substring(6, 8)); 
			
			// convert between Buddhist era and Gregorian years
			if (language.trim().equals("EN")) {
				// In EN a stored year of 2567 becomes 2024; a year of 2500 or less is kept as is.
				if (year > 2500) {
					year -= 543;
				}
			}
			else {
				// In TH 2024 becomes 2567; a year already at 2500 or above is kept.
				if (year < 2500) {
					year += 543;
				}
			}
			
			
			
			
			int h = Integer.parseInt(timestamp.trim().substring(8, 10)); 
			int m = Integer.parseInt(timestamp.trim().substring(10, 12));
			int s = Integer.parseInt(timestamp.trim().substring(12, 14)); 
			
			
			
			returnValue = String.valueOf(day) + "-" + String.valueOf(month) + "-" + String.valueOf(year) + " " +  String.valueOf(h) + ":" + String.valueOf(m) + ":" + String.valueOf(s);
		}
		return returnValue;
		
	}
	
	/**
	 * Same language resolution as in InAppPurchase: the first stored entry, trimmed and
	 * upper-cased, selects en_US for EN and otherwise th_TH_TH. A null list stores "TH". The
	 * result goes to the JVM default, to the resources and to the language field.
	 */
	private void setLocale() {
		
		String[] langs = null;
		
		Locale locale = new Locale("th", "TH", "TH");
		TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(this);
		langs = dbHelper.getLangs();
		
		
	
		
		if (langs != null) { 
			if (langs[0].toUpperCase().trim().equals("EN")) {
				locale = new Locale("en", "US");
				language = "EN";
			}
			else if (langs[0].toUpperCase().trim().equals("TH")) {
				locale = new Locale("th", "TH", "TH");
				language = "TH";
			}
			else {
				language = "TH";
			}
		}
		else {
			language = "TH";
			dbHelper.insertConfig("TH");
		}
		
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());			
			
    }
	
	private void addBackMenuItem(Menu menu) {
	    MenuItem item = menu.add(0, 0, 1, getString(R.string.res_f1_menu_Back));
	    item.setAlphabeticShortcut('b');
	    item.setIcon(R.drawable.ic_back);
	    if (android.os.Build.VERSION.SDK_INT > 11) {
	        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    }
	}
	
	
	
	/**
	 * Item id 0, added by addBackMenuItem, opens MainActivitySlide; false is returned for every
	 * item.
	 */
	private boolean handleBackItem(MenuItem item) {
        switch (item.getItemId()) {
        case 0: 
        	
        	Intent intent = new Intent(getApplicationContext(),MainActivitySlide.class);
        	startActivity(intent);
            break;
        
        
        }
        
        
        return false;
    }
	
	/**
	 * Starts MainActivitySlide without calling super, so this activity is not finished.
	 */
	@Override
	public void onBackPressed() {
		
		
		Intent intent = new Intent(getApplicationContext(),MainActivitySlide.class);
    	startActivity(intent);
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the inflated layout and the title below resolve in the
        // stored language.
        setLocale();
        setContentView(R.layout.activity_info);
       setTitle(this.getString(R.string.res_f1_menu_infomation));
        
        
       
        TextView titleText1 = (TextView) findViewById(R.id.TextTitle1);
        TextView titleText2 = (TextView) findViewById(R.id.TextTitle2);
        TextView titleText3 = (TextView) findViewById(R.id.TextTitle3);
        TextView titleText4 = (TextView) findViewById(R.id.TextTitle4);
        
        TextView statusText1 = (TextView) findViewById(R.id.TextView1);
        TextView statusText2 = (TextView) findViewById(R.id.TextView2);
        TextView statusText3 = (TextView) findViewById(R.id.TextView3);
        TextView statusText4 = (TextView) findViewById(R.id.TextView4);
        
        // Each resource is split on "-": part 0 is the title and part 1 the status. A string with
        // no hyphen throws ArrayIndexOutOfBoundsException, and text after a second hyphen is
        // dropped.
        String[] status1 = this.getString(R.string.res_info_status1).split("-");
        String[] status2 = this.getString(R.string.res_info_status2).split("-");
        String[] status3 = this.getString(R.string.res_info_status3).split("-");
        String[] status4 = this.getString(R.string.res_info_status4).split("-");
        
        // The rows are filled in the order status2, status3, status1, status4, not in
        // resource-number order.
        titleText1.setText(status2[0].trim());
        statusText1.setText(status2[1].trim());
        
        titleText2.setText(status3[0].trim());
        statusText2.setText(status3[1].trim());
        
        titleText3.setText(status1[0].trim());
        statusText3.setText(status1[1].trim());
        
        titleText4.setText(status4[0].trim());
        statusText4.setText(status4[1].trim());
        
        String lastUpdate = "";
        
        TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(this);
        
        // A timestamp that is blank after trimming adds an empty line instead of a "Last Update"
        // line.
        lastUpdate = dbHelper.getOpt1Config().trim();
        String deviceid = dbHelper.getDeviceId().trim();
        dbHelper.getRegisterId().trim();
        
        
        if (!lastUpdate.trim().equals("")) {
        	lastUpdate = "Last Update : " + this.formatTimestamp(lastUpdate);
        }
        
        String version = "";
        
        try {
        	
        	// If the package is not found, the catch leaves version as "", and the header shows "V
        	// " with no number.
        	version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
           
        }
        
        
        
        
        TextView infoText = (TextView) findViewById(R.id.TextViewInfo);
        
        // Lines are joined with CRLF, and the text ends with a blank line.
        infoText.setText("---------------------\r\nTRACK & TRACE  V " + version.trim() +" \r\n" + "EXAMPLE MAIL \r\n" + "Device ID : "+ deviceid + "\r\n" + lastUpdate  + "\r\n\r\n");
        
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.info, menu);
        
        addBackMenuItem(menu);
        
       // From Lollipop on, the action bar is painted #2E2E2E. The status bar can only be
       // recoloured once translucency is cleared and system-bar backgrounds are enabled.
       if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){

    		 getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2E2E2E")));
    		 Window window = this.getWindow();

    				 // clear FLAG_TRANSLUCENT_STATUS flag:
    				 window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    				 // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
    				 window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

    				 // finally change the color
    				 window.setStatusBarColor(Color.BLACK);
    				 
            		
        }
        
        return true;
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return handleBackItem(item);
    	
	}
    
   
}
