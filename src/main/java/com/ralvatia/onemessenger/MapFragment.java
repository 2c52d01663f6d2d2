/*
 * Lets the user pick a place by typing coordinates or pulling the device's last fix, then stores
 * it in the shared static Constant fields and closes. onCreate fills the fields from any place
 * already in Constant. The location link asks for permission first if needed, and reaches
 * showDeviceLocation either at once or through onRequestPermissionsResult. Done checks the typed
 * values, then either writes Constant straight away or first runs phoneCodeAt off the UI thread,
 * which reads ApplicationLoader.countryMapCode.
 */
package com.ralvatia.onemessenger;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

import extra.Foreground;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;

/**
 * The place picker (an Activity despite its name). No map can be fetched here, so the user types
 * the latitude and longitude or takes the device's last known location, and a plain placeholder
 * stands for the map image. Done leaves the place in Constant.latitude/longitude; with the extra
 * "searchFrom" (the feed filter) it also sets Constant.countryCode to the place's phone code.
 */
public class MapFragment extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this value.
     */
    private static final int REQUEST_CODE_ASK_LOCATION = 1006;
    private EditText edtLatitude, edtLongitude;
    private ImageView placeholder;
    /**
     * Read once from the launching intent; it decides whether Done geocodes the place before
     * closing.
     */
    private boolean searchFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_map_place);
        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.store_location));
        setSupportActionBar(toolbar);
        searchFrom = getIntent().getBooleanExtra("searchFrom", false);
        // Runs before any Done tap can reach phoneCodeAt, which looks codes up in
        // ApplicationLoader.countryMapCode.
        ApplicationLoader.ReadCountriesfile(this);

        edtLatitude = findViewById(R.id.edt_latitude);
        edtLongitude = findViewById(R.id.edt_longitude);
        placeholder = findViewById(R.id.iv_mapPlaceholder);
        // A stored 0,0 counts as no place and leaves both fields untouched; a single nonzero value
        // still fills both, e.g. 0 and 12.5.
        if (Constant.latitude != 0 || Constant.longitude != 0) {
            edtLatitude.setText(String.valueOf(Constant.latitude));
            edtLongitude.setText(String.valueOf(Constant.longitude));
        }
        // The thumbnail is built from the field text as it stands, whether or not a place was
        // stored.
        placeholder.setImageBitmap(CompressedCode.getGoogleMapThumbnail(edtLatitude.getText().toString(), edtLongitude.getText().toString()));

        findViewById(R.id.txt_myLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the permission is granted at install, so the check is skipped;
                // otherwise the request's answer continues in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(MapFragment.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION);
                } else {
                    showDeviceLocation();
                }
            }
        });

        TextView done = toolbar.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the anonymous AsyncTask below can capture them.
                final double latitude, longitude;
                try {
                    // Trimming lets " 48.85 " parse; text that is blank or not a number throws and
                    // shows the invalid-place toast.
                    latitude = Double.parseDouble(edtLatitude.getText().toString().trim());
                    longitude = Double.parseDouble(edtLongitude.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(MapFragment.this, getString(R.string.store_invalidPlace), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Latitude must lie in ±90 and longitude in ±180, so 91, 10 is rejected; 0,0 is
                // refused as well, matching the "unset" meaning it has in onCreate.
                if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180 || (latitude == 0 && longitude == 0)) {
                    Toast.makeText(MapFragment.this, getString(R.string.store_invalidPlace), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Plain pick: the place is stored and the screen closes without any country
                // lookup.
                if (!searchFrom) {
                    Constant.latitude = latitude;
                    Constant.longitude = longitude;
                    finish();
                    return;
                }
                // The feed filter also needs the place's country: the geocoder runs off the UI thread.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return phoneCodeAt(MapFragment.this, latitude, longitude);
                    }

                    @Override
                    protected void onPostExecute(String phoneCode) {
                        // All three values are written together on the UI thread, only after the
                        // lookup ends, so Constant keeps the old place until then.
                        Constant.countryCode = phoneCode;
                        Constant.latitude = latitude;
                        Constant.longitude = longitude;
                        finish();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /** Fills the fields with the newest last known fix of the enabled providers. */
    private void showDeviceLocation() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers, and the newest fix wins: a fix with
            // time 2000 replaces one with time 1000.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // Thrown when location permission is missing; best then stays null and the no-location
            // toast is shown.
            ApplicationLoader.trackException(e);
        }
        if (best == null) {
            Toast.makeText(this, getString(R.string.store_noLocation), Toast.LENGTH_SHORT).show();
            return;
        }
        edtLatitude.setText(String.valueOf(best.getLatitude()));
        edtLongitude.setText(String.valueOf(best.getLongitude()));
        // The thumbnail uses the fix itself rather than re-reading the fields just set.
        placeholder.setImageBitmap(CompressedCode.getGoogleMapThumbnail(String.valueOf(best.getLatitude()), String.valueOf(best.getLongitude())));
    }

    /** The phone code of the country at the place; the user's own when the geocoder finds none. */
    static String phoneCodeAt(Context context, double latitude, double longitude) {
        try {
            // Asks for at most one address; the call blocks and can throw, which is why it runs in
            // doInBackground and is caught below.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                String iso = addresses.get(0).getCountryCode();
                // Both a null ISO code and one absent from countryMapCode fall through to the
                // stored fallback.
                if (iso != null && ApplicationLoader.countryMapCode.containsKey(iso)) {
                    return ApplicationLoader.countryMapCode.get(iso).getcode();
                }
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        // Fallback used when there is no address, no known country, or the lookup throws.
        SharedPreferences preferences = context.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        return preferences.getString("ONLYPHONECODE", "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted; a denial does nothing, so the
        // fields stay as typed.
        if (requestCode == REQUEST_CODE_ASK_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDeviceLocation();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back icon closes the screen without storing the typed place.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
