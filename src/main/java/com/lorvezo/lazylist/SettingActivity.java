/*
 * Builds a settings screen with four tabs for language, notification, general options and sync. It
 * reads each option from TrackDatabaseHelper config columns and writes every change back as soon
 * as a control is clicked. The chosen language is applied to the base context's resources before
 * the layout is inflated, and a confirmed language change applies it again and rewrites every
 * visible label in place. The sync tab drives a Facebook login: the login button creates the
 * static session, initFacebookSession restores a token or asks for one, FacebookLoginListener
 * stores a new token and calls fetchProfile, and fetchProfile saves the profile email as Opt6.
 * Results reach the UI through messageHandler, whose codes show toasts or an alert and switch
 * button visibility.
 */
package com.lorvezo.lazylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session and button fields are static, so they outlive a single instance and are shared by
 * the listeners and the handler that reach them. facebook and asyncFacebookRunner stay null until
 * the login button is clicked.
 */
public class SettingActivity extends Activity  {
	
	/**
	 * Created on each login click. It is set back to null on each path that leaves for
	 * MainActivitySlide: code 4, the back menu item and the back key.
	 */
	private static Facebook facebook;
    /**
     * Runs the "me" request in fetchProfile and wraps the facebook instance made in the same
     * click.
     */
    private static AsyncFacebookRunner asyncFacebookRunner;
    /**
     * Activity-private preferences that hold access_token and access_expires; they are assigned in
     * initFacebookSession.
     */
    private static android.content.SharedPreferences prefs;
    /**
     * Visibility of these buttons is switched by onCreate, the login listener and message codes 5
     * and 6. Because they are static, each new instance reassigns them from its own layout in
     * onCreate.
     */
    private static android.widget.Button loginButton;
    private static android.widget.Button syncButton;
    private static android.widget.Button uploadButton;
    /**
     * Language code applyLocale falls back to when the stored language is missing or is neither EN
     * nor TH.
     */
    private static String defaultLang = "TH";
    private static String namespace = "http://tempuri.org/";
    private static String downloadActionUrl = "http://tempuri.org/SmartPhoneSyncDownload";
    private static String downloadMethodName = "SmartPhoneSyncDownload";
    private static String uploadActionUrl = "http://tempuri.org/SmartPhoneSyncUpload";
    private static String uploadMethodName = "SmartPhoneSyncUpload";
    /**
     * Permissions passed to facebook.authorize in initFacebookSession when no valid session is
     * restored.
     */
    private static final String[] facebookPermissions = new String[] {"publish_stream", "email", "offline_access", "read_mailbox"};
	
