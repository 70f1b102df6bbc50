/*
 * Shows one bon (a delivery note, per the validation prompt) for a client and lets the user edit
 * it, validate it on the server, or print it as a receipt on a paired Bluetooth printer. onCreate
 * reads the bon identifiers from the intent or the saved state, then loads the client, the
 * articles and the bon from DatabaseManager, fills the list and totals, and wires the three
 * buttons. update_total_bon draws the totals and also stores the gross, remise and net figures in
 * fields that the print task reads later. The print task calls InitPrinter to open the connection
 * and start the reader thread, then writes each receipt line through IntentPrint, which uses the
 * outputStream that InitPrinter set. Printing is held back while the sync preference is true, and
 * editing is refused once the stored bon has valide set.
 */
package com.qualerio.livreur;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reached with the client name, date, bon id, value and client id as string extras. Only these
 * five strings survive recreation; everything else is reloaded from the database in onCreate.
 */
public class ViewActivity extends AppCompatActivity {

    ListView list;

    ArrayList<Article> articles;

    /**
     * Gross total of the bon (net total plus remise amount), set by update_total_bon and printed
     * as TOTAL BON by the print task.
     */
    float somme2=0;
    /**
     * Remise amount taken from the bon; the print task prints it after the percent on the REMISE
     * line.
     */
    float rm_value=0;
    /**
     * Passed on unchanged to EditActivity as the value extra and kept across recreation; nothing
     * else in this class reads it.
     */
    String value_b="";
    /**
     * Net total of the bon, printed as Net a payer only when the remise percent rm is above zero.
     */
    float somme=0;
    float colis=0;
    /**
     * Remise percent of the bon. The print task prints the REMISE and Net a payer lines only when
     * it is above zero, and shows it cut to an int.
     */
    float rm=0;
    String date;
    /**
     * Client id from the extras; used to load the client for its type, its code and, at print
     * time, its balance.
     */
    String id;
    String name;
    String bon_id;
    String client_id;
    String type;
    /**
     * Created in onCreate before any click handler or print task can run; all of them use it.
     */
    DatabaseManager databaseManager;

    ProductAdapterVent productAdapterVent;
    TextView somme_view;
    BluetoothAdapter bluetoothAdapter;

    Operation operation;
    /**
     * Output side of the printer connection, set by InitPrinter and written by IntentPrint; it
     * stays null until a connection succeeds.
     */
    OutputStream outputStream;
    InputStream inputStream;
    Thread thread;
    /**
     * Holds the bytes of the incoming line being assembled; readBufferPosition counts the bytes
     * filled so far and returns to zero at each line feed.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because the UI thread (onDestroy) and the reader thread both write it, while the
     * reader loop polls it.
     */
    volatile boolean stopWorker;
    BluetoothDevice bluetoothDevice;
    ArrayList<Remise> remises;
    /**
     * Collects InitPrinter error messages, one entry per failure, and is echoed to standard
     * output.
     */
    String value;

    /**
     * Current printer connection. InitPrinter closes any earlier one before replacing it, and
     * onDestroy closes the last one.
     */
    BluetoothSocket bluetoothSocket;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        changeColor();
        // A null bundle means a fresh start, so the values come from the launching intent;
        // otherwise they come from what onSaveInstanceState stored.
        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();

