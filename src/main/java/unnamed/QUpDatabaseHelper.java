/*
 * Opens the QUp.db SQLite database and defines its schema. Constructing the helper deletes a fixed
 * set of older database files, and a brand-new database gets every table from createTables. Any
 * version change, up or down, drops the tables named in dropTables, recreates everything with
 * createTables, then passes the User and location-tracking column lists to
 * TableMigrator.rebuildTable; those three tables are not dropped and go through the migrator
 * instead. The two getters fall back to opening the file by path when the helper hands back a
 * closed database.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class QUpDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "QUp.db";
    /**
     * Stored in the database file; any difference from this value makes SQLiteOpenHelper call
     * onUpgrade when the stored value is lower or onDowngrade when it is higher, and both rebuild
     * the schema, losing the rows of every dropped table.
     */
    private static final int DB_VERSION = 462800;

    QUpDatabaseHelper(Context context) {
        // The superclass constructor does not open the database; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
        //Delete old DB
        context.deleteDatabase("booking.db");
        // These deletions run every time the helper is constructed; deleteDatabase returns false
        // for a file that is already gone, so later runs change nothing.
        context.deleteDatabase("banner.db");
        context.deleteDatabase("driver_info.db");
        context.deleteDatabase("fleet_info.db");
        context.deleteDatabase("revision_setting.db");
        context.deleteDatabase("fare_location.db");
        context.deleteDatabase("fare_normal.db");
        context.deleteDatabase("fleet_fare.db");
        context.deleteDatabase("recentlocation.db");
        context.deleteDatabase("receipt.db");
        context.deleteDatabase("autoConfig.db");
        context.deleteDatabase("operation.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // createTrackingTables is not called here; on a fresh file the User and two tracking
        // tables come from the IF NOT EXISTS statements in createTables.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldDatabaseVersion, int newDatabaseVersion) {
        // Order matters: most tables in createTables use plain CREATE TABLE, which fails when the
        // table exists, so dropTables must run first. User, LocationTrack and LocationTrackOTW are
        // not dropped; createTables skips them through IF NOT EXISTS and createTrackingTables then
        // hands them to TableMigrator.
        dropTables(db);
        createTables(db);
        createTrackingTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldDatabaseVersion, int newDatabaseVersion) {
        // Same rebuild as onUpgrade, which replaces SQLiteOpenHelper's default onDowngrade that
        // throws when the stored version is higher than DB_VERSION.
        dropTables(db);
        createTables(db);
        createTrackingTables(db);
    }

    private void createTrackingTables(SQLiteDatabase db) {
        // These column lists must match the ones in createTables, because a fresh install gets the
        // createTables definitions while a version change passes these strings to TableMigrator.
        TableMigrator.rebuildTable(db, "User", UserTable.columns);
        TableMigrator.rebuildTable(db, "LocationTrack",
                "trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE");
        TableMigrator.rebuildTable(db, "LocationTrackOTW",
                "trackingBookIdOTW TEXT, trackingLocationLatOTW DOUBLE, trackingLocationLonOTW DOUBLE");
    }

    private void createTables(SQLiteDatabase db) {
        // Built from UserTable.columns, the same string createTrackingTables passes to
        // TableMigrator, so both paths share one definition of User.
        db.execSQL("CREATE TABLE IF NOT EXISTS User(" + UserTable.columns + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS LocationTrack(" +
                "trackingBookId TEXT, " +
                "trackingLocationLat DOUBLE, " +
                "trackingLocationLon DOUBLE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS LocationTrackOTW(" +
                "trackingBookIdOTW TEXT, " +
                "trackingLocationLatOTW DOUBLE, " +
                "trackingLocationLonOTW DOUBLE)");

        // Created with IF NOT EXISTS, yet dropTables also drops SwipeConfig, so its rows are lost
        // on a version change like those of the plain tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS SwipeConfig( " +
                "model TEXT" + ", " +
                "direction_output_wave INTEGER" + ", " +
                "input_frequency INTEGER" + ", " +
                "output_frequency INTEGER" + ", " +
                "record_buffer_size INTEGER" + ", " +
                "read_buffer_size INTEGER" + ", " +
                "wave_direction INTEGER" + ", " +
                "high_threshold INTEGER" + ", " +
                "low_threshold INTEGER" + ", " +
                "min INTEGER" + ", " +
                "max INTEGER" + ", " +
                "baud_rate INTEGER" + ", " +
                "preamble_factor INTEGER" + ", " +
                "set_default INTEGER" + ", " +
                "shuttle_channel INTEGER" + ", " +
                "headset_force_plug INTEGER" + ", " +
                "use_voice_recognizition INTEGER" + ", " +
                "volumeLevelAdjust INTEGER" + ", " +
                "strModel TEXT)");


        // From here on every table uses plain CREATE TABLE, so any table added below must also be
        // added to dropTables or onUpgrade fails with a "table already exists" error.
        db.execSQL("CREATE TABLE Banner(" +
                "applyTo TEXT," +
                "banners TEXT)");

        db.execSQL("CREATE TABLE Available(" +
                "A_lat TEXT," +
                "A_lng TEXT," +
                "A_date TEXT)");

        // Declared types follow SQLite affinity rules: LONG contains none of INT, CHAR, CLOB,
        // TEXT, BLOB, REAL, FLOA or DOUB and so gets NUMERIC affinity, while DOUBLE gets REAL
        // affinity.
        db.execSQL("CREATE TABLE Book(" +
                "bookId TEXT," +
                "fleetId TEXT," +
                "psgFleetId TEXT," +
                "isArrived TEXT," +
                "pickUpTime TEXT," +
                "duration LONG," +
                "time_update_duration LONG," +
                "canceled INTEGER," +
                "rank INTEGER," +
                "vehicleType TEXT," +
                "note TEXT," +
                "offerInterval TEXT," +
                "p_address TEXT," +
                "p_lat DOUBLE," +
                "basicFare DOUBLE," +
                "estimate DOUBLE," +
                "etaDistance DOUBLE," +
                "dispatchRideSharing INTEGER," +
                "p_lng DOUBLE," +
                "p_zip_code TEXT," +
                "p_timezone TEXT," +
                "psgName TEXT," +
                "psgPhone TEXT," +
                "currencyISO TEXT," +
                "hourly INTEGER," +
                "tip DOUBLE," +
                "type INTEGER," +
                "typeMode INTEGER," +
                "pricingType INTEGER," +
                "psgAvatar TEXT," +
                "status TEXT," +
                "packageRateName TEXT," +
                "isAssignedJob TEXT," +
                "bookFrom TEXT," +
                "isStartTrip TEXT," +
                "reservation TEXT," +
                "airline TEXT," +
                "flightNumber TEXT," +
                "departuretime LONG," +
                "arrivaltime LONG," +
                "d_address TEXT," +
                "d_lat DOUBLE," +
                "d_lng DOUBLE," +
                "d_zip_code TEXT," +
                "psgUserId TEXT," +
                "ident TEXT," +
                "extraDestination TEXT," +
                "distance DOUBLE," +
                "h_address TEXT," +
                "h_lat DOUBLE," +
                "h_lng DOUBLE," +
                "h_zip_code TEXT," +
                "h_city TEXT," +
                "shareTimeout INTEGER," +
                "shareLocationLat DOUBLE," +
                "shareLocationLng DOUBLE," +
                "shareLocation INTEGER," +
                "isShowNavigate INTEGER," +
                "arrived LONG," +
                "service_active INTEGER," +
                "additional_services TEXT," +
                "latPickUp DOUBLE," +
                "lonPickUp DOUBLE," +
                "promoValue TEXT)" +
                "");

        db.execSQL("CREATE TABLE Message(" +
                "bookId TEXT," +
                "messageID TEXT," +
                "message TEXT," +
                "isSender INTEGER," +
                "m_status INTEGER," +
                "time TEXT)" +
                "");

        db.execSQL("CREATE TABLE FleetInfo(" +
                "fleetId TEXT," +
                "name TEXT," +
                "unitDistance TEXT," +
                "driverAppAlert DOUBLE," +
                "staticKeyQUp TEXT," +
                "phone TEXT," +
                "maskedPhoneNumber TEXT," +
                "licensePlate TEXT," +
                "format24Hour TEXT," +
                "staticKey TEXT," +
                "multiGateway TEXT," +
                "forceOpen TEXT," +
                "carHailing TEXT," +
                "hardwareMeter TEXT," +
                "standInQueue TEXT," +
                "editAvatar TEXT," +
                "multipleOptions INTEGER," +
                "A_value INTEGER," +
                "forceOpenValue INTEGER," +
                "referralModel TEXT," +
                "referralInfoModel TEXT," +
                "referralActive TEXT," +
                "A_isLimited TEXT," +
                "googleAddress INTEGER," +
                "switchMap INTEGER," +
                "showEnterCard TEXT," +
                "driverSettlement TEXT," +
                "googleKey TEXT," +
                "generalSetting TEXT," +
                "minimumByCurrencies TEXT," +
                "SOSDefault TEXT," +
                "noShow TEXT," +
                "paymentLimit TEXT," +
                "documentMenu INTEGER," +
                "drvRating INTEGER," +
                "aboutSetting TEXT," +
                "enableTransactionFee TEXT," +
                "enableDriverDeduc TEXT," +
                "showPromo INTEGER)" +
                "");

        db.execSQL("CREATE TABLE PaymentMethod(" +
                "P_type TEXT," +
                "P_gateway TEXT," +
                "p_require_email INTEGER," +
                "p_require_name INTEGER," +
                "p_zipCode INTEGER," +
                "P_isActive INTEGER)" +
                "");

        db.execSQL("CREATE TABLE Currencies(" +
                "C_symbol TEXT," +
                "C_iso TEXT)" +
                "");

        db.execSQL("CREATE TABLE CurrenciesFleet(" +
                "C_symbol_fleet TEXT," +
                "C_iso_fleet TEXT)" +
                "");

        // Holds driver status, counters, vehicle, shift, queue and timing fields; OperationDao
        // reads only its first row and writes with where-less updates, keeping it at one row.
        // V_HW_METER and joined_queue hold "true"/"false" text and rating holds JSON.
        db.execSQL("CREATE TABLE Operation(" +
                "TIME_ZONE TEXT," +
                "STATUS INTEGER," +
                "LIKED INTEGER," +
                "DISLIKED INTEGER," +
                "V_TYPE TEXT," +
                "V_VEHICLE_ID TEXT," +
                "V_PLATE_NUMBER TEXT," +
                "V_HW_METER TEXT, " +
                "s_shiftId TEXT," +
                "s_name TEXT," +
                "s_full INTEGER," +
                "s_Mon TEXT," +
                "s_Tue TEXT," +
                "s_Wed TEXT," +
                "rating TEXT," +
                "s_Thu TEXT," +
                "s_Fri TEXT," +
                "s_Sat TEXT," +
                "s_Sun TEXT," +
                "queueId TEXT," +
                "joined_queue TEXT," +
                "position TEXT," +
                "time LONG," +
                "time_update_duration LONG," +
                "V_VEHICLE_NUMBER TEXT)" +
                "");

        // One row per vehicle type in ty with each flag as "true"/"false" text;
        // OperationDao.replaceVehicles empties and refills it as a whole, and Operation.V_TYPE is
        // matched against ty.
        db.execSQL("CREATE TABLE Vehicle(" +
                "ty TEXT, " +
                "hideDesRV TEXT, " +
                "carHailing TEXT, " +
                "etaBeforeAccept TEXT, " +
                "etaAfterAccept TEXT, " +
                "hideDesOD TEXT, " +
                "hp TEXT" +
                ")");

        db.execSQL("CREATE TABLE VehiclePlate(" +
                "vp_id TEXT, " +
                "vp_plate_number TEXT, " +
                "vp_type TEXT," +
                "VP_VEHICLE_NUMBER TEXT)");

        db.execSQL("CREATE TABLE FleetSetting(" +
                "fleetId TEXT," +
                "vehicleType INTEGER," +
                "fareFlat INTEGER," +
                "fleetFare INTEGER," +
                "fleetInfo INTEGER," +
                "fareLocation INTEGER," +
                "fareNormal INTEGER)" +
                "");

        db.execSQL("CREATE TABLE UserSetting(" +
                "userInfo INTEGER," +
                "operation INTEGER," +
                "maskedPhoneNumber INTEGER," +
                "version TEXT," +
                "inbox INTEGER)" +
                "");

        db.execSQL("CREATE TABLE Receipt(" +
                "bookId TEXT," +
                "completedTime TEXT," +
                "total DOUBLE," +
                "distanceTour DOUBLE," +
                "fare DOUBLE," +
                "tip DOUBLE," +
                "taxValue DOUBLE," +
                "techFeeType TEXT," +
                "techFeeValue DOUBLE," +
                "airportSurcharge DOUBLE," +
                "rushHour DOUBLE," +
                "heavyTraffic DOUBLE," +
                "partnerCommissionType TEXT," +
                "partnerCommissionValue DOUBLE," +
                "promoCode TEXT," +
                "couponType TEXT," +
                "promoAmount DOUBLE," +
                "couponValue DOUBLE," +
                "paidBy TEXT," +
                "bookFrom TEXT, " +
                "TEXT," +
                "createdTime TEXT," +
                "customerName TEXT," +
                "receiptComment TEXT," +
                "token TEXT," +
                "pickup TEXT," +
                "destination TEXT," +
                "currencyISO TEXT," +
                "paymentType INTEGER," +
                "airportActive INTEGER," +
                "taxActive INTEGER," +
                "bookingFeeActive INTEGER," +
                "heavyTrafficActive INTEGER," +
                "travellerSignature INTEGER," +
                "rating INTEGER," +
                "trackingLog INTEGER," +
                "editBasicFare INTEGER," +
                "editTip INTEGER," +
                "editOtherFees INTEGER," +
                "pricingType INTEGER," +
                "otherFeeActive INTEGER," +
                "otherFee DOUBLE," +
                "rushHourActive INTEGER," +
                "minimum DOUBLE," +
                "psgEmail TEXT," +
                "approvalCode TEXT," +
                "techFeeActive INTEGER," +
                "meetDriverActive INTEGER," +
                "meetDriverFee DOUBLE," +
                "tipActive INTEGER," +
                "bookingFee DOUBLE," +
                "taxFee DOUBLE," +
                "tipFee DOUBLE," +
                "actualFare INTEGER," +
                "surchargeFee DOUBLE," +
                "surchargeType TEXT," +
                "editTax INTEGER," +
                "addNote INTEGER," +
                "tollFeeActive INTEGER," +
                "tollFee DOUBLE," +
                "qrImage TEXT," +
                "qrName TEXT)" +
                "");
    }

    private void dropTables(SQLiteDatabase db) {
        // Covers every plain CREATE TABLE in createTables plus SwipeConfig; User, LocationTrack
        // and LocationTrackOTW are not dropped here.
        db.execSQL("DROP TABLE IF EXISTS SwipeConfig");
        db.execSQL("DROP TABLE IF EXISTS Banner");
        db.execSQL("DROP TABLE IF EXISTS Available");
        db.execSQL("DROP TABLE IF EXISTS Book");
        db.execSQL("DROP TABLE IF EXISTS Message");
        db.execSQL("DROP TABLE IF EXISTS FleetInfo");
        db.execSQL("DROP TABLE IF EXISTS PaymentMethod");
        db.execSQL("DROP TABLE IF EXISTS Currencies");
        db.execSQL("DROP TABLE IF EXISTS CurrenciesFleet");
        db.execSQL("DROP TABLE IF EXISTS Operation");
        db.execSQL("DROP TABLE IF EXISTS Vehicle");
        db.execSQL("DROP TABLE IF EXISTS VehiclePlate");
        db.execSQL("DROP TABLE IF EXISTS FleetSetting");
        db.execSQL("DROP TABLE IF EXISTS UserSetting");
        db.execSQL("DROP TABLE IF EXISTS Receipt");
    }

    void deleteQUpDatabase(Context context) {
        // Removes the whole QUp.db file, including the User and tracking tables that a version
        // change leaves to TableMigrator.
        context.deleteDatabase(DB_NAME);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // When the helper returns a closed handle, the file is reopened directly by path; that
        // handle is not cached by the helper and does not run onCreate, onUpgrade or onDowngrade,
        // so the caller must close it.
        SQLiteDatabase db = super.getReadableDatabase();
        if (!db.isOpen()) {
            db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        return db;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        // Same fallback as getReadableDatabase; openOrCreateDatabase opens the file read-write and
        // creates it if it is missing.
        if (!db.isOpen()) {
            db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        return db;
    }
}
