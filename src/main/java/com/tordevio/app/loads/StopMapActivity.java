package com.tordevio.app.loads;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.SupportMapFragment;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.sdk.auth.Authentication;

/**
 * Shows one place on a map: a pin at LATITUDE/LONGITUDE titled LABEL, the screen titled
 * STOP_TYPE_LABEL, and the driver's position when SHOW_CURRENT_LOCATION is set.
 */
public class StopMapActivity extends InjectingActionBarMotionActivity {
    private static final String LOG_TAG = StopMapActivity.class.getName();

    protected SupportMapFragment mMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        final String label = getIntent().getStringExtra("LABEL");
        if (getIntent().hasExtra("STOP_TYPE_LABEL")) {
            setTitle(getIntent().getStringExtra("STOP_TYPE_LABEL"));
        }
        final GeoCoordinate coordinate = new GeoCoordinate(
                getIntent().getDoubleExtra("LATITUDE", 0), getIntent().getDoubleExtra("LONGITUDE", 0));
        final boolean showCurrentLocation = getIntent().getBooleanExtra("SHOW_CURRENT_LOCATION", false);

        ApplicationContext appCtx = new ApplicationContext(this);
        Authentication identity = Prefs.getIdentity(this);
        if (identity != null && identity.getHereCredentials() != null) {
            appCtx.setAppIdCode(identity.getHereCredentials().appId, identity.getHereCredentials().appCode);
            appCtx.setLicenseKey(identity.getHereCredentials().licenseKey);
        }

        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);
        mMapFragment.init(appCtx, new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(Error e) {
                if (e != Error.NONE) {
                    Log.w(LOG_TAG, "Map engine failed: " + e);
                    return;
                }
                Map map = mMapFragment.getMap();
                map.setCenter(coordinate, Map.Animation.NONE);
                map.setZoomLevel(15);

                MapMarker marker = new MapMarker();
                marker.setCoordinate(coordinate);
                marker.setTitle(label);
                Image icon = new Image();
                icon.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.poi_marker));
                marker.setIcon(icon);
                map.addMapObject(marker);

                if (mMapFragment.getPositionIndicator() != null) {
                    mMapFragment.getPositionIndicator().setVisible(showCurrentLocation);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
