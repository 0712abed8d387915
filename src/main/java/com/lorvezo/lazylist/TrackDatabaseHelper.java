/*
 * Stores tracked items, their per-item scan rows, delivery records, per-post GPS strings, messages
 * and settings in a local SQLite database through SQLiteOpenHelper. Nearly every method opens its
 * own connection with getWritableDatabase or getReadableDatabase, runs one query or a short
 * sequence, and closes it on its normal path, so no connection is held between calls. Failures are
 * mostly caught and turned into a sentinel (-1, null, "", "0", 0 or false) rather than thrown. The
 * setting tables HistoryConfig and HistoryConfig1 behave as single-row stores: setters update
 * every row without a WHERE clause and getters read only the first row. MessageItem and
 * HistoryConfig1 are made by createTables rather than onCreate, so createTables has to run before
 * any message or HistoryConfig1 method can succeed.
 */
package com.lorvezo.lazylist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * SQLiteOpenHelper subclass whose public methods each map one app operation to one or a few SQL
 * statements on the tables created in onCreate and createTables.
 */
public class TrackDatabaseHelper extends SQLiteOpenHelper {

	
	/**
	 * Every instance points at the same database file, TrackDB, so separate helpers see the same
	 * rows; no cursor factory is passed.
	 */
	public TrackDatabaseHelper(Context context){
		// Version 2 is compared with the version stored in the file: a missing file triggers
		// onCreate, and a lower stored version triggers onUpgrade inside the helper's own
		// version-change transaction.
		super(context,"TrackDB",null,2);
	}
	
	/**
	 * Runs only when the database file is first created, using the database handed in by the
	 * helper, which must not be closed here. SQLite ignores the TEXT(n) sizes, so none of the
	 * declared lengths limit what is stored.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//init flag on create db
		CommonUtilities.databaseCreated = true;
		
		
		//Creating item table
		String CREATE_TABLE = "CREATE TABLE HistoryItem(" 
								+ "ItemID TEXT(20) PRIMARY KEY, " 
								+ "ItemName TEXT(30),  " 
								+ "PathImage TEXT(100), " 
								+ "ItemDetail TEXT(50), " 
								+ "StatusDT TEXT(50), "
								+ "Opt1 TEXT(50), "
								+ "Opt2 TEXT(100), "
								+ "Opt3 TEXT(100), "
								+ "Opt4 TEXT(100), "
								+ "Opt5 TEXT(100), "
								+ "Opt6 TEXT(100), "
								+ "UpdateDT TEXT(50), "
								+ "CreateDT TEXT(20));";		
		
		// HistoryItem is the only table with a primary key, so inserting a second row with the
		// same ItemID is rejected and insertItem returns -1. The Opt3 to Opt6 columns already
		// exist here, and onUpgrade adds those four columns without checking, so raising the
		// constructor's version would make onUpgrade fail with a duplicate column on any database
		// built by this statement.
		db.execSQL(CREATE_TABLE);
		// HistoryDetail holds one row per scan and has no key; rows relate to HistoryItem only
		// through the ItemID text, so deleteItem removes both sides itself. RCNo is INTEGER, so
		// queryDetailColumn orders scans numerically.
		CREATE_TABLE = "  CREATE TABLE HistoryDetail(" 
				+ "ItemID TEXT(20), " 
				+ "RCNo INTEGER, "
				+ "ScanType TEXT(10), "
				+ "SCanTypeName TEXT(50), "
				+ "ScanRemark TEXT(100), "
				+ "ScanLocation TEXT(50), "
				+ "PostID TEXT(10), "
				+ "ScanDT TEXT(20), "
				+ "SigName TEXT(50), "
				+ "DeliveryDateTime TEXT(20), "
				+ "SigID TEXT(20), "  
				+ "Opt1 TEXT(50), "				
				+ "Opt2 TEXT(100), "
				+ "Opt3 TEXT(100), "
				+ "Opt4 TEXT(100), "
				+ "Opt5 TEXT(100), "
				+ "Opt6 TEXT(100), "
				+ "UpdateDT TEXT(20));";		
		
		db.execSQL(CREATE_TABLE);
		// No row is inserted here; insertConfig adds the row that the HistoryConfig getters and
		// setters work on, and until then every update returns 0 and every getter returns its
		// empty default.
		CREATE_TABLE = "  CREATE TABLE HistoryConfig(" 
				+ "Lang TEXT(2), " 	
				+ "IsFirstRun TEXT(1), "
				+ "IsRun TEXT(1), "
				+ "IsHide TEXT(1), "
				+ "Opt1 TEXT(50), " 	
				+ "Opt2 TEXT(50), "
				+ "Opt3 TEXT(50), "
				+ "Opt4 TEXT(100), "
				+ "RegisterID TEXT(400), "
				+ "DeviceID TEXT(100), "
				+ "AutoSync TEXT(1));";
		
		db.execSQL(CREATE_TABLE);
		// TaskConfig is only cleared in this class, by deleteTasks.
		CREATE_TABLE = "  CREATE TABLE TaskConfig(" 
				+ "TaskID TEXT(20), " 
				+ "CreateDT TEXT(20));";
		
		db.execSQL(CREATE_TABLE);
		// GPSTrack rows are looked up by trimmed POSTID in queryPostColumn or trimmed CountryID in
		// queryCountryColumn; nothing prevents duplicate rows for one post.
		CREATE_TABLE = "  CREATE TABLE GPSTrack(" 
				+ "POSTID TEXT(10), " 
				+ "CountryID TEXT(3), "
				+ "PostGPS TEXT(30), " 
				+ "Opt1 TEXT(50), " 
				+ "Opt2 TEXT(100), "
				+ "CreateDT TEXT(20));";
		
		db.execSQL(CREATE_TABLE);
		
		
		// HistoryDelivery has no key either; RowNo receives the rcNo argument of insertDelivery,
		// and rows are removed per item by deleteDelivery or all at once by deleteAll.
		CREATE_TABLE = "  CREATE TABLE HistoryDelivery(" 
				+ "RowNo INTEGER, " 
				+ "ITEMID TEXT(15), "
				+ "StatusDelivery TEXT(30), " 
				+ "SigID TEXT(20), "
				+ "SigName TEXT(50), "
				+ "SigCode TEXT(10000), "
				+ "Opt1 TEXT(50), "				
		        + "Opt2 TEXT(100), "							
							
				+ "CreateDT TEXT(20));";
		
		db.execSQL(CREATE_TABLE);
						
		Log.d("CREATE TABLE","Create Table Successfully.");
	}

	/**
	 * The helper calls this only when the stored version is below the requested one, so the guard
	 * below holds on every call it makes. The new columns get DEFAULT '', so rows that already
	 * existed read back as empty strings instead of NULL.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {

			// Each ALTER adds one column at the end of the table; an ALTER on a column that
			// already exists throws, which aborts the whole upgrade.
			_db.execSQL("ALTER TABLE HistoryItem ADD COLUMN Opt3 TEXT(100) DEFAULT ''");
			_db.execSQL("ALTER TABLE HistoryItem ADD COLUMN Opt4 TEXT(100) DEFAULT ''");
			_db.execSQL("ALTER TABLE HistoryItem ADD COLUMN Opt5 TEXT(100) DEFAULT ''");
			_db.execSQL("ALTER TABLE HistoryItem ADD COLUMN Opt6 TEXT(100) DEFAULT ''");
		

			_db.execSQL("ALTER TABLE HistoryDetail ADD COLUMN Opt3 TEXT(100) DEFAULT ''");
			_db.execSQL("ALTER TABLE HistoryDetail ADD COLUMN Opt4 TEXT(100) DEFAULT ''");
			_db.execSQL("ALTER TABLE HistoryDetail ADD COLUMN Opt5 TEXT(100) DEFAULT ''");
			_db.execSQL("ALTER TABLE HistoryDetail ADD COLUMN Opt6 TEXT(100) DEFAULT ''");
		}
		
		Log.d("CREATE TABLE","Create Table Successfully.");
	}
	
	/**
	 * Adds one HistoryItem row and stamps both UpdateDT and CreateDT with the same current local
	 * time. Returns the new rowid, or -1 when SQLite rejects the row (for example a duplicate
	 * ItemID) or any exception occurs. Opt1 to Opt6 stay NULL.
	 */
	public long insertItem(String itemID, String itemName, String pathImage, String itemDetail, String statusDT) {		
		try {
			String createDTValue; 
			// The pattern gives a fixed-width 14-digit string, year first, so comparing these
			// strings as text orders them by time; countRecentItems relies on the first 8 digits
			// being the date.
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");
			createDTValue = simpleDateFormat.format(new Date());  
			
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues values = new ContentValues();  
            values.put("ItemID", itemID);
            values.put("ItemName", itemName);
            values.put("PathImage", pathImage);
            values.put("ItemDetail", itemDetail);
            values.put("StatusDT", statusDT);
            values.put("UpdateDT", createDTValue);  
            values.put("CreateDT", createDTValue);  
              
            // Insert Row  
            long result = db.insert("HistoryItem", null, values);  
            // Close the connection  
            db.close();  
            
            if (result > 0)
            {
            	Log.d("Insert Data", "Insert Data Successfully.");
            }
            return result;
        } catch (Exception e) {  
        	Log.d("Insert Data", "error ");
        	return -1;
        }  		
    }
	
