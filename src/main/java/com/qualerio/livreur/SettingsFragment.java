/*
 * Shows the stored printer name, or a placeholder when none is stored, and lists the names of the
 * paired Bluetooth devices. Tapping a name stores it under "printer" and shows it at once; the
 * device is kept by its name, not its address. On API 31 and later without BLUETOOTH_CONNECT, the
 * permission is requested and the list stays empty until the view is created again.
 */
package com.qualerio.livreur;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The "setting" tab: lists the paired Bluetooth devices by name and stores the one chosen under
 * "printer", which both print jobs read.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null);
        final TextView printer = view.findViewById(R.id.printer);
        ListView printers = view.findViewById(R.id.printers);
        final SharedPreferences prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        printer.setText(prefs.getString("printer", "Aucune imprimante choisie"));

        final ArrayList<String> names = new ArrayList<>();
        // getDefaultAdapter is null on a device without Bluetooth; the list is then empty.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // From API 31 the paired devices can be read only with BLUETOOTH_CONNECT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // 1011 is the request code passed back with the user's answer.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1011);
        } else if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                // getBondedDevices returns a set, so the order of the names is not fixed.
                names.add(device.getName());
            }
        }
        printers.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        printers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes names directly, since the adapter shows that same list.
                prefs.edit().putString("printer", names.get(position)).apply();
                printer.setText(names.get(position));
            }
        });
        return view;
    }
}