	/**
	 * Above API 12 the width comes from getSize. Otherwise it comes from the older getWidth.
	 */
	public static int getScreenWidth(Context context) {
        // onCreate passes the application context, and the width it gets back picks the login
        // button background.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1){
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }else{
            return display.getWidth();
        }
    }
	
	/**
	 * Turns each byte into two lowercase hex digits and returns null for a null or empty array.
	 * onCreate stores the result as CommonUtilities.KeyHeader.
	 */
	private static String toHexString(byte[] bytes)
    {
        if (bytes == null || bytes.length == 0)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF turns a signed byte into 0 to 255, and values below 16 get a
            // leading zero so every byte gives two digits. For example byte 10 gives "0a" and byte
            // -1 gives "ff".
            if ((bytes[i] & 0xFF) < 16)
            {
                sb.append("0");
            }
            sb.append(Long.toHexString(bytes[i] & 0xFF));
        }
        return sb.toString();
    }
	
	/**
	 * Adds the back item with id 0 and order 1. handleBackItem recognises it by that id, so the
	 * two must change together. The show-as-action flags are set only above HONEYCOMB.
	 */
	private void addBackMenuItem(Menu menu) {
        MenuItem menuItemBack = menu.add(0, 0, 1, getString(R.string.res_f1_menu_Back));
        menuItemBack.setAlphabeticShortcut('b');
        menuItemBack.setIcon(R.drawable.ic_back);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            menuItemBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
                    |MenuItem.SHOW_AS_ACTION_IF_ROOM);   
        }
    }
	
	/**
	 * Maps the first four characters of an Opt1 value onto the four status boxes in order: "1"
	 * checks a box and any other character clears it. values must hold at least four characters,
	 * since substring throws StringIndexOutOfBoundsException otherwise. For example "1010" checks
	 * boxes 1 and 3 and clears 2 and 4. The format is the one checkBoxListener in onCreate saves.
	 */
	private void setStatusCheckBoxes(String values){
        
        String status1 = values.substring(0,1).trim();
        if(status1.equals("1"))
        {
            statusCheckBox1.setChecked(true);
        } else {
             statusCheckBox1.setChecked(false);
        }    
         
        String status2 = values.substring(1,2).trim();
        if(status2.equals("1"))
        {
            statusCheckBox2.setChecked(true);
        } else {
            statusCheckBox2.setChecked(false);
        }
         
        String status3 = values.substring(2,3).trim();
        if(status3.equals("1"))
        {
            statusCheckBox3.setChecked(true);
        } else {
           statusCheckBox3.setChecked(false);
        }     
        
        
        String status4 = values.substring(3,4).trim();
        if(status4.equals("1"))
        {
            statusCheckBox4.setChecked(true);
        } else {
            statusCheckBox4.setChecked(false);
        }
    }
	
	/**
	 * Option toggles and their labels. Each toggle's click listener writes its new state straight
	 * to a config column.
	 */
	ToggleButton soundToggle, detailOrderToggle, itemOrderToggle, smartItemToggle;
	TextView soundLabel, itemOrderLabel, detailOrderLabel, smartItemLabel;
	/**
	 * Status boxes whose states, taken in order, form the four-character Opt1 value.
	 */
	CheckBox statusCheckBox1, statusCheckBox2, statusCheckBox3, statusCheckBox4;
	View.OnClickListener checkBoxListener;
	/**
	 * Set to true when cancelling a language change re-checks the radios. The next radio listener
	 * call then skips the dialog and clears the flag instead.
	 */
	boolean suppressLangChange;
	/**
	 * 1000 * 120 = 120000 milliseconds, two minutes.
	 */
	int timeoutMillis=1000*120;
	/**
	 * Text of the code 2 alert, which shows it followed by " !".
	 */
	String message = "";
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it,
	 * such as the login completion, run on that thread.
	 */
	private Handler handler = new Handler();
    /**
     * Filled by fetchProfile and initFacebookSession. userId ends up holding the profile email,
     * the Opt6 value or the facebook_id preference.
     */
    String userId = "", accessToken = "", userName = "", userEmail = "";
    /**
     * Current language code, EN or TH. It is set by applyLocale and by a confirmed language
     * change, and onCreate reads it to pick icons and toggle backgrounds.
     */
    private String language = defaultLang;
	
	/**
	 * With lock true, fixes the requested orientation to the one the screen shows now, judged from
	 * the rotation and which side is longer. With lock false, orientation goes back to the system.
	 * For instance ROTATION_90 with width 1280 and height 720 gives LANDSCAPE, while ROTATION_90
	 * where the width is not larger gives REVERSE_PORTRAIT. Every message code in messageHandler
	 * calls it with false.
	 */
	private void lockOrientation(boolean lock){
        if(lock)
        {
            Display display = getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            int height , width;
            // Below HONEYCOMB_MR2 the older getHeight and getWidth are used; from that level on,
            // getSize fills a Point.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
                height = display.getHeight();
                width = display.getWidth();
            }else{
                Point size = new Point();
                display.getSize(size);
                height = size.y;
                width = size.x;
            }
            
            switch(rotation)
            {
                case Surface.ROTATION_90:
                    
                    if(width > height)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    break;
                // Upside down, the longer side decides between the two reverse orientations, and
                // equal sides give REVERSE_LANDSCAPE.
                case Surface.ROTATION_180:
                    if(height > width){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;
                // At ROTATION_270 equal sides fall to the else branch and give PORTRAIT.
                case Surface.ROTATION_270:
                    
                    if(width > height)
                    {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                // ROTATION_0 and any other value land here. The longer side decides between
                // PORTRAIT and LANDSCAPE, and a square display gets LANDSCAPE.
                default :
                    if(height > width){
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
            }
            
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
	
	/**
	 * Message codes: 0 success, 1 failure, 3 update complete, 4 sync complete and go back to the
	 * main screen, 5 profile loaded, 6 profile not loaded, 2 error alert. Every code first
	 * vibrates, releases the orientation lock, clears fetchRunning and marks the database
	 * run as stopped.
	 */
	@SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler()
    {
    	
        // Runs on the main thread because messageHandler is created with the activity there.
        // fetchProfile can send codes from its request callbacks, and the toasts and view changes
        // below still happen on the UI thread.
        @Override
        public void handleMessage(Message msg)
        {
        	
            try {
				// vibrate needs the VIBRATE permission. Any exception from the service lookup or
				// the call is swallowed, so the common steps below still run.
				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				     v.vibrate(100);
			}  catch (Exception e) {
				// vibration is optional
			}
        
            lockOrientation(false);
            CommonUtilities.fetchRunning = false;
            TrackDatabaseHelper dBHelper = new TrackDatabaseHelper(SettingActivity.this);
            dBHelper.setRun(false);
            
                if (msg.what == 1) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.res_f1_msg_update_unsuc), Toast.LENGTH_LONG).show();
                }
                
                if (msg.what == 0) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.res_f1_msg_update_suc), Toast.LENGTH_LONG).show();
                }
                
                // Codes are tested one by one rather than with else-if. A code outside 0 to 6 only
                // gets the common steps above.
                if (msg.what == 3) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.res_f1_msg_update_complete), Toast.LENGTH_LONG).show();  
                    
                }
                
                if (msg.what == 4) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.res_f1_msg_sync_complete), Toast.LENGTH_LONG).show();
                    // Dropping the static session before leaving means the next login click on a
                    // settings screen builds a new one.
                    facebook = null; 
                    Intent myIntent = new Intent(getApplicationContext(), MainActivitySlide.class);
                    startActivity(myIntent);
                }
                
                // Profile loaded: select tab 3, the sync tab, hide login and show sync. Upload is
                // shown only when the HistoryItem query for ItemID with "1" returns a non-null
                // array.
                if (msg.what == 5) {
                    TrackDatabaseHelper historyHelper = new TrackDatabaseHelper(SettingActivity.this);
                    
                    TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
                    tabHost.setup();
                    tabHost.setCurrentTab(3);
                    loginButton.setVisibility(View.INVISIBLE);
                    syncButton.setVisibility(View.VISIBLE);
                    String[] itemID = historyHelper.queryTableColumn("HistoryItem", "ItemID", "1");
                    if(itemID != null){
                        uploadButton.setVisibility(View.VISIBLE);
                    } else {
                        uploadButton.setVisibility(View.INVISIBLE);
                    }
                    tabHost.refreshDrawableState();
                   
                }
                
                // Sent when the profile could not be fetched: the failure toast, and login again.
                if (msg.what == 6) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.res_f1_msg_update_unsuc), Toast.LENGTH_LONG).show();
                    loginButton.setVisibility(View.VISIBLE);
                }
                
                
             // Error
                if (msg.what == 2) {
                    // The alert has a fixed title, the message field as its text and an OK button
                    // whose listener does nothing, so pressing OK only closes the dialog.
                    AlertDialog.Builder alertBox = new AlertDialog.Builder(SettingActivity.this);
                    alertBox.setTitle("Message Alert");
                    alertBox.setMessage(""+message + " !");
                    alertBox.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                                
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            });

                    alertBox.setIcon(R.drawable.icon);
                    alertBox.show();
                    }
            
        }
    };
    
    /**
     * Item 0 is the back item from addBackMenuItem; it drops the session and opens
     * MainActivitySlide, as onBackPressed does. The result is false in both branches, so no item
     * is reported as consumed.
     */
    private boolean handleBackItem(MenuItem item) {
        boolean isHandle = false;
        if (item.getItemId() == 0) {
            facebook = null; 
            Intent myIntent = new Intent(getApplicationContext(), MainActivitySlide.class);
            startActivity(myIntent);
            isHandle = false;
        }
        return isHandle;
    }
    
 // Facebook Login
    private final class FacebookLoginListener implements Facebook.DialogListener {
        /**
         * Login callbacks passed to facebook.authorize. Cancel and both error paths show the login
         * button again, because the click handler hid it before starting the login.
         */
        @Override
        public void onCancel() {
            Log.d("FB Sample App", "LoginDialogListener.onCancel()");
            loginButton.setVisibility(View.VISIBLE); 
        }

        @Override
        public void onComplete(Bundle values) {
            Log.d("FB Sample App", "LoginDialogListener.onComplete()");
            // The token is stored through handler.post, so prefs is written and fetchProfile is
            // started from the main thread. The saved access_token and access_expires are what
            // initFacebookSession restores next time.
            handler.post(new Runnable() {
                 @Override
                 public void run() {
                     android.content.SharedPreferences.Editor editor = prefs.edit();
                     editor.putString("access_token", facebook.getAccessToken());
                     editor.putLong("access_expires", facebook.getAccessExpires());
                     // commit writes synchronously, so the token is stored before the profile
                     // request starts.
                     editor.commit();
                     fetchProfile();
                 }
             });
        }

        @Override
        public void onError(DialogError error) {
            Log.d("FB Sample App", "LoginDialogListener.onError()");
            loginButton.setVisibility(View.VISIBLE); 
        }

        @Override
        public void onFacebookError(FacebookError fberror) {
            Log.d("FB Sample App", "LoginDialogListener.onFacebookError()");
            loginButton.setVisibility(View.VISIBLE); 
        }

    }
    
    /**
     * Needs facebook to be set, which the login click does first. It restores any stored token and
     * expiry. If the session is then not valid, it opens the Facebook login, whose result comes
     * back through onActivityResult to FacebookLoginListener. With a valid session it takes the
     * user id from Opt6, then from the facebook_id preference, and fetches the profile only when
     * both are blank.
     */
    private void initFacebookSession(){
        prefs = getPreferences(MODE_PRIVATE);
        String access_token = prefs.getString("access_token", null);
        // An expiry of 0 means none was stored, and the session's expiry is then left unset.
        long expires = prefs.getLong("access_expires", 0);
        if (access_token != null) {
            facebook.setAccessToken(access_token);
            Log.d("FB Sessions", "" + facebook.isSessionValid());
        }
        if (expires != 0) {
            facebook.setAccessExpires(expires);
        }
        if (!facebook.isSessionValid()) {

            facebook.authorize(this, facebookPermissions, new SettingActivity.FacebookLoginListener());
        } else {
            TrackDatabaseHelper dBHelper = new TrackDatabaseHelper(SettingActivity.this);
           // A non-blank Opt6 means a user was saved earlier, so only a toast with that id is
           // shown.
           userId = dBHelper.getOpt6();
           if (userId.trim().equals("") ){
               userId = prefs.getString("facebook_id", "");
               // The preference value is written to Opt6 even when it is blank.
               dBHelper.saveOpt6Config(userId.trim());
               if (!userId.trim().equals("")) {
                   Toast.makeText(getApplicationContext(), "Facebook ID : " + userId.trim(),
                           Toast.LENGTH_LONG).show();
               } else {
                    // No identity stored yet: the profile is fetched as after a login.
                    fetchProfile();
                    return;
               }
           }
           else {
               Toast.makeText(getApplicationContext(), "Facebook ID : " + userId.trim(),
                       Toast.LENGTH_LONG).show();
           }
        }
    }
    
    /**
     * Reads the first stored language and applies it as the process default locale and the base
     * context configuration, so later getString calls return that language; onCreate calls it
     * before setContentView for that reason. The test ignores case and outer spaces: " en "
     * becomes "EN" and selects en_US. Any other value selects the Thai locale with variant TH.
     * When getLangs returns null, a config row with the default language is inserted.
     */
    private void applyLocale (){

        /* Get Default Locale */
        TrackDatabaseHelper dBHelper = new TrackDatabaseHelper(SettingActivity.this);
        String[] lang = dBHelper.getLangs();
        Locale locale = new Locale("th", "TH" , "TH");
        
        if (lang != null) {
            if(lang[0].toUpperCase().trim().equals("EN")) {
                language = "EN";
                locale = new Locale("en", "US");
            } else if (lang[0].toUpperCase().trim().equals("TH")){
                language = "TH";
                locale = new Locale("th", "TH" , "TH");
            } else {
                language = defaultLang;
                locale = new Locale("th", "TH" , "TH");
            }
        } else {
            language = defaultLang;
            locale = new Locale("th", "TH" , "TH");
            dBHelper.insertConfig(defaultLang);
        }
        // updateConfiguration changes the resources in place, but views already inflated keep
        // their old text. A confirmed language change therefore sets each label again itself.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, 
                getBaseContext().getResources().getDisplayMetrics());
    }
	
	/**
	 * Requests the "me" profile with the current session and reports through messageHandler: code
	 * 5 once name and email are read, code 6 on any failure. It needs asyncFacebookRunner and
	 * facebook, both set by the login click. userId is set to the email, and the email is what
	 * becomes Opt6.
	 */
	public void fetchProfile() {
        asyncFacebookRunner.request("me", new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onComplete(final String response, final Object state) {
                Log.d("Profile", "profile received");
                try {
                   
                    // org.json getString throws when "name" or "email" is missing. In that case
                    // nothing is saved and message 6 offers the login again, as network and URL
                    // failures do.
                    JSONObject profile = new JSONObject(response);
                    accessToken = facebook.getAccessToken();
                    userName = profile.getString("name");
                    userEmail = profile.getString("email");
                    userId = profile.getString("email");
                    // A blank email saves nothing to Opt6, but code 5 is still sent.
                    if (!userId.trim().equals("")){
                        TrackDatabaseHelper dBHelper = new TrackDatabaseHelper(SettingActivity.this);
                        dBHelper.saveOpt6Config(userEmail.trim());
                    }
                     // Code 5 goes out through runOnUiThread while the failure codes are sent
                     // directly. sendEmptyMessage works from any thread, and handleMessage runs on
                     // the main thread either way.
                     runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                            Log.e("FaceBook_Profile", "profile loaded");
                            messageHandler.sendEmptyMessage(5);
                         }
                     });  
                } catch (JSONException e) {
                   e.printStackTrace();
                   messageHandler.sendEmptyMessage(6);
                }
            }
            @Override
            public void onMalformedURLException(final MalformedURLException e, final Object state) {
                messageHandler.sendEmptyMessage(6);
            }
            @Override
            public void onIOException(final IOException e, final Object state) {
                messageHandler.sendEmptyMessage(6);
            }
            @Override
            public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
                messageHandler.sendEmptyMessage(6);
            }

        });
    }
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Hands the login result to the SDK, which finishes the authorize call started in
	    // initFacebookSession and then calls FacebookLoginListener.
	    facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
    public void onBackPressed() {
         // super is not called, so the default finish of this screen does not happen here. Instead
         // the session is dropped and MainActivitySlide is started, as the back menu item does.
         facebook = null; 
         Intent myIntent = new Intent(getApplicationContext(), MainActivitySlide.class);
         startActivity(myIntent);
    }
	
	/**
	 * Wires the whole screen. It applies the stored language, builds the tabs, sets button
	 * visibility from Opt6 and the history table, loads each option control from its config column
	 * and attaches listeners that save changes at once. Several listeners capture the local
	 * dBHelper and deleteButton, so these must stay effectively final.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	//**************** Register User Code  **********************/
	    CommonUtilities.Register();
	    // The key header bytes are kept as a lowercase hex string, which is null when the byte
	    // array is null or empty.
	    CommonUtilities.KeyHeader = toHexString(new CommonUtilities().getKeyHeader());
	  	//***********************************************************/
	    CommonUtilities.FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

        setTitle(getString(R.string.res_f1_menu_Setting));
        suppressLangChange = false;
        // fetchOnResume is raised here only after a confirmed delete-all or language change.
        CommonUtilities.fetchOnResume = false;
        // Must run before setContentView so the layout and the getString calls below use the
        // stored language.
        applyLocale();
        setContentView(R.layout.activity_setting);
		RadioButton radioLangEng = (RadioButton) findViewById(R.id.radioLangEng);
		RadioButton radioLangThai = (RadioButton) findViewById(R.id.radioLangThai);
		radioLangThai.setText(getString(R.string.res_f1_menu_Lang_Thai));
		radioLangEng.setText(getString(R.string.res_f1_menu_Lang_ENG));
		
		 Resources res = getResources();
	   
	        TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
	        tabHost.setup();
	        
	        TabSpec spec2=tabHost.newTabSpec("Tab2");
	        spec2.setContent(R.id.tab2);
	        String tabLabel;
	        int tabIcon;
	        // Only the icon depends on the language. The label comes from the same string
	        // resource, already localised by applyLocale.
	        if(language.equals("EN")) {
	            radioLangThai.setChecked(false);
	            radioLangEng.setChecked(true);
	            tabLabel = getString(R.string.res_f1_menu_Lang_Title);
	            tabIcon = R.drawable.uklanguage;
	        }
	        else {
	            radioLangThai.setChecked(true);
	            radioLangEng.setChecked(false);
	            tabLabel = getString(R.string.res_f1_menu_Lang_Title);
	            tabIcon = R.drawable.thailanguage;
	        }
	        spec2.setIndicator(tabLabel, res.getDrawable(tabIcon));
	        
	        TabSpec spec3=tabHost.newTabSpec("Tab3");
	        spec3.setContent(R.id.tab3);
	        tabLabel = getString(R.string.res_f1_menu_Notifaction);
	        spec3.setIndicator(tabLabel, res.getDrawable(R.drawable.hardware_phone));
	        
	    	TabSpec spec1 = tabHost.newTabSpec("Tab1");
		    spec1.setContent(R.id.tab1);
		    tabLabel = getString(R.string.res_f1_msg_General);
		    spec1.setIndicator(tabLabel, res.getDrawable(R.drawable.tools));
	        
	    	TabSpec spec4 = tabHost.newTabSpec("Tab4");
	        spec4.setContent(R.id.tab4);
	        tabLabel = getString(R.string.res_f1_menu_Sync);
	        spec4.setIndicator(tabLabel, res.getDrawable(R.drawable.tools));

	        // Added in this order, the tab indexes are 0 language, 1 notification, 2 general and
	        // 3 sync. setCurrentTab(0) opens on language.
	        tabHost.addTab(spec2);
	        tabHost.addTab(spec3);
	        tabHost.addTab(spec1);
	        tabHost.addTab(spec4);
	        tabHost.setCurrentTab(0);
	        
		    
		    // Delete All button
		    
		    
		    final Button deleteButton = (Button) findViewById(R.id.bntdel);
		    deleteButton.setText(getString(R.string.res_f1_menu_deleteall));
		    
		    // One builder serves both the delete dialog and the language dialog. Each click sets
		    // the message and both buttons again before create, so the latest listeners replace
		    // earlier ones.
		    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     
		    deleteButton.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v){
		        	 
		             builder.setMessage(getString(R.string.res_f1_msg_deleteall))
	                 .setCancelable(false)
	                 .setPositiveButton(getString(R.string.res_f1_bt_confirm), new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int id) {
	                    	 TrackDatabaseHelper dBHelper = new TrackDatabaseHelper(SettingActivity.this);
	                    	 dBHelper.deleteAll(); 
	                    	 CommonUtilities.fetchOnResume = true;
	                     }
	                 })
	                 .setNegativeButton(getString(R.string.res_f1_bt_cancel), new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int id) {
	                         dialog.cancel();
	                     }
	                 });
		             AlertDialog alert = builder.create();
		             alert.show();
		        	 
		         }
		     }); 
		    
		    statusCheckBox1 = (CheckBox) findViewById(R.id.checkBox1); 
            statusCheckBox2 = (CheckBox) findViewById(R.id.checkBox2); 
            statusCheckBox3 = (CheckBox) findViewById(R.id.checkBox3); 
            statusCheckBox4 = (CheckBox) findViewById(R.id.checkBox4);
            
            soundToggle = (ToggleButton)findViewById(R.id.switchSound);
    	  	soundToggle.setText("");
    	  	detailOrderToggle = (ToggleButton)findViewById(R.id.switchDetailOrder);
    	  	detailOrderToggle.setText("");
    	  	itemOrderToggle = (ToggleButton)findViewById(R.id.switchItemOrder);
    	  	itemOrderToggle.setText("");
    	  	smartItemToggle = (ToggleButton)findViewById(R.id.switchSmartItem);
    	  	smartItemToggle.setText("");
    	  	
    	  	
    	  	soundLabel = (TextView)findViewById(R.id.textViewSound);
    	  	itemOrderLabel = (TextView)findViewById(R.id.textViewItem);
    	  	detailOrderLabel = (TextView)findViewById(R.id.textViewDetail);
    	  	smartItemLabel = (TextView)findViewById(R.id.textSmartItem);
    	  	
    	  	
    	    loginButton = (Button) findViewById(R.id.bntLogin);
    	    syncButton = (Button) findViewById(R.id.bntSync);
    	    uploadButton = (Button) findViewById(R.id.bntUpload);
    	    final int screenWidth = getScreenWidth(getApplicationContext());
    	    
    	    // Widths up to 320 pixels get facebook_1. The second test covers every width above
    	    // 320, so 480 or 1080 gets facebook_2.
    	    if (screenWidth <= 320){
    	    	loginButton.setBackgroundResource(R.drawable.facebook_1);
    	    } else if ((screenWidth > 320 && screenWidth <= 720) || screenWidth > 720) {
    	    	loginButton.setBackgroundResource(R.drawable.facebook_2);
    	    } 
    	    
		    TrackDatabaseHelper dBHelper = new TrackDatabaseHelper(SettingActivity.this);
		    // This local userId hides the field of the same name. A blank Opt6 means no user is
		    // stored yet.
		    String userId = dBHelper.getOpt6();
		    
		    // With no user, only login is shown and sync and upload are hidden. Delete appears
		    // only when the HistoryItem query returns non-null; with a stored user, the same test
		    // also decides upload.
		    if (userId.trim().equals("") ){
		    	loginButton.setVisibility(View.VISIBLE);
    	    	syncButton.setVisibility(View.INVISIBLE);
    	    	uploadButton.setVisibility(View.INVISIBLE);
			    String[] itemID = dBHelper.queryTableColumn("HistoryItem", "ItemID", "1");
			    if(itemID != null){
			    	deleteButton.setVisibility(View.VISIBLE);
			    } else {
			    	deleteButton.setVisibility(View.INVISIBLE);
			    }
		    } else {
		    	loginButton.setVisibility(View.INVISIBLE);
    	    	syncButton.setVisibility(View.VISIBLE);
		    	String[] itemID = dBHelper.queryTableColumn("HistoryItem", "ItemID", "1");
			    if(itemID != null){
			    	deleteButton.setVisibility(View.VISIBLE);
			    	uploadButton.setVisibility(View.VISIBLE);
			    } else {
			    	deleteButton.setVisibility(View.INVISIBLE);
			    	uploadButton.setVisibility(View.INVISIBLE);
			    }
		    }
		    
		    loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a fresh session and runner from FACEBOOK_APP_ID and hides
                    // the button. The login listener or code 6 shows it again on failure.
                    facebook =  new Facebook(CommonUtilities.FACEBOOK_APP_ID);
                    asyncFacebookRunner = new AsyncFacebookRunner(facebook);
                    loginButton.setVisibility(View.INVISIBLE);
                    initFacebookSession();
                	
                }
            });
		    
		  //*******************************************************************************************/
		    
		    
			if(language.equals("EN")) {
		      // EN uses btntoggle_selector and any other language the _th variant; a confirmed
		      // language change repeats this choice.
		      itemOrderToggle.setBackgroundResource(R.drawable.btntoggle_selector);
		      soundToggle.setBackgroundResource(R.drawable.btntoggle_selector);
		      detailOrderToggle.setBackgroundResource(R.drawable.btntoggle_selector);
		      smartItemToggle.setBackgroundResource(R.drawable.btntoggle_selector);
 		  	} else {
 		  		itemOrderToggle.setBackgroundResource(R.drawable.btntoggle_selector_th);
			  	soundToggle.setBackgroundResource(R.drawable.btntoggle_selector_th);
			  	detailOrderToggle.setBackgroundResource(R.drawable.btntoggle_selector_th);
			  	smartItemToggle.setBackgroundResource(R.drawable.btntoggle_selector_th);
 		  	}
	              
		    // Each status label is its resource text up to the first "-", trimmed, so "A - B"
		    // gives "A" and a text without "-" is used whole. Below JELLY_BEAN_MR1 ten spaces are
		    // put in front.
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
		    	statusCheckBox1.setText("          " + getString(R.string.res_info_status1).split("-")[0].toString().trim()); 
		        statusCheckBox2.setText("          " + getString(R.string.res_info_status2).split("-")[0].toString().trim()); 
		        statusCheckBox3.setText("          " + getString(R.string.res_info_status3).split("-")[0].toString().trim()); 
		        statusCheckBox4.setText("          " + getString(R.string.res_info_status4).split("-")[0].toString().trim());
		    } else {
		    	 statusCheckBox1.setText(getString(R.string.res_info_status1).split("-")[0].toString().trim()); 
 		        statusCheckBox2.setText(getString(R.string.res_info_status2).split("-")[0].toString().trim()); 
 		        statusCheckBox3.setText(getString(R.string.res_info_status3).split("-")[0].toString().trim()); 
 		        statusCheckBox4.setText(getString(R.string.res_info_status4).split("-")[0].toString().trim());    
		    }
		    
		    // The values are compared with equals, so each must be non-null; Opt7 may also be
		    // blank.
		    String opt1 = dBHelper.getConfigColumn("Opt1");
		    String opt2 = dBHelper.getConfigColumn("Opt2");
		    String opt4 = dBHelper.getConfigColumn("Opt4");
		    String opt3 = dBHelper.getConfigColumn("Opt3");
		    String opt7 = dBHelper.getConfigColumn("Opt7");
		    // Opt2 is stored directly: "1" means the sound toggle is on.
		    if(opt2.equals("1")) {
   	  			soundToggle.setChecked(true);
   	  		} else {
   	  			soundToggle.setChecked(false);
   	  		}
   	  		soundLabel.setText(getString(R.string.res_f1_msg_setup_noti_On_off));
   	        soundToggle.setText("");
   	        soundToggle.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) {
			      	   soundToggle.setText("");
			    	   // ToggleButton resets its text to its on or off label when its state
			    	   // changes, so each listener blanks the text again before saving.
			    	   dBHelper.saveConfigValue("Opt2", soundToggle.isChecked() ? "1" : "0");   
			      }
			  });
   	        
	   	     // Opt4 and Opt3 are stored inverted. "0" means checked, and a click saves "0" when
	   	     // the toggle is checked and "1" when it is not.
	   	     if(opt4.equals("0")) {
	   	  		itemOrderToggle.setChecked(true);
	   	  	} else {
	   	  		itemOrderToggle.setChecked(false);
	   	  	}
	   	  	
	   	 itemOrderLabel.setText(getString(R.string.res_f1_msg_Item_Order));
	 	    itemOrderToggle.setText("");
	 	    itemOrderToggle.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) {
			      	    itemOrderToggle.setText("");
			      	    dBHelper.saveConfigValue("Opt4", itemOrderToggle.isChecked() ? "0" : "1");   
			      }
			  });
	 	    
	 	  if(opt3.equals("0")) {
	 	      detailOrderToggle.setChecked(true);
	 	  } else {
	 		  detailOrderToggle.setChecked(false);
	 	  }
	 	  
	 	 detailOrderLabel.setText(getString(R.string.res_f1_msg_Detail_Order));
   	     detailOrderToggle.setText("");
   	     detailOrderToggle.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		      	    detailOrderToggle.setText("");
		    	    dBHelper.saveConfigValue("Opt3", detailOrderToggle.isChecked() ? "0" : "1");   
		      }
		  });
   	     
   	  // The smart item option is offered only above ICE_CREAM_SANDWICH; below it the toggle and
   	  // label are hidden and Opt7 is left as it is. Opt7 counts as on unless it is "0" or blank.
   	  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		 	    if(opt7.equals("0") || opt7.equals("")) {
				      smartItemToggle.setChecked(false);
				} else {
					  smartItemToggle.setChecked(true);
				}
		 	    
		 	   smartItemLabel.setText(getString(R.string.res_f1_msg_Smart_Keyboard));
		   	    smartItemToggle.setText("");
		   	    smartItemToggle.setOnClickListener(new View.OnClickListener() {
			      @Override
			      public void onClick(View v) {
			      	    smartItemToggle.setText("");
			    	    dBHelper.saveConfigValue("Opt7", smartItemToggle.isChecked() ? "1" : "0");   
			      }
			  });
   	  } else {
   		smartItemLabel.setVisibility(View.INVISIBLE);
   		  smartItemToggle.setVisibility(View.INVISIBLE);
   	  }
	  
		      // An Opt1 of "1" is treated as all four statuses and rewritten in the four-character
		      // form "1111". Any other value is read one character per box.
		      if(opt1.equals("1")) {
		    	  dBHelper.saveOpt1Config("1111");
		    	  statusCheckBox1.setChecked(true);
		    	  statusCheckBox2.setChecked(true);
		    	  statusCheckBox3.setChecked(true);
		    	  statusCheckBox4.setChecked(true);
		       } else {
		    	  setStatusCheckBoxes(opt1);
		       }
		    
            // Rebuilds Opt1 from all four boxes in order whenever any box is clicked. For example
            // boxes 1 and 2 checked with 3 and 4 clear give "1100".
            checkBoxListener = new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   String opt1Value = "";
                   if (statusCheckBox1.isChecked()){
                       opt1Value = "1";
                   } else {
                       opt1Value = "0";
                   }
                   
                   if (statusCheckBox2.isChecked()){
                       opt1Value = opt1Value + "1";
                   } else {
                       opt1Value = opt1Value + "0";
                   }
                   
                   if (statusCheckBox3.isChecked()){
                       opt1Value = opt1Value + "1";
                   } else {
                       opt1Value = opt1Value + "0";
                   }
                   
                   if (statusCheckBox4.isChecked()){
                       opt1Value = opt1Value + "1";
                   } else {
                       opt1Value = opt1Value + "0";
                   }
                   
                   TrackDatabaseHelper dBHelper = new TrackDatabaseHelper(SettingActivity.this);
                   dBHelper.saveOpt1Config(opt1Value);
                   
               }

            };

            statusCheckBox1.setOnClickListener(checkBoxListener);
            statusCheckBox2.setOnClickListener(checkBoxListener);
            statusCheckBox3.setOnClickListener(checkBoxListener);
		    statusCheckBox4.setOnClickListener(checkBoxListener);
		    
		    new AlertDialog.Builder(this);
		    
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioLang); 
            // Every change of the checked radio arrives here, whether the user made it or the
            // cancel branch below did.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
                public void onCheckedChanged(RadioGroup myRadioGroup, final int checkedId) {
                    
                     if (!suppressLangChange) {
                         // currentSetting is true only when the stored language is EN. With no
                         // stored language it stays false, meaning Thai.
                         boolean currentSetting = false;
                         String[] lang = dBHelper.getLangs();
                         if (lang != null) {
                             if(lang[0].trim().toUpperCase().equals("EN")) {
                                 currentSetting = true;
                             }
                             else {
                                 currentSetting = false;
                             }
                         }
                         
                         // Get Radio Button ID and Check with DB
                         RadioButton rb = (RadioButton)findViewById(checkedId);
                         // English counts as picked whenever the checked radio's text differs from
                         // the Thai label.
                         boolean englishPicked = (rb.getText().toString().trim().equals(getString(R.string.res_f1_menu_Lang_Thai).trim())) ? false : true;
                       
                         // The dialog appears only when the pick differs from the stored language,
                         // so selecting the current language again does nothing.
                         if (englishPicked != currentSetting) {
                             builder.setMessage(getString(R.string.res_f1_msg_change_lang))
                             .setCancelable(false)
                             .setPositiveButton(getString(R.string.res_f1_bt_confirm), new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {
                                     // Confirm stores the new code, applies the locale again and
                                     // then sets every label on screen again, because the inflated
                                     // views still hold the old locale's text.
                                     TrackDatabaseHelper dBHelper = new TrackDatabaseHelper(SettingActivity.this);
                                     dBHelper.updateLang((englishPicked == false)? "TH" : "EN");
                                     language = (englishPicked == false)?"TH":"EN";
                                     suppressLangChange = false;
                                     CommonUtilities.fetchOnResume = true;
                                     applyLocale ();
                                     
                                     RadioButton radioLangEng = (RadioButton) findViewById(R.id.radioLangEng);
                                        RadioButton radioLangThai = (RadioButton) findViewById(R.id.radioLangThai);
                                        radioLangThai.setText(getString(R.string.res_f1_menu_Lang_Thai));
                                        radioLangEng.setText(getString(R.string.res_f1_menu_Lang_ENG));
      
                                        if(language.equals("EN")) {
                                            itemOrderToggle.setBackgroundResource(R.drawable.btntoggle_selector);
                                            soundToggle.setBackgroundResource(R.drawable.btntoggle_selector);
                                            detailOrderToggle.setBackgroundResource(R.drawable.btntoggle_selector);
                                            smartItemToggle.setBackgroundResource(R.drawable.btntoggle_selector);
                                        } else {
                                            itemOrderToggle.setBackgroundResource(R.drawable.btntoggle_selector_th);
                                            soundToggle.setBackgroundResource(R.drawable.btntoggle_selector_th);
                                            detailOrderToggle.setBackgroundResource(R.drawable.btntoggle_selector_th);
                                            smartItemToggle.setBackgroundResource(R.drawable.btntoggle_selector_th);
                                        }
                                        
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                                            statusCheckBox1.setText("          " + getString(R.string.res_info_status1).split("-")[0].toString().trim()); 
                                             statusCheckBox2.setText("          " + getString(R.string.res_info_status2).split("-")[0].toString().trim()); 
                                             statusCheckBox3.setText("          " + getString(R.string.res_info_status3).split("-")[0].toString().trim()); 
                                             statusCheckBox4.setText("          " + getString(R.string.res_info_status4).split("-")[0].toString().trim());
                                        } else {
                                            statusCheckBox1.setText( getString(R.string.res_info_status1).split("-")[0].toString().trim()); 
                                             statusCheckBox2.setText( getString(R.string.res_info_status2).split("-")[0].toString().trim()); 
                                             statusCheckBox3.setText( getString(R.string.res_info_status3).split("-")[0].toString().trim()); 
                                             statusCheckBox4.setText( getString(R.string.res_info_status4).split("-")[0].toString().trim());  
                                        }
                                        soundLabel.setText(getString(R.string.res_f1_msg_setup_noti_On_off));
                                        soundToggle.setText("");
                                        
                                        if(itemOrderToggle.isChecked()) {
                                            itemOrderToggle.setChecked(true);
                                        } else {
                                            itemOrderToggle.setChecked(false);
                                        }
                                         
                                        itemOrderLabel.setText(getString(R.string.res_f1_msg_Item_Order));
                                        itemOrderToggle.setText("");
                                        
                                        if(detailOrderToggle.isChecked()) {
                                            detailOrderToggle.setChecked(true);
                                        } else {
                                            detailOrderToggle.setChecked(false);
                                        }
                                         
                                        detailOrderLabel.setText(getString(R.string.res_f1_msg_Detail_Order));
                                        detailOrderToggle.setText("");
                                        
                                        if(smartItemToggle.isChecked()) {
                                            smartItemToggle.setChecked(true);
                                        } else {
                                            smartItemToggle.setChecked(false);
                                        }
                                         
                                        smartItemLabel.setText(getString(R.string.res_f1_msg_Smart_Keyboard));
                                        smartItemToggle.setText("");
                                                   
                                        deleteButton.setText(getString(R.string.res_f1_menu_deleteall));
                                         
                                  
                                         // Tab indicators are rewritten through their title
                                         // TextViews, and only tabs 0 to 2 get new titles here.
                                         TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
                                         View tabView0 = tabHost.getTabWidget().getChildTabViewAt(0);
                                         TextView tv0 = (TextView) tabView0.findViewById(android.R.id.title);
                                         tv0.setText(getString(R.string.res_f1_menu_Lang_Title));
                                         View tabView1 = tabHost.getTabWidget().getChildTabViewAt(1);
                                         TextView tv1 = (TextView) tabView1.findViewById(android.R.id.title);
                                         tv1.setText(getString(R.string.res_f1_menu_Notifaction));
                                         View tabView2 = tabHost.getTabWidget().getChildTabViewAt(2);
                                         TextView tv2 = (TextView) tabView2.findViewById(android.R.id.title);
                                         tv2.setText(getString(R.string.res_f1_msg_General));
                                         setTitle(getString(R.string.res_f1_menu_Setting));
                                        dBHelper.deleteDetails("");
                                        dBHelper.resetItems();
                                     }
                                 })
                                 .setNegativeButton(getString(R.string.res_f1_bt_cancel), new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int id) {
                                         // Set before the radios are re-checked, so the listener
                                         // call that re-checking triggers is skipped.
                                         suppressLangChange = true;
                                         // englishPicked false means Thai was picked. Cancelling
                                         // puts the radios back on English, and the reverse when
                                         // English was picked.
                                         if (englishPicked == false) {
                                             radioLangThai.setChecked(false);
                                             radioLangEng.setChecked(true);
                                         } else {
                                             radioLangThai.setChecked(true);
                                             radioLangEng.setChecked(false);
                                         }
                                         dialog.cancel();
        
                                     }
                                 });
                                 AlertDialog alert = builder.create();
                                 alert.show();                            
                         }    
                    } else { 
                        // A skipped call only clears the flag, so the user's next pick is handled
                        // normally.
                        suppressLangChange = false; 
                    } 
                } 
            }); 
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.info and then appends the back item; returning true shows the menu.
        getMenuInflater().inflate(R.menu.info, menu);
        addBackMenuItem(menu);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From LOLLIPOP the action bar background becomes the colour parsed from "#2E2E2E".
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2E2E2E")));
            Window window = getWindow();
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
        // Every item, including those from R.menu.info, goes to handleBackItem, which acts only on
        // id 0.
        return handleBackItem(item);
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Clears the toggle texts again on each resume, since a ToggleButton shows its on or off
        // label whenever its state is set.
        soundToggle.setText("");
        detailOrderToggle.setText("");
        itemOrderToggle.setText("");
        smartItemToggle.setText("");
    }

}
