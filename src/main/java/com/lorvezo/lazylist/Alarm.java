/*
 * Runs as an alarm-driven broadcast receiver that checks in with a SOAP web service, downloads
 * message-board entries, stores them through TrackDatabaseHelper and posts a grouped notification.
 * onReceive takes a partial wake lock and calls goAsync, applies the stored language, fills the
 * shared CommonUtilities credentials if they are empty, then checks isUpdateDue. When an update is
 * due it queues RegisterTask (only if there are recent items) and then MessageBoardTask.
 * MessageBoardTask parses the reply with parseMessages, saves the entries, calls showNotification
 * and finally releases the lock and the pending broadcast. When no update is due, both are
 * released at once.
 */
package com.lorvezo.lazylist;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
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

public class Alarm extends BroadcastReceiver {
	private boolean active;
	private static String registerSoapAction = "http://tempuri.org/SmartPhoneUpdateRegister";
	private static String registerMethodName = "SmartPhoneUpdateRegister";
	private static String registerNamespace = "http://tempuri.org/";
	private static String messageBoardSoapAction = "http://tempuri.org/MessageBoard";
	private static String messageBoardMethodName = "MessageBoard";
	private static String messageBoardNamespace = "http://tempuri.org/";
	public Context context;
	// Held from onReceive until the last network task is done.
	private PowerManager.WakeLock wl;
	/**
	 * Returned by goAsync in onReceive so the broadcast stays alive while the background tasks
	 * run; finish must be called exactly once on each path.
	 */
	private PendingResult pendingResult;
	/**
	 * Static, so it outlives each receiver instance for as long as the process lives. Each entry
	 * is "id|msgNo|title|dd/MM/yyyy,HH:mm", and showNotification adds one line per post and reads
	 * them all back.
	 */
	public static List<String> notificationHistory = new ArrayList<String>();
	/**
	 * Set by applyLanguage to "EN" or "TH" and sent as the lang property by MessageBoardTask.
	 */
	private String language = "TH";
	/**
	 * Five minutes, passed as the HTTP timeout to both SOAP transports.
	 */
	int timeoutMillis = 300000;
	
	/**
	 * Ignores both arguments and always gives the same drawable, which showNotification decodes as
	 * the large icon.
	 */
	private static int getNewsIcon(String msgImage,String msgContent) {
		return R.drawable.news_icon; 
	}
    
