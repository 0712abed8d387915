package com.lorvezo.lazylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.haarman.listviewanimations.itemmanipulation.contextualundo.ContextualUndoAdapter;
import com.lorvezo.lazylist.gcmservice.TrackRegistrationIntentService;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Fragment {
	public Context context = this.getActivity();
	/**
	 * Action, namespace and method for the item status call in FetchItemsTask. ksoap2 sends the
	 * action as the SOAPAction header and the method name as the body element, so all three must
	 * name the same service operation.
	 */
	private static String getItemsAction = "http://tempuri.org/GetItemsXML";
	private static String tempuriNamespace = "http://tempuri.org/";
	private static String getItemsMethod ="GetItemsXML";
	// GetImageSignature
	private static String imageSignatureAction = "http://tempuri.org/GetImageSignature";
	private static String imageSignatureMethod ="GetImageSignature";
	//----[Register]----------------
	private static String updateRegisterHeaderNamespace = "http://tempuri.org/";
	/**
	 * Used only by RegisterItemTask, which registers one item for push notifications on this
	 * device.
	 */
	private static String registerAction = "http://tempuri.org/SmartPhoneRegister";
	private static String registerMethod = "SmartPhoneRegister";
	private static String registerNamespace = "http://tempuri.org/";
	//----[Unregister]------------------
	private static String unregisterAction = "http://tempuri.org/SmartPhoneUnRegister";
	private static String unregisterMethod = "SmartPhoneUnRegister";
	private static String unregisterNamespace = "http://tempuri.org/";
	//----[UpdateRegister]------------------
	private static String updateRegisterAction = "http://tempuri.org/SmartPhoneUpdateRegister";
	private static String updateRegisterMethod = "SmartPhoneUpdateRegister";
	private static String updateRegisterNamespace = "http://tempuri.org/";
	//---[MessageBoard]----------------
	private static String messageBoardAction = "http://tempuri.org/MessageBoard";
	private static String messageBoardMethod = "MessageBoard";
	private static String messageBoardNamespace = "http://tempuri.org/";
	/**
	 * The inflated main layout, set at the start of onCreateView. loadItems,
	 * updateAddButtonVisibility and the list rebuilds find the list, add button and search field
	 * through it, so none of them may run before onCreateView has assigned it.
	 */
	View rootView;
	//---[Scanner]-----------------------
	static String pendingName = "";
	/**
	 * Holds the add dialog's notify toggle across the scan, like pendingName.
	 */
	static boolean notifyEnabled = true;
	static Class cachedClass;
	static Constructor cachedConstructor;
	private static final Class[] constructorParamTypes = { Context.class, AttributeSet.class };
	/**
	 * Created in onCreateView only when no push register id is stored, just before pollRunnable
	 * first runs; pollRunnable uses it to repost and cancel itself.
	 */
	private Handler timerHandler;
	/**
	 * The activity menu stored by onCreateOptionsMenu; updateMenuTitles rewrites its titles after
	 * a language change.
	 */
	private Menu optionsMenu;
	/**
	 * Opened by syncHandler on message 4 and dismissed on the next message of any other code, so a
	 * fetch shows it from its start until its first result message.
	 */
	private ProgressDialog progressDialog;
	private String[] pendingItems;	
	/**
	 * The add dialog most recently built; the scan button cancels it before starting the scanner,
	 * and onActivityResult opens a fresh dialog rather than reusing it.
	 */
	public AlertDialog addDialog;
	/**
	 * The list view from R.id.list, looked up again before each adapter change. FetchItemsTask and
	 * RefreshListTask post their rebuilds to it so those rebuilds run on the main thread.
	 */
	ListView itemListView;
    /**
     * The ResultAdapter last built by loadItems, RefreshListTask or the add dialog, wrapped in a
     * ContextualUndoAdapter before it reaches the list. A full FetchItemsTask reads its titles to
     * decide which barcodes to send, so it reflects the rows, including any search filter, that
     * were last built through it.
     */
    ResultAdapter itemAdapter;
    private AlertDialog.Builder dialogBuilder;
	/**
	 * Badge pinned to the logo image, built in onCreateView; badgeHandler shows or hides it and
	 * updateMenuTitles rewrites its text.
	 */
	private com.badge.widget.BadgeView messageBadge;
	private ImageView logoView;
	private int timerInterval = 10000; //10sec
	/**
	 * Counts pollRunnable runs. The run that raises it to 6 cancels the repeat it has just posted,
	 * so at most six runs take place, 10 s apart, while no register id arrives.
	 */
	private int timerTicks = 0;
	/**
	 * Set by onPause and cleared at the end of onResume. Only a resume that follows a pause
	 * reloads the list, so the resume right after onCreateView does not load it a second time.
	 */
	private boolean paused = false;
	/**
	 * Set by the add dialog when the notify toggle is on and no fetch is running. FetchItemsTask,
	 * after fetching the new item, registers it with RegisterItemTask unless isItemReadyForRefresh
	 * finds it finished, then clears the flag.
	 */
	private boolean pendingRegistration = false;
    /**
     * The raw code returned by the scanner app in onActivityResult; reset to empty before each
     * scan.
     */
    public String scanResult = "";
	public String lastInput = "";
	public long lastSyncTime = 0;
    public String unusedText = "";
	/**
	 * Read and cleared by FetchItemsTask: when true, the stored details of every requested code
	 * are replaced with the answer regardless of how many rows came back.
	 */
	public boolean forceReload = false;
	public boolean refreshing = false;
	public boolean firstLaunch = true;
	private long lastActionTime = 0;
	/**
	 * True when the language dialog's confirmed choice differs from the one it opened with; only
	 * then are details wiped and a full fetch started.
	 */
	private boolean languageChanged = false;
	/**
	 * Either "TH" or "EN". applyLocale sets it from the database; it is sent as the lang parameter
	 * of the fetch and message calls, as Opt1 of the register call, and handed to every
	 * ResultAdapter.
	 */
	private String language = "TH";
	private boolean listLoaded = false;
	/**
	 * Chooses what FetchItemsTask asks for: true means only singleBarcode, false means every code
	 * in the shown list. It also stops syncHandler from calling updateOpt1Timestamp on success,
	 * and the edit dialog and delete callback set it to true before their register tasks.
	 */
	private boolean singleItemMode = false;
	/**
	 * Code of the one item to fetch in single mode; FetchItemsTask trims it, removes CR LF, cuts a
	 * "Name (ID)" label down to the code and upper-cases it.
	 */
	private String singleBarcode = "";
	/**
	 * Item code handed to RegisterItemTask and UnregisterItemTask; set it before creating or
	 * executing them.
	 */
	private String selectedItem = "";
	/**
	 * Parallel per-row arrays read from the HistoryItem table in one sort order (config Opt4);
	 * index i of each array describes the same row. itemIds is rewritten in place to "Name (ID)"
	 * when a name exists, so code that needs the bare code cuts the 13 characters after " (".
	 * UndoDeleteListener indexes itemIds by adapter position, so the arrays must match the rows
	 * the list shows.
	 */
	private String[] itemIds = null;
	private String[] itemNames = null;
	private String[] pathImages = null;
	private String[] statusDts = null;
	private String[] itemDetails = null;
	private String[] itemFlags = null;
	private String[] itemSignatures = null;
	private String[] itemExtras = null;
	private String[] itemOpt1 = null;
	private String[] itemOpt2 = null;
	//---[Timeout]----------------------------
	int soapTimeout = 300000; //5 min
	//-----------------------------------------
	public String appVersion = "";
	/**
	 * deviceName, osRelease and sdkLevel, together with appVersion above, are refreshed in
	 * onCreateView and onResume and sent by RegisterItemTask in Opt2. deviceName is always set to
	 * the empty string, which leaves an empty field between two pipes there.
	 */
	public String deviceName = "";
	public String osRelease = "";
	public String sdkLevel = "";
    /**
     * Runs on the main thread for MessageBoardTask. Message 1 animates the badge, vibrates for 100
     * ms and plays the default notification sound. Any other message runs messageBadge.hide() unless
     * Opt4 is "1".
     */
    private Handler badgeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					// Hiding first makes show(anim) replay the slide-in from 100 px to the left
					// even when the badge is already visible; the bounce lasts 1000 ms.
					messageBadge.hide();
					TranslateAnimation anim = new TranslateAnimation(-100.0f, 0.0f, 0.0f, 0.0f);
					anim.setInterpolator(new BounceInterpolator());
					anim.setDuration(1000);
					messageBadge.show(anim);
					messageBadge.show();
					((Vibrator) MainActivity.this.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(MainActivity.this.getActivity(), notification);
					r.play();
				} else {
					// Opt4 is "1" while board messages from MessageBoardTask remain flagged;
					// onCreateView turns it to "0" after the badge has been shown five times, so a
					// failed or empty board check hides the badge only once that has happened.
					TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
					String mgs = dbHelper.getOpt4Config().trim();
					if (!mgs.equals("1")) {
						messageBadge.hide();
					}
				}
				return;
			} catch (Exception e) {
				return;
			}
		}
	};
    /**
     * Receives task results on the thread that built the fragment. Message 4 opens the progress
     * dialog; every other code clears the fetch flags, unlocks orientation, vibrates 100 ms and
     * dismisses the dialog. 0 is success (toast, plus the sync stamp for a full fetch), 1 is
     * failure (toast chosen by connectivity), and 3 closes a failed fetch that has already sent 1.
     * Toasts appear only when the showmsgupdate string resource equals 1.
     */
    private Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			// A call may end after the fragment has left its activity: no screen is left to update.
			if (getActivity() == null) {
				return;
			}
			TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
			// These flags are cleared on every message but 4, which comes at the start of a fetch.
			if (msg.what != 4) {
				CommonUtilities.fetchRunning = false;		   
				dbHelper.setRun(false);
			}
			// showmsgupdate is a string resource holding a number; any value other than 1 silences
			// both toasts but not the vibration, dismissal or unlock.
			int showMsg = Integer.parseInt(getString(R.string.showmsgupdate));
            try {
            	if (msg.what == 4) {
            		// Indeterminate dialog; the reference is kept in progressDialog so the next
            		// result message can dismiss it.
            		progressDialog = ProgressDialog.show(MainActivity.this.getActivity(), MainActivity.this.getString(R.string.res_f1_msg_pro_load), MainActivity.this.getString(R.string.res_f1_msg_pro_wait), true);
            	} else {
                    setOrientationLocked(false);                  
                    ((Vibrator)MainActivity.this.getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                    try {  
                        // Register and unregister tasks send 0 or 1 without a preceding 4, so
                        // progressDialog may be null or already dismissed; the resulting exception
                        // is ignored.
                        progressDialog.dismiss();
                    } catch(Exception e) {
                    }
                }
				if (msg.what == 1 && showMsg == 1) {
                    if (isNetworkAvailable()) {
                        Toast.makeText(MainActivity.this.getActivity(), MainActivity.this.getString(R.string.res_f1_msg_update_unsuc), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this.getActivity(), MainActivity.this.getString(R.string.res_f1_msg_update_uninternet), Toast.LENGTH_LONG).show();
                    }
                    setOrientationLocked(false);
                }
				if (msg.what == 0 && showMsg == 1) {
                    if (!singleItemMode) {
                        // Only a full fetch calls updateOpt1Timestamp here; a single-item fetch or
                        // a register result leaves the stored time untouched.
                        dbHelper.updateOpt1Timestamp();
                    }
					Toast.makeText(MainActivity.this.getActivity(), MainActivity.this.getString(R.string.res_f1_msg_update_suc), Toast.LENGTH_LONG).show();
                    setOrientationLocked(false);
					return;
				}				

            } catch(Exception e2) {
                setOrientationLocked(false);
            }
        }
    };
	/**
	 * Waits for a push register id. Each run reposts itself 10 s later; while TrackDatabaseHelper
	 * has no id and Play Services is usable it starts TrackRegistrationIntentService again. Once
	 * an id is stored, or from the sixth run on, the pending repost is removed. timerHandler must
	 * exist before the first run, which onCreateView arranges by creating it just before calling
	 * run().
	 */
	Runnable pollRunnable = new Runnable() {
		public void run() {
			// Reposting comes first so the removeCallbacks calls below can cancel this very post.
			MainActivity.this.timerHandler.postDelayed(MainActivity.this.pollRunnable, (long)MainActivity.this.timerInterval);
			MainActivity.this.timerTicks = MainActivity.this.timerTicks + 1;
			if (MainActivity.this.timerTicks > 5) {
				MainActivity.this.timerHandler.removeCallbacks(MainActivity.this.pollRunnable);
			}
			TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(MainActivity.this.getActivity());
			if (dbHelper.getRegisterId().trim().equals("")) {
				try {
					// When Play Services is missing, checkPlayServices shows its dialog or logs a
					// line and nothing is started on this run; the repeat continues regardless.
					if (MainActivity.this.checkPlayServices()) {
						Intent intent = new Intent(MainActivity.this.getActivity(), TrackRegistrationIntentService.class);
						MainActivity.this.getActivity().startService(intent);
						return;
					}
					return;
				} catch (Exception e) {
					return;
				}
			}
			// An id is stored, so the repost made at the top is cancelled and polling ends.
			MainActivity.this.timerHandler.removeCallbacks(MainActivity.this.pollRunnable);
		}
	};
    public View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dropping the image cache and notifying the adapter makes every visible row load its
            // image again.
            itemAdapter.imageLoader.clearCache();
            itemAdapter.notifyDataSetChanged();
        }
    };

	/**
	 * One <Item> of the GetItemsXML answer, filled field by field by parseItems from child element
	 * text. Every field starts as the empty string, so a missing tag reads as "" rather than null.
	 * FetchItemsTask parses ItemRow as an integer, and only a FlagRow of "1" lets a row update the
	 * item's summary.
	 */
	public class ParsedItem {
		private String barcode = "";
		private String status = "";
		private String statusName = "";
		private String description = "";
		private String location = "";
		private String dateTime = "";
		private String signature = "";
		private String deliveryDateTime = "";
		private String postCode = "";
		private String sigCode = "";
		private String hexCode = "";
		private String postGps = "";
		private String countryId = "";
		private String itemRow = "";
		private String flagRow = "";
		
		public String getBarcode() {
			return this.barcode;
		}
		public void setBarcode(String value) {
			this.barcode = value;
		}		
		public String getStatus() {
			return this.status;
		}
		public void setStatus(String value) {
			this.status = value;
		}
		public String getStatusName() {
			return this.statusName;
		}
		public void setStatusName(String value) {
			this.statusName = value;
		}	
		public String getDescription() {
			return this.description;
		}
		public void setDescription(String value) {
			this.description = value;
		}
		public String getLocation() {
			return this.location;
		}
		public void setLocation(String value) {
			this.location = value;
		}
		public String getDateTime() {
			return this.dateTime;
		}
		public void setDateTime(String value) {
			this.dateTime = value;
		}			
		public String getSignature() {
			return this.signature;
		}
		public void setSignature(String value) {
			this.signature = value;
		}
		public String getDeliveryDateTime() {
			return this.deliveryDateTime;
		}
		public void setDeliveryDateTime(String value) {
			this.deliveryDateTime = value;
		}
		public String getPostCode() {
			return this.postCode;
		}
		public void setPostCode(String value) {
			this.postCode = value;
		}		
		public String getSigCode() {
			return this.sigCode;
		}
		public void setSigCode(String value) {
			this.sigCode = value;
		}
		public String getHexCode() {
			return this.hexCode;
		}
		public void setHexCode(String value) {
			this.hexCode = value;
		}		
		public String getPostGps() {
			return this.postGps;
		}
		public void setPostGps(String value) {
			this.postGps = value;
		}		
		public String getCountryId() {
			return this.countryId;
		}
		public void setCountryId(String value) {
			this.countryId = value;
		}		
		public String getItemRow() {
			return this.itemRow;
		}
		public void setItemRow(String value) {
			this.itemRow = value;
		}		
		public String getFlagRow() {
			return this.flagRow;
		}
		public void setFlagRow(String value) {
			this.flagRow = value;
		}		
	}
	
	/**
	 * One <Msg> of the MessageBoard answer, filled by parseMessageBoard; fields start empty, and
	 * MessageBoardTask stores each message with insertMessage and keeps the last MsgNo as the Opt3
	 * config value.
	 */
	public class ParsedMessage {
		private String msgNo = "";
		private String msgStatus = "";
		private String msgTitle = "";
		private String msgContent = "";
		private String msgImage = "";
		private String msgStartTime = "";
		private String msgEndTime = "";
		
		public String getMsgNo() {
			return this.msgNo;
		}
		public void setMsgNo(String value) {
			this.msgNo = value;
		}		
		public String getMsgStatus() {
			return this.msgStatus;
		}
		public void setMsgStatus(String value) {
			this.msgStatus = value;
		}
		public String getMsgTitle() {
			return this.msgTitle;
		}
		public void setMsgTitle(String value) {
			this.msgTitle = value;
		}
		public String getMsgContent() {
			return this.msgContent;
		}
		public void setMsgContent(String value) {
			this.msgContent = value;
		}
		public String getMsgImage() {
			return this.msgImage;
		}
		public void setMsgImage(String value) {
			this.msgImage = value;
		}
		public String getMsgStartTime() {
			return this.msgStartTime;
		}
		public void setMsgStartTime(String value) {
			this.msgStartTime = value;
		}			
		public String getMsgEndTime() {
			return this.msgEndTime;
		}
		public void setMsgEndTime(String value) {
			this.msgEndTime = value;
		}			
	}
	
	 private String allowedChars="abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	 private InputFilter allowedCharFilter = new InputFilter() {

			@Override

			public CharSequence filter(CharSequence source,

					int start, int end, Spanned dest,

					int dstart, int dend)
 {
				// Tests the whole source sequence as one run inside allowedChars: a single letter
				// or digit passes, a deletion (empty source) passes, a pasted "ab" passes, while
				// "ba" or "a1" is removed. Returning null keeps the input; returning "" drops it.
				if (source != null && !allowedChars.contains("" + source))
 {
					return "";

				}

				return null;

			}

	 };

	/**
	 * Screen width in pixels. getSize is used above SDK 12, and the older getWidth below.
	 */
	public static int getDisplayWidth(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            defaultDisplay.getSize(size);
            return size.x;
        }
        return defaultDisplay.getWidth();
    }

    /**
     * Returns the height of one row, used as the last argument of the ContextualUndoAdapter constructor.
     * The adapter must already be set on lv.
     */
    private int measureListHeight(ListView lv){
        // Get list adapter
        ListAdapter listAdapter = lv.getAdapter();

        // List total height
        int totalHeight = 0;

        // Measure parent height
        lv.measure(View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED));

        // This height, measured with UNSPECIFIED specs, is multiplied by the row count and one
        // divider per row is added; the division below brings it back to a per-row value. Example:
        // measured 120 px, divider 2 px, 5 rows: (600 + 10) / 5 = 122.
        totalHeight = lv.getMeasuredHeight() * listAdapter.getCount();

        // Set item height after divider height
        totalHeight = totalHeight + lv.getDividerHeight() * listAdapter.getCount();

        int iMeasuredHeight = 0;
        if (lv.getCount() > 0) {
        // Set item height after measured child
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

            // From API 12 the per-row value is the total divided by the adapter count; older
            // versions use a fixed 70. An empty list returns 0 on any version.
            iMeasuredHeight = totalHeight / listAdapter.getCount() ;
        } else {

            // OR, set a constant value
            iMeasuredHeight =  70;
        }

        }
        return iMeasuredHeight;
    }

	//---- AddItemDialog ------------------------------------------------------------------------------------
	private void showAddItemDialog(String mTag, String bcode, String mMsg, boolean setNoti, boolean wasScanned) {
		// Builds the add dialog in code: a name field, a barcode field, a scan button when a
		// camera exists, and a notification toggle. mTag and bcode prefill the fields and
		// wasScanned marks a scanner result. The confirm button validates the input and, on any
		// error, cancels and calls this method again with an error message and the typed values,
		// so the dialog appears to stay open.
		Display display = MainActivity.this.getActivity().getWindowManager().getDefaultDisplay();
		dialogBuilder = new AlertDialog.Builder(getActivity());
		// The title shows the number the new item would get against CommonUtilities.limitAddCount;
		// 3 rows with a limit of 20 give "... 4 / 20".
		dialogBuilder.setTitle(getString(R.string.res_f1_add_title) + "   " + String.valueOf(itemListView.getCount() + 1) + " / " + CommonUtilities.limitAddCount);
		InputFilter[] FilterArray = new InputFilter[1];
		// The name field is limited to 15 characters and the barcode field to 13, the exact length
		// the confirm button requires.
		FilterArray[0] = new InputFilter.LengthFilter(15);		
		InputFilter[] FilterArrayb = new InputFilter[1];
		FilterArrayb[0] = new InputFilter.LengthFilter(13);
		//----[Layout]-----------
		LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
		//---- [Space]----------
        TextView tvSpace1 = new TextView(getActivity());
        tvSpace1.setText("");
        //----
        TextView tvspc1 = new TextView(getActivity());
        tvspc1.setText("");
        //----
        TextView tv0 = new TextView(getActivity());
        tv0.setText("");
        tv0.setFilters(FilterArray);
        //----
        new TextView(getActivity()).setText("");
        new TextView(getActivity()).setText("");
        TextView artext2 = new TextView(getActivity());
        artext2.setText("");
        final EditText inText3 = new EditText(getActivity());
        inText3.setFilters(FilterArray);
        inText3.setHint(getString(R.string.res_f1_add_tv1));
		final EditText inText4 = new EditText(getActivity());
        inText4.setSingleLine(true);
        inText4.setFilters(FilterArrayb);
        inText4.setHint(getString(R.string.res_f1_add_tv2));
        if (Build.VERSION.SDK_INT > 14) {
            if (new TrackDatabaseHelper(getActivity()).getConfigColumn("Opt7").equals("1")) {
                // Only for typed entry when config Opt7 is "1": cursor positions 0 and 1 request
                // capital letters, 2 to 10 a numeric keyboard, and 11 on capitals again. This
                // matches the two-letter, nine-digit, two-letter shape that isValidBarcode checks;
                // after typing "AB12" the cursor is at 4 and the keyboard is numeric. It is
                // skipped when wasScanned is true.
                if (!wasScanned) {
                    // Letters at both ends of the barcode, digits in between
                    inText4.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                if (Build.VERSION.SDK_INT > 14) {
                                    int pos = inText4.getSelectionStart();
                                    if (pos == 0 || pos == 1) {
                                        inText4.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                                    } else if (pos > 1 && pos <= 10) {
                                        inText4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    } else if (pos > 10) {
                                        inText4.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    // The same choice is made on focus, so a field that already holds text gets
                    // the keyboard for the cursor's current position.
                    inText4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View vv, boolean hasFocus) {
                            try {
                                if (hasFocus) {
                                    if (Build.VERSION.SDK_INT > 14) {
                                        int pos = inText4.getSelectionStart();
                                        if (pos == 0 || pos == 1) {
                                            inText4.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                                        } else if (pos > 1 && pos <= 10) {
                                            inText4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                        } else if (pos > 10) {
                                            inText4.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
		//----[Alert]------------
		final ToggleButton toggle1 = new ToggleButton(getActivity());
        toggle1.setChecked(setNoti);
        // The label is written by hand because textOn and textOff are only set below; from then on
        // the ToggleButton switches between those two texts itself.
        if (setNoti) {
            toggle1.setText(getString(R.string.res_f1_msg_setup_noti)+" ["+getString(R.string.res_f1_msg_setup_noti_on)+"]");
        } else {
            toggle1.setText(getString(R.string.res_f1_msg_setup_noti)+" ["+getString(R.string.res_f1_msg_setup_noti_off)+"]");
        }
        toggle1.setTextOff(getString(R.string.res_f1_msg_setup_noti)+" ["+getString(R.string.res_f1_msg_setup_noti_off)+"]");
        toggle1.setTextOn(getString(R.string.res_f1_msg_setup_noti)+" ["+getString(R.string.res_f1_msg_setup_noti_on)+"]");
        TextView artext1 = new TextView(getActivity());
        artext1.setText("");
		//----[Calculate Screen in DP ]---------------------
        DisplayMetrics displayMetrics = new DisplayMetrics();
        MainActivity.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dpHeight = displayMetrics.heightPixels;
        int dpWidth = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        Math.min(dpWidth / density, dpHeight / density);
        // Raw display size in pixels from the older Display getters.
        int width = display.getWidth();
		int height = display.getHeight();
		//----------------------------------------------------
        int beyondDP = 0;
        // beyondDP is 1 in portrait (taller than wide) or on a display at least 720 px tall; only
        // then is the blank tv0 line added above the fields.
        if (height > width || height >= 720) {
            beyondDP = 1;
        }
        // Widths are capped at 900 px, and the percentages below divide by 100 first in integer
        // arithmetic: at 1080 px the fields get 900 / 100 * 80 = 720 px, and at 350 px they get 3
        // * 80 = 240 px, not 280.
        width = Math.min(width, 900);
	//---[Scanner]-------------
        PackageManager mgr = getActivity().getPackageManager();
		ImageButton btnCodeScan = new ImageButton(getActivity());
		boolean foundScanner;
		// The scan button is offered only on devices reporting a camera; without it the spacer
		// columns double in width.
		if (mgr.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			btnCodeScan.setImageResource(R.drawable.scanbarcode1);
            btnCodeScan.setMinimumWidth(width / 100 * 20);
			btnCodeScan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is cancelled before the scanner starts and the typed name and
					// toggle are kept in the static pendingName and notifyEnabled, because
					// onActivityResult builds a new dialog from them when the scanner returns.
					final AlertDialog alertToClose = addDialog;
					scanResult = "";
					pendingName = inText3.getText().toString();
					notifyEnabled = toggle1.isChecked();
					// Starts the external scanner app's SCAN intent; request code 0 is the one
					// onActivityResult checks.
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					intent.putExtra("SCAN_MODE", "SCAN_MODE");
					try {
						if (alertToClose != null) {
							alertToClose.cancel();
						}
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						// When no installed app handles the scan intent, the exception message
						// contains "No Activity found"; the keyboard is toggled and the scanner
						// app's store page is opened. Other exceptions are ignored and the dialog
						// stays closed.
						if (e.getMessage().indexOf("No Activity found") > -1) {
							((InputMethodManager)MainActivity.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
							MainActivity.this.openScannerInstall();
							return;
						}
						return;
					}
				}
			});
			foundScanner = true;
		} else {
			foundScanner = false;
		}
        // regId and deviceId decide below whether the notification toggle row is shown at all.
        final TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
        String regId = dbHelper.getRegisterId();
        String deviceId = dbHelper.getDeviceId();
        float textSize;
        // Text size in sp from the capped width: up to 320 px 14, up to 480 px 15, up to 720 px
        // 16, up to 1024 px 17, up to 1600 px 18, up to 1920 px 19, otherwise 20. A 900 px width
        // gives 17.
        if (width <= 320) {
            textSize = 14;
        } else {
            if (width > 320 && width <= 480) {
                textSize = 15;
            } else {
                if (width > 480 && width <= 720) {
                    textSize = 16;
                } else {
                    if (width > 720 && width <= 1024) {
                        textSize = 17;
                    } else {
                        if (width > 1024 && width <= 1600) {
                            textSize = 18;
                        } else {
                            if (width > 1600 && width <= 1920) {
                                textSize = 19;
                            } else {
                                textSize = 20;
                            }
                        }
                    }
                }
            }
        }
        tvSpace1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        inText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tvspc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        inText4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        artext1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        //----
        int itemWidth;
        // The toggle takes at least 25% of the width; spacer columns take 5% with the scan button
        // present and 10% without, then both text fields take 80%. With a 720 px width and a
        // scanner: toggle 175 px, spacers 35 px, fields 560 px, scan button at least 140 px.
        toggle1.setMinimumWidth(width / 100 * 25);
		if (foundScanner) {
            itemWidth = (width / 100 * 5);
		} else {
            itemWidth = (width / 100 * 10);
		}
        tvSpace1.setWidth(itemWidth);
        tvspc1.setWidth(itemWidth);
        artext1.setWidth(itemWidth);
        //----
        itemWidth =(width / 100 * 80);
        inText3.setWidth(itemWidth);
        inText4.setWidth(itemWidth);
        TableRow.LayoutParams TParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow mRow1 = new TableRow(getActivity());
        mRow1.setLayoutParams(TParam);
        mRow1.addView(tvSpace1);
        mRow1.addView(inText3);
        TableRow mRow2 = new TableRow(getActivity());
        mRow2.setLayoutParams(TParam);
        mRow2.addView(tvspc1);
        mRow2.addView(inText4);
        //-------------
		if (foundScanner) {
			mRow2.addView(btnCodeScan);
		}
		if (beyondDP == 1) {
			linearLayout.addView(tv0);
		}
        linearLayout.addView(mRow1);
        linearLayout.addView(mRow2);
        // Without both a register id and a device id the toggle row is left out, but toggle1 keeps
        // the setNoti value and the confirm handler still reads it.
        if (!regId.equals("") && !deviceId.equals("")) {
            TableRow mRow4 = new TableRow(getActivity());
            mRow4.setLayoutParams(TParam);
            mRow4.addView(artext1);
            mRow4.addView(toggle1);
            linearLayout.addView(mRow4);
        }
		linearLayout.addView(artext2);		
		//----[ Fill ]----------------
        if (!mMsg.equals("")) {
            //------------------
        	inText4.requestFocus();
            // A non-empty mMsg is the error from the last confirm attempt: it is shown in red
            // under the fields and as a toast, and the barcode field gets focus.
            artext2.setText(" "+mMsg);
            artext2.setTextColor(Color.RED);
            Toast.makeText(MainActivity.this.getActivity(), mMsg, Toast.LENGTH_LONG).show();
		} else {
            artext2.setTextColor(Color.WHITE);
            artext2.setText("");
		}
		//------------------
	    inText3.setText(mTag);
		// The fields are refilled from the arguments, so a reopened dialog keeps what the user
		// typed and a scan result lands in the barcode field.
		inText4.setText(bcode);
	    dialogBuilder.setView(linearLayout);
		dialogBuilder.setPositiveButton(getString(R.string.res_f1_bt_confirm), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// Values are read untrimmed; trimming happens when they are passed back to a
	        	// reopened dialog, and the code is upper-cased for the duplicate check and the
	        	// insert.
	        	String mTag = inText3.getText().toString();
				String bcode = inText4.getText().toString();
	        	if (!mTag.trim().equals("")) {
                    if (mTag.length() > 15) {
                        dialog.cancel();
                        showAddItemDialog(mTag.trim(), bcode.trim(), getString(R.string.res_f1_item_error4), toggle1.isChecked(), false);
                    }
				}
				// Checks run in this order, each failure reopening the dialog with its message:
				// the length must be 13 (error2), the upper-cased code must not already be stored
				// (error3), the check digit must pass (error1), and the prefix must be an accepted
				// item type (error5).
				if (bcode.length() == 13) {
					TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(MainActivity.this.getActivity());
					if (dbHelper.itemExists(bcode.toUpperCase())) {
                        dialog.cancel();
                        showAddItemDialog(mTag.trim(), bcode.trim(), MainActivity.this.getString(R.string.res_f1_item_error3), toggle1.isChecked(), false);
                        return;
					} else if (isValidBarcode(bcode.trim())) {
                        String dateStr;
                        if (isValidItemType(bcode.toUpperCase())) {
							// The insert time is stored as a 14-digit yyyyMMddHHmmss string in
							// local time.
							dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					        //-----------------------------------------------------------------------------------------
					        String sbc = mTag;
					        // Removes <, >, /, comma and apostrophe from the name, so "a<b>,c" is
					        // stored as "abc". The edit dialog strips the same five characters.
					        sbc = sbc.replace("<", "");
					        sbc = sbc.replace(">", "");
					        sbc = sbc.replace("/", "");
					        sbc = sbc.replace(",", "");
							sbc = sbc.replace("'", "");
							// "none" is the same status key FetchItemsTask writes for an
							// unrecognised status code; the item keeps it until a fetch updates
							// it.
							dbHelper.insertItem(bcode.toUpperCase(), sbc.trim(), "none", "", dateStr);
							String sortBy = dbHelper.getConfigColumn("Opt4");
							// Unlike loadItems, this label puts two spaces before the parenthesis.
							// The code is still recovered, since indexOf(" (") finds the second
							// space: in "Box  (AB123456785CD)" ib is 4 and characters 6 to 18 are
							// the code.
							itemIds = dbHelper.queryTableColumn("HistoryItem", "ItemID", sortBy);
							itemNames = dbHelper.queryTableColumn("HistoryItem", "ItemName", sortBy);
							if (itemIds != null) {
								int tempno = 0;
								for (String preTitle: itemNames) {
									if (!itemNames[tempno].trim().equals("")) {
										itemIds[tempno] = itemNames[tempno].trim() + "  (" + itemIds[tempno].trim() + ")";
									}
									tempno++;
								}
							}
							pathImages = dbHelper.queryTableColumn("HistoryItem", "PathImage", sortBy);
							statusDts = dbHelper.queryTableColumn("HistoryItem", "StatusDT", sortBy);
							itemDetails = dbHelper.queryTableColumn("HistoryItem", "ItemDetail", sortBy);
							itemOpt1 = dbHelper.queryTableColumn("HistoryItem", "Opt1", sortBy);
							itemOpt2 = dbHelper.queryTableColumn("HistoryItem", "Opt2", sortBy);

							if (itemIds != null) {
								itemListView = (ListView) rootView.findViewById(R.id.list);

								itemAdapter = new ResultAdapter(getActivity(), pathImages, itemIds, statusDts, itemDetails, itemExtras, itemOpt1, itemOpt2, 1, language, MainActivity.getDisplayWidth(MainActivity.this.getActivity()));
								itemListView.setAdapter(itemAdapter);

                                // measureListHeight needs the plain ResultAdapter already on the
                                // list; the row height it returns goes to ContextualUndoAdapter,
                                // which then replaces it as the list's adapter, with
                                // UndoDeleteListener removing swiped rows from the database.
                                // loadItems and the other rebuilds repeat this sequence.
                                int height = MainActivity.this.measureListHeight(itemListView);
								ContextualUndoAdapter mAdapter = new ContextualUndoAdapter(itemAdapter, R.layout.undo_row, R.id.undo_row_undobutton, R.id.undo_row_texttv, height);
		                        mAdapter.setAbsListView(itemListView);
		                        itemListView.setAdapter(mAdapter);
		                        mAdapter.setDeleteItemCallback(new UndoDeleteListener());
								// The add button hides once the list reaches
								// CommonUtilities.limitAddCount rows.
								updateAddButtonVisibility();
							}

							// With no fetch running, the new item alone is fetched: singleItemMode
							// and singleBarcode are set before execute() because FetchItemsTask
							// reads them on its background thread. pendingRegistration makes that
							// fetch register the item for notifications afterwards.
							if (!CommonUtilities.fetchRunning) {
							 	setOrientationLocked(true);
							 	singleItemMode = true;
							 	singleBarcode = bcode.trim();
							 	((InputMethodManager)MainActivity.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
								new FetchItemsTask().execute();
								if (toggle1.isChecked()){
									pendingRegistration = true;
								}
							} else {
								// During a running fetch the item is only stored; it gets its
								// status in a later fetch, and no registration is queued for it.
								setOrientationLocked(false);
								((InputMethodManager)MainActivity.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
								dialog.dismiss();
                            }
							return;
						} else {
							dialog.cancel();
							showAddItemDialog(mTag.trim(), bcode.trim(), getString(R.string.res_f1_item_error5), toggle1.isChecked(), false);
							return;
						}
					} else {
						dialog.cancel();
                        showAddItemDialog(mTag.trim(), bcode.trim(), getString(R.string.res_f1_item_error1), toggle1.isChecked(), false);
					}
				} else {
					dialog.cancel();
                    showAddItemDialog(mTag.trim(), bcode.trim(), getString(R.string.res_f1_item_error2), toggle1.isChecked(), false);
				}
	        }
	    });
		dialogBuilder.setNegativeButton(getString(R.string.res_f1_bt_cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
				((ImageButton) MainActivity.this.getActivity().findViewById(R.id.btnAddSite)).setVisibility(View.VISIBLE);
	        	// The keyboard forced open when the dialog appeared is toggled, the add button is
	        	// shown again and the orientation lock taken by the add button is released.
	        	dialog.cancel();
				((InputMethodManager) MainActivity.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				setOrientationLocked(false);
	        } 
	    });
		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Back acts like Cancel; returning true keeps the key from also reaching the
	            // activity.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
					((ImageButton) MainActivity.this.getActivity().findViewById(R.id.btnAddSite)).setVisibility(View.VISIBLE);
	                dialog.cancel();
					((InputMethodManager) MainActivity.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					setOrientationLocked(false);
	                return true;
	            }
	            return false;
	        }
	    });	
	    AlertDialog alertDialog = dialogBuilder.create();  
	    alertDialog.show();
	    // The barcode field gets focus and the keyboard is forced open; addDialog keeps this
	    // dialog for the scan button.
	    inText4.requestFocus();
		((InputMethodManager)MainActivity.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		addDialog = alertDialog;
	}
	//---- EditItemDialog ------------------------------------------------------------------------------------
	private void showEditItemDialog(String itemCode, boolean setNoti) {
        // Edits one stored item: a delete checkbox, a rename field prefilled from the database,
        // and, for an item that is not finished and when a register id and device id exist, a
        // notification toggle starting at setNoti. Confirm applies a rename first, then a delete
        // (which also unregisters if notifications were on), and otherwise a toggle change that
        // registers or unregisters the item.
        Display display = MainActivity.this.getActivity().getWindowManager().getDefaultDisplay();
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        //---- Space ---------------------------
        TextView spc1 = new TextView(getActivity());
        spc1.setText("  "+getString(R.string.res_f1_msg_setup_Edit)+" : ");
        TextView spc2 = new TextView(getActivity());
        spc2.setText("");
        final TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(MainActivity.this.getActivity());
        // The stored name fills the field and is kept as passIdName to detect a rename on confirm.
        String titleWas = dbHelper.getItemName(itemCode.trim());
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(15);
        final EditText inText3 = new EditText(getActivity());
        inText3.setSingleLine(true);
        inText3.setText(titleWas.trim());
        inText3.setFilters(FilterArray);
        //---- spc4 ---------------------------
        TextView spc4 = new TextView(getActivity());
        spc4.setText("  "+getString(R.string.res_f1_msg_setup_delete)+" : ");
        //---- spc5 ---------------------------
        TextView spc5 = new TextView(getActivity());
        spc5.setText("  "+getString(R.string.res_f1_msg_setup_noti)+" : ");
        //---- spc6 ---------------------------
        TextView spc7 = new TextView(getActivity());
        spc7.setText("");
        TextView spc8 = new TextView(getActivity());
        spc8.setText("");
        TextView spc6 = new TextView(getActivity());
        spc6.setText("");
        TextView spc9 = new TextView(getActivity());
        spc9.setText("");
        final CheckBox deleteCheck = new CheckBox(getActivity());
        deleteCheck.setChecked(false);
        deleteCheck.setText("                        ");
        final ToggleButton toggle2 = new ToggleButton(getActivity());
        toggle2.setChecked(setNoti);
        if (setNoti) {
            toggle2.setText(getString(R.string.res_f1_msg_setup_noti_on));
        } else {
            toggle2.setText(getString(R.string.res_f1_msg_setup_noti_off));
        }
        toggle2.setTextOff(getString(R.string.res_f1_msg_setup_noti_off));
        toggle2.setTextOn(getString(R.string.res_f1_msg_setup_noti_on));
        int width = display.getWidth();
        int height = display.getHeight();
        //-----------------------------
        if (width > 800) {
            width = 800;
        }
        //-----------------------------
        float textSize;
        if (width <= 320) {
            spc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            deleteCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            spc5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            spc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            spc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            toggle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            inText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            spc6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            textSize = 12;
        } else {
            if (width > 320 && width <= 480) {
                spc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                deleteCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                spc5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                spc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                spc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                toggle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                inText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                spc6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                textSize = 13;
            } else {
                if (width > 480 && width <= 720) {
                    spc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    deleteCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    spc5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    spc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    spc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    toggle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    inText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    spc6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    textSize = 14;
                } else {
                    if (width > 720 && width <= 1024) {
                        spc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        deleteCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        spc5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        spc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        spc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        toggle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        inText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        spc6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        textSize = 15;
                    } else {
                        if (width > 1024 && width <= 1600) {
                            spc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            deleteCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            spc5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            spc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            spc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            toggle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            inText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            spc6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                            textSize = 16;
                        } else {
                            if (width > 1600 && width <= 1920) {
                                spc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                                deleteCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                                spc5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                                spc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                                spc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                                toggle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                                inText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                                spc6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                textSize = 17;
                            } else {
                                spc4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                deleteCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                spc5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                spc1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                spc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                toggle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                inText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                spc6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                textSize = 18;
                            }
                        }
                    }
                }
            }
        }
        spc9.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        //----
        TableRow.LayoutParams TParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        TableRow mRow1 = new TableRow(getActivity());
        mRow1.setLayoutParams(TParam);
        //---
        mRow1.addView(spc4);
        mRow1.addView(deleteCheck);
        //---
        int itemWidth;
        itemWidth = (width / 100 * 40);
        toggle2.setWidth(itemWidth);
        itemWidth =(width / 100 * 50);
        inText3.setWidth(itemWidth);
        linearLayout.addView(mRow1);
        //---
        TableRow.LayoutParams TParam2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        TableRow mRow2 = new TableRow(getActivity());
        mRow2.setLayoutParams(TParam2);
        //---
        mRow2.addView(spc1);
        mRow2.addView(inText3);
        linearLayout.addView(mRow2);
        //-----------
        if (MainActivity.this.isItemReadyForRefresh(itemCode)) {
            dbHelper.updateItemOpt1("0", itemCode.trim());
        } else {
            String regId = dbHelper.getRegisterId();
            String deviceId = dbHelper.getDeviceId();
            if (!regId.equals("") && !deviceId.equals("")) {
                TableRow mRow4 = new TableRow(getActivity());
                TableRow.LayoutParams TParam4 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                mRow4.setLayoutParams(TParam4);
                mRow4.addView(spc5);
                mRow4.addView(toggle2);
                linearLayout.addView(mRow4);
            }
        }
        //---------------------------
        linearLayout.addView(spc6);
        linearLayout.addView(spc9);
        //---
        final String passIdName = titleWas;
        final boolean passIdToggleState = setNoti;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.res_f1_msg_setup_title) + " : " + itemCode);
        dialogBuilder.setView(linearLayout);
        dialogBuilder.setPositiveButton(getString(R.string.res_f1_bt_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //----------------------
                String titleName = inText3.getText().toString().trim();
                // A rename is saved only when the trimmed text differs from the stored name; the
                // text is stripped of the same five characters as in the add dialog and the list
                // is reloaded unfiltered.
                if (!passIdName.trim().equals(titleName)) {
                    //-----------------------------------------------------------------------------------------
                    String sbc = inText3.getText().toString();
                    sbc = sbc.replace("<", "");
                    sbc = sbc.replace(">", "");
                    sbc = sbc.replace("/", "");
                    sbc = sbc.replace(",", "");
                    sbc = sbc.replace("'", "");
                    //-----------------------------------------------------------------------------------------
                    TrackDatabaseHelper mdbHelper = new TrackDatabaseHelper(MainActivity.this.getActivity());
                    mdbHelper.updateItemName(sbc, itemCode.trim());
                    //----------------------------
                    loadItems("");
                    updateAddButtonVisibility();
                    //----------------------------
                }
                // Delete wins over the toggle: the row is removed, and if notifications were on
                // when the dialog opened an unregister call follows; the toggle's new state is not
                // looked at.
                if (deleteCheck.isChecked()) {
                    TrackDatabaseHelper DbHelper = new TrackDatabaseHelper(MainActivity.this.getActivity());
                    DbHelper.deleteItem(itemCode.trim());
                    loadItems("");
                    updateAddButtonVisibility();
                    if (!passIdToggleState) {
                        return;
                    } else {
                        singleItemMode = true;
                        selectedItem = itemCode.trim();
                        new UnregisterItemTask().execute();
                        return;
                    }
                }
                // Without a delete, a changed toggle registers or unregisters the item and an
                // unchanged one does nothing. selectedItem and singleItemMode are set before each
                // task is created.
                if (passIdToggleState == toggle2.isChecked()) {
                    return;
                } else {
                    if (toggle2.isChecked()) {
                        singleItemMode = true;
                        selectedItem = itemCode.trim();
                        new RegisterItemTask().execute();
                        return;
                    } else {
                        singleItemMode = true;
                        selectedItem = itemCode.trim();
                        new UnregisterItemTask().execute();
                        return;
                    }
                }
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.res_f1_bt_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                updateAddButtonVisibility();
                dialog.cancel();
                setOrientationLocked(false);
            }
        });
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    updateAddButtonVisibility();
                    dialog.cancel();
                    setOrientationLocked(false);
                    return true;
                }
                return false;
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

	//---- setOrientationLocked ------------------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void setOrientationLocked(boolean lock) {
		// With lock true, pins the activity to the orientation it currently shows, worked out from
		// the display rotation and whether the screen is wider than tall; with lock false,
		// releases the pin with SCREEN_ORIENTATION_UNSPECIFIED. Callers lock before a fetch or
		// dialog and release from syncHandler or the dialog buttons.
		int height;
		int width;
		if (lock) {
            Display display = MainActivity.this.getActivity().getWindowManager().getDefaultDisplay();
	        int rotation = display.getRotation();
	        if (Build.VERSION.SDK_INT < 13) {
	        	height = display.getHeight();
	        	width = display.getWidth();
	        } else {
	        	Point size = new Point();
	        	display.getSize(size);
	        	height = size.y;
	        	width = size.x;
	        }
	        // Rotation 0 gives portrait when taller, else landscape; 90 gives landscape when
	        // wider, else reverse portrait; 180 gives reverse landscape when wider, else reverse
	        // portrait; 270 gives reverse landscape when wider, else portrait. Only the 90 and 180
	        // cases that break out of the switch reach the reverse-portrait call after it.
	        switch(rotation) {
	        case Surface.ROTATION_90:
	            if (width > height) {
	            	MainActivity.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                return;
	            }
	            break;
	        case Surface.ROTATION_180:
	        	if (height > width) {
	        		break;
	        	}
	            MainActivity.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            return;
	        case Surface.ROTATION_270:
	        	if (width > height) {
	        		MainActivity.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	        		return;
	        	} else {
	        		MainActivity.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        		return;
	        	}
	        default :	
	        	if (height > width) {
		        	MainActivity.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        	return;
	        	} else {
	        		MainActivity.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        		return;
	        	}
	        }
	        MainActivity.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        return;
	    }
	   MainActivity.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	//---- Menu ------------------------------------------------------------------------------------------------------
	@Override  
	    public boolean onOptionsItemSelected(MenuItem item) {  
	        // Handle item selection
		    return handleMenuItem(item); 
	}
	//---- Menu ------------------------------------------------------------------------------------------------------
	@SuppressLint("InlinedApi") 
    private boolean handleMenuItem(MenuItem menuItem) {
		// Menu ids are plain integers. Ids 3, 4, 7, 8 and 10 set nextActivity and break to the
		// shared startActivity at the end, the others return early, and any unknown id returns
		// true without doing anything.
		Intent nextActivity;
        switch (menuItem.getItemId()) {
			case 1 :
                    TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
                    // A manual update runs only when isSyncDue2Minutes is true, the database run
                    // flag is clear, the list is not empty and no fetch is running; it forces a
                    // full reload of every listed item.
                    if (isSyncDue2Minutes() && !dbHelper.isRun()) {
                        itemListView = (ListView) rootView.findViewById(R.id.list);
                        if (itemListView.getCount() > 0) {
                            if (!CommonUtilities.fetchRunning) {
                                singleItemMode = false;
                                forceReload = true;
                                setOrientationLocked(true);
                                new FetchItemsTask().execute();
                            }
                        }
                    }
	                return true;
			case 2 :
				// CommonUtilities.fetchOnResume makes onResume run a full reload when the settings screen
				// returns.
				CommonUtilities.fetchOnResume = true;
	        	startActivity(new Intent(MainActivity.this.getActivity(), SettingActivity.class));
	        	// loadItems runs at once, before the settings screen has been shown; the reload
	        	// that reflects changed settings comes from onResume through fetchOnResume.
	        	loadItems("");
	        	return true;
			case 3 :
				nextActivity = new Intent(MainActivity.this.getActivity(), InfoActivity.class);
	        	break;
			case 4 :
				// Sends the user to the home screen through the HOME category intent; this
				// fragment and its activity are not finished.
				nextActivity = new Intent("android.intent.action.MAIN");  
				nextActivity.addCategory("android.intent.category.HOME");  
				nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				break;
			case 5:
                String[] items = {getString(R.string.res_f1_menu_Auto_Up),getString(R.string.res_f1_menu_Auto_UnUp)};
                int choice;
				AlertDialog.Builder dialogBuilder  = new AlertDialog.Builder(MainActivity.this.getActivity());
		        dialogBuilder.setTitle(getString(R.string.res_f1_add_title));
		        // "On" (index 0) is preselected when auto sync is stored as enabled; a tap writes
		        // the setting at once and the button only closes the dialog.
		        choice = new TrackDatabaseHelper(MainActivity.this.getActivity()).isAutoSync() ? 0 : 1;
                //----[Dialog]----------
		        dialogBuilder.setSingleChoiceItems(items, choice, new DialogInterface.OnClickListener() {
		             @Override
		             public void onClick(DialogInterface dialog, int which) {
                         TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(MainActivity.this.getActivity());
		                 // Tapping "on" writes on; tapping "off" writes off.
		                 if (which == 0) {
                             dbHelper.setAutoSync(true);
		                 } else {
                             dbHelper.setAutoSync(false);
		                 }
		             }
		         }); 
		        dialogBuilder.setNegativeButton(getString(R.string.res_f1_bt_confirm),new DialogInterface.OnClickListener() {								
					public void onClick(DialogInterface dialog, int whichButton) {							
						dialog.cancel();							
					}
				});		     
		        AlertDialog alertDialog = dialogBuilder.create();
		        alertDialog.show();
			    return true;
			case 6:
                TrackDatabaseHelper dbHelper2 = new TrackDatabaseHelper(getActivity());
				String[] items2 = {getString(R.string.res_f1_menu_Lang_Thai),getString(R.string.res_f1_menu_Lang_ENG)};
				AlertDialog.Builder langdialogBuilder  = new AlertDialog.Builder(getActivity());
				langdialogBuilder.setTitle(getString(R.string.res_f1_menu_Lang_Title));
				// getLangs may return null; only a first entry of EN, in any case, preselects
				// English, anything else preselects Thai.
				String[] getLang = dbHelper2.getLangs();
				int choice2 = 0;
				if ((getLang != null)) {
					if (getLang[0].trim().toUpperCase().equals("EN")) {
						choice2 = 1;
					}
				}
				languageChanged = false;
				//----[Dialog]---------
				final int lpass = choice2;
		        langdialogBuilder.setSingleChoiceItems(items2, choice2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		        langdialogBuilder.setNegativeButton(getString(R.string.res_f1_bt_confirm), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	// The checked position is read from the dialog's list; 0 means Thai and
			        	// any other value, including -1 for no selection, means English.
			        	int choice3 = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
			            if (choice3 == 0) {
			            	choice3 = 0;
			            } else {
			            	choice3 = 1;
			            }
                        TrackDatabaseHelper dbHelper3 = new TrackDatabaseHelper(MainActivity.this.getActivity());
                        String myLang = choice3 == 0 ? "TH" : "EN";
                        if (choice3 == 0) {
                            language = "TH";
                        } else {
                            language = "EN";
                        }
                        dbHelper3.updateLang(myLang);
                        // languageChanged becomes true only when the confirmed choice differs from
                        // the one the dialog opened with.
                        if (lpass != choice3) {
                            languageChanged = true;
                        }
                        forceReload = true;
                        if (language.equals("EN")) {
                            menuItem.setIcon(R.drawable.uklanguage);
                        } else {
                            menuItem.setIcon(R.drawable.thailanguage);
                        }
                        // On a change the locale and menu titles are updated, all stored details
                        // are deleted (empty key) and the items reset, the search hint is
                        // rewritten, and a full forced fetch reloads everything with the new lang
                        // parameter.
                        if (languageChanged) {
                            applyLocale();
                            updateMenuTitles();
                            singleItemMode = false;
                            forceReload = true;
                            dbHelper3.deleteDetails("");
                            dbHelper3.resetItems();
                            ((EditText) MainActivity.this.getActivity().findViewById(R.id.inputSearch)).setHint(MainActivity.this.getString(R.string.res_f1_menu_Search));
                            new FetchItemsTask().execute();
                        } else {
                            dialog.dismiss();
                        }
			        }
			    });
		        AlertDialog alertDialog2 = langdialogBuilder.create();
		        alertDialog2.show();
			    return true;
			case 7 :
				nextActivity = new Intent(MainActivity.this.getActivity(), LocationShake.class);
	        	break;
			case 8 :
				nextActivity = new Intent(getActivity(), BoardActivity.class);
	        	break;
			case 10 :
				nextActivity = new Intent(getActivity(), ProblemActivity.class);
	        	break;
			default:
	        	return true;
        }
		startActivity(nextActivity);
    	return true;
    }
    
	/**
	 * Lower-case hex with two digits per byte, e.g. bytes 0x0A and 0xFF give "0aff". Null or empty
	 * input gives null, which callers store as CommonUtilities.KeyHeader.
	 */
	private static String bytesToHex(byte[] byteArray) {
	    if (byteArray == null || byteArray.length == 0)
	        return null;

	        StringBuffer sb = new StringBuffer();
	        String hexString;

	        for (int i = 0; i < byteArray.length; i++) {
	            // The & 0xff turns a negative byte into 0 to 255, so -1 becomes "ff"; values below
	            // 0x10 get a leading "0" so every byte takes two characters.
	            if ((byteArray[i] & 0xff) < 0x10)
	                sb.append("0");
	            long val = byteArray[i] & 0xff;
	            hexString = Long.toHexString(val);
	            sb.append(hexString);
	        }

	    return sb.toString();
	}

	//---- Load Items ---------------------------------------------------------------------------------------------------------
	private void loadItems(String key) {
		// Rebuilds the list from the database: key filters the rows (empty shows all) and config
		// Opt4 gives the sort order. An exception in the query is ignored and the adapter is built
		// from whatever the arrays hold at that point. Tap and long-press listeners are installed
		// again on every call, and an empty result clears the adapter.
		TrackDatabaseHelper dbHelper  = new TrackDatabaseHelper(getActivity());
		try {
			String sortBy = dbHelper.getConfigColumn("Opt4");
			List<TrackDatabaseHelper.HistoryItemEntry> historyItemList = dbHelper.queryItems(key.trim(), sortBy);
			itemIds = new String[historyItemList.size()];
			itemNames = new String[historyItemList.size()];
			itemOpt1 = new String[historyItemList.size()];
			itemOpt2 = new String[historyItemList.size()];
			statusDts = new String[historyItemList.size()];
			itemDetails = new String[historyItemList.size()];
			pathImages = new String[historyItemList.size()];
			int i =0;
            for (TrackDatabaseHelper.HistoryItemEntry item : historyItemList) {
            	itemIds[i] = item.getItemId();
            	itemNames[i] = item.getItemName();
            	statusDts[i] = item.getStatusDt();
            	itemDetails[i] = item.getItemDetail();
				itemOpt1[i] = item.getOpt1();
				itemOpt2[i] = item.getOpt2();
            	pathImages[i] = item.getPathImage();
            	i++;
            }
			if (itemIds != null) {
				int tempno = 0;
				for (String preTitle: itemNames) {
					if (!itemNames[tempno].trim().equals("")) {
						// A named row gets the label "Name (ID)" with one space, e.g. "Box
						// (AB123456785CD)"; an unnamed row keeps its bare code.
						itemIds[tempno] = itemNames[tempno].trim() + " (" + itemIds[tempno].trim() + ")";
					}
					tempno++;
				}
			}
		} catch (Exception e) {
		}

        itemListView = (ListView) rootView.findViewById(R.id.list);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView av, View v, int position, long id) {
                String selected = ((TextView) v.findViewById(R.id.textDetail)).getText().toString();
                // Taps are ignored while a fetch runs, so the detail screen never opens during
                // one.
                if (CommonUtilities.fetchRunning) {
                    return;
                } else {
					// The scroll position is saved in static fields so onCreateView can restore it
					// with setSelectionFromTop when the view is created again.
					CommonUtilities.listFirstPosition = itemListView.getFirstVisiblePosition();
					View firstRow = itemListView.getChildAt(0);
                	CommonUtilities.listTopOffset = (firstRow == null) ? 0 : firstRow.getTop();
                    String bcode = ((TextView) v.findViewById(R.id.text)).getText().toString();
                    // Launching new Activity on selecting single List Item
                    Intent i = new Intent(getActivity(), DetailActivity.class);
                    // Key_Item gets the row text uncut, the same text the long-press handler cuts
                    // the code from.
                    i.putExtra("Key_Item", bcode);
                    startActivity(i);
                }
            }
        });
		itemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		 @Override
		 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			 String bcode = ((TextView) view.findViewById(R.id.text)).getText().toString();
              Intent i = new Intent(getActivity(), DetailActivity.class);
              // ib > 0 means a "Name (ID)" label, and the 13 characters after " (" are the code; a
              // bare code has no " (" and is used as is.
              int ib = bcode.indexOf(" (");
              if (ib > 0) {
                  bcode = bcode.substring(ib + 2, ib + 2 + 13);
               }
               try {
				   Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				   v.vibrate(50);
                } catch (Exception e) {
                }
			   boolean opt1True = false;
			   TrackDatabaseHelper dbhelper =  new TrackDatabaseHelper(getActivity());
			   // An Opt1 value of "1" marks notifications as on for the item; the edit dialog gets
			   // true only then, and false for any other value, an empty result or null.
			   String[] opt1 = dbhelper.queryItemColumn("HistoryItem", "Opt1", bcode.trim());
			   if (opt1 != null) {
				   if ((opt1.length > 0) && (opt1[0] != null)) {
					   if (opt1[0].equals("1")) {
						   opt1True = true;
						   showEditItemDialog(bcode.trim(), true);
					   }
				   }
			   }
			   if (!opt1True) {
				   showEditItemDialog(bcode.trim(), false);
			   }
			   return true;
			 }
		 });
		// With no rows the adapter is removed, and no ResultAdapter or undo wrapper is built.
		if (itemIds == null || itemIds.length == 0) {
            itemListView.setAdapter(null);
		  	return;
		 }
            itemAdapter = new ResultAdapter(getActivity(), pathImages, itemIds, statusDts, itemDetails, itemExtras, itemOpt1, itemOpt2, 1, language, MainActivity.getDisplayWidth(MainActivity.this.getActivity()));
            itemListView.setAdapter(itemAdapter);
        int height = MainActivity.this.measureListHeight(itemListView);
        ContextualUndoAdapter mAdapter = new ContextualUndoAdapter(itemAdapter, R.layout.undo_row, R.id.undo_row_undobutton, R.id.undo_row_texttv, height);
        mAdapter.setAbsListView(itemListView);
        itemListView.setAdapter(mAdapter);
        mAdapter.setDeleteItemCallback(new UndoDeleteListener());
	}

	/**
	 * Reads a 16-character "dd/MM/yyyy HH:mm" style value by fixed positions (day 0-1, month 3-4,
	 * year 6-9, hour 11-12, minute 14-15; the characters at 2, 5, 10 and 13 are skipped) and
	 * returns yyyyMMddHHmm plus "00" seconds. Any other length returns "". A non-digit in a field
	 * throws NumberFormatException, which FetchItemsTask's catch reports as a failed fetch.
	 */
	private String formatScanDate(String dateStr) {
		String stgLong = "";
		if (dateStr.trim().length() == 16) {
			int scanDay = Integer.parseInt(dateStr.trim().substring(0, 2));
			int scanMonth = Integer.parseInt(dateStr.trim().substring(3, 5));
			int scanYear = Integer.parseInt(dateStr.trim().substring(6, 10));
			// Buddhist era years are converted to the Gregorian calendar
			if (scanYear > 2500) {
				scanYear = scanYear - 543;
			}
			int scanHour = Integer.parseInt(dateStr.trim().substring(11, 13));
			int scanMin = Integer.parseInt(dateStr.trim().substring(14, 16));
			stgLong = String.format("%04d%02d%02d%02d%02d%02d", scanYear, scanMonth, scanDay, scanHour, scanMin, 00);
		}
		return stgLong;
	}

	//--- applyUpdateInterval ---------------------------------------------------------------------------------------------------
	private void applyUpdateInterval() {
		// Opt5 "0", "1" and "2" set the SOAP timeout to 300000, 900000 or 1800000 ms (5, 15 or 30
		// minutes) and the add limit to RateF, RateA or RateB; any other value leaves both as they
		// were.
		TrackDatabaseHelper dbhelper =  new TrackDatabaseHelper(getActivity());
		String opt5 = dbhelper.getConfigColumn("Opt5");
		if (opt5.equals("0")) {
			soapTimeout = 3 * 100000;
			CommonUtilities.limitAddCount = CommonUtilities.RateF;
		}
		if (opt5.equals("1")) {
			soapTimeout = 3 * 300000;
			CommonUtilities.limitAddCount = CommonUtilities.RateA;
		}
		if (opt5.equals("2")) {
			soapTimeout = 3 * 600000;
			CommonUtilities.limitAddCount = CommonUtilities.RateB;
		}
	}
	//---Apply Locale ---------------------------------------------------------------------------------------------------
	private void applyLocale() {
		// Reads the stored language: EN gives en_US, TH or anything else gives Thai with variant
		// TH, and no row at all inserts a TH config. The language field, the default Locale and
		// the base context's resource configuration are set, so getString calls made afterwards
		// return texts in that language.
		Configuration config = new Configuration();
		String getLang = "";
		Locale locale = new Locale("th","TH","TH");
		TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
		String[] langs = dbHelper.getLangs();
		if(langs != null) {
			if(langs[0].toUpperCase().trim().equals("EN")) {
				language = "EN";
				getLang = "EN";
				locale  = new Locale("en", "US");
			} else  {
				if (langs[0].toUpperCase().trim().equals("TH")) {
					language = "TH";
					getLang = "TH";
					locale  = new Locale("th","TH","TH");
				} else  {
					language = "TH";
					getLang = "TH";
					locale  = new Locale("th","TH","TH");
				}
			}
		} else  {
			language = "TH";
			getLang = "TH";
			dbHelper.insertConfig(getLang);
			locale  = new Locale("th","TH","TH");
		}
		Locale.setDefault(locale);
		config.locale = locale;
		// updateConfiguration changes the resources of the activity's base context in place;
		// screens built after this call use the new locale.
		getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The activity's menu, kept for updateMenuTitles.
		optionsMenu = menu;
	}

	//--- updateMenuTitles ---------------------------------------------------------------------------------------------------
	private void updateMenuTitles(){
	    // Must run after onCreateOptionsMenu, with the menu holding ids 1, 2, 3, 4, 8 and 10, and
	    // 7 on SDK 12 and later.
	    optionsMenu.findItem(1).setTitle(getString(R.string.res_f1_menu_update));
		optionsMenu.findItem(2).setTitle(getString(R.string.res_f1_menu_Setting));
		if (Build.VERSION.SDK_INT >= 12) {
			optionsMenu.findItem(7).setTitle(getString(R.string.res_f1_menu_Share_GPS));
		}
		optionsMenu.findItem(3).setTitle(getString(R.string.res_f1_menu_infomation));
		optionsMenu.findItem(4).setTitle(getString(R.string.res_f1_menu_exit));
		optionsMenu.findItem(8).setTitle(getString(R.string.res_f1_menu_announcement));
		optionsMenu.findItem(10).setTitle(getString(R.string.res_f1_menu_error));
		messageBadge.setText(" " + getString(R.string.res_f1_msg_button_message) + " ");
	}

	//-- Intent ------------------------------------------------------------------------------------------------------------
	private void openScannerInstall() {
		// Opens the scanner app's store page through the market: scheme; when no app handles that
		// scheme, the web store page is opened instead.
		try {
			startActivity(new Intent(
					"android.intent.action.VIEW",
					Uri.parse(new StringBuilder().append("market://details?id=")
					.append("com.google.zxing.client.android").toString())));
			return;
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(
					"android.intent.action.VIEW",
					Uri.parse(new StringBuilder().append("http://play.google.com/store/apps/details?id=")
					.append("com.google.zxing.client.android").toString())));
			return;
		}
	}
	
	//-- [GMC] ------------------------------------------------------------------------------------------------------
	private boolean checkPlayServices() {
		// True only when Play Services reports SUCCESS; a user-resolvable problem shows the Play
		// Services error dialog, any other problem is logged.
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable( MainActivity.this.getActivity());
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(getActivity(), result, 9000).show();
			} else {
				Log.i(MainActivity.class.getSimpleName(), "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	//-- [Sync]-------------------------------------------------------------------------------------------------------
	public boolean isNetworkAvailable() {
		// A network that is still connecting counts as available; no active network gives false.
		ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo == null) {
			return false;
		} else {
			return activeNetworkInfo.isConnectedOrConnecting();
		}
	}
	//--- UpdateList -----------------------------------------------------------------------------------------------------------
    public class RefreshListTask extends AsyncTask<Object, Void, Object> {
    	/**
    	 * Rebuilds the list after a register or unregister result. doInBackground only posts a
    	 * Runnable to the list view, so every database read and adapter change happens on the main
    	 * thread; all rows are read, without the search filter.
    	 */
    	@Override
		protected Object doInBackground(Object... params) {
			try {
                itemListView.post(new Runnable() {
                    @Override
                    public void run() {
                        TrackDatabaseHelper dbHelper  = new TrackDatabaseHelper(getActivity());
                        try {
                            // The arrays are cleared first, so if the first query throws itemIds
                            // stays null and the list is emptied below.
                            itemIds = null;
                            itemNames = null;
                            pathImages = null;
                            statusDts = null;
                            itemDetails = null;
                            String sortBy = dbHelper.getConfigColumn("Opt4");

                            itemIds = dbHelper.queryTableColumn("HistoryItem", "ItemID", sortBy);
                            itemNames = dbHelper.queryTableColumn("HistoryItem", "ItemName", sortBy);
                            statusDts = dbHelper.queryTableColumn("HistoryItem", "StatusDT", sortBy);
                            itemDetails = dbHelper.queryTableColumn("HistoryItem", "ItemDetail", sortBy);
							itemOpt1 = dbHelper.queryTableColumn("HistoryItem", "Opt1", sortBy);
							itemOpt2 = dbHelper.queryTableColumn("HistoryItem", "Opt2", sortBy);
                            if (itemIds != null) {
                                int tempno = 0;
                                for (String preTitle: itemNames) {
                                    if (!itemNames[tempno].trim().equals("")) {
                                        itemIds[tempno] = itemNames[tempno].trim() + " (" + itemIds[tempno].trim() + ")";
                                    }
                                    tempno++;
                                }
                            }
                            pathImages = dbHelper.queryTableColumn("HistoryItem", "PathImage", sortBy);

                        } catch (Exception e) {
                        }

                        itemListView = (ListView) rootView.findViewById(R.id.list);
                        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            // argument position gives the index of item which is clicked
                            public void onItemClick(AdapterView av, View v, int position, long id) {
                                String selected = ((TextView) v.findViewById(R.id.textDetail)).getText().toString();
								// As in loadItems, taps are ignored while a fetch runs and
								// otherwise save the scroll position before opening the detail
								// screen.
								if (CommonUtilities.fetchRunning) {
									return;
								} else {
									CommonUtilities.listFirstPosition = itemListView.getFirstVisiblePosition();
									View firstRow = itemListView.getChildAt(0);
									CommonUtilities.listTopOffset = (firstRow == null) ? 0 : firstRow.getTop();
								}
                                String bcode = ((TextView) v.findViewById(R.id.text)).getText().toString();
                                // Launching new Activity on selecting single List Item
                                Intent i = new Intent(getActivity(), DetailActivity.class);
                                i.putExtra("Key_Item", bcode);
                                startActivity(i);
                           }
                        });
						itemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						 @Override
						 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							 String bcode = ((TextView) view.findViewById(R.id.text)).getText().toString();
			                  Intent i = new Intent(getActivity(), DetailActivity.class);
			                  int ib = bcode.indexOf(" (");
			                  if (ib > 0) {
			                      bcode = bcode.substring(ib + 2, ib + 2 + 13);
			                   }
			                   try {
							   	Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
							   	v.vibrate(50);
			                    } catch (Exception e) {
			                    }
							   boolean opt1True = false;
							   TrackDatabaseHelper dbhelper =  new TrackDatabaseHelper(getActivity());
							   String[] opt1 = dbhelper.queryItemColumn("HistoryItem", "Opt1", bcode.trim());
							   if (opt1 != null) {
								   if ((opt1.length > 0) && (opt1[0] != null)) {
									   if (opt1[0].equals("1")) {
										   opt1True = true;
										   showEditItemDialog(bcode.trim(), true);
									   }
								   }
							   }
							   if (!opt1True) {
								   showEditItemDialog(bcode.trim(), false);
							   }
							   return true;
							 }
						 });
                        if (itemIds != null) {
                            itemAdapter = new ResultAdapter(getActivity(), pathImages, itemIds, statusDts, itemDetails, itemExtras, itemOpt1, itemOpt2, 1, language, MainActivity.getDisplayWidth(MainActivity.this.getActivity()));
                            itemListView.setAdapter(itemAdapter);
                            int height = MainActivity.this.measureListHeight(itemListView);
                            ContextualUndoAdapter mAdapter = new ContextualUndoAdapter(itemAdapter, R.layout.undo_row, R.id.undo_row_undobutton, R.id.undo_row_texttv, height);
                            mAdapter.setAbsListView(itemListView);
                            itemListView.setAdapter(mAdapter);
                            mAdapter.setDeleteItemCallback(new UndoDeleteListener());
                        } else {
                            itemListView.setAdapter(null);
                        }
                    }
                });
			} catch (Exception e) {
			}
        	return null;
    	}
    }
    //---- Fetch Items Task -------------------------------------------------------------------------------------------------------------
    public class FetchItemsTask extends AsyncTask<Object, Void, Object> {
		
    	/**
    	 * Fetches status for the listed items and stores it. Callers set singleItemMode and
    	 * singleBarcode (one item) or clear singleItemMode (every listed item), and may set
    	 * forceReload, before execute(). The background thread reloads credentials, sends message
    	 * 4, builds a "|"-joined barcode list, calls the service, parses the answer and writes
    	 * details, delivery, GPS and item rows, then posts a list rebuild and sends 0 or 3.
    	 */
    	@SuppressWarnings("static-access")
		@Override
		protected Object doInBackground(Object... params) {
			boolean hasError = false;
			try {
				// Refreshes the static key header, user name, password and service URL from
				// CommonUtilities before the call, as onCreateView and onResume do; an encoding
				// failure is only printed and the call goes on with the previous values.
				CommonUtilities.Register();
				CommonUtilities cutil = new CommonUtilities();
				CommonUtilities.KeyHeader = bytesToHex(cutil.getKeyHeader());
				CommonUtilities.UserID = new String(cutil.getKeyRef("UserName"), "UTF-8"); 
				CommonUtilities.UserPass = new String(cutil.getKeyData(), "UTF-8");
				CommonUtilities.SERVICES_URL = new String(cutil.getKeyRef("URLWebServices"), "UTF-8");
				CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}	
			try {
                // Message 4 shows the progress dialog. CommonUtilities.fetchRunning then
                // stays true for the whole fetch, and the click, add and menu handlers check it to
                // refuse starting another fetch.
                MainActivity.this.syncHandler.sendEmptyMessage(4);
                setOrientationLocked(true);
				CommonUtilities.fetchRunning = true;
				TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
				dbHelper.setRun(true);
			//-----------------------------------------------		
				String barcodes = "";
				String curBarcode;

				if (!singleItemMode) {
                    //-----------------------
					String[] titles = itemAdapter == null ? new String[0] : itemAdapter.getTitles();
					int titleCount = titles.length;
					curBarcode = "";
					for (int i = 0; i < titleCount; i++) {
						curBarcode = titles[i].trim();
						curBarcode = curBarcode.replace("\r\n", "");
						// A "Name (ID)" title is cut to the 13 characters after " ("; a bare code
						// is kept.
						int ib = curBarcode.indexOf(" (");
						if (ib > 0) {
							curBarcode = curBarcode.substring(ib+2, ib+2+13);
						}
						// Codes for which isItemReadyForUpdate is true (a final status older than
						// timeofupdate days) are left out; the others are appended with a "|"
						// after each.
						if (!isItemReadyForUpdate(curBarcode.toUpperCase().trim())) {
							barcodes = barcodes + curBarcode.trim() + "|";
						}
					}
					// The trailing separator is removed: "a|b|" becomes "a|b".
					if (barcodes.indexOf("|") > -1) {
						barcodes = barcodes.substring(0, barcodes.length() - 1);
					}
				}
				else {
					// Single mode strips CR LF, cuts a label down to its code and upper-cases it,
					// so barcodes holds exactly one code.
					singleBarcode = singleBarcode.trim().replace("\r\n", "");
					int ib = singleBarcode.indexOf(" (");
					if (ib > 0) {
						curBarcode = singleBarcode.substring(ib+2, ib+2+13);
					} else {
						curBarcode = singleBarcode;
					}
					barcodes = curBarcode.trim().toUpperCase();
				}

            // With no codes to ask for, the call is skipped, and the task still rebuilds the list
            // and sends message 0.
            if (!barcodes.trim().equals("")) {
            SoapObject request = new SoapObject(tempuriNamespace, getItemsMethod);
        	request.addProperty("user", CommonUtilities.UserID);
        	request.addProperty("password", CommonUtilities.UserPass);
           	request.addProperty("lang", language.trim());
            request.addProperty("Barcodes", barcodes.trim());
	        // Every call in this class adds the same header: a PublicKeySoapHeader element holding
	        // a PublicXmlKey text node set to CommonUtilities.KeyHeader, the hex string built by
	        // bytesToHex.
	        Element[] headerXml = new Element[1];
            Element head = new Element();
            head.setName("PublicKeySoapHeader");
            head.setNamespace(tempuriNamespace);
            Element token = new Element();
            token.setName("PublicXmlKey");
            token.setNamespace(tempuriNamespace);
            token.addChild(Node.TEXT, CommonUtilities.KeyHeader);
            head.addChild(Node.ELEMENT, token);
            headerXml[0]=head;
            //--------------------------------------------------------
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // dotNet switches ksoap2 to the encoding used for .NET web services; headerOut
            // attaches the header built above.
            envelope.dotNet = true;
            envelope.headerOut = headerXml;
            // The transport timeout in milliseconds is soapTimeout: 5 minutes by default, and 5,
            // 15 or 30 minutes after applyUpdateInterval.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(CommonUtilities.SERVICES_URL, soapTimeout);
            androidHttpTransport.call(getItemsAction, envelope);
            SoapObject response = null;
            ArrayList<ParsedItem> parsedItems = null;
            response = (SoapObject) envelope.bodyIn;
        if (response != null) {
			// The first property of the response body is the XML text of the items without a root
			// element; parseItems adds one.
			String mResponse = response.getProperty(0).toString();
			parsedItems = parseItems(mResponse);
		} else {
            // Shown on the UI thread; the empty answer then counts as a failure below.
            MainActivity.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this.getActivity(), "No Response", Toast.LENGTH_LONG).show();
                }
            });
        }
        if (parsedItems != null) {
                boolean reloadEnabled = false;
                String[] bcodeList = barcodes.split("\\|");
				TrackDatabaseHelper dbHelper2 = new TrackDatabaseHelper(getActivity());
				// forceReload is consumed here. Without it, isHistoryExceeded compares the answer
				// size minus one with the stored detail count of curBarcode, which is the single
				// code or, in full mode, the code of the last list title. When it returns false
				// nothing from the answer is written.
				if (forceReload) {
					reloadEnabled = true;
					forceReload = false;
				} else {
					reloadEnabled = isHistoryExceeded(curBarcode, parsedItems.size() - 1);
				}

				if (reloadEnabled) {
					// Old details and delivery rows of every requested code are deleted first, but
					// only when the answer holds at least one row, so an empty answer keeps what
					// was stored.
					if (parsedItems.size() > 0) {
						for (String bcode2: bcodeList) {
							dbHelper2.deleteDetails(bcode2.trim());
							dbHelper.deleteDelivery(bcode2.trim());
						}
					}

					for (int i = 0; i < parsedItems.size(); i++) { 
							if (parsedItems.size() > 0) { 
							    pendingItems = new String[parsedItems.size() - 1];
								String itemId = parsedItems.get(i).getBarcode();
								String statusId = parsedItems.get(i).getStatus();
								String statusName = parsedItems.get(i).getStatusName();
								String statusDetail = parsedItems.get(i).getDescription();
								String statusLocation = parsedItems.get(i).getLocation();
								String scanDate = parsedItems.get(i).getDateTime();
								String scanSignature = parsedItems.get(i).getSignature();
								String scanPostCode = parsedItems.get(i).getPostCode();
								String scanDelivery = parsedItems.get(i).getDeliveryDateTime();
								String sigCode = parsedItems.get(i).getSigCode();
								String sigGps = parsedItems.get(i).getPostGps();
								String sigCountry = parsedItems.get(i).getCountryId();
								String sigFlag = parsedItems.get(i).getFlagRow();
								String sigRow = parsedItems.get(i).getItemRow();
								String sigHexCode = parsedItems.get(i).getHexCode();

								// ItemRow must parse as an integer: an empty or non-numeric value
								// throws, and the outer catch reports a failed fetch after the
								// rows before it were written. Scan dates go through
								// formatScanDate, so a date that is not 16 characters is stored as
								// an empty string.
								dbHelper2.insertDetail(itemId, Integer.parseInt(sigRow.trim()),  statusId, statusName, statusDetail, statusLocation, MainActivity.this.formatScanDate(scanDate), scanSignature, scanPostCode, sigCode, scanDelivery);
                                sigRow.trim().equals("1");
                                String rankStg = "";
								// For status 012 a delivery row is written with S when the
								// description is one of the texts listed with "Successful", N for
								// one of those listed with "Item returned to sender", and an empty
								// status otherwise.
								if (statusId.trim().equals("012")) {
									String delStatus = "";
									if (statusDetail.trim().equals("Successful") || statusDetail.trim().equals("ผู้รับได้รับเรียบร้อย") || statusDetail.trim().equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว")) {
										delStatus = "S";
									}
									if (statusDetail.trim().equals("Item returned to sender") || statusDetail.trim().equals("ผู้ฝากส่งได้รับคืนสิ่งของเรียบร้อยแล้ว")) {
										delStatus = "N";
									}
									dbHelper.insertDelivery(itemId.trim(), 1, delStatus, sigCode, scanSignature, sigHexCode);
                                }
								// The GPS row for the post code and country is replaced on every
								// answer row, so the last row naming that post code and country
								// decides the stored position.
								dbHelper.deleteGps(scanPostCode.trim(), sigCountry.trim());
								dbHelper.insertGps(scanPostCode.trim(), sigCountry.trim(), sigGps.trim());
                                // Only rows with FlagRow "1" update the item's summary row; the
                                // others end here after their detail, delivery and GPS writes.
                                if (!sigFlag.trim().equals("1")) {
                                    continue;
                                }
								// The status code maps to a rank key for the item row: 001
								// status1, 002 status2, 007 or 008 status3, 010 status5, 011
								// status6, 012 status7 with a success or return description and
								// status8 otherwise, 013 status8, 004 status9, anything else none.
								if (statusId.trim().equals("001")) {
	                                rankStg = "status1";
		                        } else {
								if (statusId.trim().equals("002")) {
                                    rankStg = "status2";
                                } else {
								if (statusId.trim().equals("007") || statusId.trim().equals("008")) {
                                    rankStg = "status3";
                                } else {
								if (statusId.trim().equals("010")) {
                                    rankStg = "status5";
                                } else {
								if (statusId.trim().equals("011")) {
                                    rankStg = "status6";
                                } else {
                                if (statusId.trim().equals("012")) {
                                    if (statusDetail.trim().equals("Successful") || statusDetail.trim().equals("ผู้รับได้รับเรียบร้อย") || statusDetail.trim().equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว") || statusDetail.trim().equals("Item returned to sender") || statusDetail.trim().equals("ผู้ฝากส่งได้รับคืนสิ่งของเรียบร้อยแล้ว")) {
                                        rankStg = "status7";
                                    } else {
                                        rankStg = "status8";
                                    }
                                } else {
                                if (statusId.trim().equals("013")) {
                                    rankStg = "status8";
                                } else {
                                if (statusId.trim().equals("004")) {
                                    rankStg = "status9";
                                } else {
                                    rankStg = "none";
                                }
                                }
                                }
                                }
                                }
                                }
                                }
                                }
	                            // When the status name is one of the two delivery-status titles
	                            // matched here, the description is appended after a pipe, e.g.
	                            // "Delivery Status|Successful"; any other name gets a bare
	                            // trailing pipe, e.g. "Name|".
	                            statusName = (statusName.trim().equals("สถานะการนำจ่าย") || statusName.trim().equals("Delivery Status")) ? statusName.trim() + "|" + statusDetail : statusName.trim() + "|";
								dbHelper2.updateItem(itemId, rankStg, statusName, MainActivity.this.formatScanDate(scanDate));
								dbHelper.resetItemOpt2(itemId.trim());
								if (!scanDate.trim().equals("anyType")) {
									dbHelper.isHide();
								}
							}
    				}
				}
			} else {
				// Nothing parsed from the answer: a failure, as in the catch below.
				MainActivity.this.syncHandler.sendEmptyMessage(1);
				hasError = true;
			}
			}
					// Reached only when nothing above threw. The item is registered unless
					// isItemReadyForRefresh finds it finished, and selectedItem is set before the
					// task object is created because RegisterItemTask copies it at construction.
					if (pendingRegistration) {
						if (!isItemReadyForRefresh(curBarcode.toUpperCase().trim())){
							singleItemMode = true;
							selectedItem = curBarcode.toUpperCase().trim();
							new RegisterItemTask().execute();
						}
					}
					pendingRegistration = false;
				} catch (Exception e) {
					MainActivity.this.syncHandler.sendEmptyMessage(1);
					hasError = true;
				}

				// The rebuild is posted to the list view so it runs on the main thread; it reads
				// all rows unfiltered and installs a new tap listener, while the long-press
				// listener set earlier on this ListView stays in place.
				itemListView.post(new Runnable() {
					@Override
					public void run() {
						TrackDatabaseHelper dbHelper  = new TrackDatabaseHelper(getActivity());
						try {
							dbHelper.getWritableDatabase();
							String sortBy = dbHelper.getConfigColumn("Opt4");
							itemIds = dbHelper.queryTableColumn("HistoryItem", "ItemID", sortBy);
							itemNames = dbHelper.queryTableColumn("HistoryItem", "ItemName", sortBy);
							statusDts = dbHelper.queryTableColumn("HistoryItem", "StatusDT", sortBy);
							itemDetails = dbHelper.queryTableColumn("HistoryItem", "ItemDetail", sortBy);
							itemOpt1 = dbHelper.queryTableColumn("HistoryItem", "Opt1", sortBy);
							itemOpt2 = dbHelper.queryTableColumn("HistoryItem", "Opt2", sortBy);
							if (itemIds != null) {
								int tempno = 0;
								for (String preTitle: itemNames) {
									if (!itemNames[tempno].trim().equals("")) {
										itemIds[tempno] = itemNames[tempno].trim() + " (" + itemIds[tempno].trim() + ")";
									}
									tempno++;
								}
							}
							pathImages = dbHelper.queryTableColumn("HistoryItem", "PathImage", sortBy);

							itemListView = (ListView) rootView.findViewById(R.id.list);
							itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								// argument position gives the index of item which is clicked
								public void onItemClick(AdapterView av, View v, int position, long id) {
									String selected = ((TextView) v.findViewById(R.id.textDetail)).getText().toString();
									CommonUtilities.listFirstPosition = itemListView.getFirstVisiblePosition();
									View firstRow = itemListView.getChildAt(0);
									CommonUtilities.listTopOffset = (firstRow == null) ? 0 : firstRow.getTop();
									String bcode = ((TextView) v.findViewById(R.id.text)).getText().toString();
									// Launching new Activity on selecting single List Item
									Intent i = new Intent(getActivity(), DetailActivity.class);
									i.putExtra("Key_Item", bcode);
									startActivity(i);
								}
					    	});

							if (itemIds != null) {
								ResultAdapter resultAdapter = new ResultAdapter(getActivity(), pathImages, itemIds, statusDts, itemDetails, itemExtras, itemOpt1, itemOpt2, 1, language, MainActivity.getDisplayWidth(MainActivity.this.getActivity()));
								itemListView.setAdapter(resultAdapter);
								int height = MainActivity.this.measureListHeight(itemListView);
								ContextualUndoAdapter mAdapter = new ContextualUndoAdapter(resultAdapter, R.layout.undo_row, R.id.undo_row_undobutton, R.id.undo_row_texttv, height);
								mAdapter.setAbsListView(itemListView);
								itemListView.setAdapter(mAdapter);
								mAdapter.setDeleteItemCallback(new UndoDeleteListener());
							} else {
								itemListView.setAdapter(null);
							}
						} catch (Exception e) {
							// A failure while rebuilding sends message 1, separate from the fetch
							// result sent below.
							MainActivity.this.syncHandler.sendEmptyMessage(1);
						}
					}
				});
		
				// Message 0 reports success; 3 follows the 1 already sent for a failure, so
				// syncHandler dismisses and unlocks without a second toast.
				if (!hasError) {
					MainActivity.this.syncHandler.sendEmptyMessage(0);
				}	else {		
					MainActivity.this.syncHandler.sendEmptyMessage(3);
				}
				// The fetch flag is also cleared here on the background thread; syncHandler clears
				// it again when the message arrives.
				CommonUtilities.fetchRunning = false;
				// Without an activity (the user has left) there is nothing to unlock; onCreateView
				// clears the run flag.
				if (getActivity() == null) {
					return null;
				}
				TrackDatabaseHelper dbHelper2 = new TrackDatabaseHelper(getActivity());
				dbHelper2.setRun(false);
	        setOrientationLocked(false);
	        return null;
        }

    }
    //---- RegisterItemTask ----------------------------------------------------------------------------------------
    public class RegisterItemTask extends AsyncTask<Object, Void, Object> {
		/**
		 * itemId is copied from selectedItem when the task object is created, so selectedItem must
		 * be set before new RegisterItemTask(); later changes do not affect this task.
		 */
		private String itemId = selectedItem.toUpperCase().trim();
    	String mResult = "";
    	Object errors = null;
    	@Override
		protected Object doInBackground(Object... params) {
    		// Sends user, password, device type, device id, push token and item id, plus the
    		// language as Opt1, a packed device description as Opt2 and the Opt1 config value as
    		// Opt3.
    		try {	
    			TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(MainActivity.this.getActivity());
    			String registerId = dbHelper.getRegisterId();
    			String deviceId = dbHelper.getDeviceId();
    			String service = dbHelper.getConfigColumn("Opt1");
				String opt5 = dbHelper.getConfigColumn("Opt5");
    			// The run flag set here is cleared by syncHandler when the 0 or 1 message arrives.
    			dbHelper.setRun(true);
    			SoapObject request = new SoapObject(registerNamespace, registerMethod);
	            MainActivity.this.getActivity().getIntent();
	            //------[Fill Data]--------------------------------------
	        	request.addProperty("user", CommonUtilities.UserID.trim());
	        	request.addProperty("password", CommonUtilities.UserPass.trim());
	        	request.addProperty("deviceType", "ANDROID");
	        	request.addProperty("deviceid", deviceId.trim());
	        	request.addProperty("tokenkey", registerId);
	        	request.addProperty("itemid", itemId.trim());
				request.addProperty("Opt1", language);		//Language
				// Opt2 joins appVersion, the Opt5 config value, deviceName, osRelease and sdkLevel
				// with "|"; with deviceName empty it reads "version|opt5||release|sdk".
				request.addProperty("Opt2", appVersion.trim() + "|" + opt5.trim() + "|" + deviceName.trim() + "|" + osRelease.trim() + "|" + sdkLevel.trim());
				request.addProperty("Opt3", service.trim());
    	        //--------[Header]------------------------------------------
    	        Element[] headerXml = new Element[1];
    			Element head = new Element();
    			head.setName("PublicKeySoapHeader");
    			head.setNamespace(tempuriNamespace);
    			Element token = new Element();
    			token.setName("PublicXmlKey");
    			token.setNamespace(tempuriNamespace);
    			token.addChild(Node.TEXT, CommonUtilities.KeyHeader);
    			head.addChild(Node.ELEMENT, token);
    			headerXml[0]=head;
    			//------Envelope-----------------------------------------
    			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
    			envelope.setOutputSoapObject(request);
    			envelope.dotNet = true;
                envelope.headerOut = headerXml;
    			//-------Call Service-----------------------------------
    			HttpTransportSE androidHttpTransport = new HttpTransportSE(CommonUtilities.SERVICES_URL,soapTimeout);
    			androidHttpTransport.call(registerAction, envelope);
    			//-------Data to String--------------------------------
    			SoapObject response = null;
    			response = (SoapObject) envelope.bodyIn;
                if (response!=null) {
					String mResponse = response.getProperty(0).toString();
					// A reply containing "successful" or "unique constraint", in any case, is
					// treated as registered: the item's Opt1 becomes "1", RefreshListTask redraws
					// the list and message 0 is sent.
					if (mResponse.toLowerCase().indexOf("successful") > -1) {
                        TrackDatabaseHelper dbHlpr = new TrackDatabaseHelper(getActivity());
                        dbHlpr.updateItemOpt1("1", itemId.trim());
                        new RefreshListTask().execute();
                        MainActivity.this.syncHandler.sendEmptyMessage(0);
						return null;
                    } else {
						if (mResponse.toLowerCase().indexOf("unique constraint") > -1) {
                            TrackDatabaseHelper dbHlpr = new TrackDatabaseHelper(getActivity());
                            dbHlpr.updateItemOpt1("1", itemId.trim());
							new RefreshListTask().execute();
                            MainActivity.this.syncHandler.sendEmptyMessage(0);
							return null;
                        }
					}
    			}
                // A null body or any other reply is reported as failure with message 1.
                MainActivity.this.syncHandler.sendEmptyMessage(1);
            } catch(Exception e) {
            	MainActivity.this.syncHandler.sendEmptyMessage(1);
            }
            return null;
        }
    }
	//---- UnregisterItemTask ----------------------------------------------------------------------------------------
    public class UnregisterItemTask extends AsyncTask<Object, Void, Object> {
    	/**
    	 * Unlike RegisterItemTask, this task reads selectedItem on its own thread while building
    	 * the request, not at construction. A reply containing "successful" sets the item's Opt1
    	 * to "0", refreshes the list and sends 0; any other reply, a null body or an exception
    	 * sends 1.
    	 */
    	String mResult = "";
    	Object errors = null;
    	@Override
		protected Object doInBackground(Object... params) {
    		try {
    			TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(MainActivity.this.getActivity());
    			String registerId = dbHelper.getRegisterId();
    			String deviceId = dbHelper.getDeviceId();
    			dbHelper.setRun(true);
    			SoapObject request = new SoapObject(unregisterNamespace, unregisterMethod);
	            MainActivity.this.getActivity().getIntent();
	            //------[Fill Data]--------------------------------------
	        	request.addProperty("user", CommonUtilities.UserID.trim());
	        	request.addProperty("password", CommonUtilities.UserPass.trim());
	        	request.addProperty("deviceType", "ANDROID");
	        	request.addProperty("deviceid", deviceId.trim());
	        	request.addProperty("tokenkey", registerId);
                request.addProperty("itemid", selectedItem.toUpperCase().trim());
    	        //--------[Header]------------------------------------------
    	        Element[] headerXml = new Element[1];
    			Element head = new Element();
    			head.setName("PublicKeySoapHeader");
    			head.setNamespace(tempuriNamespace);
    			Element token = new Element();
    			token.setName("PublicXmlKey");
    			token.setNamespace(tempuriNamespace);
    			token.addChild(Node.TEXT, CommonUtilities.KeyHeader);
    			head.addChild(Node.ELEMENT, token);
    			headerXml[0]=head;
    			//------Envelope-----------------------------------------
    			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
    			envelope.setOutputSoapObject(request);
    			envelope.dotNet = true;
                envelope.headerOut = headerXml;
    			//-------Call Service-----------------------------------
    			HttpTransportSE androidHttpTransport = new HttpTransportSE(CommonUtilities.SERVICES_URL,soapTimeout);
    			androidHttpTransport.call(unregisterAction, envelope);
    			//-------Data to String--------------------------------
    			SoapObject response = null;
    			response = (SoapObject) envelope.bodyIn;
                if (response!=null) {
					String mResponse = response.getProperty(0).toString();
					if (mResponse.toLowerCase().indexOf("successful") > -1) {
                        TrackDatabaseHelper dbHlpr = new TrackDatabaseHelper(getActivity());
                        dbHlpr.updateItemOpt1("0", selectedItem.trim());
                        new RefreshListTask().execute();
						MainActivity.this.syncHandler.sendEmptyMessage(0);
                    } else {
						MainActivity.this.syncHandler.sendEmptyMessage(1);
                    }
					return null;
    			}
                MainActivity.this.syncHandler.sendEmptyMessage(1);
            } catch(Exception e) {
            	MainActivity.this.syncHandler.sendEmptyMessage(1);
            }
            return null;
        }
    }
	//---- UpdateRegisterTask ----------------------------------------------------------------------------------------
    public class RegistrationTask extends AsyncTask<Object, Void, Object> {
    	/**
    	 * Sends the device's current push token as newtokenkey with empty tokenkey and itemid. On
    	 * a reply containing "successful" it calls updateOpt2Timestamp, whose stored value
    	 * needsDeviceRegistration checks; errors are ignored and no handler message is sent.
    	 */
    	String mResult = "";
    	Object errors = null;
    	@Override
		protected Object doInBackground(Object... params) {
    		try {	
    			TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
    			String registerId = dbHelper.getRegisterId();
    			String deviceId = dbHelper.getDeviceId();
    			SoapObject request = new SoapObject(updateRegisterNamespace, updateRegisterMethod);
	            getActivity().getIntent();
	            //------[Fill Data]--------------------------------------
	        	request.addProperty("user", CommonUtilities.UserID.trim());
	        	request.addProperty("password", CommonUtilities.UserPass.trim());
	        	request.addProperty("deviceType", "ANDROID");
	        	request.addProperty("deviceid", deviceId.trim());
	        	request.addProperty("tokenkey", "");
                request.addProperty("newtokenkey", registerId);
				request.addProperty("itemid", "");
    	        //--------[Header]------------------------------------------
    	        Element[] headerXml = new Element[1];
    			Element head = new Element();
    			head.setName("PublicKeySoapHeader");
    			head.setNamespace(updateRegisterHeaderNamespace);
                Element token = new Element();
    			token.setName("PublicXmlKey");
    			token.setNamespace(updateRegisterHeaderNamespace);
                token.addChild(Node.TEXT, CommonUtilities.KeyHeader);
    			head.addChild(Node.ELEMENT, token);
                headerXml[0] = head;
    			//------Envelope-----------------------------------------
    			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
    			envelope.setOutputSoapObject(request);
    			envelope.dotNet = true;
                envelope.headerOut = headerXml;
    			//-------Call Service-----------------------------------
    			HttpTransportSE androidHttpTransport = new HttpTransportSE(CommonUtilities.SERVICES_URL,soapTimeout);
    			androidHttpTransport.call(updateRegisterAction, envelope);
    			//-------Data to String--------------------------------
    			SoapObject response = null;
    			response = (SoapObject) envelope.bodyIn;
                if (response!=null) {
					String mResponse = response.getProperty(0).toString();
					if (mResponse.toLowerCase().indexOf("successful") > -1) {
                        TrackDatabaseHelper dbHlpr = new TrackDatabaseHelper(getActivity());
                        dbHlpr.updateOpt2Timestamp();
                        return null;
					}
    			}
            } catch(Exception e) {
            }
            return null;
        }
    }
	//---- MessageBoardTask ----------------------------------------------------------------------------------------
    public class MessageBoardTask extends AsyncTask<Object, Void, Object> {
    	/**
    	 * Asks for board messages after the number stored as Opt3, in the current language. A
    	 * reply containing "<msgboard>" stores the messages, flags the badge and sends
    	 * badgeHandler message 1; anything else, or an exception, sends message 0.
    	 */
    	String mResult = "";
    	Object errors = null;
    	@Override
		protected Object doInBackground(Object... params) {
    			
    		try {
    			TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
    			String messageCode = dbHelper.getOpt3Config().trim();
    			SoapObject request = new SoapObject(messageBoardNamespace, messageBoardMethod);
	            getActivity().getIntent();
	            //------[Fill Data]--------------------------------------
				request.addProperty("user", CommonUtilities.UserID.trim());
				request.addProperty("password", CommonUtilities.UserPass.trim());
				request.addProperty("deviceType", "ANDROID");
				request.addProperty("lastmessage", messageCode.trim());
	        	request.addProperty("lang", language.trim());
    	        //--------[Header]------------------------------------------
    	        Element[] headerXml = new Element[1];
    			Element head = new Element();
    			head.setName("PublicKeySoapHeader");
    			head.setNamespace(tempuriNamespace);
                Element token = new Element();
    			token.setName("PublicXmlKey");
    			token.setNamespace(tempuriNamespace);
                token.addChild(Node.TEXT, CommonUtilities.KeyHeader);
    			head.addChild(Node.ELEMENT, token);
                headerXml[0] = head;
    			//------Envelope-----------------------------------------
    			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
    			envelope.setOutputSoapObject(request);
    			envelope.dotNet = true;
                envelope.headerOut = headerXml;
    			//-------Call Service-----------------------------------
    			HttpTransportSE androidHttpTransport = new HttpTransportSE(CommonUtilities.SERVICES_URL,soapTimeout);
    			androidHttpTransport.call(messageBoardAction, envelope);
    			//-------Data to String--------------------------------
    			SoapObject response = null;
    			response = (SoapObject) envelope.bodyIn;
                if (response!=null) {
					String mResponse = response.getProperty(0).toString();
					// This check ignores case, while parseMessageBoard matches the tag names
					// MsgBoard and Msg exactly.
					if (mResponse.toLowerCase().indexOf("<msgboard>") > -1) {
	                    TrackDatabaseHelper dbHlpr = new TrackDatabaseHelper(getActivity());
	                    dbHlpr.createTables();
	                    ArrayList<ParsedMessage> parsedMessages = MainActivity.this.parseMessageBoard(mResponse);
	                    if (parsedMessages != null) {
	                    	for (int i = 0; i < parsedMessages.size(); i++) { 
	                    		dbHlpr.insertMessage(parsedMessages.get(i).getMsgNo(), parsedMessages.get(i).getMsgStatus(), parsedMessages.get(i).getMsgTitle(), parsedMessages.get(i).getMsgContent(), parsedMessages.get(i).getMsgImage(), parsedMessages.get(i).getMsgStartTime(), parsedMessages.get(i).getMsgEndTime());
	                    		// The MsgNo of the last message in reply order is stored as Opt3
	                    		// and sent as lastmessage on the next check.
	                    		if (i == (parsedMessages.size() - 1)) {
	                                dbHlpr.updateOpt3(parsedMessages.get(i).getMsgNo().trim());
			    				}
	                    	}
	                    }
	                    // The counter reset and Opt4 "1" make onCreateView bounce the badge on up
	                    // to five later views, even when parsing returned null and nothing was
	                    // stored.
	                    CommonUtilities.badgeAnimationCount = 0;
	    				dbHlpr.updateOpt4("1");
	    				MainActivity.this.badgeHandler.sendEmptyMessage(1);
                        return null;
					}
    			}
    			MainActivity.this.badgeHandler.sendEmptyMessage(0);
            } catch(Exception e) {
            	MainActivity.this.badgeHandler.sendEmptyMessage(0);
            }
            return null;
        }
    }
	//------ Parse Items ----------------------------------------------------------------------------------------------------------------------
    public ArrayList<ParsedItem> parseItems(String xml) {
		// Returns one ParsedItem per <Item>, with values untrimmed. Returns null on any parse
		// error rather than a partial list, and FetchItemsTask then writes nothing and reports a
		// failure.
		String curTag = "";
		ArrayList<ParsedItem> items = null;
        ParsedItem mItem  = null;	
		//**** Example "<Items>" + mResponse(0) + "</Items>";
    	try {
    		XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser(); 
		    // The answer has no root element of its own, so it is wrapped in <Items>; the
		    // START_TAG for that wrapper clears the list.
		    xmlParser.setInput(new StringReader("<Items>" + xml + "</Items>"));
		    int evtType = xmlParser.getEventType();
		    items = new ArrayList<>();
		    // Pull loop: a start tag of a known field sets curTag, text events are stored into the
		    // current mItem under curTag, and </Item> appends mItem; curTag is not reset at end
		    // tags.
		    while (evtType != XmlPullParser.END_DOCUMENT) {
	            String mTag = xmlParser.getName();
	            switch (evtType) {
	            	case XmlPullParser.START_TAG:
		                if (mTag.equals("Items")) {
		                	items.clear();
		                } else {
		                if (mTag.equals("Item")) {
		                	mItem = new ParsedItem();
		                } else {
		                if (mTag.equals("Barcode")) {
		                    curTag = "Barcode";		                    
		                } else {
		                if (mTag.equals("CountryID")) {
		                    curTag = "CountryID";		                    
		                } else {
		                if (mTag.equals("DateTime")) {
		                    curTag = "DateTime";		                    
		                } else {
		                if (mTag.equals("DeliveryDateTime")) {
		                    curTag = "DeliveryDateTime";		                    
		                } else {
		                if (mTag.equals("Description")) {
		                    curTag = "Description";		                    
		                } else {
		                if (mTag.equals("FlagRow")) {
		                    curTag = "FlagRow";
		                } else {
		                if (mTag.equals("ItemRow")) {
		                    curTag = "ItemRow";		                    
		                } else {
		                if (mTag.equals("Location")) {
		                    curTag = "Location";
		                } else {
		                if (mTag.equals("PostCode")) {
		                    curTag = "PostCode";
		                } else {
		                if (mTag.equals("PostGPS")) {
		                    curTag = "PostGPS";		                    
		                } else {
		                if (mTag.equals("SigCode")) {
		                    curTag = "SigCode";		                    
		                } else {
		                if (mTag.equals("HexCode")) {
		                    curTag = "HexCode";		                    
		                } else {
		                if (mTag.equals("Signature")) {
		                    curTag = "Signature";		                    
		                } else {
		                if (mTag.equals("Status")) {
		                    curTag = "Status";
		                } else {
		                if (mTag.equals("StatusName")) {
		                    curTag = "StatusName";
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
	                	break;
	                case XmlPullParser.TEXT:
	                	// Whitespace-only text, such as line breaks between tags, is skipped so it
	                	// cannot overwrite a value set just before under the same curTag.
	                	if (!xmlParser.getText().trim().equals("")) {
		                	if (curTag.equals("Barcode")) {
		                		mItem.setBarcode(xmlParser.getText());
		                	}
		                    if (curTag.equals("CountryID")) {
		                        mItem.setCountryId(xmlParser.getText());
		                    }
		                    if (curTag.equals("DateTime")) {
		                        mItem.setDateTime(xmlParser.getText());
		                    }
		                    if (curTag.equals("DeliveryDateTime")) {
		                        mItem.setDeliveryDateTime(xmlParser.getText());
		                    }
		                    if (curTag.equals("Description")) {
		                        mItem.setDescription(xmlParser.getText());
		                    }
		                    if (curTag.equals("FlagRow")) {
		                        mItem.setFlagRow(xmlParser.getText());
		                    }
		                    if (curTag.equals("ItemRow")) {
		                        mItem.setItemRow(xmlParser.getText());
		                    }
		                    if (curTag.equals("Location")) {
		                        mItem.setLocation(xmlParser.getText());
		                    }
		                    if (curTag.equals("PostCode")) {
		                        mItem.setPostCode(xmlParser.getText());
		                    }
		                    if (curTag.equals("PostGPS")) {
		                        mItem.setPostGps(xmlParser.getText());
		                    }
		                    if (curTag.equals("SigCode")) {
		                        mItem.setSigCode(xmlParser.getText());
		                    }
		                    if (curTag.equals("HexCode")) {
		                        mItem.setHexCode(xmlParser.getText());
		                    }
		                    if (curTag.equals("Signature")) {
		                        mItem.setSignature(xmlParser.getText());
		                    }
		                    if (curTag.equals("Status")) {
		                        mItem.setStatus(xmlParser.getText());
		                    }
		                    if (curTag.equals("StatusName")) {
		                        mItem.setStatusName(xmlParser.getText());
		                    }
	                	}
	                	break;
	                case XmlPullParser.END_TAG:
		                if (mTag.equals("Item")) {
		                	items.add(mItem);
		                }
	                	break;
	                case XmlPullParser.END_DOCUMENT:
	                break;
	        	}
	        	evtType=xmlParser.next();
		    }
    	} catch (Exception e) {	
            return null;
    	}
    	return items;
    }
	//------ Parse Message ----------------------------------------------------------------------------------------------------------------------
    public ArrayList<ParsedMessage> parseMessageBoard(String xml) {
		// Same pull-parse scheme as parseItems, collecting <Msg> entries and clearing the list at
		// <MsgBoard>. The reply is parsed as it stands, without a wrapper, and any parse error
		// returns null.
		String curTag = "";
		ArrayList<ParsedMessage> messages = null;
        ParsedMessage mMessage  = null;	
    	try {
    		XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser(); 
		    xmlParser.setInput(new StringReader(xml));
		    int evtType = xmlParser.getEventType();
		    messages = new ArrayList<>();
		    while (evtType != XmlPullParser.END_DOCUMENT) {
	            String mTag = xmlParser.getName();
	            switch (evtType) {
	            	case XmlPullParser.START_TAG:
		                if (mTag.equals("MsgBoard")) {
		                	messages.clear();
		                } else {
		                if (mTag.equals("Msg")) {
		                	mMessage = new ParsedMessage();
		                } else {
		                if (mTag.equals("MsgNo")) {
		                    curTag = "MsgNo";		                    
		                } else {
		                if (mTag.equals("MsgStatus")) {
		                    curTag = "MsgStatus";		                    
		                } else {
		                if (mTag.equals("MsgTitle")) {
		                    curTag = "MsgTitle";		                    
		                } else {
		                if (mTag.equals("MsgContent")) {
		                    curTag = "MsgContent";		                    
		                } else {
		                if (mTag.equals("MsgImage")) {
		                    curTag = "MsgImage";		                    
		                } else {
		                if (mTag.equals("MsgStartTime")) {
		                    curTag = "MsgStartTime";
		                } else {
		                if (mTag.equals("MsgEndTime")) {
		                    curTag = "MsgEndTime";
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
		                }
	                	break;
	                case XmlPullParser.TEXT:
	                	if (!xmlParser.getText().trim().equals("")) {
		                	if (curTag.equals("MsgNo")) {
		                		mMessage.setMsgNo(xmlParser.getText());
		                	}
		                    if (curTag.equals("MsgStatus")) {
		                        mMessage.setMsgStatus(xmlParser.getText());
		                    }
		                    if (curTag.equals("MsgTitle")) {
		                        mMessage.setMsgTitle(xmlParser.getText());
		                    }
		                    if (curTag.equals("MsgContent")) {
		                        mMessage.setMsgContent(xmlParser.getText());
		                    }
		                    if (curTag.equals("MsgImage")) {
		                        mMessage.setMsgImage(xmlParser.getText());
		                    }
		                    if (curTag.equals("MsgStartTime")) {
		                        mMessage.setMsgStartTime(xmlParser.getText());
		                    }
		                    if (curTag.equals("MsgEndTime")) {
		                        mMessage.setMsgEndTime(xmlParser.getText());
		                    }
	                	}
	                	break;
	                case XmlPullParser.END_TAG:
		                if (mTag.equals("Msg")) {
		                	messages.add(mMessage);
		                }
	                	break;
	                case XmlPullParser.END_DOCUMENT:
	                break;
	        	}
	        	evtType=xmlParser.next();
		    }
    	} catch (Exception e) {	
            return null;
    	}
    	return messages;
    }
    /**
     * True only when the first ScanType returned for the item is 012 or 013 and the first ScanDT
     * is a 14-digit stamp at or before now minus timeofupdate days. Stamps compare as
     * yyyyMMddHHmmss numbers, which order like the times they encode. No detail rows, another type
     * or another date length give false; with timeofupdate 30, a final scan 31 days old gives
     * true.
     */
    public boolean isItemReadyForUpdate(String itemCode) {
    	int limitAsked = Integer.parseInt(getString(R.string.timeofupdate).trim());
    	TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
    	String[] scanTimes = dbHelper.queryDetailColumn("HistoryDetail", "ScanDT", itemCode.trim(), "1");
        String[] scanTypes = dbHelper.queryDetailColumn("HistoryDetail", "ScanType", itemCode.trim(), "1");
    	if (scanTimes != null) {
	    	if ((scanTypes[0].trim().equals("012")) || (scanTypes[0].trim().equals("013"))) {
                if (scanTimes[0].trim().length() == 14) {
                    SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date currentDate = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    calendar.add(Calendar.DAY_OF_MONTH, -limitAsked);
                    long currentTimeLimit = Long.parseLong(curFormater.format(calendar.getTime()));
                    long lastScanTime = Long.parseLong(scanTimes[0].trim());
                    return (lastScanTime > currentTimeLimit) ? false : true;								
                } else {
			        return false;
				}
	    	} else {
		    	return false;
	    	}
    	} else {
    		return false;
    	}
    }
    /**
     * True when no ItemID values come back for bcode, or when reducedCount exceeds the stored
     * count: 7 answer rows (reducedCount 6) against 5 stored gives true, while 6 answer rows gives
     * false.
     */
    public boolean isHistoryExceeded(String bcode, int reducedCount) {
    	TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
    	String[] items = dbHelper.queryDetailColumn("HistoryDetail", "ItemID", bcode.trim(), "1");
    	if (items != null) {
    		return reducedCount > items.length ? true : false;
    	} else {
    		return true;
    	}
    }
    /**
     * Hides the add button and returns true when the list holds at least limitAddCount rows; a
     * limit of 0 means no limit. With a limit of 20, 20 rows give 20 > 19, so the button is
     * hidden.
     */
    public boolean updateAddButtonVisibility() {
    	int limitAddCount2 = CommonUtilities.limitAddCount;
    	ImageButton btnAdd = (ImageButton)rootView.findViewById(R.id.btnAddSite);	
    	if (limitAddCount2 == 0) {
    		btnAdd.setVisibility(View.VISIBLE);
    		return false;
    	} else {
	    	ListView itemListView = (ListView) rootView.findViewById(R.id.list);
	        if (itemListView.getCount() > (limitAddCount2 - 1)) {
	        	btnAdd.setVisibility(View.INVISIBLE);
	        	return true;
	        } else {
	        	btnAdd.setVisibility(View.VISIBLE);
	        	return false;
	        }
    	}
    }
    /**
     * Same test as isItemReadyForUpdate; the edit dialog and the registration after a fetch use
     * this one.
     */
    public boolean isItemReadyForRefresh(String itemCode) {
    	int limitAsked = Integer.parseInt(getString(R.string.timeofupdate).trim());
    	TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
    	String[] scanTimes = dbHelper.queryDetailColumn("HistoryDetail", "ScanDT", itemCode.trim(), "1");
        String[] scanTypes = dbHelper.queryDetailColumn("HistoryDetail", "ScanType", itemCode.trim(), "1");
    	if (scanTimes != null) {
	    	if ((scanTypes[0].trim().equals("012")) || (scanTypes[0].trim().equals("013"))) {
                if (scanTimes[0].trim().length() == 14) {
                    SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date currentDate = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    calendar.add(Calendar.DAY_OF_MONTH, -limitAsked);
                    long currentTimeLimit = Long.parseLong(curFormater.format(calendar.getTime()));
                    long lastScanTime = Long.parseLong(scanTimes[0].trim());
                    return (lastScanTime > currentTimeLimit) ? false : true;								
                } else {
			        return false;
				}
	    	} else {
		    	return false;
	    	}
    	} else {
    		return false;
    	}
    }
	/**
	 * True when no register id or device id is stored, when getOpt2Config is empty, or when that
	 * yyyyMMddHHmmss value is more than one day old. A missing device id is first filled from the
	 * system's ANDROID_ID.
	 */
	public boolean needsDeviceRegistration() {
    	int limitAsked = Integer.parseInt(getString(R.string.timeofupdate).trim());
    	TrackDatabaseHelper limitHelper = new TrackDatabaseHelper(getActivity());
		TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
		String lastRegistrationTime = dbHelper.getOpt2Config().trim();
		String regId = dbHelper.getRegisterId();
		String deviceId = dbHelper.getDeviceId();
		if (deviceId.equals("")) {
			dbHelper.updateDeviceId(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID).trim());
			deviceId = dbHelper.getDeviceId();
		}
		if (!regId.equals("")) {
			if (!deviceId.equals("")) {
                if ((lastRegistrationTime != null) && (!lastRegistrationTime.trim().equals(""))) {
                    SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date currentDate = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    long currentTimeLimit = Long.parseLong(curFormater.format(calendar.getTime()));
                    long mTime = Long.parseLong(lastRegistrationTime.trim());
                    return (currentTimeLimit > mTime) ? true : false;
                }
                return true;
            } else {
				return true;
			}
        } else {
			return true;
		}
	}
	/**
	 * Letters at positions 0-1 and 11-12 and digits at 2-10 are required; a string shorter than 13
	 * characters throws in substring, and the catch returns false.
	 */
	public boolean isValidBarcode(String bcode) {
		try {
			String keys = "abcdefghijklmnopqrstuvwxyz";
			double id, mj, mid;
			keys = keys+keys.toUpperCase();
			if (keys.indexOf(bcode.substring(0, 1)) > -1 && keys.indexOf(bcode.substring(1, 2)) > -1 && "0123456789".indexOf(bcode.substring(2, 3)) > -1 && "0123456789".indexOf(bcode.substring(3, 4)) > -1 && "0123456789".indexOf(bcode.substring(4, 5)) > -1 && "0123456789".indexOf(bcode.substring(5, 6)) > -1 && "0123456789".indexOf(bcode.substring(6, 7)) > -1 && "0123456789".indexOf(bcode.substring(7, 8)) > -1 && "0123456789".indexOf(bcode.substring(8, 9)) > -1 && "0123456789".indexOf(bcode.substring(9, 10)) > -1 && "0123456789".indexOf(bcode.substring(10, 11)) > -1 && keys.indexOf(bcode.substring(11, 12)) > -1 && keys.indexOf(bcode.substring(12, 13)) > -1) {
				// Weighted modulo 11 check digit over the eight serial digits
				id = 0;  
		        mj=Double.parseDouble(bcode.substring(2, 3));  
		        mid=8*mj;    
		        id=id+mid;  
		        mj=Double.parseDouble(bcode.substring(3, 4));
		        mid=6*mj;    
		        id=id+mid;  
		        mj=Double.parseDouble(bcode.substring(4, 5));  
		        mid=4*mj;    
		        id=id+mid;  
		        mj=Double.parseDouble(bcode.substring(5, 6));
		        mid=2*mj;    
		        id=id+mid;  
		        mj=Double.parseDouble(bcode.substring(6, 7));  
		        mid=3*mj;    
		        id=id+mid;  
		        mj=Double.parseDouble(bcode.substring(7, 8));  
		        mid=5*mj;    
		        id=id+mid;  
		        mj=Double.parseDouble(bcode.substring(8, 9));  
		        mid=9*mj;  
		        id=id+mid;      			    		        
		        mj=Double.parseDouble(bcode.substring(9, 10));  
		        mid=7*mj;    
		        id=id+mid; 
		        // Digits 2 to 9 are weighted 8, 6, 4, 2, 3, 5, 9, 7 and summed; with remainder r
		        // of the sum mod 11, the digit at index 10 must be 5 for r 0, 0 for r 1 and 11 - r
		        // otherwise. AB123456785CD sums to 204, r is 6, so its check digit 5 passes.
		        mid=11-id%11; 
		        if (bcode.equals("")) {
		            return false;
		        } else if (bcode.length() != 13) {
			        return false;
                } else if (bcode.substring(10, 11).toUpperCase().equals("X")) {
			        return true;
                } else if (id%11 == 0) {
                    if (Double.parseDouble(bcode.substring(10, 11)) == 5) {
			            return true;
                    } else {
			            return false;
					}
		        } else if (id%11 == 1) {
                    if (Double.parseDouble(bcode.substring(10, 11)) == 0) {
			            return true;
                    } else {
				    	return false;
					}
		        } else if (Double.parseDouble(bcode.substring(10, 11)) == mid) {
			        return true;
		        } else {
			        return false;
				}
            } else {
			return false;
			}
		} catch (Exception e) {
			return false;
			}
	}
    /**
     * True when getOpt1Config holds no 14-character value, or one earlier than two minutes ago;
     * both sides are compared as yyyyMMddHHmmss numbers.
     */
    public boolean isSyncDue2Minutes() {
            TrackDatabaseHelper limitHelper = new TrackDatabaseHelper(getActivity());
            String curTime = limitHelper.getOpt1Config();
            if ((curTime.equals("")) || (curTime.trim().length() != 14)) {
                return true;
			} else {
                SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                Date currentDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.add(Calendar.MINUTE, -2);
                long currentTimeLimit = Long.parseLong(curFormater.format(calendar.getTime()));
                long mTime = Long.parseLong(curTime.trim());
                return (mTime < currentTimeLimit) ? true : false;
            }               
    }
    /**
     * The same comparison as isSyncDue2Minutes with a 72-hour window; onCreateView uses it to
     * start the automatic full fetch.
     */
    public boolean isSyncDue72Hours() {
            TrackDatabaseHelper limitHelper = new TrackDatabaseHelper(getActivity());
            String curTime = limitHelper.getOpt1Config();
            if ((curTime.equals("")) || (curTime.trim().length() != 14)) {
                return true;
			} else {
                SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                Date currentDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.add(Calendar.HOUR, -72);
                long currentTimeLimit = Long.parseLong(curFormater.format(calendar.getTime()));
                long mTime = Long.parseLong(curTime.trim());
                return (mTime < currentTimeLimit) ? true : false;
            }               
    }
	/**
	 * Accepts by prefix: first letter E, C, R or L; VA, VR, VS or KA only with TH at positions
	 * 11-12; DS with any ending; any other V code and PE only when the ending is not TH. "VA...TH"
	 * and "VA...US" pass, the latter by the V rule, while "PE...TH" and an empty code fail. From
	 * the VA test on, substring(11, 13) is evaluated whatever the prefix, so the code needs 13
	 * characters.
	 */
	public boolean isValidItemType(String itemCode) {
		if (!itemCode.trim().equals("")) {
			itemCode = itemCode.toUpperCase();
			if (itemCode.trim().substring(0, 1).equals("E")) {
				return true;
				}
			else if (itemCode.trim().substring(0, 1).equals("C")) {
				return true;
			} else if (itemCode.trim().substring(0, 1).equals("R")) {
				return true;
			} else if (itemCode.trim().substring(0, 1).equals("L")) {
				return true;
			} else if ((itemCode.trim().substring(0, 2).equals("VA")) & (itemCode.trim().substring(11, 13).equals("TH"))) {
				return true;
			}
			else if ((itemCode.trim().substring(0, 2).equals("VR")) & (itemCode.trim().substring(11, 13).equals("TH"))) {
				return true;
			}
			else if ((itemCode.trim().substring(0, 2).equals("VS")) & (itemCode.trim().substring(11, 13).equals("TH"))) {
				return true;
			}
			else if ((itemCode.trim().substring(0, 2).equals("KA")) & (itemCode.trim().substring(11, 13).equals("TH"))) {
				return true;
			}
			else if (itemCode.trim().substring(0, 2).equals("DS")) {
				return true;
			}
			else if ((itemCode.trim().substring(0, 1).equals("V")) & (!itemCode.trim().substring(11, 13).equals("TH"))) {
				return true;
			}
			else if ((itemCode.trim().substring(0, 2).equals("PE")) & (!itemCode.trim().substring(11, 13).equals("TH"))) {
				return true;
			}
			else {
				return false;
				}
		}
    	return false;
	}
	//---- Capture Barcode ----------------------------------------------------------------------------------------------------------------
    @Override    
	public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
        // Request code 0 is the scan. A successful result of exactly 13 characters after trimming
        // reopens the add dialog with the kept name and toggle and wasScanned true, which skips
        // the keyboard switching; a cancelled scan or any other length leaves no dialog open.
        if (requestCode == 0) { 
        	if (resultCode == Activity.RESULT_OK) {
        		scanResult = intent.getStringExtra("SCAN_RESULT");
        		String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

				if (scanResult.trim().length() == 13) {
					showAddItemDialog(pendingName.trim(), scanResult.trim(), "", notifyEnabled, true);
				}
            }
        } 
    }
	//---- onCreateView ----------------------------------------------------------------------------------------------------------
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here: credentials and limits are loaded into CommonUtilities, the locale
		// is applied so later getString calls use it, registration is checked, database flags are
		// reset, and the list is loaded before any fetch reads its titles. The add button, search
		// field and badge are then set up, the message board check starts, and a kept search is
		// reapplied last.
		rootView  = inflater.inflate(R.layout.main, container, false);
		getActivity().setTitle("Track & Trace");
		setHasOptionsMenu(true);
		try {
			CommonUtilities.Register();
			CommonUtilities cutil = new CommonUtilities();

			CommonUtilities.KeyHeader = bytesToHex(cutil.getKeyHeader());
			CommonUtilities.UserID = new String(cutil.getKeyRef("UserName"), "UTF-8");
			CommonUtilities.UserPass = new String(cutil.getKeyData(), "UTF-8");
			CommonUtilities.SENDER_ID = new String(cutil.getKeyRef("GMCSenderID"), "UTF-8");
			CommonUtilities.SERVER_URL = new String(cutil.getKeyRef("SERVERURL"), "UTF-8");
			CommonUtilities.SERVICES_URL = new String(cutil.getKeyRef("URLWebServices"), "UTF-8");
			CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");
			// limitAddCount starts from the key value; applyUpdateInterval near the end of
			// onCreateView replaces it when Opt5 is 0, 1 or 2.
			CommonUtilities.limitAddCount = Integer.parseInt(new String(cutil.getKeyRef("LimitAddCount"), "UTF-8"));
			CommonUtilities.RateF = Integer.parseInt(new String(cutil.getKeyRef("RateF"), "UTF-8"));
			CommonUtilities.RateA = Integer.parseInt(new String(cutil.getKeyRef("RateA"), "UTF-8"));
			CommonUtilities.RateB = Integer.parseInt(new String(cutil.getKeyRef("RateB"), "UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		try {	
			deviceName = "";
			osRelease = Build.VERSION.RELEASE;
			sdkLevel = String.valueOf(Build.VERSION.SDK_INT);
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
		//--------[Locale]--------
        applyLocale();	
        paused = false;
		CommonUtilities.stayOnStart = false;
        // When registration is due and no register id is stored yet, pollRunnable starts polling
        // for one; RegistrationTask runs at once with whatever token is stored at this moment.
        if (needsDeviceRegistration()) {
			TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
			if (dbHelper.getRegisterId().trim().equals("")){
				timerHandler = new Handler();
				pollRunnable.run();
			}
			new RegistrationTask().execute();
		}
	    TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());    
	    // Clearing the run flag undoes one left set by a task that ended while the fragment was
	    // detached, so the menu update and the 72-hour sync are not blocked by it.
	    dbHelper.isHide();
	    dbHelper.setHide(false);
	    dbHelper.setRun(false);
	    dbHelper.setFirstRun(false);
	    listLoaded = false;
        loadItems("");
		// A requested full fetch forces a reload of all listed items and calls updateOpt1Timestamp
		// right after starting it; with an empty list nothing happens.
		if (CommonUtilities.fullFetchRequested) {
			CommonUtilities.fullFetchRequested = false;
			forceReload = true;
			itemListView = (ListView) rootView.findViewById(R.id.list);
			if (itemListView.getCount() > 0) {
				setOrientationLocked(true);
				new FetchItemsTask().execute();
				dbHelper = new TrackDatabaseHelper(getActivity());
				dbHelper.updateOpt1Timestamp();
			}
		} else {
			CommonUtilities.fullFetchRequested = false;
            TrackDatabaseHelper dbHelperStg = new TrackDatabaseHelper(getActivity());
			// When the last sync is 72 hours old and no task holds the run flag, a non-empty list
			// gets a forced full fetch; an empty list only has its sync time updated.
			if (isSyncDue72Hours()) {
				if (!dbHelperStg.isRun()) {
					itemListView = (ListView) rootView.findViewById(R.id.list);
					if (itemListView.getCount() > 0) {
						if (!CommonUtilities.fetchRunning) {
							forceReload = true;
							setOrientationLocked(true);
							new FetchItemsTask().execute();
							dbHelper = new TrackDatabaseHelper(getActivity());
							dbHelper.updateOpt1Timestamp();
						}
					} else {
						dbHelper = new TrackDatabaseHelper(getActivity());
						dbHelper.updateOpt1Timestamp();
					}
		    	}
            }
		}
		ImageButton btnAdd = (ImageButton)rootView.findViewById(R.id.btnAddSite);	
        btnAdd.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				// The add button does nothing while a fetch runs; otherwise it checks the row
				// limit, applies the locale so the dialog texts match the stored language, locks
				// the orientation and opens an empty add dialog.
				if (!CommonUtilities.fetchRunning) {
					//--------[Check device]------
					TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(getActivity());
					String deviceId = dbHelper.getConfigColumn("Opt5");
					boolean limitExceeded = false;
					int listCount = itemListView.getCount();
					// deviceId here holds the Opt5 value: "0" caps the list at RateF rows and "1"
					// at RateA, which also becomes limitAddCount; any other value applies no cap
					// here. With RateF 10 and 10 rows the dialog does not open.
					if (deviceId.equals("0") && (listCount >= CommonUtilities.RateF)) {
						limitExceeded = true;
					}
					if (deviceId.equals("1")) {
						CommonUtilities.limitAddCount = CommonUtilities.RateA;
						if (listCount >= CommonUtilities.RateA) {
							limitExceeded = true;
						}
					}
					if (limitExceeded) {
						return;
					}
					applyLocale();
					setOrientationLocked(true);
					showAddItemDialog("", "", "", true, false);
				}
			}
    	});
       // Opens the add dialog prefilled from CommonUtilities.addItemName and addItemBarcode. They are
       // cleared only when the dialog actually opens, so a full list keeps them for later.
       if (CommonUtilities.addItemRequested) {
			String deviceId = dbHelper.getConfigColumn("Opt5");
			boolean limitExceeded = false;
			int listCount = itemListView.getCount();
			if (deviceId.equals("0") && (listCount >= CommonUtilities.RateF)) {
				limitExceeded = true;
			}
			if (deviceId.equals("1")) {
				CommonUtilities.limitAddCount = CommonUtilities.RateA;
				if (listCount >= CommonUtilities.RateA) {
					limitExceeded = true;
				}
			}
			if (!limitExceeded) {
				applyLocale();
				setOrientationLocked(true);
				showAddItemDialog(CommonUtilities.addItemName, CommonUtilities.addItemBarcode, "", true, false);
				CommonUtilities.addItemRequested = false;
				CommonUtilities.addItemName = "";
				CommonUtilities.addItemBarcode = "";
			}
       }
		// Timeout and add limit come from Opt5 before updateAddButtonVisibility reads the limit.
		applyUpdateInterval();
        //----[Check Limit Add]-----
        updateAddButtonVisibility();    
        //--------[Low Resolution]--------
        final int width = MainActivity.getDisplayWidth(MainActivity.this.getActivity());
        //--------[Search]---------
        final EditText searchInput = (EditText) rootView.findViewById(R.id.inputSearch);
		searchInput.setVisibility(View.VISIBLE);
        // The search field is styled and shown only when the list has rows; with an empty list it
        // stays in the layout but invisible.
        if (itemListView.getCount() > 0) {
            searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener () {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        searchInput.setHintTextColor(Color.parseColor("#CCCC99"));
                    } else {
                        searchInput.setHintTextColor(Color.parseColor("#ed1b24"));
                    }
                }
            });
            searchInput.setVisibility(View.VISIBLE);
            // Search field width by screen width: up to 320 px 120 px, up to 480 140, up to 600
            // 200, up to 720 280, up to 1000 320, up to 1400 350, above 450; screens up to 600 px
            // show ".." as the hint.
            searchInput.setBackgroundColor(Color.parseColor("#ed1b24"));
            //---
            if (width <= 320) {
                searchInput.setWidth(120);
                searchInput.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.actionsearch), null, null, null);
                searchInput.setHint("..");
            }
            if (width > 320 && width <= 480) {
                searchInput.setWidth(140);
                searchInput.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.actionsearch), null, null, null);
                searchInput.setHint("..");
            }
            if (width > 480 && width <= 600) {
                searchInput.setWidth(200);
                searchInput.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.actionsearch), null, null, null);
                searchInput.setHint("..");
            }
            if (width > 600 && width <= 720) {
                searchInput.setWidth(280);
                searchInput.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.actionsearch), null, null, null);
                searchInput.setHint(getString(R.string.res_f1_menu_Search));
            }
            if (width > 720 && width <= 1000) {
                searchInput.setWidth(320);
                searchInput.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.actionsearch), null, null, null);
                searchInput.setHint(getString(R.string.res_f1_menu_Search));
            }
            if (width > 1000 && width <= 1400) {
                searchInput.setWidth(350);
                searchInput.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.actionsearch), null, null, null);
                searchInput.setHint(getString(R.string.res_f1_menu_Search));
            }
            if (width > 1400) {
                searchInput.setWidth(450);
                searchInput.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.actionsearch), null, null, null);
                searchInput.setHint(getString(R.string.res_f1_menu_Search));
            }
        } else {
            searchInput.setVisibility(View.INVISIBLE);
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The search text is kept in CommonUtilities.searchText and reapplied at the end
                // of onCreateView, so the filter survives recreation.
                CommonUtilities.searchText = s.toString();
                MainActivity.this.loadItems(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A saved first position of 0 is not restored, so a list whose first row was partly
        // scrolled returns to the top.
        if (CommonUtilities.listFirstPosition != 0) {  
			itemListView.setSelectionFromTop(CommonUtilities.listFirstPosition, CommonUtilities.listTopOffset);
        }	
        itemListView.setFocusableInTouchMode(true);
        itemListView.requestFocus();
        refreshing = false;
        TrackDatabaseHelper displDB = new TrackDatabaseHelper(getActivity()); 
        String dispStg = displDB.getOpt4Config();
        //------[BadgeView]------------------------
		logoView = (ImageView) rootView.findViewById(R.id.logo);
        messageBadge = new com.badge.widget.BadgeView(getActivity(), logoView);
        // Outside Thai, the badge text is padded with a space on each side, as updateMenuTitles
        // also does.
        if (language.toUpperCase().trim().equals("TH")) {
    		messageBadge.setText(getString(R.string.res_f1_msg_button_message));
		} else {
			messageBadge.setText(" " + getString(R.string.res_f1_msg_button_message) + " ");
		}		
		messageBadge.setBadgePosition(3);
		messageBadge.setTextColor(Color.BLUE);
		messageBadge.setBadgeBackgroundColor(Color.YELLOW);
		float textSize;
        // Same width bands as the add dialog, but on the uncapped width, so a 1080 px screen gives
        // 18 sp.
        if (width <= 320) {
            textSize = 14;
        } else {
            if (width > 320 && width <= 480) {
                textSize = 15;
            } else {
                if (width > 480 && width <= 720) {
                    textSize = 16;
                } else {
                    if (width > 720 && width <= 1024) {
                        textSize = 17;
                    } else {
                        if (width > 1024 && width <= 1600) {
                            textSize = 18;
                        } else {
                            if (width > 1600 && width <= 1920) {
                                textSize = 19;
                            } else {
                                textSize = 20;
                            }
                        }
                    }
                }
            }
        }
		messageBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);		
        // While Opt4 is "1", each created view raises the counter: views 1 to 5 bounce the badge
        // in, and the sixth sets Opt4 to "0" and hides it until MessageBoardTask resets the
        // counter.
        if (dispStg.trim().equals("1")) {
        	CommonUtilities.badgeAnimationCount++;
        	if (CommonUtilities.badgeAnimationCount < 6) {
		        TranslateAnimation anim = new TranslateAnimation(-100.0f, 0.0f, 0.0f, 0.0f);
		        anim.setInterpolator(new BounceInterpolator());
		        anim.setDuration(1000);
		        messageBadge.show(anim);
		        messageBadge.show();    		
            } else {
            	displDB.updateOpt4("0");
        		messageBadge.hide();
            }
		} else {
    		messageBadge.hide();
		}
        // Tapping the logo opens the board screen only when at least one message is stored.
        logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	TrackDatabaseHelper mdbHelper = new TrackDatabaseHelper(getActivity());
				String[] items;
				items = mdbHelper.queryMessageColumn("MsgNo", "");
		        if ((items != null) && (items.length > 0)) {
	             	Intent intent = new Intent(getActivity(), BoardActivity.class);
	                startActivity(intent);
				}
			}
        });
        //--------------
        new MessageBoardTask().execute();

		// A search kept from an earlier view is put back: setText fires the watcher, which reloads
		// with the filter, and loadItems then runs once more with the trimmed text.
		if (!CommonUtilities.searchText.trim().equals("")) {
			searchInput.setText(CommonUtilities.searchText);
			//------------------
			loadItems(CommonUtilities.searchText.trim());
			searchInput.setFocusable(true);
			searchInput.requestFocus();
		}
		return rootView;
    }
	@SuppressWarnings("deprecation")
	@Override  
	public void onPause() {
		paused = true;
		super.onPause();
	}
	@Override  
	@SuppressWarnings("deprecation")
	public void onResume() {
		// Reloads credentials and limits as onCreateView does, then either runs a forced full
		// fetch requested by the settings menu or reloads the unfiltered list after a pause, and
		// finally reapplies Opt5 and the add-button limit.
		super.onResume();
		try {
			CommonUtilities.Register();
			CommonUtilities cutil = new CommonUtilities();

			CommonUtilities.KeyHeader = bytesToHex(cutil.getKeyHeader());
			CommonUtilities.UserID = new String(cutil.getKeyRef("UserName"), "UTF-8"); 
			CommonUtilities.UserPass = new String(cutil.getKeyData(), "UTF-8");
			CommonUtilities.SENDER_ID = new String(cutil.getKeyRef("GMCSenderID"), "UTF-8");
            CommonUtilities.SERVER_URL = new String(cutil.getKeyRef("SERVERURL"), "UTF-8");
			CommonUtilities.SERVICES_URL = new String(cutil.getKeyRef("URLWebServices"), "UTF-8");
			CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");
			CommonUtilities.limitAddCount = Integer.parseInt(new String(cutil.getKeyRef("LimitAddCount"), "UTF-8"));
			CommonUtilities.RateF = Integer.parseInt(new String(cutil.getKeyRef("RateF"), "UTF-8"));
			CommonUtilities.RateA = Integer.parseInt(new String(cutil.getKeyRef("RateA"), "UTF-8"));
			CommonUtilities.RateB = Integer.parseInt(new String(cutil.getKeyRef("RateB"), "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		try {
			deviceName = "";
			osRelease = Build.VERSION.RELEASE;
			sdkLevel = String.valueOf(Build.VERSION.SDK_INT);
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
		// fetchOnResume is set by the settings menu item; the fetch covers every listed item and
		// reloads details regardless of their count.
		if (CommonUtilities.fetchOnResume){
			CommonUtilities.fetchOnResume = false;
			applyLocale();
			singleItemMode = false;
			forceReload = true;
			new FetchItemsTask().execute();
		} else if (paused) {
			// loadItems("") shows every row even when the search field still holds text.
			loadItems("");
		}
		// Opt5 is read again here, so a change made on another screen takes effect on return.
		applyUpdateInterval();
		updateAddButtonVisibility();
		paused = false;
	}
	/**
	 * Called by ContextualUndoAdapter with the adapter position of a deleted row; position indexes
	 * itemIds, so itemIds must still match the rows shown. The item is removed from the database,
	 * unregistered when its notifications were on, and the list is reloaded unfiltered.
	 */
	private class UndoDeleteListener implements ContextualUndoAdapter.DeleteItemCallback {
		@Override
		public void deleteItem(int position) {
            TrackDatabaseHelper dbHelper3 = new TrackDatabaseHelper(getActivity());
            String bcode1 = "";
            // A "Name (ID)" label is cut to the 13 characters after " ("; a bare code is used
            // whole.
            int i = itemIds[position].trim().indexOf(" (");
            if (i > 0) {
                bcode1 = itemIds[position].trim().substring(i + 2, i + 2 + 13);
            } else {
                bcode1 = itemIds[position].trim();
            }
            // Opt1 is read before the delete because the row is gone afterwards; a value of "1"
            // triggers the unregister call below.
            String[] opt1 = dbHelper3.queryItemColumn("HistoryItem", "Opt1", bcode1.trim());
            dbHelper3.deleteItem(bcode1.trim());
            itemAdapter.notifyDataSetChanged();
            if (opt1 != null) {
                if ((opt1.length > 0) && (opt1[0] != null)) {
                    if (opt1[0].equals("1")) {
                        singleItemMode = true;
                        selectedItem = bcode1.trim();
                        new UnregisterItemTask().execute();
                    }
                }
            }
            loadItems("");
            updateAddButtonVisibility();
		}
	}
}
