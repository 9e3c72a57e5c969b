/*
 * Keeps a user's profile and related records (cards, beneficiary cards, card details, meters,
 * phones, phone wallets, reminders, service fees with capped-fee steps, and per-service on/off
 * states) in one SQLite database and moves them to and from the app's bean objects. A caller
 * builds the object with a Context and calls open(), which fills the shared Database and Helper
 * fields that the other methods use. addUser spreads one User across the tables row by row, and
 * getUserData rebuilds a User from them, linking each service fee to its capped-fee steps through
 * a shared profile id. resetTables drops and recreates the schema, and createNewTable only adds
 * missing tables. The db_version table holds a single version row that getVersion reads, creating
 * the row on first use.
 */
package com.solbenix.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.solbenix.utilities.beans.BeneficiaryCard;
import com.solbenix.utilities.beans.CappedFeesStep;
import com.solbenix.utilities.beans.Card;
import com.solbenix.utilities.beans.Meter;
import com.solbenix.utilities.beans.Phone;
import com.solbenix.utilities.beans.PhoneWallet;
import com.solbenix.utilities.beans.ServiceFees;
import com.solbenix.utilities.beans.User;
import com.solbenix.utilities.helpers.DatabaseHelper;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DBConnection {

	
	/**
	 * Row id column name shared by the reminder and service-location tables, which build their
	 * schema and queries from this constant rather than a table-specific one.
	 */
	public static final String _ID = "_id";

	public static final String T_USERS = "Users";
	public static final String USERS_ROWID = "_id";
	public static final String USERS_FNAME = "firstName";
	public static final String USERS_LNAME = "lastName";
	public static final String USERS_UID = "userID";
	public static final String USERS_EMAIL = "email";
	public static final String USERS_PHONE = "phone";
	public static final String USERS_APPLOCK = "appLock";
	public static final String USERS_ADDRESS = "address";
	public static final String USERS_BDATE = "birthDate";
	public static final String USERS_GENDER = "gender";

	public static final String T_CARDS = "Cards";
	public static final String CARDS_ROWID = "_id";
	public static final String CARDS_CNAME = "cardName";
	public static final String CARDS_CID = "cardID";
	public static final String CARDS_BANK_NAME = "bankName";
	public static final String CARDS_CUSTOMER_NAME = "customerName";
	public static final String CARDS_PAN = "PAN";

	/**
	 * The beneficiary table reuses the CARDS_ column-name constants, so a change to one of those
	 * names changes both tables.
	 */
	public static final String T_BENEFICIARY_CARDS = "CardsBeneficiary";
	/**
	 * Columns from here to bankLogo belong to the Cards table, and the beneficiary table also uses
	 * bankLogo.
	 */
	public static final String CARDS_EXPDATE = "expDate";
	public static final String CARDS_DEFAULT = "defaultCard";
	public static final String CARDS_TYPE = "cardType";
	public static final String CARDS_LASTBALANCE = "lastBalance";
	public static final String CARDS_VIRTUAL = "virtualCard";
	public static final String CARDS_BANKLOGO = "bankLogo";

	/**
	 * Holds customer name, bank name and card type keyed by PAN, read back by getCardDetails.
	 */
	public static final String T_CARDS_DETAILS = "cardDetails";

	public static final String T_METERS  = "Meters";
	public static final String METERS_ROWID = "_id";
	public static final String METERS_MNAME = "meterName";
	public static final String METERS_MID = "meterID";
	public static final String METERS_MNO = "meterNo";
	public static final String METERS_DEFAULT = "defaultMeter";

	public static final String T_PHONES  = "Phones";
	public static final String PHONES_ROWID = "_id";
	public static final String PHONES_PNO = "phoneNo";
	public static final String PHONES_PNAME = "phoneName";
	public static final String PHONES_PID = "phoneID";
	public static final String PHONES_POPRT = "phoneOperator";
	public static final String PHONES_DEFAULT = "defaultPhone";

	public static final String T_PHONESWALLET  = "PhonesWallet";
	public static final String PHONESWALLET_ROWID = "_id";
	public static final String PHONESWALLET_PNO = "phoneWalletNo";
	public static final String PHONESWALLET_PNAME = "phoneWalletName";
	public static final String PHONESWALLET_PID = "phoneWalletID";
	public static final String PHONESWALLET_POPRT = "phoneWalletOperator";
	/**
	 * Same column name as PHONES_DEFAULT, which causes no clash because the two live in separate
	 * tables.
	 */
	public static final String PHONESWALLET_DEFAULT = "defaultPhone";
	public static final String PHONESWALLET_LASTBALANCE = "lastBalance";

	public static final String T_SERVICESFEES = "serviceFee";
	public static final String SERVICESFEES_ROWID = "_id";
	public static final String SERVICESFEES_SID = "serviceID";
	public static final String SERVICESFEES_SNAME = "serviceName";
	public static final String SERVICESFEES_FFees = "fixedFee";
	public static final String SERVICESFEES_PFees = "percentageFee";
	/**
	 * Same column name as CAPPEDSERVICESFEES_PROFILEID; getUserData relies on the two holding
	 * equal values to fetch a service's capped-fee steps.
	 */
	public static final String SERVICESFEES_CAPPEDFeesProfileID = "cappedFeeProfileId";

	public static final String T_CAPPEDSERVICESFEES = "cappedserviceFees";
	public static final String CAPPEDSERVICESFEES_ROWID = "_id";
	public static final String CAPPEDSERVICESFEES_PROFILEID = "cappedFeeProfileId";
	public static final String CAPPEDSERVICESFEES_FEES = "cappedFee";
	public static final String CAPPEDSERVICESFEES_UPPER = "cappedFeeUpper";
	public static final String CAPPEDSERVICESFEES_LOWER = "cappedFeeLower";

	/**
	 * Version table, expected to hold one row with version_id 1 (see getVersion).
	 */
	public static final String T_DB_VERSION = "db_version";
	public static final String VERSION_ID = "version_id";
	public static final String VERSION_NAME = "version_name";

	/**
	 * One row per app service name with an integer state; the state is written as the text "1" and
	 * read back with getString.
	 */
	public static final String T_SERVICE_LOCATION_IN_APP = "service_location";
	public static final String SERVICE_LOCATION_IN_APP_ID = "_id";
	public static final String SERVICE_LOCATION_IN_APP_NAME = "service_name";
	public static final String SERVICE_LOCATION_IN_APP_STATE = "service_state";

	public static final String CONTENT_AUTHORITY = "com.solbenix.syberapp.live.release";
	public static final String PATH_VEHICLE = "reminder-path";

	/**
	 * Content URIs and MIME types derive from the authority and path: the list type uses Android's
	 * vnd.android.cursor.dir prefix and the single-row type uses vnd.android.cursor.item.
	 */
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_VEHICLE);

	public static final String CONTENT_LIST_TYPE = "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_VEHICLE;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_VEHICLE;

	/**
	 * Every reminder column except _id is TEXT, so dates, times, repeat counts and the active flag
	 * are all stored and read back as strings.
	 */
	public static final String T_REMINDER = "Reminder";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DATE = "date";
	public static final String KEY_TIME = "time";

	public static final String KEY_REPEAT = "repeat";
	public static final String KEY_REPEAT_NO = "repeat_no";
	public static final String KEY_REPEAT_TYPE = "repeat_type";

	public static final String KEY_ACTIVE = "active";

	/**
	 * Null until open() runs, so any method that touches it before open() throws
	 * NullPointerException.
	 */
	public SQLiteDatabase Database;
	public Context context;
	public DatabaseHelper Helper;
	
	
	
	/**
	 * Only stores the context; no database work happens until open().
	 */
	public DBConnection(Context context) {
		this.context = context;
	}

	/**
	 * Every statement uses CREATE TABLE IF NOT EXISTS, so this can run on a populated database:
	 * only missing tables are added, and existing tables keep their columns and rows.
	 */
	private void createServiceTable(SQLiteDatabase storageDatabase) {


		storageDatabase.execSQL(
				"CREATE TABLE IF NOT EXISTS " + T_DB_VERSION  + " ("
			    		+ VERSION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			    		+ VERSION_NAME + " TEXT DEFAULT 0);"
		);

		storageDatabase.execSQL(
				"CREATE TABLE IF NOT EXISTS "
						+ T_SERVICE_LOCATION_IN_APP + " ("
						+ SERVICE_LOCATION_IN_APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ SERVICE_LOCATION_IN_APP_NAME + " TEXT NOT NULL, "
						+ SERVICE_LOCATION_IN_APP_STATE + " INTEGER NOT NULL);"
		);

		storageDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + T_PHONESWALLET  + " ("
				+ PHONESWALLET_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PHONESWALLET_PID + " INTEGER NOT NULL, "
				+ PHONESWALLET_PNAME + " TEXT , "
				+ PHONESWALLET_PNO + " TEXT NOT NULL, "
				+ PHONESWALLET_POPRT + " TEXT, "
				+ PHONESWALLET_DEFAULT + " INTEGER NOT NULL,"
				+ PHONESWALLET_LASTBALANCE + " TEXT);"
		);

		storageDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + T_BENEFICIARY_CARDS  + " ("
				+ CARDS_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CARDS_CID + " INTEGER NOT NULL, "
				+ CARDS_CNAME + " TEXT, "
				+ CARDS_PAN + " TEXT NOT NULL, "
				+ CARDS_BANKLOGO + " TEXT);"
		);

		storageDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + T_CARDS_DETAILS  + " ("
				+ CARDS_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CARDS_PAN + " TEXT NOT NULL, "
				+ CARDS_CUSTOMER_NAME + " TEXT, "
				+ CARDS_BANK_NAME + " TEXT, "
				+ CARDS_TYPE + " TEXT);"
		);

		storageDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + T_REMINDER  + " ("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_TITLE + " TEXT, "
				+ KEY_DATE + " TEXT , "
				+ KEY_TIME + " TEXT , "
				+ KEY_REPEAT + " TEXT, "
				+ KEY_REPEAT_NO + " TEXT, "
				+ KEY_REPEAT_TYPE + " TEXT, "
				+ KEY_ACTIVE + " TEXT );"
		);

		Log.d("tableCreation", "cardDetails");
	}


	/**
	 * Users, Meters, Phones, serviceFee and cappedserviceFees use plain CREATE TABLE, which fails
	 * if the table already exists, so this must run after dropTables (as resetTables does) or on
	 * an empty database.
	 */
	private void createTables(SQLiteDatabase storageDatabase) {
		storageDatabase.execSQL(
				"CREATE TABLE IF NOT EXISTS " + T_DB_VERSION  + " ("
						+ VERSION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ VERSION_NAME + " TEXT DEFAULT 0);"
		);

		// Users table
		storageDatabase.execSQL("CREATE TABLE " + T_USERS + " ("
				+ USERS_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ USERS_UID + " INTEGER NOT NULL, "
				+ USERS_EMAIL + " TEXT , "
				+ USERS_PHONE + " TEXT, "
				+ USERS_APPLOCK + " TEXT, "
				+ USERS_ADDRESS + " TEXT, "
				+ USERS_BDATE + " TEXT, "
				+ USERS_GENDER + " TEXT,"
				+ USERS_FNAME + " TEXT);"
		);

		// cardDetails is not dropped by dropTables, so IF NOT EXISTS lets a reset keep its
		// existing rows.
		storageDatabase.execSQL(
				"CREATE TABLE IF NOT EXISTS " + T_CARDS_DETAILS  + " ("
						+ CARDS_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ CARDS_PAN + " TEXT NOT NULL, "
						+ CARDS_CUSTOMER_NAME + " TEXT, "
						+ CARDS_BANK_NAME + " TEXT, "
						+ CARDS_TYPE + " TEXT);"
		);

		// Cards table
		storageDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + T_CARDS  + " ("
				+ CARDS_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CARDS_CID + " INTEGER NOT NULL, "
				+ CARDS_CNAME + " TEXT, "
				+ CARDS_PAN + " TEXT NOT NULL, "
				+ CARDS_EXPDATE + " TEXT NOT NULL, "
				+ CARDS_DEFAULT + " INTEGER NOT NULL,"
				+ CARDS_LASTBALANCE + " TEXT , "
				+ CARDS_VIRTUAL + " TEXT DEFAULT 0, "
				+ CARDS_BANKLOGO + " TEXT);"
		);

		storageDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + T_BENEFICIARY_CARDS  + " ("
				+ CARDS_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CARDS_CID + " INTEGER NOT NULL, "
				+ CARDS_CNAME + " TEXT, "
				+ CARDS_PAN + " TEXT NOT NULL, "
				+ CARDS_BANKLOGO + " TEXT);"
		);

		// Meters table
		storageDatabase.execSQL("CREATE TABLE " + T_METERS  + " ("
				+ METERS_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ METERS_MID + " INTEGER NOT NULL, "
				+ METERS_MNAME + " TEXT, "
				+ METERS_MNO + " TEXT NOT NULL, "
				+ METERS_DEFAULT + " INTEGER NOT NULL);"
		);
		// Reminder table
		storageDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + T_REMINDER  + " ("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_TITLE + " TEXT, "
				+ KEY_DATE + " TEXT , "
				+ KEY_TIME + " TEXT , "
				+ KEY_REPEAT + " TEXT, "
				+ KEY_REPEAT_NO + " TEXT, "
				+ KEY_REPEAT_TYPE + " TEXT, "
				+ KEY_ACTIVE + " TEXT );"
		);

		// Phones table
		storageDatabase.execSQL("CREATE TABLE " + T_PHONES  + " ("
				+ PHONES_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PHONES_PID + " INTEGER NOT NULL, "
				+ PHONES_PNAME + " TEXT , "
				+ PHONES_PNO + " TEXT NOT NULL, "
				+ PHONES_POPRT + " TEXT, "
				+ PHONES_DEFAULT + " BOOLEAN NOT NULL);"
		);

		storageDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + T_PHONESWALLET  + " ("
				+ PHONESWALLET_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PHONESWALLET_PID + " INTEGER NOT NULL, "
				+ PHONESWALLET_PNAME + " TEXT , "
				+ PHONESWALLET_PNO + " TEXT NOT NULL, "
				+ PHONESWALLET_POPRT + " TEXT, "
				+ PHONESWALLET_DEFAULT + " INTEGER NOT NULL,"
				+ PHONESWALLET_LASTBALANCE + " TEXT);"
		);

		// Service fees table
		storageDatabase.execSQL("CREATE TABLE " + T_SERVICESFEES  + " ("
				+ SERVICESFEES_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SERVICESFEES_SID + " INTEGER NOT NULL, "
				+ SERVICESFEES_SNAME + " TEXT, "
				+ SERVICESFEES_FFees + " DOUBLE NOT NULL, "
				+ SERVICESFEES_PFees + " DOUBLE NOT NULL, "
				+ SERVICESFEES_CAPPEDFeesProfileID + " INTEGER );"
		);

		// Its _id column is filled explicitly from each step's own id in addUser, and getUserData
		// orders steps by it.
		storageDatabase.execSQL("CREATE TABLE " + T_CAPPEDSERVICESFEES  + " ("
				+ CAPPEDSERVICESFEES_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CAPPEDSERVICESFEES_PROFILEID + " INTEGER NOT NULL, "
				+ CAPPEDSERVICESFEES_FEES + " DOUBLE NOT NULL, "
				+ CAPPEDSERVICESFEES_UPPER + " DOUBLE NOT NULL, "
				+ CAPPEDSERVICESFEES_LOWER + " DOUBLE NOT NULL);"
		);

		// Like cardDetails, service_location survives dropTables, so a reset keeps the stored
		// service states.
		storageDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + T_SERVICE_LOCATION_IN_APP  + " ("
				+ SERVICE_LOCATION_IN_APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SERVICE_LOCATION_IN_APP_NAME + " TEXT NOT NULL, "
				+ SERVICE_LOCATION_IN_APP_STATE + " INTEGER NOT NULL);"
		);
	}
	 
	  /**
	   * Returns this so construction and opening can chain, e.g. new
	   * DBConnection(ctx).open().getUserData().
	   */
	  public DBConnection open() {
		  Helper = DatabaseHelper.getInstance(context);
		  Database = Helper.getWritableDatabase();
		  return this;
	  }
	 
	  public void close() {
		  // Only closes anything if open() ran; the Database field still refers to the closed
		  // database afterwards.
		  if (Helper!=null) Helper.close();
	  }

	  /**
	   * Writes the user and all nested lists in order, with no transaction, so an insert that
	   * fails returns -1 (SQLiteDatabase.insert does not throw) and the remaining rows are still
	   * written.
	   */
	  public void addUser(User user) {
		// ContentValue
		ContentValues userValues = new ContentValues();
		// Each ContentValues is created once and reused for every item in its loop, so each
		// iteration must set every key it needs or the previous item's value is written again.
		ContentValues cardsValues = new ContentValues();
		ContentValues reminderValues = new ContentValues();
		ContentValues beneficiaryCardsValues = new ContentValues();
		ContentValues metersValues = new ContentValues();
		ContentValues phonesValues = new ContentValues();
		ContentValues phoneswalletValues = new ContentValues();
		ContentValues servicesfeesValues = new ContentValues();

		//User values
		userValues.put(USERS_UID, user.getUserID());
		// Lower-casing with Locale.US avoids locale-specific case rules; a null email throws
		// NullPointerException before anything is inserted.
		userValues.put(USERS_EMAIL, user.getEmail().toLowerCase(Locale.US));
		userValues.put(USERS_PHONE, user.getPhone());
		userValues.put(USERS_APPLOCK, user.getAppLock());
		userValues.put(USERS_ADDRESS, user.getAddress());
		userValues.put(USERS_BDATE, user.getBirthDate());
		userValues.put(USERS_GENDER,user.getGender());
		// The full name goes into the firstName column, which getUserData reads back with
		// setFullName.
		userValues.put(USERS_FNAME,user.getFullName());
		// insert into database
		Database.insert(T_USERS, null, userValues);

		// Cards values
		for (Card card : user.getCards()) {
			// cardID is a plain INTEGER column, so duplicate card ids are accepted and
			// delete_card/update_card then act on all of them.
			cardsValues.put(CARDS_CID, card.getId());
			cardsValues.put(CARDS_CNAME, card.getName());
			cardsValues.put(CARDS_BANKLOGO,card.getBankLogo());
			cardsValues.put(CARDS_EXPDATE, card.getExpDate());
			cardsValues.put(CARDS_DEFAULT, card.getIsDefault());
			cardsValues.put(CARDS_LASTBALANCE, card.getLastBalance());
			cardsValues.put(CARDS_VIRTUAL,card.getIsVirtual());
			cardsValues.put(CARDS_PAN, card.getPAN());
			// insert into database
			Database.insert(T_CARDS, null, cardsValues);
		}

		//ReminderList
		List<Reminder> RemindersList = user.getReminders();
		// A null reminder list makes the following loop throw NullPointerException; only the
		// phone-wallet list is null-checked.
		Timber.d("ReminderList>>> %s", RemindersList);

		// Reminder values
		for (Reminder reminder : RemindersList) {
				// The reminder's id becomes the row _id, so two reminders with the same id make
				// the second insert fail and return -1.
				reminderValues.put(_ID, reminder.getId());
				reminderValues.put(KEY_TITLE, reminder.getTitle());
				reminderValues.put(KEY_DATE,reminder.getDate());
				reminderValues.put(KEY_TIME, reminder.getTime());
				reminderValues.put(KEY_REPEAT, reminder.getRepeat());
				reminderValues.put(KEY_REPEAT_NO, reminder.getRepeat_no());
				reminderValues.put(KEY_REPEAT_TYPE, reminder.getRepeatType());
				reminderValues.put(KEY_ACTIVE, reminder.getActive());
			// insert into database
			Database.insert(T_REMINDER, null, reminderValues);
		}

		// Beneficiary Cards values
		for (BeneficiaryCard beneficiaryCard : user.getBeneficiaryCards()) {
			beneficiaryCardsValues.put(CARDS_CID, beneficiaryCard.getId());
			beneficiaryCardsValues.put(CARDS_CNAME, beneficiaryCard.getName());
			beneficiaryCardsValues.put(CARDS_BANKLOGO, beneficiaryCard.getBankLogo());
			beneficiaryCardsValues.put(CARDS_PAN, beneficiaryCard.getPAN());
			// insert into database
			Database.insert(T_BENEFICIARY_CARDS, null, beneficiaryCardsValues);
		}

		//services fees values
		List<ServiceFees> ServicesFees = user.getServiceFees();
		// Profile ids whose steps have already been written during this call.
		List<Integer> list = new ArrayList<>();
		for (ServiceFees serviceFees : ServicesFees) {
			servicesfeesValues.put(SERVICESFEES_SID, serviceFees.getId());
			servicesfeesValues.put(SERVICESFEES_SNAME, serviceFees.getName());
			servicesfeesValues.put(SERVICESFEES_FFees, serviceFees.getFixedFee());
			servicesfeesValues.put(SERVICESFEES_PFees, serviceFees.getPercentageFee());
			if(serviceFees.getCappedFees()!=null) {
				ArrayList<CappedFeesStep> cfees = serviceFees.getCappedFees();
				// The profile id comes from the first step, so a non-null but empty step list
				// throws IndexOutOfBoundsException.
				int profileid = cfees.get(0).getProfile();
				servicesfeesValues.put(SERVICESFEES_CAPPEDFeesProfileID,
						profileid);
				// each capped fees profile is stored only once
				if(!list.contains(profileid)) {
					//capped fees values
					ContentValues cValues = new ContentValues();

					for (CappedFeesStep cf : cfees) {
						// Step ids become row _id values, so a step id that repeats across
						// profiles fails its insert. For example, services A and B both on profile
						// 7 write profile 7's steps once, while both service rows store 7.
						cValues.put(CAPPEDSERVICESFEES_ROWID, cf.getId());
						cValues.put(CAPPEDSERVICESFEES_PROFILEID, cf.getProfile());
						cValues.put(CAPPEDSERVICESFEES_FEES, cf.getFixedFees());
						cValues.put(CAPPEDSERVICESFEES_LOWER, cf.getLowerStep());
						cValues.put(CAPPEDSERVICESFEES_UPPER, cf.getUpperStep());

						Database.insert(T_CAPPEDSERVICESFEES, null, cValues);
					}
					// Recorded only after all steps are inserted, so a later service with the same
					// profile skips the step loop.
					list.add(profileid);
				}
			}else{
				// Needed because the values object is reused: without putNull, a service with no
				// capped fees would inherit the previous service's profile id.
				servicesfeesValues.putNull(SERVICESFEES_CAPPEDFeesProfileID);
			}
			// insert into database
			Database.insert(T_SERVICESFEES, null, servicesfeesValues);
		}

		// Meters values
		for (Meter meter : user.getMeters()) {
			metersValues.put(METERS_MID, meter.getId());
			metersValues.put(METERS_MNAME, meter.getName());
			metersValues.put(METERS_MNO, meter.getMeterNo());
			metersValues.put(METERS_DEFAULT, meter.getIsDefault());
			// insert into database
			Database.insert(T_METERS, null, metersValues);
		}

		// Phones values
		for (Phone phone : user.getPhones()) {
			phonesValues.put(PHONES_PID, phone.getId());
			phonesValues.put(PHONES_PNAME, phone.getName());
			phonesValues.put(PHONES_PNO, phone.getPhoneNo());
			phonesValues.put(PHONES_POPRT, phone.getPhoneOprt());
			phonesValues.put(PHONES_DEFAULT, phone.getIsDefault());
			// insert into database
			Database.insert(T_PHONES, null, phonesValues);	
		}

		// Only the id, name, number and default flag are put for wallets; the lastBalance column
		// is later set through update_WalletlastBalance.
		List<PhoneWallet> phoneWalletList = user.getPhonesWallets();
		// Phone wallets values
		if(phoneWalletList!=null) {
			for (PhoneWallet phoneWallet : phoneWalletList) {
				phoneswalletValues.put(PHONESWALLET_PID, phoneWallet.getId());
				phoneswalletValues.put(PHONESWALLET_PNAME, phoneWallet.getName());
				phoneswalletValues.put(PHONESWALLET_PNO, phoneWallet.getPhoneNo());
				phoneswalletValues.put(PHONESWALLET_DEFAULT, phoneWallet.getIsDefault());
				// insert into database
				Database.insert(T_PHONESWALLET, null, phoneswalletValues);
			}
		}


	    }
	  
	  
	  
	/**
	 * cardDetails and service_location are not dropped here, so their data outlives a reset.
	 */
	public void dropTables() {
		Database.execSQL("DROP TABLE IF EXISTS " + T_USERS +";");
		Database.execSQL("DROP TABLE IF EXISTS " + T_CARDS+";");
		Database.execSQL("DROP TABLE IF EXISTS " + T_BENEFICIARY_CARDS  +";");
		Database.execSQL("DROP TABLE IF EXISTS " + T_METERS  +";");
		Database.execSQL("DROP TABLE IF EXISTS " + T_PHONES  +";");
		Database.execSQL("DROP TABLE IF EXISTS " + T_PHONESWALLET  +";");
		Database.execSQL("DROP TABLE IF EXISTS " + T_REMINDER  +";");
		Database.execSQL("DROP TABLE IF EXISTS " + T_SERVICESFEES  +";");
		Database.execSQL("DROP TABLE IF EXISTS " + T_CAPPEDSERVICESFEES  +";");
		Database.execSQL("DROP TABLE IF EXISTS " + T_DB_VERSION  +";");
	}
	  
	/**
	 * The order is required because createTables uses plain CREATE TABLE for several tables, which
	 * would fail if they still existed.
	 */
	public void resetTables() {
		dropTables();
		createTables(Database);
	}

	/**
	 * Adds only the tables created by createServiceTable that are missing, without touching
	 * existing data.
	 */
	public void createNewTable(){
		createServiceTable(Database);
	}
	  
	public void delete_card(int cardID) {
		// Matches the cardID column, not _id, and deletes every row carrying that id.
		Database.delete(T_CARDS, CARDS_CID + "=?",new String[]{String.valueOf(cardID)});
	    }
	  /**
	   * Rewrites name, PAN, expiry, default flag and logo for rows matching cardID; lastBalance
	   * and virtualCard are left as stored. Returns the number of rows changed, which is 0 when no
	   * card has that id.
	   */
	  public long update_card(Integer cardID, String cardName, String cardPAN, String cardExpDate, boolean cardDefault, String cardBankLogo,String virtualCard) {
		    ContentValues values = new ContentValues();
		    values.put(CARDS_CID, cardID);
		    values.put(CARDS_CNAME, cardName);
		    values.put(CARDS_PAN, cardPAN);
		    values.put(CARDS_EXPDATE, cardExpDate);
		    // Android stores a Boolean ContentValues entry as 1 or 0, which the readers turn back
		    // into a boolean with "1".equals(...).
		    values.put(CARDS_DEFAULT, cardDefault);
		    values.put(CARDS_BANKLOGO, cardBankLogo);
		    return Database.update(T_CARDS, values, CARDS_CID +"=?",new String[]{String.valueOf(cardID)});
		  }
	  /**
	   * Changes only the cached balance text; returns the count of matching rows.
	   */
	  public long update_lastBalance(Integer cardID, String cardLastBalance) {
		    ContentValues values = new ContentValues();
		    values.put(CARDS_LASTBALANCE, cardLastBalance);
		   return Database.update(T_CARDS, values, CARDS_CID +"=?",new String[]{String.valueOf(cardID)});
		  }
	  /**
	   * cardID arrives as a String but lands in an INTEGER column, where SQLite's type affinity
	   * stores numeric text such as "12" as the integer 12. Returns the new row id, or -1 if a NOT
	   * NULL column such as PAN or expDate was null.
	   */
	  public long add_card(String cardID, String cardName, String cardPAN, String cardExpDate, boolean cardDefault, String cardLastBalance, String cardBankLogo,String virtualCard) {
		    ContentValues values = new ContentValues();
		    values.put(CARDS_CID, cardID);
		    values.put(CARDS_CNAME, cardName);
		    values.put(CARDS_PAN, cardPAN);
		    values.put(CARDS_EXPDATE, cardExpDate);
		    values.put(CARDS_DEFAULT, cardDefault);
		    values.put(CARDS_LASTBALANCE, cardLastBalance);
		    values.put(CARDS_BANKLOGO, cardBankLogo);
		    values.put(CARDS_VIRTUAL, virtualCard);
		    return Database.insert(T_CARDS, null, values);
		  }
	  
	  /**
	   * Returns the new row id or -1; no uniqueness check, so adding the same cardID twice gives
	   * two rows.
	   */
	  public long add_beneficiary_card(String cardID, String cardName, String cardPAN, String cardBankLogo) {
		    ContentValues values = new ContentValues();
		    values.put(CARDS_CID, cardID);
		    values.put(CARDS_CNAME, cardName);
		    values.put(CARDS_PAN, cardPAN);
		    values.put(CARDS_BANKLOGO, cardBankLogo);
		    return Database.insert(T_BENEFICIARY_CARDS, null, values);
		  }

	  /**
	   * No uniqueness on PAN, so repeated calls add rows and getCardDetails returns whichever the
	   * query yields first.
	   */
	  public long add_card_details(String cardCustomerName, String cardBankName, String cardType,String cardPAN) {
		  ContentValues values = new ContentValues();
		  values.put(CARDS_CUSTOMER_NAME, cardCustomerName);
		  values.put(CARDS_BANK_NAME, cardBankName);
		  values.put(CARDS_TYPE, cardType);
		  values.put(CARDS_PAN,cardPAN);
		  return Database.insert(T_CARDS_DETAILS, null, values);
	  }

	  /**
	   * Only rem_Reminder_id and the title-through-active values are written; rem_Reminder_id
	   * becomes the row _id, so reusing an id fails and returns -1.
	   */
	  public long reminder(String Reminder_id, String rem_amount, String rem_phone, String rem_id, String rem_Reminder_id,
						   String Reminder_title, String Reminder_date, String Reminder_time, String Reminder_repeat,
						   String Reminder_repeat_no, String Reminder_repeat_type, String Reminderactive) {
		  ContentValues values= new ContentValues();
		  values.put(_ID, rem_Reminder_id);
		  values.put(KEY_TITLE, Reminder_title);
		  values.put(KEY_DATE, Reminder_date);
		  values.put(KEY_TIME, Reminder_time);
		  values.put(KEY_REPEAT, Reminder_repeat);
		  values.put(KEY_REPEAT_NO, Reminder_repeat_no);
		  values.put(KEY_REPEAT_TYPE, Reminder_repeat_type);
		  values.put(KEY_ACTIVE, Reminderactive);
		  return Database.insert(T_REMINDER,null, values);
	  }

	  /**
	   * Returns {customerName, bankName, cardType} for the first row whose PAN matches. With no
	   * match, the array is {"No Data", null, null}, so callers test element 0.
	   */
	  public String[] getCardDetails(String cardPAN) {
		  String selectQuery = "SELECT  * FROM " + T_CARDS_DETAILS + " WHERE "+CARDS_PAN
				  + " = ?";
		  Cursor cursor = Database.rawQuery(selectQuery, new String[]{String.valueOf(cardPAN)});
		  String[] result = new String[3];
		  int CardCustomerName = cursor.getColumnIndex(CARDS_CUSTOMER_NAME);
		  int CardBankName = cursor.getColumnIndex(CARDS_BANK_NAME);
		  int CardType = cursor.getColumnIndex(CARDS_TYPE);
		  if (cursor.moveToFirst()) {
			  result[0] = cursor.getString(CardCustomerName);
			  result[1] = cursor.getString(CardBankName);
			  result[2] = cursor.getString(CardType);
		  }else {
			  result[0] = "No Data";
		  }
		  return result;
	  }

	  /**
	   * meterID text is converted to INTEGER by column affinity; returns row id or -1.
	   */
	  public long add_meter(String meterID, String meterName, String meterNo, boolean meterDefault) {
		    ContentValues values = new ContentValues();
		    values.put(METERS_MID, meterID);
		    values.put(METERS_MNAME, meterName);
		    values.put(METERS_MNO, meterNo);
		    values.put(METERS_DEFAULT, meterDefault);
		    return Database.insert(T_METERS, null, values);
		  }
	  public void delete_meter(int meterID) {
		  // Removes every meter row with this meterID.
		  Database.delete(T_METERS, METERS_MID + "=?",new String[]{String.valueOf(meterID)});
	    }
	  /**
	   * Rewrites all four meter fields on rows matching meterID and returns how many rows changed.
	   */
	  public long update_meter(Integer meterID, String meterName, String meterNo, boolean meterDefault) {
		    ContentValues values = new ContentValues();
		    values.put(METERS_MID,meterID);
		    values.put(METERS_MNAME, meterName);
		    values.put(METERS_MNO, meterNo);
		    values.put(METERS_DEFAULT, meterDefault);
		    return Database.update(T_METERS, values, METERS_MID + "=?",new String[]{String.valueOf(meterID)});
	  }
	  
	  /**
	   * Inserts one phone row; the default flag is stored as 1 or 0 in a BOOLEAN-declared column
	   * and read back as the string "1" or "0".
	   */
	  public long add_phone(String phoneID, String phoneName, String phoneNo, boolean phoneDefault, String phoneOperator){
		    ContentValues values = new ContentValues();
		    values.put(PHONES_PID, phoneID);
		    values.put(PHONES_PNAME, phoneName);
		    values.put(PHONES_PNO, phoneNo);
		    values.put(PHONES_DEFAULT, phoneDefault);
		    values.put(PHONES_POPRT, phoneOperator);
		    return Database.insert(T_PHONES, null, values);
	  }

	/**
	 * Inserts one wallet row and returns its row id, or -1 on failure.
	 */
	public long add_phoneWallet(String phoneID, String phoneName, String phoneNo, boolean phoneDefault, String phoneOperator){
		ContentValues values = new ContentValues();
		values.put(PHONESWALLET_PID, phoneID);
		values.put(PHONESWALLET_PNAME, phoneName);
		values.put(PHONESWALLET_PNO, phoneNo);
		values.put(PHONESWALLET_DEFAULT, phoneDefault);
		values.put(PHONESWALLET_LASTBALANCE, phoneOperator);
		return Database.insert(T_PHONESWALLET, null, values);
	}

	  /**
	   * Matches on phoneID and rewrites all five phone fields.
	   */
	  public long update_phone(Integer phoneID, String phoneName, String phoneNo, boolean phoneDefault,String phoneOperator) {
		    ContentValues values = new ContentValues();
		    values.put(PHONES_PID,phoneID);
		    values.put(PHONES_PNAME, phoneName);
		    values.put(PHONES_PNO, phoneNo);
		    values.put(PHONES_DEFAULT, phoneDefault);
		    values.put(PHONES_POPRT, phoneOperator);
		    return Database.update(T_PHONES, values, PHONES_PID + "=?",new String[]{String.valueOf(phoneID)});
		  }

	/**
	 * Leaves the wallet's operator and lastBalance untouched.
	 */
	public long update_phoneWallet(Integer phoneID, String phoneName, String phoneNo, boolean phoneDefault) {
		ContentValues values = new ContentValues();
		values.put(PHONESWALLET_PID,phoneID);
		values.put(PHONESWALLET_PNAME, phoneName);
		values.put(PHONESWALLET_PNO, phoneNo);
		values.put(PHONESWALLET_DEFAULT, phoneDefault);
		return Database.update(T_PHONESWALLET, values, PHONESWALLET_PID + "=?",new String[]{String.valueOf(phoneID)});
	}

	  public void delete_phone(int phoneID) {
		  // Deletes every phone row with this phoneID.
		  Database.delete(T_PHONES, PHONES_PID + "=?",new String[]{String.valueOf(phoneID)});
	    }

	  public void delete_phoneWallet(int phoneID) {
		  // Deletes every wallet row with this phoneWalletID.
		  Database.delete(T_PHONESWALLET, PHONESWALLET_PID + "=?",new String[]{String.valueOf(phoneID)});
	  }

	  public void delete_beneficiary_card(int cardID) {
		  // Deletes every beneficiary row with this cardID.
		  Database.delete(T_BENEFICIARY_CARDS, CARDS_CID + "=?",new String[]{String.valueOf(cardID)});
	  }
	  
	  
	  
	  /**
	   * Matches on the userID column and leaves email and appLock unchanged; returns the number of
	   * updated rows.
	   */
	  public long update_profile(Integer userID,String userAddress,String UserBirthDate,String UserGender,String UserFirstName,String UserPhone) {
		    ContentValues values = new ContentValues();
		    values.put(USERS_PHONE, UserPhone);
		    values.put(USERS_ADDRESS, userAddress);
		    values.put(USERS_BDATE, UserBirthDate);
		    values.put(USERS_GENDER, UserGender);
		    values.put(USERS_FNAME,UserFirstName);
		    return Database.update(T_USERS, values,USERS_UID + "=?",new String[]{String.valueOf(userID)});
		  }
	  /**
	   * Targets _id 1, which is the row addUser inserts first into a freshly created Users table;
	   * returns 0 if no such row exists.
	   */
	  public long update_user(String txt_password) {
		    ContentValues values = new ContentValues();
		    values.put(USERS_APPLOCK, txt_password);

		    return Database.update(T_USERS, values,USERS_ROWID+"=1",null);
		  }

	/**
	 * Writes only the wallet's lastBalance text for rows matching phoneWalletID.
	 */
	public long update_WalletlastBalance(Integer phoneID, String lastBalance) {
		ContentValues values = new ContentValues();
		values.put(PHONESWALLET_LASTBALANCE,lastBalance);
		return Database.update(T_PHONESWALLET, values, PHONESWALLET_PID +"=?",new String[]{String.valueOf(phoneID)});
	}

	  /**
	   * Rewrites id, name, PAN and logo of beneficiary rows matching cardID.
	   */
	  public long update_beneficiary_card(Integer cardID, String cardName, String cardPAN, String cardBankLogo) {
		    ContentValues values = new ContentValues();
		    values.put(CARDS_CID, cardID);
		    values.put(CARDS_CNAME, cardName);
		    values.put(CARDS_PAN, cardPAN);
		    values.put(CARDS_BANKLOGO, cardBankLogo);
		    return Database.update(T_BENEFICIARY_CARDS, values, CARDS_CID +"=?",new String[]{String.valueOf(cardID)});
		  }


	/**
	 * getColumnIndex returns -1 for a column absent from the cursor, and getString(-1) then
	 * throws, so the column must be part of the query.
	 */
	public static String getColumnString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	/**
	 * Scans every row and compares names in Java, so with duplicate names the last matching row's
	 * state wins. Returns null when nothing matches, or whatever was found before an exception,
	 * which is logged.
	 */
	public String getServiceLocation(String service_name) {
		String serviceName = null;
		String [] columns = {_ID,SERVICE_LOCATION_IN_APP_NAME, SERVICE_LOCATION_IN_APP_STATE};
		try (Cursor c = Database.query(T_SERVICE_LOCATION_IN_APP, columns, null, null, null, null, null)) {

			int iRowID = c.getColumnIndex(_ID);
			int iUserFName = c.getColumnIndex(SERVICE_LOCATION_IN_APP_NAME);
			int iUserLName = c.getColumnIndex(SERVICE_LOCATION_IN_APP_STATE);

			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs.
			for (c.moveToFirst();!c.isAfterLast();c.moveToNext())
			{
				if(c.getString(iUserFName).equals(service_name)){
					serviceName = c.getString(iUserLName);
				}
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
		return serviceName;
	}

	/**
	 * Compares each row's _id, read as text, with agent_id, and returns that row's email, or null
	 * when no row matches.
	 */
	public String getUserEmail(String agent_id) {
		String userID = null;
		String [] columns = {_ID,USERS_EMAIL, USERS_FNAME};
		try (Cursor c = Database.query(T_USERS, columns, null, null, null, null, null)) {

			int iRowID = c.getColumnIndex(_ID);
			int iUserFName = c.getColumnIndex(USERS_EMAIL);
			int iUserLName = c.getColumnIndex(USERS_LNAME);

			for (c.moveToFirst();!c.isAfterLast();c.moveToNext())
			{
				if(c.getString(iRowID).equals(agent_id)){
					userID = c.getString(iUserFName);
				}
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
		return userID;
	}

	/**
	 * Reads only the first Users row. The keys "email", "name" and "applock" select a column; any
	 * other key returns null, and an empty table returns "No Data".
	 */
	public String getData(String name) {
		String value = null;

		String [] columns = {_ID,USERS_EMAIL, USERS_APPLOCK};
		try (Cursor c = Database.query(T_USERS, columns, null, null, null, null, null)) {

			int iRowID = c.getColumnIndex(_ID);
			int iEmail = c.getColumnIndex(USERS_EMAIL);
			int iAppLock = c.getColumnIndex(USERS_APPLOCK);
			int iUserLName = c.getColumnIndex(USERS_LNAME);

			if (c.moveToFirst()) {
				switch (name) {
					case "email":
						value = c.getString(iEmail);
						break;
					case "name":
						value = c.getString(iEmail);
						break;

					case "applock":
						value = c.getString(iAppLock);
						break;
					default:
						break;
				}
			} else {
				value = "No Data";
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
		return value;
	}

	/**
	 * Rows come back ordered by cardID, and getString reads positions in the columns array;
	 * position 0 (_id) is skipped. An exception such as a non-numeric cardID is logged and the
	 * cards read so far are returned.
	 */
	public List<Card> getUserCardsfromDB(){
		List<Card>UserCardList = new ArrayList<>();
		String[] columns = {CARDS_ROWID, CARDS_CID, CARDS_CNAME,CARDS_PAN, CARDS_EXPDATE,
				CARDS_DEFAULT,CARDS_LASTBALANCE,CARDS_BANKLOGO,CARDS_VIRTUAL};
		try (Cursor c = Database.query(T_CARDS, columns, null, null, null, null, CARDS_CID)) {

			if (c.moveToFirst()) {
				do {
					Card UserCard = new Card();
					UserCard.setId(Integer.parseInt(c.getString(1)));
					UserCard.setName(c.getString(2));
					UserCard.setPAN(c.getString(3));
					UserCard.setExpDate(c.getString(4));
					// Default flags are stored as 1 or 0, so only the text "1" means true.
					UserCard.setIsDefault("1".equals(c.getString(5)));
					UserCard.setLastBalance(c.getString(6));
					UserCard.setBankLogo(c.getString(7));
					UserCard.setIsVirtual(c.getString(8));
					UserCardList.add(UserCard);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
		return UserCardList;
	}

	/**
	 * Ordered by _id, which addUser fills with each reminder's own id.
	 */
	public List<Reminder> getReminderfromDB(){
		List<Reminder>RemindersList = new ArrayList<>();
		String[] columns = {_ID, KEY_TITLE, KEY_DATE,
				KEY_TIME, KEY_REPEAT,KEY_REPEAT_NO,KEY_REPEAT_TYPE,KEY_ACTIVE};
		try (Cursor c = Database.query(T_REMINDER, columns, null, null, null, null, _ID)) {

			if (c.moveToFirst()) {
				do {
					Reminder UserReminder = new Reminder();
					// _id is always an integer, so this parse cannot meet non-numeric text.
					UserReminder.setId(Integer.parseInt(c.getString(0)));
					UserReminder.setTitle(c.getString(1));
					UserReminder.setDate(c.getString(2));
					UserReminder.setTime(c.getString(3));
					UserReminder.setRepeat(c.getString(4));
					UserReminder.setRepeat_no(c.getString(5));
					UserReminder.setRepeatType(c.getString(6));
					UserReminder.setActive(c.getString(7));
					RemindersList.add(UserReminder);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
		return RemindersList;
	}

	/**
	 * Ordered by cardID; each row maps positions 1 to 4 onto id, name, PAN and logo.
	 */
	public List<BeneficiaryCard> getUserBeneficiaryCardsfromDB(){
		List<BeneficiaryCard>UserBeneficiaryCardList = new ArrayList<>();
		String[] columns = {CARDS_ROWID, CARDS_CID, CARDS_CNAME, CARDS_PAN,CARDS_BANKLOGO};
		try (Cursor c = Database.query(T_BENEFICIARY_CARDS, columns, null, null, null, null, CARDS_CID)) {

			if (c.moveToFirst()) {
				do {
					BeneficiaryCard UserBeneficiaryCard = new BeneficiaryCard();
					UserBeneficiaryCard.setId(Integer.parseInt(c.getString(1)));
					UserBeneficiaryCard.setName(c.getString(2));
					UserBeneficiaryCard.setPAN(c.getString(3));
					UserBeneficiaryCard.setBankLogo(c.getString(4));
					UserBeneficiaryCardList.add(UserBeneficiaryCard);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
		return UserBeneficiaryCardList;
	}
	
	/**
	 * Ordered by meterID; the stored 1 or 0 default flag becomes a boolean through the "1" check.
	 */
	public List<Meter> getUserMetersFromDB(){
		List<Meter>UserMetersList = new ArrayList<>();
        String[] columns = {METERS_ROWID, METERS_MID, METERS_MNAME,
                METERS_MNO, METERS_DEFAULT};
		try (Cursor c = Database.query(T_METERS, columns, null, null, null, null, METERS_MID)) {

			if (c.moveToFirst()) {
				do {
					Meter UserMeter = new Meter();
					UserMeter.setId(Integer.parseInt(c.getString(1)));
					UserMeter.setName(c.getString(2));
					UserMeter.setMeterNo(c.getString(3));
					UserMeter.setIsDefault("1".equals(c.getString(4)));
					UserMetersList.add(UserMeter);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
        return UserMetersList;
	}

	/**
	 * Ordered by phoneID; position 4 is the operator and position 5 the default flag.
	 */
	public List<Phone> getUserPhonesFromDB(){
		List<Phone>UserPhonesList = new ArrayList<>();
        String[] columns = {PHONES_ROWID, PHONES_PID, PHONES_PNAME,PHONES_PNO, PHONES_POPRT,PHONES_DEFAULT};
		try (Cursor c = Database.query(T_PHONES, columns, null, null, null, null, PHONES_PID)) {

			if (c.moveToFirst()) {
				do {
					Phone UserPhone = new Phone();
					UserPhone.setId(Integer.parseInt(c.getString(1)));
					UserPhone.setName(c.getString(2));
					UserPhone.setPhoneNo(c.getString(3));
					UserPhone.setPhoneOprt(c.getString(4));
					UserPhone.setIsDefault("1".equals(c.getString(5)));
					UserPhonesList.add(UserPhone);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
        return UserPhonesList;
	}

	/**
	 * Ordered by phoneWalletID; only id, name, number and the default flag (position 5) are copied
	 * into each bean.
	 */
	public List<PhoneWallet> getUserWalletsFromDB(){
		List<PhoneWallet>UserPhoneWalletList = new ArrayList<>();
		String[] columns = {PHONESWALLET_ROWID, PHONESWALLET_PID, PHONESWALLET_PNAME,PHONESWALLET_PNO, PHONESWALLET_POPRT,PHONESWALLET_DEFAULT,PHONESWALLET_LASTBALANCE};
		try (Cursor c = Database.query(T_PHONESWALLET, columns, null, null, null, null, PHONESWALLET_PID)) {

			if (c.moveToFirst()) {
				do {
					PhoneWallet UserPhoneWallet = new PhoneWallet();
					UserPhoneWallet.setId(Integer.parseInt(c.getString(1)));
					UserPhoneWallet.setName(c.getString(2));
					UserPhoneWallet.setPhoneNo(c.getString(3));
					UserPhoneWallet.setIsDefault("1".equals(c.getString(5)));
					UserPhoneWalletList.add(UserPhoneWallet);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
		return UserPhoneWalletList;
	}

	/**
	 * Builds a fresh User each time from the Users row and the per-table readers. Failures in any
	 * part are logged, and the User is returned with whatever was read.
	 */
	public User getUserData() {
        User user = new User();
        //List of services fees
		ArrayList<ServiceFees>listServicesFees = new ArrayList<>();
        String[] columns = {_ID, USERS_UID, USERS_EMAIL,USERS_PHONE,
                USERS_APPLOCK,USERS_ADDRESS,USERS_BDATE,USERS_GENDER,USERS_FNAME};

		try (Cursor c = Database.query(T_USERS, columns, null, null, null, null, null)) {
			if (c.moveToFirst()) {
				// Every row writes into the same User, so with several Users rows the last one's
				// values remain.
				do {
					user.setUserID(Integer.parseInt(c.getString(1)));
					user.setEmail(c.getString(2));
					user.setPhone(c.getString(3));
					user.setAppLock(c.getString(4));
					user.setAddress(c.getString(5));
					user.setBirthDate(c.getString(6));
					user.setGender(c.getString(7));
					user.setFullName(c.getString(8));

				} while (c.moveToNext());
			}
		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}


		user.setCards(getUserCardsfromDB());
		user.setMeters(getUserMetersFromDB());
		user.setPhones(getUserPhonesFromDB());
		user.setPhonesWallets(getUserWalletsFromDB());
		user.setBeneficiaryCards(getUserBeneficiaryCardsfromDB());

		// Position 5 is the capped-fee profile id, left NULL by addUser for services without
		// capped fees.
		String[] servicecolumns = {SERVICESFEES_ROWID, SERVICESFEES_SID,
				SERVICESFEES_SNAME,
				SERVICESFEES_FFees, SERVICESFEES_PFees, SERVICESFEES_CAPPEDFeesProfileID};

		try (Cursor s = Database.query(T_SERVICESFEES, servicecolumns, null, null, null, null, null)) {
			if (s.moveToFirst()) {
				do {
					ServiceFees sFees = new ServiceFees();
					// Fixed and percentage fees are read as text and parsed. For example, a stored
					// 2.5 gives "2.5", which parses back to 2.5; a non-numeric value throws and
					// ends the service loop.
					sFees.setId(s.getString(1));
					sFees.setName(s.getString(2));
					sFees.setFixedFee(Double.parseDouble(s.getString(3)));
					sFees.setPercentageFee(Double.parseDouble(s.getString(4)));

					//if cappedFees
					if (!s.isNull(5)) {

						int capProfileId = s.getInt(5);
						String[] cappedFeescolumns = {CAPPEDSERVICESFEES_ROWID, CAPPEDSERVICESFEES_PROFILEID,
								CAPPEDSERVICESFEES_FEES,
								CAPPEDSERVICESFEES_LOWER, CAPPEDSERVICESFEES_UPPER};
						// Steps are fetched per service by profile id and ordered by their _id
						// (the step id), so services sharing a profile each get their own list
						// built from the same rows.
						try (Cursor cursor = Database.query(T_CAPPEDSERVICESFEES, cappedFeescolumns, CAPPEDSERVICESFEES_PROFILEID + " = ?", new String[]{String.valueOf(capProfileId)}, null, null, CAPPEDSERVICESFEES_ROWID)) {

							ArrayList<CappedFeesStep> mlist = new ArrayList<>();
							if (cursor.moveToFirst()) {
								do {
									CappedFeesStep CFees = new CappedFeesStep();
									CFees.setId(cursor.getInt(0));
									CFees.setProfile(cursor.getInt(1));
									CFees.setFixedFees(cursor.getDouble(2));
									CFees.setLowerStep(cursor.getDouble(3));
									CFees.setUpperStep(cursor.getDouble(4));
									mlist.add(CFees);
								} while (cursor.moveToNext());
							}

							sFees.setCappedFees(mlist);
						} catch (Exception e) {
							Timber.e(e, e.getMessage());
						}
					}
					listServicesFees.add(sFees);
				} while (s.moveToNext());
				// Only set when at least one service row exists, so an empty table leaves the
				// User's service fees as the bean's default.
				user.setServiceFees(listServicesFees);
			}

		}catch (Exception e){
			Timber.e(e, e.getMessage());
		}
        return user;
	}

	/**
	 * Changes only the row with version_id 1; if getVersion has never created it, nothing is
	 * updated.
	 */
	public void updateDbVersion() {
		ContentValues values = new ContentValues();
		values.put(VERSION_NAME, "1.8.3-3-g8401088");
		Database.update("db_version", values,
				VERSION_ID + "=1",null);

		Log.d("Version was update>>>", "Version update");
	}

	/**
	 * Inserts a new row, so it is meant to run when the table is empty; getVersion calls it for
	 * any row count other than 1.
	 */
	public void settDbVersion() {
		ContentValues values = new ContentValues();
		values.put(VERSION_NAME, "1.8.3-3-g8401088");
		Database.insert(T_DB_VERSION, null, values);
		Log.d("Version was set>>>", "Version set");
	}

	/**
	 * Returns the row count rather than a flag: 0 means empty. table_name is placed into the SQL
	 * unquoted, so callers pass one of the table constants; a table that does not exist makes
	 * rawQuery throw.
	 */
	public int isTableHasData(String table_name){
		String isEmptyQuery = "SELECT  * FROM " + table_name;
		Cursor cursor = Database.rawQuery(isEmptyQuery, null);

		int isTableExists = cursor.getCount();
		cursor.close();
		Log.d("table element count " +
				"%s ", String.valueOf(isTableExists));
		return isTableExists;
	}

	public boolean isUsersTableExists() {

		// Returns false before open() has set both fields.
		if(Helper != null && Database != null)
		{
			// sqlite_master lists every table, so a match on the name means the Users table
			// exists, whether or not it has rows.
			Cursor cursor = Helper.getReadableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'Users'", null);
			if(cursor!=null)
			{
				if(cursor.getCount()>0)
				{
					cursor.close();
					return true;
				}
				cursor.close();
			}

		}
		return false;
	}

	/**
	 * For example, on an empty table the count is 0, so a version row is inserted and "0" is
	 * returned; the next call sees a count of 1 and returns version_name of row 1.
	 */
	public String getVersion() {
		String versionName = null ;
		String isEmptyQuery = "SELECT version_name FROM " + T_DB_VERSION + " WHERE version_id = 1";
		// The query runs before the count check, so with a count of 1 the row is read from this
		// cursor.
		Cursor cursor = Database.rawQuery(isEmptyQuery, null);
		int migration = isTableHasData(T_DB_VERSION);
		// the version table is expected to hold exactly one row
		if (migration == 1){
			if (cursor.moveToFirst()) {
				int iVersion = cursor.getColumnIndex(VERSION_NAME);
				Timber.d("MyColumnIndex>>> %s", String.valueOf(iVersion));
				versionName = cursor.getString(iVersion);
			}else {
				// A single row with an id other than 1 makes the query return nothing, and "0" is
				// reported.
				versionName = "0";
			}
			cursor.close();
		} else{
			settDbVersion();
			versionName = "0";
			Log.d("setVersion::", "");
		}
		return versionName;
	}

	/**
	 * State is given as text but stored through INTEGER affinity, so "0" or "1" becomes a number.
	 * Every row with this service name is updated; the return is the number changed.
	 */
	public long update_serviceLocation(String s_name, String s_state) {
		ContentValues values = new ContentValues();
		values.put(SERVICE_LOCATION_IN_APP_STATE, s_state);
		return Database.update(T_SERVICE_LOCATION_IN_APP, values, SERVICE_LOCATION_IN_APP_NAME + "=?",new String[]{String.valueOf(s_name)});
	}

	/**
	 * Seeds each service name with state "1". There is no unique constraint on the name, so
	 * calling this twice gives duplicate rows, which update_serviceLocation updates together and
	 * getServiceLocation reads last-match-wins.
	 */
	public void insertAppServiceLocationConfig() {
    	String[] service_names =  { "home",
				"updateprofile",
				"balance",
				"sadagaat",
				"payresult",
				"E15",
				"electricity",
				"history",
				"telecom",
				"internetservice",
				"egovernment",
				"petrol_service",
				"taxiservice",
				"education",
				"donation_sub",
				"yallana6lb",
				"haboob",
				"cardsmanagement",
				"livechat" };
		// One ContentValues is reused for every insert; both keys are overwritten each pass.
		ContentValues values= new ContentValues();
    	// The bound 19 is written out rather than taken from service_names.length, so adding a
    	// name also needs this bound raised.
    	for (int i = 0; i < 19; i++) {
			values.put(SERVICE_LOCATION_IN_APP_NAME, service_names[i]);
			values.put(SERVICE_LOCATION_IN_APP_STATE, "1");
			Database.insert(T_SERVICE_LOCATION_IN_APP,null, values);
		}

	}
}
