/*
 * Shows one client of the delivery round and runs the actions on it: a visit report, sales, cash
 * payments (versements), deleting payments or delivery notes (bons), and printing a payment
 * receipt. The client and its operations come from DatabaseManager, keyed by the code in the
 * intent extras or the saved state. Per-client flags in the "app" SharedPreferences decide which
 * actions are shown: a suspension flag, a visit flag keyed by client code plus the stored round
 * date, and, in onResume, the round index "tourne" and whether a bon already exists for that date.
 * Payments lower the stored solde and deleting one raises it again; deleting a bon puts its
 * quantities back into article stock and lowers the solde. A receipt prints through the print
 * AsyncTask, which connects to the printer (InitPrinter), starts a reader thread (beginListenData)
 * and sends formatted text (IntentPrint); the print button must set the operation field before the
 * task starts.
 */
package com.qualerio.livreur;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Everything lives on the UI thread except the print task's background work and the printer reader
 * thread. Both of those read client, id, operation and the Bluetooth fields set here.
 */
public class ClientActivity extends AppCompatActivity  {

    /**
     * Client code used as the database key. It comes from the "client_id" extra on first launch
     * and from the saved bundle after the activity is recreated.
     */
    String id ;
    /**
     * In-memory copy of the client row. Every handler that changes the solde updates both the
     * database and this copy so the header can be redrawn without a reload. onResume and the map
     * button reload it.
     */
    Client client;
    TextView solde;
    TextView no_tranasction;
    TextView no_op;
    LinearLayout op;
    /**
     * Backs the list adapter. Click positions index straight into it, so after each removal or
     * reload a new adapter is built from this same list to keep positions and rows aligned.
     */
    ArrayList<Operation> operations;
    ListView list;
    DatabaseManager databaseManager;
    // Bluetooth printer
    BluetoothAdapter bluetoothAdapter;
    /**
     * One open RFCOMM connection to the printer at a time. InitPrinter closes the previous socket
     * before opening a new one, and onDestroy closes the last one.
     */
    BluetoothSocket bluetoothSocket;
    BluetoothDevice bluetoothDevice;

    /**
     * Set from the socket on each successful connect. IntentPrint writes every receipt byte to it.
     */
    OutputStream outputStream;
    InputStream inputStream;
    /**
     * Printer reader thread from the last connection. InitPrinter interrupts and joins it before
     * reconnecting.
     */
    Thread thread;

