/*
 * Runs the driver's main screen, a navigation drawer whose rows map menu ids to content fragments
 * that are swapped into the content frame. Content changes come from drawer taps through
 * onItemMenuClick, from ActionEvent objects posted on the bus or attached to the launching or new
 * intent through updateFragment, and from socket replies through onSocketResponse. All three paths
 * share currentPosition, the drawer row shown as checked; it is saved across recreation and marked
 * again when a change is refused or a request fails. setupDrawerMenu must run in onCreate before
 * any id-to-row lookup, and the toggle it creates is later synced in onPostCreate and on
 * ActionHolder posts.
 */
package com.mivitra.taxidriver.client.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.documents.DocumentFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.referral.ReferralFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.ActionHolder;
import unnamed.LocalDataStore;
import unnamed.BaseDriverActivity;
import unnamed.BookingAction;
import unnamed.CarInfo;
import unnamed.DialogHelper;
import unnamed.InboxCountChangedEvent;
import unnamed.Inbox;
import unnamed.MenuAdapter;
import unnamed.DrawerItem;
import unnamed.RideInfo;
import unnamed.SocketRequest;
import unnamed.RequestResult;
import unnamed.TripFare;
import unnamed.Booking;
import unnamed.TripFareResponse;

/**
 * Main screen hosting the navigation drawer and the content fragments.
 */
public class QUpMainActivity extends BaseDriverActivity {

  @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
  /**
   * Filled by the inject adapter, not by view binding; setupDrawerMenu checks it for null before
   * use.
   */
  @Inject ActionBar actionBar;
  @BindView(R.id.left_drawer) public ListView mDrawerList;
  @BindView(R.id.drawer_left) RelativeLayout mDrawerLeft;
  /**
   * Created in setupDrawerMenu, so every later method that touches it relies on onCreate having
   * run.
   */
  public ActionBarDrawerToggle drawerToggle;
  /**
   * Holds a row index, not a menu id; -1 matches no row, so the first onItemMenuClick after a
   * fresh start always passes the position check.
   */
  private int currentPosition = -1;

  /**
   * Moves the checked-row marker without swapping a fragment; the argument is a row index as
   * returned by getPositionById.
   */
  public void setCurrentPosition(int currentPosition) {
    this.currentPosition = currentPosition;
  }

