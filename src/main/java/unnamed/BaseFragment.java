/*
 * Gives driver screens shared lifecycle plumbing: onCreateView resolves the host activity, injects
 * fields, registers on the event bus, inflates the subclass layout and binds its views, and
 * onDestroyView releases the bus, the binding and the subscriptions. Socket replies come in
 * through onSocketAbstractResponse and are posted to the UI thread, and they reach
 * onSocketResponse only while the view is still bound. Most other helpers call into the host and
 * do nothing, or return a default, when there is none.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.maps.model.LatLng;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.squareup.otto.Bus;
import com.mivitra.yepdrive.driver.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Base for screens hosted by a BaseDriverActivity. It wires injection, the event bus, view binding,
 * analytics and socket replies, and it tracks the lifecycle in lifecycleState.
 */
public abstract class BaseFragment extends Fragment implements SocketResponseListener {
  /**
   * Holds the subclass's simple name; onResume drops "Fragment" from it to form the analytics
   * screen name, so HomeFragment is reported as Home.
   */
  public final String TAG = getClass().getSimpleName();
  /**
   * Holds timers and subscriptions added by subclasses. onDestroyView clears it, which disposes
   * them but leaves it usable if the view is created again.
   */
  private final CompositeDisposable subscriptions = new CompositeDisposable();
  /**
   * Starts at -1 before onCreate, then is 1 after onCreate and onCreateView, 2 after onStart, 3
   * after onResume and 5 after onDestroyView. Only the value 5 is tested, to drop work that was
   * queued for a view that is gone.
   */
  protected int lifecycleState = -1;
  @Inject
  public Bus bus;
  /**
   * Set in onCreateView and cleared first thing in onDestroyView, so the helpers below check it
   * before calling into the activity.
   */
  private BaseDriverActivity host;
  private Unbinder unbinder;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lifecycleState = 1;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    host = (BaseDriverActivity) getActivity();
    assert host != null;
    // Injection must come before bus.register, because bus is an injected field and stays null
    // until then.
    host.inject(this);
    // Every screen except HomeFragment resets the action bar background to the colorPrimary
    // resolved from the activity theme.
    if (!(this instanceof HomeFragment)) {
      TypedValue tv = new TypedValue();
      host.getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
      final ActionBar actionBar = host.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setBackgroundDrawable(new ColorDrawable(tv.data));
      }
    }
    if (findViewFromActivity(com.mivitra.yepdrive.driver.R.id.viewHeading) != null) {
      findViewFromActivity(com.mivitra.yepdrive.driver.R.id.viewHeading)
          .setBackgroundColor(getColor(com.mivitra.yepdrive.driver.R.color.colorDivider));
    }
    bus.register(this);
    final View view = inflater.inflate(getLayoutResId(), container, false);
    unbinder = ButterKnife.bind(this, view);
    this.lifecycleState = 1;
    updateStatusBar(view);
    return view;
  }

  /**
   * Runs the callback after a 5 ms timer, scheduled through SchedulerTransformer. The subscription
   * is held in subscriptions, so a callback still pending at onDestroyView is cancelled; errors
   * are only printed.
   */
  protected void callAfterDelay(final Callback callback) {
    subscriptions.add(
        Observable.timer(5L, TimeUnit.MILLISECONDS)
            .compose(SchedulerTransformer.apply())
            .subscribe(aLong -> {
              runCallback(callback, aLong);
            }, Throwable::printStackTrace)
    );
  }

  private static void runCallback(Callback callback, Long aLong) {
    callback.call();
  }

  protected void addSubscription(Disposable subscription) {
    subscriptions.add(subscription);
  }

  /**
   * With no host, before onCreateView or after onDestroyView, the resource id itself is returned
   * in place of a resolved colour.
   */
  protected final int getColor(int res) {
    if(host != null) {
      return ContextCompat.getColor(host, res);
    }
    return res;
  }

  protected View findViewFromActivity(int id) {
    if(host != null){
      return host.findViewById(id);
    }
    return null;
  }

  protected abstract int getLayoutResId();

  /**
   * Fills the bottom status strip from the static status fields on BaseDriverActivity. Layouts without
   * ll_status_bottom are skipped, and any failure is only printed. Inside a screen with a strip of its
   * own (the main screen), which the activity keeps current, the page's strip is taken out.
   */
  protected void updateStatusBar(View view) {
    try {
      LinearLayout ll_status = findStatusLayout(view);
      if (ll_status != null && findViewFromActivity(com.mivitra.yepdrive.driver.R.id.ll_status_bottom) != null) {
        ((ViewGroup) ll_status.getParent()).removeView(ll_status);
        return;
      }
      if (host != null) {
        if (ll_status != null) {
          TextView txt3G = (TextView) ll_status.findViewById(com.mivitra.yepdrive.driver.R.id.tv3G);
          // Each line is a label string followed by the string resource whose id the activity
          // keeps in a static field, and the whole line is rendered as HTML.
          txt3G.setText(Html.fromHtml(getString(com.mivitra.yepdrive.driver.R.string.three_g)
              + getString(BaseDriverActivity.current3GStatus)));
          TextView txtGPS = (TextView) ll_status.findViewById(com.mivitra.yepdrive.driver.R.id.tvGPS);
          txtGPS.setText(Html.fromHtml(getString(com.mivitra.yepdrive.driver.R.string.gps)
              + getString(BaseDriverActivity.currentGPSStatus)));
          TextView txtMeter = (TextView) ll_status.findViewById(com.mivitra.yepdrive.driver.R.id.tvMeter);
          // The meter line is shown only when a hardware meter is enabled in LocalDataStore or for
          // the named app flavours. Otherwise it is hidden.
          if(LocalDataStore.getInstance(host).getHardwareMeter() || "demoapp".equalsIgnoreCase("partnerapp") || "demoapp".equalsIgnoreCase("partnerappmobile")) {
            txtMeter.setVisibility(View.VISIBLE);
            if (BaseDriverActivity.currentHWStatus) {
              txtMeter.setText(Html.fromHtml(getString(com.mivitra.yepdrive.driver.R.string.meter)
                  + getString(com.mivitra.yepdrive.driver.R.string.meter_connect)));
            } else {
              txtMeter.setText(Html.fromHtml(getString(com.mivitra.yepdrive.driver.R.string.meter)
                  + getString(com.mivitra.yepdrive.driver.R.string.meter_disconnect)));
            }
          }else{
            ll_status.findViewById(com.mivitra.yepdrive.driver.R.id.tvMeter).setVisibility(View.GONE);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null when the layout has no ll_status_bottom. It also returns null when that view is
   * not a LinearLayout, because the cast failure is caught.
   */
  private LinearLayout findStatusLayout(View view) {
    try {
      LinearLayout ll_status = (LinearLayout) view.findViewById(com.mivitra.yepdrive.driver.R.id.ll_status_bottom);
      return ll_status;
    }catch (Exception e){
      e.printStackTrace();
      return null;
    }
  }

  @Override public void onResume() {
    super.onResume();
    lifecycleState = 3;
    if (host != null) {
      DriverApplication driverApplication = (DriverApplication) host.getApplication();

      if (driverApplication != null) {
        // A screen-view hit is sent on every resume, not only the first time the screen is shown.
        Tracker tracker = driverApplication.getTracker();
        tracker.setScreenName(TAG.replace("Fragment", ""));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
      }
      // Registers the activity with SocketBus on each resume, using the server value read from
      // DeviceDb.
      SocketBus.register(host, DeviceDb.getInstance(host).getServer());
    }
  }

  @Override public void onDestroyView() {
    // Cleared before anything else, so helpers called during or after teardown do nothing. Setting
    // lifecycleState to 5 makes UI-thread tasks already queued by onSocketAbstractResponse skip
    // their work.
    this.host = null;
    lifecycleState = 5;
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
    bus.unregister(this);
    // Uses clear rather than dispose, so subscriptions can still take new entries if the view is
    // created again from the back stack.
    subscriptions.clear();
    super.onDestroyView();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override public void onDetach() {
    super.onDetach();
  }

  @Override public void onStart() {
    super.onStart();
    lifecycleState = 2;
  }

  protected final void launchActivity(Class<? extends BaseDriverActivity> c) {
    Intent intent = new Intent(getActivity(), c);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  protected final void setTitleRes(int titleRes) {
    if (host != null) {
      ActionBar bar = host.getSupportActionBar();
      if (bar != null) {
        bar.setTitle(titleRes);
      }
    }
  }

  protected final void setTitle(String title) {
    if (host != null) {
      ActionBar bar = host.getSupportActionBar();
      if (bar != null) {
        bar.setTitle(title);
      }
    }
  }

  protected final void forwardToActivity(Object object) {
    if (host != null) {
      host.postEvent(object);
    }
  }

  @SuppressWarnings("unused")
  public final void sendRequest(SocketRequest request) {
    if (host != null) {
      host.callSocket(request);
    }
  }

  protected final void pickUp(String bookId) {
    if (host != null) {
      host.pickUp(bookId);
    }
  }
  /**
   * Swaps the host's content for the drop-off screen of the given booking.
   */
  protected final void openDropOff(String bookId) {
    if (host != null) {
      DropOffFragment dropOffFragment = new DropOffFragment();
      Bundle bundle = new Bundle();
      bundle.putString("bookId", bookId);
      dropOffFragment.setArguments(bundle);
      // commitAllowingStateLoss lets the replace run even after the activity has saved its state,
      // at the risk that the change is lost when that state is restored.
      host.getSupportFragmentManager().beginTransaction()
          .replace(com.mivitra.yepdrive.driver.R.id.content_frame, dropOffFragment)
          .commitAllowingStateLoss();
    }
  }

  protected final void  dropOff(String origin,String destination,List<LatLng> routePoints,String distance,String bookId){
    if(host != null){
      host.dropOff(origin,destination,routePoints,distance,bookId);
    }
  }
  
  /**
   * Returns 0 when no host is attached; getHardwareName and getGoogleKey return null in the same
   * case.
   */
  protected int getHardwareConnectionState(){
    if(host != null){
      return host.getHardwareConnectionState();
    }
    return 0;
  }

  public String getHardwareName(){
    if(host != null){
      return host.getHardwareName();
    }
    return null;
  }
  /**
   * Asks the host for its last location and passes it to callback; without a host the callback is
   * never called.
   */
  protected void updateLocation(Consumer<Location> callback){
    if(host != null){
      host.requestLastLocation(callback);
    }
  }
  protected String getGoogleKey(){
    if(host != null){
      return host.getGoogleKey();
    }
    return null;
  }

  @Override public void onSocketAbstractResponse(final String action, final RequestResult response) {
    // Keeps a local copy of host, so clearing the field in onDestroyView cannot make it null
    // between the check and the two posts.
    final BaseDriverActivity host = this.host;
    if (host != null) {
      // On failure the error toast is posted first, and the response is still dispatched after it,
      // so subclasses also see failed results.
      if (!response.isSuccess()) {
        host.runOnUiThread(this::showConnectionError);
      }
      host.runOnUiThread(() -> dispatchSocketResponse(action,response));
    }
  }

  /**
   * Runs later on the UI thread, so it checks again that the view has not been destroyed (state 5)
   * and is still bound before it uses this.host.
   */
  private void showConnectionError(){
    if (lifecycleState != 5) {
      if (unbinder != null) {
        DialogHelper.showToast(this.host, com.mivitra.yepdrive.driver.R.string.error_connection, false);
      }
    }
  }

  /**
   * Uses the same guard as showConnectionError, so a reply that is handled after onDestroyView is
   * dropped and never touches unbound views.
   */
  private void dispatchSocketResponse(String action,RequestResult response){
    if (lifecycleState != 5) {
      if (unbinder != null) {
        this.onSocketResponse(action, response);
      }
    }
  }

  protected abstract void onSocketResponse(String action, RequestResult response);
}
