/*
 * Edits a stored bon for one client. The activity loads the bon's lines from DatabaseManager and
 * keeps a bon total with the best matching remise. The user can add articles from the client's
 * tarif list, delete lines, change quantities in colis and units, and override a line's price. The
 * articles list and the local codes list are shared by every dialog and listener and must stay in
 * step, one code per line. update_total_bon writes somme, rm, rm_value and colis into fields that
 * store reads later. Saving runs save then store: they give back the old stock and solde, write
 * the new bon under the same code and open ViewActivity.
 */
package com.qualerio.livreur;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EditActivity extends AppCompatActivity {


    /**
     * Gross bon total, the sum of qav times each line's price before any remise. It is written
     * only at the end of update_total_bon.
     */
    float somme2 = 0;
    /**
     * Money taken off by the remise, summed over the articles that receive it. update_total_bon
     * resets it to 0 on each run, and store passes it to insertBon with rm.
     */
    float rm_value = 0;
    /**
     * Client name, client code and the stored bon's total as text, all taken from the starting
     * intent or the saved state. save subtracts value from the client solde, so it must parse as a
     * float.
     */
    String name ,id ,value;
    /**
     * The client's type_client. Wherever a line price is read, "Tarif [1]" picks price, "Tarif
     * [2]" picks price2 and any other text picks price3.
     */
    String type ="";
    /**
     * Net total after the remise. store saves it in the new bon, adds it to the client solde and
     * passes it to ViewActivity as value.
     */
    float somme = 0 ;
    /**
     * Colis count left by the last remise update_total_bon tried.
     */
    float colis = 0;
    /**
     * Remise percentage chosen by update_total_bon, 0 when no remise fits.
     */
    float rm = 0;
    /**
     * Shows the gross total, struck through while a remise applies.
     */
    TextView somme_view;
    ListView  list ;
    /**
     * Adapter of the bon list. It is replaced by a new one after each change and stays null until
     * the first such rebuild, since onCreate sets a local adapter.
     */
    ProductAdapterVent productAdapter ;

    /**
     * Adapter of the add dialog's article list, replaced on each search change.
     */
    ArticleAdapter articleAdapter ;
    /**
     * Remises for the client's type_client, loaded once in onCreate and scanned from the end by
     * update_total_bon.
     */
    ArrayList<Remise> remises ;
    /**
     * Filtered copy of the add dialog's tarif list. While search text is present, click positions
     * index into it.
     */
    ArrayList<Article> articlesForSearch ;
    /**
     * Lines of the bon being edited. Added tarif articles go in as the same objects the dialog
     * shows. Quantities, prices and flags are changed on these objects directly.
     */
    ArrayList<Article> articles ;
    /**
     * The bon's code, "-1" when the activity was started without extras.
     */
    String bon_id ;
    /**
     * Reads the intent or saved state, then loads the client, its remises and the bon lines, and
     * wires the save, add, delete and line-edit handlers. The views that update_total_bon writes
     * must be found before its first call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vent);

        Button add = findViewById(R.id.add);
        // On recreation the four values come back from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                this.name= null;
                this.bon_id="-1";
                this.value=null;
                this.id=null;
            } else {
                this.name = extras.getString("name");
                this.bon_id= extras.getString("bon_id");
                this.value=extras.getString("value");
                this.id = extras.getString("client_id");
            }
        } else {
            this.name = (String) savedInstanceState.getSerializable("name");
            this.id = (String) savedInstanceState.getSerializable("client_id");
            this.bon_id= (String)savedInstanceState.getSerializable("bon_id");
            this.value=(String)savedInstanceState.getSerializable("value");
        }
        System.out.println(value+"---------------------");
        DatabaseManager databaseManager = new DatabaseManager(this) ;
        // The client's type_client sets both the price column (type) and which remises are loaded.
        Client client = databaseManager.getClient(this.id);
        this.type = client.type_client;
        remises = databaseManager.getRemises(client.type_client);

        // Saving is refused while the bon is empty or any line has a qav of 0; otherwise save
        // replaces the stored bon.
        findViewById(R.id.save_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client is read again at click time; when none is found, the click does
                // nothing.
                Client client = databaseManager.getClient(EditActivity.this.id);
                if(client !=null){
                    if(EditActivity.this.articles.size()==0){
                        Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.no_article),Snackbar.LENGTH_LONG).show();
                        return ;
                    }
                    // Every line gets its bg flag set or cleared, so a line fixed since an earlier
                    // refused save loses its mark.
                    int i=EditActivity.this.articles.size()-1;
                    boolean prod_rupure =false;
                    while (i>=0){
                        if(EditActivity.this.articles.get(i).qav ==0 ){
                            EditActivity.this.articles.get(i).bg =true;
                            prod_rupure =true;
                        }else {
                            EditActivity.this.articles.get(i).bg =false;
                        }
                        --i;
                    }
                    if (prod_rupure){

                        // A new adapter makes the list redraw with the bg marks, and the save
                        // stops here.
                        EditActivity.this.productAdapter = new ProductAdapterVent(EditActivity.this.articles, EditActivity.this);
                        EditActivity.this.productAdapter.client_type=client.type_client;
                        EditActivity.this.list.setAdapter(EditActivity.this.productAdapter);
                        Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.article_sans_quantity),Snackbar.LENGTH_LONG).show();
                        return ;
                    }
                    save(databaseManager, client);
                }
            }
        });
        // somme_view must be set before update_total_bon runs below, because that method writes
        // the total into it.
        this.somme_view = findViewById(R.id.total_bon);
        changeColor();



        // Codes of the articles now in the bon. It hides them from the add dialog and keeps the
        // dialog from adding a code twice. The add dialog and the delete handler change it
        // together with articles.
        ArrayList<String> codes = new ArrayList<>();

        ((TextView)findViewById(R.id.name_v)).setText(this.name);

       // The lines are loaded by the bon code, which is "-1" when there were no extras.
       articles = databaseManager.getBonArticles(this.bon_id+"");
        // This first total uses the prices read with the bon lines, before the loop below copies
        // in the article table's prices.
        update_total_bon();

       list  = findViewById(R.id.list);


        // A local adapter is set first; the productAdapter field is only filled by later rebuilds.
        ProductAdapterVent vent = new ProductAdapterVent(articles,this);
        vent.client_type=client.type_client;
        list.setAdapter(vent);
        // Each line's stock becomes stored stock plus the quantity this bon already holds, so the
        // plus buttons may reuse that quantity. Example: stock 10 with 4 in the bon allows up to
        // 14. nuc and the tarif prices are taken from the article table.
        int i = articles.size()-1;
        while (i>=0){
            Article article = databaseManager.getArticle(articles.get(i).code);
            articles.get(i).stock = article.stock+articles.get(i).qav ;
            articles.get(i).nuc= article.nuc;
            // The tarif prices too, which a line falls back to when its set price is removed.
            articles.get(i).price = article.price;
            articles.get(i).price2 = article.price2;
            articles.get(i).price3 = article.price3;
            // Each loaded code goes into codes, so the add dialog leaves that article out.
            codes.add(articles.get(i).getCode());
            --i;

        }



        // Opens a full-screen dialog of the articles for the client's tarif, minus those already
        // in the bon. Taps choose or unchoose articles, and its save button shows the changed bon
        // list.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final Dialog liste  = new Dialog(EditActivity.this);
                liste.setContentView(R.layout.list_article_vent);
                liste.show();
                // setLayout comes after show, so the window takes the full screen size.
                liste.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                final ListView content = liste.findViewById(R.id.list);
                Button save  = liste.findViewById(R.id.save);
                final ArrayList<Article> tarifArticles = databaseManager.getAllArticlesTarif(client.type_client);

                // Walks from the end, so remove(j) only shifts entries already checked.
                int j = tarifArticles.size()-1;
                while (j>=0)
                {
                    System.out.println(tarifArticles.get(j).toString());
                    if (codes.contains(tarifArticles.get(j).getCode()))
                    {
                        tarifArticles.remove(j);
                    }
                    --j;
                }

                TextInputEditText search_field = liste.findViewById(R.id.search);

                // On each text change the list is rebuilt from tarifArticles. Empty text shows the
                // whole list; other text keeps articles whose designation or reference contains
                // it, ignoring case. Example: "ab" keeps a designation "Tabac".
                search_field.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // ArrayList.clone is a shallow copy, so articlesForSearch holds the same
                        // Article objects. A choice set through the filtered list also shows in
                        // tarifArticles.
                        EditActivity.this.articlesForSearch =  (ArrayList<Article>) tarifArticles.clone();

                        if(TextUtils.isEmpty(s.toString())){
                            EditActivity.this.articleAdapter= new ArticleAdapter(tarifArticles,EditActivity.this);
                            EditActivity.this.articleAdapter.type_client = EditActivity.this.type;
                            content.setAdapter(EditActivity.this.articleAdapter);
                        }
                        else
                        {

                            // Removal from the end keeps the lower indices valid while the loop
                            // goes on.
                            int  i=EditActivity.this.articlesForSearch.size()-1;
                            while (i>=0){
                                if(!EditActivity.this.articlesForSearch.get(i).getDesignation().toLowerCase().contains(s.toString().toLowerCase())){

                                    if(!EditActivity.this.articlesForSearch.get(i).getReference().toLowerCase().contains(s.toString().toLowerCase()))
                                        EditActivity.this.articlesForSearch.remove(i);
                                }


                                --i;

                            }
                            EditActivity.this.articleAdapter = new ArticleAdapter(EditActivity.this.articlesForSearch,EditActivity.this);
                            EditActivity.this.articleAdapter.type_client = EditActivity.this.type;
                            content.setAdapter(EditActivity.this.articleAdapter);

                        }


                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                   // Before any typing, the dialog shows the whole tarif list with the client's
                   // type.
                   EditActivity.this.articleAdapter= new ArticleAdapter(tarifArticles,EditActivity.this);
                    EditActivity.this.articleAdapter.type_client = EditActivity.this.type;
                content.setAdapter(EditActivity.this.articleAdapter);

                // A tap toggles an article in the bon. Position indexes tarifArticles when the
                // search field is empty and articlesForSearch otherwise, matching the adapter the
                // watcher set.
                content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        TextInputEditText search_field = liste.findViewById(R.id.search);
                        if (TextUtils.isEmpty(search_field.getText())) {
                            // Unchoosing clears choice, drops the code and removes the bon line
                            // with the same code, found by scanning from the end. The return
                            // leaves the handler as soon as that line is removed.
                            if (tarifArticles.get(position).choice) {
                                tarifArticles.get(position).choice = false;
                                view.setAlpha(1f);
                                codes.remove(tarifArticles.get(position).code);
                                int x = articles.size() - 1;
                                while (x >= 0) {


                                    if (articles.get(x).getCode().equals(tarifArticles.get(position).getCode())) {
                                        articles.remove(x);

                                        return;
                                    }

                                    --x;
                                }
                            } else {
                                // Choosing adds the article object itself to the bon. The codes
                                // check stops a second line for the same code, and the faded view
                                // marks the article as chosen.
                                tarifArticles.get(position).choice = true;

                                if (!codes.contains(tarifArticles.get(position).getCode())) {
                                    articles.add(tarifArticles.get(position));
                                    codes.add(tarifArticles.get(position).getCode());
                                    view.setAlpha(0.1f);

                                }
                            }
                        } else {
                            // The same toggle, applied to the filtered list.
                            if (EditActivity.this.articlesForSearch.get(position).choice) {
                                EditActivity.this.articlesForSearch.get(position).choice = false;
                                view.setAlpha(1f);
                                codes.remove(EditActivity.this.articlesForSearch.get(position).code);
                                int x = articles.size() - 1;
                                while (x >= 0) {


                                    if (articles.get(x).getCode().equals(EditActivity.this.articlesForSearch.get(position).getCode())) {
                                        articles.remove(x);

                                        return;
                                    }

                                    --x;
                                }
                            } else {

                                    // The article is refused when its tarif is neither this
                                    // client's type, nor empty (offered for every tarif), nor the
                                    // text "null".
                                    if((!EditActivity.this.articlesForSearch.get(position).tarif.equals(client.type_client))&&(!EditActivity.this.articlesForSearch.get(position).tarif.isEmpty())&&(!EditActivity.this.articlesForSearch.get(position).tarif.equals("null"))){
                                        // A refused article keeps choice false and the bon is left
                                        // unchanged.
                                        Snackbar.make(findViewById(android.R.id.content), "Cet article est non disponible pour ce type de client", Snackbar.LENGTH_LONG).show();

                                    }else {
                                        EditActivity.this.articlesForSearch.get(position).choice = true;

                                        if (!codes.contains(EditActivity.this.articlesForSearch.get(position).getCode())) {
                                            articles.add(EditActivity.this.articlesForSearch.get(position));
                                            codes.add(EditActivity.this.articlesForSearch.get(position).getCode());
                                            view.setAlpha(0.1f);
                                        }
                                    }
                            }
                        }


                    }
                });


                // Shows the changed articles list in the bon list and closes the dialog.
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        productAdapter = new ProductAdapterVent(articles,EditActivity.this);
                        productAdapter.client_type=client.type_client;
                        list.setAdapter(productAdapter);
                        liste.dismiss();
                    }
                });


            }
        });

        // A long press asks for confirmation, then removes the line and recomputes the total.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
                builder.setTitle(getResources().getString(R.string.sure));
                builder.setMessage(getResources().getString(R.string.delete))
                        .setCancelable(false)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The code is removed first, while position still points to the
                                // line being deleted.
                                codes.remove(EditActivity.this.articles.get(position).getCode());
                                EditActivity.this.articles.remove(position);
                                productAdapter = new ProductAdapterVent(EditActivity.this.articles,EditActivity.this);
                                productAdapter.client_type=client.type_client;
                                list.setAdapter(productAdapter);
                                update_total_bon();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
                // getButton is read after show, when the buttons exist; both get the same red
                // text.
                Button pbutton= alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(Color.parseColor("#ed1800"));
                pbutton.setTextColor(Color.parseColor("#ed1800"));

                return true;
            }
        });

        // A tap opens the line dialog. It shows the price, qav split into colis and units, the
        // line cost and the stock left, and lets the plus and minus buttons change qav and the
        // price be overridden. OK writes the result into the bon list and total.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                final Dialog dialog = new Dialog(EditActivity.this);
                dialog.setCancelable(false);


                dialog.setContentView(R.layout.vent_dialog);
                TextView name  = dialog.findViewById(R.id.name);
                final TextView price = dialog.findViewById(R.id.price);
                final TextView new_price = dialog.findViewById(R.id.new_price);
                final TextView new_price_da = dialog.findViewById(R.id.new_price_da);
                final TextView code = dialog.findViewById(R.id.code);
                final TextView nuc = dialog.findViewById(R.id.nuc);
                final TextView colisage = dialog.findViewById(R.id.colisage);
                final TextView unity = dialog.findViewById(R.id.unity);
                final TextView quantity = dialog.findViewById(R.id.quantity);
                final ImageView plus_colisage = dialog.findViewById(R.id.plus_colisage);
                final ImageView plus_unity = dialog.findViewById(R.id.plus_unity);
                final ImageView moin_colisage = dialog.findViewById(R.id.moin_colisage);
                final ImageView moin_unity = dialog.findViewById(R.id.moin_unity);
                final TextView nb_unity = dialog.findViewById(R.id.nb_unity);
                final TextView nb_colisage = dialog.findViewById(R.id.nb_colisage);
                final TextView quantity_total = dialog.findViewById(R.id.quantity_total);
                final TextView cost = dialog.findViewById(R.id.cost);

                LinearLayout nuc_layout = dialog.findViewById(R.id.nuc_layout);
                LinearLayout colisage_t = dialog.findViewById(R.id.colisage_t);


               name.setText(articles.get(position).getDesignation());

                LinearLayout nb_colisage_layout = dialog.findViewById(R.id.nb_colisage_layout);



                // Tapping the price opens a dialog to set a price for this line only. Empty input
                // removes the set price.
                price.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Dialog d = new Dialog(EditActivity.this);
                        d.setContentView(R.layout.change_price);
                        d.setCancelable(false);
                        d.show();
                        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView old_price = d.findViewById(R.id.old_price);
                        float old_price_value;
                        // The old price follows the client's tarif: price, price2, or price3 for
                        // any other type.
                        if(type.equals("Tarif [1]")){
                            old_price_value = articles.get(position).getPrice();
                        }else if (type.equals("Tarif [2]")){
                            old_price_value = articles.get(position).price2;
                        }else {
                            old_price_value = articles.get(position).price3;
                        }
                        // Amounts are shown with two decimals by cutting the float's text, not by
                        // rounding: 12.345 gives "12.34", 12.5 gives "12.50" and 12.0 gives
                        // "12.00". Every amount below uses the same formatting.
                        if((old_price_value %1)>0){
                            String price = old_price_value+"";
                            String stringToParse = price.substring(price.indexOf('.')+1);
                            if(stringToParse.length()>2){
                                price = price.substring(0,price.indexOf('.')+3);
                                old_price.setText(price+" ");
                            }else if(stringToParse.length()==2){
                                old_price.setText(price+" ");
                            }else {
                                old_price.setText(price+"0 ");
                            }
                        }else {
                            old_price.setText((int) old_price_value+".00 ");
                        }

                        final TextInputEditText valeur = d.findViewById(R.id.valeur);
                        Button exit = d.findViewById(R.id.exit);
                        Button change = d.findViewById(R.id.change);

                        exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                            }
                        });

                        change.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The text is trimmed, so blank input counts as empty.
                                String v_text = valeur.getText().toString().trim();
                                if(TextUtils.isEmpty(v_text)){
                                    // With no price given, the line goes back to its tarif price,
                                    // the cost is recomputed as qav times the old price and the
                                    // strike-through is removed.
                                    articles.get(position).price_change=false;
                                    articles.get(position).new_price =0;

                                    new_price_da.setVisibility(View.INVISIBLE);
                                    new_price.setVisibility(View.INVISIBLE);
                                    if (((articles.get(position).qav*old_price_value) %1)>0){

                                        String value = (articles.get(position).qav*old_price_value)+"";
                                        String stringToParse = value.substring(value.indexOf('.')+1);
                                        if(stringToParse.length()>2){
                                            value = value.substring(0,value.indexOf('.')+3);
                                            cost.setText(value+" ");
                                        }else if(stringToParse.length()==2){
                                            cost.setText(value+" ");
                                        }else {
                                            cost.setText(value+"0 ");
                                        }
                                    }else {
                                        cost.setText(((int)(articles.get(position).qav*old_price_value))+".00 ");
                                    }


                                    // Only the strike-through flag is cleared; other paint flags
                                    // stay.
                                    price.setPaintFlags(price.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                                }else {
                                    // Setting the flags this way leaves strike-through as the only
                                    // flag.
                                    price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    new_price_da.setVisibility(View.VISIBLE);
                                    new_price.setVisibility(View.VISIBLE);
                                    // Float.parseFloat throws NumberFormatException for text that
                                    // is not a number.
                                    float new_price_value = Float.parseFloat(v_text);
                                    if((new_price_value %1)>0){
                                        String price = new_price_value+"";
                                        String stringToParse = price.substring(price.indexOf('.')+1);
                                        if(stringToParse.length()>2){
                                            price = price.substring(0,price.indexOf('.')+3);
                                            new_price.setText(price+" ");
                                        }else if(stringToParse.length()==2){
                                            new_price.setText(price+" ");
                                        }else {
                                            new_price.setText(price+"0 ");
                                        }
                                    }else {
                                        new_price.setText((int)new_price_value+".00 ");
                                    }



                                    articles.get(position).price_change = true ;
                                    articles.get(position).new_price = Float.parseFloat(v_text);
                                    float value;
                                    // price_change was set just above, so value is always qav
                                    // times new_price here.
                                    if(articles.get(position).price_change){
                                         value = (articles.get(position).qav*articles.get(position).new_price);
                                    }else{
                                         value = (articles.get(position).qav*articles.get(position).price);
                                    }
                                    if ((value %1)>0){
                                        String value_ = value+"";
                                        String stringToParse = value_.substring(value_.indexOf('.')+1);
                                        if(stringToParse.length()>2){
                                            value_ = value_.substring(0,value_.indexOf('.')+3);
                                            cost.setText(value_+" ");
                                        }else if(stringToParse.length()==2){
                                            cost.setText(value_+" ");
                                        }else {
                                            cost.setText(value_+"0 ");
                                        }
                                    }else {
                                        cost.setText(((int)value)+".00 ");
                                    }

                                }
                                // The bon total is not recomputed here; it follows when OK runs
                                // update_total_bon.
                                d.dismiss();
                            }
                        });
                    }
                });


                // With nuc above 1, qav is shown as whole colis plus leftover units: qav 25 with
                // nuc 12 gives 2 colis and 1 unit. Otherwise all of qav shows as units.
                if(articles.get(position).getNuc()>1){
                    int colis = articles.get(position).qav / articles.get(position).getNuc();

                   int  restant = articles.get(position).qav % articles.get(position).getNuc();
                   nb_colisage.setText(" "+colis);
                   nb_unity.setText(" "+restant);
                }else {
                    nb_unity.setText(" "+articles.get(position).qav);
                }


                // qav and the price were already changed on the line object. OK only sets bg
                // (marked when qav is 0), rebuilds the list and recomputes the total.
                Button ok = dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if(articles.get(position).qav > 0){
                            articles.get(position).bg = false ;
                        }else {
                            articles.get(position).bg = true;
                        }
                        dialog.dismiss();
                        productAdapter = new ProductAdapterVent(articles,EditActivity.this);
                        productAdapter.client_type=type;
                        list.setAdapter(EditActivity.this.productAdapter);
                        update_total_bon();
                    }
                });


                code.setText("#"+articles.get(position).getCode());

                quantity_total.setText(" "+articles.get(position).qav+" ");

                // The line cost uses the set price when price_change is on, else the tarif column.
                float total_cost;
                if(articles.get(position).price_change){
                    total_cost = articles.get(position).qav*articles.get(position).new_price;
                }else if(type.equals("Tarif [1]")){
                    total_cost = articles.get(position).qav*articles.get(position).price;
                }else if (type.equals("Tarif [2]")){
                    total_cost = articles.get(position).qav*articles.get(position).price2;
                }else {
                    total_cost = articles.get(position).qav*articles.get(position).price3;
                }

                // Cost is cut to two decimals as described above.
                if ((total_cost %1)>0){
                    String value = total_cost+"";
                    String stringToParse = value.substring(value.indexOf('.')+1);
                    if(stringToParse.length()>2){
                        value = value.substring(0,value.indexOf('.')+3);
                        cost.setText(value+" ");
                    }else if(stringToParse.length()==2){
                        cost.setText(value+" ");
                    }else {
                        cost.setText(value+"0 ");
                    }
                }else {
                    cost.setText(((int)total_cost)+".00 ");
                }



                         // Adds one unit while at least 1 is left in stock, then refreshes the
                         // colis and unit split, the quantity, the cost and the stock left. The
                         // stock here already includes the bon's earlier quantity.
                         plus_unity.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(articles.get(position).getStock()-articles.get(position).qav>=1){
                            articles.get(position).qav =   articles.get(position).qav+1;
                            // A nuc of 0 counts as 1 here; below 2 only the units show.
                            int colis = articles.get(position).qav / Math.max(1, articles.get(position).getNuc());

                            int restant = articles.get(position).qav % Math.max(1, articles.get(position).getNuc());
                            nb_colisage.setText(" "+colis);
                            // With nuc under 2 there are no colis to show, so the unit count is
                            // the whole qav.
                            if(articles.get(position).getNuc()<2){
                                nb_unity.setText(" "+articles.get(position).qav);
                            }else {
                                nb_unity.setText(" "+restant);
                            }

                            quantity_total.setText(" "+articles.get(position).qav+" ");
                            float total_cost;
                            if(articles.get(position).price_change){
                                total_cost = articles.get(position).qav*articles.get(position).new_price;
                            }else if(type.equals("Tarif [1]")){
                                total_cost = articles.get(position).qav*articles.get(position).price;
                            }else if (type.equals("Tarif [2]")){
                                total_cost = articles.get(position).qav*articles.get(position).price2;
                            }else {
                                total_cost = articles.get(position).qav*articles.get(position).price3;
                            }

                            if ((total_cost %1)>0){
                                String value = total_cost+"";
                                String stringToParse = value.substring(value.indexOf('.')+1);
                                if(stringToParse.length()>2){
                                    value = value.substring(0,value.indexOf('.')+3);
                                    cost.setText(value+" ");
                                }else if(stringToParse.length()==2){
                                    cost.setText(value+" ");
                                }else {
                                    cost.setText(value+"0 ");
                                }
                            }else {
                                cost.setText(((int)total_cost)+".00 ");
                            }


                            // Stock left is shown as colis and units: stock 14, qav 5 and nuc 4
                            // leave 9, shown as 2 colis and 1 unit.
                            if(articles.get(position).getNuc()>1){
                                int stock_colisage = (articles.get(position).getStock()-articles.get(position).qav) / articles.get(position).getNuc();

                                int stock_unity = (articles.get(position).getStock()-articles.get(position).qav) % articles.get(position).getNuc();


                                unity.setText(" "+stock_unity+" ");
                                colisage.setText(" "+stock_colisage+" ");
                                nuc.setText(" "+articles.get(position).getNuc());
                            }

                            // Stock left in units is stock minus qav.
                            quantity.setText(" "+(articles.get(position).getStock()-articles.get(position).qav));


                        }

                    }

                }));




                // Adds a whole colis (nuc units) only while stock still covers it. Stock 14, qav 5
                // and nuc 4 allow it, giving qav 9; stock 8 would not.
                plus_colisage.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(articles.get(position).getStock()>=articles.get(position).qav+articles.get(position).getNuc()){
                            articles.get(position).qav =   articles.get(position).qav+articles.get(position).getNuc();

                            // Adding nuc leaves the leftover units unchanged, so only the colis
                            // count grows.
                            int colis = articles.get(position).qav / articles.get(position).getNuc();

                            int restant = articles.get(position).qav % articles.get(position).getNuc();
                            nb_colisage.setText(" "+colis);
                            nb_unity.setText(" "+restant);
                            quantity_total.setText(" "+articles.get(position).qav+" ");

                            float total_cost;
                            if(articles.get(position).price_change){
                                total_cost = articles.get(position).qav*articles.get(position).new_price;
                            }else if(type.equals("Tarif [1]")){
                                total_cost = articles.get(position).qav*articles.get(position).price;
                            }else if (type.equals("Tarif [2]")){
                                total_cost = articles.get(position).qav*articles.get(position).price2;
                            }else {
                                total_cost = articles.get(position).qav*articles.get(position).price3;
                            }

                            if ((total_cost %1)>0){
                                String value = total_cost+"";
                                String stringToParse = value.substring(value.indexOf('.')+1);
                                if(stringToParse.length()>2){
                                    value = value.substring(0,value.indexOf('.')+3);
                                    cost.setText(value+" ");
                                }else if(stringToParse.length()==2){
                                    cost.setText(value+" ");
                                }else {
                                    cost.setText(value+"0 ");
                                }
                            }else {
                                cost.setText(((int)total_cost)+".00 ");
                            }




                            if(articles.get(position).getNuc()>1){
                                int stock_colisage = (articles.get(position).getStock()-articles.get(position).qav) / articles.get(position).getNuc();

                                int stock_unity = (articles.get(position).getStock()-articles.get(position).qav) % articles.get(position).getNuc();


                                unity.setText(" "+stock_unity+" ");
                                colisage.setText(" "+stock_colisage+" ");
                                nuc.setText(" "+articles.get(position).getNuc());
                            }


                            quantity.setText(" "+(articles.get(position).getStock()-articles.get(position).qav));
                        }

                    }

                }));




                // Takes a whole colis off only when qav holds at least nuc units, so qav stays at
                // 0 or above.
                moin_colisage.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(articles.get(position).qav>=articles.get(position).getNuc()){
                            articles.get(position).qav =   articles.get(position).qav-articles.get(position).getNuc();
                            int colis = articles.get(position).qav / articles.get(position).getNuc();

                            int restant = articles.get(position).qav % articles.get(position).getNuc();
                            nb_colisage.setText(" "+colis);
                            nb_unity.setText(" "+restant);

                            quantity_total.setText(" "+articles.get(position).qav +" ");

                            float total_cost;
                            if(articles.get(position).price_change){
                                total_cost = articles.get(position).qav*articles.get(position).new_price;
                            }else if(type.equals("Tarif [1]")){
                                total_cost = articles.get(position).qav*articles.get(position).price;
                            }else if (type.equals("Tarif [2]")){
                                total_cost = articles.get(position).qav*articles.get(position).price2;
                            }else {
                                total_cost = articles.get(position).qav*articles.get(position).price3;
                            }

                            if ((total_cost %1)>0){
                                String value = total_cost+"";
                                String stringToParse = value.substring(value.indexOf('.')+1);
                                if(stringToParse.length()>2){
                                    value = value.substring(0,value.indexOf('.')+3);
                                    cost.setText(value+" ");
                                }else if(stringToParse.length()==2){
                                    cost.setText(value+" ");
                                }else {
                                    cost.setText(value+"0 ");
                                }
                            }else {
                                cost.setText(((int)total_cost)+".00 ");
                            }


                            if(articles.get(position).getNuc()>1){
                                int stock_colisage = (articles.get(position).getStock()-articles.get(position).qav) / articles.get(position).getNuc();

                                int stock_unity = (articles.get(position).getStock()-articles.get(position).qav) % articles.get(position).getNuc();


                                unity.setText(" "+stock_unity+" ");
                                colisage.setText(" "+stock_colisage+" ");
                                nuc.setText(" "+articles.get(position).getNuc());
                            }
                            quantity.setText(" "+(articles.get(position).getStock()-articles.get(position).qav));


                        }
                    }
                }));



                // Takes one unit off while qav is at least 1, so qav never goes negative.
                moin_unity.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(articles.get(position).qav>=1){
                            articles.get(position).qav =   articles.get(position).qav-1;
                            int colis = articles.get(position).qav / Math.max(1, articles.get(position).getNuc());

                            int restant = articles.get(position).qav % Math.max(1, articles.get(position).getNuc());
                            nb_colisage.setText(" "+colis);
                            if(articles.get(position).getNuc()<2){
                                nb_unity.setText(" "+articles.get(position).qav);
                            }else {
                                nb_unity.setText(" "+restant);
                            }

                            quantity_total.setText(" "+articles.get(position).qav+" ");

                            float total_cost;
                            if(articles.get(position).price_change){
                                total_cost = articles.get(position).qav*articles.get(position).new_price;
                            }else if(type.equals("Tarif [1]")){
                                total_cost = articles.get(position).qav*articles.get(position).price;
                            }else if (type.equals("Tarif [2]")){
                                total_cost = articles.get(position).qav*articles.get(position).price2;
                            }else {
                                total_cost = articles.get(position).qav*articles.get(position).price3;
                            }

                            if ((total_cost %1)>0){
                                String value = total_cost+"";
                                String stringToParse = value.substring(value.indexOf('.')+1);
                                if(stringToParse.length()>2){
                                    value = value.substring(0,value.indexOf('.')+3);
                                    cost.setText(value+" ");
                                }else if(stringToParse.length()==2){
                                    cost.setText(value+" ");
                                }else {
                                    cost.setText(value+"0 ");
                                }
                            }else {
                                cost.setText(((int)total_cost)+".00 ");
                            }




                            if(articles.get(position).getNuc()>1){
                                int stock_colisage = (articles.get(position).getStock()-articles.get(position).qav) / articles.get(position).getNuc();

                                int stock_unity = (articles.get(position).getStock()-articles.get(position).qav) % articles.get(position).getNuc();


                                unity.setText(" "+stock_unity+" ");
                                colisage.setText(" "+stock_colisage+" ");
                                nuc.setText(" "+articles.get(position).getNuc());
                            }

                            quantity.setText(" "+(articles.get(position).getStock()-articles.get(position).qav));


                        }
                    }
                }));

                // Shows the starting stock left. With nuc of 1 or less, the nuc and colis parts of
                // the dialog are hidden.
                if(articles.get(position).getNuc()>1){
                    int stock_colisage = (articles.get(position).getStock()-articles.get(position).qav) / articles.get(position).getNuc();

                    int stock_unity = (articles.get(position).getStock()-articles.get(position).qav) % articles.get(position).getNuc();


                    unity.setText(" "+stock_unity+" ");
                    colisage.setText(" "+stock_colisage+" ");
                    nuc.setText(" "+articles.get(position).getNuc());
                }
                else {

                    nuc_layout.setVisibility(View.GONE);
                    colisage_t.setVisibility(View.GONE);
                    nb_colisage_layout.setVisibility(View.GONE);


                }


                // The base price shown follows the tarif; a set price is shown beside it below.
                float price_value;
                if(type.equals("Tarif [1]")){
                    price_value = articles.get(position).getPrice();
                }else if (type.equals("Tarif [2]")){
                    price_value = articles.get(position).price2;
                }else {
                    price_value = articles.get(position).price3;
                }
                if((price_value %1)>0){
                    String price_ = price_value+"";
                    String stringToParse = price_.substring(price_.indexOf('.')+1);
                    if(stringToParse.length()>2){
                        price_ = price_.substring(0,price_.indexOf('.')+3);
                        price.setText(price_+" ");
                    }else if(stringToParse.length()==2){
                        price.setText(price_+" ");
                    }else {
                        price.setText(price_+"0 ");
                    }
                }else {
                    price.setText((int) price_value+".00 ");
                }
                quantity.setText(" "+(articles.get(position).getStock()-articles.get(position).qav));

                // The set price is shown, with the tarif price struck through, only when
                // price_change is on and qav is above 0.
                if(articles.get(position).price_change&&(articles.get(position).qav>0)) {
                    price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    new_price_da.setVisibility(View.VISIBLE);
                    new_price.setVisibility(View.VISIBLE);
                    float new_price_value = articles.get(position).new_price;
                    if((new_price_value %1)>0){
                        String price_ = new_price_value+"";
                        String stringToParse = price_.substring(price_.indexOf('.')+1);
                        if(stringToParse.length()>2){
                            price_ = price_.substring(0,price_.indexOf('.')+3);
                            new_price.setText(price_+" ");
                        }else if(stringToParse.length()==2){
                            new_price.setText(price_+" ");
                        }else {
                            new_price.setText(price_+"0 ");
                        }
                    }else {
                        new_price.setText((int)new_price_value+".00 ");
                    }
                }

                // The dialog is shown before setLayout, so the full width applies to the live
                // window.
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            }
        });

    }


    /**
     * Replaces the stored bon by the edited one under the same code, in this order: put back the
     * stock held by the stored lines, delete the stored bon, take its old value off the client
     * solde, then store the new bon (store). The stored lines must be read before deleteBon.
     */
    void save(DatabaseManager databaseManager, Client client){
                   // This local list shadows the field and rereads the stored lines. The stock
                   // given back therefore matches what the stored bon took, not the edited
                   // quantities.
                   ArrayList<Article> articles = databaseManager.getBonArticles(bon_id+"");
                    for(int i=articles.size()-1;i>=0;--i){
                        Article article = databaseManager.getArticle(articles.get(i).code);
                        // Stock becomes the current stock plus the stored qav: 6 in stock and 4 in
                        // the bon give 10.
                        databaseManager.updateArticleQuantity(article.getCode(),article.stock+articles.get(i).qav );
                    }

                    // bon_id must parse as an int here.
                    databaseManager.deleteBon(Integer.valueOf(bon_id));
                    System.out.println(value);
                    // The old bon value comes off the solde: solde 500 and value 120 give 380.
                    databaseManager.updateClientSolde(client.getCode(),client.getSolde()- Float.parseFloat(value));
                    // The new bon reuses the same code as the deleted one.
                    store(databaseManager, bon_id);
    }

    /**
     * Stores the bon under the given code with its lines, takes the new quantities out of stock,
     * adds the new total to the solde, then shows the bon in ViewActivity.
     */
    void store(DatabaseManager databaseManager, String code){
                    // The new bon carries the net total somme, the remise percent rm and rm_value
                    // from update_total_bon. It is dated "yyyy-MM-dd HH:mm:ss", as versements are,
                    // and gets the device address from getMacAddress.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // When insertBon returns -1, no lines are written and stock and solde stay as
                    // save left them, but ViewActivity still opens.
                    long bon_id= databaseManager.insertBon((new Operation(1,somme,id,code,format.format(new Date()),name,getMacAddress())),rm,rm_value);
                    if(bon_id!=-1){
                        for(int i=articles.size()-1;i>=0;--i){
                            // Each line's remise flag from update_total_bon is stored as 1 or 0,
                            // with the client's type.
                            if(articles.get(i).remise){
                                databaseManager.insertArticleBon(articles.get(i),code,type,1);
                            }else {
                                databaseManager.insertArticleBon(articles.get(i),code,type,0);
                            }

                            // The stock read back already includes the quantity given back by
                            // save, also for a line deleted and added again. The result is the
                            // restored stock minus the new qav.
                            databaseManager.updateArticleQuantity(articles.get(i).getCode(),databaseManager.getArticle(articles.get(i).getCode()).stock-articles.get(i).qav);
                        }
                        // The client is read again, so its solde already carries save's
                        // subtraction: 380 plus a new somme of 150 gives 530.
                        Client client = databaseManager.getClient(id);
                        databaseManager.updateClientSolde(id,client.solde+somme);
                    }
                    // ViewActivity gets the same extras this activity reads. This activity is
                    // finished, so back does not return to the editor.
                    Intent intent = new Intent(this,ViewActivity.class);
                    intent.putExtra("name",name);
                    // The bon's code is passed as ViewActivity reads it. value now carries the new
                    // net total.
                    intent.putExtra("bon_id",code);
                    intent.putExtra("value",somme+"");
                    intent.putExtra("client_id",id);
                    Date date = Calendar.getInstance().getTime();
                    // The date passed on is the day, yyyy-MM-dd.
                    format = new SimpleDateFormat("yyyy-MM-dd");
                    intent.putExtra("date",format.format(date));
                    startActivity(intent);
                    finish();
    }




    /**
     * Keeps the four intent values for recreation. The edited lines are not kept, because onCreate
     * reloads them from the stored bon.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("name", name);
        outState.putString("client_id", id);
        outState.putString("bon_id", bon_id);
        outState.putString("value", value);
    }

    /**
     * Paints the status bar with R.color.red. The translucent flag is cleared and system bar
     * backgrounds are enabled first, as setStatusBarColor needs.
     */
    void changeColor()
    {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.red));
    }


    /**
     * For each remise, it adds up the colis of the articles that checkifverified2 ties to it. A
     * remise is dropped if checkifverified refuses any of those articles for its own colis, or if
     * the sum falls outside the range. It then sums the gross total, the remise amount and the net
     * total, shows them and copies them into the fields.
     */
    void update_total_bon (){
        DatabaseManager databaseManager = new DatabaseManager(this);
        // The local rm, somme2, somme and colis shadow the fields, which are written only at the
        // end; rm_value below is the field itself.
        int id_remise = 0;
        float rm = 0 ;
        float somme2 =0;
        float somme = 0 ;
        float colis = 0 ;
        System.out.println(remises.toString());
        // Flags left by an earlier computation are cleared first, so only the winning remise's
        // articles carry them.
        for(Article article : articles){
            article.remise=false;
            article.ra=0;
        }
        // take the first remise (from the end) whose colisage range fits the colis of its articles
        for(int i = remises.size()-1;i>=0;--i){
            // colis restarts for each remise. After the loop it holds the winning remise's count,
            // or the count of the last remise tried when none fits, or 0 when there are no
            // remises.
            colis =0 ;
            boolean exists = false;
            for(int j = articles.size()-1;j>=0;--j){

                if(databaseManager.checkifverified2(articles.get(j).getCode(),""+remises.get(i).id)){
                    System.out.println("article dans remise");
                    int article_colis ;
                    // Only whole colis count. With qav 25 and nuc 12, article_colis is 2. With nuc
                    // below 1 the raw qav is used.
                    if(articles.get(j).getNuc()>=1){
                        article_colis = articles.get(j).qav / articles.get(j).getNuc();
                    }else {
                        article_colis  = articles.get(j).qav ;
                    }

                    // One article refused for its colis count rejects the whole remise and stops
                    // the scan of its articles.
                    if(!databaseManager.checkifverified(articles.get(j).getCode(),""+remises.get(i).id,article_colis)){
                        exists =true;
                        break;
                    }
                   colis+= article_colis;
                    // ra and remise mark the article as counted; both are cleared if this remise
                    // is rejected.
                    articles.get(j).ra=1;
                    articles.get(j).remise=true;
                }else {
                    System.out.println("WTF BRUH");
                }
            }


            System.out.println("Colisage : MIN : "+remises.get(i).colisage+" , MAX :"+remises.get(i).colisage_max);
            System.out.println("N colis : "+colis);
            // The remise fits when colis lies in its inclusive colisage..colisage_max range.
            // Example: with range 5..10, 7 colis match and 11 do not. pers becomes rm, and the
            // remise id is kept in id_remise for the per-article checks below.
            if((remises.get(i).colisage <= colis)&&(remises.get(i).colisage_max >= colis)&&(!exists)){
                rm = remises.get(i).pers;
                id_remise = remises.get(i).id;
                break;
            }else {
                // A rejected remise's flags are cleared before the next remise is tried.
                int z = articles.size()-1;
                while (z>=0){
                    articles.get(z).remise =false;
                    articles.get(z).ra=0;
                    --z;
                }
            }

        }

        // Reset here because the loop below only adds to it.
        rm_value = 0 ;
        for(int i = articles.size()-1;i>=0;--i){

            // Worked example: price 100, qav 24, rm 10 and the article accepted make somme2 gain
            // 2400, rm_value 240 and somme 2160. A set price replaces the tarif price in all three
            // sums.
            if(articles.get(i).price_change){
                // The discount applies only when a remise was found and checkifverified accepts
                // this article for remise id_remise with the total colis count. Other articles are
                // summed at full price.
                if((rm>0)&&(databaseManager.checkifverified(articles.get(i).getCode(),""+id_remise,(int)colis))){

                    somme += articles.get(i).new_price*articles.get(i).qav - (articles.get(i).new_price*articles.get(i).qav*rm/100) ;
                    rm_value += (articles.get(i).new_price*articles.get(i).qav*rm/100);
                }else {
                    somme += articles.get(i).new_price*articles.get(i).qav ;
                }
                somme2 += articles.get(i).new_price*articles.get(i).qav;
            }else if(type.equals("Tarif [1]")){

                // The same rule for each tarif column. The order of the two updates in the last
                // branch does not change the sums.
                if((rm>0)&&(databaseManager.checkifverified(articles.get(i).getCode(),""+id_remise,(int)colis))){

                    somme += articles.get(i).price*articles.get(i).qav - (articles.get(i).price*articles.get(i).qav*rm/100) ;
                    rm_value += (articles.get(i).price*articles.get(i).qav*rm/100);
                }else {
                    somme += articles.get(i).price*articles.get(i).qav ;
                }
                somme2 += articles.get(i).price*articles.get(i).qav;
            }else if(type.equals("Tarif [2]")){
                if((rm>0)&&(databaseManager.checkifverified(articles.get(i).getCode(),""+id_remise,(int)colis))){

                    somme += articles.get(i).price2*articles.get(i).qav - (articles.get(i).price2*articles.get(i).qav*rm/100) ;
                    rm_value += (articles.get(i).price2*articles.get(i).qav*rm/100);
                }else {
                    somme += articles.get(i).price2*articles.get(i).qav ;
                }
                somme2 += articles.get(i).price2*articles.get(i).qav;
            }else {
                if((rm>0)&&(databaseManager.checkifverified(articles.get(i).getCode(),""+id_remise,(int)colis))){
                    rm_value += (articles.get(i).price3*articles.get(i).qav*rm/100);
                    somme += articles.get(i).price3*articles.get(i).qav - (articles.get(i).price3*articles.get(i).qav*rm/100) ;
                }else {
                    somme += articles.get(i).price3*articles.get(i).qav ;
                }
                somme2 += articles.get(i).price3*articles.get(i).qav;
            }

        }
        // somme2 is kept whether or not a remise applies.
        this.somme2 = somme2;
        System.out.println("Remise found ---> "+rm+" Colis --> "+colis);



        LinearLayout rm_section = findViewById(R.id.rm_section);


        // The gross total is shown with the same two-decimal cutting as in the dialogs.
        if((somme2%1)>0){
            String price_ = somme2+"";
            String stringToParse = price_.substring(price_.indexOf('.')+1);
            if(stringToParse.length()>2){
                price_ = price_.substring(0,price_.indexOf('.')+3);
                somme_view.setText(price_+" ");
            }else if(stringToParse.length()==2){
                somme_view.setText(price_+" ");
            }else {
                somme_view.setText(price_+"0 ");
            }
        }else {
            somme_view.setText((int)somme2+".00 ");
        }


        TextView precompte = findViewById(R.id.rm);
        SharedPreferences sharedPref = getSharedPreferences("app",Context.MODE_PRIVATE);
        // With a remise, the net total (gross minus rm_value) goes into the rm view, the gross
        // total is struck through and the remise section shows the percent and amount.
        if(rm>0){
            float new_price_value = somme2-rm_value;
            if((new_price_value %1)>0){
                String price_ = new_price_value+"";
                String stringToParse = price_.substring(price_.indexOf('.')+1);
                if(stringToParse.length()>2){
                    price_ = price_.substring(0,price_.indexOf('.')+3);
                    precompte.setText(price_+" ");
                }else if(stringToParse.length()==2){
                    precompte.setText(price_+" ");
                }else {
                    precompte.setText(price_+"0 ");
                }
            }else {
                precompte.setText((int)new_price_value+".00 ");
            }
            somme_view.setPaintFlags(somme_view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            TextView remise = findViewById(R.id.rm_value);
            rm_section.setVisibility(View.VISIBLE);
            // rm is cut to a whole percent. rm_value is appended as the float's own text, followed
            // by the "currency" preference of "app" or " DA".
            remise.setText("  "+(int) (rm)+" % - "+rm_value+""+sharedPref.getString("currency"," DA"));

        }else {
            // Without a remise, the strike-through and the section are removed, undoing an earlier
            // run's display.
            somme_view.setPaintFlags(somme_view.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            rm_section.setVisibility(View.GONE);
        }


        // store reads these fields, so they hold the result of the latest call.
        this.somme= somme;
        this.rm=rm;
        this.colis=colis;
    }
    /**
     * Returns the hardware address of the interface named "wlan0", ignoring case, as two-digit
     * uppercase hex bytes joined by '-'; bytes 0A and FF give "0A-FF". It returns "" when there is
     * no such interface, when the address is null or when an exception is thrown.
     */
    public  String getMacAddress(){
        String macAddress = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {

                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";

                StringBuilder buf = new StringBuilder();
                // %02X on a byte prints its unsigned value, so -1 becomes "FF".
                for (byte aMac : mac) buf.append(String.format("%02X-",aMac));
                // Drops the trailing '-' left by the loop.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { }
        return macAddress;
    }
    /**
     * With lines in the bon, it asks before leaving. The positive button only finishes the
     * activity, so nothing is written to the database. With no lines it finishes at once.
     */
    @Override
    public void onBackPressed() {

        if(this.articles.size()>0){
            AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
            builder.setTitle(getResources().getString(R.string.sure));
            builder.setMessage(getResources().getString(R.string.exit_bon_edit))
                    .setCancelable(false)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            EditActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();
            Button pbutton= alert11.getButton(DialogInterface.BUTTON_POSITIVE);
            Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(Color.parseColor("#ed1800"));
            pbutton.setTextColor(Color.parseColor("#ed1800"));
        }else {
            this.finish();
        }
    }
}
