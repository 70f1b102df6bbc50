/*
 * Home screen showing tour progress: two bars and counters compare the sold and paid counts kept
 * in the app preferences with the number of clients in the current tour from the database. On
 * creation it shows a dialog leading to the location settings when neither GPS nor network
 * location is enabled. It also wires the archive and map tiles to their activities.
 */
package com.qualerio.livreur;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    DatabaseManager databaseManager;
    ProgressBar ts, tv;
    TextView texts, textv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        ts = view.findViewById(R.id.tauxs);
        tv = view.findViewById(R.id.tauxv);
        texts = view.findViewById(R.id.texts);
        textv = view.findViewById(R.id.textv);
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Any exception here leaves the provider counted as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        // The dialog appears only when both providers are off; one enabled provider is enough to
        // skip it.
        if (!gps_enabled && !network_enabled) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Le service de localisation est désactivé")
                    .setPositiveButton("Activer", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("Annuler", null)
                    .show();
        }
        // Must be assigned before update() below, which queries it.
        databaseManager = new DatabaseManager(getActivity());
        LinearLayout archive = view.findViewById(R.id.archive);
        archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Archive.class));
            }
        });
        LinearLayout carte = view.findViewById(R.id.map);
        update();
        carte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MapsActivity.class));
            }
        });
        return view;
    }
    /**
     * Reads the tour id under tourne and the counters under numbers and numberv; with numbers at 3
     * and 10 clients, texts shows 3 / 10 and its bar sits at 3 of 10.
     */
    void update(){
        SharedPreferences mPrefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        ArrayList<Client>  clients=databaseManager.getAllClientsbyTournee(mPrefs.getInt("tourne",0));
        textv.setText(mPrefs.getInt("numberv",0)+" / "+clients.size());
        texts.setText(mPrefs.getInt("numbers",0)+" / "+clients.size());
        // With no clients the texts still read n / 0, but the bars keep their earlier maximum and
        // progress.
        if(clients.size() >0 ) {
            ts.setMax(clients.size());
            tv.setMax(clients.size());
            ts.setProgress(mPrefs.getInt("numbers", 0));
            tv.setProgress(mPrefs.getInt("numberv", 0));
        }
    }

}
