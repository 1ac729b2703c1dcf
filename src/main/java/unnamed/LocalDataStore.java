/*
 * Gives the rest of the app one shared entry point to its local storage: a SQLite database opened
 * through QUpDatabaseHelper and a private SharedPreferences file named "QUp". Nearly every method
 * asks the helper for a readable or writable database handle and passes it straight to a static
 * table class (UserTable, BookDao, OperationDao, FleetInfoStore, ReceiptDao, UserSettingDao,
 * SwipeConfigDao or BannerDao), returning that call's result unchanged. getInstance creates the
 * instance lazily and keeps it in a static field, so all callers share one helper and one
 * preferences object. Only the navigation-mode pair touches the preferences; everything else goes
 * to the database.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalDataStore {
    /**
     * Holds the single shared instance. It is assigned inside the private constructor, which is
     * reached only through getInstance.
     */
    private static LocalDataStore instance = null;
    /**
     * Owns the SQLite connection. Each data method asks it for a handle on every call instead of
     * caching one.
     */
    private final QUpDatabaseHelper dbHelper;
    private final SharedPreferences prefs;
    /**
     * Monitor taken only by getBook, which serialises that one read of started-trip bookings.
     */
    private final Object lock = new Object();

    /**
     * Calling getWritableDatabase here opens the database during construction rather than on the
     * first data call.
     */
    private LocalDataStore(Context context) {
        dbHelper = new QUpDatabaseHelper(context);
        dbHelper.getWritableDatabase();
        this.prefs = context.getSharedPreferences("QUp", Context.MODE_PRIVATE);
        instance = this;
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and build two
     * instances. The Context is used only on the first call; later calls ignore it and return the
     * stored instance.
     */
    public static synchronized LocalDataStore getInstance(Context context) {
        return instance == null ? new LocalDataStore(context) : instance;
    }

    /**
     * Closes the helper before deleting the database through deleteQUpDatabase, so the open
     * connection is released first. The stored instance and the navigation-mode preference are
     * left as they are.
     */
    public void reset(Context context) {
        dbHelper.close();
        dbHelper.deleteQUpDatabase(context);
    }

    /**
     * Returns null when the User table has no row; otherwise returns a UserInfo built from the
     * first row, with the password included.
     */
    public UserInfo getUserInfo() {
        return UserTable.getUser(dbHelper.getReadableDatabase());
    }

    public boolean isAddBannersOn() {
        return FleetInfoStore.isAddBannerAds(dbHelper.getReadableDatabase());
    }

    public boolean isForceMeter() {
        return UserTable.isForceMeter(dbHelper.getReadableDatabase());
    }

    public boolean isHaveUserData() {
        return UserTable.isHaveUserData(dbHelper.getReadableDatabase());
    }

    /**
     * Returns null when no user row exists, unlike getFleetId, which returns an empty string in
     * that case.
     */
    public HashMap<String, String> getUserIdAndFleetId() {
        return UserTable.getUserIdAndFleetId(dbHelper.getReadableDatabase());
    }

    public String getFleetId() {
        return UserTable.getFleetId(dbHelper.getReadableDatabase());
    }

    /**
     * Upserts the user: it updates the existing row, or inserts one when the table is empty (see
     * UserTable.saveUser).
     */
    public void addDriverInfo(UserInfo user) {
        UserTable.saveUser(dbHelper.getWritableDatabase(), user);
    }

    /**
     * Changes existing rows only; when no user has been saved, nothing is written.
     */
    public void updateAvatar(String avatar) {
        UserTable.updateAvatar(dbHelper.getWritableDatabase(), avatar);
    }

    public String getUserId() {
        return UserTable.getUserId(dbHelper.getReadableDatabase());
    }

    public String getFullPhone() {
        return UserTable.getFullPhone(dbHelper.getReadableDatabase());
    }

    public String getDeviceToken() {
        return UserTable.getDeviceToken(dbHelper.getReadableDatabase());
    }

    public void updateToken(String deviceToken) {
        UserTable.updateDeviceToken(dbHelper.getWritableDatabase(), deviceToken);
    }

    public void addBanners(BannerResponse bannerResponse) {
        BannerDao.saveBanners(dbHelper.getWritableDatabase(), bannerResponse);
    }

    public List<Banner> getBanners() {
        return BannerDao.loadBanners(dbHelper.getReadableDatabase());
    }

    public void updateStatusAndCancel(String bookId, int status, int cancel) {
        BookDao.updateStatusAndCanceled(dbHelper.getWritableDatabase(), bookId, status, cancel);
    }

    /**
     * This is the only method in the class that takes the lock, so it excludes concurrent getBook
     * calls but no other reader or writer.
     */
    public List<Booking> getBook() {
        synchronized (lock) {
            return BookDao.getStartTripBooks(dbHelper.getReadableDatabase());
        }
    }

    public Booking getBookingForPayment() {
        return BookDao.getStartTripBook(dbHelper.getReadableDatabase());
    }

    public void deleteBook(String bookID) {
        BookDao.deleteBook(dbHelper.getWritableDatabase(), bookID);
    }

    public String getVehicleType() {
        return BookDao.getStartTripVehicleType(dbHelper.getReadableDatabase());
    }

    public long getLastTimeDuration(String bookID) {
        return BookDao.getDurationSinceUpdate(dbHelper.getReadableDatabase(), bookID);
    }

    public long getDuration(String bookID) {
        return BookDao.getDuration(dbHelper.getReadableDatabase(), bookID);
    }

    public long getArrived(String bookID) {
        return BookDao.getArrived(dbHelper.getReadableDatabase(), bookID);
    }

    public Booking getBooking(String bookID) {
        return BookDao.getBook(dbHelper.getReadableDatabase(), bookID);
    }

    public double getTip(String bookID) {
        return BookDao.getTip(dbHelper.getReadableDatabase(), bookID);
    }

    public void addListBooking(List<Booking> roomBooks) {
        BookDao.replaceBooks(dbHelper.getWritableDatabase(), roomBooks);
    }

    /**
     * page and lmit are passed through unchanged; BookDao.getBooksPage decides how they map to
     * rows.
     */
    public List<Booking> getListBooking(int page, int lmit) {
        return BookDao.getBooksPage(dbHelper.getReadableDatabase(), page, lmit);
    }

    /**
     * The result comes from BookDao.hasNonStartTripBooks, not from a plain count of every booking.
     */
    public boolean isNotEmpty() {
        return BookDao.hasNonStartTripBooks(dbHelper.getReadableDatabase());
    }

    public boolean hasBook(String bookId) {
        return BookDao.existsBook(dbHelper.getReadableDatabase(), bookId);
    }

    public void addBook(Booking roomBooking) {
        BookDao.saveBook(dbHelper.getWritableDatabase(), roomBooking);
    }

    public void updateDestination(String bookID, PlaceAddress destination) {
        BookDao.updateDestination(dbHelper.getWritableDatabase(), bookID, destination);
    }

    /**
     * Takes no booking id; BookDao.updateStartTripLocation chooses the row to change itself.
     */
    public void updateDestinationAndDistanceHardware(PlaceAddress destination) {
        BookDao.updateStartTripLocation(dbHelper.getWritableDatabase(), destination);
    }

    public void updateBook(Booking book) {
        BookDao.updateBook(dbHelper.getWritableDatabase(), book);
    }

    public void updateShowNavigate(boolean inAppNavigate, String bookingId) {
        BookDao.setShowNavigate(dbHelper.getWritableDatabase(), inAppNavigate, bookingId);
    }

    public void updateStatusAndStartTrip(String bookingId, int startTrip) {
        BookDao.setStartTrip(dbHelper.getWritableDatabase(), bookingId, startTrip);
    }

    /**
     * This overload takes an int and writes the booking's status code. The boolean overload below
     * sets the arrived flag through BookDao.setIsArrived instead, so the argument type decides
     * which column changes.
     */
    public void updateStatus(String bookingId, int status) {
        BookDao.updateStatus(dbHelper.getWritableDatabase(), bookingId, status);
    }

    public void updateStatus(String bookingId, boolean isArrive) {
        BookDao.setIsArrived(dbHelper.getWritableDatabase(), bookingId, isArrive);
    }

    public boolean isCancelTripOnWay() {
        return BookDao.hasCanceledStartTrip(dbHelper.getWritableDatabase());
    }

    /**
     * This three-argument overload updates one booking's timing through BookDao. The two-argument
     * updateDuration further down takes no booking id and writes through OperationDao.saveTime
     * instead.
     */
    public void updateDuration(long currentTime, long lastTimeDuration, String bookID) {
        BookDao.updateDuration(dbHelper.getWritableDatabase(), currentTime, lastTimeDuration, bookID);
    }

    public void clearBook() {
        BookDao.clearStartTripBooks(dbHelper.getWritableDatabase());
    }

    public void cleanTrackingAndMessage(String bookingID) {
        BookDao.deleteBookTracks(dbHelper.getWritableDatabase(), bookingID);
    }

    /**
     * Returns BookDao's boolean, so callers can tell whether the point was stored. By name, it
     * pairs with getListWayPointsOTW, just as addTrackingLocation pairs with getListWayPoints.
     */
    public boolean addTrackingLocationOTW(double latitude, double longitude, String bookId) {
        return BookDao.insertLocationTrackOtw(dbHelper.getWritableDatabase(), latitude, longitude, bookId);
    }

    public boolean addTrackingLocation(double latitude, double longitude, String bookId) {
        return BookDao.insertLocationTrack(dbHelper.getWritableDatabase(), latitude, longitude, bookId);
    }

    public TripRouteInfo getListWayPoints(String bookId) {
        return BookDao.getTrack(dbHelper.getReadableDatabase(), bookId);
    }

    public TripRouteInfo getListWayPointsOTW(String bookId) {
        return BookDao.getTrackOtw(dbHelper.getReadableDatabase(), bookId);
    }

    public void updatePickUpLocation(double lat, double lng) {
        BookDao.updatePickUpLocation(dbHelper.getWritableDatabase(), lat, lng);
    }

    public ArrayList<ChatMessage> getMessages(String bookId) {
        return BookDao.getMessages(dbHelper.getReadableDatabase(), bookId);
    }

    /**
     * Received and sent messages go through separate BookDao inserts, both keyed by booking id.
     */
    public void addMessageReceiver(ChatMessage message, String bookId) {
        BookDao.insertReceivedMessage(dbHelper.getWritableDatabase(), message, bookId);
    }

    public void addMessageSend(ChatMessage message, String bookId) {
        BookDao.insertSentMessage(dbHelper.getWritableDatabase(), message, bookId);
    }

    /**
     * Keyed on a message id, not a booking id; updateNote below is keyed the same way.
     */
    public void updateMessageStatus(String messageId, int status) {
        BookDao.updateMessageStatus(dbHelper.getWritableDatabase(), messageId, status);
    }

    public void updateNote(String messageId, String note) {
        BookDao.updateNote(dbHelper.getWritableDatabase(), messageId, note);
    }

    public DriverStatus getOperation() {
        return OperationDao.loadOperation(dbHelper.getReadableDatabase());
    }

    public int getStatusDriver() {
        return OperationDao.getStatus(dbHelper.getReadableDatabase());
    }

    public void updateStatusDriver(int status) {
        OperationDao.setStatus(dbHelper.getWritableDatabase(), status);
    }

    public void updateStar(int star) {
        OperationDao.addRating(dbHelper.getWritableDatabase(), star);
    }

    public void addVehicleType(List<FeatureFlags> types) {
        OperationDao.replaceVehicles(dbHelper.getWritableDatabase(), types);
    }

    public boolean isHideDesRV(String vehicleType) {
        return OperationDao.isHideDesRVForType(dbHelper.getReadableDatabase(), vehicleType);
    }

    public boolean isEa(String vehicleType) {
        return OperationDao.isEtaAfterAcceptForType(dbHelper.getReadableDatabase(), vehicleType);
    }

    public boolean isEb(String vehicleType) {
        return OperationDao.isEtaBeforeAcceptForType(dbHelper.getReadableDatabase(), vehicleType);
    }

    public boolean isHideDesOD(String vehicleType) {
        return OperationDao.isHideDesODForType(dbHelper.getReadableDatabase(), vehicleType);
    }

    public boolean isHidePrice() {
        return OperationDao.isHp(dbHelper.getReadableDatabase());
    }

    public void updateLike(boolean isLike) {
        OperationDao.recordFeedback(dbHelper.getWritableDatabase(), isLike);
    }

    public VehicleInfo getVehicle() {
        return OperationDao.loadVehicleInfo(dbHelper.getReadableDatabase());
    }

    public boolean getCarHailing() {
        return OperationDao.isCarHailing(dbHelper.getReadableDatabase());
    }

    public boolean isShowDocMenu() {
        return FleetInfoStore.isDocumentMenu(dbHelper.getReadableDatabase());
    }

    public String getPlateNumber() {
        return OperationDao.getActivePlateNumber(dbHelper.getReadableDatabase());
    }

    public Shift getShift() {
        return OperationDao.loadShift(dbHelper.getReadableDatabase());
    }

    public void addOperation(DriverStatus operation) {
        OperationDao.saveOperation(dbHelper.getWritableDatabase(), operation);
    }

    public void addVehicle(VehicleInfo vehicle) {
        OperationDao.saveVehicleInfo(dbHelper.getWritableDatabase(), vehicle);
    }

    public String getQueueId() {
        return OperationDao.getQueueId(dbHelper.getReadableDatabase());
    }

    public boolean isJoinedQueue() {
        return OperationDao.isJoinedQueue(dbHelper.getReadableDatabase());
    }

    public void setJoinQueue(boolean isJoinQueue) {
        OperationDao.setJoinedQueue(dbHelper.getWritableDatabase(), isJoinQueue);
    }

    public long getTime() {
        return OperationDao.getElapsedTime(dbHelper.getReadableDatabase());
    }

    /**
     * Despite sharing a name with the booking overload above, this one goes to OperationDao and is
     * read back by getTime.
     */
    public void updateDuration(long stamp, long time) {
        OperationDao.saveTime(dbHelper.getWritableDatabase(), stamp, time);
    }

    public String getPosition() {
        return OperationDao.getPosition(dbHelper.getReadableDatabase());
    }

    /**
     * Writes the joined flag, the queue id and the position in one call; setJoinQueue changes only
     * the flag.
     */
    public void updateOperation(boolean joinedQueue, String queueID, String position) {
        OperationDao.saveQueueState(dbHelper.getWritableDatabase(), joinedQueue, queueID, position);
    }

    public TripFare getReceipt(String bookingId) {
        return ReceiptDao.findReceiptByBookId(dbHelper.getWritableDatabase(), bookingId);
    }

    public void addReceipt(TripFare tripFare) {
        ReceiptDao.saveReceipt(dbHelper.getWritableDatabase(), tripFare);
    }

    public SyncState getRVSSetting() {
        return UserSettingDao.loadUserSetting(dbHelper.getReadableDatabase());
    }

    public int getInboxNumber() {
        return UserSettingDao.getInbox(dbHelper.getReadableDatabase());
    }

    /**
     * The boolean goes straight to UserSettingDao.updateInbox, which decides how the stored count
     * changes. MenuAdapter reads the count back through getInboxNumber to show its badge.
     */
    public void updateInboxNumber(boolean is) {
        UserSettingDao.updateInbox(dbHelper.getWritableDatabase(), is);
    }

    public void addRVSSetting(SyncState syncState) {
        UserSettingDao.saveUserSetting(dbHelper.getWritableDatabase(), syncState);
    }

    public String getPhone() {
        return FleetInfoStore.getPhone(dbHelper.getReadableDatabase());
    }

    public String getUnitDistance() {
        return FleetInfoStore.getUnitDistance(dbHelper.getReadableDatabase());
    }

    public double getDriverAppAlert() {
        return FleetInfoStore.getDriverAppAlert(dbHelper.getReadableDatabase());
    }

    public boolean isSwitchMap() {
        return FleetInfoStore.isSwitchMap(dbHelper.getReadableDatabase());
    }

    public boolean getAvatarEditable() {
        return FleetInfoStore.isEditAvatar(dbHelper.getReadableDatabase());
    }

    public boolean getPlateNumberClickable() {
        return FleetInfoStore.isLicensePlate(dbHelper.getReadableDatabase());
    }

    public boolean getStandInQueue() {
        return FleetInfoStore.isStandInQueue(dbHelper.getReadableDatabase());
    }

    public int getGoogleAddressFormat() {
        return FleetInfoStore.getGoogleAddress(dbHelper.getReadableDatabase());
    }

    public boolean getHardwareMeter() {
        return FleetInfoStore.isHardwareMeter(dbHelper.getReadableDatabase());
    }

    public boolean getConfigEnterCard() {
        return FleetInfoStore.isShowEnterCard(dbHelper.getReadableDatabase());
    }

    public boolean isShowSettlementHistory() {
        return FleetInfoStore.isDriverSettlement(dbHelper.getReadableDatabase());
    }

    public boolean isShowTransactionFee() {
        return FleetInfoStore.isEnableTransactionFee(dbHelper.getReadableDatabase());
    }

    public boolean isShowDriverDeduc() {
        return FleetInfoStore.isEnableDriverDeduc(dbHelper.getReadableDatabase());
    }

    public boolean isRequireHardwareMeter() {
        return FleetInfoStore.isHardwareMeterFlag(dbHelper.getReadableDatabase());
    }

    public int checkMultiNavigation() {
        return FleetInfoStore.getMultipleOptions(dbHelper.getReadableDatabase());
    }

    /**
     * Ten positional arguments are forwarded to FleetInfoStore.updateFleetFlags in the same order.
     * Swapping two booleans still compiles, so call sites must keep exactly this order.
     */
    public void updateConfigDrv(boolean isCard, boolean isCash, boolean isValid, boolean isFlat, int distanceUnit, int driverAppAlertDistance, boolean isMap, int timePremap, boolean titleDescription, boolean isUpdateDriverStatus) {
        FleetInfoStore.updateFleetFlags(dbHelper.getWritableDatabase(), isCard, isCash, isValid, isFlat, distanceUnit, driverAppAlertDistance, isMap, timePremap, titleDescription, isUpdateDriverStatus);
    }

    public List<FleetCurrency> getCurrencies() {
        return FleetInfoStore.getCurrencies(dbHelper.getReadableDatabase());
    }

    public int getArriveValue() {
        return FleetInfoStore.getArriveValue(dbHelper.getReadableDatabase());
    }

    public boolean isArriveLimit() {
        return FleetInfoStore.isArriveLimited(dbHelper.getReadableDatabase());
    }

    public boolean is24h() {
        return FleetInfoStore.isFormat24Hour(dbHelper.getReadableDatabase());
    }

    public void addFleetInfo(AppConfig fleetInfo) {
        FleetInfoStore.saveFleetInfo(dbHelper.getWritableDatabase(), fleetInfo);
    }

    public void addPaymentMethods(List<PaymentMethodConfig> paymentMethodList) {
        FleetInfoStore.savePaymentMethods(dbHelper.getWritableDatabase(), paymentMethodList);
    }

    public List<PaymentMethodConfig> getListPaymentMethod() {
        return FleetInfoStore.getActivePaymentMethods(dbHelper.getReadableDatabase());
    }

    public PaymentMethodConfig getPaymentMethods(String type) {
        return FleetInfoStore.getPaymentMethodByType(dbHelper.getReadableDatabase(), type);
    }

    public String getPublicKey(boolean isDebug) {
        return FleetInfoStore.getStaticKey(dbHelper.getReadableDatabase(), isDebug);
    }

    /**
     * Read from the User table's zoneId column, which holds only the first zone id that
     * UserTable.saveUser was given. Returns an empty string when no user row exists.
     */
    public String getDriverZoneId() {
        return UserTable.getZoneId(dbHelper.getReadableDatabase());
    }

    /**
     * Keyed by functionID; addConfigParameter writes under the same key.
     */
    public SwipeConfig geConfigParameters(String functionID) {
        return SwipeConfigDao.loadSwipeConfig(dbHelper.getReadableDatabase(), functionID);
    }

    public void addConfigParameter(String functionID, SwipeConfig swipeConfig) {
        SwipeConfigDao.saveSwipeConfig(dbHelper.getWritableDatabase(), functionID, swipeConfig);
    }

    /**
     * Returns null when no user row exists. Otherwise the DriverInfo is built from five columns
     * read by position.
     */
    public DriverInfo getDriverInfo() {
        return UserTable.getDriverInfo(dbHelper.getWritableDatabase());
    }

    public void clearReceipt() {
        ReceiptDao.deleteAllReceipts(dbHelper.getWritableDatabase());
    }

    public void deleteReceipt(String bookId) {
        ReceiptDao.deleteReceiptByBookId(dbHelper.getWritableDatabase(), bookId);
    }

    public boolean isShowPromo() {
        return FleetInfoStore.isShowPromo(dbHelper.getReadableDatabase());
    }

    public AppConfig.AboutInfo getAboutSetting() {
        return FleetInfoStore.getAboutSetting(dbHelper.getReadableDatabase());
    }

    public CountdownConfig getNoShowModel() {
        return FleetInfoStore.getNoShow(dbHelper.getReadableDatabase());
    }

    public void updateExDestination(String bookId, PlaceAddress exDestination) {
        BookDao.updateExtraDestination(dbHelper.getWritableDatabase(), bookId, exDestination);
    }

    public String getDriverType() {
        return UserTable.getDriverType(dbHelper.getReadableDatabase());
    }

    public boolean isMultiGateway() {
        return FleetInfoStore.isMultiGateway(dbHelper.getReadableDatabase());
    }

    public boolean isNotCompleteBook() {
        return BookDao.hasPendingRideSharing(dbHelper.getReadableDatabase());
    }

    public boolean isStarRating() {
        return FleetInfoStore.isDrvRatingZero(dbHelper.getReadableDatabase());
    }

    public int getForceOpenValue() {
        return FleetInfoStore.getForceOpenValue(dbHelper.getReadableDatabase());
    }

    public boolean isPaymentLimitOn() {
        return FleetInfoStore.isPaymentLimitEnabled(dbHelper.getReadableDatabase());
    }

    public double getLimitValueByCurrency(String currency) {
        return FleetInfoStore.getPaymentLimitByCurrency(dbHelper.getReadableDatabase(), currency);
    }

    public void setArrived(String bookingId, long timeClick) {
        BookDao.setArrived(dbHelper.getWritableDatabase(), bookingId, timeClick);
    }

    /**
     * Kept in SharedPreferences rather than the database, so reset leaves it in place. Returns 0
     * until setNavigationMode has been called.
     */
    public int getNavigationMode() {
        return prefs.getInt("navigatorMode", 0);
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so an
     * immediate getNavigationMode already sees the new mode.
     */
    public void setNavigationMode(int mode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("navigatorMode", mode);
        editor.apply();
    }

    public String getSOSDefault() {
        return FleetInfoStore.getSosDefaultPhone(dbHelper.getReadableDatabase());
    }

    public boolean isSOSTurnOn() {
        return FleetInfoStore.isSosDriver(dbHelper.getReadableDatabase());
    }

    public List<FleetCurrency> getCurrenciesFleet() {
        return FleetInfoStore.getFleetCurrencies(dbHelper.getReadableDatabase());
    }

    public List<CurrencyAmount> listMinimumTopup() {
        return FleetInfoStore.getMinimumByCurrencies(dbHelper.getReadableDatabase());
    }

    /**
     * The list is handed to FleetInfoStore.saveMinimumByCurrencies and read back by
     * listMinimumTopup.
     */
    public void updateListMinimumTopUp(List<CurrencyAmount> currencyAmountList) {
        FleetInfoStore.saveMinimumByCurrencies(dbHelper.getWritableDatabase(), currencyAmountList);
    }

    public String getGoogleKey() {
        return FleetInfoStore.getGoogleKey(dbHelper.getReadableDatabase());
    }

    public boolean isReferralActive() {
        return FleetInfoStore.isReferralActive(dbHelper.getReadableDatabase());
    }

    public void saveReferral(Referral referral) {
        FleetInfoStore.saveReferralModel(dbHelper.getWritableDatabase(), referral);
    }

    /**
     * saveReferralInfo and updateReferralInfo go through different FleetInfoStore methods;
     * FleetInfoStore decides how each treats an existing record.
     */
    public void saveReferralInfo(ReferralInfo referralInfo) {
        FleetInfoStore.saveReferralInfoModel(dbHelper.getWritableDatabase(), referralInfo);
    }

    public ReferralInfo getReferralInfo() {
        return FleetInfoStore.getReferralInfoModel(dbHelper.getReadableDatabase());
    }

    public Referral getReferral() {
        return FleetInfoStore.getReferralModel(dbHelper.getReadableDatabase());
    }

    public void updateReferralInfo(ReferralInfo referralInfo) {
        FleetInfoStore.updateReferralInfoModel(dbHelper.getWritableDatabase(), referralInfo);
    }

}
