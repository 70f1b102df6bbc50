/*
 * Journal screen with two tabs over one list: versements and ventes, the day's sale bons. Both
 * lists come from DatabaseManager, and in_versements tells the shared click handlers which list
 * the clicked position indexes. Tapping a sale opens ViewActivity with its details. A long press
 * asks to delete a versement, or offers to view or delete a sale; deleting a sale puts the bon's
 * article quantities back in stock and takes its total off the client's balance. total_versement
 * and total_vent write the two-decimal sums shown in the tab headers.
 */
package com.qualerio.livreur;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class JournalFragment extends Fragment {
    /**
     * Each adapter is rebuilt over the current list whenever that list is reloaded or shortened,
     * rather than notified of changes.
     */
    OperationAdapter versementAdapter, ventesAdapter;
    DatabaseManager databaseManager;

    /**
     * The lists the adapters show; positions from click callbacks are used directly as indexes
     * into whichever one in_versements selects.
     */
    ArrayList<Operation> versements, ventes;
    ListView list;
    /**
     * True while the versement tab is selected; it starts true to match the versement adapter set
     * below, and it decides what clicks and long presses do.
     */
    boolean in_versements = true;
    TextView t_versement, t_vent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent, so the container's layout parameters are not
        // applied to it.
        View root = inflater.inflate(R.layout.fragment_journal,null);

        LinearLayout vent = root.findViewById(R.id.vent);
        LinearLayout versement = root.findViewById(R.id.versement);
        databaseManager = new DatabaseManager(getContext());
        t_vent = root.findViewById(R.id.t_vent);
        t_versement = root.findViewById(R.id.t_versement);

        list = root.findViewById(R.id.list);
        SharedPreferences mPrefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        // At creation versements holds the whole table, while a click on the versement tab later
        // narrows it to the date preference.
        versements=databaseManager.getAllVersement();
        System.out.println(versements.toString());
        // Sales are loaded for the date stored under the date preference, or for the literal
        // DD-MM-YYYY when none is stored.
        ventes = databaseManager.getAllBonsDay(mPrefs.getString("date", "DD-MM-YYYY"));
        // Both totals are set here; total_vent runs again after a sale is deleted.
        total_versement();
        total_vent();




        versementAdapter = new OperationAdapter(versements, getContext());
        list.setAdapter(versementAdapter);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A plain tap does nothing on the versement tab; on the ventes tab it passes the
                // sale's name, id, date, total as a string and client code to ViewActivity.
                if(!in_versements){
                    Intent t=new Intent(getActivity(), ViewActivity.class);
                    t.putExtra("name",ventes.get(i).name);
                    t.putExtra("bon_id",ventes.get(i).getId());
                    t.putExtra("date",ventes.get(i).date);
                    t.putExtra("value",""+ventes.get(i).total);
                    t.putExtra("client_id",ventes.get(i).getCode_client());
                    startActivity(t);
                }

            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // On the versement tab a long press offers only deletion after confirmation; on
                // the ventes tab it opens the view/delete selection dialog.
                if (in_versements) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.sure));
                    builder.setMessage(getResources().getString(R.string.delete_v))
                            .setCancelable(false)
                            .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // The row is deleted from the database before it is removed
                                    // from the list, since index i must still point at it; a new
                                    // adapter then shows the shortened list.
                                    databaseManager.deleteVersement(versements.get(i).id);
                                    versements.remove(i);
                                    versementAdapter = new OperationAdapter(versements, getContext());
                                    list.setAdapter(versementAdapter);
                                    dialog.dismiss();
                                    // The total is refreshed after the adapter swap so the header
                                    // matches the shortened list.
                                    total_versement();

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    // With setCancelable(false) the back key and outside touches do not close the
                    // confirmation; only its two buttons do.
                    final AlertDialog alert11 = builder.create();
                    alert11.show();
                    // The buttons are fetched after show(), because AlertDialog only creates them
                    // once the dialog is shown.
                    Button buttonPositive = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button buttonNegative = alert11.getButton(AlertDialog.BUTTON_NEGATIVE);
                    buttonPositive.setTextColor(Color.parseColor("#ed1800"));
                    buttonNegative.setTextColor(Color.parseColor("#ed1800"));





                } else {
                    Dialog d = new Dialog(getActivity());
                    d.setContentView(R.layout.selection);
                    d.show();
                    // Stretches the selection dialog to the full screen width once it is showing.
                    d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


                    Button view_v = d.findViewById(R.id.view);
                    Button delete = d.findViewById(R.id.delete);
                    view_v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Intent t=new Intent(getActivity(), ViewActivity.class);
                            t.putExtra("name",ventes.get(i).name);
                            t.putExtra("bon_id",ventes.get(i).getId());
                            t.putExtra("date",ventes.get(i).date);
                            t.putExtra("value",""+ventes.get(i).total);
                            t.putExtra("client_id",ventes.get(i).getCode_client());
                            d.dismiss();
                            startActivity(t);



                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                                    // The confirmation is built inside the delete button's click,
                                    // so the selection dialog stays open behind it until the sale
                                    // is deleted; cancelling leaves it open.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getResources().getString(R.string.sure));
                                    builder.setMessage(getResources().getString(R.string.delete_b))
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    // Undoes the sale in order: each article line's qav
                                                    // goes back onto stock, so stock 5 and qav 3 become
                                                    // 8. Then the bon is deleted and the client's solde
                                                    // drops by the sale total, so 150 minus 40 leaves
                                                    // 110.
                                                    ArrayList<Article> b=databaseManager.getBonArticles(ventes.get(i).bon);
                                                    for(int j=b.size()-1;j>=0;j--){
                                                        Article article=databaseManager.getArticle(b.get(j).code);
                                                        databaseManager.updateArticleQuantity(article.getCode(), article.stock+b.get(j).qav);
                                                    }
                                                    databaseManager.deleteBon(ventes.get(i).id);
                                                    Client client = databaseManager.getClient(ventes.get(i).code_client);
                                                    databaseManager.updateClientSolde(ventes.get(i).code_client, (client.getSolde() - ventes.get(i).total));

                                                    // Removed only after every database step has read
                                                    // ventes.get(i); removing first would shift the next
                                                    // sale into index i.
                                                    ventes.remove(i);
                                                    ventesAdapter = new OperationAdapter(ventes, getContext());
                                                    list.setAdapter(ventesAdapter);

                                                    dialog.dismiss();
                                                    d.dismiss();
                                                    // Both dialogs are closed and the sales total is
                                                    // recomputed from the shortened list.
                                                    total_vent();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    final AlertDialog alert11 = builder.create();
                                    alert11.show();
                                    Button buttonPositive = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
                                    Button buttonNegative = alert11.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    buttonPositive.setTextColor(Color.parseColor("#ed1800"));
                                    buttonNegative.setTextColor(Color.parseColor("#ed1800"));

                                }


                    });
                }
                // Returning true consumes the long press, so no plain click fires after it.
                return true;
            }
        });
        TextView ven = root.findViewById(R.id.ven);
        TextView vers = root.findViewById(R.id.vers);
        // The initial colours mark the versement tab as selected, matching in_versements starting
        // true.
        versement.setBackgroundColor(getResources().getColor(R.color.red));
        vent.setBackgroundColor(getResources().getColor(R.color.white));
        vers.setTextColor(getResources().getColor(R.color.white));
        ven.setTextColor(getResources().getColor(R.color.black));
        vent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to ventes reloads the day's bons and rebuilds the adapter, but leaves
                // t_vent as last computed.
                in_versements = false;
                LinearLayout vent = root.findViewById(R.id.vent);
                LinearLayout versement = root.findViewById(R.id.versement);
                TextView ven = root.findViewById(R.id.ven);
                TextView vers = root.findViewById(R.id.vers);
                versement.setBackgroundColor(getResources().getColor(R.color.white));
                vent.setBackgroundColor(getResources().getColor(R.color.red));
                vers.setTextColor(getResources().getColor(R.color.black));
                ven.setTextColor(getResources().getColor(R.color.white));

                ventes = databaseManager.getAllBonsDay(mPrefs.getString("date", "DD-MM-YYYY"));
                ventesAdapter = new OperationAdapter(ventes, getContext());
                list.setAdapter(ventesAdapter);
            }
        });
        versement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching back also restores the versement tab colours before loading that day's
                // versements.
                in_versements = true;
                LinearLayout vent = root.findViewById(R.id.vent);
                LinearLayout versement = root.findViewById(R.id.versement);
                TextView ven = root.findViewById(R.id.ven);
                TextView vers = root.findViewById(R.id.vers);
                versement.setBackgroundColor(getResources().getColor(R.color.red));
                vent.setBackgroundColor(getResources().getColor(R.color.white));
                vers.setTextColor(getResources().getColor(R.color.white));
                ven.setTextColor(getResources().getColor(R.color.black));
                // This tab shows only versements for the "date" preference, with their total.
                versements=databaseManager.getAllVersementDay(mPrefs.getString("date", "DD-MM-YYYY"));
                versementAdapter = new OperationAdapter(versements, getContext());
                list.setAdapter(versementAdapter);
                total_versement();


            }
        });



        return root;
    }
    /**
     * Sums every versement in the current list and writes the sum cut to two decimals: 12.345
     * shows 12.34, 12.5 shows 12.50 and 12.0 shows 12.00, each followed by a space.
     */
    void total_versement(){
        float sum=0;
        for(int i=0;i<versements.size();i++){
            sum+=versements.get(i).getTotal();
        }
        // Only a positive fractional part takes the string branch; whole sums are printed from
        // their int value.
        if(sum%1>0){
            String t= sum+"";
            String t0= t.substring(t.indexOf('.')+1);
            if(t0.length()>2){
                t_versement.setText(t.substring(0,t.indexOf('.')+3)+" ");
            }else if(t0.length()==2){
                t_versement.setText(t+" ");
            }else {
                t_versement.setText(t+"0 ");
            }
        }else {
            t_versement.setText((int) sum+".00 ");
        }
        System.out.println(sum+" /*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*");

    }
    /**
     * Adds only sales whose date string contains the date preference, then formats the sum exactly
     * as total_versement does.
     */
    void total_vent(){
        float sum=0;
        for(int i=0;i<ventes.size();i++){
            // The preference is read again for each sale; with no stored date, only sales whose
            // date contains DD-MM-YYYY are counted.
            SharedPreferences mPrefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
            if(ventes.get(i).date.contains(mPrefs.getString("date", "DD-MM-YYYY"))){
                sum+=ventes.get(i).getTotal();
            }

        }
        if(sum%1>0){
            String t= sum+"";
            String t0= t.substring(t.indexOf('.')+1);
            if(t0.length()>2){
                t_vent.setText(t.substring(0,t.indexOf('.')+3)+" ");
            }else if(t0.length()==2){
                t_vent.setText(t+" ");
            }else {
                t_vent.setText(t+"0 ");
            }
        }else {
            t_vent.setText((int) sum+".00 ");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreateView. It reloads every versement, not only the day's, and
        // refreshes their total. The list shows them only on the versement tab; the ventes tab
        // keeps its list, which the click positions index.
        versements=databaseManager.getAllVersement();
        versementAdapter = new OperationAdapter(versements, getContext());
        if (in_versements)
            list.setAdapter(versementAdapter);
        total_versement();
    }
}