    /**
     * Holds the bytes of the current incoming line until a newline arrives. readBufferPosition is
     * the count filled so far, and both are reset by beginListenData.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because onDestroy sets it on the UI thread and the reader thread polls it in its
     * loop condition.
     */
    volatile boolean stopWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        databaseManager = new DatabaseManager(this);
        ImageView map = findViewById(R.id.map);
        op = findViewById(R.id.op);
        no_op = findViewById(R.id.no_op);
        // A null bundle means a fresh launch, so the code is read from the intent. Without extras
        // id stays null, and getClient is then called with null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                id= null;
            } else {
                id= extras.getString("client_id");
            }
        } else {
            // onSaveInstanceState stores a String under this key. String is Serializable, so
            // reading it through getSerializable and casting back works.
            id= (String) savedInstanceState.getSerializable("client_id");
        }

        // Every later lookup, including the operations list and the preference keys, uses
        // client.getCode(), so this row must load before any of the code below runs.
        client = databaseManager.getClient(id);
        Button change = findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same "app" file is read elsewhere. The client code is
                // stored under "client_change" before Changer is opened.
                SharedPreferences.Editor editor = getSharedPreferences("app", MODE_PRIVATE).edit();
                editor.putString("client_change", client.getCode());
                editor.apply();
                startActivity(new Intent(ClientActivity.this,Changer.class));
            }
        });
        SharedPreferences pref= getSharedPreferences("app",MODE_PRIVATE);
        // The suspension flag is stored per client as "suspondu" followed by the code, and it
        // defaults to false when never written.
        boolean suspondu = pref.getBoolean("suspondu"+client.getCode(),false);
        LinearLayout vent = findViewById(R.id.vent);
        LinearLayout versement = findViewById(R.id.versement);
        // A suspended client loses the sale and payment entries and gets the suspension message.
        // The op container itself stays visible.
        if(suspondu)
        {
            op.setVisibility(View.VISIBLE);
            vent.setVisibility(View.GONE);
            versement.setVisibility(View.GONE);
            no_op.setText("Ce client est suspendu , Contacter votre commercial pour plus d'information");
        }
        else
        {
            op.setVisibility(View.VISIBLE);
            no_op.setVisibility(View.GONE);
            // The visit flag key is the client code followed by the stored round date string. With
            // code "C12" and no stored date it reads "C12DD-MM-YYYY". Once a visit is recorded
            // under the current date, operations are hidden until "date" changes.
            boolean visite_habile = pref.getBoolean(client.getCode()+pref.getString("date","DD-MM-YYYY"),false);
            if(visite_habile)
            {
                op.setVisibility(View.GONE);
                no_op.setVisibility(View.VISIBLE);
                no_op.setText("La visite de client a été déja affecter vous pouver pas éffectuer des opérations jusqu'à la prochaine tournée de ce client , Merci .");
            }
        }
        LinearLayout visite = findViewById(R.id.visite);
        visite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the visit-report dialog each time the entry is tapped. The cause chosen
                // in the spinner is sent to the server as the reason for the visit.
                final Dialog visite_dialog = new Dialog(ClientActivity.this);
                visite_dialog.setContentView(R.layout.visite_vendeur);
                final Spinner causes = visite_dialog.findViewById(R.id.causes);
                String [] items1 = {"Client suspendu"};
                String [] items = {"Selectionner la cause","Siège fermé","Gérant absent","Pas de financement","Abandonné","Autres"};
                // A suspended client is offered only "Client suspendu". That choice is not the
                // placeholder, so save sends it straight away. Other clients get the full list
                // headed by the placeholder.
                if(pref.getBoolean("suspondu"+client.getCode(),false))
                {
                    ArrayAdapter<String> adapter2 =  new ArrayAdapter<String> (ClientActivity.this,
                            android.R.layout.simple_spinner_item ,
                            items1  );
                    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    causes.setAdapter(adapter2);
                }
                else
                {
                    ArrayAdapter<String> adapter1 =  new ArrayAdapter<String> (ClientActivity.this,
                            android.R.layout.simple_spinner_item ,
                            items  );
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    causes.setAdapter(adapter1);
                }
                Button cancel = visite_dialog.findViewById(R.id.cancel);

                Button save = visite_dialog.findViewById(R.id.save);
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The placeholder is rejected by comparing its exact text, so renaming the
                        // first item in items means changing this string as well.
                        if(!causes.getSelectedItem().toString().equals("Selectionner la cause"))
                        {
                            final Dialog dialog = new Dialog(ClientActivity.this);
                            dialog.setContentView(R.layout.wait_visite);
                            // Not cancelable, so the only way it closes is through dismiss() in
                            // onResponse or onFailure.
                            dialog.setCancelable(false);
                            dialog.show();
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // A fresh Retrofit client and service are built for every save. The
                            // request runs asynchronously via enqueue, and its callbacks arrive on
                            // the main thread.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("https://api.example")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();
                            RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

                            // The request body carries the token and "_id" saved in the same
                            // preferences file, the current time, the client code and the cause
                            // text exactly as shown in the spinner.
                            final HashMap<String, String> map = new HashMap<>();

                            SharedPreferences pref = getSharedPreferences("app", MODE_PRIVATE);
                            String token = pref.getString("token","");
                            String _id = pref.getString("_id","");
                            map.put("token",token);
                            map.put("id",_id);
                            Date c = Calendar.getInstance().getTime();
                            // Uses the device's default time zone and locale, for example
                            // "2024-03-05 14:07:09" style output with a 24-hour clock.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String formattedDate = df.format(c);
                            map.put("date",formattedDate);
                            map.put("client",client.getCode());
                            map.put("cause",causes.getSelectedItem().toString());
                            Call<ResponseNode> call = retrofitInterface.setVisite(map);
                            call.enqueue(new Callback<ResponseNode>() {
                                @Override
                                public void onResponse(Call<ResponseNode> call, Response<ResponseNode> response) {
                                    // Only a 200 records the visit locally and closes both
                                    // dialogs. Any other code or a network failure closes only the
                                    // wait dialog and leaves the cause dialog open, so the visit
                                    // can be sent again.
                                    if (response.code() == 200) {
                                        Toast.makeText(ClientActivity.this, "La visite a été enregistrer avec succées", Toast.LENGTH_SHORT).show();
                                        SharedPreferences.Editor editor = pref.edit();
                                        // Writes the same key that onCreate and onResume test.
                                        // From now on this client shows the "visit already
                                        // recorded" message for the current round date.
                                        editor.putBoolean(client.getCode()+pref.getString("date","DD-MM-YYYY"),true);
                                        editor.apply();
                                        
                                        dialog.dismiss();
                                        visite_dialog.dismiss();
                                        op.setVisibility(View.VISIBLE);
                                        no_op.setVisibility(View.GONE);

                                        // apply() updates the in-memory preferences at once, so
                                        // this reads back true. The visibility set just above is
                                        // then overridden: op is hidden and the message is shown.
                                        boolean visite_habile = pref.getBoolean(client.getCode()+pref.getString("date","DD-MM-YYYY"),false);
                                        if(visite_habile)
                                        {
                                            op.setVisibility(View.GONE);
                                            no_op.setVisibility(View.VISIBLE);
                                            no_op.setText("La visite de client a été déja affecter vous pouver pas éffectuer des opérations jusqu'à la prochaine tournée de ce client , Merci .");
                                        }

                                    } else {
                                        // Any status other than 200 is reported as a connection
                                        // problem. The cause dialog stays open so the user can
                                        // retry.
                                        Toast.makeText(ClientActivity.this, "Vérifier votre connexion SVP", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseNode> call, Throwable t) {
                                    Toast.makeText(ClientActivity.this, "Vérifier votre connexion SVP", Toast.LENGTH_SHORT).show();
                                    System.out.println(t.getMessage());
                                    dialog.dismiss();
                                }
                            });
                        }
                        else
                        {
                            Toast.makeText(ClientActivity.this, "Selectionnner une cause pour continue", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                visite_dialog.show();
                visite_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        visite_dialog.dismiss();
                    }
                });

            }
        });
        // Reloads the client first so a position stored while this screen was open is used.
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                client = databaseManager.getClient(id);
                // The position is a string with latitude and longitude joined by the letter A, the
                // same form the payment location listener writes. The literal text "null" is
                // treated like a missing value.
                if (client.position !=null &&  !client.position.equals("null")) {
                    System.out.println(client.toString());
                    // The string is split at its first "A" and the same pair is used for both the
                    // map centre and the query. For example "36.7A3.05" becomes
                    // "geo:36.7,3.05?q=36.7,3.05", which opens the marker in any map app that
                    // handles geo URIs.
                    String uri = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s", client.position.substring(0, client.position.indexOf("A")), client.position.substring(client.position.indexOf("A") + 1), client.position.substring(0, client.position.indexOf("A")), client.position.substring(client.position.indexOf("A") + 1));
                    System.out.println(uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    ClientActivity.this.startActivity(intent);
                }
                else
                {
                    // Without a position, only a message is shown and no intent is sent.
                    Snackbar.make(
                            ClientActivity.this.findViewById(android.R.id.content),
                            getResources().getString(R.string.no_position),
                            Snackbar.LENGTH_LONG
                    ).show();
                }
            }
        });
        

        list = findViewById(R.id.list);
        solde = findViewById(R.id.solde);
        no_tranasction = findViewById(R.id.no_tranasction);
        // All operations of the client, both payments (type 0) and bons (type 1), as stored
        // locally.
        operations = databaseManager.getClientOperations(client.getCode()) ;
        OperationAdapter adapter = new OperationAdapter(operations, ClientActivity.this);
        list.setAdapter(adapter);

        // The "no transactions" label is only hidden here. It keeps its layout visibility when the
        // list is empty.
        if (operations.size() > 0)
            no_tranasction.setVisibility(View.GONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the detail screen only for bons. Payments react only to a long
                // press, which offers printing and deletion.
                if(operations.get(position).type == 1)
                {
                    Intent intent = new Intent(ClientActivity.this, ViewActivity.class);
                    intent.putExtra("date",operations.get(position).date);
                    intent.putExtra("name",operations.get(position).name);
                    intent.putExtra("bon_id",operations.get(position).bon);
                    System.out.println(operations.get(position).toString());
                    intent.putExtra("value", operations.get(position).total + "");
                    intent.putExtra("client_id", client.getCode());
                    startActivity(intent);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View view, final int position, long id) {
                // Long press on a payment (type 0) offers print or delete. Any other type falls to
                // the bon dialog further down.
                if(operations.get(position).type == 0)
                {
                    final Dialog dialog = new Dialog(ClientActivity.this);
                    dialog.setContentView(R.layout.selection_versement);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Button print = dialog.findViewById(R.id.print);
                    Button delete = dialog.findViewById(R.id.delete);
                    print.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The print task reads this field in the background, so it must be set
                            // before execute(). A later print started before the first finishes
                            // replaces it.
                            operation = operations.get(position);
                            new print().execute();
                            dialog.dismiss();
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClientActivity.this);
                            alertDialogBuilder.setTitle(getResources().getString(R.string.sure));
                            alertDialogBuilder.setMessage(getResources().getString(R.string.delete_v)).setCancelable(false).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int id) {
                                    // Deleting a payment cancels the reduction it made, so its
                                    // amount goes back onto the solde. For example, a solde of 300
                                    // with a deleted 100 payment becomes 400, both in the database
                                    // and in the copy.
                                    databaseManager.deleteVersement(operations.get(position).id);
                                    databaseManager.updateClientSolde(client.getCode(),client.getSolde() +  operations.get(position).total);
                                    client.solde = client.getSolde() +  operations.get(position).total;
                                    // The row is removed by position and a new adapter is set so
                                    // the list redraws with the shortened data.
                                    operations.remove(position);
                                    OperationAdapter adapter = new OperationAdapter(operations, ClientActivity.this);
                                    list.setAdapter(adapter);
                                    // Shows the solde with two decimals built from Java's float
                                    // text. A fractional part longer than two digits is cut, not
                                    // rounded, exactly two are kept, and one is padded with a
                                    // zero. For example, 12.345 shows "12.34 ", 7.5 shows "7.50 "
                                    // and a whole 40.0 goes to the int branch as "40.00 ".
                                    if(client.getSolde() % 1 != 0)
                                    {
                                        String num = client.getSolde()+"";
                                        String str = num.substring(num.indexOf('.') + 1);
                                        if (str.length() > 2)
                                            solde.setText(num.substring(0, num.indexOf('.') + 3) + " ");
                                        else if(str.length() == 2)
                                            solde.setText(num + " ");
                                        else
                                            solde.setText(num + "0 ");
                                    }
                                    else
                                    {
                                        int num = (int) client.getSolde();
                                        solde.setText(num + ".00 ");
                                    }
                                    di.dismiss();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface di,
                                                            int id) {
                                            di.cancel();
                                            dialog.dismiss();
                                        }

                                    });
                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            // show it
                            alertDialog.show();
                            // AlertDialog buttons can be fetched only after show(), which is why
                            // the coloring comes after the dialog is displayed.
                            Button posBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button negBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            posBtn.setTextColor(Color.parseColor("#ed1800"));
                            negBtn.setTextColor(Color.parseColor("#ed1800"));
                        }
                    });
                }
                else{
                    // Long press on a bon offers a view of its detail or its deletion.
                    final Dialog dialog = new Dialog(ClientActivity.this);
                    dialog.setContentView(R.layout.selection);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Button viewButton = dialog.findViewById(R.id.view);
                    Button delete = dialog.findViewById(R.id.delete);
                    viewButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the same extras as the tap handler, so ViewActivity receives
                            // the same data from either path.
                            Intent intent = new Intent(ClientActivity.this, ViewActivity.class);
                            intent.putExtra("date",operations.get(position).date);
                            intent.putExtra("name",operations.get(position).name);
                            intent.putExtra("bon_id",operations.get(position).bon);
                            intent.putExtra("value", operations.get(position).total + "");
                            intent.putExtra("client_id", client.getCode());
                            System.out.println(client.getCode() +" ?????????");
                            dialog.dismiss();
                            startActivity(intent);
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The choice dialog closes first. The confirmation below is a separate
                            // AlertDialog, and its "dialog" parameters refer to that AlertDialog.
                            dialog.dismiss();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClientActivity.this);
                            alertDialogBuilder.setTitle(getResources().getString(R.string.sure));
                            alertDialogBuilder.setMessage(getResources().getString(R.string.delete_b)).setCancelable(false).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Before the bon is deleted, each of its lines puts its
                                    // quantity (qav) back on the current article stock. For
                                    // example, a stock of 10 with a line of 3 becomes 13.
                                    ArrayList<Article> articles = databaseManager.getBonArticles(operations.get(position).bon);
                                    for (int i = articles.size() - 1; i >= 0; i--) {
                                        Article article = databaseManager.getArticle(articles.get(i).code);
                                        databaseManager.updateArticleQuantity(article.getCode(), article.stock + articles.get(i).qav);
                                    }
                                    // The bon row is deleted by the operation id, and its total
                                    // comes off the solde. For example, a solde of 500 with a
                                    // deleted 200 bon becomes 300.
                                    databaseManager.deleteBon(operations.get(position).id);
                                    databaseManager.updateClientSolde(client.getCode(),client.getSolde() -  operations.get(position).total);
                                    client.solde = client.getSolde() -  operations.get(position).total;
                                    operations.remove(position);
                                    OperationAdapter adapter = new OperationAdapter(operations, ClientActivity.this);
                                    list.setAdapter(adapter);
                                    if(client.getSolde() % 1 != 0)
                                    {
                                        String num = client.getSolde()+"";
                                        String str = num.substring(num.indexOf('.') + 1);
                                        if (str.length() > 2)
                                            solde.setText(num.substring(0, num.indexOf('.') + 3) + " ");
                                        else if(str.length() == 2)
                                            solde.setText(num + " ");
                                        else
                                            solde.setText(num + "0 ");
                                    }
                                    else
                                    {
                                        int num = (int) client.getSolde();
                                        solde.setText(num + ".00 ");
                                    }
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }

                                    });
                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            // show it
                            alertDialog.show();

                            Button posBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button negBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            posBtn.setTextColor(Color.parseColor("#ed1800"));
                            negBtn.setTextColor(Color.parseColor("#ed1800"));
                        }
                    });
                }
                // Returning true consumes the long press, so the item click handler does not also
                // fire for the same gesture.
                return true;
            }
        });

        TextView name, phone, address, code;
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        code = findViewById(R.id.code);

        // The code is shown with a leading "#".
        name.setText(client.getName());
        code.setText("#" + client.getCode());
        // Same two-decimal formatting as in the deletion handlers: extra digits are cut and a
        // single digit is padded.
        if(client.getSolde() % 1 != 0)
        {
            String num = client.getSolde()+"";
            String str = num.substring(num.indexOf('.') + 1);
            if (str.length() > 2)
                solde.setText(num.substring(0, num.indexOf('.') + 3) + " ");
            else if(str.length() == 2)
                solde.setText(num + " ");
            else
                solde.setText(num + "0 ");
        }
        else
        {
            int num = (int) client.getSolde();
            solde.setText(num + ".00 ");
        }
        // Null or empty phone and address leave the text views with their layout content.
        if (client.getPhone() != null && !client.getPhone().equals("")) {
            phone.setText(client.getPhone());
        }
        if (client.getAddress() != null && !client.getAddress().equals("")) {
            address.setText(client.getAddress());
        }

        vent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sale screen receives the code under "id", not "client_id", along with the
                // client name.
                Intent intent = new Intent(ClientActivity.this, VentActivity.class);
                intent.putExtra("id", client.getCode());
                intent.putExtra("name", client.getName());
                startActivity(intent);
            }
        });
        versement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so only the confirm or cancel buttons close the payment form.
                final Dialog dialog = new Dialog(ClientActivity.this);
                dialog.setContentView(R.layout.versement);
                dialog.setCancelable(false);
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final TextInputEditText montant = dialog.findViewById(R.id.valeur);
                Button confirm = dialog.findViewById(R.id.confirm);
                Button cancel = dialog.findViewById(R.id.cancel);
                TextView name = dialog.findViewById(R.id.name);
                name.setText(client.getName());

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = montant.getText().toString();
                        // An empty amount only marks the field with an error and leaves the form
                        // open.
                        if (TextUtils.isEmpty(value)) {
                            montant.setError(getResources().getString(R.string.code_error));
                        } else {
                            // The payment is stored as a type 0 operation dated with the device's
                            // default date-time format. The returned row id becomes part of the
                            // preference key that holds its location.
                            float val = Float.parseFloat(value);
                            final long versement_id = databaseManager.insertVersement(new Operation(0, val, client.getCode(), 0, DateFormat.getDateTimeInstance().format(new Date()), client.getName()));
                            // A payment lowers the amount owed. For example, a solde of 500 with
                            // 120 entered becomes 380, shown as "380.00 ".
                            databaseManager.updateClientSolde(client.getCode(), client.getSolde() - val);
                            client.setSolde(client.getSolde() - val);

                            // Each provider check has its own try, so an error on one still lets
                            // the other be tested.
                            LocationManager lm =(LocationManager)ClientActivity.this. getSystemService(Context.LOCATION_SERVICE);
                            boolean gps_enabled = false;
                            boolean network_enabled = false;

                            try {
                                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            } catch(Exception ignored) {}

                            try {
                                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            } catch(Exception ignored) {}

                            // With both providers off no location is requested, and the payment is
                            // kept without a position.
                            if(gps_enabled || network_enabled){

                                final Dialog dialog = new Dialog(ClientActivity.this);
                                dialog.setContentView(R.layout.wait_position);
                                // Back closes it where no fix comes; the versement is kept
                                // without a position.
                                dialog.setCancelable(true);
                                dialog.show();
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                LocationManager mLocationManager = (LocationManager)ClientActivity.this. getSystemService(Context.LOCATION_SERVICE);
                                LocationListener mLocationListener = new LocationListener() {
                                    @Override
                                    public void onLocationChanged(final Location location) {
                                        SharedPreferences.Editor editor = getSharedPreferences("app", MODE_PRIVATE).edit();
                                        // Stored under the versement's id, where the sync reads it,
                                        // as latitude, the letter A, then longitude, which is the
                                        // same form the map button splits on its first "A".
                                        editor.putString("versement_" + versement_id, location.getLatitude() + "A" + location.getLongitude());
                                        editor.apply();
                                        // Removing this listener stops both the GPS and the
                                        // network requests. Only the first fix from either
                                        // provider is saved, and the wait dialog closes when that
                                        // fix arrives.
                                        mLocationManager.removeUpdates(this);
                                        dialog.dismiss();
                                    }

                                    public void onStatusChanged(String provider, int status, Bundle extras) {}

                                    @Override
                                    public void onProviderEnabled(String arg0) {
                                    }

                                    @Override
                                    public void onProviderDisabled(String arg0) {
                                    }
                                };
                                // Back cancels the wait dialog. This removes the listener so
                                // neither provider keeps sending updates after the user gives up.
                                dialog.setOnCancelListener(d -> mLocationManager.removeUpdates(mLocationListener));
                                // The same listener is registered on both providers with zero time
                                // and distance thresholds, so whichever provider delivers a fix
                                // first wins. GPS needs the fine location permission.
                                if (ActivityCompat.checkSelfPermission(ClientActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                                // The network provider is requested whatever the GPS permission
                                // result, so a position can still arrive when fine location is not
                                // granted.
                                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);

                            }
                            // Redraws the lowered solde with the same two-decimal rules as the
                            // header.
                            if(client.getSolde() % 1 != 0)
                            {
                                String num = client.getSolde()+"";
                                String str = num.substring(num.indexOf('.') + 1);
                                if (str.length() > 2)
                                    solde.setText(num.substring(0, num.indexOf('.') + 3) + " ");
                                else if(str.length() == 2)
                                    solde.setText(num + " ");
                                else
                                    solde.setText(num + "0 ");
                            }
                            else
                            {
                                int num = (int) client.getSolde();
                                solde.setText(num + ".00 ");
                            }
                            // Read again from the database, not appended by hand, so the new row
                            // appears with the stored id and order.
                            operations = databaseManager.getClientOperations(client.getCode()) ;
                            OperationAdapter adapter = new OperationAdapter(operations, ClientActivity.this);
                            list.setAdapter(adapter);

                            if (operations.size() > 0)
                                no_tranasction.setVisibility(View.GONE);

                            // Closes the versement form. The wait dialog declared inside the
                            // location block is out of scope here; the location listener, or
                            // Back, closes it.
                            dialog.dismiss();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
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
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the client code across recreation, and onCreate reads it back under the same key.
        outState.putString("client_id", id);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, so the solde and list reflect
        // whatever was written to the database while away.
        client = databaseManager.getClient(id);
        if(client.getSolde() % 1 != 0)
        {
            String num = client.getSolde()+"";
            String str = num.substring(num.indexOf('.') + 1);
            if (str.length() > 2)
                solde.setText(num.substring(0, num.indexOf('.') + 3) + " ");
            else if(str.length() == 2)
                solde.setText(num + " ");
            else
                solde.setText(num + "0 ");
        }
        else
        {
            int num = (int) client.getSolde();
            solde.setText(num + ".00 ");
        }

        operations = databaseManager.getClientOperations(client.getCode()) ;
        OperationAdapter adapter = new OperationAdapter(operations, ClientActivity.this);
        list.setAdapter(adapter);

        if (operations.size() > 0)
            no_tranasction.setVisibility(View.GONE);

        SharedPreferences pref= getSharedPreferences("app",MODE_PRIVATE);
        // Index of the current round. A value of -1 (nothing stored) skips the round check below
        // and leaves the visibility set in onCreate.
        int tourne = pref.getInt("tourne",-1);

        // True when a bon is already recorded for this client on the stored round date.
        boolean creat = databaseManager.checkBonToday(pref.getString("date","DD-MM-YYYY"), client.getCode());

        CardView vcard = findViewById(R.id.vcard);

        boolean suspondu = pref.getBoolean("suspondu"+client.getCode(),false);
        LinearLayout vent = findViewById(R.id.vent);
        LinearLayout versement = findViewById(R.id.versement);
        // Suspension is checked first and overrides the round and visit checks.
        if(suspondu)
        {
            op.setVisibility(View.VISIBLE);
            vent.setVisibility(View.GONE);
            versement.setVisibility(View.GONE);
            no_op.setText("Ce client est suspendu , Contacter votre commercial pour plus d'information");
        }
        else
        {
            // Only a stored round index lets the per-round availability string decide.
            if(tourne >= 0) {
                // client.vanne holds one character per round, and '1' marks this client as open
                // for that round. For example, with vanne "0100" and tourne 1 the operations are
                // shown.
                if (client.vanne.charAt(tourne) == '1') {
                    op.setVisibility(View.VISIBLE);
                    no_op.setVisibility(View.GONE);
                    // A bon already made today hides vcard and shows the "sale already made"
                    // message.
                    if (creat) {
                        vcard.setVisibility(View.GONE);
                        no_op.setVisibility(View.VISIBLE);
                        no_op.setText("Vous avez déja éffectuer un vente avec ce client la visite a été enregisté automatiquement, Merci .");
                    }
                    // Checked after the bon test, so when both apply the visit message replaces
                    // the sale message.
                    boolean visite_habile = pref.getBoolean(client.getCode() + pref.getString("date", "DD-MM-YYYY"), false);
                    if (visite_habile) {
                        op.setVisibility(View.GONE);
                        no_op.setVisibility(View.VISIBLE);
                        no_op.setText("La visite de client a été déja affecter vous pouver pas éffectuer des opérations jusqu'à la prochaine tournée de ce client , Merci .");
                    }
                }
            }
        }
    }
    /**
     * Runs on the print task's background thread, so UI messages go through runOnUiThread. Every
     * exception is caught here, and the receipt text is still written afterward.
     */
    void InitPrinter(){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // When Bluetooth is off, only the system request to enable it is started and no
            // connection is made on this call.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            } else {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                // The printer is chosen by its paired device name stored under "printer". With no
                // name or no paired devices, only the configuration message is shown.
                String name = getSharedPreferences("app", MODE_PRIVATE).getString("printer", "");
                if (pairedDevices.size() > 0 && !name.equals("")) {
                    for (BluetoothDevice pairedDev : pairedDevices) {
                        // The first paired device whose name matches exactly is used.
                        if (pairedDev.getName().equals(name)) {
                            bluetoothDevice = pairedDev;
                            break;
                        }
                    }
                    // No match shows the configuration message and returns before any connection
                    // attempt.
                    if (bluetoothDevice == null) {
                        runOnUiThread(() -> Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.config_error), Snackbar.LENGTH_LONG).show());
                        return;
                    }
                    // The standard Serial Port Profile UUID, used to open an RFCOMM serial channel
                    // to the printer.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                    // The previous print's reader thread and connection end before a new one opens.
                    if (thread != null) {
                        thread.interrupt();
                        // The old reader loop checks its interrupt flag, so it leaves after
                        // interrupt() and join() waits for that. Only then is its socket closed.
                        thread.join();
                    }
                    // Closes the previous connection so each print uses a fresh socket.
                    if (bluetoothSocket != null) bluetoothSocket.close();
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                    // connect() blocks until the link opens or fails. A failure throws into the
                    // catch below and the streams keep their earlier values.
                    bluetoothSocket.connect();

                    outputStream = bluetoothSocket.getOutputStream();
                    inputStream = bluetoothSocket.getInputStream();
                    // The reader starts only after both streams belong to the new socket.
                    beginListenData();
                }
                else{
                    // Reached when no paired devices exist or no printer name is stored.
                    runOnUiThread(() -> Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.config_error), Snackbar.LENGTH_LONG).show());
                }
            }
        }
        catch (Exception e) {

        }
    }
    /**
     * Starts a background thread that reads the printer's replies and splits them into
     * newline-terminated lines.
     */
    void beginListenData(){
        try {
            // Byte 10 is the ASCII line feed that ends each incoming line.
            final byte delimiter = 10;
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];
            thread = new Thread(new Runnable() {
                public void run() {
                    // Runs until the thread is interrupted (InitPrinter) or stopWorker is set
                    // (onDestroy or a read error).
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            // Polls available() and reads only what is already buffered, so read()
                            // is not left waiting for data.
                            int bytesAvailable = inputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                inputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    // At a line feed, the collected bytes are decoded as US-ASCII
                                    // and the position resets for the next line. The line feed
                                    // itself is not kept.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                    }
                                    else {
                                        // Stores the byte and advances the position in the
                                        // 1024-byte line buffer.
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            // Any read error ends the loop on its next check.
                            stopWorker = true;
                        }
                    }
                }
            });
            thread.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the ESC ! print-mode command (bytes 27, 33, n) before the text, so each call sets its
     * own style. Mode 1 is bold, 0 is normal and any other value is double height. Write errors
     * are caught and ignored.
     */
    void IntentPrint(String s, int mode) {
        System.out.println(s);
        try {
            if (mode == 1) { // 1 bold
                // Bit 0x08 of the mode byte selects emphasized print. OR-ing it with 0 gives 0x08.
                byte PAGE_MODE_CMD[] = new byte[]{27, 33, 0x00};
                byte[] format = new byte[]{27, 33, 0};
                format[2] = ((byte) (0x8 | PAGE_MODE_CMD[2]));
                outputStream.write(format);
                // The text is encoded with the platform default charset before it is written.
                outputStream.write(s.getBytes(), 0, s.getBytes().length);
            }
            else if (mode == 0) { // 0 normal
                byte[] format = new byte[]{27, 33, 0};
                outputStream.write(format);
                outputStream.write(s.getBytes(), 0, s.getBytes().length);
            }
            else{ // 2 double height
                // Bit 0x10 of the mode byte selects double-height characters.
                byte[] format = new byte[]{27, 33, 0x10};
                outputStream.write(format);
                outputStream.write(s.getBytes(), 0, s.getBytes().length);
            }
        } catch (Exception ignored) {

        }
    }
    /**
     * The payment to print. The print button sets it, and the print task reads its total, date,
     * type and id.
     */
    Operation operation;
    /**
     * Prints one payment receipt in the background: it connects, then writes the header, the
     * amount, the balance before the payment and the current balance.
     */
    class print extends AsyncTask< Void, Void , Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing is done after printing, so the UI gives no completion or failure notice.
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The printer is connected here, off the UI thread, since connect() blocks.
            InitPrinter();
            // Company header lines come from preferences, and any empty value is left off the
            // receipt.
            SharedPreferences pref = getSharedPreferences("app", MODE_PRIVATE);
            String address = pref.getString("ent_add", "");
            String phone = pref.getString("ent_phone", "");
            String ent = pref.getString("ent_name", "");
            String type = pref.getString("ent_type", "");


            // The name prints in bold. Type, address and phone print normal, and the address is
            // followed by two blank lines.
            IntentPrint("\n", 0);
            if (!TextUtils.isEmpty(ent)) {
                IntentPrint(ent+" \n", 1);
            }
            if (!TextUtils.isEmpty(type)) {
                IntentPrint(type+" \n", 0);
            }

            if (!TextUtils.isEmpty(address)) {
                IntentPrint(address+" \n \n \n", 0);
            }
            if (!TextUtils.isEmpty(phone)) {
                IntentPrint(phone+" \n", 0);
            }
            // The receipt title is printed in double height.
            IntentPrint("             RECU DE VERSEMENT  \n ", 2);
            IntentPrint("\n", 0);
            IntentPrint("Client : "+client.getName()+" \n", 0);
            IntentPrint("Date : "+operation.getDate()+" \n", 0);
            IntentPrint("------------------------------------------- \n", 1);
            // The amount uses the two-decimal rule with "DA" appended. A positive fractional part
            // is cut to two digits or padded, and otherwise the int branch prints ".00".
            if(operation.total % 1 > 0)
            {
                String num = operation.total+"";
                String str = num.substring(num.indexOf('.') + 1);
                if (str.length() > 2)
                    IntentPrint("   Montant : "+num.substring(0, num.indexOf('.') + 3) + " DA \n ", 1);
                else if(str.length() == 2)
                    IntentPrint("   Montant : "+num + " DA \n ", 1);
                else
                    IntentPrint("   Montant : "+num + "0 DA \n ", 1);
            }
            else
            {
                int num = (int) operation.total;
                IntentPrint("   Montant : "+num + ".00 DA \n ", 1);

            }
            // The client and operations are read fresh by id, and these locals shadow the activity
            // fields, so the balances reflect the database at print time.
            Client client = databaseManager.getClient(id);
            ArrayList<Operation> operations = databaseManager.getClientOperations(id);
            // Rebuilds the balance from before this versement: it is added back to the current
            // solde, and the client's other operations are left as they are. For example, a solde
            // of 400 with this 100 versement gives 500 as the old balance.
            float total_snap = client.getSolde();
            // Only the entry whose type and id both match the printed payment changes the total.
            // If that payment is no longer in the list, the old balance equals the current one.
            for (int i = operations.size() - 1; i >= 0; i--) {
                if(operations.get(i).type != operation.type || operations.get(i).id != operation.id)
                    continue;
                if(operations.get(i).type == 0)
                    total_snap += operations.get(i).total;
                else
                    total_snap -= operations.get(i).total;
            }
            // Prints the rebuilt previous balance in bold with the same two-decimal rules.
            if(total_snap % 1 != 0)
            {
                String num = total_snap+"";
                String str = num.substring(num.indexOf('.') + 1);
                if (str.length() > 2)
                    IntentPrint("\n   Ancien solde : "+num.substring(0, num.indexOf('.') + 3) + " DA \n ", 1);
                else if(str.length() == 2)
                    IntentPrint("\n   Ancien solde : "+num + " DA \n ", 1);
                else
                    IntentPrint("\n   Ancien solde : "+num + "0 DA \n ", 1);
            }
            else
            {
                int num = (int) total_snap;
                IntentPrint("\n   Ancien solde : "+num + ".00 DA \n ", 1);
            }

            // The current balance is the stored solde, which already includes this payment.
            if(client.getSolde() % 1 != 0)
            {
                String num = client.getSolde()+"";
                String str = num.substring(num.indexOf('.') + 1);
                if (str.length() > 2)
                    IntentPrint("\n   Solde actuel : "+num.substring(0, num.indexOf('.') + 3) + " DA \n ", 1);
                else if(str.length() == 2)
                    IntentPrint("\n   Solde actuel : "+num + " DA \n ", 1);
                else
                    IntentPrint("\n   Solde actuel : "+num + "0 DA \n ", 1);
            }
            else
            {
                int num = (int) client.getSolde();
                IntentPrint("\n   Solde actuel : "+num + ".00 DA \n ", 1);
            }
            // Ends with a footer and blank lines so the paper can be torn below the text.
            IntentPrint(" \n                www.vendor.example \n \n \n \n ", 0);
            // Void tasks must return null.
            return null;
        }
    }
}
