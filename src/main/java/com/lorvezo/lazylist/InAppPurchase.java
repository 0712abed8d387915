/*
 * Builds a purchase screen with views named free, gold and premium, whose ticks, buy buttons and
 * detail texts follow the "Opt5" config value kept by TrackDatabaseHelper. onCreate locks the
 * orientation, reads and applies the stored language, creates billingHelper with
 * CommonUtilities.base64EncodedKey, binds the views, sizes text by screen width, and draws the
 * stored Opt5 state. Each buy button hands a tag, a request code and purchaseListener to
 * billingHelper. The listener maps the returned tag to applyPurchaseState, which writes Opt5 and
 * redraws the same views. onActivityResult offers results to billingHelper first, and onDestroy
 * calls billingHelper.b() once.
 */
package com.lorvezo.lazylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class InAppPurchase extends Activity implements View.OnClickListener {
    
	/**
	 * Created in onCreate and set back to null in onDestroy; onClick and onActivityResult
	 * dereference it without a check, so they rely on running between those two callbacks.
	 */
	com.android.vending.billing.util.a_2 billingHelper;
	
	Button buyButton1;
	Button buyButton2;
	ImageView imageTrue1;
	ImageView imageTrue2;
	ImageView imageTrue3;
	FrameLayout premiumFrame; 
	FrameLayout goldFrame;
	FrameLayout freeFrame;
	TextView goldDetailText;
	TextView premiumDetailText;
	TextView premiumText;
	TextView goldText;
	TextView freeText;
	/**
	 * Each tag is both sent to billingHelper on a click and matched against purchase.a() in
	 * purchaseListener; applyPurchaseState compares against the literals "a.click" and "b.click",
	 * so a changed tag must be changed there too or the state will not update.
	 */
	String clickTagA = "a.click";
    String clickTagB = "b.click";
	
	private Context context = this;
	String initialLanguage = "TH";
	/**
	 * Written by setLocale as "EN" or "TH"; any stored language other than these two ends up as
	 * "TH".
	 */
	String currentLanguage = "TH";
	
	/**
	 * Passed to billingHelper on every buy click. When result.c() is true it returns at once,
	 * leaving Opt5 and the views untouched; otherwise the item tag from purchase.a() picks the
	 * tier to apply, and a tag matching neither field is ignored.
	 */
	com.android.vending.billing.util.a_2.b purchaseListener = new com.android.vending.billing.util.a_2.b() {
		
		@Override
		public void a(com.android.vending.billing.util.b result, com.android.vending.billing.util.c purchase) {			
			
		    if (result.c()) {
		        
		        return;
		    }

		    String clickItem = purchase.a();
		    if (clickItem.equals(clickTagA)) {
		    	applyPurchaseState(clickTagA);
		    }
		    else if (clickItem.equals(clickTagB)) {
		    	applyPurchaseState(clickTagB);
		    } 
		    
		}
	};
	
	
	/**
	 * Uses only the first entry from getLangs, trimmed and upper-cased, so " en" selects en_US.
	 * Anything other than EN or TH keeps the th_TH_TH default. A null list stores "TH" through
	 * insertConfig so later reads find a value. The locale is set as the JVM default and pushed
	 * into the base context's resources, so only getString calls made after this returns see it.
	 */
	private void setLocale() {
		
		String[] langs = null;
		
		Locale locale = new Locale("th", "TH", "TH");
		TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(this);
		langs = dbHelper.getLangs();
		
		
	
		
		if (langs != null) { 
			if (langs[0].toUpperCase().trim().equals("EN")) {
				locale = new Locale("en", "US");
				currentLanguage = "EN";
			}
			else if (langs[0].toUpperCase().trim().equals("TH")) {
				locale = new Locale("th", "TH", "TH");
				currentLanguage = "TH";
			}
			else {
				currentLanguage = "TH";
			}
		}
		else {
			currentLanguage = "TH";
			dbHelper.insertConfig("TH");
		}
		
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());			
			
    }
	
	
	
	/**
	 * Uses group 0, item id 0 and order 1; handleBackItem reacts to id 0, so both ids must stay in
	 * step. Action-bar placement is requested only above API 11.
	 */
	private void addBackMenuItem(Menu menu) {
	    MenuItem item = menu.add(0, 0, 1, getString(R.string.res_f1_menu_Back));
	    item.setAlphabeticShortcut('b');
	    item.setIcon(R.drawable.ic_back);
	    if (android.os.Build.VERSION.SDK_INT > 11) {
	        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    }
	}
	
	/**
	 * Persists the tier and redraws the screen. "a.click" stores "1", hides the first button and
	 * the gold detail, shows the second button and the premium detail, ticks imageTrue2 and
	 * crosses imageTrue3. "b.click" stores "2", hides both buttons and both details, and ticks
	 * both images. The buyStatus branches at the end of onCreate draw the same states, so the two
	 * must be changed together.
	 */
	private void applyPurchaseState(String clickTag) {
		
				
		TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(this);
		
		if (clickTag.equals("a.click")) {
			
			dbHelper.saveConfigValue("Opt5", "1");
				buyButton1.setVisibility(View.INVISIBLE);
				buyButton2.setVisibility(View.VISIBLE);
			imageTrue2.setImageResource(R.drawable.correct);
			imageTrue3.setImageResource(R.drawable.incorrect);
			goldDetailText.setVisibility(View.INVISIBLE);
		    premiumDetailText.setVisibility(View.VISIBLE);
			
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT, 
			        LinearLayout.LayoutParams.WRAP_CONTENT
			    );
			// The top margin is a quarter of goldFrame's declared height: 200 px gives 50 px. A
			// WRAP_CONTENT (-2) or MATCH_PARENT (-1) height divides to 0 under Java's truncation,
			// so only a fixed height moves the text.
			int pxPadding = goldFrame.getLayoutParams().height / 4;
			params.setMargins(3, pxPadding, 0, 0);
			goldText.setLayoutParams(params);
		}		
		
		if (clickTag.equals("b.click")) {
			
			dbHelper.saveConfigValue("Opt5", "2");
				buyButton1.setVisibility(View.INVISIBLE);
				buyButton2.setVisibility(View.INVISIBLE);
			
			goldDetailText.setVisibility(View.INVISIBLE);
			premiumDetailText.setVisibility(View.INVISIBLE);
			
			imageTrue2.setImageResource(R.drawable.correct);
			imageTrue3.setImageResource(R.drawable.correct);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT, 
			        LinearLayout.LayoutParams.WRAP_CONTENT
			    );
			int pxPadding = goldFrame.getLayoutParams().height / 4;
			params.setMargins(3, pxPadding, 0, 0);
			goldText.setLayoutParams(params);
			//----------------------------------------------------------------- 
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT, 
			        LinearLayout.LayoutParams.WRAP_CONTENT
			    );
			// Same quarter-height rule applied to premiumText, taken from premiumFrame's declared
			// height.
			int pxPadding1 = premiumFrame.getLayoutParams().height / 4;
			params1.setMargins(3, pxPadding1, 0, 0);
			premiumText.setLayoutParams(params1);

			
			
		}
	}
	
	// Locks the orientation to the current one, or unlocks it when bSet is false
	private void applyOrientation(boolean bSet) {    
		
    	
    	int rotation;
    	
    	
    	if (bSet) {
        	
    		// The current rotation is paired with the display's width and height, so devices whose
    		// natural orientation is landscape are told apart from phones.
    		Display display = getWindowManager().getDefaultDisplay();
    	    rotation = display.getRotation();
    	    int height;
    	    int width;
    	    // Display.getSize needs API 13, so older devices fall back to getWidth and getHeight.
    	    if (android.os.Build.VERSION.SDK_INT < 13) 
    	    {
    	        height = display.getHeight();
    	        width = display.getWidth();
    	    }
    	    else 
    	    {
    	        Point size = new Point();
    	        display.getSize(size);
    	        height = size.y;
    	        width = size.x;
    	    }
    	    switch (rotation) 
    	    {
    	    // A phone turned to ROTATION_90 reports 1280x720, so width > height locks LANDSCAPE; a
    	    // device reporting a portrait-shaped size at 90 locks REVERSE_PORTRAIT.
    	    case Surface.ROTATION_90:
    	        if (width > height)
    	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	        else 
    	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    	        break;
    	    case Surface.ROTATION_180:
    	        if (height > width) 
    	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    	        else 
    	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    	        break;
    	    case Surface.ROTATION_270:
    	        if (width > height)
    	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    	        else 
    	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	        break;
    	    // Covers ROTATION_0: 720x1280 locks PORTRAIT, and a landscape-shaped size at rotation
    	    // 0 locks LANDSCAPE.
    	    default :
    	        if (height > width)
    	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	        else 
    	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	    }
    	    
    	} else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);    		
    	}
    	
    }
	
	/**
	 * Item id 0 starts MainActivitySlide without finishing this activity. Returning false for
	 * every item, handled or not, lets the framework continue its normal menu processing.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    // Only results that billingHelper.a(...) returns false for reach the superclass.
	    if (!billingHelper.a(requestCode, resultCode, data)) {
	        
	    	super.onActivityResult(requestCode, resultCode, data);            
	    }
	}
	
	
	
	
	
	
	/**
	 * Starts MainActivitySlide instead of calling super, so this activity is not finished by the
	 * back key and stays in the task.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(),MainActivitySlide.class);
    	startActivity(intent);
		
	}
	
	@Override
	public void onClick(View v) {
		

		// buyButton1 sends clickTagA with request code 10001 and buyButton2 sends clickTagB with
		// 10002; purchaseListener receives the outcome. An a_3 exception is caught without further
		// action.
		if (v == this.buyButton1 ) {
			
			try {
				billingHelper.a(InAppPurchase.this, clickTagA, 10001, purchaseListener, "");
				
			} catch (com.android.vending.billing.util.a_2.a_3 e) {
				
			}
		
			
		}
		
		if (v == this.buyButton2 ) {
			
			try {
				billingHelper.a(InAppPurchase.this, clickTagB, 10002, purchaseListener, "");
				
			} catch (com.android.vending.billing.util.a_2.a_3 e) {
				
			}
		
			
		}
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        setTitle(this.getString(R.string.res_f1_menu_purchase));
    	
        // Runs before any view is bound, so the requested orientation matches the rotation at
        // launch.
        applyOrientation(true);
        
        String[] langs = null;
		
		
		TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(this);
		langs = dbHelper.getLangs();
		
		
		// Only the first entry is read, trimmed and upper-cased: "EN" gives EN, and every other
		// value gives TH.
		if (langs[0].toUpperCase().trim().equals("EN")) {
			
			this.initialLanguage = "EN";
		}
		else {
			
			this.initialLanguage = "TH";
		}
		
        // Runs after setContentView and setTitle, so only strings fetched after this point use the
        // stored language.
        setLocale();

        
        
        // Create the helper, passing it our context and the public key to verify signatures
        // with
        
        billingHelper = new com.android.vending.billing.util.a_2(this, CommonUtilities.base64EncodedKey);
        
        
        // The callback passed to billingHelper.a only logs whether result.b() is true; the buy
        // buttons are wired below whatever the outcome.
        billingHelper.a(new com.android.vending.billing.util.a_2.c() {
        	
            @Override
            public void a(com.android.vending.billing.util.b result) {
               
                
                if (!result.b()) {
                    // setup failed
                    Log.d("Android BillingService", "In-app Billing setup failed: " + result);
                } else {
                    Log.d("Android BillingService", "In-app Billing is set up OK");
                }
            }
        });
        
        buyButton1 = (Button) findViewById(R.id.button1);
        buyButton2 = (Button) findViewById(R.id.button2);
        
        buyButton1.setText(this.getString(R.string.res_purchase_button));
        buyButton2.setText(this.getString(R.string.res_purchase_button));
        
        imageTrue1 = (ImageView) findViewById(R.id.imagetrue1);
        imageTrue2 = (ImageView) findViewById(R.id.imagetrue2);
        imageTrue3 = (ImageView) findViewById(R.id.imagetrue3);
        
        premiumFrame = (FrameLayout) findViewById(R.id.fyPremuim);
        goldFrame = (FrameLayout) findViewById(R.id.fyGold);
        freeFrame = (FrameLayout) findViewById(R.id.fyFree);
       
        
        premiumDetailText = (TextView) findViewById(R.id.textViewPus3);
        goldDetailText = (TextView) findViewById(R.id.textViewPus2);
        
        premiumDetailText.setText(this.getString(R.string.res_purchase_premuim_detail));
        goldDetailText.setText(this.getString(R.string.res_purchase_gold_detail));
        
        
        premiumText = (TextView) findViewById(R.id.textPremuim);
        goldText = (TextView) findViewById(R.id.textGold);
        freeText = (TextView) findViewById(R.id.textFree);
        
        premiumText.setText(this.getString(R.string.res_purchase_premuim));
        goldText.setText(this.getString(R.string.res_purchase_gold));
        freeText.setText(this.getString(R.string.res_purchase_free));
        
        // getWidth returns raw pixels, not dp, so the size bands below depend on screen density as
        // well as screen size.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
		display.getHeight(); 
		
		
        
       
        
        
        // Widths above 800 are capped first: 1080 becomes 800, which falls in the 720 to 1024 band
        // and gives 14 sp text and 15 sp buttons. In each band the buttons are one sp larger than
        // the labels.
        if (width > 800) width = 800;
        
        if (width <= 320) {
        	
        	goldDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        	premiumDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        	
        	premiumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            goldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            freeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
       	    
       	    
       	    buyButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
       	    buyButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        	
        }
		else if (width > 320 && width <= 480) {
			goldDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        premiumDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        
	        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            goldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            freeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
       	    
       	    buyButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
       	    buyButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		}
		else if (width > 480 && width <= 720) {
			goldDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	        premiumDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	        
	        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            goldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            freeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
       	    
       	    buyButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
       	    buyButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		}
		else if (width > 720 && width <= 1024) {
			goldDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	        premiumDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	        
	        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            goldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            freeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
       	    
       	    buyButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
       	    buyButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
		else if (width > 1024 && width <= 1600) {
			goldDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	        premiumDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            goldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            freeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
       	    
       	    buyButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
       	    buyButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);	
		}
		else if (width > 1600 && width <= 1920) {
			goldDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        premiumDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        
	        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            goldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            freeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
       	    
       	    buyButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
       	    buyButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		else {
			goldDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
	        premiumDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
	        
	        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            goldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            freeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
       	    
       	    buyButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
       	    buyButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
        
        
        buyButton1.setOnClickListener(this);
        buyButton2.setOnClickListener(this);
        
        // Opt5 is compared as a string; a value other than "0", "1" or "2" leaves the views as the
        // layout inflated them.
        String buyStatus = dbHelper.getConfigColumn("Opt5");
        
        // "0" shows both buy buttons and crosses both tier images.
        if (buyStatus.equals("0")) {
        		buyButton1.setVisibility(View.VISIBLE);
		        buyButton2.setVisibility(View.VISIBLE); 	
		        
		        imageTrue2.setImageResource(R.drawable.incorrect);
				imageTrue3.setImageResource(R.drawable.incorrect);
		}
        
        // "1" matches the "a.click" branch of applyPurchaseState, with the same quarter-height
        // margin on goldText.
        if (buyStatus.equals("1")) {
        	buyButton1.setVisibility(View.INVISIBLE);
	        buyButton2.setVisibility(View.VISIBLE); 
	        goldDetailText.setVisibility(View.INVISIBLE);
	        premiumDetailText.setVisibility(View.VISIBLE);
	        imageTrue2.setImageResource(R.drawable.correct);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				        LinearLayout.LayoutParams.WRAP_CONTENT, 
				        LinearLayout.LayoutParams.WRAP_CONTENT
				    );
			int pxPadding = goldFrame.getLayoutParams().height / 4;
			params.setMargins(3, pxPadding, 0, 0);
			goldText.setLayoutParams(params);

		}
        
        // "2" matches the "b.click" branch of applyPurchaseState, including both margin
        // adjustments.
        if (buyStatus.equals("2")) {
        	
        	buyButton1.setVisibility(View.INVISIBLE);
	        buyButton2.setVisibility(View.INVISIBLE); 
	        goldDetailText.setVisibility(View.INVISIBLE);
	        premiumDetailText.setVisibility(View.INVISIBLE);
	        imageTrue2.setImageResource(R.drawable.correct);
	        imageTrue3.setImageResource(R.drawable.correct);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				        LinearLayout.LayoutParams.WRAP_CONTENT, 
				        LinearLayout.LayoutParams.WRAP_CONTENT
				    );
			int pxPadding = goldFrame.getLayoutParams().height / 4;
			params.setMargins(3, pxPadding, 0, 0);
			goldText.setLayoutParams(params);
			//----------------------------------------------------------------- 
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT, 
			        LinearLayout.LayoutParams.WRAP_CONTENT
			    );
			int pxPadding1 = premiumFrame.getLayoutParams().height / 4;
			params1.setMargins(3, pxPadding1, 0, 0);
			premiumText.setLayoutParams(params1);
        
        

		}
    }
	
    /**
     * Inflates R.menu.info, then appends the back item. From Lollipop on, the action bar is
     * painted #2E2E2E and the status bar is set to opaque black. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.info, menu);
        
        addBackMenuItem(menu);
        
       
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){

    		 getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2E2E2E")));
    		 Window window = this.getWindow();

    				 // clear FLAG_TRANSLUCENT_STATUS flag:
    				 window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    				 // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
    				 window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

    				 // finally change the color
    				 window.setStatusBarColor(0xFF000000);//Color.BLACK
    				 
            		
        }
        
        return true;
    }
    
    /**
     * The null check and reset mean b() is called at most once per helper instance.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();

		
		if (billingHelper != null) {
		    billingHelper.b();
		    billingHelper = null;
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return handleBackItem(item);

	}
	
	/**
	 * Only logs before delegating to super.
	 */
	@Override
    protected void onPause() {
		Log.i("Android BillingService", "onPause())");	    
	    super.onPause();
    }
	
	
   
}
