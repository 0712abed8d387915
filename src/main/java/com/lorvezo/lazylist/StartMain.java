/*
 * Shows the start screen, loads key values into shared CommonUtilities fields, binds to the Play
 * Store billing service and then opens MainActivitySlide. onCreate reads the launch intent and
 * keys, binds billing (whose connection callback restores verified purchases into the Opt5 config
 * and limitAddCount), creates tables and sets the menu button image; only when
 * CommonUtilities.databaseCreated is set does it lock the orientation and show the language
 * picker. onResume reloads the keys and starts a three-second countdown whose finish opens
 * MainActivitySlide unless stayOnStart marks the language-dialog path. That flag and
 * countDownTimer are shared by these paths and are cleared or cancelled in onBackPressed, onStop
 * and onDestroy.
 */
package com.lorvezo.lazylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvezo.lazylist.gcmservice.TrackRegistrationIntentService;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class StartMain extends Activity {
	/**
	 * Filled by updateMenuButtonImage from getDisplayWidth and getDisplayHeight, and compared
	 * there only to tell portrait from landscape.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Null until onServiceConnected binds it, and null again after onServiceDisconnected;
	 * restorePurchases calls it.
	 */
	IInAppBillingService billingService;
	ServiceConnection serviceConnection;
	/**
	 * Cancelled, when non-null, by the menu button click and by onDestroy.
	 */
	AsyncTask<Void, Void, Void> loadTask;
	/**
	 * A new timer is made in each onResume; the menu click, back press, onStop, onDestroy and the
	 * language-dialog path of onCreate cancel it.
	 */
	private CountDownTimer countDownTimer;
	final Random random = new Random();
	/**
	 * Built only on the databaseCreated path of onCreate; onCreateDialog(1) turns it into the
	 * dialog.
	 */
	private ItemPickerDialog languageDialog = null;
    /**
     * Code for the Thai picker item; the English item is added with the literal 2, and the click
     * listener treats any code other than firstCode as English.
     */
    private final int firstCode = 1;
    private final int secondCode = 1;
    private final int thirdCode = 2;
    private final int fourthCode = 3;
	private final int fifthCode = 4;
    /**
     * Set by the language picker just before applyLanguage; any value other than "TH" is applied
     * as English.
     */
    private String language = "TH";
    
    private final BroadcastReceiver messageReceiver = 
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "message" string extra; nothing else is done with it.
            String message = intent.getExtras().getString("message");
        }
	};

	
	/**
	 * Static so any context works; updateMenuButtonImage passes the application context.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(Context context) {
		// Uses getSize above HONEYCOMB_MR1 and the deprecated getWidth otherwise. The result is in
		// pixels of the default display.
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) 	{
			Point size = new Point();
				display.getSize(size);
				displayWidth = size.x;
			
	    } else 		    {
				displayWidth = display.getWidth();
			}
		return displayWidth;
	}

	
	/**
	 * Chooses the menu button drawable from orientation and the smaller screen side in dp, then
	 * attaches the click handler. Every branch uses the same language test: a null langs array, or
	 * a first entry that is not "EN" once trimmed and upper-cased, picks the _th drawable, so only
	 * an explicit EN picks _en.
	 */
	private void updateMenuButtonImage()
	{
		TrackDatabaseHelper db= new TrackDatabaseHelper(this);
		ImageButton myButton = (ImageButton) findViewById(R.id.imageButton1);

		String langid[] = db.getLangs();

		screenWidth = getDisplayWidth(getApplicationContext());
		screenHeight = getDisplayHeight(getApplicationContext());
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    float density  = dm.density;
		// Pixels divided by density give dp; for example 1080 x 1920 pixels at density 3.0 give
		// 360 x 640 dp, so minDp is 360.
		float dpHeight = height / density;  // dp
		float dpWidth = width / density;  // dp
		float minDp = Math.min(dpWidth, dpHeight);
		 
	    // All thresholds are strict, so minDp of exactly 600 falls to the over-480 band. For the
	    // same minDp above 280, landscape picks one size smaller than portrait: minDp 360 selects
	    // menuxxx in portrait but menuxx in landscape, and below 280 both use menu. In portrait,
	    // the over-720 and over-600 bands share menuxxxxx.
	    if (screenHeight > screenWidth) {  //portrait
		    if (minDp > 720)
			    {
			    	if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
					{
			    		myButton.setImageResource(R.drawable.menuxxxxx_th);
					}
					else
					{
						myButton.setImageResource(R.drawable.menuxxxxx_en);
					}
			    }
		    else
		    {
		    	if (minDp > 600) 
			    {
		    		if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
					{
			    		myButton.setImageResource(R.drawable.menuxxxxx_th);    				
					}
					else
					{
						myButton.setImageResource(R.drawable.menuxxxxx_en);    				
					}
			    }
				else
				{
					if (minDp > 480)
					{
						if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
						{
							myButton.setImageResource(R.drawable.menuxxxx_th);
						}
						else
						{
							myButton.setImageResource(R.drawable.menuxxxx_en);
						}

					}
				else
				{
					if (minDp > 355)
					{
						if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
						{
							myButton.setImageResource(R.drawable.menuxxx_th);
						}
						else
						{
							myButton.setImageResource(R.drawable.menuxxx_en);
						}

					}
				else
				{
					if (minDp > 320)
					{
						if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
						{
							myButton.setImageResource(R.drawable.menuxx_th);			
						}
						else
						{
							myButton.setImageResource(R.drawable.menuxx_en);			
						}
					}
					else
					{
						if (minDp > 280)
						{
							if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
							{
								myButton.setImageResource(R.drawable.menux_th);			
							}
							else
							{
								myButton.setImageResource(R.drawable.menux_en);			
							}
						}
						else {
							if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
							{
								myButton.setImageResource(R.drawable.menu_th);			
							}
							else
							{
								myButton.setImageResource(R.drawable.menu_en);			
							}
						}
					}
							
					}
				            
				}
		     }


		    }
		    } else {  //landscape
		       	// From the over-480 test on, the size tests have no braces: the first else after
		       	// each language test belongs to that test, and the next else belongs to the size
		       	// test above it.
		       	if (minDp > 720)
		    		{
		    			if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
						{
		    				myButton.setImageResource(R.drawable.menuxxxx_th);
						}
						else
						{
							myButton.setImageResource(R.drawable.menuxxxx_en);
						}
		    		} else {
		    			if (minDp > 600)
		    				{
		    					if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
		    					{
		    						myButton.setImageResource(R.drawable.menuxxxx_th);
		    					}
		    					else
		    					{
		    						myButton.setImageResource(R.drawable.menuxxxx_en);
		    					}

		    				}
		    				else
		    				{
		    					if (minDp > 480)
		    						if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
		    						{
		    							myButton.setImageResource(R.drawable.menuxxx_th);
		    						}
		    						else
		    						{
		    							myButton.setImageResource(R.drawable.menuxxx_en);
		    						}

		    					else
		    					{
		    						if (minDp > 355)
		    							if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
		    							{
		    								myButton.setImageResource(R.drawable.menuxx_th);      				
		    							}
		    							else
		    							{
		    								myButton.setImageResource(R.drawable.menuxx_en);      				
		    							}
		    						else
		    						{
		    							if (minDp > 320)
		    								if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
		    								{
		    									myButton.setImageResource(R.drawable.menux_th);
		    								}
		    								else
		    								{
		    									myButton.setImageResource(R.drawable.menux_en);
		    								}
		    							else
		    							{
		    								if (minDp > 280)
		    									if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
		    									{
		    										myButton.setImageResource(R.drawable.menu_th);
		    									}
		    									else
		    									{
		    										myButton.setImageResource(R.drawable.menu_en);
		    									}
		    								else
		    									if ( (langid == null) || (!langid[0].trim().toUpperCase().equals("EN")) )
		    									{
		    										myButton.setImageResource(R.drawable.menu_th);
		    									}
		    									else
		    									{
		    										myButton.setImageResource(R.drawable.menu_en);
		    									}
		    										

		    							}
		    						}
		    					}
		    					
		    				 
		    					
		    				}
								
		    			
			    	}
		    	
	    }
	    
		// Cancels the load task and the countdown so that onFinish does not open MainActivitySlide
		// as well, clears pending tasks and resets listFirstPosition, then opens
		// MainActivitySlide.
		myButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    try
			    {

					if (loadTask != null){
			    	    loadTask.cancel(true);
					}

			    }
			    catch(Exception ex){}

			    // Unlike the load task, this cancel is not guarded by the try above.
			    countDownTimer.cancel();
			    TrackDatabaseHelper db= new TrackDatabaseHelper(StartMain.this);
				db.getWritableDatabase();
		    	db.deleteTasks();
		    	CommonUtilities.listFirstPosition = 0;           
		    	Intent myIntent = new Intent(getApplicationContext(), MainActivitySlide.class);
		    	startActivity(myIntent);
			}
			
		});

		
	}


	
	/**
	 * Clears stayOnStart and sends the user to the home screen with an ACTION_MAIN and
	 * CATEGORY_HOME intent in a new task, then finishes, instead of going back to an earlier
	 * activity.
	 */
	@Override
	public void onBackPressed()
	{
		countDownTimer.cancel();
		CommonUtilities.stayOnStart = false;

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	    finish();
	}

	/**
	 * With lockState true, fixes the requested orientation to the one the screen shows now; false
	 * restores SCREEN_ORIENTATION_UNSPECIFIED. The only call, in onCreate, passes true.
	 */
	private void setScreenOrientation(boolean lockState)
	{
	    if(lockState)
	    {
	    	Display display = getWindowManager().getDefaultDisplay();
	    	int rotation = display.getRotation();
	        int height;
	        int width;
	        int orientation;

	        // This is the same API split as the test in getDisplayWidth, written as less than
	        // HONEYCOMB_MR2 instead of greater than HONEYCOMB_MR1.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
	            height = display.getHeight();
	            width =  display.getWidth();
	        } else {
	            Point size = new Point();

	            display.getSize(size);
	            height = size.y;
	            width = size.x;
	        }

	        // lock to the orientation matching the current rotation and screen shape
	        switch(rotation)
	        {
	            // Rotation alone doesn't give the orientation, because it is measured from the
	            // device's natural orientation. At ROTATION_90 a screen that reads wider than tall
	            // becomes LANDSCAPE; one that reads taller becomes REVERSE_PORTRAIT.
	            case Surface.ROTATION_90:
	                if (width > height)
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                else
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	                break;

	            case Surface.ROTATION_180:
	                if (height > width)
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	                else
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                break;

	            case Surface.ROTATION_270:
	                if (width > height)
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	                else
	                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                break;
	                    
	            // ROTATION_0 lands here and keeps whichever shape the screen has now.
	            default:
	            	if (height > width)
	                {
	                	orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                }
	                else
	                {
	                 	orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	                }
	        }
	        setRequestedOrientation(orientation);
	    } else {
	    	//reset to default.
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    }
	}
	
	/**
	 * Works like getDisplayWidth, with the same API split, but returns the height in pixels.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static int getDisplayHeight(Context context)
	{
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayHeight = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
			{
		    	Point size = new Point();
		    	display.getSize(size);
		    	displayHeight = size.y;
		    } else {
		    	displayHeight = display.getHeight();
		    }
		return displayHeight;
	}

    /**
     * Returns true only when Google Play services reports SUCCESS. A user-recoverable error shows
     * the library's error dialog with request code 9000; any other error logs and finishes the
     * activity. Both failure cases return false, so onCreate does not start
     * TrackRegistrationIntentService.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode!= ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserRecoverableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Log.i("StartMain", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the application's theme resource id in appTheme. It falls back to 0 when the lookup
     * fails, for example when the Java package name differs from the installed package name. Any
     * running countdown is cancelled first.
     */
    private void readAppTheme()
    {
    	try 
    	{
    		if (countDownTimer != null) {
    			countDownTimer.cancel();
    		}
    		String name=getClass().getPackage().getName();
    		CommonUtilities.appTheme = getPackageManager().getPackageInfo(name, PackageManager.GET_META_DATA).applicationInfo.theme;
    	} catch (Exception e)
    	{
    		CommonUtilities.appTheme = 0;
    		e.printStackTrace();
    	}
        	
    }

    /**
     * Saves the choice with insertConfig and makes the matching Locale both the JVM default and
     * the base context's resource locale, so resources loaded after this, as in the
     * MainActivitySlide it opens, follow the choice.
     */
    private void applyLanguage()
    {
		TrackDatabaseHelper db= new TrackDatabaseHelper(this);
		Locale myLocale;
    	String lang1[] = db.getLangs();
    	if (language.equals("TH"))
        {
    		db.insertConfig("TH");
            myLocale = new Locale("th", "TH", "TH");
        }
        else
        {
        	db.insertConfig("EN");
            myLocale = new Locale("en", "US");
        }
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    	
    }

    /**
     * Verifies a SHA1withRSA signature over the UTF-8 bytes of purchaseData, using the X.509
     * public key stored as base64 in CommonUtilities.base64EncodedKey. A null argument, a null or
     * empty key, bad base64, a malformed key or any other exception returns false, and
     * restorePurchases then skips that item.
     */
    private boolean verifyPurchase(String purchaseData, String signature)
    {
    	String encodedKey = CommonUtilities.base64EncodedKey;
    	if (purchaseData == null || signature == null || encodedKey == null || encodedKey.isEmpty())
    	{
    		return false;
    	}
    	try
    	{
    		byte[] keyBytes = Base64.decode(encodedKey, Base64.DEFAULT);
    		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    		Signature verifier = Signature.getInstance("SHA1withRSA");
    		verifier.initVerify(publicKey);
    		verifier.update(purchaseData.getBytes("UTF-8"));
    		return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    	} catch (Exception e)
    	{
    		return false;
    	}
    }

    /**
     * Runs from onServiceConnected, once billingService is bound. It asks for owned in-app items
     * (API version 3) only when Opt5 is "0" or "1"; "2" or any other value leaves things as they
     * are. For each item whose signature verifies, "a.click" stores Opt5 "1" with RateA and
     * "b.click" stores "2" with RateB and ends the loop. B therefore wins whatever the order: a B
     * after an A overwrites it, and an A after a B is never reached.
     */
    private void restorePurchases()
    {
    	TrackDatabaseHelper db = new TrackDatabaseHelper(this);
    	
    	String irr = db.getConfigColumn("Opt5");
    	if (irr.equals("0") || irr.equals("1") )
    	{
    		try
    		{
    		   Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null); 
    		   int response = ownedItems.getInt("RESPONSE_CODE");
    		   ArrayList<String> myownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    		   ArrayList<String> myPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    		   ArrayList<String> mySignatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
    		   String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");  
    		   for (int i = 0; i < myPurchaseDataList.size(); ++i) {
    			   String purchaseData = myPurchaseDataList.get(i);
    			   // If the signature list is missing or shorter than the data list, the signature
    			   // is null, and verifyPurchase rejects the item.
    			   String signature = (mySignatureList != null && i < mySignatureList.size()) ? mySignatureList.get(i) : null;
    			   if (!verifyPurchase(purchaseData, signature))
    			   {
    				   continue;
    			   }
    			   String sku = myownedSkus.get(i);
    			   if (sku.equals("a.click"))
    			   {
    		    		db.saveConfigValue("Opt5", "1");
    		    		CommonUtilities.limitAddCount = CommonUtilities.RateA;
    			   }
    			   
    			   if (sku.equals("b.click"))
    			   {
    		    		db.saveConfigValue("Opt5", "2");
    		    		CommonUtilities.limitAddCount = CommonUtilities.RateB;
    		    		break;
    			   }
    		   }
    		} catch (Exception e)
    		{
    		}
    	}
	    	
	    }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView further down, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		CommonUtilities.Register();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		//Code to retrieve the values that were sent
		Intent intent = getIntent();
		// Only this action carries the item name and barcode. Any other launch clears them and
		// turns addItemRequested off.
		if((intent != null) && ("com.lorvezo.lazylist.startmain_ACTION".equals(intent.getAction())))
		{
			CommonUtilities.addItemRequested = true;
        	CommonUtilities.addItemName = intent.getStringExtra("extraValueName");
        	CommonUtilities.addItemBarcode = intent.getStringExtra("extraValueItem");
        	// Shows the received name and barcode as a long toast.
        	Toast.makeText(getApplicationContext(), "Item Name : " + CommonUtilities.addItemName + "  \r\nItem Barcode : " + CommonUtilities.addItemBarcode,  Toast.LENGTH_LONG).show();
		}
		else
		{
			CommonUtilities.addItemRequested = false;
			CommonUtilities.addItemName = "";
			CommonUtilities.addItemBarcode = "";
		}

	    // onResume repeats this block. The replace changes every "co.th" in the services URL to
	    // "com". Only UnsupportedEncodingException is caught here, so a LimitAddCount or Rate
	    // value that isn't a number leaves onCreate with a NumberFormatException.
	    try {
	    	
	    	 CommonUtilities cm = new CommonUtilities(); 
	 	    
	    	 CommonUtilities.SENDER_ID = new String(cm.getKeyRef("GMCSenderID"),"UTF-8");
 	    	 CommonUtilities.SERVER_URL = new String(cm.getKeyRef("SERVERURL"),"UTF-8");
 	    	 CommonUtilities.SERVICES_URL = new String(cm.getKeyRef("URLWebServices"),"UTF-8");
 	    	 CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");
 	    	 // This value stands only until the Opt5 mapping below, or restorePurchases, replaces
 	    	 // it.
 	    	 CommonUtilities.limitAddCount = Integer.parseInt(new String(cm.getKeyRef("LimitAddCount"),"UTF-8"));
     	     CommonUtilities.RateF = Integer.parseInt(new String(cm.getKeyRef("RateF"),"UTF-8"));
     	     CommonUtilities.RateA = Integer.parseInt(new String(cm.getKeyRef("RateA"),"UTF-8"));
     	     CommonUtilities.RateB = Integer.parseInt(new String(cm.getKeyRef("RateB"),"UTF-8"));
 	    	 CommonUtilities.base64EncodedKey = new String(cm.getKeyRef("Base64EncodedPublicKey"),"UTF-8");
 	    	 CommonUtilities.FACEBOOK_APP_ID = new String(cm.getKeyRef("FACEBOOKAPPID"),"UTF-8");

 	     } catch (UnsupportedEncodingException e) {
 	    	e.printStackTrace();
 	     }
     	CommonUtilities.searchText = "";
     	// Cleared here; the language-picker branch near the end of onCreate reads it again after
     	// createTables has run.
     	CommonUtilities.databaseCreated = false;

		setContentView(R.layout.startmain);

		// Binding is asynchronous, so restorePurchases can run after the Opt5 mapping below and
		// overwrite limitAddCount.
		serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                billingService = null;
            }
         
            @SuppressWarnings("deprecation")
			@Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                billingService = IInAppBillingService.Stub.asInterface(service);
                restorePurchases();
            }
        };
        
        Intent serviceIntent;
        // Both branches use the same action; from LOLLIPOP on, the intent also names the Play
        // Store package, because the platform rejects implicit intents for bindService there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
       } else {
            serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
       }
        
        bindService(serviceIntent,serviceConnection,Context.BIND_AUTO_CREATE);

	    ImageButton btnOption = (ImageButton) this.findViewById(R.id.btnAddSite);	    	 
	    btnOption.setVisibility(ImageButton.INVISIBLE);

		TrackDatabaseHelper db= new TrackDatabaseHelper(this);
    	db.getWritableDatabase();		
		db.createTables();

    	readAppTheme();
    	
    	
		// "0" maps to RateF, "1" to RateA and "2" to RateB; any other value keeps the
		// LimitAddCount key value set above. For example, Opt5 "1" gives RateA.
		String irr = db.getConfigColumn("Opt5");
    	if (irr.equals("0"))   	{
    		CommonUtilities.limitAddCount = CommonUtilities.RateF;
    	}
    	if (irr.equals("1"))   	{
    		CommonUtilities.limitAddCount = CommonUtilities.RateA;
    	}
    	if (irr.equals("2"))   	{
    		CommonUtilities.limitAddCount = CommonUtilities.RateB;
    	}

    	// Must follow setContentView, because it looks up imageButton1 in the inflated layout.
    	updateMenuButtonImage();
    	
    	try
    	{
    		Intent i = getIntent();    //this is activity
    		// finish() does not return early, so the rest of onCreate, including starting the
    		// service and the language picker, still runs after an EXIT launch.
    		if (i.getBooleanExtra("EXIT", false)) {
    			if (countDownTimer != null) {
    				countDownTimer.cancel();
    			}
    			CommonUtilities.stayOnStart = false;
    			finish();
    		}
    		
    	} catch (Exception e) { 
    	}

        try {
                if(checkPlayServices())
                {
                	startService(new Intent(this, TrackRegistrationIntentService.class));
                }
        } catch (Exception ex){
        	if (CommonUtilities.isDebug) {
    	    	Toast.makeText(getApplicationContext(),"Error : " + ex.getMessage(),Toast.LENGTH_SHORT).show();
        	}
        }
        
        // Only when databaseCreated: the orientation is locked and stayOnStart is set, so the
        // countdown's onFinish stays on this screen. The user is then asked for a language; either
        // choice is saved through applyLanguage and opens MainActivitySlide.
        if (CommonUtilities.databaseCreated) {
    	    setScreenOrientation(true);
    	    // On first creation the timer is still null, because onResume has not run yet; the try
    	    // absorbs that.
    	    try { countDownTimer.cancel(); }  catch(Exception e) {}

        	CommonUtilities.stayOnStart = true;
            Resources resources = getResources();
     
            //addItem has four properties: resource , name , icon , unique code(>0)
            //unique code help us to find out which items clicked 
            languageDialog = new ItemPickerDialog(this, firstCode);
            // The labels carry escaped non-ASCII text; the codes decide the outcome, 1 (firstCode)
            // for Thai and 2 for English.
            languageDialog.addItem(resources, "Thai [\u0e20\u0e32\u0e29\u0e32\u0e44\u0e17\u0e22]", R.drawable.icon_th_language, firstCode);
            languageDialog.addItem(resources,"English [\u0e20\u0e32\u0e29\u0e32\u0e2d\u0e31\u0e07\u0e01\u0e24\u0e29]", R.drawable.icon_uk_language, 2);
            

            languageDialog.setOnItemClickListener(new ItemPickerDialog.ItemClickListener() {
                @Override
                public void onItemClick(int code) {
                		Intent myIntent;
                		if (code == firstCode) {
                    		language = "TH";
                    		applyLanguage();
                        	myIntent = new Intent(getApplicationContext(), MainActivitySlide.class);
                        	startActivity(myIntent);   
                		}
		            else {
                    		language= "EN";
                    		applyLanguage();
                        	myIntent = new Intent(getApplicationContext(), MainActivitySlide.class);
                        	startActivity(myIntent);   
                		}
                }
            });  
            // Routes to onCreateDialog case 1; as a managed dialog it is created once and then
            // reused for later calls with the same id.
            showDialog(1);
       }
	}
	
    /**
     * Id 1 builds the language picker from languageDialog, which is set only on onCreate's
     * databaseCreated path. Id 2 builds a translucent progress dialog from custom_progress_dialog
     * that can be cancelled, with a cancel listener that does nothing. Other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch(id) {
            case 1: //single choice
            	dialog=languageDialog.createDialog("Select Language..");
                break;
            case 2:  //progress
            {
                Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		// These flags go on the activity's window, not on the progress dialog's window.
        		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        		progressDialog.setContentView(R.layout.custom_progress_dialog);

                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                 @Override
                 public void onCancel(DialogInterface dialog) {
                 }
               });
                dialog = progressDialog;
                break;
            }
        default:
            dialog = super.onCreateDialog(id);
            break;
        } // end switch
        return dialog;
    } //end dialog

    /**
     * Adds no items; it only clears the translucent status flag, asks for system bar backgrounds
     * and, on LOLLIPOP and later, paints the status bar black.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Window window = this.getWindow();

		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(Color.BLACK);
		}
		return true;
	}


	/**
	 * The cancels and the unregister share one try, so an exception in an earlier call skips the
	 * later ones silently. unbindService runs after super.onDestroy whenever serviceConnection was
	 * created.
	 */
	@Override
	protected void onDestroy() {
     try  {
	    	countDownTimer.cancel();
	    	
	    	if (loadTask != null)
	    	    loadTask.cancel(true);
     		
	    	unregisterReceiver(messageReceiver);
     	} catch (Exception ex) {
     	}
		
		super.onDestroy();

	    if (serviceConnection != null) 
            {
               unbindService(serviceConnection);
            }

	}	
	
	
	/**
	 * Reloads the same keys as onCreate. This resets limitAddCount to the LimitAddCount value; the
	 * Opt5 mapping runs only in onCreate and restorePurchases.
	 */
	@Override
	protected void onResume() {
		try 
		{
		    CommonUtilities cm = new CommonUtilities(); 
	    	 CommonUtilities.SENDER_ID = new String(cm.getKeyRef("GMCSenderID"),"UTF-8");
	    	 CommonUtilities.SERVER_URL = new String(cm.getKeyRef("SERVERURL"),"UTF-8");
	    	 CommonUtilities.SERVICES_URL = new String(cm.getKeyRef("URLWebServices"),"UTF-8");
	    	 CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");
	    	 CommonUtilities.limitAddCount = Integer.parseInt(new String(cm.getKeyRef("LimitAddCount"),"UTF-8"));
    	     CommonUtilities.RateF = Integer.parseInt(new String(cm.getKeyRef("RateF"),"UTF-8"));
    	     CommonUtilities.RateA = Integer.parseInt(new String(cm.getKeyRef("RateA"),"UTF-8"));
    	     CommonUtilities.RateB = Integer.parseInt(new String(cm.getKeyRef("RateB"),"UTF-8"));
	    	 CommonUtilities.base64EncodedKey = new String(cm.getKeyRef("Base64EncodedPublicKey"),"UTF-8");
	    	 CommonUtilities.FACEBOOK_APP_ID = new String(cm.getKeyRef("FACEBOOKAPPID"),"UTF-8");

	     } catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	     }		

		final ProgressBar progressBar= (ProgressBar) findViewById(R.id.progress);
    	// While stayOnStart is false, the progress bar is shown during the countdown; otherwise it
    	// stays hidden.
    	if (!CommonUtilities.stayOnStart)
    		new Handler(this.getMainLooper()).post(new Runnable() {
                      @Override
                      public void run() {
                    	  progressBar.setVisibility(View.VISIBLE);
                      }
    		    });
    	else
    		new Handler(this.getMainLooper()).post(new Runnable() {
                      @Override
                      public void run() {
                    	  progressBar.setVisibility(View.INVISIBLE);
                      }
    		    });
    	
 
	       // Waits 3000 ms in total; the 1000 ms ticks do nothing. On finish, if stayOnStart is set
	       // (the language dialog path), it only hides the progress bar and clears the flag.
	       // Otherwise it clears pending tasks, resets listFirstPosition and opens MainActivitySlide. A
	       // new timer is made on every resume, after the previous one is cancelled.
	       if (countDownTimer != null) {
	           countDownTimer.cancel();
	       }
	       countDownTimer =  new CountDownTimer(3000, 1000) {  //3 sec

	            @Override
	            public void onTick(long millisUntilFinished) {
	            }
	       
	            @Override
	            public void onFinish() {
	    	    	// On the language-dialog path the dialog's click opens MainActivitySlide, so
	    	    	// the timer only tidies up here.
	    	    	if (CommonUtilities.stayOnStart) {
		            	new Handler(StartMain.this.getMainLooper()).post(new Runnable() {
		                    @Override
		                    public void run() {
		                      	  progressBar.setVisibility(View.INVISIBLE);
		                    }
		    		    });

	     	    		countDownTimer.cancel();
			        	CommonUtilities.stayOnStart = false;         
			        	return;
	    	    	}
	            	CommonUtilities.stayOnStart = false;         
	    	    	// Pending tasks are deleted and listFirstPosition reset before opening, the
	    	    	// same steps as the menu button click.
	    	    	TrackDatabaseHelper db= new TrackDatabaseHelper(StartMain.this);
	    			db.getWritableDatabase();
			    	db.deleteTasks();
			    	CommonUtilities.listFirstPosition = 0;           
			    	Intent myIntent = new Intent(getApplicationContext(), MainActivitySlide.class);
			    	startActivity(myIntent);

	            }
	    	
	        }.start();
	    	
	    // The superclass call comes last here, after the timer has started.
	    super.onResume();
	}

	/**
	 * Clearing stayOnStart means that when the activity returns, onResume shows the progress bar
	 * and the new countdown opens MainActivitySlide even if the language picker had been shown.
	 */
	@Override
	protected void onStop() {
    	try {
	    	countDownTimer.cancel();
	    } catch(Exception ex)
	    {
	    	
	    }
		CommonUtilities.stayOnStart = false;
		super.onStop();
	}
  	
}