            if(extras == null){
                name= null;
                // Without extras the bon id falls back to "-1" and the other values stay null.
                bon_id = "-1";
                value_b = null;
                date = null;
                id = null;
            }
            else{
                name= extras.getString("name");
                date = extras.getString("date");
                bon_id = extras.getString("bon_id");
                value_b = extras.getString("value");
                id = extras.getString("client_id");
            }
        }
        else{
            // The entries were stored with putString. getSerializable still returns them because
            // String is Serializable, and the casts restore the type.
            name= (String)savedInstanceState.getSerializable("name");
            date = (String) savedInstanceState.getSerializable("date");
            id = (String) savedInstanceState.getSerializable("client_id");
            bon_id = (String) savedInstanceState.getSerializable("bon_id");
            value_b = (String) savedInstanceState.getSerializable("value");

        }
        Button valide = findViewById(R.id.valider);
        Button edit = findViewById(R.id.edit);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bon is read again at click time, so a validation made after the screen
                // opened is seen. Editing is offered only while valide is 0; the screen then hands
                // its values to EditActivity and closes.
                Operation bon = databaseManager.getBon(""+bon_id);
                if (bon.valide == 0)
                {
                    Intent intent = new Intent(ViewActivity.this, EditActivity.class);
                    intent.putExtra("name",name);
                    intent.putExtra("bon_id",bon_id);
                    intent.putExtra("value",value_b);
                    intent.putExtra("client_id",id);

                    startActivity(intent);
                    finish();
                }
                else
                    Toast.makeText(ViewActivity.this, "Vous pouver pas modifier ce bon est déja valider", Toast.LENGTH_SHORT).show();

            }
        });
        Button print = findViewById(R.id.print);

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click asks for at most one missing permission, checked in this order and
                // always with request code 1011. Printing starts only on a click where every check
                // passes. The two newer permissions are checked only on Android 12 (API 31) and
                // later.
                if (ContextCompat.checkSelfPermission(ViewActivity.this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(ViewActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH},
                            1011);
                } else if (ContextCompat.checkSelfPermission(ViewActivity.this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(ViewActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_ADMIN},
                            1011);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(ViewActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(ViewActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                            1011);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(ViewActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(ViewActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_SCAN},
                            1011);
                } else {

                SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);
                // The sync preference, false when absent, blocks printing while it is true.
                boolean sync = sharedPreferences.getBoolean("sync",false);
                if (!sync)
                {
                    // The print task connects first (InitPrinter), off the UI thread. InitPrinter can
                    // return without a connection, for example when Bluetooth is off or no printer
                    // matches. The task still prints in that case.
                    new print().execute();
                }

                else
                {
                    Toast.makeText(ViewActivity.this, "Synchronization en cours, Veuillez patienter SVP! ", Toast.LENGTH_LONG).show();
                }
            }
            }
        });
        TextView tv_name = findViewById(R.id.name_v);
        tv_name.setText(name);

        databaseManager= new DatabaseManager(this);


        // The client supplies its type, which selects the remises and is passed to the adapter.
        Client c = databaseManager.getClient(id);

        type = c.type_client;

        remises = databaseManager.getRemises(type);

        somme_view = findViewById(R.id.total_bon) ;

        // The articles and the bon must be loaded before update_total_bon, which reads operation
        // and writes somme_view; both are assigned just before the call.
        articles = databaseManager.getBonArticles(bon_id);
        operation = databaseManager.getBon(bon_id);
        update_total_bon();


        System.out.println("//////////********///////////");
        System.out.println(operation.toString());
        System.out.println("//////////********///////////");

        remises = databaseManager.getRemises(c.type_client);

        SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);

        // The key joins the client code with the stored date preference, or its default when that
        // is absent. The validate button is made visible only while that flag is false or missing;
        // otherwise it keeps the visibility the layout gives it.
        if (!sharedPreferences.getBoolean(c.getCode()+sharedPreferences.getString("date","DD-MM-YYYY"),false)){
            valide.setVisibility(View.VISIBLE);
        }

        // The adapter renders the bon's articles; its client_type is set right after construction.
        productAdapterVent = new ProductAdapterVent(articles,this);

        productAdapterVent.client_type=c.type_client;

        list = findViewById(R.id.list);
        list.setAdapter(productAdapterVent);

        valide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder= new  AlertDialog.Builder(ViewActivity.this);
                builder.setTitle(getResources().getString(R.string.sure));
                builder.setMessage("Voulez validez ce bon de livraison ?")
                        .setCancelable(false)
                        .setPositiveButton("Oui , validé", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // A non-cancelable wait dialog covers the screen until the server
                                // answers. Every branch of the callback below dismisses it along
                                // with the confirmation dialog, so the user is never left blocked.
                                final Dialog diag = new Dialog(ViewActivity.this);
                                diag.setContentView(R.layout.wait_valide);
                                diag.setCancelable(false);
                                diag.show();
                                diag.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                Retrofit retrofit = new Retrofit.Builder()
                                        .baseUrl("https://backend.example/")
                                        .addConverterFactory(GsonConverterFactory.create())
                                        .build();
                                RetrofitInterface ri = retrofit.create(RetrofitInterface.class);

                                // The request body carries the stored session token and the
                                // livreur id (empty strings when absent), plus the bon id as a
                                // string.
                                HashMap<String, String> map = new HashMap<>();
                                SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);
                                String token = sharedPreferences.getString("token", "");
                                String livreur_id = sharedPreferences.getString("_id", "");
                                map.put("token", token);
                                map.put("id", livreur_id);
                                map.put("bon", ""+bon_id);

                                Call<ResponseNode> responseNodeCall = ri.setValide(map);
                                // enqueue runs the call off the main thread, and Retrofit on
                                // Android delivers the callback on the main thread, so the toasts
                                // and dialog calls below run on the UI thread.
                                responseNodeCall.enqueue(new Callback<ResponseNode>() {
                                    @Override
                                    public void onResponse(Call<ResponseNode> call, Response<ResponseNode> response) {
                                        // A 200 reply means validated, so the screen closes. A 201
                                        // reply means the bon was already validated and the screen
                                        // stays open, as it does on any other reply.
                                        if (response.code() == 200)
                                        {
                                            Toast.makeText(ViewActivity.this, "La validation a été effectuer avec succées", Toast.LENGTH_SHORT).show();
                                            // Marked locally too, so the bon can no longer be edited.
                                            databaseManager.setValideBon(Integer.valueOf(bon_id));

                                            diag.dismiss();
                                            dialog.dismiss();
                                            finish();
                                        }

                                        else if(response.code() == 201)
                                        {
                                            Toast.makeText(ViewActivity.this, "Ce bon est déja validé ", Toast.LENGTH_SHORT).show();

                                            diag.dismiss();
                                            dialog.dismiss();
                                        }
                                        else
                                        {
                                            Toast.makeText(ViewActivity.this, "Vérifier votre connexion SVP", Toast.LENGTH_SHORT).show();

                                            diag.dismiss();
                                            dialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseNode> call, Throwable t) {
                                        // Network or conversion failures end up here and get the
                                        // same message as an unexpected status code.
                                        Toast.makeText(ViewActivity.this, "Vérifier votre connexion SVP", Toast.LENGTH_SHORT).show();

                                        diag.dismiss();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
                // The dialog buttons exist only after show(), which is why their colours are set
                // after it.
                Button buttonPositive = alert11.getButton(DialogInterface.BUTTON_POSITIVE);

                Button buttonNegative = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonPositive.setTextColor(Color.parseColor("#1E90FF"));
                buttonNegative.setTextColor(Color.parseColor("#1E90FF"));
            }
        });

    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The five strings saved here are exactly the ones onCreate reads back when the bundle is
        // not null.
        super.onSaveInstanceState(outState);
        outState.putString("name", name);
        outState.putString("date", date);
        outState.putString("client_id", id);
        outState.putString("bon_id", bon_id);
        outState.putString("value", value_b);
    }

    @Override
    protected void onDestroy() {
        // The last print's reader thread and connection end with the screen.
        stopWorker = true;
        try {
            if (bluetoothSocket != null) bluetoothSocket.close();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    void changeColor(){
        Window window = this.getWindow();
        // Clearing the translucent flag and enabling drawing of system bar backgrounds is what
        // lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.red));
    }
    /**
     * Requires operation and somme_view to be set already. Example: total 90, remise_v 10 and
     * remise 10 give somme2 = 100, shown struck through as "100.00 ". The net "90.00 " goes to rm,
     * and rm_value reads "  10 % - 10.0 DA" when no currency is stored.
     */
    void update_total_bon(){

        LinearLayout rm_section = findViewById(R.id.rm_section);
        // The fields the print task reads: gross total, remise percent, remise amount, net total.
        somme2 = operation.total+operation.remise_v;
        rm = operation.remise;
        rm_value = operation.remise_v;
        this.somme = operation.total;

        // This local shadows the somme field, which is why the field was assigned through this
        // just above.
        float somme = operation.total+operation.remise_v;

        // Show the amount with exactly two decimals (truncated, not rounded)
        if (somme%1 > 0)
        {
            // The float's string form is cut after the decimal point: 12.345 becomes "12.34 " and
            // 12.5 becomes "12.50 ". A whole value such as 12.0 takes the else branch and becomes
            // "12.00 ". Each result ends with a single space.
            String s = somme+"";
            String decimal = s.substring(s.indexOf('.')+1);

            if(decimal.length() > 2)
            {
                s = s.substring(0,s.indexOf('.')+3);
                s = s +" ";
                somme_view.setText(s);
            }

            else {
                if(decimal.length() == 2)
                {
                    somme_view.setText(s+" ");
                }

                else
                {
                    s = s +"0 ";
                    somme_view.setText(s);
                }


            }
        }
        else
        {
            System.out.println("hhhhhhhhhhhhhhhh wtf : " + somme_view.getText().toString());
            somme_view.setText((int)somme+".00 ");
        }



        System.out.println(operation.toString());
        TextView rm_view = findViewById(R.id.rm);

        // With a remise, the net total goes to rm and the gross stays in total_bon with a
        // strike-through. Without one, the remise section is hidden.
        if(operation.remise > 0)
        {
            somme = operation.total ;
            if (somme%1 > 0)
            {
                String s = somme+"";
                String decimal = s.substring(s.indexOf('.')+1);

                if(decimal.length() > 2)
                {
                    s = s.substring(0,s.indexOf('.')+3);
                    s = s +" ";
                    rm_view.setText(s);
                }

                else {
                    if(decimal.length() == 2)
                    {
                        rm_view.setText(s+" ");
                    }

                    else
                    {
                        s = s +"0 ";
                        rm_view.setText(s);
                    }


                }
            }
            else
            {
                rm_view.setText((int)somme+".00 ");
            }
            // This sets just the strike-through bit and keeps the other flags, as the else branch
            // clears just that bit.
            somme_view.setPaintFlags(somme_view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            TextView rm_v = findViewById(R.id.rm_value);
            SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);
            rm_section.setVisibility(View.VISIBLE);
            // The percent is cut to an int, while the amount uses the float's string form, so 10
            // and 10 give "  10 % - 10.0". The stored currency is appended, with " DA" as the
            // default.
            rm_v.setText("  "+(int)operation.remise + " % - "+ operation.remise_v+sharedPreferences.getString("currency", " DA"));
        }
        else{
            somme_view.setPaintFlags(  somme_view.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            rm_section.setVisibility(View.GONE);
        }
    }

    void InitPrinter(){
        // Runs on the print task's background thread, so any UI work here is posted with
        // runOnUiThread.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        try {
            // When Bluetooth is off, nothing connects on this call. On Android 12 and later
            // without BLUETOOTH_CONNECT, it asks for that permission (request code 1001) and
            // returns. Otherwise it starts the system enable request and leaves the method.
            if (!bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (ActivityCompat.checkSelfPermission(ViewActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ActivityCompat.requestPermissions(ViewActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1001);
                        return;
                    }
                }
                startActivityForResult(intent, 0);
            } else {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);
                String printer = sharedPreferences.getString("printer", "");
                // The printer is the paired device whose name equals the printer preference. An
                // empty preference, or no paired devices at all, shows the configuration error
                // instead.
                if (pairedDevices.size() > 0 && !printer.equals(""))
                    for (BluetoothDevice pairedDevice : pairedDevices) {

                        if (pairedDevice.getName().equals(printer)) {
                            bluetoothDevice = pairedDevice;
                            break;
                        }
                    }
                else {
                    runOnUiThread(() -> Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.config_error), Snackbar.LENGTH_LONG).show());
                    return;
                }

                if (bluetoothDevice != null) {

                    // Serial Port Profile UUID
                    UUID uuidstring = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                    // The previous print's reader thread and connection end before a new one opens.
                    if (thread != null) {
                        thread.interrupt();
                        thread.join();
                    }
                    if (bluetoothSocket != null) bluetoothSocket.close();
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuidstring);
                    // connect() blocks until the link is up or throws. A throw skips the stream
                    // setup and the reader start.
                    bluetoothSocket.connect();
                    outputStream = bluetoothSocket.getOutputStream();
                    inputStream = bluetoothSocket.getInputStream();
                    beginListenData();
                } else {
                    runOnUiThread(() -> Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.config_error), Snackbar.LENGTH_LONG).show());
                    return;
                }

            }
        }catch (Exception e){
            // Any failure, a failed connect included, is recorded here and not rethrown, so the
            // print task carries on.
            value+=e.getMessage()+"\n"+" InitPrinter "+"\n";
            System.out.println(value);
        }
    }

    /**
     * Starts the reader thread on inputStream, so it must run after InitPrinter has set that
     * stream.
     */
    void beginListenData(){
        try {


            // Reset before the thread starts, because onDestroy or an earlier read error may have
            // left it true.
            stopWorker= false;
            readBufferPosition=0;
            readBuffer = new byte[1024];
            // Byte 10 is the ASCII line feed that ends each incoming line.
            final byte delimiter = 10;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker){
                        try {
                            // available() does not block, so the loop keeps polling and rechecks
                            // the interrupt and stop flags on each pass.
                            int byteAvr= inputStream.available();
                            if (byteAvr >0){
                                byte[] packetByte = new byte[byteAvr];
                                inputStream.read(packetByte);
                                for (int i=0 ;i<byteAvr ; i++){
                                    byte b = packetByte[i];
                                    // On a line feed, the bytes gathered so far are decoded as
                                    // UTF-8 and the position returns to zero, so the next line
                                    // starts at index 0.
                                    if (b == delimiter){
                                        byte[] encodedByte = new byte[readBufferPosition];

                                        System.arraycopy(readBuffer,0,encodedByte,0,encodedByte.length);
                                        final String encodedString = new String(encodedByte, StandardCharsets.UTF_8);
                                        readBufferPosition=0;
                                    } else readBuffer[readBufferPosition++]=b;
                                }
                            }
                        }catch (Exception ex){
                            // Any read error ends the loop for good by raising the stop flag.
                            stopWorker=true;
                        }
                    }
                }
            });
            thread.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // ESC ! n selects the print mode; bit 3 turns on emphasized (bold) text
    void IntentPrint(String text,boolean strong){
        // Sends the mode command, then the text in the platform default charset. Failed writes are
        // caught and dropped, including those on a null outputStream when no connection was made,
        // so the print task goes on with the next line.
        try {
            if (strong){
                byte[] font={27,33,0};
                byte[] strongFont={27,33,0};
                // With font[2] equal to 0 the result is 8, so only bit 3 is set.
                int num= font[2] | 8;
                strongFont[2] = (byte) num;
                outputStream.write(strongFont);
                outputStream.write(text.getBytes(), 0, text.getBytes().length);
            }
            else {
                byte[] font={27,33,0};
                outputStream.write(font);
                outputStream.write(text.getBytes(), 0, text.getBytes().length);
            }
        }catch (Exception e){

        }


    }

    void IntentPrint2(String text,boolean strong){
        // Also echoes the text to standard output. It always sets bit 0 of the mode byte (0 | 1 =
        // 1), whatever strong is, and drops errors as IntentPrint does.
        System.out.println(text);
        try {


            byte[] font={27,33,0};
            byte[] strongFont={27,33,0};
            int num= font[2] | 1;
            strongFont[2] = (byte) num;
            outputStream.write(strongFont);
            outputStream.write(text.getBytes(), 0, text.getBytes().length);

        }catch (Exception e){

        }


    }

    // Pads or truncates to a 20 character column
    String StringAdaptation(String value)
    {
        // For example, "Eau" gains 17 trailing spaces, while a 25-character designation keeps only
        // its first 20 characters.
        if (value.length()<20)
        {
            while (value.length() < 20 )
            {
                value = value.concat(" ");
            }
            return  value;
        }
        else if(value.length()>20)
        {
            value = value.substring(0,20);
            return value;
        }
        else {
            return value;
        }

    }


    /**
     * Pads on the right to at least 4 characters and returns longer text whole, so quantity 3
     * becomes "3   " while 12345 stays five characters and widens its row.
     */
    String StringAdaptationQuantity(String value)
    {
        if (value.length()<4)
        {
            while (value.length() < 4 )
            {
                value = value.concat(" ");
            }
        }
        return  value;

    }

    /**
     * Formats with two truncated decimals and a trailing space, then pads on the right to at least
     * 7 characters. For example, 5.0 gives "5.00 " plus two spaces, 12.345 gives "12.34 " plus
     * one, and 1234.5 gives "1234.50 " with no padding.
     */
    String StringAdaptationPrice(float value)
    {
        String somme;
        if (value%1 > 0)
        {
            String s = value+"";
            String decimal = s.substring(s.indexOf('.')+1);

            if(decimal.length() > 2)
            {
                s = s.substring(0,s.indexOf('.')+3);
                s = s +" ";
                somme=s;
            }

            else {
                if(decimal.length() == 2)
                {
                    somme=s+" ";
                }

                else
                {
                    s = s +"0 ";
                    somme=s;
                }


            }
        }
        else
        {
            somme=(int)value+".00 ";

        }

        if (somme.length()<7)
        {
            while (somme.length() < 7 )
            {
                somme = somme.concat(" ");
            }
        }
        return  somme;

    }

    /**
     * Renders the text in 28-size type with the default black paint onto a white bitmap. The
     * bitmap is twice as wide and exactly as tall as the measured text bounds, and the text
     * baseline sits at (20, 20).
     */
    private Bitmap getBitmap(String text) {
        Paint paint = new Paint();
        paint.setTextSize(28);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = 2*bounds.width();
        int height = bounds.height();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        canvas.drawText(text, 20,20, paint);
        return bitmap;
    }
    /**
     * The task connects and sends bytes. onPostExecute does nothing beyond the base call.
     */
    @SuppressLint("StaticFieldLeak")
    class print extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            InitPrinter();
            SharedPreferences sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE);
            // These locals shadow the activity's name and type fields, which is why the client
            // name is read as ViewActivity.this.name further down.
            String phone = sharedPreferences.getString("ent_phone", "");
            String address = sharedPreferences.getString("ent_add", "");
            String name = sharedPreferences.getString("ent_name","");
            String type = sharedPreferences.getString("ent_type","");

            // Shop details from preferences are printed only when set; the shop name is bold.
            ViewActivity.this.IntentPrint("\n",false);
            if (!TextUtils.isEmpty(name))
                ViewActivity.this.IntentPrint(name + " \n",true);
            if (!TextUtils.isEmpty(type))
                ViewActivity.this.IntentPrint(type + " \n",false);
            if (!TextUtils.isEmpty(address))
                ViewActivity.this.IntentPrint(address + " \n",false);
            if (!TextUtils.isEmpty(phone))
                ViewActivity.this.IntentPrint(phone + " \n",false);
            ViewActivity.this.IntentPrint("\n \n",false);
            ViewActivity.this.IntentPrint("Livreur : "+sharedPreferences.getString("name", "")+" \n",false);
            ViewActivity.this.IntentPrint("Client : "+ViewActivity.this.name+" \n",false);
            ViewActivity.this.IntentPrint("Bon : #"+ViewActivity.this.bon_id+" \n",false);
            ViewActivity.this.IntentPrint("Date : "+ViewActivity.this.date+" \n",false);

            // The rules and the column header are printed bold.
            ViewActivity.this.IntentPrint("----------------------------------------------- \n",true);
            ViewActivity.this.IntentPrint("Designation           Qte     PU      Montant \n",true);
            ViewActivity.this.IntentPrint("----------------------------------------------- \n",true);

            // Articles go out in reverse list order, last one first. Each row is the designation
            // (20), a space, "| ", the quantity (at least 4), "| ", the unit price (at least 7), "
            // | " and the amount. new_price replaces price when price_change is set; for qav 3 at
            // price 2.5 the amount 7.5 prints as "7.50 ".
            for (int i = articles.size()-1; i >=0; i--) {
                String article_print_ligne = "";
                article_print_ligne=article_print_ligne+StringAdaptation(articles.get(i).getDesignation())+" ";
                article_print_ligne=article_print_ligne+"| "+StringAdaptationQuantity(""+articles.get(i).qav);
                if(articles.get(i).price_change)
                {
                    article_print_ligne=article_print_ligne+"| "+StringAdaptationPrice(articles.get(i).new_price);
                }
                else
                {
                    article_print_ligne=article_print_ligne+"| "+StringAdaptationPrice(articles.get(i).price);
                }

                // This local shadows the net total field somme, which is read again after the
                // loop.
                float somme=0;
                if (articles.get(i).price_change)
                {
                    somme=articles.get(i).qav*articles.get(i).new_price;
                } else
                {
                    somme=articles.get(i).qav*articles.get(i).price;
                }
                if (somme%1 > 0)
                {
                    String s = somme+"";
                    String decimal = s.substring(s.indexOf('.')+1);

                    if(decimal.length() > 2)
                    {
                        s = s.substring(0,s.indexOf('.')+3);
                        s = s +" ";
                        article_print_ligne=article_print_ligne+" | "+s;
                    }

                    else {
                        if(decimal.length() == 2)
                        {
                            article_print_ligne=article_print_ligne+" | "+s+" ";
                        }

                        else
                        {
                            s = s +"0 ";
                            article_print_ligne=article_print_ligne+" | "+s;
                        }


                    }
                }
                else
                {
                    article_print_ligne=article_print_ligne+" | "+(int)somme+".00 ";

                }
                article_print_ligne = article_print_ligne+"\n";
                ViewActivity.this.IntentPrint(article_print_ligne,false);
            }

            ViewActivity.this.IntentPrint("----------------------------------------------- \n",true);
            // somme2 prints as TOTAL BON with the same two-decimal truncation. The
            // exactly-two-decimals branch adds its space before the currency, so every branch
            // leaves one space after the number. The currency default here is "DA", with no
            // leading space.
            if (somme2%1 > 0)
            {
                String s = somme2+"";
                String decimal = s.substring(s.indexOf('.')+1);

                if(decimal.length() > 2)
                {
                    s = s.substring(0,s.indexOf('.')+3);
                    s = s +" ";
                    ViewActivity.this.IntentPrint("\n   TOTAL BON : "+s+sharedPreferences.getString("currency", "DA")+"\n ",true);
                }

                else {
                    if(decimal.length() == 2)
                    {
                        ViewActivity.this.IntentPrint("\n   TOTAL BON : "+s+" "+sharedPreferences.getString("currency", "DA")+"\n ",true);
                    }

                    else
                    {
                        s = s +"0 ";
                        ViewActivity.this.IntentPrint("\n   TOTAL BON : "+s+sharedPreferences.getString("currency", "DA")+"\n ",true);
                    }


                }
            }
            else
            {
                ViewActivity.this.IntentPrint("\n   TOTAL BON : "+(int)somme2+".00 "+sharedPreferences.getString("currency", "DA")+"\n ",true);

            }


            // The REMISE and Net a payer lines appear only when the remise percent is positive.
            if (rm>0)
            {
                if (rm_value%1 > 0)
                {
                    String s = rm_value+"";
                    String decimal = s.substring(s.indexOf('.')+1);
                    if(decimal.length() > 2)
                    {
                        s = s.substring(0,s.indexOf('.')+3);
                        s = s +" ";
                        ViewActivity.this.IntentPrint("\n   REMISE : "+(int)rm+" %  =  "+s+sharedPreferences.getString("currency", "DA")+"\n ",true);
                    }

                    else {
                        if(decimal.length() == 2)
                        {
                            ViewActivity.this.IntentPrint("\n   REMISE : "+(int)rm+" %  =  "+s+" "+sharedPreferences.getString("currency", "DA")+"\n ",true);
                        }

                        else
                        {
                            s = s +"0 ";
                            ViewActivity.this.IntentPrint("\n   REMISE : "+(int)rm+" %  =  "+s+sharedPreferences.getString("currency", "DA")+"\n ",true);
                        }


                    }
                }
                else
                {
                    ViewActivity.this.IntentPrint("\n   REMISE : "+(int)rm+" %  =  "+(int)rm_value+".00 "+sharedPreferences.getString("currency", "DA")+"\n ",true);

                }



                // Here somme is the net total field, since the loop's local of the same name is
                // out of scope.
                if (somme%1 > 0)
                {
                    String s = somme+"";
                    String decimal = s.substring(s.indexOf('.')+1);
                    if(decimal.length() > 2)
                    {
                        s = s.substring(0,s.indexOf('.')+3);
                        s = s +" ";
                        ViewActivity.this.IntentPrint("\n   Net a payer : "+s+sharedPreferences.getString("currency", "DA")+"\n ",true);
                    }

                    else {
                        if(decimal.length() == 2)
                        {
                            ViewActivity.this.IntentPrint("\n   Net a payer : "+s+" "+sharedPreferences.getString("currency", "DA")+"\n ",true);
                        }

                        else
                        {
                            s = s +"0 ";
                            ViewActivity.this.IntentPrint("\n   Net a payer : "+s+sharedPreferences.getString("currency", "DA")+"\n ",true);
                        }


                    }
                }
                else
                {
                    ViewActivity.this.IntentPrint("\n   Net a payer : "+(int)somme+".00 "+sharedPreferences.getString("currency", "DA")+"\n ",true);

                }
            }
            // The balance is read fresh from the database at print time, not taken from the bon.
            Client client = databaseManager.getClient(id);
            System.out.println(client.solde);

            // Any fractional balance, negative ones included, goes through the string branch; for
            // example, -12.5 prints as "-12.50 ".
            if (client.getSolde()%1 != 0)
            {
                String s = client.getSolde()+"";
                String decimal = s.substring(s.indexOf('.')+1);
                if(decimal.length() > 2)
                {
                    s = s.substring(0,s.indexOf('.')+3);
                    s = s +" ";
                    ViewActivity.this.IntentPrint("\n   Solde actuel : "+s+sharedPreferences.getString("currency", "DA"),true);
                }

                else {
                    if(decimal.length() == 2)
                    {
                        ViewActivity.this.IntentPrint("\n   Solde actuel : "+s+" "+sharedPreferences.getString("currency", "DA"),true);
                    }

                    else
                    {
                        s = s +"0 ";
                        ViewActivity.this.IntentPrint("\n   Solde actuel : "+s+sharedPreferences.getString("currency", "DA"),true);
                    }


                }
            }
            else
            {
                ViewActivity.this.IntentPrint("\n   Solde actuel : "+(int)client.getSolde()+".00 "+sharedPreferences.getString("currency", "DA"),true);

            }

            // The footer goes out in normal weight, followed by several line feeds.
            ViewActivity.this.IntentPrint(" \n\n\n              https://backend.example \n \n \n \n ",false);
            return null;
        }
    }


}