  @Override public int getLayoutResId() {
    return R.layout.main_activity;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startServiceIfNeeded();
    setupDrawerMenu();
    // The adapter must already be set by setupDrawerMenu, because the branches below look up rows
    // through it.
    if (savedInstanceState == null){
      if (getIntent() != null){
        ActionEvent event = (ActionEvent) getIntent().getSerializableExtra("event");
        if (event != null){
          updateFragment(event);
        } else {
          // Without an event, the row with menu id 1 is opened, which shows the current job or the
          // home screen.
          onItemMenuClick(((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1));
        }
      } else {
        onItemMenuClick(((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1));
      }
    } else {
      // After recreation the fragment manager brings back the content fragment itself, so only the
      // checked row is read back, with 0 as the fallback.
      currentPosition = savedInstanceState.getInt("currentMenu", 0);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // Uses the same key that onCreate reads back.
    outState.putInt("currentMenu",currentPosition);
    super.onSaveInstanceState(outState);
  }

  /**
   * Builds the drawer menu and the drawer toggle. Rows are added only when the matching
   * LocalDataStore flag is on, so a menu id's row index shifts. For example, with docs and credit
   * both on, id 2 is row 3; with both off, it is row 2. Callers therefore map ids to rows with
   * getPositionById instead of fixed indexes.
   */
  private void setupDrawerMenu(){
    final MenuAdapter menuAdapter = new MenuAdapter(QUpMainActivity.this);
    // Ids 1 and 0 are always added first, so the job row is always row 0 and the profile row is
    // always row 1.
    menuAdapter.add(new DrawerItem(1, R.string.menuMyJob, R.drawable.menu_current_job));
    menuAdapter.add(new DrawerItem(0, R.string.menuProfile, R.drawable.menu_profile));
    LocalDataStore appSettings = LocalDataStore.getInstance(QUpMainActivity.this);
    if (appSettings.isShowDocMenu()) {
      menuAdapter.add(new DrawerItem(10, R.string.menu_docs, R.drawable.ic_menu_doc));
    }
    menuAdapter.add(new DrawerItem(2, R.string.menu_my_trip, R.drawable.menu_my_trips));
    if (appSettings.isShowDriverDeduc()){
      menuAdapter.add(new DrawerItem(9, R.string.menu_credit, R.drawable.ic_menu_credit));
    }
    if (appSettings.isReferralActive()) {
      menuAdapter.add(new DrawerItem(11, R.string.menu_referral, R.drawable.ic_menu_refer));
    }
    menuAdapter.add(new DrawerItem(4, R.string.menuReport, R.drawable.menu_report));
    menuAdapter.add(new DrawerItem(5, R.string.menu_inbox, R.drawable.menu_inbox));
    if (appSettings.isRequireHardwareMeter()) {
      menuAdapter.add(new DrawerItem(6, R.string.hardware_meter, R.drawable.menu_meter));
    }
    menuAdapter.add(new DrawerItem(7, R.string.about, R.drawable.menu_about));
    menuAdapter.add(new DrawerItem(8, R.string.exit, R.drawable.menu_exit));
    mDrawerList.setAdapter(menuAdapter);

    // toolbar is an inherited field; the toggle draws the drawer icon on it and opens and closes
    // the drawer from it.
    drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
      /** Called when a drawer has settled in a completely closed state. */
      @Override
      public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
      }

      /** Called when a drawer has settled in a completely open state. */
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // Hides the soft keyboard when the drawer opens, so a field focused in the content does
        // not keep it over the menu.
        InputMethodManager inputMethodManager = (InputMethodManager) QUpMainActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
          inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
        }
      }
    };
    // While the drawer indicator is off, a tap on the toolbar's navigation icon comes here instead
    // of opening the drawer; the posted ActionHolder(1) makes updateActionBar show the drawer icon
    // again.
    drawerToggle.setToolbarNavigationClickListener(this::onToolbarNavigationClick);
    mDrawerLayout.addDrawerListener(drawerToggle);
    // The drawer starts closed on every creation.
    mDrawerLayout.closeDrawer(mDrawerLeft);
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayUseLogoEnabled(false);
    }
  }

  private void onToolbarNavigationClick(final View view) {
    bus.post(new ActionHolder(1));
  }
  private void closeDrawerOnMenuClick() {
    // close drawer first
    mDrawerLayout.closeDrawers();
  }

  /**
   * Called by taps through the view binding and directly with getPositionById results. The drawer
   * is closed even when the row is already current, in which case nothing else happens.
   */
  @OnItemClick(R.id.left_drawer) public void onItemMenuClick(final int position) {
    runDelayed(this::closeDrawerOnMenuClick);
    if (position != currentPosition) {
      // The row is resolved to its item and switched on the menu id, because an id's row index
      // depends on which flags are on.
      final DrawerItem menuItem = (DrawerItem) mDrawerList.getAdapter().getItem(position);
      Fragment fragment = null;
      switch (menuItem.getId()) {
        case 1:
          // For example, with two stored bookings this opens CurrentJobFragment.newInstance(0);
          // with none it opens HomeFragment.
          List<Booking> books = LocalDataStore.getInstance(QUpMainActivity.this).getBook();
          if (books.size() > 0) {
            fragment = CurrentJobFragment.newInstance(0);
          } else {
            fragment = new HomeFragment();
          }
          break;
        case 0:
          fragment = new ProfileFragment();
          break;
        case 2:
          fragment = new MyTripsFragment();
          break;
        case 7:
          fragment = new AboutFragment();
          break;
        case 5:
          fragment = new InboxFragment();
          // Empty arguments, unlike the NewInbox bundle that updateFragment passes for action 2.
          fragment.setArguments(new Bundle());
          break;
        case 4:
          fragment = new ReportFragment();
          break;
        case 8:
          LocalDataStore appSettings = LocalDataStore.getInstance(QUpMainActivity.this);
          List<Booking> listBook = appSettings.getBook();
          // Logging out is asked through a confirm dialog while a booking or a joined queue
          // exists. Confirming runs sendLogoutRequest; the other callback puts the list check back
          // on currentPosition.
          if (!listBook.isEmpty()) {
            //show warning popup has job.
            DialogHelper.showMessageConfirm(QUpMainActivity.this, R.string.warning_has_job, this::sendLogoutRequest , this::restoreSelectionAfterJobWarning);
          } else {
            if (appSettings.isJoinedQueue()){
              //show warning popup has queue.
              DialogHelper.showMessageConfirm(QUpMainActivity.this, R.string.warning_has_queue, this::sendLogoutRequest, this::restoreSelectionAfterQueueWarning);
            } else {
              // With no booking and no joined queue, logout is sent at once; the reply is handled
              // in onSocketResponse under "logout".
              sendLogoutRequest();
            }
          }
          break;
        case 6:
          fragment = new HardwareMeterFragment();
          break;
        case 10:
          fragment = new DocumentFragment();
          break;
        case 9:
          fragment = new CreditFragment();
          break;
        case 11:
          fragment = new ReferralFragment();
          break;
      }

      // Logout and any id missing from the switch leave fragment null, so currentPosition and the
      // checked row stay unchanged.
      if (fragment != null) {
        // Set before the deferred replace, so another tap on the same row before the swap is
        // ignored.
        currentPosition = position;
        mDrawerList.setSelection(position);
        mDrawerList.setItemChecked(position, true);
        drawerToggle.setDrawerIndicatorEnabled(true);
        final Fragment frag = fragment;
        // The fragment is copied to a final local because the lambda cannot capture the reassigned
        // variable.
        runDelayed(() -> replaceContentFragment(frag));
      }
    }
  }

  /**
   * Used when the job warning is dismissed: the Exit tap never changed currentPosition, so this
   * marks the previously shown row again.
   */
  private void restoreSelectionAfterJobWarning(){
    mDrawerList.setSelection(currentPosition);
    mDrawerList.setItemChecked(currentPosition, true);
    drawerToggle.setDrawerIndicatorEnabled(true);
  }

  /**
   * Same restore as restoreSelectionAfterJobWarning, used for the queue warning.
   */
  private void restoreSelectionAfterQueueWarning() {
    mDrawerList.setSelection(currentPosition);
    mDrawerList.setItemChecked(currentPosition, true);
    drawerToggle.setDrawerIndicatorEnabled(true);
  }

  /**
   * Uses a plain commit, so it must run before the activity state has been saved.
   */
  private void replaceContentFragment(Fragment fragment){
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commit();
  }
  private void sendLogoutRequest(){
    //menu logout, send the logout request through the socket
    SocketRequest message = new SocketRequest("logout", QUpMainActivity.this);
    message.setMode(10);
    // The reply comes back to onSocketResponse, where success opens sign-in and failure marks the
    // current row again.
    callSocket(message);
  }

  /**
   * Action 0 hides the drawer indicator so the toolbar shows the up arrow and routes taps to
   * onToolbarNavigationClick; action 1 brings the drawer icon back. Any other value only resyncs.
   */
  @Subscribe public void updateActionBar(ActionHolder holder) {
    switch (holder.getAction()){
      case 0:
        drawerToggle.setDrawerIndicatorEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        break;
      case 1:
        drawerToggle.setDrawerIndicatorEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        break;
    }
    // Redraws the toolbar icon to match the drawer state and the indicator setting just chosen.
    drawerToggle.syncState();
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The activity is reused for the new intent; an attached event switches the content, and the
    // screen is woken whether or not there is one.
    ActionEvent event = (ActionEvent) intent.getSerializableExtra("event");
    if (event != null){
      updateFragment(event);
    }

    wakeScreenIfOff();
  }

  private void wakeScreenIfOff(){
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Flags are added only while the screen is off; they let the window show over the lock screen,
    // dismiss the keyguard and turn the display on.
    if (pm != null && !pm.isScreenOn()) {
      Window win = getWindow();
      win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
  }

  /**
   * Each action number picks a screen and sets currentPosition to that screen's row through
   * getPositionById. Most actions leave a fragment for the shared ending below. Actions 5 to 7
   * commit at once instead, because a method must be called on the fragment after it is attached.
   * Action 3 may recurse as action 1.
   */
  @Subscribe public synchronized void updateFragment(final ActionEvent actionEvent) {
    runDelayed(this::closeDrawerOnEvent);
    Fragment fragment = null;
    Booking book = null;
    switch (actionEvent.getAction()){
      case 1:
        currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
        List<Booking> books = LocalDataStore.getInstance(QUpMainActivity.this).getBook();
        if (books.size() > 0) {
          // A String model is a booking id; for example, with stored bookings [A, B] and B's id,
          // index 1 is passed. An unknown id or any other model falls back to index 0.
          if (actionEvent.getModel() != null && actionEvent.getModel() instanceof String){
            String bookId = (String) actionEvent.getModel();
            book = LocalDataStore.getInstance(QUpMainActivity.this).getBooking(bookId);
          }
          if (book != null){
            fragment =  CurrentJobFragment.newInstance(books.indexOf(book));
          } else {
            fragment = CurrentJobFragment.newInstance(0);
          }
        } else {
          fragment = new HomeFragment();
        }
        break;
      case 2:
        currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(5);
        Inbox n = (Inbox) actionEvent.getModel();
        fragment = new InboxFragment();
        Bundle args = new Bundle();
        // The model is passed as the inbox item under NewInbox; a null model stores null.
        args.putSerializable("NewInbox", n);
        fragment.setArguments(args);
        break;
      case 3:
        if (actionEvent.getModel() != null && actionEvent.getModel() instanceof String){
          String bookId = (String) actionEvent.getModel();
          book = LocalDataStore.getInstance(QUpMainActivity.this).getBooking(bookId);
        }
        if (book != null){
          // A started trip opens the job screen at the booking's index when more than one booking
          // is stored; with one or none, index 0 is used.
          if (book.isStartTrip()){
            currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
            List<Booking> currentBooks = LocalDataStore.getInstance(this).getBook();
            if (currentBooks.size() > 1){
              fragment = CurrentJobFragment.newInstance(currentBooks.indexOf(book));
            } else {
              fragment = CurrentJobFragment.newInstance(0);
            }
          } else {
            // A trip that has not started opens the pickup screen with the up arrow and marks the
            // trips row.
            updateActionBar(new ActionHolder(0));
            currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2);
            fragment = new PickUpFragment();
            Bundle pickup = new Bundle();
            pickup.putString("bookId",book.getBookId());
            fragment.setArguments(pickup);
          }
        } else {
          // An unknown or missing booking is handled as action 1 by a nested call, which sets its
          // own fragment; this call's fragment stays null, so the shared ending runs only once.
          updateFragment(new ActionEvent(1));
        }
        break;
      case 4:
        currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2);
        fragment = new MyTripsFragment();
        break;
      case 5:
        currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
        FragmentManager manager = getSupportFragmentManager();
        HomeFragment homeFragment = new HomeFragment();
        // executePendingTransactions attaches the fragment before processHailingCab is called on
        // it; the row is marked here because fragment stays null.
        manager.beginTransaction().replace(R.id.content_frame, homeFragment).commit();
        manager.executePendingTransactions();
        mDrawerList.setSelection(currentPosition);
        mDrawerList.setItemChecked(currentPosition, true);
        drawerToggle.setDrawerIndicatorEnabled(true);
        homeFragment.processHailingCab(false);
        break;
      case 6:
        currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
        FragmentManager inboxManager = getSupportFragmentManager();
        PickUpFragment pickUpFragment = new PickUpFragment();
        inboxManager.beginTransaction().replace(R.id.content_frame, pickUpFragment).commit();
        inboxManager.executePendingTransactions();
        mDrawerList.setSelection(currentPosition);
        mDrawerList.setItemChecked(currentPosition, true);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Same order as action 5: commit, execute, mark the row, then call the pickup fragment.
        pickUpFragment.callSocketPickUpWithMeter();
        break;
      case 7:
        currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
        FragmentManager dropOff = getSupportFragmentManager();
        DropOffFragment dropOffFragment = new DropOffFragment();
        // commitAllowingStateLoss lets this swap proceed even after the state was saved, unlike
        // the other commits in this class.
        dropOff.beginTransaction().replace(R.id.content_frame, dropOffFragment).commitAllowingStateLoss();
        dropOff.executePendingTransactions();
        mDrawerList.setSelection(currentPosition);
        mDrawerList.setItemChecked(currentPosition, true);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // The model is either CarInfo or RideInfo; any other non-null type fails the RideInfo
        // cast.
        if (actionEvent.getModel() instanceof CarInfo){
          dropOffFragment.processDropOffHardwareMeter((CarInfo) actionEvent.getModel(), true);
        } else dropOffFragment.processDropOffHardwareMeter((RideInfo) actionEvent.getModel(), true);
        break;
      case 8:
        currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(6);
        HardwareMeterFragment hardwareMeterFragment = new HardwareMeterFragment();
        Bundle bundle = new Bundle();
        // The model must be a Boolean; a null model throws when it is unboxed.
        boolean isPulsar = (Boolean) actionEvent.getModel();
        bundle.putBoolean("is_pulsar", isPulsar);
        hardwareMeterFragment.setArguments(bundle);
        fragment = hardwareMeterFragment;
        break;
      case 9:
        currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(4);
        ReportFragment reportFragment = new ReportFragment();
        fragment = reportFragment;
        // A BookingAction model also shows its message before the report screen appears.
        if (actionEvent.getModel() != null && actionEvent.getModel() instanceof BookingAction){
          BookingAction bookingAction = (BookingAction) actionEvent.getModel();
          handleBookingEvent(bookingAction);
        }
        break;
      case 10:
        currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(9);
        CreditFragment creditFragment = new CreditFragment();
        fragment = creditFragment;
        break;
    }
    // Shared ending for the actions that set fragment: mark the row now and defer the swap through
    // runDelayed.
    if (fragment != null) {
      mDrawerList.setSelection(currentPosition);
      mDrawerList.setItemChecked(currentPosition, true);
      drawerToggle.setDrawerIndicatorEnabled(true);
      final Fragment frag = fragment;
      runDelayed(()-> showFragment(frag));
    }
  }

  private void closeDrawerOnEvent(){
    mDrawerLayout.closeDrawers();
  }

  /**
   * Performs the same plain-commit replace as replaceContentFragment, for the updateFragment path.
   */
  private void showFragment(Fragment fragment){
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commit();
  }

  private void handleBookingEvent(BookingAction bookingAction){
    // Only action 1 is handled: the object's string form is parsed as JSON and its message field
    // is shown. A parse error or a missing field is printed and nothing is shown.
    switch (bookingAction.getAction()){
      case 1:
        try {
          JSONObject object = new JSONObject(String.valueOf(bookingAction.getObject()));
          String message = object.getString("message");
          DialogHelper.showMessage(QUpMainActivity.this, message);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
    }
  }

  @Override public boolean onOptionsItemSelected(final MenuItem item) {
    // The toggle handles the home button only while the drawer icon is shown; in up-arrow mode the
    // item goes to the superclass.
    if (this.drawerToggle.isDrawerIndicatorEnabled() && this.drawerToggle.onOptionsItemSelected(item)) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onPostCreate(final Bundle savedInstanceState) {
    // Syncing after restoration makes the icon match a drawer restored open or closed.
    this.drawerToggle.syncState();
    super.onPostCreate(savedInstanceState);
  }

  private Fragment createReceiptFragment(TripFare receipt) {
    Fragment fragment = new PendingReceiptFragment();
    Bundle bundle = new Bundle();
    // The receipt is passed as a Serializable under "receipt".
    bundle.putSerializable("receipt", receipt);
    fragment.setArguments(bundle);
    return fragment;
  }
  @Override public void onSocketResponse(String eventName, RequestResult response) {
    // Any failed reply, whatever its event, marks currentPosition again on the UI thread; this
    // undoes a row that a refused request, such as logout, left checked.
    if (!response.isSuccess()) {
      runOnUiThread(() -> {
              mDrawerList.setSelection(currentPosition);
              mDrawerList.setItemChecked(currentPosition, true);
              drawerToggle.setDrawerIndicatorEnabled(true);
              });
      return;
    }
    switch (eventName) {
      case "ticketDetail":
        // A ticketDetail reply carries its receipt as a JSONObject model.
        JSONObject jsonReceipt = (JSONObject) response.getModel();
        handleReceiptResponse(jsonReceipt);
        break;
      case "logout":
        // After a successful logout, notifications are cancelled, sign-in opens on a cleared stack
        // and this screen finishes.
        cancelNotifications();
        startActivityClearTop(SignInActivity.class);
        finish();
        break;
    }
  }

    @Subscribe
    public void updateNumberInBox(InboxCountChangedEvent event) {
        MenuAdapter menuAdapter = (MenuAdapter) mDrawerList.getAdapter();
        // Guards against a post that arrives before setupDrawerMenu sets the adapter; otherwise
        // the rows are redrawn.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    // The toggle needs the new configuration to redraw its icon for the changed size or
    // orientation.
    drawerToggle.onConfigurationChanged(newConfig);
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Handles the receipt response from the server.
   */
  private void handleReceiptResponse(JSONObject jsonObject) {
    TripFareResponse dataResponse =
        TripFareResponse.get(jsonObject);
    // Only return code 200 stores the receipt locally and shows it; any other code changes
    // nothing.
    if (dataResponse.getReturnCode() == 200) {
      TripFare trip = dataResponse.getResponse();
      LocalDataStore.getInstance(QUpMainActivity.this).addReceipt(trip);
      Fragment fragment = createReceiptFragment(trip);
      if (fragment != null) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(
            R.id.content_frame, fragment).commit();
        // update selected item
        mDrawerList.setSelection(currentPosition);
        mDrawerList.setItemChecked(currentPosition, true);
        drawerToggle.setDrawerIndicatorEnabled(true);
      }
    }
  }

  /**
   * Closes the drawer, leaves the inbox web view or goes back to the job menu;
   * otherwise falls back to the default back handling.
   */
  @Override public void onBackPressed() {
    if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
      mDrawerLayout.closeDrawers();
      // ActionHolder(1) restores the drawer icon after the drawer is closed with back.
      bus.post(new ActionHolder(1));
    } else {
      Fragment homeFragment = getSupportFragmentManager()
          .findFragmentById(R.id.content_frame);
      // With no content fragment or with the job screen, default back handling runs and may leave
      // the activity.
      if (homeFragment == null || homeFragment instanceof CurrentJobFragment) {
        //when in job
        super.onBackPressed();
      } else if (homeFragment instanceof InboxFragment
          && ((InboxFragment) homeFragment).isShowWebview()) {
        //click web view in inbox
        ((InboxFragment) homeFragment).onBack();
        bus.post(new ActionHolder(1));
      } else {
        // Any other screen returns to the job row; on the home screen that row is already current,
        // so only the drawer close runs.
        onItemMenuClick(((MenuAdapter)mDrawerList.getAdapter()).getPositionById(1));
      }
    }
  }

}
