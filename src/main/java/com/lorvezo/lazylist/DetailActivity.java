/*
 * Shows the scan history of one tracking number from the local database and refreshes it from a
 * SOAP web service. onCreate picks the language, then loadItemDetails fills parallel column
 * arrays, rewrites scan codes into status keys, builds the adapter and attaches pull-to-refresh;
 * it must run first because it sets trackingNumber and creates the attacher that every refresh
 * uses. A refresh runs on a worker thread, parses the XML answer, replaces the stored rows, posts
 * a rebuild of the same arrays to the list and reports through messageHandler. Row clicks open
 * delivery or remark dialogs, and the menu offers map, share, link copy and back.
 */
package com.lorvezo.lazylist;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvezo.lazylist.gcmservice.TrackGcmListenerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own pull-to-refresh listener, so a pull gesture, the update menu item and onCreate
 * all reach the same onRefreshStarted.
 */
public class DetailActivity extends Activity implements PullToRefreshAttacher.OnRefreshListener {

	/**
	 * Filled by installViewFactory on first use; being static, the loaded menu-view class and its
	 * constructor are shared by every instance and looked up once per process.
	 */
	static Class factoryViewClass;
	static Constructor factoryViewConstructor;
	/**
	 * Parameter list of the two-argument view constructor looked up by reflection; it matches the
	 * (Context, AttributeSet) pair the layout factory passes in.
	 */
	private static final Class[] viewConstructorArgTypes = {
		      Context.class, AttributeSet.class
		    };
	
	/**
	 * Namespace given to both elements of the SOAP header built in the refresh task.
	 */
	private static String soapHeaderNamespace = "http://tempuri.org/";

	/**
	 * Action passed to the transport call, and the method name used for the request element, of
	 * the item-history query in onRefreshStarted.
	 */
	private static String getItemsAction = "http://tempuri.org/GetItemsXML";
	private static String serviceNamespace = "http://tempuri.org/";
	private static String getItemsMethodName = "GetItemsXML";

	private static String imageSignatureAction = "http://tempuri.org/GetImageSignature";
	private static String getImageSignatureMethodName = "GetImageSignature";
	
	/**
	 * Static, so the value chosen in onCreate and applyLocale is seen by every instance and by the
	 * date formatters; the shown code only ever sets TH or EN.
	 */
	private static String language = "TH";
	
	/**
	 * Text of the alert raised when messageHandler gets what == 2; a " !" is appended there.
	 */
	String message = "";
	/**
	 * Set when there are no history rows or a row's type name is a not-found marker; addMenuItems
	 * then leaves out the map and share items.
	 */
	boolean notFound = false;
	/**
	 * Decoded bytes of the signature for the row opened last; showDeliveryDialog clears it before
	 * each lookup so an earlier image never carries over to another row.
	 */
	byte[] signatureBytes = null;
	
	/**
	 * Parallel column arrays for the current tracking number: index i of each one describes the
	 * same history row, in the order the database query returns for the Opt3 setting. They are
	 * replaced as a whole by loadItemDetails and by the refresh rebuild, and the click listeners
	 * index them with the list position.
	 */
	String[] scanDateTimes = null;
	/**
	 * Filled with raw scan codes, then overwritten in place with status keys such as status3;
	 * scanTypesRaw keeps the untouched codes for the adapter and for sharing.
	 */
	String[] scanTypes = null;
	String[] scanTypeNames = null;
	String[] scanLocations = null;
	String[] scanRemarks = null;
	String[] scanTypesRaw = null;
	String[] postIds = null;
	String[] signatureNames = null;
	String[] deliveryDateTimes = null;
	/**
	 * Per-row values from the adapter's getSequence; showDeliveryDialog counts the positive
	 * entries up to the clicked row to find which stored signature belongs to it.
	 */
	int[] rowOffsets = null;
	
	ListView listView;
	ImageButton imageButton;

	/**
	 * Kept so the close button inside the popup's own layout can dismiss the dialog it sits in.
	 */
	private AlertDialog popupDialog;

	/**
	 * The 13-character number cut out of a label of the form "name (number)", or the whole label
	 * when it has no such marker; every database query and the refresh request use it.
	 */
	private String trackingNumber;
	private String[] tempItems;
	private String trackingName;

	/**
	 * Timeout handed to the HTTP transport, in milliseconds: 120000 ms gives the blocking SOAP
	 * call two minutes.
	 */
	int requestTimeout = 120000;

	/**
	 * Null until onCreateOptionsMenu runs, so code that shows or hides menu items checks it first;
	 * the first load in onCreate happens before the menu exists.
	 */
	private Menu optionsMenu;
	
	/**
	 * True while a refresh is running; handleMenuItem ignores the update item then, so a second
	 * request cannot start on top of the first.
	 */
	private boolean refreshing = false;
	
	private PullToRefreshAttacher pullToRefresher;

	private Handler menuHandler = new Handler();

	/**
	 * Opens the options menu when posted to menuHandler.
	 */
	private Runnable openMenuRunnable = new Runnable() {
		@Override
		public void run() {
			openOptionsMenu();
		}
	};

