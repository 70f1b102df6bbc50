package com.qualerio.livreur;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Map of the current tournee's clients still to serve today (not visited, no bon today), one
 * marker per client titled with its name. The camera fits all markers, or centres on a single one.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);
        DatabaseManager databaseManager = new DatabaseManager(this);
        ArrayList<Client> clients = databaseManager.getClientsbyTournee(sharedPreferences.getInt("tourne", 0));

        ArrayList<LatLng> positions = new ArrayList<>();
        for (Client client : clients) {
            LatLng latLng = parsePosition(client.position);
            // Clients without a usable position get no marker.
            if (latLng == null) {
                continue;
            }
            googleMap.addMarker(new MarkerOptions().position(latLng).title(client.getName()));
            positions.add(latLng);
        }

        // With no marker the camera is left where it is.
        if (positions.size() == 1) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(positions.get(0), 15f));
        } else if (positions.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : positions) {
                builder.include(latLng);
            }
            int padding = (int) (48 * getResources().getDisplayMetrics().density);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
    }

    /**
     * Reads "latitudeAlongitude", e.g. "36.7538A3.0588"; null, "" and "null" are no position, as in
     * ClientAdapter.
     */
    static LatLng parsePosition(String position) {
        if (position == null || position.equals("") || position.equals("null")) {
            return null;
        }
        return new LatLng(Double.parseDouble(position.split("A")[0]), Double.parseDouble(position.split("A")[1]));
    }
}