	/**
	 * Writes to MessageItem, which onCreate never creates; until createTables has run the table is
	 * missing, insert returns -1, and nothing is stored. MsgNo goes into an INTEGER column, so a
	 * digit string is stored as a number.
	 */
	public long insertMessage(String msgNo, String msgStatus, String msgTitle, String msgContent, String msgImage, String msgStartTime, String msgEndTime) {		
		try {
			String createDTValue; 
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");
			createDTValue = simpleDateFormat.format(new Date());  
			
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues values = new ContentValues();  
            values.put("MsgNo", msgNo);
            values.put("MsgStatus", msgStatus);
            values.put("MsgTitle", msgTitle);
            values.put("MsgContent", msgContent);
            values.put("MsgImage", msgImage);
            values.put("MsgStartTime", msgStartTime);
            values.put("MsgEndTime", msgEndTime);
            
            // MessageItem has no UpdateDT column, so only CreateDT is stamped, and Opt1 to Opt3
            // stay NULL.
            values.put("CreateDT", createDTValue);  
              
            // Insert Row  
            long result = db.insert("MessageItem", null, values);  
            // Close the connection  
            db.close();  
            
            if (result > 0)
            {
            	Log.d("Insert Data", "Insert Data Successfully.");
            }
            return result;
        } catch (Exception e) {  
        	Log.d("Insert Data", "error ");
        	return -1;
        }  		
    }
	
	/**
	 * A non-blank msgNo deletes the messages whose trimmed MsgNo equals it; a blank one deletes
	 * all messages and, only when isConfirmFromServer is true, also clears Opt3 in every
	 * HistoryConfig row. A null msgNo throws inside the try and yields -1.
	 */
	public long deleteMessage(String msgNo, boolean isConfirmFromServer)
	{
		
		try {			
			SQLiteDatabase db = this.getWritableDatabase();
            long result = 0;
            if (!msgNo.trim().equals(""))
            {
            	// trim() turns the INTEGER MsgNo into text, so a bound "12" matches a stored 12
            	// and a bound " 12 " matches after the Java trim.
            	result = db.delete("MessageItem", "trim(MsgNo) = ?"
        	           , new String[] { String.valueOf(msgNo.trim()) });                     
            }
            else
            {
            	result = db.delete("MessageItem", null,null);
            	ContentValues valuesi = new ContentValues();
            	valuesi.put("Opt3","");
            	
            	// When this update runs its row count replaces the delete count, so the caller
            	// then sees how many config rows were changed, not how many messages were removed.
            	if (isConfirmFromServer)
                	result = db.update("HistoryConfig", valuesi, null,null);
            }
            
            db.close();
        	  
            return result;
        } catch (Exception e) { 
        	return -1;
        }  	
	}
	
	
	/**
	 * Removes the item and all of its scan rows, leaving HistoryDelivery alone (deleteDelivery
	 * clears that). The second delete overwrites result, so the return is the detail count; 0 can
	 * mean the item row went but had no scans. The bound ID is not trimmed, so an ID with spaces
	 * matches nothing.
	 */
	public long deleteItem(String itemID)
	{
		
		try {
			
			
			SQLiteDatabase db = this.getWritableDatabase();
			long result = 0;
            result = db.delete("HistoryItem", "trim(ItemID) = ?", new String[] { String.valueOf(itemID) });
            result = db.delete("HistoryDetail", "trim(ItemID) = ?", new String[] { String.valueOf(itemID) });
            db.close();
        	  
            return result;
        } catch (Exception e) { 
        	return -1;
        }  	
	}
	
