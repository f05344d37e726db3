/*
 * Drives a share-location screen. It listens to GPS and network location updates, feeds each
 * accepted fix to an embedded Google map, geocodes it, fetches nearby places in a background task,
 * and shows the address and a places list. An accepted fix flows onLocationChanged →
 * updateAdresses → ResolvePlacesTask → onPlacesResolved → setData, which refreshes the address
 * text and the list. The shared _data then backs both user actions: the send button fires
 * SCShareLocationEvent with it, and a list tap fires SCSharePlaceEvent for the chosen place. Both
 * actions finish the screen. onCreate registers the listeners and onDestroy removes them.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.MapsUtil;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCShareLocationEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSharePlaceEvent;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.richmessage.places.LocationAndPlaces;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.richmessage.places.json.search.GooglePlacesResponse;
import com.belmevia.sdk.pub.richmessage.places.json.search.Results;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public class SCShareLocationV2Controller extends SCBaseController<IShareLocationViewHolder> implements IShareLocationController, LocationSource {

    /**
     * Priorities used by onLocationChanged, where a higher number wins, so a GPS fix (2) outranks
     * a network fix (1).
     */
    private static final int __prioGps = 2;
    private static final int __prioNetwork = 1;

    private Timer _locationUpdateTimer = null;
    private Location _currentLocation = null;
    private LocationManager _locationManager = null;
    private List<Map<String, Object>> _placesData = null;
    /**
     * 3 * 2 * 20 * 1000 = 120000 milliseconds, which is two minutes.
     */
    private final int _maxGpsAgeBeforeRefresh = 3 * 2 * 20 * 1000;
    /**
     * Holds the latest location, geocoded addresses and place results. It stays null until the
     * first ResolvePlacesTask completes and is read by both click handlers.
     */
    private LocationAndPlaces _data;
    private GoogleMap _map;
    /**
     * Listener handed in by the map through activate(). While it is null, fixes are not forwarded
     * to the map and the camera is not moved.
     */
    private OnLocationChangedListener _mapListener;
    private boolean _locationFound = false;
    /**
     * Works with _locationFound to gate which fixes are accepted; the initial -1 is never
     * compared, because the first fix is taken unconditionally.
     */
    private int _currentLocationPrio = -1;
    private PrioLocationListener _gpsListener = new PrioLocationListener(__prioGps);
    private PrioLocationListener _networkListener = new PrioLocationListener(__prioNetwork);


    public SCShareLocationV2Controller(View root, SCViewDescription viewDescription) {
        // Delegates with a null request listener.
        this(root, viewDescription, null /*callback*/);
    }

    public SCShareLocationV2Controller(View root, SCViewDescription viewDescription, IControllerRequestListener callback) {
        super(root, viewDescription, callback);
    }

    @Override
    protected void onBindViewHolder(IShareLocationViewHolder vh) {
        onBindButtonSend(vh);
        onBindListPlaces(vh);

        // Runs once the views are bound, so the send button starts disabled until a first fix sets
        // _locationFound.
        onUpdateButtonStates();
    }

    @Override
    protected IShareLocationViewHolder onCreateViewHolder(View v, SCViewDescription viewDescription) {
        return new SCShareLocationViewHolder(v, viewDescription);
    }

    @Override
    public LocationAndPlaces getData() {
        return _data;
    }

    @Override
    public void setData(LocationAndPlaces data) {
        _data = data;
        // Views are refreshed only once a context and a view holder exist; otherwise the data is
        // just stored.
        if(_data != null && getContext(false) != null && getViewHolder() != null) {
            onUpdatAddress();
            onUpdatePlacesList();
        }
    }

    /**
     * Returns the first geocoded address, or null when there is no data or the list is empty.
     * addresses must be non-null whenever _data is set, which holds because ResolvePlacesTask is
     * only started with a non-null list.
     */
    private Address extractAddress() {
        return (_data == null || _data.addresses.size() == 0) ? null : _data.addresses.get(0);
    }

    @Override
    public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.onCreate()");
        super.onCreate(context, dispatcher);
        // Location setup runs after the base onCreate has been given the context that it reads
        // through getContext().
        onInitLocationManager();
    }

    @Override
    public synchronized void onDestroy() {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.onDestroy()");
        if(_locationManager != null) {
            _locationManager.removeUpdates(_gpsListener);
            _locationManager.removeUpdates(_networkListener);
            _locationManager = null;
        }
        if(_map != null) {
            _map.setLocationSource(null);
        }
        super.onDestroy();
    }

    protected void onInitLocationManager() {
        _locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);;
        if(_locationManager != null) {
            final boolean gpsEnabled = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            final boolean networkEnabled = _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Ln.d("fc_tmp", "SCShareLocationV2Controller.onInitLocationManager() - gps: %b, network: %b", gpsEnabled, networkEnabled);
            // With neither provider enabled, a toast is shown and the method returns without
            // registering listeners or setting up the map.
            if (!gpsEnabled && !networkEnabled) {
                ToastUtil.showToast(getContext(), R.string.sc_share_location_gps_not_available, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
            else {
                // Either fine or coarse permission is enough to continue. With neither, no updates
                // are requested and the map is not set up either.
                if (ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Ln.e("sc_location", "No permission for requestLocationUpdates");
                    return;
                }
                // Both providers may be registered. Each request asks for updates at most every
                // 5000 ms and after at least 10 metres of movement, and its listener tags the fix
                // with that provider's priority.
                if(networkEnabled) {
                    _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 10, _networkListener);
                }
                if(gpsEnabled) {
                    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10, _gpsListener);
                }
            }
        }
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.setUpMapIfNeeded() - map: %s", _map);

        FragmentActivity fa = null;
        // The map fragment is only looked up when the context is a FragmentActivity and no map has
        // been obtained yet; once the map has arrived, later calls do nothing.
        if (getContext() instanceof FragmentActivity) {
            fa = (FragmentActivity) getContext();
        }
        if (_map == null && fa != null) {

            // Uses the activity's framework fragment manager, matching the platform MapFragment
            // type it is cast to.
            MapFragment fragment = (MapFragment) fa.getFragmentManager()
                    .findFragmentById(R.id.sc_share_location_mapfragment);
            if (fragment != null) {
                // The callback arrives asynchronously. It enables the my-location layer and
                // registers this controller as the map's LocationSource, after which the map calls
                // activate() with its listener.
                fragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        _map = googleMap;
                        // Check if we were successful in obtaining the map.
                        if (_map != null) {
                            setUpMap();
                        }
                        _map.setLocationSource(SCShareLocationV2Controller.this);
                    }
                });
            }
        }
    }

    private void setUpMap() {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.setUpMap() - map: %s", _map);
        if(_map != null) {

            // The my-location layer needs fine or coarse permission; without either, it is left
            // off.
            if (ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Ln.e("sc_location", "No permission for setMyLocationEnabled");
                return;
            }
            _map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        _mapListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        _mapListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes arriving through the interface get priority 10, above both providers. Once such a
        // fix is accepted, later GPS (2) and network (1) updates are ignored.
        onLocationChanged(location, 10);
    }


    public void onLocationChanged(Location location, int prio) {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.onLocationChanged() - int prio: %d, loc: %s, listener: %s", prio, location, _map);
        // Only a strictly lower priority is rejected. After a GPS fix (2), a network fix (1) is
        // dropped since 2 > 1, while another GPS fix replaces it; before the first fix, every
        // update is accepted.
        if (_locationFound) {
            if(_currentLocationPrio > prio) {
                Ln.d("fc_tmp", "SCShareLocationV2Controller.onLocationChanged() - this location is less accurate than the current one. %d / %d", _currentLocationPrio, prio);
                return;
            }
        }

        _locationFound = true;
        _currentLocationPrio = prio;


        // The map is updated only while it has activated this source.
        if (_mapListener != null) {
            _mapListener.onLocationChanged(location);
            if(_map != null) {
                _map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
            else {
                Ln.w("c2app", "* * * Warning: SCShareLocationV2Controller.onLocationChanged() - map is null!");
            }
        }

        onUpdateButtonStates();

        // Geocoding and the places lookup follow every accepted fix, so each fix replaces _data
        // once its task completes.
        updateAdresses(location);
    }

    protected void onUpdateButtonStates() {
        Ln.d("fc_tmp", "SCShareLocationV2Controller - onUpdateButtonStates() - %b", _locationFound);

        // Send is enabled as soon as any fix is accepted, even before places or _data exist.
        SCBaseController.setEnabled(getViewHolder().getItemButtonSend(), _locationFound);
    }

    public void updateAdresses(Location location) {
        Ln.d("fc_tmp",
                "SCShareLocationV2Controller - onLocationChanged() - %s",
                location);

        try {
            _currentLocation = location;
            // getFromLocation runs on the calling thread, so the address lookup finishes before
            // the background places task starts. Any exception is printed, and that fix gets no
            // places.
            Geocoder gc = new Geocoder(getContext());

            // A fix with either coordinate exactly 0 is stored in _currentLocation but is neither
            // geocoded nor searched.
            if (location.getLatitude() == 0 || location.getLongitude() == 0)
                return;

            double lat = location.getLatitude();
            double lon = location.getLongitude();
            // Asks for at most one address. An empty list still starts the places task, so
            // extractAddress later returns null and the address text is left unchanged.
            List<Address> addresses = gc.getFromLocation(lat, lon, 1);
            if (addresses == null) {
                Ln.d("fc_tmp",
                        "SCShareLocationV2Controller - *** onLocationChanged() - addresses is null!");
            } else {
                Ln.d("fc_tmp", "SCShareLocationV2Controller - Location(2): %f,%f - %s ",
                        lat, lon, addresses.isEmpty() ? null : addresses.get(0));
                ResolvePlacesTask task = new ResolvePlacesTask(addresses);
                // The geocoded addresses travel with the task and are joined with the fetched
                // places in its result.
                task.execute(new Location[]{location});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onButtonSendClick(View view) {
        // _data is set only when a places task completes, so a tap after the first fix but before
        // that point shows the error and closes the screen.
        if(_data == null) {
            Toast.makeText(getContext(), getApplicationContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Passes the location only for a null check, while the fired event carries the whole
        // _data.
        generateResultAndFinish(_data.location);
    }


    @Override
    public void onListPlacesItemClick(AdapterView<?> parent, View view, int position,
                                      long id) {
        try {
            // Guards the index against the result list: with 3 results, position 3 gives 3 < 4 and
            // shows the error. A null result list throws, and the exception is caught below.
            if(_data == null || _data.places == null || _data.places.getResults().size() < (position + 1)) {
                Toast.makeText(getContext(), getApplicationContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
                return;
            }
            generateResultAndFinish(_data.places.getResults().get(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private List<Map<String, Object>> generateListData() {
        // Returns null when there are no place results. Otherwise it builds one row per result, in
        // result order, so list position n matches getResults().get(n) in onListPlacesItemClick.
        if(_data.places == null || _data.places.getResults() == null) {
            return null;
        }

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        for(Results r : _data.places.getResults()) {
            // These keys must match the from-keys passed to SimpleAdapter in onUpdatePlacesList.
            Map<String, Object> row = new TreeMap<String, Object>();
            row.put("Title", r.getName());
            row.put("Summary", r.getVicinity());
            result.add(row);
        }
        return result;
    }


    private void generateResultAndFinish(Location location) {
        Ln.d("fc_tmp", "DefaultShareLocationMeditor.generateResultAndFinish() - Location: %s", location);
        // Every path ends with finish(), and only a non-null location fires the event.
        if (location == null) {
            Toast.makeText(getContext(), getApplicationContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
            finish();
        } else {
            fireEvent(new SCShareLocationEvent(_data));
            finish();
        }
    }

    private void generateResultAndFinish(Results googlePlace) {
        Ln.d("fc_tmp", "DefaultShareLocationMeditor.generateResultAndFinish() - GooglePlace: %s", googlePlace);

        if (googlePlace == null) {
            Toast.makeText(getContext(), getApplicationContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
            finish();
        } else {
            // A null conversion is handled like a null place, with an error toast and finish.
            SimplePlace locationData = SimplePlace.create(googlePlace);
            if(locationData == null) {
                Toast.makeText(getContext(), getApplicationContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Ln.d("fc_tmp", "DefaultShareLocationMeditor.generateResultAndFinish() - SimplePlace: %s", locationData.name);



            // Builds an extra event only to log the name it exposes; the event that is fired is a
            // separate instance.
            Ln.d("fc_tmp", "DefaultShareLocationMeditor.generateResultAndFinish() - SimplePlace (Test): %s", new SCSharePlaceEvent(locationData).getLocation().name);


            fireEvent(new SCSharePlaceEvent(locationData));


            finish();
        }
    }


    private void onBindButtonSend(IShareLocationViewHolder vh) {
        bindClickListener(vh.getItemButtonSend(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonSendClick(v);
            }
        });
    }


    private void onUpdatAddress() {
        // Leaves the address text untouched when there is no first address.
        Address address = extractAddress();
        if(address == null) // can this really happen?
            return;
        // Address lines are joined with ", " before display.
        String addressString =  MapsUtil.joinAddressLines(address, ", ");
        Ln.d("fc_tmp", "SCShareLocationV2Controller.synchronizeView() - Address: %s", addressString);

        setText(getViewHolder().getItemTextAddress(), addressString);
    }

    private void onUpdatePlacesList() {
        if(_data.addresses == null) // can this really happen?
            return;

        // Stores the generated rows in _placesData, which the adapter below reads.
        Ln.d("fc_tmp", " - - - updateList() - %d", (_placesData = generateListData()).size());

        // Rows use the two-line layout, mapping the "Title" and "Summary" keys in order onto the
        // Title and Summary views.
        SimpleAdapter adapter = new SimpleAdapter(
                getContext(), _placesData, R.layout.sc_std_two_line_list_row,
                new String[] { "Title", "Summary" },
                new int[] { R.id.Title, R.id.Summary, R.id.Image });
        setAdapter(getViewHolder().getItemListPlaces(), adapter);
    }

    private void onBindListPlaces(IShareLocationViewHolder vh) {
        Ln.d("fc_tmp", "SCShareLocationV2Controller.onBindListPlaces() - %s", vh.getItemListPlaces());

        bindItemClickListener(vh.getItemListPlaces(), new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                onListPlacesItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * Called on the UI thread from the task's onPostExecute, and synchronized with onDestroy.
     */
    private synchronized void onPlacesResolved(LocationAndPlaces result) {
        Ln.d("fc_tmp", "onPlacesResolved() - %s", result);

        // A null result comes from a failed or argument-less places task and leaves the current
        // data in place.
        if (result == null) {
            return;
        }
        // Data and views are updated first; the checks below only decide whether the address text
        // is made visible.
        setData(result);
        Location location = result.location;
        if(location == null)
            return;

        // _locationManager is null after onDestroy, so a late result does not reveal the address
        // text.
        if(_locationManager == null)
            return;

        boolean gpsEnabled = _locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled
                || location.getProvider().equals(
                LocationManager.GPS_PROVIDER)) {
            System.currentTimeMillis();
            location.getTime();
        }
        setVisibility(getViewHolder().getItemTextAddress(), true);
    }

    /**
     * Adapts a provider's LocationListener to onLocationChanged(Location, int), tagging each fix
     * with the priority given at construction. Provider status callbacks are ignored.
     */
    private class PrioLocationListener implements LocationListener {
        private int _prio;

        public PrioLocationListener(int prio) {
            _prio = prio;
        }

        public int getPrio() {
            return _prio;
        }

        @Override
        public void onLocationChanged(Location location) {
            SCShareLocationV2Controller.this.onLocationChanged(location,
                    _prio);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Fetches nearby places off the UI thread and delivers a LocationAndPlaces to
     * onPlacesResolved. Each instance carries the addresses geocoded for its own fix.
     */
    private class ResolvePlacesTask extends
            AsyncTask<Location, Void, LocationAndPlaces> {
        private final List<Address> _addresses;

        public ResolvePlacesTask(List<Address> addresses) {
            _addresses = addresses;
        }

        @Override
        protected LocationAndPlaces doInBackground(
                Location... args) {
            Ln.d("fc_tmp", "SCShareLocationV2Controller - ResolvePlacesTask.doInBackground()");
            // Without a location argument the task yields null, which onPlacesResolved ignores.
            if (args == null || args.length == 0) {
                Ln.d("fc_tmp",
                        "SCShareLocationV2Controller - ResolvePlacesTask.doInBackground() - invalid args",
                        (Object) args);

                return null;
            }

            Location location = args[0];
            try {
                Ln.d("fc_tmp", "SCShareLocationV2Controller - ResolvePlacesTask.doInBackground() - get places...");
                // Searches around the fix, passing 500 as the radius argument.
                GooglePlacesResponse places = GooglePlaces.getPlaces(
                        location.getLatitude(), location.getLongitude(), 500);

                Ln.d("fc_tmp", "SCShareLocationV2Controller - ResolvePlacesTask.doInBackground() - get places... - done");
                // Combines the fix, the places and the addresses into the value that becomes
                // _data.
                LocationAndPlaces result = new LocationAndPlaces();
                result.location = location;
                result.places = places;
                result.addresses = this._addresses;

                return result;
            } catch (Exception ex) {
                // On any failure the screen is finished and null is returned, so onPlacesResolved
                // does nothing.
                ex.printStackTrace();
                finish();
                return null;
            }
        }

        @Override
        protected void onPostExecute(LocationAndPlaces result) {
            onPlacesResolved(result);

        }

    }

}