	/**
	 * Starts the main screen instead of calling the default handler, so this activity is not
	 * finished and stays in the task below the new one.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(),
				MainActivitySlide.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// Only the first stored language matters: EN selects English, any other value or a null
		// list selects Thai. applyLocale repeats this choice and also applies the matching locale.
		TrackDatabaseHelper TrackDb = new TrackDatabaseHelper(this);
		String[] langs = TrackDb.getLangs();
		if (langs != null && langs[0].toUpperCase().trim().equals("EN")) {
			language = "EN";
		} else {
			language = "TH";
		}

		// Runs before any getString call in this activity so that dialog and menu texts come from
		// the chosen locale's resources.
		applyLocale();
		
		listView = (ListView) findViewById(R.id.list);
		imageButton = (ImageButton)findViewById(R.id.imageView1);
		
		final Intent intent = getIntent();
		
		// Without extras nothing is loaded, the list gets no adapter and pullToRefresher stays
		// null.
		if (intent.getExtras() != null) {
			
			try {
				
				// When the notification extra is absent, the toString call throws on null; the
				// catch below then clears the flag and the plain Key_Item path runs.
				String notificationItem = intent.getStringExtra("Noti_Key_Item");
				String notificationUpdate = notificationItem.toString().replace("\r\n", "");
				// Labels look like "name (number)": the 13 characters after the space and
				// parenthesis are the number. Example: in "My parcel (AB123456789TH)" the marker
				// is at index 9, so characters 11 to 23 give AB123456789TH. A marker at index 0 is
				// not cut, and fewer than 13 characters after it make substring throw.
				int startAt = notificationUpdate.indexOf(" (");
				if (startAt > 0 ) {
					notificationUpdate = notificationUpdate.substring(startAt + 2, (startAt + 2) + 13);
				}
				// Moves the notification label into Key_Item, because the refresh task and later
				// loads read only that extra.
				if (notificationItem != null) {
					final Intent myIntent = getIntent();
					myIntent.removeExtra("Noti_Key_Item");
					myIntent.putExtra("Key_Item", notificationItem.trim());
					setIntent(myIntent);
					CommonUtilities.NotificationUpdate = true;
					// History entries are "|"-separated with the number in field 1; walking
					// backwards lets remove(i) run without skipping the entry that slides into a
					// freed index, so every entry for this number is dropped.
					if (TrackGcmListenerService.notificationHistory != null) {
						for (int i = TrackGcmListenerService.notificationHistory.size() - 1; i >= 0; i--) {
							String[] notificationTemp = TrackGcmListenerService.notificationHistory.get(i).split("\\|");
							if (notificationTemp[1].equals(notificationUpdate)) {
								TrackGcmListenerService.notificationHistory.remove(i);
							}
						}
					}
				} else {
					CommonUtilities.NotificationUpdate = false;
				}
				
			} catch (Exception ex) {
				
				CommonUtilities.NotificationUpdate = false;
				
			}
			
			// Notification path: credentials and settings are reloaded into the CommonUtilities
			// statics before the list is built and refreshed.
			if (CommonUtilities.NotificationUpdate) {

				try {
					
					CommonUtilities.Register();
					
					CommonUtilities commonUtilities = new CommonUtilities();
					CommonUtilities.KeyHeader = DetailActivity.toHexString(commonUtilities.getKeyHeader());
					
					CommonUtilities.UserID = new String(commonUtilities.getKeyRef("UserName"), "UTF-8");
					CommonUtilities.UserPass = new String(commonUtilities.getKeyData(), "UTF-8");
					CommonUtilities.SENDER_ID = new String(commonUtilities.getKeyRef("GMCSenderID"), "UTF-8");
					CommonUtilities.SERVER_URL = new String(commonUtilities.getKeyRef("SERVERURL"), "UTF-8");
					CommonUtilities.SERVICES_URL = new String(commonUtilities.getKeyRef("URLWebServices"), "UTF-8");
					
					// Every occurrence of co.th in the service address becomes com before any
					// request uses it.
					CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");
					
					CommonUtilities.limitAddCount = Integer.parseInt(new String(commonUtilities.getKeyRef("LimitAddCount"), "UTF-8"));
					CommonUtilities.RateF = Integer.parseInt(new String(commonUtilities.getKeyRef("RateF"), "UTF-8"));
					CommonUtilities.RateA = Integer.parseInt(new String(commonUtilities.getKeyRef("RateA"), "UTF-8"));
					CommonUtilities.RateB = Integer.parseInt(new String(commonUtilities.getKeyRef("RateB"), "UTF-8"));
					
					CommonUtilities.base64EncodedKey = new String(commonUtilities.getKeyRef("Base64EncodedPublicKey"), "UTF-8");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Cleared before loading, so loadItemDetails takes its Key_Item branch, which now
				// holds the notification label.
				CommonUtilities.NotificationUpdate = false;
				// Must run first: it sets trackingNumber, which getItemName needs, and creates
				// pullToRefresher, used just below.
				loadItemDetails();
				trackingName = TrackDb.getItemName(trackingNumber);
				
				// A refresh starts at once only when the list has rows; the spinner is switched on
				// by hand because no pull gesture started it.
				if (listView.getCount() > 0) {
					pullToRefresher.setRefreshing(true);
					onRefreshStarted(listView);
				}
				
			} else {

				CommonUtilities.Register();
				
				CommonUtilities commonUtilities = new CommonUtilities();
				CommonUtilities.KeyHeader = DetailActivity.toHexString(commonUtilities.getKeyHeader());

				// Plain path: the label from Key_Item is cut to the number the same way as in
				// loadItemDetails.
				String trackingItem = getIntent().getStringExtra("Key_Item").toString().replace("\r\n", "");
				int startAt = trackingItem.indexOf(" (");
				if (startAt > 0 ) {
					trackingItem = trackingItem.substring(startAt + 2, (startAt + 2) + 13);
				}
				trackingName = TrackDb.getItemName(trackingItem);
				// A positive stored count for this item causes an immediate refresh after the
				// local rows are shown; zero or less only shows the local rows. A non-numeric
				// value makes parseInt throw.
				int countUpdate = Integer.parseInt(TrackDb.getItemOpt2(trackingItem.trim()));
				if (countUpdate <= 0) {
					
					CommonUtilities.NotificationUpdate = false;
					loadItemDetails();
					
				} else {

					CommonUtilities.NotificationUpdate = false;
					loadItemDetails();

					if (listView.getCount() > 0) {
						pullToRefresher.setRefreshing(true);
						onRefreshStarted(listView);
					}
					
				}
			
			}
			
		}
		
	}

	/**
	 * Returns the default display's width in pixels: getSize from API 13 up, the older getWidth
	 * below that.
	 */
	public static int getScreenWidth(Context context) {
		int columnWidth;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point size = new Point();
			display.getSize(size);
			columnWidth = size.x;
		} else {
			columnWidth = display.getWidth(); // deprecated
		}
		return columnWidth;
	}

	/**
	 * Returns a bitmap the size of src, with src scaled to (width - 2 sideInset) by
	 * (height - bottomInset - topInset) and drawn at x = sideInset. Black fades are added on the
	 * left, right and bottom; the side fades start at y = topInset. Example: 100x50 with (6, 3, 6)
	 * scales to 88x41, the side fades are (6 + 7) / 2 = 6 px wide, and the bottom fade
	 * runs from y 41 to 50. Width must exceed 2 sideInset and height must exceed
	 * bottomInset + topInset, or createScaledBitmap throws.
	 */
	public static Bitmap applyEdgeGradient(Bitmap src, int sideInset, int bottomInset, int topInset) {

		int width = src.getWidth();
		int height = src.getHeight();
		int scaledWidth = width - (sideInset * 2);
		int scaledHeight = height - (bottomInset + topInset);

		int shift = (sideInset + 7) / 2;

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Bitmap scaled = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, false);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(result);

		paint.setShader(new LinearGradient(0, 0, shift, 0, Color.TRANSPARENT, Color.BLACK,
				TileMode.CLAMP));
		canvas.drawRect(0, topInset, shift, scaledHeight, paint);
		paint.setShader(new LinearGradient(width - shift, 0, width, 0, Color.BLACK,
				Color.TRANSPARENT, TileMode.CLAMP));
		canvas.drawRect(scaledWidth, topInset, width, scaledHeight, paint);
		paint.setShader(new LinearGradient(0, scaledHeight, 0, src.getHeight(), Color.BLACK,
				Color.TRANSPARENT, TileMode.CLAMP));
		canvas.drawRect(shift - 3, scaledHeight, scaledWidth + shift + 3, src.getHeight(), paint);

		canvas.drawBitmap(scaled, sideInset, 0, null);

		return result;
	}

	/**
	 * Returns a mutable copy of src with text drawn in white at 22 dp with a one-pixel dark-grey
	 * shadow, or null on any exception. The text is drawn left-aligned at x = 20 with its baseline
	 * at 24 dp plus 20 px; on a density-2 screen the size is 44 px and the baseline y = 68.
	 */
	private Bitmap drawCaption(Bitmap src, String text) {
		try {
			Resources r = getResources();
			float density = r.getDisplayMetrics().density;
			Bitmap.Config bitmapConfig = src.getConfig();
			// A bitmap whose config is unknown reports null; ARGB_8888 is used then so copy() gets
			// a valid config.
			if (bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}
			// copy with true gives a mutable bitmap, which Canvas needs; the caller's bitmap is
			// left as it was.
			src = src.copy(bitmapConfig, true);
			Canvas canvas = new Canvas(src);
			int xPos = 20;
			int yPos = 20;
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setTextAlign(Paint.Align.LEFT);
			p.setColor(Color.WHITE);
			int pixels = (int) (22 * density);
			p.setTextSize(pixels);
			p.setShadowLayer(1.0f, 0.0f, 1.0f, Color.DKGRAY);
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			int textLengthPixels = bounds.width();
			xPos = src.getWidth() / 2;
			xPos = xPos - (textLengthPixels / 2) + 0;

			yPos = (int) (24 * density) + 20;

			// left
			canvas.drawText(text, 20, yPos, p);
			return src;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shows a dialog with the row's remark and a close button; the type argument is not read. Text
	 * size follows the screen width, and a blank spacer line is added on screens taller than 480
	 * px.
	 */
	private void showUtilityDialog(int type, String _remark) {
		Display screenDisplay = getWindowManager().getDefaultDisplay();
		LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
		TextView txtSpace = new TextView(this);
		txtSpace.setText("");
		txtSpace.setTextSize(14);
		TextView text1 = new TextView(this);
		TextView text2 = new TextView(this);
		text1.setText("   " + _remark);
		text1.setTextSize(14);
		TextView txtSpace2 = new TextView(this);
		txtSpace2.setText("");
		
		int width = screenDisplay.getWidth();
		int height = screenDisplay.getHeight();
		// Widths above 800 px are capped to 800, so a 1080 px screen is treated as 800 and gets 15
		// sp text.
		width = ((width <= 800) ? width : 800);
		
		float txtSizeApp = 14;
		if (width <= 320) { // small screen
			txtSizeApp = 12;
		} else if ((width > 320)  && (width <= 480)) { // medium screen
			txtSizeApp = 13;
		} else if ((width > 480)  && (width <= 720)) { // large screen
			txtSizeApp = 14;
		} else if ((width > 720)  && (width <= 1024)) { // tablet
			txtSizeApp = 15;
		} else if ((width > 1024)  && (width <= 1600)) { // tablet
			txtSizeApp = 16;
		} else if ((width > 1600)  && (width <= 1920)) { // tablet
			txtSizeApp = 17;
		} else { // tablet
			txtSizeApp = 18;
		}
		txtSpace2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
		text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
		
		// The height decides the spacer: screens up to 480 px tall get no blank line above the
		// remark.
		height = screenDisplay.getHeight();
		if (height > 480) {
			linear.addView(txtSpace2); // empty line 2
		}
		linear.addView(text1);
		linear.addView(text2);
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(DetailActivity.this);
		confirmDialog.setTitle(getString(R.string.res_f2_msg_utility_title));
	    confirmDialog.setView(linear);
		confirmDialog.setPositiveButton(getString(R.string.res_f2_msg_delivery_btclose),
	        new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {}
	        });
	    
	    AlertDialog ad = confirmDialog.create();
	    ad.show();

	}
	
	/**
	 * Builds the delivery dialog for one clicked row: remark, delivery date, time, a signer line
	 * that is empty unless type is 1, then the stored signature image, or a placeholder image for
	 * success remarks without one. _position is the list position used to find the signature.
	 */
	private void showDeliveryDialog(int type, String _remark, String _signatureName, String _deliveryDateTime, int _position) {
		Display screenDisplay = getWindowManager().getDefaultDisplay();
		LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
		TextView text4 = new TextView(this);
		String messageItem = "";
		if (type == 1) {
			messageItem = "  "
					+ getString(R.string.res_f2_msg_delivery_tv1)
					+ _signatureName;
		}
		text4.setText(messageItem);
		text4.setTextSize(14);
		TextView text2 = new TextView(this);
		TextView text3 = new TextView(this);
		String tempDeliveryDateTime = "";
		String tempDeliveryTime = "";
		// The delivery value is "date time"; for example "05/03/2561 14:30" gives the date through
		// formatShortDate and formatDateTime14 as date-only text, and the time as "14:30", with
		// the Thai suffix added in TH. A value without a space is shown unchanged as the date and
		// the time stays blank.
		String[] deliveryPart = _deliveryDateTime.trim().split(" ");
		if (deliveryPart.length > 1) {
			tempDeliveryDateTime = formatDateTime14(formatShortDate(deliveryPart[0]));
			if (language.equals("TH")) {
				tempDeliveryTime = deliveryPart[1].trim() + " น.";
			} else {
				tempDeliveryTime = deliveryPart[1].trim();
			}
		} else {
			tempDeliveryDateTime = _deliveryDateTime;
		}
		text2.setText("  " + getString(R.string.res_f2_msg_delivery_tv2) + " "
				+ tempDeliveryDateTime);
		text2.setTextSize(14);
		text3.setText("  " + getString(R.string.res_f2_msg_delivery_tv4) + " "
				+ tempDeliveryTime);
		text3.setTextSize(14);
		TextView text1 = new TextView(this);
		text1.setText("  " + getString(R.string.res_f2_msg_delivery_tv3)
				+ _remark);
		text1.setTextSize(14);
		TextView txtSpace4 = new TextView(this);
		txtSpace4.setText("");
		TextView txtSpace2 = new TextView(this);
		txtSpace2.setText("");
		TextView txtSpace5 = new TextView(this);
		txtSpace5.setText("");
		TextView txtSpace3 = new TextView(this);
		txtSpace3.setText("");
		TextView txtSpace6 = new TextView(this);
		txtSpace6.setText("");
		
		int width = screenDisplay.getWidth();
		int height = screenDisplay.getHeight();
		width = ((width <= 800) ? width : 800);
		
		float txtSizeApp = 14;
		float txtSizeApp2 = 10;
		
		if (width <= 320) { // small screen
			txtSizeApp = 12;
			txtSizeApp2 = 8;
			txtSpace4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace6.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp2);
		} else if ((width > 320)  && (width <= 480)) { // medium screen
			txtSizeApp = 13;
			txtSizeApp2 = 9;
			txtSpace4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace6.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp2);
		} else if ((width > 480)  && (width <= 720)) { // large screen
			txtSizeApp = 14;
			txtSizeApp2 = 10;
			txtSpace4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace6.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp2);
		} else if ((width > 720)  && (width <= 1024)) { // tablet
			txtSizeApp = 15;
			txtSizeApp2 = 11;
			txtSpace4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace6.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp2);
		} else if ((width > 1024)  && (width <= 1600)) { // tablet
			txtSizeApp = 16;
			txtSizeApp2 = 12;
			txtSpace4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace6.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp2);
		} else if ((width > 1600)  && (width <= 1920)) { // tablet
			txtSizeApp = 17;
			txtSizeApp2 = 13;
			txtSpace4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace6.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp2);
		} else { // tablet
			txtSizeApp = 18;
			txtSizeApp2 = 14;
			txtSpace4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace6.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp);
			txtSpace5.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSizeApp2);
		}
		// Screens up to 480 px tall get no spacer lines, which keeps the dialog short; the same
		// limit picks the smaller signature size below.
		height = screenDisplay.getHeight();
		if (height > 480) {
			linear.addView(txtSpace4); // empty line
		}
		linear.addView(text1);
		linear.addView(text2);
		linear.addView(text3);
		linear.addView(text4);
		if (height > 480) {
			linear.addView(txtSpace5); // empty line 2
		}

		// Finds the stored signature for the clicked row. setCount is how many rows from 0 to the
		// clicked position have a positive rowOffsets value, and it becomes an index into the
		// SigCode column, which is read separately from HistoryDelivery.
		int setCount = 0;
		int realOffset = 0;
		int pos = _position;
		TrackDatabaseHelper TrackDb = new TrackDatabaseHelper(this);
		// Read from Database
		String opt3 = TrackDb.getConfigColumn("Opt3");

		// BYTE -> BITMAP
		signatureBytes = null;
		// One signature code per delivery record of this number; null when there are none, in
		// which case no image lookup happens.
		String[] _signatureCodes = TrackDb.queryItemColumn("HistoryDelivery", "SigCode", trackingNumber.trim());
		for (int i = 0; i <= pos; i++) {
			if (rowOffsets[i] > 0) {
				setCount++;
			}
		}

		realOffset = rowOffsets[pos];
		if (_signatureCodes != null) {
			// With Opt3 0 the index is counted from the end of the signature codes: 3 codes and
			// setCount 1 give 3 - 1 + 1 - 1 = 2. With any other Opt3 the index is setCount - 1,
			// here 0.
			if (opt3.equals("0")) {
				pos = _signatureCodes.length;
				pos = pos - setCount + 1; 
				pos = pos - 1;
			} else {
				pos = setCount;
				pos = pos - 1;
			}
			// A blank code means no image; otherwise it is Base64 text decoded to image bytes.
			if (!_signatureCodes[pos].trim().equals("")) {
				signatureBytes = Base64.decode(_signatureCodes[pos].getBytes(), Base64.DEFAULT);
			}
		}
		if (signatureBytes != null) {
			LinearLayout.LayoutParams signatureLayout = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			signatureLayout.gravity = Gravity.CENTER;

			ImageView imageView = new ImageView(this);
			// The signature gets the black edge fades with insets 6, 3 and 6 before it is resized
			// for the dialog.
			Bitmap framed = applyEdgeGradient(BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.length), 6, 3, 6);
			imageView.setLayoutParams(signatureLayout);
			Bitmap scaled = null;
			// Short screens use the small target size so the dialog still fits.
			if (height <= 480) {
				scaled = scaleSignature(framed, true, false); 
			} else {
				scaled = scaleSignature(framed, false, false);
			}
			imageView.setImageBitmap(scaled);
			linear.addView(imageView);
			if (height > 480) {
				linear.addView(txtSpace6); // empty line 3
			}
		} else {
			// No stored signature but a success remark, in its English or either Thai form: a
			// placeholder drawable is shown instead, framed and scaled the same way.
			if (_remark.trim().equals("Successful")
					|| _remark.trim().equals("ผู้รับได้รับเรียบร้อย")
					|| _remark
							.trim()
							.equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว")) {
				LinearLayout.LayoutParams signatureLayout = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				signatureLayout.gravity = Gravity.CENTER;
				
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(signatureLayout);
				Bitmap framed = applyEdgeGradient(BitmapFactory.decodeResource(
									getResources(), R.drawable.nosignature), 
									6, 3, 6);
				Bitmap scaled = null;
				if (height <= 480) {
					scaled = scaleSignature(framed, true, true);
				} else {
					scaled = scaleSignature(framed, false, true);
				}

				imageView.setImageBitmap(scaled);
			    linear.addView(imageView);
			    if (height > 480) {
					linear.addView(txtSpace6); // empty line 3
			    }
			}
		}

		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(DetailActivity.this);
	    confirmDialog.setTitle(getString(R.string.res_f2_msg_delivery_title));
		confirmDialog.setView(linear);
	    
		confirmDialog.setPositiveButton(getString(R.string.res_f2_msg_delivery_btclose),
	        new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
		
	    AlertDialog ad = confirmDialog.create();
	    ad.show();

	}

	/**
	 * Adds the menu items by id: 0 update, 1 back, 2 map, 3 share, 4 copy link; handleMenuItem and
	 * the visibility code find them by these ids. Map needs API 12 or later and, like share, is
	 * added only while notFound is false. Show-as-action flags are set only above API 11.
	 */
	private void addMenuItems(Menu menu) {
		MenuItem menuItem = menu.add(0, 0, 1, getString(R.string.res_f1_menu_update));
		menuItem.setAlphabeticShortcut('u');
		menuItem.setIcon(R.drawable.ic_update);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		menuItem = menu.add(0, 1, 4, getString(R.string.res_f1_menu_Back));
		menuItem.setAlphabeticShortcut('b');
		menuItem.setIcon(R.drawable.ic_back);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			if (!notFound) {
				menuItem = menu.add(0, 2, 2, getString(R.string.res_f1_menu_Map));
				menuItem.setVisible(true);
				menuItem.setAlphabeticShortcut('m');
				menuItem.setIcon(R.drawable.locationmap);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}
			}
		}
		if (!notFound) {
			menuItem = menu.add(0, 3, 3, getString(R.string.res_f1_menu_Share));
			menuItem.setVisible(true);
			menuItem.setAlphabeticShortcut('m');
			menuItem.setIcon(R.drawable.social_share);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}
		menuItem = menu.add(0, 4, 4, getString(R.string.res_f1_menu_copy));
		menuItem.setAlphabeticShortcut('c');
		menuItem.setIcon(R.drawable.content_copy);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
	}

	/**
	 * Sets the list's height to the sum of all rows' measured heights plus one divider between
	 * each pair, so the whole list shows without inner scrolling. Example: 3 rows of 100 px with 2
	 * px dividers give 300 + 2 × 2 = 304 px. Rows are measured against the list's current width,
	 * which is 0 before the first layout; a null adapter leaves the height unchanged.
	 */
	public static void fitListViewHeight(ListView myListView) {
		try {
			ListAdapter myListAdapter = myListView.getAdapter();
			if (myListAdapter == null) {
				return;
			}
			// get listview height
			int totalHeight = 0;
			int adapterCount = myListAdapter.getCount();
			int rowWidth =  MeasureSpec.makeMeasureSpec(myListView.getWidth(),
							MeasureSpec.AT_MOST);
			for (int size = 0; size < adapterCount; size++) {
				View listItem = myListAdapter.getView(size, null, myListView);
				listItem.measure(rowWidth, MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Change Height of ListView
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			params.height = totalHeight
					+ (myListView.getDividerHeight() * (adapterCount - 1));
			myListView.setLayoutParams(params);
			myListView.requestLayout();
		} catch (ClassCastException e) {
		}
	}

	/**
	 * With locked true, fixes the orientation the screen has now, judged from the rotation and
	 * which side is longer; with false, hands orientation back to the system. Example: ROTATION_90
	 * with width 1920 and height 1080 locks landscape, while ROTATION_90 on a screen taller than
	 * wide locks reverse portrait.
	 */
	private void setScreenOrientation(boolean locked) {
	    if (locked) {
	        Display display = getWindowManager().getDefaultDisplay();
	        int screenRotation = display.getRotation();
	        int width = 0;
			int height = 0;
	        // Below API 13 the deprecated width and height getters are used instead of getSize.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
	        	height = display.getHeight();
		        width = display.getWidth();
	        } else {
	        	Point screenSize = new Point();
	        	display.getSize(screenSize);
	        	height = screenSize.y;
	        	width = screenSize.x;
	        }
	        switch (screenRotation) { 
	        case Surface.ROTATION_0: 
	        default:
	        	if (height > width) {
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        	} else {
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	}
	        	break;
	        case Surface.ROTATION_90: 
	        	if (width > height) {
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	} else {
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        	}
	        	break;
	        case Surface.ROTATION_180: 
	        	if (height > width) {
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        	} else {
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	        	}
	        	break;
	        case Surface.ROTATION_270: 
	        	if (width > height) {
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	        	} else {
	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        	}
	        	break;
	        }  
	    } else {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    }
	}

	/**
	 * Created during field initialisation on the main thread, so the worker's messages are handled
	 * there. Every message vibrates for 100 ms, unlocks orientation and clears both running flags;
	 * then 0 shows the success toast, 1 a failure toast that names missing internet when no
	 * network is up, and 2 an alert with the message field. Other values, such as the 3 sent after
	 * a failure, take only the shared steps.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			try {
				// Vibration errors are ignored so the remaining steps still run.
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(100);
			} catch (Exception e) {
			}
			setScreenOrientation(false);
			refreshing = false;
			TrackDatabaseHelper TrackDb = new TrackDatabaseHelper(DetailActivity.this);
			TrackDb.setRun(false);
			if (message.what == 1) {
				Context context = getApplicationContext();
				CharSequence text = "";
				if (isNetworkAvailable()) {
					text = getString(R.string.res_f1_msg_update_unsuc);
				} else {
					text = getString(R.string.res_f1_msg_update_uninternet);
				}
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
			if (message.what == 0) {
				Context context = getApplicationContext();
				CharSequence text = getString(R.string.res_f1_msg_update_suc);
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
			if (message.what == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
				builder.setTitle("Message Alert");
				builder.setMessage(DetailActivity.this.message + " !");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.setIcon(R.drawable.icon);
				builder.show();
			}
		}
	};

	/**
	 * Height counterpart of getScreenWidth, with the same API 13 split.
	 */
	public static int getScreenHeight(Context context) {
		int columnHeight;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point size = new Point();
			display.getSize(size);
			columnHeight = size.y;
		} else {
			columnHeight = display.getHeight(); // deprecated
		}
		return columnHeight;
	}

	/**
	 * Turns a 10-character "dd/MM/yyyy" date into the 14-digit yyyyMMddHHmmss form with the time
	 * set to zero, which formatDateTime14 expects. Years above 2500 are lowered by 543:
	 * "05/03/2561" gives 20180305000000. Any other length gives an empty string.
	 */
	private String formatShortDate(String mydate) {
		String datetime = "";
		if (mydate.trim().length() == 10) {
			int day = Integer.parseInt(mydate.trim().substring(0, 2));
			int month = Integer.parseInt(mydate.trim().substring(3, 5));
			int year = Integer.parseInt(mydate.trim().substring(6, 10));
			if (year > 2500) {
				year = year - 543;
			}
			datetime = String.format("%04d%02d%02d%02d%02d%02d", year, month,
					day, 0, 0, 0);
		}
		return datetime;
	}

	/**
	 * Two lowercase hex digits per byte, with a leading zero below 16: bytes 0x0A and 0xFF give
	 * "0aff". Null or empty input gives null. Masking with 0xFF stops negative bytes from
	 * sign-extending into long values.
	 */
	private static String toHexString(byte[] bytes) {

		if ((bytes == null) || (bytes.length == 0)) {
			return null;
		} else {
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < bytes.length; i++) {
				if ((bytes[i] & 0xFF) < 16) {
					sb.append("0");
				}
				sb.append(Long.toHexString(bytes[i] & 0xff));
			}
			return (sb.toString());
		}
	}

	/**
	 * Turns a 14-digit yyyyMMddHHmmss value into display text in the current language, or an empty
	 * string for any other length. Example 20180305143000: in EN it gives "Monday, Mar 5, 2018
	 * 02:30 PM"; in TH the day and month names come from the Thai locale, followed by the year
	 * plus 543, 2561, then "14:30" and the Thai suffix. When hour and minute are both zero only
	 * the date part is returned.
	 */
	private String formatDateTime14(String mydate) {
		String datetime = "";
		int width = getScreenWidth(getApplicationContext());
		if (mydate.trim().length() == 14) {
			int year_2500 = 0;
			int year;
			int month, day;
			int hour, min, sec;
			year = Integer.parseInt(mydate.trim().substring(0, 4));
			month = Integer.parseInt(mydate.trim().substring(4, 6));
			day = Integer.parseInt(mydate.trim().substring(6, 8));
			// Years above 2500 are lowered by 543 before the calendar is set, so both year forms
			// land on the same date.
			if (year > 2500) {
				year_2500 = year - 543;
			} else {
				year_2500 = year;
			}
			hour = Integer.parseInt(mydate.trim().substring(8, 10));
			min = Integer.parseInt(mydate.trim().substring(10, 12));
			Calendar mycal = Calendar.getInstance(Locale.US);
			boolean dateOnly = false;
			if (hour == 0 && min == 0) {
				dateOnly = true;
			}
			mycal.set(year_2500, month - 1, day, hour, min, 0);
			// The result is discarded; Calendar.set defers recomputation, and this get makes the
			// calendar compute its fields.
			mycal.get(Calendar.YEAR);
			if (language.toUpperCase().trim().equals("TH")) {
				Locale thaiLocale = new Locale("th", "TH");
				int thYear = 0;
				thYear = mycal.get(Calendar.YEAR);
				if (thYear < 2500) {
					thYear = thYear + 543;
				}
				SimpleDateFormat sf = new SimpleDateFormat("EEEE dd MMMM",
						thaiLocale);
				SimpleDateFormat st = new SimpleDateFormat("HH:mm", thaiLocale);
				if (dateOnly == false) {
					datetime = sf.format(mycal.getTime()) + " "
							+ thYear + " " + st.format(mycal.getTime())
							+ " น.";
				} else {
					datetime = sf.format(mycal.getTime()) + " "
							+ thYear;
				}

			} else {
				Locale enLocale = new Locale("en", "US");
				year = mycal.get(Calendar.YEAR);
				if (year > 2500) {
					year = year - 543;
				}
				SimpleDateFormat sf = new SimpleDateFormat("EEEE, MMM d",
						enLocale);
				SimpleDateFormat st = new SimpleDateFormat("hh:mm a", enLocale);
				if (dateOnly == false) {
					datetime = sf.format(mycal.getTime()) + ", "
							+ year + " "
							+ st.format(mycal.getTime());
				} else {
					datetime = sf.format(mycal.getTime()) + ", "
							+ year;
				}

			}
		}
		// Every occurrence of the Thai text given to this call is removed from the result,
		// whichever language was used.
		datetime = datetime.replace("วัน", "");
		return datetime;
	}

	/**
	 * Turns a 16-character "dd/MM/yyyy HH:mm" value into the 14-digit form, lowering years above
	 * 2500 by 543: "05/03/2561 14:30" gives 20180305143000. Other lengths, such as the anyType
	 * placeholder, give an empty string.
	 */
	private String formatDateTime16(String mydate) {
		String datetime = "";
		if (mydate.trim().length() == 16) {
			int day = Integer.parseInt(mydate.trim().substring(0, 2));
			int month = Integer.parseInt(mydate.trim().substring(3, 5));
			int year = Integer.parseInt(mydate.trim().substring(6, 10));
			if (year > 2500) {
				year = year - 543;
			}
			int hour = Integer.parseInt(mydate.trim().substring(11, 13));
			int min = Integer.parseInt(mydate.trim().substring(14, 16));
			datetime = String.format("%04d%02d%02d%02d%02d%02d", year, month,
					day, hour, min, 0);
		}
		return datetime;
	}

	/**
	 * Loads the local history of the current number into the parallel arrays, maps scan codes to
	 * status keys, builds the adapter, sizes the list and attaches pull-to-refresh and the row
	 * click listener. It ends by showing the notice popup when the history has a utility remark or
	 * a customs row but no completed delivery.
	 */
	private void loadItemDetails() {

		TrackDatabaseHelper TrackDb = new TrackDatabaseHelper(this);
		TrackDb.setHide(false);
		// Read from Database
		String opt3 = TrackDb.getConfigColumn("Opt3");
		int startAt = 0;
		final Intent intent = getIntent();
		// onCreate clears this flag before calling, so from there the Key_Item branch runs. The
		// title keeps the full label; only trackingNumber is cut down to the number.
		if (CommonUtilities.NotificationUpdate) {
			trackingNumber = intent.getStringExtra("Noti_Key_Item").toString().replace("\r\n", "");
			setTitle(trackingNumber.trim());
			startAt = trackingNumber.indexOf(" (");
			if (startAt > 0 ) {
				trackingNumber = trackingNumber.substring(startAt + 2, (startAt + 2) + 13);
			}
		} else {
			trackingNumber = intent.getStringExtra("Key_Item").toString().replace("\r\n", "");
			setTitle(trackingNumber.trim());
			startAt = trackingNumber.indexOf(" (");
			if (startAt > 0 ) {
				trackingNumber = trackingNumber.substring(startAt + 2, (startAt + 2) + 13);
			}
		}
		// The action bar icon is replaced by a transparent drawable, hiding it.
		ColorDrawable transColor = new ColorDrawable(getResources().getColor(android.R.color.transparent));
		getActionBar().setIcon(transColor);
		
		// Nine column reads of HistoryDetail for this number, each in the order chosen by Opt3;
		// later code indexes all of them with one position, so they are expected to have equal
		// lengths.
		scanTypeNames = TrackDb.queryDetailColumn("HistoryDetail", "SCanTypeName", trackingNumber, opt3);
		scanTypes = TrackDb.queryDetailColumn("HistoryDetail", "ScanType", trackingNumber, opt3);
		// ScanType is read twice because scanTypes is overwritten with status keys below, while
		// this copy keeps the raw codes.
		scanTypesRaw = TrackDb.queryDetailColumn("HistoryDetail", "ScanType", trackingNumber, opt3);
		scanRemarks = TrackDb.queryDetailColumn("HistoryDetail", "ScanRemark", trackingNumber, opt3);
		scanDateTimes = TrackDb.queryDetailColumn("HistoryDetail", "ScanDT", trackingNumber, opt3);
		scanLocations = TrackDb.queryDetailColumn("HistoryDetail", "ScanLocation", trackingNumber, opt3);
		postIds = TrackDb.queryDetailColumn("HistoryDetail", "PostID", trackingNumber, opt3);
		signatureNames = TrackDb.queryDetailColumn("HistoryDetail", "SigName", trackingNumber, opt3);
		deliveryDateTimes = TrackDb.queryDetailColumn("HistoryDetail", "DeliveryDateTime", trackingNumber, opt3);
		
		int countDelivery = 0;
		int countUtility = 0;
		int customsNotice = 0;

		// Maps each raw scan code to a status key for the adapter: 001, 002, 007, 008, 010 and 011
		// to status1 through status6, 012 to status7 for delivered or returned remarks and status8
		// otherwise, 013 to status8, 004 to status9, and anything else to none.
		if (scanTypes != null) {
			int scanOrder = 0;
			for (String stage : scanTypes) {
				if (stage.trim().equals("001")) {
					scanTypes[scanOrder] = "status1";
				} else if (stage.trim().equals("002")) {
					scanTypes[scanOrder] = "status2";
				} else if (stage.trim().equals("007")) {
					scanTypes[scanOrder] = "status3";
				} else if (stage.trim().equals("008")) {
					scanTypes[scanOrder] = "status4";
				} else if (stage.trim().equals("010")) {
					scanTypes[scanOrder] = "status5";
				} else if (stage.trim().equals("011")) {
					scanTypes[scanOrder] = "status6";
				} else if (stage.trim().equals("012")) {
					// Delivered or returned to sender, each in English and Thai: the row counts as
					// a finished delivery, which later suppresses the notice popup.
					if (scanRemarks[scanOrder].trim().equals("Successful")
						|| scanRemarks[scanOrder].trim().equals("ผู้รับได้รับเรียบร้อย")
						|| scanRemarks[scanOrder].trim().equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว")) {
						scanTypes[scanOrder] = "status7";
						countDelivery = 1;
					} else if (scanRemarks[scanOrder].trim().equals("Item returned to sender")
						|| scanRemarks[scanOrder].trim().equals("ผู้ฝากส่งได้รับคืนสิ่งของเรียบร้อยแล้ว")) {
						scanTypes[scanOrder] = "status7";
						countDelivery = 1;
					} else {
						scanTypes[scanOrder] = "status8";
					}
					// These remarks, in Thai and English, set the utility notice, which the popup
					// explains.
					if (scanRemarks[scanOrder].trim().equals("ออกใบแจ้ง")
						|| scanRemarks[scanOrder].trim().equals("จ่าหน้าไม่ชัดเจน")
						|| scanRemarks[scanOrder].trim().equals("ไม่มีผู้รับตามจ่าหน้า")
						|| scanRemarks[scanOrder].trim().equals("Carded")
						|| scanRemarks[scanOrder].trim().equals("Address not clear")
						|| scanRemarks[scanOrder].trim().equals("No Recipien")) {
						countUtility = 1;
					}
				} else if (stage.trim().equals("013")) {
					scanTypes[scanOrder] = "status8";
				} else if (stage.trim().equals("004")) {
					scanTypes[scanOrder] = "status9";
					// A customs row (004) whose location lacks either parenthesis sets the customs
					// notice.
					startAt = scanLocations[scanOrder].indexOf("(");
					int endAt = scanLocations[scanOrder].indexOf(")");
					if (startAt <= -1 || endAt <= -1) {
						customsNotice = 1;
					}
				} else {
					scanTypes[scanOrder] = "none";
				}
				scanOrder++;
			}
		}

		// For delivery-status rows, the shown date becomes the delivery date when one is stored,
		// and the type name becomes the remark string object itself; the click listener relies on
		// that shared object.
		if (scanTypeNames != null) {
				int scanOrder = 0;
				for (String stage : scanTypeNames) {
					if (stage.trim().equals("สถานะการนำจ่าย")
						|| stage.trim().equals("Delivery Status")) {
						if (!deliveryDateTimes[scanOrder].trim().equals("")) {
							scanDateTimes[scanOrder] = deliveryDateTimes[scanOrder].trim();
						}
						scanTypeNames[scanOrder] = scanRemarks[scanOrder].toString();
					}
					// Any row carrying the not-found marker, in Thai or in any letter case of
					// English, marks the item as not found.
					if (stage.trim().equals("ไม่พบข้อมูล")
						|| stage.trim().toUpperCase().equals("NOT FOUND")) {
						notFound = true;
					}
					scanOrder++;
				}
				// Shows the map item again when the menu already exists.
				if (optionsMenu != null) {
					MenuItem get = optionsMenu.findItem(2);
					if (get != null) {
						get.setVisible(true);
					}
				}
				// The adapter receives the status keys, names, dates, locations and raw codes,
				// mode 2, the language and the screen width.
				ResultAdapter resultAdapter = new ResultAdapter(this,
					scanTypes, scanTypeNames, scanDateTimes, scanLocations, 
					scanTypesRaw, null, null, 2, language, getScreenWidth(getApplicationContext()));
				listView.setAdapter(resultAdapter);
				// Sized after the adapter is set, since fitListViewHeight measures rows through
				// the adapter.
				fitListViewHeight(listView);
				
				// A new attacher is created on each load; this is the instance the refresh calls
				// setRefreshing and setRefreshComplete on.
				pullToRefresher = new PullToRefreshAttacher(this);
				pullToRefresher.setRefreshableView(listView, this);
				
				// Must follow setAdapter; showDeliveryDialog reads these offsets when a row is
				// clicked.
				rowOffsets = resultAdapter.getSequence();
				
				listView = (ListView) findViewById(R.id.list);

				// With Opt3 1 the list scrolls to its last row.
				if (opt3.equals("1")) {
					listView.setSelection(listView.getCount() - 1);
				}
				
				// The click position indexes the parallel arrays directly, so they must stay
				// aligned with the adapter rows.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView parent, View view, int position, long id) {
    					String SigName = signatureNames[position].toString();
   	    				String DeliveryDateTime = deliveryDateTimes[position].toString();
    					String typeName = scanTypeNames[position].toString();
    					String remark = scanRemarks[position].toString();
    					// A reference test, not equals: it holds for delivery-status rows, whose
    					// type name was set to this same remark object above. Those rows open the
    					// delivery dialog, with the signer line for delivered or returned remarks
    					// (type 1) and without it otherwise (type 2).
    					if (typeName == remark) {
    						if (remark.trim().equals("Successful")
    								|| remark.trim().equals("ผู้รับได้รับเรียบร้อย")
    								|| remark
    										.trim()
    										.equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว")) {
    							showDeliveryDialog(1, remark.replace("\r\n", ""), SigName, DeliveryDateTime, position);
    						} else if (remark.trim().equals("Item returned to sender")
    				        		|| remark.trim().equals("ผู้ฝากส่งได้รับคืนสิ่งของเรียบร้อยแล้ว")) {
   	    						showDeliveryDialog(1, remark.replace("\r\n", ""), SigName, DeliveryDateTime, position);
    						} else {
    							showDeliveryDialog(2, remark.replace("\r\n", ""), SigName, DeliveryDateTime, position);
    						}
    					}
    					// Remark rows, named in Thai or as UTILITY in any letter case, open the
    					// plain remark dialog.
    					if (typeName.trim().equals("หมายเหตุ")
    							|| typeName.trim().toUpperCase().equals("UTILITY")) {
    						showUtilityDialog(2, remark.replace("\r\n", ""));
    					}
    				}
    			});

				// A finished delivery suppresses both notices, so the popup shows only when no row
				// counted as delivered or returned.
				if (countDelivery != 0) {
					countUtility = 0;
					customsNotice = 0;
				}
				if (countUtility > 0 || customsNotice > 0) {
					showPopup(countUtility, customsNotice);
				}

		} else {

				// No rows: a single placeholder row is shown, the map item is hidden, and the list
				// is sized to the screen height minus that row.
				notFound = true;
				if (optionsMenu != null) {
					MenuItem get = optionsMenu.findItem(2);
					if (get != null) {
						get.setVisible(false);
					}
				}
				
				scanTypes = new String[1];
				scanTypes[0] = "none";
				scanTypeNames = new String[1];
				scanTypeNames[0] = "";
				scanDateTimes = new String[1];
				scanDateTimes[0] = "";
				scanLocations = new String[1];
				scanLocations[0] = " anyType\r\n";
				scanTypesRaw = new String[1];
				scanTypesRaw[0] = " anyType";
				ResultAdapter resultAdapter = new ResultAdapter(this,
						scanTypes, scanTypeNames, scanDateTimes, scanLocations, 
						scanTypesRaw, null, null, 2, language, getScreenWidth(getApplicationContext()));
				listView.setAdapter(resultAdapter);
				
				fitListViewRemaining(listView);
				
				pullToRefresher = new PullToRefreshAttacher(this);
				pullToRefresher.setRefreshableView(listView, this);
				
		}

	}

	/**
	 * Refreshes the history from the web service. A raw AsyncTask runs loadInBackground on a
	 * worker thread: it reloads credentials, sends the item-history SOAP request, replaces the
	 * stored rows, posts a rebuild of the list to the main thread and reports the outcome through
	 * messageHandler; onPostExecute then ends the pull-to-refresh animation.
	 */
	@Override
	public void onRefreshStarted(final View view) {

		new AsyncTask(){
			
			// 0 until a failure is seen; 1 makes the end of the task send message 3 and skip the
			// success steps.
			int messageOrder = 0;
			
        	protected Void loadInBackground(Void... params) {

        		try {

	            	try {
	            		
	            		// Credentials and the service address are reloaded on the worker thread
	            		// each time, so the request uses the current values.
	            		CommonUtilities.Register();
	    				
	    				CommonUtilities commonUtilities = new CommonUtilities();
	    				CommonUtilities.KeyHeader = DetailActivity.toHexString(commonUtilities.getKeyHeader());
	    				
	    				CommonUtilities.UserID = new String(commonUtilities.getKeyRef("UserName"), "UTF-8");
	    				CommonUtilities.UserPass = new String(commonUtilities.getKeyData(), "UTF-8");
	    				CommonUtilities.SERVICES_URL = new String(commonUtilities.getKeyRef("URLWebServices"), "UTF-8");
	    				
	    				CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");

	            	} catch (UnsupportedEncodingException e) {
	            		e.printStackTrace();
	            	}

	            	try {
	    				
	            		SoapObject request = null;
	                    SoapSerializationEnvelope envelope = null;
	                    HttpTransportSE androidHttpTransport = null;

	                    // SOAP header of one PublicKeySoapHeader element holding a PublicXmlKey
	                    // element whose text is the hex key header.
	                    Element[] commonSoapHeaderEl = new Element[1];
	                    Element commSoapHeaderElRoot = new Element();
	        			commSoapHeaderElRoot.setName("PublicKeySoapHeader");
	        			commSoapHeaderElRoot.setNamespace(soapHeaderNamespace);
	        			
	        			Element commSoapHeaderEl = new Element();
	        			commSoapHeaderEl.setName("PublicXmlKey");
	        			commSoapHeaderEl.setNamespace(soapHeaderNamespace);
	        			commSoapHeaderEl.addChild(Node.TEXT, CommonUtilities.KeyHeader);
	        			commSoapHeaderElRoot.addChild(Node.ELEMENT, commSoapHeaderEl);
	        			
	        			commonSoapHeaderEl[0] = commSoapHeaderElRoot;
	            		
		            	// Orientation is locked and both running flags are set for the length of
		            	// the call; messageHandler and the end of this task clear them again.
		            	setScreenOrientation(true);
		            	refreshing = true;
		            	TrackDatabaseHelper TrackDb = new TrackDatabaseHelper(DetailActivity.this);
		            	TrackDb.setRun(true);
		                request = null;
		                envelope = null;
		                request = new SoapObject(serviceNamespace, getItemsMethodName);
		                
		                String items = "";
		                Intent intent = getIntent();
						// The number is re-read from Key_Item, which onCreate's notification path
						// also fills, and cut to 13 characters as in loadItemDetails.
						trackingNumber = intent.getStringExtra("Key_Item").toString().replace("\r\n", "");
						int startAt = trackingNumber.indexOf(" (");
						if (startAt > 0 ) {
							trackingNumber = trackingNumber.substring(startAt + 2, (startAt + 2) + 13);
						}
						
						// Request fields: user and password from the stored credentials, the
						// display language, and the tracking number as Barcodes.
						request.addProperty("user", CommonUtilities.UserID.trim());
						request.addProperty("password", CommonUtilities.UserPass.trim());
		                request.addProperty("lang", language);
		                items = trackingNumber.trim();
						request.addProperty("Barcodes", items);
		                
						// SOAP 1.1 envelope with ksoap2's .NET-style encoding turned on and the
						// key header attached.
						envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		                envelope.setOutputSoapObject(request);
		                envelope.dotNet = true; 
		                envelope.headerOut = commonSoapHeaderEl;
		                
		                androidHttpTransport = new HttpTransportSE(CommonUtilities.SERVICES_URL, requestTimeout);
		                
		                // Blocking network call, up to the two-minute timeout; any transport or
		                // SOAP fault lands in the catch below and counts as a failure.
		                androidHttpTransport.call(getItemsAction, envelope);
		                SoapObject result = (SoapObject) envelope.bodyIn;
		                ArrayList<TrackingItem> arList = null;
		                if (result != null) {
			                // Property 0 of the answer is an XML fragment of Item elements;
			                // parseItems returns null when it cannot be parsed.
			                String Items = result.getProperty(0).toString();
							arList = parseItems(Items);
		                } else {
		                	// Shown on the UI thread; the empty answer then counts as a failure below.
		                	runOnUiThread(new Runnable() {
		                		@Override
		                		public void run() {
		                			Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();
		                		}
		                	});
		                }
							
						if (arList != null) {

							// Old detail and delivery rows for this number are deleted before the
							// new ones are inserted, so the tables hold only the latest answer. A
							// failure during the inserts leaves only the rows written so far.
							TrackDatabaseHelper TrackDbHelper = new TrackDatabaseHelper(DetailActivity.this);
							TrackDbHelper.deleteDetails(trackingNumber);
		
						    TrackDb.deleteDelivery(trackingNumber);
		
							// For each parsed item: insert the detail row at the position given by
							// ItemRow, record a delivery for 012 rows, replace the stored GPS
							// point of the post office, and for FlagRow 1 update the item's
							// summary. A non-numeric ItemRow makes parseInt throw into the failure
							// catch.
							for (int i = 0; i < arList.size(); i++) {
								if (arList.size() > 0) {
									tempItems = new String[arList.size() - 1];
									String Barcode = arList.get(i).getBarcode();
									String Status = arList.get(i).getStatus();
									String StatusName = arList.get(i).getStatusName();
									String Description = arList.get(i)
											.getDescription();
									String Location = arList.get(i).getLocation();
									String DateTime = arList.get(i).getDateTime();
									String SigName = arList.get(i)
											.getSignature();
									String PostID = arList.get(i).getPostCode();
									String DeliveryDateTime = arList.get(i)
											.getDeliveryDateTime();
									String SigCode = arList.get(i).getSigCode();
									String HexCode = arList.get(i).getHexCode();
									String PostCoord = arList.get(i).getPostGps();
									String Country = arList.get(i).getCountryId();
									String FlagRow = arList.get(i).getFlagRow();
									String Position = arList.get(i).getItemRow();

									// DateTime is stored in the 14-digit form from
									// formatDateTime16, or empty when it does not have 16
									// characters.
									TrackDbHelper
									.insertDetail(Barcode, Integer.parseInt(Position.trim()), Status,
											StatusName, Description, Location, formatDateTime16(DateTime),
											SigName, PostID, SigCode, DeliveryDateTime);
									// Delivery records use S for delivered, N for returned and an
									// empty status for any other 012 remark.
									if (Status.trim().equals("012")) { // Delivery
										String deliveryStatus = "";
										if (Description.trim().equals("Successful")
												|| Description
														.trim()
														.equals("ผู้รับได้รับเรียบร้อย")
												|| Description
														.trim()
														.equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว")) {
											deliveryStatus = "S";
										} else if (Description.trim().equals("Item returned to sender")
											|| Description.trim()
												.equals("ผู้ฝากส่งได้รับคืนสิ่งของเรียบร้อยแล้ว")) {
											deliveryStatus = "N";
										}
			
										TrackDb.insertDelivery(Barcode.trim(), 1,
												deliveryStatus, SigCode, SigName,
												HexCode);
									}
									// Delete then insert keeps one GPS row per post id and
									// country.
									TrackDb.deleteGps(PostID.trim(), Country.trim());
									TrackDb.insertGps(PostID.trim(), Country.trim(),
											PostCoord.trim());
									// Only a row flagged 1 updates the item's summary. The mapping
									// matches the list's, except that 008 gives status3 here
									// rather than status4.
									if (FlagRow.trim().equals("1")) {
										String summaryRef = "";
										if (Status.trim().equals("001")) {
											summaryRef = "status1";
										} else if (Status.trim().equals("002")) {
											summaryRef = "status2";
										} else if (Status.trim().equals("007")) {
											summaryRef = "status3";
										} else if (Status.trim().equals("008")) {
											summaryRef = "status3";
										} else if (Status.trim().equals("010")) {
											summaryRef = "status5";
										} else if (Status.trim().equals("011")) {
											summaryRef = "status6";
										} else if (Status.trim().equals("012")) {
											if (Description.trim().equals("Successful")
													|| Description.trim()
															.equals("ผู้รับได้รับเรียบร้อย")
													|| Description
															.trim()
															.equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว")
													|| Description.trim().equals("Item returned to sender")
													|| Description.trim()
															.equals("ผู้ฝากส่งได้รับคืนสิ่งของเรียบร้อยแล้ว")) {
												summaryRef = "status7";
											} else {
												summaryRef = "status8";
											}
										} else if (Status.trim().equals("013")) {
											summaryRef = "status8";
										} else if (Status.trim().equals("004")) {
											summaryRef = "status9";
										} else {
											summaryRef = "none";
										}
			
										// Summary text is "name|" or, for delivery status,
										// "name|remark"; the "|" keeps the two fields apart.
										String summaryText;
										if (StatusName.trim().equals("สถานะการนำจ่าย")
												|| StatusName.trim().equals("Delivery Status")) {
											summaryText = StatusName.trim() + "|"
													+ Description;
										} else {
											summaryText = StatusName.trim() + "|";
										}
			
										TrackDbHelper.updateItem(Barcode, summaryRef,
												summaryText, formatDateTime16(DateTime));
										TrackDb.resetItemOpt2(Barcode.trim());
										// isHide is called only when the row carries a real date,
										// not the anyType placeholder.
										if (!DateTime.trim().equals("anyType")) {
											TrackDb.isHide();
										}
									}
			
								}
							} 
						} else {
							// Nothing parsed from the answer: a failure, as in the catch below.
							messageHandler.sendEmptyMessage(1);
							messageOrder = 1;
						}
		                
	                } catch (Exception ex) {
		            	messageHandler.sendEmptyMessage(1);
		            	messageOrder = 1;
	                }

					// Views may only be touched on the main thread, so the rebuild is posted
					// there. It runs after success and after failure alike and rereads the stored
					// rows either way.
					listView.post(new Runnable() {
						@Override
						public void run() {
							TrackDatabaseHelper TrackDb = new TrackDatabaseHelper(DetailActivity.this);
							// Read from Database
							String opt3 = TrackDb.getConfigColumn("Opt3");
							scanTypeNames = TrackDb.queryDetailColumn("HistoryDetail", "SCanTypeName", trackingNumber, opt3);
							scanTypes = TrackDb.queryDetailColumn("HistoryDetail", "ScanType", trackingNumber, opt3);
							scanTypesRaw = TrackDb.queryDetailColumn("HistoryDetail", "ScanType", trackingNumber, opt3);
							scanRemarks = TrackDb.queryDetailColumn("HistoryDetail", "ScanRemark", trackingNumber, opt3);
							if (scanTypes != null) {
									int scanOrder = 0;
									for (String stage : scanTypes) {
										if (stage.trim().equals("001")) {
											scanTypes[scanOrder] = "status1";
										} else if (stage.trim().equals("002")) {
											scanTypes[scanOrder] = "status2";
										} else if (stage.trim().equals("007")) {
											scanTypes[scanOrder] = "status3";
										} else if (stage.trim().equals("008")) {
											scanTypes[scanOrder] = "status4";
										} else if (stage.trim().equals("010")) {
											scanTypes[scanOrder] = "status5";
										} else if (stage.trim().equals("011")) {
											scanTypes[scanOrder] = "status6";
										} else if (stage.trim().equals("012")) {
											if (scanRemarks[scanOrder].trim().equals("Successful")
												|| scanRemarks[scanOrder].trim().equals("ผู้รับได้รับเรียบร้อย")
												|| scanRemarks[scanOrder].trim().equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว")) {
												scanTypes[scanOrder] = "status7";
											} else {
												if (scanRemarks[scanOrder].trim().equals("Item returned to sender")
													|| scanRemarks[scanOrder].trim().equals("ผู้ฝากส่งได้รับคืนสิ่งของเรียบร้อยแล้ว")) {
													scanTypes[scanOrder] = "status7";
												} else {
													scanTypes[scanOrder] = "status8";
												}
											}
										} else if (stage.trim().equals("013")) {
											scanTypes[scanOrder] = "status8";
										} else if (stage.trim().equals("004")) {
											scanTypes[scanOrder] = "status9";
										} else {
											scanTypes[scanOrder] = "none";
										}
										scanOrder++;
									}
							}
							
							scanDateTimes = TrackDb.queryDetailColumn("HistoryDetail", "ScanDT", trackingNumber, opt3);
							
							scanLocations = TrackDb.queryDetailColumn("HistoryDetail", "ScanLocation", trackingNumber, opt3);
							postIds = TrackDb.queryDetailColumn("HistoryDetail", "PostID", trackingNumber, opt3);
							signatureNames = TrackDb.queryDetailColumn("HistoryDetail", "SigName", trackingNumber, opt3);
							deliveryDateTimes = TrackDb.queryDetailColumn("HistoryDetail", "DeliveryDateTime", trackingNumber, opt3);
							// Reset, then only the first row decides: a not-found marker there
							// sets it again. loadItemDetails checks every row instead.
							notFound = false;
							if (scanTypeNames != null) {
								if (scanTypeNames[0].trim()
										.equals("ไม่พบข้อมูล")
										|| scanTypeNames[0].trim()
												.toUpperCase()
												.equals("NOT FOUND")) {
									notFound = true;
								}
								if (notFound == false) {
									// From API 12 the menu is rebuilt so that the map and share
									// items, left out while the item was not found, come back,
									// with titles recoloured white.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && optionsMenu != null) {
										optionsMenu.clear();
										addMenuItems(optionsMenu);
										if (optionsMenu != null) {
											for (int i = 0; i < optionsMenu.size(); i++) {
												MenuItem theItem = optionsMenu.getItem(i);
												SpannableString s = new SpannableString(optionsMenu.getItem(i).getTitle().toString());
												s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(),0);
												theItem.setTitle(s);
											}
											MenuItem get = optionsMenu.findItem(2);
											if (get != null) {
												get.setVisible(true);
											}
											MenuItem get2 = optionsMenu.findItem(3);
											if (get2 != null) {
												get2.setVisible(true);
											}
										}
									}
								}
								// Same delivery-status substitution as in loadItemDetails, so the
								// click listener's reference test works on the new arrays.
								int scanOrder = 0;
								for (String stage : scanTypeNames) {
									if (stage.trim().equals("สถานะการนำจ่าย")
										|| stage.trim().equals("Delivery Status")) {
										if (!deliveryDateTimes[scanOrder].trim().equals("")) {
											scanDateTimes[scanOrder] = deliveryDateTimes[scanOrder].trim();
										}
										scanTypeNames[scanOrder] = scanRemarks[scanOrder].toString();
									}
									scanOrder++;
								}
								ResultAdapter resultAdapter = new ResultAdapter(
										DetailActivity.this, scanTypes,
										scanTypeNames, scanDateTimes, scanLocations, 
										scanTypesRaw, null, null, 2, language, getScreenWidth(getApplicationContext()));
								listView.setAdapter(resultAdapter);
		
								// Offsets are taken from the new adapter so signature lookups
								// match the rebuilt rows.
								rowOffsets = resultAdapter.getSequence();
								
								listView = (ListView) findViewById(R.id.list);
								if (opt3.equals("1")) {
									listView.setSelection(listView.getCount() - 1);
								}
								
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView parent, View view, int position, long id) {
										String typeName;
										String SigName;
		    	        				String DeliveryDateTime;
		    	        				String remark;
		    	        				SigName = signatureNames[position].toString();
		    	        				DeliveryDateTime = deliveryDateTimes[position].toString();
		    	        				typeName = scanTypeNames[position].toString();
		    	        				remark = scanRemarks[position].toString();
		    	        				if (typeName == remark) {
		    	        					if (remark.trim().equals("Successful")
		    	        							|| remark.trim().equals("ผู้รับได้รับเรียบร้อย")
		    	        							|| remark.trim().equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว")) {
		    	        						showDeliveryDialog(1, remark.replace("\r\n", ""), SigName, DeliveryDateTime, position);
		    	        					} else if (remark.trim().equals("Item returned to sender")
		    	        			        		|| remark.trim().equals("ผู้ฝากส่งได้รับคืนสิ่งของเรียบร้อยแล้ว")) {
	    	    	    						showDeliveryDialog(1, remark.replace("\r\n", ""), SigName, DeliveryDateTime, position);
		    	        					} else {
		    	        						showDeliveryDialog(2, remark.replace("\r\n", ""), SigName, DeliveryDateTime, position);
		    	        					}
		    	        				}
		    	        				if (typeName.trim().equals("หมายเหตุ")
		            							|| typeName.trim().toUpperCase().equals("UTILITY")) {
		            						showUtilityDialog(2, remark.replace("\r\n", ""));
		            					}
			    	        		}
								});
							}
						}
					});

	            	// These steps run on the worker thread right after posting, without waiting
	            	// for the list rebuild to run.
	            	refreshing = false;
	            	TrackDatabaseHelper TrackDb = new TrackDatabaseHelper(DetailActivity.this);
	            	TrackDb.setRun(false);
		            // After a failure, message 1 was already sent, so message 3 only repeats the
		            // shared cleanup; after success the item's count is reset and message 0 shows
		            // the success toast.
		            if (messageOrder != 0) {
		        		messageHandler.sendEmptyMessage(3);
		        	} else {
		        		TrackDb.resetItemOpt2(trackingNumber.trim());
		        		messageHandler.sendEmptyMessage(0);
		        	}
		        	setScreenOrientation(false);
		            return null;

        		} catch (Exception e) {
        			e.printStackTrace();
        			return null;
        		}
	        }
			
	        // Called from onPostExecute on the main thread; stops the pull-to-refresh spinner
	        // whether the refresh failed or not.
	        protected void onPostExecuteResult(Void result)
	        {
	        	super.onPostExecute(result);
	            // end the pull-to-refresh state
	            if (pullToRefresher != null) {
	            	pullToRefresher.setRefreshComplete();
	            }
	        }
			
			
            // execute passes a zero-length Void[] as the whole varargs array, so the cast to
            // Void[] succeeds.
            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground((Void[])params);

            }
            @Override
            protected void onPostExecute(Object result) {
                onPostExecuteResult((Void)result);
            }
 
        }.execute(new Void[0]);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleMenuItem(item);
	}

	/**
	 * Dispatches by the ids from addMenuItems and returns true when the item was handled. Update
	 * while a refresh runs matches no branch and returns false, as does any unknown id.
	 */
	private boolean handleMenuItem(MenuItem item) {
		if (item.getItemId() == 0 && !refreshing) {
			// With an empty list nothing starts, but the tap still counts as handled.
			if (listView.getCount() > 0) {
				pullToRefresher.setRefreshing(true);
				onRefreshStarted(listView);
			}
			return true;
        } else if (item.getItemId() == 1) {
        	Intent intent = new Intent(getApplicationContext(), MainActivitySlide.class);
    		startActivity(intent);
			return true;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && item.getItemId() == 2) {
			// The map screen gets the tracking number through the Key_GPS extra.
			Intent intent = new Intent(getApplicationContext(), MapV2Activity.class);
			intent.putExtra("Key_GPS", trackingNumber.trim());
			startActivity(intent);
			return true;
		} else if (item.getItemId() == 3) {
            return shareTracking();
		} else if (item.getItemId() == 4) {

            // Copy link: the status link built from the number and item name goes to the
            // clipboard, using the older text clipboard below API 11.
            String url = "http://status.parcels.example/RLink?id=" + trackingNumber.trim() + "&name=" + trackingName.trim();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(url);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Clip", url);
                clipboard.setPrimaryClip(clip);
            }

            Context context = getApplicationContext();
            CharSequence text = "Copied to Clipboard";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

            return true;

        }
		return false;
	}

	/**
	 * Shares a text summary of the newest row, plus a screenshot of the list when one was made,
	 * through a chooser limited to a fixed set of packages. Returns false when permission is still
	 * pending, when there are no rows, or on any failure.
	 */
	private boolean shareTracking(){

		// From API 23 the screenshot file needs runtime storage permission; without it the request
		// is made and false is returned, and onRequestPermissionsResult calls this method again if
		// the user grants it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestStoragePermission();
                return false;
			}
		}

		String typeName;
		String SigName;
		String DeliveryDateTime;
		String remark;
		String Location;
		String ScanDT;

		setTitle(trackingNumber.trim());

		// With no rows there is nothing to share.
		if (scanTypesRaw.length <= 0) {
			return false;
		}

		try {
	        // The newest row is the first one when Opt3 is "0" (newest first), else the last.
	        int newest = new TrackDatabaseHelper(this).getConfigColumn("Opt3").equals("0") ? 0 : scanTypesRaw.length - 1;
	        String scanType = scanTypesRaw[newest].toString();
	        typeName = scanTypeNames[newest].toString();
			ScanDT = scanDateTimes[newest].toString();
	        SigName = signatureNames[newest].toString();
			DeliveryDateTime = deliveryDateTimes[newest].toString();
	        Location = scanLocations[newest].toString();
	        remark = scanRemarks[newest].toString();
	        String deliveryDate = DeliveryDateTime;
	        String deliveryTime = "";
			
			// Same "date time" split as in showDeliveryDialog; a value without a space stays as it
			// is and the time stays blank.
			final String deliveryPart[] = DeliveryDateTime.trim().split(" ");
			if (deliveryPart.length > 1) {
				deliveryDate = formatDateTime14(formatShortDate(deliveryPart[0]));
				if (language.equals("TH")) {
					deliveryTime = deliveryPart[1].trim() + " น.";
				} else {
					deliveryTime = deliveryPart[1].trim();
				}
			}

			// A not-found item shares nothing, yet the method still returns true.
			if (!typeName.trim().equals("ไม่พบข้อมูล")
				&& !typeName.trim().toUpperCase().equals("NOT FOUND")) {
				
				// Clearing Cache
				String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				// Any earlier screenshot is deleted first; a failed delete is ignored.
				try {
					File trackingFile = new File(extStorageDirectory, "tracking.jpg");
					if (trackingFile.exists()) {
						trackingFile.delete();
					}
				} catch (Exception e) {
					// Do Nothing
				}
				
				Bitmap bitmap = null;

				// Lists longer than 50 rows are shared without a screenshot.
				if (listView.getCount() <= 50) {
					bitmap = captureListView(listView, getString(R.string.res_f2_msg_delivery_header) + " " + trackingNumber);
				}
				
				File trackingFile = null;
				if (bitmap != null) {
					trackingFile = new File(extStorageDirectory, "tracking.jpg");
					// JPEG at quality 100; when compress reports false or writing throws, bitmap
					// becomes null so the file is not attached.
					try (FileOutputStream fos = new FileOutputStream(trackingFile)) {
						if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
							bitmap = null;
						}
						fos.flush();
					} catch (Exception e) {
						// A file written only in part is not attached.
						bitmap = null;
					}
				}

				String messageTracking;
				messageTracking = getString(R.string.res_f2_msg_delivery_tv8)
						+ " " + trackingNumber + "\r\n";
				messageTracking = messageTracking + "==================== " + "\r\n";
				// Three layouts of the text: delivery rows (012) give status, location, date, time
				// and, for delivered or returned remarks, the signer; 013 rows add the remark in
				// parentheses when present; all others give status, location and scan date.
				if (scanType.trim().equals("012")) {
					messageTracking = messageTracking
							+ getString(R.string.res_f2_msg_delivery_tv7)
							+ typeName.replace("\r\n", "") + "\r\n";
					messageTracking = messageTracking
							+ getString(R.string.res_f2_msg_delivery_tv6)
							+ Location.replace("\r\n", "") + "\r\n";
					messageTracking = messageTracking
							+ getString(R.string.res_f2_msg_delivery_tv9)
							+ " " + deliveryDate + "\r\n";
					messageTracking = messageTracking
							+ getString(R.string.res_f2_msg_delivery_tv10)
							+ " " + deliveryTime + "\r\n";

					if (typeName.trim().equals("Successful")
							|| typeName.trim().equals("ผู้รับได้รับเรียบร้อย")
							|| typeName.trim().equals("ผู้รับได้รับสิ่งของเรียบร้อยแล้ว")) {
						messageTracking = messageTracking
								+ getString(R.string.res_f2_msg_delivery_tv1)
								+ SigName + "\r\n";
					} else if (typeName.trim().equals("Item returned to sender")
			        		|| typeName.trim().equals("ผู้ฝากส่งได้รับคืนสิ่งของเรียบร้อยแล้ว")) {
						messageTracking = messageTracking
								+ getString(R.string.res_f2_msg_delivery_tv1)
								+ SigName + "\r\n";
					}
	
				} else if (scanType.trim().equals("013")) {
					if (remark.trim().equals("")) {
						messageTracking = messageTracking
								+ getString(R.string.res_f2_msg_delivery_tv7)
								+ typeName.replace("\r\n", "") + "\r\n";
					} else {
						messageTracking = messageTracking
								+ getString(R.string.res_f2_msg_delivery_tv7)
								+ typeName.replace("\r\n", "") + " ("
								+ remark.trim() + ")\r\n";
					}
					messageTracking = messageTracking
							+ getString(R.string.res_f2_msg_delivery_tv6)
							+ Location.replace("\r\n", "") + "\r\n";
					messageTracking = messageTracking
							+ getString(R.string.res_f2_msg_delivery_tv5)
							+ formatDateTime14(ScanDT) + "\r\n";
				} else {
	
					messageTracking = messageTracking
							+ getString(R.string.res_f2_msg_delivery_tv7)
							+ typeName.replace("\r\n", "") + "\r\n";
					messageTracking = messageTracking
							+ getString(R.string.res_f2_msg_delivery_tv6)
							+ Location.replace("\r\n", "") + "\r\n";
					messageTracking = messageTracking
							+ getString(R.string.res_f2_msg_delivery_tv5)
							+ formatDateTime14(ScanDT) + "\r\n";
	
				}
	
				messageTracking = messageTracking + "\r\n";
				
				messageTracking = messageTracking + "Tracking: http://status.parcels.example/RLink?id=" + trackingNumber.trim() + "&name=" + trackingName.trim() + " \r\n";
				
				messageTracking = messageTracking + "\r\n";
				
				// Share targets are the activities that accept plain-text ACTION_SEND, kept only
				// for a fixed list of package names: some get the text with the screenshot as an
				// image stream, some get text only, and one gets the screenshot only when there is
				// one. Every other package is skipped.
				List<Intent> targetedShareIntents = new ArrayList<Intent>();  
				Intent share = new Intent(Intent.ACTION_SEND);  
				share.setType("text/plain");  
				List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);  
				if (!resInfo.isEmpty()){  
				for (ResolveInfo info : resInfo) {  
					Intent targetedShare;
					String mPackage = info.activityInfo.packageName;
					if(mPackage.equals("com.google.android.talk") 
							|| mPackage.equals("com.google.android.apps.plus") 
							|| mPackage.equals("com.google.android.gm") 
							|| mPackage.equals("jp.naver.line.android") 
							|| mPackage.equals("com.twitter.android")){
						targetedShare = new Intent(Intent.ACTION_SEND);  
						targetedShare.setType("image/jpeg");
						targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, messageTracking);  
						if (bitmap != null) {
						    targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + extStorageDirectory + "/tracking.jpg"));
						}
						targetedShare.setPackage(mPackage);
					}
					else if(mPackage.equals("com.android.mms") || mPackage.equals("com.whatsapp")){
						targetedShare = new Intent(Intent.ACTION_SEND);
						targetedShare.setType("text/plain");
						targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, messageTracking);
						targetedShare.setPackage(mPackage);  
					}
					else if (mPackage.equals("com.facebook.katana")){
						if (bitmap != null) {
							targetedShare = new Intent(Intent.ACTION_SEND);
				            targetedShare.setType("image/jpeg");
							targetedShare.putExtra(Intent.EXTRA_TITLE, "Status Tracking : " + trackingNumber);
							targetedShare.putExtra(Intent.EXTRA_SUBJECT, messageTracking);
					        targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + extStorageDirectory + "/tracking.jpg"));
							targetedShare.setPackage(mPackage); 
						} else {
							continue;
						}
					}
					else {
						continue;
					}
					targetedShareIntents.add(targetedShare);  
					}  

					// The first kept intent becomes the chooser's main target and the rest are
					// offered as initial intents. With no kept intent, remove(0) throws and the
					// catch makes the method return false.
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share tracking to..");  
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));  
					startActivity(chooserIntent);  
				}
			}
			return true;
			
		} catch (Exception e) {
			
		}
		return false;
	}

	/**
	 * Resizes to a fixed target with a scale matrix. With small false: placeholder 373 x 200,
	 * otherwise 600 x 240 for widths above 250 and 372 x 200 below. With small true: 175 x 96,
	 * except non-placeholder images wider than 250 get 240 x 96. Example: a 300 x 120 signature,
	 * not small, scales by 2 on both axes to 600 x 240.
	 */
	public Bitmap scaleSignature(Bitmap bitmap, boolean small, boolean placeholder) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = 175;
		int newHeight = 96;
		if (small == false) {
			if (placeholder == true) {
				newWidth = 373;
				newHeight = 200;
			} else {
				if (width > 250) {
					newWidth = 600;
					newHeight = 240;
				} else if (width > 250) {
					newWidth = 0;
					newHeight = 0;
				} else { 
					newWidth = 372;
					newHeight = 200;
				}
			}
		} else {
			if (placeholder == false) {
				if (width > 250) {
					newWidth = 240;
				} else if (width > 250) {
					newWidth = 0;
					newHeight = 0;
				}
			}
		}
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		return resizeBitmap;
	}
	
	/**
	 * Builds one tall bitmap of the list for sharing: a header strip the size of the first row,
	 * filled with the header drawable and captioned with text, then each row taken from its own
	 * drawing cache. Returns null on any exception.
	 */
	public Bitmap captureListView(ListView listView, String text) {
		try {
			ListAdapter adapter = listView.getAdapter();
			int itemscount = adapter.getCount();
			int allItemsHeight = 0;
			List<Bitmap> bmps = new ArrayList<Bitmap>();
			/* Measure header code */
			View item = adapter.getView(0, null, listView);
			// Rows are measured at the list's exact width with free height, so each reports its
			// natural height.
			item.measure(MeasureSpec.makeMeasureSpec(listView.getWidth(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			Bitmap bmp = Bitmap.createBitmap(item.getMeasuredWidth(),
					item.getMeasuredHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			Drawable header = getResources().getDrawable(R.layout.header_gradient);
			header.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			header.draw(canvas);
			Bitmap goodBmp = drawCaption(bmp, text);
			bmps.add(goodBmp);
			allItemsHeight += item.getMeasuredHeight();
			/* Measure header code */
			for (int i = 0; i < itemscount; i++) {
				item = adapter.getView(i, null, listView);
				item.measure(MeasureSpec.makeMeasureSpec(listView.getWidth(),
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED));
				// Layout must come before buildDrawingCache, which draws the view at its laid-out
				// size.
				item.layout(0, 0, item.getMeasuredWidth(),
						item.getMeasuredHeight());
				item.setDrawingCacheEnabled(true);
				item.buildDrawingCache();
				bmps.add(item.getDrawingCache());
				allItemsHeight += item.getMeasuredHeight();
			}
			Bitmap bigBitmap = Bitmap.createBitmap(listView.getMeasuredWidth(),
					allItemsHeight, Bitmap.Config.ARGB_8888);
			Canvas bigCanvas = new Canvas(bigBitmap);
			Paint paint = new Paint();
			int iHeight = 0;
			// Strips are stacked in order; each is drawn 10 px below its running offset and
			// recycled right after drawing, so the list of strips cannot be reused afterwards.
			for (int i = 0; i < bmps.size(); i++) {
				Bitmap bmp2 = bmps.get(i);
				bigCanvas.drawBitmap(bmp2, 0, iHeight + 10, paint);
				iHeight += bmp2.getHeight();
				bmp2.recycle();
				bmp2 = null;
			}
			return bigBitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns str with c inserted before index pos: insertChar("abcd", '-', 2) gives "ab-cd". pos
	 * must lie between 0 and the length, or substring throws.
	 */
	public String insertChar(String str, char c, int pos) {
		return str.substring(0, pos) + c
				+ str.substring(pos, str.length());
	}

	/**
	 * Parses the service's Item elements into TrackingItem objects, or returns null when parsing
	 * fails. The fragment is wrapped in an Items root so several Item siblings form one document.
	 * The last known start tag decides which field the next non-blank text fills, and an item is
	 * added to the list when its Item end tag is reached.
	 */
	public ArrayList<TrackingItem> parseItems(String xml) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader("<Items>" + xml + "</Items>"));
			int eventType = xpp.getEventType();
			ArrayList<TrackingItem> items = new ArrayList<TrackingItem>();
			String type = "";
			TrackingItem trackingItem = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xpp.getName();
				if (eventType == XmlPullParser.START_TAG) {
					// The root start clears the list, so collection begins empty.
					if (name.equals("Items")) {
						items.clear();
					} else if (name.equals("Item")) {
						trackingItem = new TrackingItem();
					} else if (name.equals("Barcode")) {
						type = "Barcode";
					} else if (name.equals("CountryID")) {
						type = "CountryID";
					} else if (name.equals("DateTime")) {
						type = "DateTime";
					} else if (name.equals("DeliveryDateTime")) {
						type = "DeliveryDateTime";
					} else if (name.equals("Description")) {
						type = "Description";
					} else if (name.equals("FlagRow")) {
						type = "FlagRow";
					} else if (name.equals("ItemRow")) {
						type = "ItemRow";
					} else if (name.equals("Location")) {
						type = "Location";
					} else if (name.equals("PostCode")) {
						type = "PostCode";
					} else if (name.equals("PostGPS")) {
						type = "PostGPS";
					} else if (name.equals("SigCode")) {
						type = "SigCode";
					} else if (name.equals("HexCode")) {
						type = "HexCode";
					} else if (name.equals("Signature")) {
						type = "Signature";
					} else if (name.equals("Status")) {
						type = "Status";
					} else if (name.equals("StatusName")) {
						type = "StatusName";
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (name.equals("Item")) {
						items.add(trackingItem);
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Whitespace-only text, such as indentation between tags, is skipped so it
					// never overwrites a field; text inside an unknown tag goes to the field of
					// the last known tag, since type is never reset.
					if (!xpp.getText().trim().equals("")) {
						if (type.equals("Barcode")) {
							trackingItem.setBarcode(xpp.getText());
						}
						if (type.equals("CountryID")) {
							trackingItem.setCountryId(xpp.getText());
						}
						if (type.equals("DateTime")) {
							trackingItem.setDateTime(xpp.getText());
						}
						if (type.equals("DeliveryDateTime")) {
							trackingItem.setDeliveryDateTime(xpp.getText());
						}
						if (type.equals("Description")) {
							trackingItem.setDescription(xpp.getText());
						}
						if (type.equals("FlagRow")) {
							trackingItem.setFlagRow(xpp.getText());
						}
						if (type.equals("ItemRow")) {
							trackingItem.setItemRow(xpp.getText());
						}
						if (type.equals("Location")) {
							trackingItem.setLocation(xpp.getText());
						}
						if (type.equals("PostCode")) {
							trackingItem.setPostCode(xpp.getText());
						}
						if (type.equals("PostGPS")) {
							trackingItem.setPostGps(xpp.getText());
						}
						if (type.equals("SigCode")) {
							trackingItem.setSigCode(xpp.getText());
						}
						if (type.equals("HexCode")) {
							trackingItem.setHexCode(xpp.getText());
						}
						if (type.equals("Signature")) {
							trackingItem.setSignature(xpp.getText());
						}
						if (type.equals("Status")) {
							trackingItem.setStatus(xpp.getText());
						}
						if (type.equals("StatusName")) {
							trackingItem.setStatusName(xpp.getText());
						}
					}
				}
				eventType = xpp.next();
			}
			return items;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Holds one parsed history row as strings. Every field starts as an empty string, so tags
	 * missing from an Item read as "" and the refresh loop's trim() calls get a string, not null.
	 * Being a non-static inner class, each instance keeps a reference to the activity.
	 */
	public class TrackingItem {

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
			return barcode;
		}

		public void setBarcode(String barcode) {
			this.barcode = barcode;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getStatusName() {
			return statusName;
		}

		public void setStatusName(String statusName) {
			this.statusName = statusName;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getDateTime() {
			return dateTime;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getDeliveryDateTime() {
			return deliveryDateTime;
		}

		public void setDeliveryDateTime(String deliveryDateTime) {
			this.deliveryDateTime = deliveryDateTime;
		}

		public String getPostCode() {
			return postCode;
		}

		public void setPostCode(String postCode) {
			this.postCode = postCode;
		}

		public String getSigCode() {
			return sigCode;
		}
		
		public void setSigCode(String sigCode) {
			this.sigCode = sigCode;
		}
		
		public String getHexCode() {
			return hexCode;
		}

		public void setHexCode(String hexCode) {
			this.hexCode = hexCode;
		}

		public String getPostGps() {
			return postGps;
		}

		public void setPostGps(String postGps) {
			this.postGps = postGps;
		}

		public String getCountryId() {
			return countryId;
		}

		public void setCountryId(String countryId) {
			this.countryId = countryId;
		}

		public String getItemRow() {
			return itemRow;
		}

		public void setItemRow(String itemRow) {
			this.itemRow = itemRow;
		}

		public String getFlagRow() {
			return flagRow;
		}

		public void setFlagRow(String flagRow) {
			this.flagRow = flagRow;
		}

	}

	/**
	 * Shows the notice popup from its own layout: the utility text when countUtility is 1,
	 * followed by the customs text with a link when customsNotice is 1, each in the current
	 * language. The texts are HTML rendered through Html.fromHtml, and LinkMovementMethod makes
	 * the anchor open on tap.
	 */
	public void showPopup(int countUtility, int customsNotice) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DetailActivity.this);
		LayoutInflater inflater = (LayoutInflater)DetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  View dialogView = inflater.inflate(R.layout.activity_popup, null);

		final ImageButton closeButton = (ImageButton)dialogView.findViewById(R.id.ib_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		        	popupDialog.dismiss();
		        }
		});
		TextView myTextView = (TextView)dialogView.findViewById(R.id.tvDelivery);
		myTextView.setMovementMethod(LinkMovementMethod.getInstance());
		myTextView.setTextColor(Color.WHITE);
		String myTextValue = "";
		if (countUtility == 1) {
			if (language.trim().toUpperCase().equals("TH")) {
				myTextValue = "กรณีสถานะการนำจ่าย <b><font color='#808080'>"
						+ "ออกใบแจ้ง, จ่าหน้าไม่ชัดเจน, ไม่มีผู้รับตามจ่าหน้า"
						+ "</font></b>" + "<br>"
						+ "ให้ติดต่อ ที่ทำการไปรษณีย์ปลายทาง" + "<br>" + "<br>";
			} else {
				myTextValue = "Delivery Status <b><font color='#808080'>"
						+ "Carded, Address not clear, No Recipient"
						+ "</font></b>" + "<br>"
						+ "Please contact destination post office." + "<br>"
						+ "<br>";
			}
		}
		if (customsNotice == 1) {
			if (language.trim().toUpperCase().equals("TH")) {
				myTextValue = myTextValue
						+ "<b><font color='#808080'>สถานะส่งศุลกากร</font>, ลูกค้าสามารถตรวจสอบรายละเอียด ตามลิงก์นี้. <a href='http://e-tracking.customs.go.th'> คลิก </a></b>";
			} else {
				myTextValue = myTextValue
						+ "<b><font color='#808080'>To Customs Status</font>, Customers can check the details in this link. <a href='http://e-tracking.customs.go.th'> Click </a></b>";
			}
		}
		myTextView.setText(Html.fromHtml(myTextValue));
		   
	    dialogBuilder.setView(dialogView);
		// show() returns the dialog, which the close button later dismisses through popupDialog.
		popupDialog = dialogBuilder.show();

	}

	/**
	 * Sets language from the first stored language, EN or TH, with anything else treated as TH;
	 * when nothing is stored, TH is written to the config table. The chosen locale becomes the JVM
	 * default and is pushed into the base context's resources, so later getString calls use it.
	 */
	private void applyLocale() {

		TrackDatabaseHelper TrackDb = new TrackDatabaseHelper(DetailActivity.this);
		String[] langs = TrackDb.getLangs();
		Locale myLocale = new Locale("th", "TH", "TH");
		if (langs != null) {
			if (langs[0].toUpperCase().trim().equals("EN")) {
				language = "EN";
				myLocale = new Locale("en", "US");
			} else if (langs[0].toUpperCase().trim().equals("TH")) {
				language = "TH";
				myLocale = new Locale("th", "TH", "TH");
			} else {
				language = "TH";
				myLocale = new Locale("th", "TH", "TH");
			}
		} else {
			language = "TH";
			TrackDb.insertConfig("TH");
			myLocale = new Locale("th", "TH", "TH");
		}

		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * True when an active network exists and is connected or connecting; the failure toast uses it
	 * to tell a missing connection from a failed request.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * From API 21 the action bar turns dark grey and the status bar black. The items are then
	 * added, the menu is kept in optionsMenu and the view factory installed; titles turn white,
	 * and the map and share items show only while the list has rows.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        getActionBar().setBackgroundDrawable(new ColorDrawable(Color
	                .parseColor("#2E2E2E")));

	        Window window = getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(Color.BLACK);
		}
		addMenuItems(menu);
		optionsMenu = menu;
        installViewFactory();
		if (optionsMenu != null) {
			if (listView.getCount() > 0) {
				for (int i = 0; i < optionsMenu.size(); i++) {
					MenuItem theItem = optionsMenu.getItem(i);
					SpannableString s = new SpannableString(optionsMenu.getItem(i).getTitle().toString());
					s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(),0);
					theItem.setTitle(s);
				}
				MenuItem get = optionsMenu.findItem(2);
				if (get != null) {
					get.setVisible(true);
				}
				MenuItem get2 = optionsMenu.findItem(3);
				if (get2 != null) {
					get2.setVisible(true);
				}
			} else {
				MenuItem get = optionsMenu.findItem(2);
				if (get != null) {
					get.setVisible(false);
				}
				MenuItem get2 = optionsMenu.findItem(3);
				if (get2 != null) {
					get2.setVisible(false);
				}
			}
		}
		return true;
	}


	/**
	 * Installs a layout-inflater factory that creates only the legacy icon menu item view, by
	 * reflection through the cached static class and constructor; every other view name, and any
	 * reflection failure, returns null so normal inflation goes on.
	 */
	protected void installViewFactory() {
	    // Give legacy icon menu items a black background and white text.
	    getLayoutInflater().setFactory(new LayoutInflater.Factory() {
	      public View onCreateView(String name, Context ctx, AttributeSet attrs) {
	        
	        if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
	          
	          if (factoryViewClass == null) {
	            try {
	              factoryViewClass = getClassLoader().loadClass(name);
	            } catch (ClassNotFoundException cnf) {
	              return null;
	            }
	          }
	          
	          if (factoryViewClass == null) {
	            return null;
	          }
	          
	          if (factoryViewConstructor == null) {
	            try {
	              factoryViewConstructor = factoryViewClass.getConstructor(viewConstructorArgTypes);
	            } catch (SecurityException e) {
	              return null;
	            } catch (NoSuchMethodException e) {
	              return null;
	            }                      
	          }
	          
	          if (factoryViewConstructor == null) {
	            return null;
	          }
	                
	          View view = null;
	          try {
	            Object[] constructorArgs = new Object[2];
	            constructorArgs[0] = ctx;
	            constructorArgs[1] = attrs;
	            view = (View) factoryViewConstructor.newInstance(constructorArgs);
	          } catch (IllegalArgumentException e) {
	            return null;
	          } catch (InstantiationException e) {
	            return null;
	          } catch (IllegalAccessException e) {
	            return null;
	          } catch (InvocationTargetException e) {
	            return null;
	          }

	          if (view == null) {
	  	        return null;
	  	      }
	          final View finalView = view;
	          // The colours are set in a posted Runnable, so they are applied after the inflater
	          // has returned the view. A view that is not a TextView keeps its default text
	          // colour.
	          new Handler().post(new Runnable() {

	  		        @Override
	  		        public void run() {
	  		        	finalView.setBackgroundColor(Color.BLACK);
	  		        	try {
	  		        		  ((TextView) finalView).setTextColor(Color.WHITE);
	  		        	} catch (ClassCastException ex) {
	  		        		
	  		        	}
	  		             
	  		        }
	  		     });
	          return finalView;
	        }
	        
	        return null;          
	      }
	    });
	  }
	
	
	/**
	 * Sets the list height to the screen height minus the rows' total height. Example: a 1920 px
	 * screen and one 200 px placeholder row give 1720 px. Used for the no-data case; a null
	 * adapter leaves the height unchanged.
	 */
	public void fitListViewRemaining(ListView myListView) {
		try {
			ListAdapter myListAdapter = myListView.getAdapter();
			int screenHeight = DetailActivity.getScreenHeight(getApplicationContext());
			if (myListAdapter == null) {
				return;
			}
			// get listview height
			int totalHeight = 0;
			int adapterCount = myListAdapter.getCount();
			int rowWidth =  MeasureSpec.makeMeasureSpec(myListView.getWidth(),
							MeasureSpec.AT_MOST);
			for (int size = 0; size < adapterCount; size++) {
				View listItem = myListAdapter.getView(size, null, myListView);
				listItem.measure(rowWidth, MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Change Height of ListView
			ViewGroup.LayoutParams params = myListView.getLayoutParams();  
			
			params.height = screenHeight - totalHeight;
			
			myListView.setLayoutParams(params);
			myListView.requestLayout();
		} catch (ClassCastException e) {
		}
	}

	/**
	 * Returns true when storage write permission is already granted or the API is below 23;
	 * otherwise asks for it with request code 1 and returns false, the answer arriving in
	 * onRequestPermissionsResult.
	 */
	public boolean requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1);
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any request code is accepted; when the first permission is granted the share is retried,
		// and a denial does nothing.
		if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
			shareTracking();
		}

	}

	/**
	 * Reloads credentials, addresses, limits, rates and the key into the CommonUtilities statics
	 * on every resume, so the values are current whenever the screen comes back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			CommonUtilities.Register();

			CommonUtilities commonUtilities = new CommonUtilities();
			CommonUtilities.KeyHeader = DetailActivity.toHexString(commonUtilities.getKeyHeader());

			CommonUtilities.UserID = new String(commonUtilities.getKeyRef("UserName"), "UTF-8");
			CommonUtilities.UserPass = new String(commonUtilities.getKeyData(), "UTF-8");
			CommonUtilities.SENDER_ID = new String(commonUtilities.getKeyRef("GMCSenderID"), "UTF-8");
			CommonUtilities.SERVER_URL = new String(commonUtilities.getKeyRef("SERVERURL"), "UTF-8");
			CommonUtilities.SERVICES_URL = new String(commonUtilities.getKeyRef("URLWebServices"), "UTF-8");

			CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");

			CommonUtilities.limitAddCount = Integer.parseInt(new String(commonUtilities.getKeyRef("LimitAddCount"), "UTF-8"));
			CommonUtilities.RateF = Integer.parseInt(new String(commonUtilities.getKeyRef("RateF"), "UTF-8"));
			CommonUtilities.RateA = Integer.parseInt(new String(commonUtilities.getKeyRef("RateA"), "UTF-8"));
			CommonUtilities.RateB = Integer.parseInt(new String(commonUtilities.getKeyRef("RateB"), "UTF-8"));

			CommonUtilities.base64EncodedKey = new String(commonUtilities.getKeyRef("Base64EncodedPublicKey"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


}