	/**
	 * Reads RegisterID from every HistoryConfig row into an array in cursor order, then returns
	 * only the first entry trimmed. NULL, an empty table or any exception all give "". Most of the
	 * single-value getters below follow this same pattern.
	 */
	public String getRegisterId()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  RegisterID FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            // moveToFirst is false on an empty result, which leaves results null and leads to the
            // "" return further down.
            if (c != null && c.moveToFirst()) {
            	// getCount is the number of rows, so the array fits the do-while loop that reads
            	// column 0 of each row.
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		// getString on a NULL column returns null, so NULL is checked first and stored
            		// as "" before trim is called.
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		return results[0].toString().trim();
            	}
            	else
            	{
            		return "";
            	}
            }
            else
            {
            	return "";
            }
            
        } catch (Exception e) {
        	Log.d("Database SelectRegisterID error", e.getMessage());
        	return "";
        }  
	}
	
	/**
	 * Stores the trimmed ID in every HistoryConfig row. Returns the number of rows changed, which
	 * is 0 when insertConfig has not yet created a row, or -1 when registerID is null or the
	 * update throws.
	 */
	public long updateRegisterId(String registerID)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            valuesi.put("RegisterID", registerID.trim());
              
            long result = db.update("HistoryConfig", valuesi, null,null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * Same first-row read as getRegisterId, applied to DeviceID.
	 */
	public String getDeviceId()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  DeviceID FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		return results[0].toString().trim();
            	}
            	else
            	{
            		return "";
            	}
            }
            else
            {
            	return "";
            }
            
        } catch (Exception e) {
        	Log.d("Database SelectRegisterID error", e.getMessage());
        	return "";
        }  
	}
	
	/**
	 * Writes the trimmed DeviceID into every HistoryConfig row; the count returned is 0 when no
	 * config row exists yet.
	 */
	public long updateDeviceId(String deviceID)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            valuesi.put("DeviceID", deviceID.trim());
              
            long result = db.update("HistoryConfig", valuesi, null,null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * Writes the trimmed language code into every HistoryConfig row; getLangs reads it back from
	 * every row.
	 */
	public long updateLang(String lang)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            valuesi.put("Lang", lang.trim());
              
            long result = db.update("HistoryConfig", valuesi, null,null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * Stores the flag as the text "1" or "0" in every HistoryConfig row, matching the text that
	 * insertConfig writes first.
	 */
	public long setFirstRun(boolean isFirstRun)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            
            
            if (isFirstRun)
            	valuesi.put("IsFirstRun", "1");
            else
            	valuesi.put("IsFirstRun", "0");
              
            long result = db.update("HistoryConfig", valuesi, null,null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * First-row read of Opt1 from HistoryConfig, which updateOpt1Timestamp fills with a
	 * yyyyMMddHHmmss time; errors give "" without logging.
	 */
	public String getOpt1Config()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  Opt1 FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		return results[0].toString().trim();
            	}
            	else
            	{
            		return "";
            	}
            }
            else
            {
            	return "";
            }
            
        } catch (Exception e) {            	
        	return "";
        }  
	}
	
	/**
	 * First-row read of Opt2 from HistoryConfig, which updateOpt2Timestamp writes.
	 */
	public String getOpt2Config()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  Opt2 FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		return results[0].toString().trim();
            	}
            	else
            	{
            		return "";
            	}
            }
            else
            {
            	return "";
            }
            
        } catch (Exception e) {            	
        	return "";
        }  
	}
	
	
	/**
	 * First-row read of Opt3 from HistoryConfig, the value written by updateOpt3 and cleared by
	 * deleteMessage on a confirmed full delete.
	 */
	public String getOpt3Config()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  Opt3 FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		return results[0].toString().trim();
            	}
            	else
            	{
            		return "";
            	}
            }
            else
            {
            	return "";
            }
            
        } catch (Exception e) {            	
        	return "";
        }  
	}
	
	/**
	 * Records the current local time in yyyyMMddHHmmss form as Opt2 of every HistoryConfig row and
	 * returns the number of rows changed.
	 */
	public long updateOpt2Timestamp()
	{
		
		try {  
            String opt2Value; 
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");
			opt2Value = simpleDateFormat.format(new Date());          
			
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            valuesi.put("Opt2", opt2Value.trim());
              
            long result = db.update("HistoryConfig", valuesi, null,null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * Same as updateOpt2Timestamp but for Opt1; getOpt1Config reads the value back.
	 */
	public long updateOpt1Timestamp()
	{
		
		try {  
            String opt1Value; 
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");
			opt1Value = simpleDateFormat.format(new Date());  
			
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            valuesi.put("Opt1", opt1Value.trim());
              
            long result = db.update("HistoryConfig", valuesi, null,null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	
	/**
	 * Sets Opt1 of the HistoryItem rows whose trimmed ItemID equals itemID. The value "1" is the
	 * one countRecentItems counts and queryPaidItemColumn filters on. A null opt1Value throws
	 * inside the try and returns -1.
	 */
	public long updateItemOpt1(String opt1Value, String itemID)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            valuesi.put("Opt1", opt1Value.trim());
              
            long result = db.update("HistoryItem", valuesi, "trim(ItemID) = ?", 
            		new String[] { String.valueOf(itemID) });
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * Reads Opt6 from HistoryConfig1, not HistoryConfig; saveOpt6Config writes it, and before
	 * createTables has made the table the query throws and "" comes back.
	 */
	public String getOpt6()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  Opt6 FROM HistoryConfig1";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		return results[0].toString().trim();
            	}
            	else
            	{
            		return "";
            	}
            }
            else
            {
            	return "";
            }
            
        } catch (Exception e) {            	
        	return "";
        }  
	}
	
	/**
	 * Writes the trimmed value into Opt3 of every HistoryConfig row; getOpt3Config reads the first
	 * row.
	 */
	public long updateOpt3(String opt3Value)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            valuesi.put("Opt3", opt3Value.trim());
              
            long result = db.update("HistoryConfig", valuesi, null, null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	
	/**
	 * First-row read of Opt4 from HistoryConfig, which updateOpt4 writes.
	 */
	public String getOpt4Config()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  Opt4 FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		return results[0].toString().trim();
            	}
            	else
            	{
            		return "";
            	}
            }
            else
            {
            	return "";
            }
            
        } catch (Exception e) {            	
        	return "";
        }  
	}
	
	/**
	 * Writes the trimmed value into Opt4 of every HistoryConfig row.
	 */
	public long updateOpt4(String opt4Value)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            valuesi.put("Opt4", opt4Value.trim());
              
            long result = db.update("HistoryConfig", valuesi, null, null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * Reads IsRun like getRegisterId but turns it into a boolean: true only when the first row's
	 * trimmed value is exactly "1". "0", "", NULL, no row and any exception all give false.
	 */
	public boolean isRun()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  IsRun FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		if (results[0].toString().trim().equals("1"))
            		    return true;
            		else
            			return false;
            	
            	}
            	else
            	{
            		return false;
            	}
            }
            else
            {
            	return false;
            }
            
        } catch (Exception e) { 
        	return false;
        }  
	}
	
	/**
	 * Stores "1" or "0" in IsRun of every HistoryConfig row, the text isRun tests for.
	 */
	public long setRun(boolean isRun)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            
            if (isRun)
            	valuesi.put("IsRun", "1");
            else
            	valuesi.put("IsRun", "0");
            
              
            long result = db.update("HistoryConfig", valuesi, null,null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * true only when AutoSync of the first HistoryConfig row is "1" after trimming; insertConfig
	 * starts it at "0".
	 */
	public boolean isAutoSync()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  AutoSync FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		if (results[0].toString().trim().equals("1"))
            		    return true;
            		else
            			return false;
            	
            	}
            	else
            	{
            		return false;
            	}
            }
            else
            {
            	return false;
            }
            
        } catch (Exception e) { 
        	return false;
        }  
	}
	
	/**
	 * Stores "1" or "0" in AutoSync of every HistoryConfig row.
	 */
	public long setAutoSync(boolean isAutoSync)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            
            if (isAutoSync)
            	valuesi.put("AutoSync", "1");
            else
            	valuesi.put("AutoSync", "0");
              
            long result = db.update("HistoryConfig", valuesi, null,null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * true only when IsHide of the first HistoryConfig row is "1" after trimming; missing rows and
	 * errors read as false.
	 */
	public boolean isHide()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  IsHide FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		if (results[0].toString().trim().equals("1"))
            		    return true;
            		else
            			return false;
            	
            	}
            	else
            	{
            		return false;
            	}
            }
            else
            {
            	return false;
            }
            
        } catch (Exception e) { 
        	return false;
        }  
	}
	
	/**
	 * Stores "1" or "0" in IsHide of every HistoryConfig row.
	 */
	public long setHide(boolean isHide)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues valuesi = new ContentValues();  
            
            if (isHide)
            	valuesi.put("IsHide", "1");
            else
            	valuesi.put("IsHide", "0");
              
            long result = db.update("HistoryConfig", valuesi, null,null);
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * Returns Lang from every HistoryConfig row, trimmed, NULL read as "". Unlike the single-value
	 * getters it gives null, not an empty array, for an empty table or an error, so callers must
	 * check for null.
	 */
	public String[] getLangs()
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  Lang FROM HistoryConfig";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            return results;
        } catch (Exception e) { 
        	return null;
        }  
	}
	
	/**
	 * Returns one column from every row of the named table, newest first as text: orderFlag "1"
	 * sorts by CreateDT, any other value by StatusDT. The table must have the sort column, such as
	 * HistoryItem. Both names are pasted into the SQL; a null orderFlag or bad name makes the
	 * method return null, as does an empty table.
	 */
	public String[] queryTableColumn(String tableName, String columnName, String orderFlag)
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "";
            if (orderFlag.equals("1"))
            {
            	selectQuery = "SELECT  " + columnName.trim() + " FROM " + tableName + " Order by CreateDT Desc ";
            }
            else
            {
            	selectQuery = "SELECT  " + columnName.trim() + " FROM " + tableName + " Order by StatusDT Desc ";
            }
            
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            return results;
        } catch (Exception e) { 
        	return null;
        }  
	}
	
	/**
	 * Counts HistoryItem rows whose Opt1 is "1" and whose CreateDT date part lies between six
	 * months ago and today, both ends included. Any failure, including a missing table, returns 0.
	 */
	public int countRecentItems() {
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            
            SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMdd");          
        	Date dt_now = new Date();
 	     	
 	     	Calendar cal_from = Calendar.getInstance();
    		cal_from.setTime(dt_now);
    		// Calendar.add clamps the day when the target month is shorter: on the 31st, going
    		// back to a 30-day month gives the 30th as the lower bound.
    		cal_from.add(Calendar.MONTH, -6);
     
    		Calendar cal_to = Calendar.getInstance();
    		cal_to.setTime(dt_now);     	      	
 	      	
    		// Both bounds are 8-digit yyyyMMdd strings, matching substr(CreateDT,1,8), so BETWEEN
    		// compares fixed-width digit text and the string order equals date order.
    		String str_date_from = simpleDateFormat.format(cal_from.getTime()); 		
 	     	String str_date_to = simpleDateFormat.format(cal_to.getTime());
            
            // COUNT always yields exactly one row, so the array below has one entry and parseInt
            // reads the count; with no matching rows it is "0".
            String selectQuery = "SELECT  Count(Opt1)  AS iCount FROM HistoryItem"
            + " Where Opt1 = '1' AND substr(CreateDT,1,8) BETWEEN ? AND ?";
            Cursor c = db.rawQuery(selectQuery , new String[] { str_date_from.trim(), str_date_to.trim() });  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
	            if (results.length > 0)
	            {
	            	return Integer.parseInt(results[0].toString().trim());	
	            }        
            }
			return 0;
        } catch (Exception e) { 
        	return 0;
        }  
	}
	
	/**
	 * Returns the named column for every row whose trimmed ITEMID equals the trimmed itemID, or
	 * null when nothing matches or the query fails. SQLite column names are case-insensitive, so
	 * ITEMID also finds the ItemID column of HistoryItem and HistoryDetail.
	 */
	public String[] queryItemColumn(String tableName, String columnName, String itemID)
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;        

            String selectQuery = "SELECT  " + columnName.trim() + " FROM " + tableName + " WHERE trim(ITEMID) = ?";
            Cursor c = db.rawQuery(selectQuery , new String[] { itemID.trim() });  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            return results;
        } catch (Exception e) { 
        	return null;
        }  
	}
	
	// orderFlag "0" lists the newest scan first, anything else the oldest first
	public String[] queryDetailColumn(String tableName, String columnName, String itemID, String orderFlag)
	{
		// The table and column are pasted into the SQL, and only itemID is bound; trimming on both
		// sides lets " A1 " match a stored "A1 ".
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "";
            if (orderFlag.equals("0"))
            {
            	// RCNo is INTEGER, so the order is numeric: RCNo 10 sorts after 9, which text
            	// ordering would not do.
            	selectQuery = "SELECT  " + columnName.trim() + " FROM " + tableName + " WHERE trim(ITEMID) = ? Order by RCNo DESC ";
            }
            else
            {
            	selectQuery = "SELECT  " + columnName.trim() + " FROM " + tableName + " WHERE trim(ITEMID) = ? Order by RCNo ";
            }
            
            Cursor c = db.rawQuery(selectQuery , new String[] { itemID.trim() });  
  
            // An item with no scan rows returns null rather than an empty array.
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            return results;
        } catch (Exception e) { 
        	return null;
        }  
	}
	
	
	/**
	 * columnName and tableName go into the SQL as written; only the country value is bound.
	 */
	public String[] queryCountryColumn(String tableName, String columnName, String countryID)
	{
		// Selects from any table that has a CountryID column, such as GPSTrack, returning one
		// trimmed value per matching row or null when none match.
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;        

            // Both sides of the CountryID test are trimmed, so stored padding does not affect the
            // match.
            String selectQuery = "SELECT  " + columnName.trim() + " FROM " + tableName + " WHERE trim(CountryID) = ?";
            Cursor c = db.rawQuery(selectQuery , new String[] { countryID.trim() });  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            return results;
        } catch (Exception e) { 
        	return null;
        }  
	}
	
	/**
	 * Like queryItemColumn but keeps only rows whose trimmed Opt1 is "1", the same marker
	 * updateItemOpt1 writes and countRecentItems counts; null means no such row or an error.
	 */
	public String[] queryPaidItemColumn(String tableName, String columnName, String itemID)
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;        

            String selectQuery = "SELECT  " + columnName.trim() + " FROM " + tableName + " WHERE trim(ITEMID) = ?" 
            + " AND trim(Opt1) = '1'";
            Cursor c = db.rawQuery(selectQuery , new String[] { itemID.trim() });  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            return results;
        } catch (Exception e) { 
        	return null;
        }  
	}
	
	/**
	 * columnName is the column to select from MessageItem and msgNo the message number. An empty
	 * msgNo returns every message, highest MsgNo first; MsgNo is INTEGER, so the order is
	 * numeric.
	 */
	public String[] queryMessageColumn(String columnName, String msgNo)
	{
		// A null msgNo throws inside the try and returns null, as does a query before createTables
		// has made MessageItem.
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;        
            String selectQuery = "";
            Cursor c;
            // The blank test is on the raw string, so a msgNo of spaces takes the filtered branch,
            // is trimmed to "", and matches only rows whose trimmed MsgNo is empty.
            if (msgNo.equals(""))
            {
            	selectQuery = "SELECT  " + columnName.trim() + " FROM MessageItem Order by MsgNo desc";
            	c = db.rawQuery(selectQuery , null);
            }
            else
            {
            	selectQuery = "SELECT  " + columnName.trim() + " FROM MessageItem WHERE trim(MsgNo) = ? Order by MsgNo desc";
            	c = db.rawQuery(selectQuery , new String[] { msgNo.trim() });
            }
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            return results;
        } catch (Exception e) { 
        	return null;
        }  
	}
	
	
	/**
	 * Clears every TaskConfig row and returns how many were removed, or -1 on error.
	 */
	public long deleteTasks() {
		try {  
			
            SQLiteDatabase db = this.getWritableDatabase();  
           
         
            long result = db.delete("TaskConfig", null, null);
           
           
            db.close();
            return result;
        } catch (Exception e) { 
        	return -1;
        }
	}
	
	/**
	 * A blank itemID deletes every detail row. Otherwise the ID must already be trimmed to match.
	 */
	public long deleteDetails(String itemID) {
		// The blank test trims, but the bound value below does not, which is why an untrimmed ID
		// finds no rows.
		try {  
			
            SQLiteDatabase db = this.getWritableDatabase();  
           
            long result = 0 ;
            if (itemID.trim().equals(""))
            	result = db.delete("HistoryDetail", null, null);
            else
            	result = db.delete("HistoryDetail", "trim(ItemID) = ?",
            			new String[] { String.valueOf(itemID)});
            db.close();
            return result;
        } catch (Exception e) { 
        	return -1;
        }
	}
	
	/**
	 * Returns the named column of the rows whose trimmed POSTID matches. A NULL or literal
	 * "anyType" value becomes the single string "-1,-1". With no matching rows the fallback is the
	 * two-element array {"-1","-1"}, or null for the post handled below. For example, no rows for
	 * post "123" gives {"-1","-1"}, while one row with NULL gives {"-1,-1"}.
	 */
	public String[] queryPostColumn(String tableName, String columnName, String postID)
	{
		
		// The fallback is built before the try so the catch can return it; an exception raised
		// before the post check, such as a null postID, still yields {"-1","-1"}.
		String[] results = "-1,-1".split(",");
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String selectQuery = "SELECT  " + columnName.trim() + " FROM " + tableName + " WHERE trim(POSTID) = ?";
            String[] rows = null;
            Cursor c = db.rawQuery(selectQuery , new String[] { postID.trim() });  
            
            // post 70010 gets no default coordinates
            if (postID.equals("70010"))
            {
            	results = null;
            }
  
            // getCount runs the query; a count of zero sends the method to the fallback branch
            // instead of returning null like the other column queries.
            if (c != null && c.getCount() > 0) {
            	if (c.moveToFirst()){
                	rows = new String[c.getCount()];
                	int i = 0 ;
                	do {
                		if(c.isNull(0))
                		{
                			rows[i] = "-1,-1";
                		}
                		else if (c.getString(0).equals("anyType"))
                		{
                			rows[i] = "-1,-1";
                		}
                		else
                		{
                			// Values other than NULL and "anyType" are returned untrimmed, unlike
                			// most getters here.
                			rows[i] = c.getString(0);
                		}
                		i++;
                	 } while (c.moveToNext());
                }
            } 
            else
            {
            	rows = results;
            }
            c.close();
            db.close();
            
            return rows;
        } catch (Exception e) { 
        	return results;
        }  
	}
	
	/**
	 * Returns the trimmed ItemName of the first item whose trimmed ID matches, or "" for no match,
	 * NULL or an error.
	 */
	public String getItemName(String itemID)
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  ItemName FROM HistoryItem WHERE trim(ITEMID) = ?";
            Cursor c = db.rawQuery(selectQuery , new String[] { itemID.trim() });  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
                if (results.length > 0)
                {
                	return results[0].toString().trim();
                }
                else
                {
                	return "";
                }
            }
            else
            {
            	return "";
            }
            
        } catch (Exception e) { 
        	return "";
        }  
	}
	
	/**
	 * Reads HistoryItem's Opt2 as a counter: the first match's trimmed value, with "0" for an
	 * empty or NULL value, no matching row or any error, so incrementItemOpt2 always gets
	 * something to parse unless the stored text is not a number.
	 */
	public String getItemOpt2(String itemID)
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  Opt2 FROM HistoryItem WHERE trim(ITEMID) = ?";
            Cursor c = db.rawQuery(selectQuery , new String[] { itemID.trim() });  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            	
            if (results != null && results.length > 0)
            {
            	if (results[0].toString().trim().equals(""))
            		return "0";
            	else
            		return results[0].toString().trim();
            }
            else
            {
            	return "0";
            }
            
        } catch (Exception e) { 
        	return "0";
        }  
	}
	
	/**
	 * Sets Opt2 to "0" on the rows whose trimmed ItemID equals the untrimmed argument; returns
	 * rows changed or -1.
	 */
	public long resetItemOpt2(String itemID)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues values = new ContentValues();          

            values.put("Opt2", "0");    

            // Update Row  
            long result = db.update("HistoryItem", values, "trim(ItemID) = ?", 
            		new String[] { String.valueOf(itemID) });
            
            db.close();
        	  
            return result;
        } catch (Exception e) {          	
        	return -1;
        }  
	}
	
	
	/**
	 * Reads Opt2 through getItemOpt2, adds one and writes it back over a second connection.
	 * Example: Opt2 "" reads as "0" and is stored as "1"; "4" becomes "5". Non-numeric text makes
	 * parseInt throw, so -1 comes back and nothing is written.
	 */
	public long incrementItemOpt2(String itemID)
	{
		
		try {  
			int iOpt2 = 0; 
			iOpt2 = Integer.parseInt(getItemOpt2(itemID));
			iOpt2 = iOpt2 + 1;
			
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues values = new ContentValues();          

            values.put("Opt2", Integer.toString(iOpt2));    

            // Update Row  
            long result = db.update("HistoryItem", values, "trim(ItemID) = ?", 
            		new String[] { String.valueOf(itemID) });
            
            db.close();
        	  
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * Resets every HistoryItem row at once: PathImage becomes "none", ItemDetail, StatusDT and
	 * Opt2 become empty, and UpdateDT gets the current time. ItemID, ItemName, Opt1 and CreateDT
	 * are kept. An empty Opt2 still reads as "0" through getItemOpt2.
	 */
	public long resetItems()
	{
		
		try {  
            String opt1Value; 
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");
			opt1Value = simpleDateFormat.format(new Date());  
			
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues values = new ContentValues();          

            values.put("PathImage", "none");
            values.put("ItemDetail", "");
            values.put("StatusDT", "");
            values.put("UpdateDT", opt1Value);     
            values.put("Opt2", "");    
              
            // Update all rows  
            long result = db.update("HistoryItem", values, null, null);
            
            db.close();
        	  
            if (result > 0)
            {
            	Log.d("Insert Data", "update Data Successfully.");
            }
            return result;
        } catch (Exception e) {          	
        	Log.d("Insert Data", "error ");
        	return -1;
        }  
	}
	
	/**
	 * Replaces the status fields of the matching item, stamps UpdateDT with the current time and
	 * resets the Opt2 counter to "0"; ItemName, Opt1 and CreateDT are left as they are. Returns
	 * the number of rows changed, 0 for an unknown ID.
	 */
	public long updateItem(String itemID, String pathImage, String itemDetail, String statusDT)
	{
		
		try {  
            SQLiteDatabase db = this.getWritableDatabase();  
            
            String updateDTValue = "";
                                   
            ContentValues values = new ContentValues(); 
            
            //Get current time
            SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");
            // The timestamp uses the same 14-digit yyyyMMddHHmmss form as CreateDT, so the two can
            // be compared as text.
            updateDTValue = simpleDateFormat.format(new Date());  
            
            values.put("PathImage", pathImage);
            values.put("ItemDetail", itemDetail);
            values.put("StatusDT", statusDT);
            values.put("UpdateDT", updateDTValue);     
            values.put("Opt2", "0");    

            // Update Row  
            long result = db.update("HistoryItem", values, " trim(ItemID) = ?",
            		new String[] { String.valueOf(itemID) });
            
            db.close();
        	  
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * Names longer than 15 characters after trimming are cut to the first 15 characters of the
	 * trimmed text; shorter ones are stored exactly as passed, spaces included. Example: "
	 * Birthday gift for mom  " trims to 21 characters and is stored as "Birthday gift f", while "
	 * Shoes " is stored with its spaces.
	 */
	public long updateItemName(String itemName, String itemId)
	{		
		try {  
			String truncatedItemName = itemName;
				
			if (itemName.trim().length() > 15)
			{
				truncatedItemName = itemName.trim().substring(0, 15);
			}
				
            SQLiteDatabase db = this.getWritableDatabase();        
            ContentValues values = new ContentValues(); 
            
			values.put("ItemName", truncatedItemName);  
            
            long result = db.update("HistoryItem", values, " trim(ItemID) = ?", 
            		new String[] { String.valueOf(itemId) });
            db.close();
        
            return result;
        } catch (Exception e) { 
        	return -1;
        }  
	}
	
	/**
	 * true when queryItemColumn finds at least one row. That method also returns null on any
	 * error, so a failed query reads here as the item being absent.
	 */
	public boolean itemExists(String itemID)
	{
		if(queryItemColumn("HistoryItem", "ItemID" , itemID) == null)
			return false;
		else
			return true;
	}
	
	/**
	 * Builds one HistoryItemEntry per HistoryItem row. A blank search term lists all rows;
	 * otherwise it keeps rows where ItemId, ItemName or ItemDetail contains the trimmed term,
	 * matched by SQLite LIKE, which ignores ASCII case. orderBy "1" sorts by CreateDT, any other
	 * value by StatusDT, newest first. Returns an empty list for no rows and null on error.
	 */
	public List<HistoryItemEntry> queryItems(String item, String orderBy)
	{
		try {  
			List<HistoryItemEntry> arrHistoryItem = new ArrayList<HistoryItemEntry>();					
            SQLiteDatabase db = this.getReadableDatabase();  
                        
            String selectQuery = "SELECT  * FROM HistoryItem";
            String[] selectionArgs = null;
            
            if (!item.trim().equals(""))
            {
            	selectQuery = "SELECT  * FROM HistoryItem where ItemId like ? or "
            								+ "ItemName like ?"
            								+ " or ItemDetail like ?";
            	// The term is bound rather than pasted into the SQL, but % and _ inside it still
            	// act as LIKE wildcards.
            	String pattern = "%" + item.trim() + "%";
            	selectionArgs = new String[] { pattern, pattern, pattern };
            }
            if (orderBy.equals("1"))
            {
            	selectQuery = selectQuery + " Order by CreateDT Desc ";
            }
            else
            {
            	selectQuery = selectQuery + " Order by StatusDT Desc ";
            }
            
            
            // selectionArgs stays null when there is no search term, matching the SQL, which then
            // has no placeholders.
            Cursor c = db.rawQuery(selectQuery , selectionArgs);  
  
            // HistoryItemEntry is an inner class, so each entry is created against this helper
            // instance.
            HistoryItemEntry historyItemTmp;
            if (c != null && c.moveToFirst()) {
            	do{
            		historyItemTmp = new HistoryItemEntry();
            		// Columns are read by position after SELECT *, following the column order
            		// onCreate declares; a table whose columns sit in another order would fill the
            		// fields with the wrong values.
            		historyItemTmp.setItemId(c.getString(0));
            		historyItemTmp.setItemName(c.getString(1));
            		historyItemTmp.setPathImage(c.getString(2));
            		historyItemTmp.setItemDetail(c.getString(3));
            		historyItemTmp.setStatusDt(c.getString(4));
            		historyItemTmp.setOpt1(c.getString(5));
            		historyItemTmp.setOpt2(c.getString(6));
            		historyItemTmp.setOpt3(c.getString(7));
            		historyItemTmp.setOpt4(c.getString(8));
            		arrHistoryItem.add(historyItemTmp);
            	}while (c.moveToNext());
            }
            c.close();
            db.close();
            
            return arrHistoryItem;
        } catch (Exception e) { 
        	return null;
        }  
	}
	
	/**
	 * Adds a HistoryConfig row with the trimmed language, IsFirstRun "1" and IsRun, IsHide and
	 * AutoSync "0". Other columns stay NULL, so their getters return "" until set. A second call
	 * adds a second row; the setters then change both rows, and the getters read only the first.
	 */
	public long insertConfig(String lang) {
		try {      
			
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues values = new ContentValues();  
            values.put("Lang", lang.trim());  
            values.put("IsFirstRun", "1");
            values.put("IsRun", "0");
            values.put("IsHide", "0");
            values.put("AutoSync", "0");
              
            // Insert Row  
            long result = db.insert("HistoryConfig", null, values);  
            // Close the connection  
            db.close();  
            
            if (result > 0)
            {
            	Log.d("Insert Data", "Insert Config Lang Successfully.");
            }
            return result;
        } catch (Exception e) {            	
        	Log.d("Insert Data", "error ");
        	return -1;
        }  
    }
	
	/**
	 * Adds one HistoryDetail row per scan, stamping UpdateDT with the current time. The literal
	 * text "anyType" in PostID, SigName, DeliveryDateTime or SigID is stored as "". A null in any
	 * of those four throws on trim and returns -1, while the other fields are stored as given.
	 */
	public long insertDetail(String itemID, int RCNo, 
							 String ScanType, String SCanTypeName, String ScanRemark, String ScanLocation, 
							 String ScanDT, String SigName, String PostID, String SigID,
							 String DeliveryDateTime) {
		try {      
			
			String updateDTValue = "";
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");   
			
         
			
			updateDTValue = simpleDateFormat.format(new Date());
			
            SQLiteDatabase db = this.getWritableDatabase();  
                                   
            ContentValues values = new ContentValues();  
            values.put("ItemID", itemID);  
            values.put("RCNo", RCNo);
            values.put("ScanType", ScanType);
            values.put("SCanTypeName", SCanTypeName);
            values.put("ScanRemark", ScanRemark);
            values.put("ScanLocation", ScanLocation);
            values.put("ScanDT", ScanDT);
            values.put("UpdateDT", updateDTValue);  
            
            // The test trims but the stored value does not, so " P1 " is kept with its spaces;
            // only SigID is stored trimmed.
            if (PostID.trim().equals("anyType"))
            {
            	values.put("PostID", "");
            }
            else
            {
            	values.put("PostID", PostID);
            }
            
            if (SigName.trim().equals("anyType"))
            {
            	values.put("SigName", "");
            }
            else
            {
            	values.put("SigName", SigName);
            }
            
            if (DeliveryDateTime.trim().equals("anyType"))
            {
            	values.put("DeliveryDateTime", "");
            }
            else
            {
            	values.put("DeliveryDateTime", DeliveryDateTime);
            }
            
            
            if (SigID.trim().equals("anyType"))
            {
            	values.put("SigID", "");
            }
            else
            {
            	values.put("SigID", SigID.trim());
            }
              
            // Insert Row  
            long result = db.insert("HistoryDetail", null, values);  
            // Close the connection  
            db.close();  
            
            if (result > 0)
            {
            	Log.d("Insert Data", "Insert DataDetail Successfully.");
            }
            return result;
        } catch (Exception e) {            	
        	Log.d("Insert Data", "error ");
        	
        	return -1;
        }  
    }
	
	
	
	
	/**
	 * Adds a GPSTrack row stamped with the current time. Rows are never replaced here, so storing
	 * a post again adds a duplicate unless deleteGps runs first; queryPostColumn then returns one
	 * value per row.
	 */
	public long insertGps(String postID, String countryID, String postGPS) {
		try {      
			
			String createDTValue = "";
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");   
			
            SQLiteDatabase db = this.getWritableDatabase();  
			
			createDTValue = simpleDateFormat.format(new Date());
			
            ContentValues values = new ContentValues();  
            values.put("POSTID", postID);  
            values.put("CountryID", countryID);
            values.put("PostGPS", postGPS);
            values.put("CreateDT", createDTValue);
              
            // Insert Row  
            long result = db.insert("GPSTrack", null, values);  
            // Close the connection  
            db.close();  
            
            if (result > 0)
            {
            	Log.d("Insert Data", "Insert Config TABLE_GPS Successfully.");
            }
            return result;
        } catch (Exception e) {            	
        	Log.d("Insert Data", "error ");
        	
        	return -1;
        }  
    }
	
	/**
	 * Adds a HistoryDelivery row: rcNo goes into RowNo, sigID and sigName are trimmed, and a
	 * sigCode of "anyType" is stored as "". A null sigID, sigName or sigCode throws on trim and
	 * returns -1.
	 */
	public long insertDelivery(String itemID, int rcNo, String statusDelivery, String sigID, String sigName, String sigCode) {
		try {      
			
			String createDTValue = "";
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");   
			
            SQLiteDatabase db = this.getWritableDatabase();  
			
			createDTValue = simpleDateFormat.format(new Date());
			
            ContentValues values = new ContentValues();  
            values.put("RowNo", rcNo);
            values.put("ITEMID", itemID);                 
            values.put("StatusDelivery", statusDelivery);
            values.put("SigID", sigID.trim());
            values.put("SigName", sigName.trim());
            values.put("CreateDT", createDTValue);
            
            if (sigCode.trim().equals("anyType"))
            {
            	values.put("SigCode", "");
            }
            else
            {
            	values.put("SigCode", sigCode.trim());
            }            
              
            // Insert Row  
            long result = db.insert("HistoryDelivery", null, values);  
            // Close the connection  
            db.close();  
            
            if (result > 0)
            {
            	Log.d("Insert Data", "Insert Config TABLE_Delivery Successfully.");
            }
            return result;
        } catch (Exception e) {            	
        	Log.d("Insert Data", "error ");
        	
        	return -1;
        }  
    }
	
	/**
	 * Deletes the GPSTrack rows whose trimmed POSTID and trimmed CountryID both equal the
	 * arguments; the arguments are bound untrimmed, so they must already be trimmed to match.
	 */
	public long deleteGps(String postID,String countryID)
	{
		
		try {  
			
			
            SQLiteDatabase db = this.getWritableDatabase();                   
            
            long result = db.delete("GPSTrack", "trim(POSTID) = ?" +
            		" and trim(CountryID) = ? ",
           	new String[] { String.valueOf(postID), String.valueOf(countryID)});
                        
            db.close();
        	  
            return result;
        } catch (Exception e) { 
        	return -1;
        }  	
	}
	
	
	/**
	 * Empties HistoryItem, HistoryDetail, HistoryDelivery and GPSTrack, leaving the settings,
	 * TaskConfig and MessageItem tables alone. The deletes run one by one outside a transaction,
	 * so an error partway through leaves the earlier tables empty and returns -1. On success the
	 * result is the GPSTrack count only.
	 */
	public long deleteAll()
	{
		
		try {  
			
			
            SQLiteDatabase db = this.getWritableDatabase();                   
            
            db.delete("HistoryItem", null, null);
            db.delete("HistoryDetail", null, null);
            db.delete("HistoryDelivery", null, null);
            long result = db.delete("GPSTrack", null, null);
                        
            db.close();
        	  
            return result;
        } catch (Exception e) { 
        	return -1;
        }  	
	}
	
	/**
	 * Deletes the delivery rows whose trimmed ItemID equals the untrimmed argument and returns how
	 * many went.
	 */
	public long deleteDelivery(String itemID)
	{
		
		try {  
			
			
            SQLiteDatabase db = this.getWritableDatabase(); 
            
            long result = db.delete("HistoryDelivery", "trim(ItemID) = ?", 
            		new String[] { String.valueOf(itemID)});
                        
            db.close();
        	  
            return result;
        } catch (Exception e) { 
        	return -1;
        }  	
	}
	
	
	/**
	 * Holds one HistoryItem row as read by queryItems; values are stored as the cursor returned
	 * them, NULL included, with no trimming.
	 */
	public class HistoryItemEntry
	{
		String ItemId;
		String ItemName;
		String PathImage;
		String ItemDetail;
		String StatusDt;
		String Opt1;
		String Opt2;
		String Opt3;
		String Opt4;
		
		public String getItemId() {
			return ItemId;
		}
		public void setItemId(String itemId) {
			ItemId = itemId;
		}
		public String getItemName() {
			return ItemName;
		}
		public void setItemName(String itemName) {
			ItemName = itemName;
		}
		public String getPathImage() {
			return PathImage;
		}
		public void setPathImage(String pathImage) {
			PathImage = pathImage;
		}
		public String getItemDetail() {
			return ItemDetail;
		}
		public void setItemDetail(String itemDetail) {
			ItemDetail = itemDetail;
		}
		public String getStatusDt() {
			return StatusDt;
		}
		public void setStatusDt(String statusDt) {
			StatusDt = statusDt;
		}
		public String getOpt1() {
			return Opt1;
		}
		public void setOpt1(String opt1) {
			Opt1 = opt1;
		}
		public String getOpt2() {
			return Opt2;
		}
		public void setOpt2(String opt2) {
			Opt2 = opt2;
		}
		public void setOpt3(String opt3) {
			Opt3 = opt3;
		}
		public void setOpt4(String opt4) {
			Opt4 = opt4;
		}
	}
	
	/**
	 * Writes Opt1 of HistoryConfig1: if the table has any row, every row is updated; otherwise a
	 * new row holding only Opt1 is inserted. The result is the updated count or the new rowid, and
	 * -1 when the table does not exist yet because createTables has not run.
	 */
	public long saveOpt1Config(String opt1)
	{
		try {  
            SQLiteDatabase db = this.getWritableDatabase(); 
            
            long result = 0;
            
            Cursor cursor = db.rawQuery("SELECT  Opt1 FROM HistoryConfig1",null);            	
            
            // getCount forces the query to run, so the cursor never needs to be moved; the SELECT
            // only decides between update and insert.
            if(cursor.getCount() > 0) //row exists -> update, else insert
            {
            	ContentValues valuesi = new ContentValues();           	
            	valuesi.put("Opt1", opt1.trim());             	
            	result = db.update("HistoryConfig1", valuesi, null, null);   
            }
            else
            {
            	ContentValues values = new ContentValues();  
       		 	values.put("Opt1", opt1.trim());
             
           		result = db.insert("HistoryConfig1", null, values);
            }
            
            cursor.close();
            db.close();  
            
            
            if (result > 0)
            {
            	Log.d("Insert Data", "Insert Config Lang Successfully.");
            }
            return result;
        } catch (Exception e) {            	
        	Log.d("Insert Data", "error ");
        	return -1;
        }  
	}
	
	/**
	 * Same update-or-insert as saveOpt1Config, on Opt6 of HistoryConfig1; getOpt6 reads it back.
	 */
	public long saveOpt6Config(String opt6)
	{
		try {  
            SQLiteDatabase db = this.getWritableDatabase(); 
            
            long result = 0;
            
            Cursor cursor = db.rawQuery("SELECT  Opt6 FROM HistoryConfig1",null);            	
            
            if(cursor.getCount() > 0) //row exists -> update, else insert
            {
            	ContentValues valuesi = new ContentValues();           	
            	valuesi.put("Opt6", opt6.trim());             	
            	result = db.update("HistoryConfig1", valuesi, null, null);   
            }
            else
            {
            	ContentValues values = new ContentValues();  
       		 	values.put("Opt6", opt6.trim());
             
           		result = db.insert("HistoryConfig1", null, values);
            }
            
            cursor.close();
            db.close();  
            
            
            if (result > 0)
            {
            	Log.d("Insert Data", "Insert Config Lang Successfully.");
            }
            return result;
        } catch (Exception e) {            	
        	Log.d("Insert Data", "error ");
        	return -1;
        }  
	}
	
	/**
	 * columnName is pasted into the SELECT and also used as the ContentValues key, so it must name
	 * an existing HistoryConfig1 column.
	 */
	public long saveConfigValue(String columnName, String value)
	{
		// A null value throws on trim inside the try and returns -1, as does a column name the
		// SELECT cannot find.
		try {  
            SQLiteDatabase db = this.getWritableDatabase(); 
            
            long result = 0;
            
            // The probe SELECT also checks the column: an unknown name throws here before any
            // write happens.
            Cursor cursor = db.rawQuery("SELECT  " + columnName.trim()+ " FROM HistoryConfig1",null);            	
            if(cursor.getCount() > 0) //row exists -> update, else insert
            {
            	ContentValues valuesi = new ContentValues();           	
            	valuesi.put(columnName, value.trim());             	
            	result = db.update("HistoryConfig1", valuesi, null, null);   
            }
            else
            {
            	ContentValues values = new ContentValues();  
       		 	values.put(columnName, value.trim());             
           		result = db.insert("HistoryConfig1", null, values);
            }
                       
            cursor.close();
            db.close();  
            
            
            if (result > 0)
            {
            	Log.d("Insert Data", "Insert Config Lang Successfully.");
            }
            return result;
        } catch (Exception e) {            	
        	Log.d("Insert Data", "error ");
        	return -1;
        }  
	}
	
	/**
	 * Creates MessageItem and HistoryConfig1 when they are missing, then adds a default
	 * HistoryConfig1 row when the first row's Opt1 reads as empty. Because of IF NOT EXISTS it can
	 * be called on every start without error. Nothing here is caught, so failures reach the
	 * caller.
	 */
	public void createTables()
	{		
		//Creating message table
		String CREATE_TABLE = "create table if not exists MessageItem(" 								
								+ "MsgNo INTEGER, " 
								+ "MsgStatus TEXT(1), " 
								+ "MsgTitle TEXT(100), " 
								+ "MsgContent TEXT(500), " 
								+ "MsgImage TEXT(10000), " 								
								+ "MsgStartTime TEXT(20), " 
								+ "MsgEndTime TEXT(20), " 	
								+ "Opt1 TEXT(50), "
								+ "Opt2 TEXT(100), "
								+ "Opt3 TEXT(100), "
								+ "CreateDT TEXT(20));";		
		SQLiteDatabase db = this.getWritableDatabase(); 		                                   
       
		// Each table gets its own connection, closed before the next step, in the same way as the
		// other methods.
		db.execSQL(CREATE_TABLE);
		
        db.close();
		
        SQLiteDatabase db1 = this.getWritableDatabase();
        
        CREATE_TABLE = "create table if not exists HistoryConfig1("
						+ "Opt1 TEXT(50), " 	
						+ "Opt2 TEXT(50), "
						+ "Opt3 TEXT(50), "
						+ "Opt4 TEXT(50), "
						+ "Opt5 TEXT(50), "
						+ "Opt6 TEXT(50), "
						+ "Opt7 TEXT(50), "	
						+ "Opt8 TEXT(50), "	
						+ "Opt9 TEXT(100), " 	
						+ "Opt10 TEXT(100), "						
						+ "CreateDT TEXT(20));";	                                   
       
		db1.execSQL(CREATE_TABLE);
		
        db1.close();
        
        // getConfigColumn returns "" both for an empty table and for a row whose Opt1 is empty or
        // NULL, so in the second case this adds another row rather than filling the existing one.
        if (getConfigColumn("Opt1").trim().equals(""))
        {
        	SQLiteDatabase db2 = this.getWritableDatabase();
            // The defaults fill Opt1 to Opt5 with fixed literals; the other columns, CreateDT
            // included, stay NULL.
            db2.execSQL("INSERT INTO HistoryConfig1(Opt1," 
            		+ "Opt2," 
            		+ "Opt3," 
            		+ "Opt4," 
            		+ "Opt5)" +
            		" VALUES('1111','1','1','0','0');");
            db2.close();
        }
        	
             
		Log.d("Database stuff","Upgrade Databse table succesfully");
	}
	
	/**
	 * Returns the trimmed first-row value of any HistoryConfig1 column; the name is pasted into
	 * the SQL. NULL, an empty table, a missing table or an unknown column all give "".
	 */
	public String getConfigColumn(String columnName)
	{
		try {  
            SQLiteDatabase db = this.getReadableDatabase();  
            String[] results = null;
            String selectQuery = "SELECT  " + columnName.trim() + " FROM HistoryConfig1";
            Cursor c = db.rawQuery(selectQuery , null);  
  
            if (c != null && c.moveToFirst()) {
            	results = new String[c.getCount()];
            	int i = 0 ;
            	do {
            		if(c.isNull(0))
            		{
            			results[i] = "";
            		}
            		else
            		{
            			results[i] = c.getString(0).trim();
            		}
            		i++;
            	 } while (c.moveToNext());
            } 
            c.close();
            db.close();
            
            if (results != null)
            {
            	if (results.length > 0)
            	{
            		return results[0].toString().trim();
            	}
            	else
            	{
            		return "";
            	}
            }
            else
            {
            	return "";
            }
            
        } catch (Exception e) {            	
        	return "";
        }  
	}
}
