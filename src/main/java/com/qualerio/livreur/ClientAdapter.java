/*
 * Lists delivery clients in rows showing name, phone, address, balance and, when a current
 * location was given, the straight-line distance to each client's stored position. getView fills
 * one row per call, formats the balance to two decimals and tints rows near the location.
 * notifyDataSetChanged recomputes each positioned client's distance with distFrom and reorders the
 * list nearest first before the view refreshes. Both methods parse the position string the same
 * way, as latitude and longitude joined by the letter A.
 */
package com.qualerio.livreur;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter over the caller's list itself: with a location, notifyDataSetChanged writes each
 * positioned client's distance into distance_v there and sorts that same list by it.
 */
public class ClientAdapter extends ArrayAdapter<Client> {
    ArrayList<Client> dataSet;
    DatabaseManager databaseManager;
    Context mContext;
    /**
     * Stays null with the two-argument constructor; rows then show Non disponible and no distance
     * is computed.
     */
    Location location=null;


    public ClientAdapter(ArrayList<Client> data, Context context) {
        super(context, R.layout.client_item, data);
        this.dataSet = data;
        this.mContext = context;

    }

    public ClientAdapter(ArrayList<Client> data, Context context,Location location) {
        super(context, R.layout.client_item, data);
        this.dataSet = data;
        this.mContext = context;
        this.location=location;

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Client client = getItem(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so each call builds
        // its views from scratch.
        View row = inflater.inflate(R.layout.client_item, null, true);

            TextView name = row.findViewById(R.id.name);
            TextView phone = row.findViewById(R.id.phone);
            TextView address = row.findViewById(R.id.address);
            TextView distance = row.findViewById(R.id.code);
            TextView solde = row.findViewById(R.id.solde);
            name.setText(client.getName());
        databaseManager=new DatabaseManager(mContext);
        if(location!=null){
            if(client.position!=null && !client.position.equals("null") && !client.position.equals("")){
                // A position such as 36.8A10.1 splits into latitude 36.8 and longitude 10.1; a
                // string without an A, or with a part that is not a number, makes the parse throw.
                float d= distFrom(Float.parseFloat(client.position.split("A")[0]),Float.parseFloat(client.position.split("A")[1]),(float) location.getLatitude(), (float) location.getLongitude());
                System.out.println("calculated : "+d);
                dataSet.get(position).distance_v=d;
                // Above 800 m the value is shown in kilometres, so 1234.5 gives 1.23 km while
                // 512.3 gives 512.30 m, in the default locale's number format.
                if(d>800.0){
                    distance.setText(String.format("%.2f", d/1000)+" km");
                }else {
                    distance.setText(String.format("%.2f", d)+" m");
                }
                if(d<100){
                    row.setBackgroundColor(Color.parseColor("#1E90FF"));
                }
                // Checked after the under-100 case so that rows under 15 m end up with this second
                // colour instead.
                if(d<15){
                    row.setBackgroundColor(Color.parseColor("#00b300"));
                }
            }else{
                distance.setText("La position est non initialiser");
            }

        }else {
            distance.setText("Non disponible");
        }
        // A fractional balance is cut, not rounded, to two decimals from its string form: 3.14159
        // gives 3.14 and 12.5 gives 12.50, while a whole balance such as 7.0 gives 7.00.
        if(client.getSolde()%1!=0){
            String t= client.getSolde()+"";
            String t0= t.substring(t.indexOf('.')+1);
            if(t0.length()>2){
                solde.setText(t.substring(0,t.indexOf('.')+3)+" ");
            }else if(t0.length()==2){
                solde.setText(t+" ");
            }else {
                solde.setText(t+"0 ");
            }
        }else {
            solde.setText((int) client.getSolde()+".00 ");
        }
        if(client.getPhone()!=null && !client.getPhone().equals("")){
            phone.setText(client.getPhone());
        }
        if(client.getAddress()!=null && !client.getAddress().equals("")){
            address.setText(client.getAddress());

        }


        return row;
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371000 m; one degree of
     * latitude at equal longitude comes out near 111195 m.
     */
    public static float distFrom(float lat1, float lng1, float lat2, float lng2) {
        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        float dist = (float) (earthRadius * c);

        return dist;
    }
    @Override
    public void notifyDataSetChanged() {
        System.out.println(dataSet);
        if (location != null)
            for (Client c : dataSet)
                if (c.position != null && !c.position.equals("null") && !c.position.equals(""))
                    c.distance_v = distFrom(Float.parseFloat(c.position.split("A")[0]), Float.parseFloat(c.position.split("A")[1]), (float) location.getLatitude(), (float) location.getLongitude());
        // Ascending by distance_v, so the nearest clients come first; clients without a position
        // keep their earlier distance_v, and the sort runs even when location is null.
        Collections.sort(dataSet, (o1, o2) -> {
            if (o1.distance_v - o2.distance_v > 0)
                return 1;
            else if (o1.distance_v - o2.distance_v < 0)
                return -1;
            return 0;
        });
        System.out.println(dataSet);
        super.notifyDataSetChanged();
    }

}
