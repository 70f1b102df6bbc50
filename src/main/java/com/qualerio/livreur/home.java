/*
 * Hosts the driver's main screen, where a bottom navigation bar swaps fragments into the pager
 * container. A background Syncronization task exchanges data with the server when the screen
 * resumes or the home tab is chosen. onCreate asks the location service for a single fix that
 * fills lat and lng, which the sync later posts as the driver's position. The task uploads
 * unvalidated payments from the local database, replaces local articles, bons and clients with the
 * server's lists, then sends the position. The still flag blocks a second sync from onResume, and
 * a 401 reply clears the signed-in preference and returns to MainActivity.
 */
package com.qualerio.livreur;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class home extends AppCompatActivity {
    /**
     * Progress view shown by onPreExecute and hidden again by onPostExecute.
     */
    LinearLayout sync_layout;
    DatabaseManager databaseManager;
    ClientsFragment clientsFragment;
    /**
     * Last fix as text. These stay empty until the listener gets a location, and in that case the
     * position request sends empty values.
     */
    String lat="", lng="";
    /**
     * True from onPreExecute until onPostExecute of a sync. While it is set, onResume starts no
     * new sync.
     */
    boolean still=false;
    /**
     * Waits for the first location fix; dropped when the activity is destroyed before one arrives.
     */
    LocationListener mLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sync_layout=findViewById(R.id.sync);
        changeColor();
        // Local store that the sync reads pending payments from and rewrites with the server's
        // lists.
        databaseManager=new DatabaseManager(this);
        // The home fragment is shown first, and the navigation listener replaces it later.
        loadFragment(new HomeFragment());

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);

        // Created once, so the clients tab reuses the same instance on each selection, while the
        // other tabs build a new fragment every time.
        clientsFragment=new ClientsFragment();

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider check that throws is treated as a disabled provider.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        // Location updates are requested only when at least one provider is on. Otherwise lat and
        // lng stay empty for every sync.
        if ((gps_enabled || network_enabled)) {

            LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    lat=location.getLatitude()+"";
                    lng= location.getLongitude()+"";
                    // The listener removes itself after the first fix, so lat and lng hold one
                    // position taken near startup and are reused by all later syncs.
                    mLocationManager.removeUpdates(this);
                    System.out.println(lat);
                    System.out.println(lng);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}

                @Override
                public void onProviderEnabled(String provider) {}

                @Override
                public void onProviderDisabled(String provider) {}
            };

            // Either permission is enough for the network provider; GPS needs the fine one. Without
            // both, no updates are requested and lat/lng stay empty.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                // A minimum time and distance of 0 ask for the earliest fix. Whichever provider
                // answers first sets lat and lng and removes the listener from both providers.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            }
        }


        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {



                        Fragment fragment = null;


                        // An item id that matches no branch leaves fragment null, so loadFragment
                        // returns false and the navigation view does not mark that item as
                        // selected.
                        if (item.getItemId() == R.id.clients) {
                            fragment = clientsFragment;
                        } else if (item.getItemId() == R.id.setting) {
                            fragment = new SettingsFragment();

                        } else if (item.getItemId() == R.id.journal) {
                            fragment = new JournalFragment();
                        } else if (item.getItemId() == R.id.articles) {
                            fragment = new ArticlesFragment();
                        } else   if (item.getItemId() == R.id.home) {

                            // Choosing the home tab starts a sync through sync(), which checks
                            // only that a location provider is enabled.
                            sync();
                            fragment = new HomeFragment();
                        }
                        return loadFragment(fragment);

                    }

                });



    }
    @Override
    protected void onDestroy() {
        if (mLocationListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        super.onDestroy();
    }
    /**
     * Paints the status bar red. The two flags set first are what let the window draw that bar's
     * background.
     */
    void changeColor(){

        Window window = this.getWindow();



// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.red));
    }
    /**
     * Puts the fragment into the pager container without adding it to the back stack. The boolean
     * is handed back to the navigation listener.
     */
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.pager, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Starts a sync only when GPS or network location is enabled, so nothing is sent or fetched
     * while both are off.
     */
    void sync(){

        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        if ((gps_enabled || network_enabled)) {
            new Syncronization().execute();
        }
    }

    @Override
    public void onResume() {

        // Runs on every resume, including the first one after onCreate, unless a sync started
        // earlier has not finished.
        if(!still){
            LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}

            try {
                network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}

            if ((gps_enabled || network_enabled)) {
                new Syncronization().execute();
            }
        }
        super.onResume();
    }
    /**
     * Does the whole server exchange on a background thread. onPreExecute and onPostExecute run on
     * the UI thread and bracket it with the progress view and the still flag.
     */
    class Syncronization extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPreExecute() {

            // onPreExecute runs before execute() returns, so still is already true by the time
            // onResume could run again.
            still=true;
            sync_layout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(Void unused) {
            sync_layout.setVisibility(View.GONE);
            super.onPostExecute(unused);
            still=false;
            // Only the home fragment is refreshed, and only while its view exists. If another tab
            // is showing when the sync ends, it gets no update.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.pager);
            if (shown instanceof HomeFragment && shown.getView() != null)
                ((HomeFragment) shown).update();
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // A new Retrofit client is built on each run. Every call below uses execute(), which
            // blocks, because this method already runs off the UI thread.
            Retrofit retrofit=new Retrofit.Builder().baseUrl("https://delivery.example").addConverterFactory(GsonConverterFactory.create()).build();
            final RetrofitInterface retrofitInterface=retrofit.create(RetrofitInterface.class);
            // One map is reused for every request, so keys added for one call stay in it for the
            // later ones. For example, the clients request also carries the entreprise and _id set
            // earlier.
            HashMap<String, String> senderParams = new HashMap<String, String>();



            final SharedPreferences prefs = home.this.getSharedPreferences(
                    "app", Context.MODE_PRIVATE);
            senderParams.put("entreprise",prefs.getString("entreprise", ""));
            senderParams.put("_id",prefs.getString("_id", ""));
            // Uploads come before downloads. The local clients and their unvalidated operations
            // are read here, before the clients table is cleared and reloaded further down.
            ArrayList<Client> clients =databaseManager.getAllClients();
            for(int i=clients.size()-1;i>=0;i--){
                ArrayList<Operation> operations = databaseManager.getClientOperationsNotValidated(clients.get(i).getCode());
                for(int j=operations.size()-1;j>=0;j--) {

                    // Only operations of type 0 are sent as payments, and all other types are
                    // skipped in this loop.
                    if (operations.get(j).type == 0) {
                        Versement versement = new Versement(prefs.getString("_id",""), clients.get(i).getCode(), operations.get(j).total, operations.get(j).date, prefs.getString("entreprise",""));
                        // Uses the position saved under versement_ followed by the operation id,
                        // or the fixed fallback text when none was saved.
                        versement.position=prefs.getString("versement_"+operations.get(j).id,"no_positionAno_position");
                        Call<ResponseNode> call = retrofitInterface.sendVersement(versement);
                        try {
                            Response<ResponseNode> response = call.execute();
                            // A 200 marks the payment validated so it is not sent again. Any other
                            // code, or a network error, leaves it pending for the next sync.
                            if (response.code() == 200) {
                                databaseManager.setValideVersement(operations.get(j).id);
                            } else if (response.code() == 401) {
                                // A 401 means the session is no longer accepted. A toast is posted
                                // to the UI thread, signed is set to false, and the sign-in screen
                                // replaces this one.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                                    }
                                });
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("signed", false);
                                editor.apply();
                                startActivity(new Intent(home.this, MainActivity.class));
                                finish();
                                // The sync ends here: the driver signs in again before anything
                                // else is sent.
                                return null;
                            }else if(response.code() == 455){
                                // A 455 removes the client and all its operations locally. Setting
                                // j to -1 ends the inner loop, so no more of that client's
                                // operations are sent.
                                databaseManager.deleteClient(clients.get(i).id);
                                databaseManager.deleteClientOperations(clients.get(i).getCode());
                                j=-1;
                            }
                        } catch (IOException e) {
                            // A network error only skips this payment, and the loop goes on with
                            // the rest.
                            e.printStackTrace();
                        }
                    }
                }



            }

            // The articles request sends entreprise, token and _id. Here entreprise and _id are
            // written again with the same values they already had.
            senderParams.put("entreprise",prefs.getString("entreprise", ""));
            senderParams.put("token",prefs.getString("token", ""));
            senderParams.put("_id",prefs.getString("_id", ""));
            Call<List<Article>> call = retrofitInterface.getArticles(senderParams);
            try {
                Response<List<Article>> response = call.execute();

                if (response.code() == 200) {
                    List<Article> articles = response.body();
                    // Local articles are cleared only after a 200 and then rebuilt from the reply.
                    // Other codes and network errors leave the old articles in place.
                    databaseManager.deleteAllArticlesBon();
                    System.out.println(articles.toString());
                    for (int i=articles.size()-1;i>=0;i--){
                        databaseManager.insertArticleBon(articles.get(i),articles.get(i).bon,"",0);
                    }
                } else if (response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                        }
                    });
                    SharedPreferences.Editor editor;
                    editor = prefs.edit();
                    editor.putBoolean("signed", false);
                    editor.apply();
                    startActivity(new Intent(home.this, MainActivity.class));
                    finish();
                    // Returning skips all remaining requests, just as in the payment loop.
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            senderParams.put("entreprise",prefs.getString("entreprise", ""));
            senderParams.put("token",prefs.getString("token", ""));
            senderParams.put("_id",prefs.getString("_id", ""));
            Call<List<Operation>> callBons = retrofitInterface.getBons(senderParams);
            try {
                Response<List<Operation>> responseBons = callBons.execute();
                System.out.println("*****************************");
                if (responseBons.code() == 200) {
                    List<Operation> operations = responseBons.body();
                    // Bons are likewise replaced only on a 200 reply. Any other code leaves the
                    // stored bons as they were.
                    databaseManager.deleteAllBons();
                    System.out.println(operations.toString());
                    System.out.println("////////////////////////////////");
                    for (int i=operations.size()-1;i>=0;i--) {

                        // Each bon is rebuilt from the server's fields with an empty last
                        // argument. remise and remise_v are passed to insertBon separately.
                        Operation bon = new Operation(1, operations.get(i).total, operations.get(i).code_client, operations.get(i).bon, operations.get(i).date, operations.get(i).name, "");
                        // A bon the server reports validated stays validated.
                        bon.valide = operations.get(i).valide;
                        databaseManager.insertBon(bon, operations.get(i).remise,operations.get(i).remise_v);

                    }
                } else if (responseBons.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                        }
                    });
                    SharedPreferences.Editor editor;
                    editor = prefs.edit();
                    editor.putBoolean("signed", false);
                    editor.apply();
                    startActivity(new Intent(home.this, MainActivity.class));
                    finish();
                    return null;
                }else {
                    System.out.println("/////////HEEEEERE wtf////////////");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }



            // The token is already in the map from the earlier requests, so this put only rewrites
            // it.
            senderParams.put("token",prefs.getString("token", ""));
            Call<List<Client>> callc = retrofitInterface.getClients(senderParams);
            try {
                Response<List<Client>> responseC=callc.execute();
                if(responseC.code()==200){
                    // On a 200 the local clients are wiped before inserting, so the table ends up
                    // holding exactly the server's list.
                    databaseManager.deleteAllClients();
                    List<Client> clientsn =responseC.body() ;

                    // A null body starts i at -1, so the loop body never runs.
                    for(int i=clientsn!=null?clientsn.size()-1:-1;i>=0;i--){
                        if(clientsn.get(i).visit){

                            SharedPreferences.Editor editor;
                            editor = prefs.edit();
                            // Visit status is stored per client and per day. The key is the client
                            // code followed by the stored date, or by the DD-MM-YYYY fallback text
                            // when no date is saved, so code C7 with stored date d gives key C7d.
                            editor.putBoolean(clientsn.get(i).getCode()+prefs.getString("date","DD-MM-YYYY"), true );
                            editor.apply();
                        }else{
                            SharedPreferences.Editor editor;
                            editor = prefs.edit();
                            editor.putBoolean(clientsn.get(i).getCode()+prefs.getString("date","DD-MM-YYYY"), false);
                            editor.apply();
                        }
                        if(clientsn.get(i).suspondu){

                            SharedPreferences.Editor editor;
                            editor = prefs.edit();
                            // Suspension is stored under suspondu followed by the client code,
                            // with no date, so it holds across days until the next sync rewrites
                            // it.
                            editor.putBoolean("suspondu"+clientsn.get(i).getCode(), true );
                            editor.apply();
                        }else{
                            SharedPreferences.Editor editor;
                            editor = prefs.edit();
                            editor.putBoolean("suspondu"+clientsn.get(i).getCode(), false);
                            editor.apply();
                        }
                        // Local rows are built with 0 as the first argument instead of the
                        // server's value. vanne is passed separately, along with a false flag.
                        databaseManager.insertClient(new Client(0,clientsn.get(i).name,clientsn.get(i).code,clientsn.get(i).address,clientsn.get(i).phone, clientsn.get(i).ville,clientsn.get(i).solde ,clientsn.get(i).position,clientsn.get(i).type_client),clientsn.get(i).vanne,false);
                    }
                } else if (responseC.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                        }
                    });
                    SharedPreferences.Editor editor;
                    editor = prefs.edit();
                    editor.putBoolean("signed", false);
                    editor.apply();
                    startActivity(new Intent(home.this, MainActivity.class));
                    finish();
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }






            // Adds token, id, lat and lng to the keys already present, so this request also
            // carries entreprise and _id.
            senderParams.put("token",prefs.getString("token", ""));
            senderParams.put("id",prefs.getString("_id", ""));
            senderParams.put("lat",lat);
            senderParams.put("lng",lng);
            Call<ResponseNode> callp=retrofitInterface.setPosition(senderParams);
            try {
                Response<ResponseNode> responseP=callp.execute();
                // Only a 401 is acted on here. Because this is the last request, the task then
                // simply runs to its end.
                if(responseP.code()==401){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(home.this, "Confirmer qu'il s'agit bien de vous", Toast.LENGTH_LONG).show();
                        }
                    });
                    SharedPreferences.Editor editor;
                    editor = prefs.edit();
                    editor.putBoolean("signed", false);
                    editor.apply();
                    startActivity(new Intent(home.this, MainActivity.class));
                    finish();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }
    }


}
