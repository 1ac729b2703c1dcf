/*
 * Lets the driver choose which vehicle (plate number) to drive. On create it asks the socket for
 * "getCars" and fills a filterable list, pre-selecting the vehicle id stored in LocalDataStore or,
 * failing that, DeviceDb. Saving sends "setVehicle" for the selected row; a success stores the
 * returned vehicle in both stores, posts the chosen Vehicle on the bus and chains a "bookIn"
 * request whose reply ends the flow. All replies come back through onSocketResponse keyed by
 * action name, so the three requests must run in that order.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.yepdrive.driver.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.BaseDriverActivity;
import unnamed.CarListAdapter;
import unnamed.ClassListHolder;
import unnamed.DeviceDb;
import unnamed.DialogHelper;
import unnamed.LocalDataStore;
import unnamed.RequestResult;
import unnamed.SocketRequest;
import unnamed.Vehicle;
import unnamed.VehicleInfo;

public class PlateNumberActivity extends BaseDriverActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Builds the launch intent; pastScreen travels as the "from" extra, where 1 makes finishFlow
     * return to the main screen and any other value (ProfileFragment passes 2) just closes this
     * screen. FLAG_ACTIVITY_CLEAR_TOP clears any activities stacked above an existing instance of
     * this one.
     */
    public static Intent getIntent(Context context, int pastScreen) {
        Intent i = new Intent(context, PlateNumberActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("from", pastScreen);
        return i;
    }

    @BindView(R.id.lvPlateNumber)
    ListView lvPlateNumber;

    private CarListAdapter carAdapter;
    /**
     * Origin screen code read from the "from" extra; it defaults to 0 and only the value 1 changes
     * what happens after booking in.
     */
    private int fromScreen = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.plate_number_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromScreen = getIntent().getIntExtra("from", 0);

        // The adapter is attached while still empty; rows arrive later in handleCarsResponse.
        carAdapter = new CarListAdapter(this);
        lvPlateNumber.setAdapter(carAdapter);
        carAdapter.notifyDataSetChanged();

        // The car request is deferred through runDelayed; its reply is handled under the "getCars"
        // case.
        runDelayed(this::requestCars);
    }

    private void requestCars() {
        callSocket(new SocketRequest("getCars", this));
    }

    private void handleCarsResponse(JSONArray vhcArr) {

        Gson gson = new Gson();
        // A TypeToken is needed because the generic List<Vehicle> type is erased at runtime and
        // Gson could not otherwise build Vehicle elements.
        List<Vehicle> vehicles = gson.fromJson(vhcArr.toString(), new TypeToken<List<Vehicle>>() {
        }.getType());

        if (vehicles != null && !vehicles.isEmpty()) {
            String selectedId = LocalDataStore.getInstance(this).getVehicle().getVehicleId();
            // An empty or null id from LocalDataStore falls back to DeviceDb; for example, a local
            // id of "" uses the DeviceDb vehicle id.
            selectedId = TextUtils.isEmpty(selectedId) ? DeviceDb.getInstance(this).getVehicle().getVehicleId() : selectedId;
            // The selected id is set before the rows are added, and scrolling is deferred until
            // after addAll, so the selected position is looked up against a filled list.
            carAdapter.setSelectedVehicleId(selectedId);
            carAdapter.addAll(vehicles);
            runDelayed(this::scrollToSelected);
        } else {
            // A null or empty list leaves the adapter empty and only shows the none_veh toast.
            DialogHelper.showToast(this, getString(R.string.none_veh), true);
        }
    }

    private void scrollToSelected() {
        // scroll to position active plate number
        int pos = carAdapter.getSelectedPosition();
        lvPlateNumber.smoothScrollToPosition(pos);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_save_search, menu);
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconified(true);

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item other than save closes the screen; returning true marks the item as
        // handled in both cases.
        if (item.getItemId() != R.id.action_save_plate) {
            finish();
        } else {
            saveSelectedPlate();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    private void saveSelectedPlate() {

        // Without a selection nothing is sent and a message explains why.
        if (carAdapter == null || carAdapter.getSelectedVehicle() == null) {
            DialogHelper.showMessage(PlateNumberActivity.this, getString(R.string.deselected_plate_number));
            return;
        }

        // The progress dialog opened here stays up across setVehicle and bookIn; it is closed on a
        // non-1 code, on a JSON error, or in finishFlow.
        DialogHelper.showProgress(this);
        String id = carAdapter.getSelectedVehicle().get_id();
        callSocket(new SocketRequest(id, "setVehicle", this));
    }

    @Override
    public void onSocketResponse(String action, RequestResult result) {

        // Failed results are ignored for every action.
        if (!result.isSuccess()) {
            return;
        }
        switch (action) {
            case "getCars": {
                JSONArray vhcArr = (JSONArray)result.getModel();
                handleCarsResponse(vhcArr);
                break;
            }
            case "setVehicle": {
                JSONObject objectRes = (JSONObject) result.getModel();
                try {
                    int code = objectRes.getInt("code");
                    // Code 1 means the vehicle was set; any other code only closes the progress
                    // dialog and leaves the screen open.
                    if (code == 1) {
                        Gson gson = new Gson();

                        // The adapter's Vehicle is what gets posted on the bus
                        // (ProfileFragment.onPlateNumberResult receives it), while the server's
                        // VehicleInfo is what is stored locally.
                        Vehicle vehicle = carAdapter.getSelectedVehicle();
                        VehicleInfo vehicleInfo = gson.fromJson(objectRes.getString("vehicle"), VehicleInfo.class);

                        DeviceDb.getInstance(PlateNumberActivity.this).addVehicle(vehicleInfo);

                        LocalDataStore mLocalDataStore = LocalDataStore.getInstance(PlateNumberActivity.this);
                        mLocalDataStore.addVehicle(vehicleInfo);
                        mLocalDataStore.setJoinQueue(false);

                        bus.post(vehicle);

                        // bookIn is only sent after a successful setVehicle, so the driver books
                        // in with the newly set vehicle.
                        callSocket(new SocketRequest("bookIn", this));
                    } else {
                        DialogHelper.closeMessage();
                    }
                } catch (JSONException e) {
                    DialogHelper.closeMessage();
                    e.printStackTrace();
                }
                break;
            }
            case "bookIn":
                // The reply model is parsed from its string form; status 1 marks the driver status
                // as 1, and the flow finishes whatever the status.
                int status = Integer.parseInt(result.getModel().toString());
                if (status == 1) {
                    LocalDataStore.getInstance(this).updateStatusDriver(1);
                }
                finishFlow();
                break;
            default:
                break;
        }
    }

    private void finishFlow() {
        DialogHelper.closeMessage();

        // Coming from screen 1, a ClassListHolder listing SelectCarActivity is posted and the main
        // activity is started with ActionEvent(1) before this screen closes.
        if (fromScreen == 1) {
            List<Class<? extends BaseDriverActivity>> classList = new ArrayList<>();
            classList.add(SelectCarActivity.class);
            bus.post(new ClassListHolder(classList));
            startActivityWithEvent(QUpMainActivity.class, new ActionEvent(1));
        }
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The adapter's filter runs on each keystroke, so the list narrows as the driver types.
        if (carAdapter != null) {
            carAdapter.getFilter().filter(query);
        }

        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView perform its default close behaviour.
        return false;
    }
}