    /**
     * Gives two lowercase hex digits per byte, so one byte of value 5 becomes "05" and one of
     * value -1 becomes "ff"; a null or empty array gives null, not "".
     */
    private static String toHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
               // Masking with 0xFF turns a negative signed byte into its unsigned value from 0 to
               // 255 before it is formatted.
               int value = (bytes[i] & 0xFF);
               // Values below 16 format as a single digit, so the leading zero keeps every byte
               // exactly two characters wide.
               if(value < 0x10) buf.append("0");       
               buf.append(Long.toHexString(value));
        }
        return buf.toString();
    }
    
	public Alarm() {
		active = false;
		language = "TH";
	}
	
	/**
	 * Needs this.context to be set first, which onReceive does before calling it. Only the first
	 * stored language is read: "EN" in any case or padding selects en_US, and any other value
	 * falls back to Thai.
	 */
	private void applyLanguage(){
		
		TrackDatabaseHelper dtb = new TrackDatabaseHelper(this.context);
		Locale myLocale = null;
		String[] langs = dtb.getLangs();
		
		myLocale = new Locale("th", "TH", "TH");
		
		if(langs != null) {
			if(langs[0].toUpperCase().trim().equals("EN")) {
				language = "EN";
				myLocale = new Locale("en", "US");
			} else if(langs[0].toUpperCase().trim().equals("TH")) {
				language = "TH";
				myLocale = new Locale("th", "TH", "TH");
			} else {
				language = "TH";
				myLocale = new Locale("th", "TH", "TH");
			}
		} else {
			// When nothing is stored yet, "TH" is written so later runs find a configured
			// language.
			language = "TH";
			dtb.insertConfig("TH");	
			myLocale = new Locale("th", "TH", "TH");
		}
		
		// Changing both the default locale and the resource configuration makes the later
		// context.getString calls, such as the board button text, resolve in the chosen language.
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		
	}

	/**
	 * Because the return sits in finally, any exception during parsing yields null rather than
	 * propagating. Callers must treat null as a failed parse and an empty list as a board with no
	 * messages.
	 */
	@SuppressWarnings("finally")
	public ArrayList<MessageEntry> parseMessages(String xmlString) {

	ArrayList<MessageEntry> messageEntries = null;
	try {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();

		parser.setInput(new StringReader(xmlString));

		int eventType = parser.getEventType();
		// The list is created before the loop, so a document without any Msg elements returns an
		// empty list, not null.
		messageEntries = new ArrayList<MessageEntry>();
		String tag = "";
		MessageEntry entry = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

		String name = parser.getName();
		 
		switch (eventType){
		case XmlPullParser.START_TAG:
			// A MsgBoard start tag clears the entries gathered so far, so only the messages after
			// the last MsgBoard tag are returned.
			if (name.equals("MsgBoard")) {
				messageEntries.clear();
			} else if (name.equals("Msg")) {
				entry = new MessageEntry();
			} else if (name.equals("MsgNo")) {
				tag = "MsgNo";
			} else if (name.equals("MsgStatus")){
				tag = "MsgStatus";
			} else if (name.equals("MsgTitle")) {
				tag = "MsgTitle";
			} else if (name.equals("MsgContent")) {
				tag = "MsgContent";
			} else if (name.equals("MsgImage")) {
				tag = "MsgImage";
			} else if (name.equals("MsgStartTime")) {
				tag = "MsgStartTime";
			} else if (name.equals("MsgEndTime")) {
				tag = "MsgEndTime";
			}
		break;
		 
		// An entry is added only when its closing Msg tag is reached, so a Msg left unclosed at
		// the end of the input is dropped.
		case XmlPullParser.END_TAG:
			if (name.equals("Msg")){
			messageEntries.add(entry);
		}
		break;
		 
		case XmlPullParser.TEXT:
			// Whitespace-only text between tags is skipped, which matters because tag keeps its
			// last value after a field closes. A field element placed before any Msg leaves entry
			// null, so the setter throws and the whole parse returns null.
			if(!parser.getText().trim().equals("")) {
			
			if (tag.equals("MsgNo")) {
				entry.setMsgNo(parser.getText());
			} if (tag.equals("MsgStatus")) {
				entry.setMsgStatus(parser.getText());
			} if (tag.equals("MsgTitle")) {
				entry.setMsgTitle(parser.getText());
			} if (tag.equals("MsgContent")) {
				entry.setMsgContent(parser.getText());
			} if (tag.equals("MsgImage")) {
				entry.setMsgImage(parser.getText());
			} if (tag.equals("MsgStartTime")) {
				entry.setMsgStartTime(parser.getText());
			} if (tag.equals("MsgEndTime")) {
				entry.setMsgEndTime(parser.getText());
			}
			}
		}
		eventType = parser.next();
		}

		} catch (Exception e) {
		messageEntries = null;
		} finally {
		return messageEntries;
		}

	}
	
	/**
	 * A plain holder for one parsed message; every field starts as "", so a field absent from the
	 * XML is stored as an empty string rather than null.
	 */
	public class MessageEntry{
		private String msgNo;
		private String msgStatus;
		private String msgTitle;
		private String msgContent;
		private String msgImage;
		private String msgStartTime;
		private String msgEndTime;
		
		public MessageEntry(){
			this.msgNo = "";
			this.msgStatus = "";
			this.msgTitle = "";
			this.msgContent = "";
			this.msgImage = "";
			this.msgStartTime = "";
			this.msgEndTime = "";
		}
		
		public String getMsgNo(){
			return this.msgNo;
		}
		
		public void setMsgNo(String msgNo){
			this.msgNo = msgNo;
		}
		
		public String getMsgStatus(){
			return this.msgStatus;
		}
		
		public void setMsgStatus(String msgStatus){
			this.msgStatus = msgStatus;
		}
		
		public String getMsgTitle(){
			return this.msgTitle;
		}
		
		public void setMsgTitle(String msgTitle){
			this.msgTitle = msgTitle;
		}
		
		public String getMsgContent(){
			return this.msgContent;
		}
		
		public void setMsgContent(String msgContent){
			this.msgContent = msgContent;
		}
		
		public String getMsgImage(){
			return this.msgImage;
		}
		
		public void setMsgImage(String msgImage){
			this.msgImage = msgImage;
		}
		
		public String getMsgStartTime(){
			return this.msgStartTime;
		}
		
		public void setMsgStartTime(String msgStartTime){
			this.msgStartTime = msgStartTime;
		}
		
		public String getMsgEndTime(){
			return this.msgEndTime;
		}
		
		public void setMsgEndTime(String msgEndTime){
			this.msgEndTime = msgEndTime;
		}
	}
		
	/**
	 * Schedules this receiver to fire now and then every 12 hours (1000 * 60 * 60 * 12 =
	 * 43,200,000 ms), waking the device if it is asleep.
	 */
	public void scheduleAlarm(Context context) {

		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, Alarm.class);
		// Request code 0 and the same explicit intent match any earlier PendingIntent, so calling
		// this again replaces the existing repeating alarm instead of adding another one.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), 
                1000 * 60 * 60 * 12, alarmIntent);

	}
	
	/**
	 * Posts a notification whose id comes from msgNo. A msgNo that does not parse as an integer
	 * gives id 0, and the board task always passes "999", so later board notifications replace the
	 * earlier one under the same id.
	 */
	public void showNotification(Context context, String targetWeb,String msgNo, String msgTitle,String msgImage, String msgContent) {
		
		 // API 11 and below build a plain Notification; newer versions use NotificationCompat with
		 // an inbox-style history.
		 if (Build.VERSION.SDK_INT <= 11) {
			 
			 long when = System.currentTimeMillis();
			 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	         @SuppressWarnings("deprecation")
	         Notification notification = new Notification(R.drawable.ic_stat_gcm, msgTitle, when);
	         
	         String appName = context.getString(R.string.app_name);
	         Intent notificationIntent = new Intent(context, BoardActivity.class);
	         
	         if(targetWeb.trim().equals("")){
	         	notificationIntent.putExtra("Noti_Key_Item", targetWeb.trim());
	         }else{
	         	notificationIntent.putExtra("Noti_Key_Item", targetWeb.trim());
	         }
	         notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

	         try {
	        	 CommonUtilities.NotificationID = Integer.parseInt(msgNo);
	         } catch(Exception ex) {
	        	 CommonUtilities.NotificationID = 0;
	         }
	         
	         @SuppressWarnings("unused")
	         PendingIntent intent = PendingIntent.getActivity(context, CommonUtilities.NotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	         
	         TrackDatabaseHelper tdb = new TrackDatabaseHelper(context);
	         String isOpt2 = tdb.getConfigColumn("Opt2");
	         
	         notification.flags |= Notification.FLAG_AUTO_CANCEL;
			 // The Opt2 config flag decides sound: "1" adds DEFAULT_SOUND, and any other value
			 // still vibrates and flashes lights.
			 if(isOpt2.equals("1")) {	         
				 notification.defaults=Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			 } else {
				 notification.defaults=Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE; 
			 }
	         notificationManager.notify(CommonUtilities.NotificationID, notification);
		 } else {

	         long when = System.currentTimeMillis();
	         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			 
	         Intent notificationIntent = new Intent(context, BoardActivity.class);
	         
	         if(targetWeb.trim().equals("")){
	         	notificationIntent.putExtra("Noti_Key_Item", targetWeb.trim());
	         }else{
	         	notificationIntent.putExtra("Noti_Key_Item", targetWeb.trim());
	         }
	         
	         notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         
	         try {
	        	 CommonUtilities.NotificationID = Integer.parseInt(msgNo);
	         } catch(Exception ex) {
	        	 CommonUtilities.NotificationID = 0;
	         }
			 
			 // The status icon is replaced on Lollipop and later, where a red accent color is also
			 // set.
			 int iconNoti = R.drawable.ic_stat_gcm;
		     Bitmap bIcon = BitmapFactory.decodeResource(context.getResources(), getNewsIcon(msgImage, msgContent));
			 NotificationCompat.Builder mBuilder = 
				     new NotificationCompat.Builder(context, "1");
		         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        	    iconNoti = R.drawable.icon_post2;
		        	    mBuilder.setColor(Color.parseColor("#ED1B24"));
		        	    
		         }  
		         mBuilder.setLargeIcon(bIcon);
		         mBuilder.setSmallIcon(iconNoti);
			     mBuilder.setContentText(msgTitle);
	         
			 // This object only carries the flags and defaults passed to mBuilder below. What is
			 // posted is the result of mBuilder.build().
			 Notification notification = new Notification(iconNoti, msgTitle, when);
			 
			 TrackDatabaseHelper tdb = new TrackDatabaseHelper(context);
			 
			 String isOpt2 = tdb.getConfigColumn("Opt2");
			 // FLAG_UPDATE_CURRENT with the notification id as request code makes a repeat post
			 // under the same id refresh the extras of the existing PendingIntent.
			 PendingIntent intent = PendingIntent.getActivity(context, CommonUtilities.NotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			 SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy,HH:mm");
			 String notificationDate = simpleDateFormat.format(new Date());
             
			 if(targetWeb.trim().equals("")){
				 mBuilder.setContentIntent(intent);
				 mBuilder.setContentText(msgTitle);
				 mBuilder.setContentTitle(msgNo.trim());
				 notificationHistory.add(CommonUtilities.NotificationID + "|" + msgNo.trim() + "|" + msgTitle + "|" + notificationDate);
			 }else{
				 mBuilder.setContentIntent(intent);
				 mBuilder.setContentText(msgTitle);
				 mBuilder.setContentTitle(msgNo.trim());
				 notificationHistory.add(CommonUtilities.NotificationID + "|" + msgNo.trim() + "|" + msgTitle + "|" + notificationDate);
			 }
			 
			// Allow notification to be cleared when it is tapped.
			 notification.flags |= Notification.FLAG_AUTO_CANCEL;
			 notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			 
			 if(isOpt2.equals("1")) {	         
				 notification.defaults=Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			 } else {
				 notification.defaults=Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE; 
			 }
			 	 
			 // The defaults chosen from Opt2 on the legacy Notification object are copied onto the
			 // builder here.
			 mBuilder.setDefaults( notification.defaults );
			 mBuilder.setAutoCancel(true);
			 String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
			 
			 NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			 // Counts the history lines shown for this id; it becomes the number badge set on the
			 // builder.
			 int 	  messageCount = 0;
			 for(String historyEntry : notificationHistory)
			 {
				 // A title that itself contains a bar splits into extra fields, so fields[2] holds
				 // only the text before that bar.
				 String[] fields = historyEntry.split("\\|");
				 if(fields[0].equals(String.valueOf(CommonUtilities.NotificationID)))
				 {
					 if(fields.length > 3)
				 	 {		
						// The stored stamp is "date,time", so dateTime[0] is the date and
						// dateTime[1] is the time. An entry from today shows only its time after
						// the title, and an older entry shows its date and time.
						String[] dateTime = fields[3].split("\\,");
						if(dateTime[0].equals(today))
						{
							inboxStyle.addLine(fields[2] + "\t\t\t\t\t\t\t\t" + dateTime[1].trim());
						}else{
							inboxStyle.addLine(fields[2] + "\t\t\t\t\t\t\t\t" + dateTime[0].trim() + "  " + dateTime[1].trim());
						}
						
					 }else{
						 
						 inboxStyle.addLine(fields[2]);
				 	 }
					 
					 messageCount++;
				 }
			 }
			 
			 mBuilder.setStyle(inboxStyle);
			 mBuilder.setNumber(messageCount);
			 mBuilder.setAutoCancel(true);

             TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
             // Adds the back stack for the Intent (but not the Intent itself)
             stackBuilder.addParentStack(DetailActivity.class);
             // Adds the Intent that starts the Activity to the top of the stack
             stackBuilder.addNextIntent(notificationIntent);
             mBuilder.setContentIntent(intent);
             
	         // Android O and later refuse to post on a channel that does not exist, so channel
	         // "1", which is the id given to the builder, is created first; creating it again on
	         // later calls leaves it in place.
	         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	        	 notificationManager.createNotificationChannel(new NotificationChannel("1", "Track and Trace", NotificationManager.IMPORTANCE_DEFAULT));
	         notificationManager.notify(CommonUtilities.NotificationID, mBuilder.build());         
		 }
		 
	     // Blocks the calling thread for one second after posting; a failed sleep is ignored.
	     try {
	    	 Thread.sleep(1000);
	     } catch(Exception ex) {}
	}

	@SuppressWarnings("static-access")
	public boolean isUpdateDue(Context context) {

		int days = Integer.parseInt(context.getString(R.string.timeofupdate).trim());
		TrackDatabaseHelper tdb = new TrackDatabaseHelper(context);
		
		// The stored value is read as a 14-digit yyyyMMddHHmmss number; an empty value counts as
		// never updated, so an update is due.
		String lastupdate = tdb.getOpt2Config().trim();
		if(lastupdate != null && !lastupdate.trim().equals("")){
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				
				Date date = new Date();
		        Calendar cal = Calendar.getInstance();
		        cal.setTime(date);
		        // Moving the current time back four hours means an update is due only if the
		        // stored stamp is more than four hours old.
		        cal.add(Calendar.HOUR, -4);
		        Date dateBefore = cal.getTime();
		        
				// Because the digits run from year down to second, numeric order of two 14-digit
				// values matches time order; a stamp five hours old is smaller than the
				// now-minus-four-hours number, so the method returns true.
				if(Long.parseLong(simpleDateFormat.format(dateBefore)) > Long.parseLong(lastupdate.trim()))
				{
					return true;
				}else{
					return false;
				}
				
		} else {  
			return true; //first time
		}
	}
	 
	@Override
	public void onReceive(final Context context, Intent intent) {

        // Saved in the field because applyLanguage and both AsyncTasks read this.context later,
        // after onReceive has returned.
        this.context = context;
        
		PowerManager pm = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
		// The wake lock and the broadcast are held until the tasks below are done, or released
		// at the end when none is started.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		pendingResult = goAsync();

		this.applyLanguage();
		
		// Credentials are loaded only while UserID is empty. They live in static CommonUtilities
		// fields, so later broadcasts in the same process skip this block.
		if(CommonUtilities.UserID.equals("")){
			try {
				CommonUtilities.Register();
				
				CommonUtilities ServiceData = new CommonUtilities(); 
				CommonUtilities.KeyHeader = toHex(ServiceData.getKeyHeader());
				CommonUtilities.UserID = new String(ServiceData.getKeyRef("UserName"), "UTF-8");
				CommonUtilities.UserPass = new String(ServiceData.getKeyData(), "UTF-8");
				CommonUtilities.SENDER_ID = new String(ServiceData.getKeyRef("GMCSenderID"), "UTF-8");
				CommonUtilities.SERVER_URL = new String(ServiceData.getKeyRef("SERVERURL"), "UTF-8");
				CommonUtilities.SERVICES_URL = new String(ServiceData.getKeyRef("URLWebServices"), "UTF-8");
				
				// The services URL is rewritten before either task uses it.
				CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");
				
				CommonUtilities.limitAddCount = Integer.parseInt(new String(ServiceData.getKeyRef("LimitAddCount"), "UTF-8"));
				CommonUtilities.RateF = Integer.parseInt(new String(ServiceData.getKeyRef("RateF"), "UTF-8"));
				CommonUtilities.RateA = Integer.parseInt(new String(ServiceData.getKeyRef("RateA"), "UTF-8"));
				CommonUtilities.RateB = Integer.parseInt(new String(ServiceData.getKeyRef("RateB"), "UTF-8"));
				CommonUtilities.base64EncodedKey = new String(ServiceData.getKeyRef("Base64EncodedPublicKey"), "UTF-8");
			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		
		// The update check runs only after the credentials above are in place, because both tasks
		// send UserID, UserPass and KeyHeader.
		if (isUpdateDue(context)){ 
			
			TrackDatabaseHelper tdb = new TrackDatabaseHelper(this.context);
			
			// RegisterTask is queued before MessageBoardTask, so it runs first on the serial
			// AsyncTask executor and is done when MessageBoardTask releases the lock.
			if(tdb.countRecentItems() > 0){
				new RegisterTask().execute();
			}
			new MessageBoardTask().execute();
		} else {
			// No task was started on this path, so the lock and broadcast must end here; otherwise
			// the wake lock stays held.
			wl.release();
			pendingResult.finish();
		}
	}
	
	/**
	 * Sends the stored device id and registration token to the register SOAP method; on a reply
	 * containing "successful" in any case it records a new timestamp with updateOpt2Timestamp. All
	 * exceptions are swallowed, so a failed call just leaves the stored stamp unchanged.
	 */
	public class RegisterTask extends AsyncTask<Object, Void, Object> {
			
		String tag = "";
		Object result = null; 
		
		@SuppressWarnings({ "static-access", "deprecation" })
		@Override
		protected Object doInBackground(Object... params) {
			
			try {
				TrackDatabaseHelper tdb = new TrackDatabaseHelper(context);
				String tokenKey = tdb.getRegisterId();
				String deviceId = tdb.getDeviceId();
					
				tdb.setRun(true);
				
				String response = null;
				SoapObject request = new SoapObject(registerNamespace, registerMethodName);

				request.addProperty("user", CommonUtilities.UserID.trim());
				request.addProperty("password", CommonUtilities.UserPass.trim());
				request.addProperty("deviceType", "ANDROID");
				request.addProperty("deviceid", deviceId.trim());
				// The old token key is sent empty and only the new one carries the stored
				// registration id.
				request.addProperty("tokenkey", "");
				request.addProperty("newtokenkey", tokenKey);
				request.addProperty("itemid", "");
				
				// Both tasks send a single PublicKeySoapHeader holding the hex key built by toHex
				// in onReceive.
				Element[] header = new Element[1];
				header[0] = new Element().createElement(registerNamespace, "PublicKeySoapHeader");
				Element KeyHeader = new Element().createElement(registerNamespace, "PublicXmlKey");
				KeyHeader.addChild(Node.TEXT, CommonUtilities.KeyHeader);
				header[0].addChild(Node.ELEMENT, KeyHeader);
		
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// dotNet makes ksoap2 encode the request in the form .NET services expect.
				envelope.dotNet=true;
				envelope.headerOut=header;
				HttpTransportSE androidHttpTransport = new HttpTransportSE(CommonUtilities.SERVICES_URL,timeoutMillis);
				
				androidHttpTransport.call(registerSoapAction, envelope);
						
				SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
				if(resultRequestSOAP != null) {
					response = resultRequestSOAP.getProperty(0).toString();
					// The reply is matched by substring, so any first property whose text contains
					// "successful" counts as success.
					if(response.toLowerCase().indexOf("successful")>-1) {
							new TrackDatabaseHelper(context).updateOpt2Timestamp();
					}
						
				}
					
			} catch (Exception ex) {
				
			}
			
			return null;

		}

	}
	
	/**
	 * Asks the board SOAP method for messages after the last stored message number, in the current
	 * language. A reply containing a board is parsed and stored, and a notification is posted. The
	 * task always releases the wake lock and finishes the broadcast, because every Exception is
	 * caught before that step.
	 */
	public class MessageBoardTask extends AsyncTask<Object, Void, Object> {
		
		String tag = "";
		Object result = null; 
		
		@SuppressWarnings({ "static-access", "deprecation" })
		@Override
		protected Object doInBackground(Object... params) {
			
			try {
				
				TrackDatabaseHelper tdb = new TrackDatabaseHelper(context);
				
				// Opt3 holds the MsgNo of the last entry saved by an earlier run, which is sent as
				// lastmessage.
				String lastMessage = tdb.getOpt3Config().trim();
				
				String response = null;
				
				SoapObject request = new SoapObject(messageBoardNamespace, messageBoardMethodName);
				request.addProperty("user", CommonUtilities.UserID.trim());
				request.addProperty("password", CommonUtilities.UserPass.trim());
				request.addProperty("deviceType", "ANDROID");
				request.addProperty("lastmessage", lastMessage.trim());
				request.addProperty("lang", language.trim());
				
				Element[] header = new Element[1];
				header[0] = new Element().createElement(messageBoardNamespace, "PublicKeySoapHeader");
				Element KeyHeader = new Element().createElement(messageBoardNamespace, "PublicXmlKey");
				KeyHeader.addChild(Node.TEXT, CommonUtilities.KeyHeader);
				header[0].addChild(Node.ELEMENT, KeyHeader);
		
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				envelope.dotNet=true;
				envelope.headerOut=header;
				HttpTransportSE androidHttpTransport = new HttpTransportSE(CommonUtilities.SERVICES_URL,timeoutMillis);
				
				androidHttpTransport.call(messageBoardSoapAction, envelope);
				
				SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
				if(resultRequestSOAP != null) {
						response = resultRequestSOAP.getProperty(0).toString();
						// The check ignores case, so "<MsgBoard>" in the reply also passes before
						// parsing.
						if(response.toLowerCase().indexOf("<msgboard>")>-1) {
							tdb = new TrackDatabaseHelper(context);
							tdb.createTables();
							// A null result from a failed parse skips the inserts, but the
							// notification below is still posted.
							ArrayList<MessageEntry> entries = parseMessages(response);
							
							if(entries != null) {
								for(int i = 0; i < entries.size(); i++) {
									tdb.insertMessage(
										entries.get(i).getMsgNo(), 
										entries.get(i).getMsgStatus(),
										entries.get(i).getMsgTitle(),
										entries.get(i).getMsgContent(),
										entries.get(i).getMsgImage(), 
										entries.get(i).getMsgStartTime(),
										entries.get(i).getMsgEndTime());
									
									// Only the MsgNo of the last entry in document order is saved
									// as Opt3, so the next request starts after it.
									if(i == entries.size() - 1 ){
										tdb.updateOpt3(entries.get(i).getMsgNo().trim());
									}
								
								}
							}
							
							// Resets the shared badge counter and sets Opt4 to "1" before
							// notifying.
							CommonUtilities.badgeAnimationCount = 0;
							tdb.updateOpt4("1");
							String msgBtnText = context.getString(R.string.res_f1_msg_button_message);
							// "999" is both the id source and the title, so each board
							// notification reuses id 999 and its inbox lists every history line
							// stored under 999.
							showNotification(context,"Track & Trace","999",msgBtnText,msgBtnText,"999");
							
						}
				}
				
			} catch (Exception ex) {
			}
			// Tasks run one after another, so RegisterTask is done too: the lock and the
			// broadcast end here.
			wl.release();
			pendingResult.finish();
			return null;

		}

	}
	
}
