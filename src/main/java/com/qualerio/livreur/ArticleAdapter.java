/*
 * Draws one list row per Article. Each row shows the name, a price display, the stock split by the
 * article's nuc, and the reference. The caller chooses the price display through two fields set
 * after construction. When show is true, the row shows all three price tiers with the saved
 * currency suffix. Otherwise it shows a single tier picked by type_client. Every price goes
 * through the same two-decimal formatting, which is repeated inline for each tier.
 */
package com.qualerio.livreur;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ArticleAdapter extends ArrayAdapter<Article> {
    private ArrayList<Article> dataSet;
    Context mContext;
    /**
     * ArticlesFragment sets this to true on each new adapter to get the three-price layout.
     */
    boolean show = false ;
    int colisage_v ;
    /**
     * Its default "" matches neither tariff label, so the single-price branch shows price3.
     */
    String type_client = "";

    public ArticleAdapter(ArrayList<Article> data, Context context) {
        super(context, R.layout.article_item, data);
        this.dataSet = data;
        this.mContext = context;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used. Because of this,
        // settings such as the red stock colour never carry over between rows.
        Article article = getItem(position);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View listItem = layoutInflater.inflate(R.layout.article_item, null, true);
        TextView name = listItem.findViewById(R.id.name);
        TextView nuc = listItem.findViewById(R.id.nuc);
        TextView nuc_t= listItem.findViewById(R.id.nuc_t);
        LinearLayout colisage_t = listItem.findViewById(R.id.colisage_t);
        TextView price = listItem.findViewById(R.id.price);
        TextView colisage = listItem.findViewById(R.id.colisage);
        TextView unity = listItem.findViewById(R.id.unity);
        TextView un = listItem.findViewById(R.id.un);
        TextView code = listItem.findViewById(R.id.code);
        TextView quantity = listItem.findViewById(R.id.quantity);

        name.setText(article.getDesignation().toUpperCase());

        // The "currency" preference supplies the price suffix, with " DA" as the default when it
        // is unset.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        if (show){
            price.setVisibility(View.GONE);
            un.setVisibility(View.GONE);
            LinearLayout p = listItem.findViewById(R.id.prices);
            p.setVisibility(View.VISIBLE);
            TextView p1 = listItem.findViewById(R.id.price1);
            TextView p2 = listItem.findViewById(R.id.price2);
            TextView p3 = listItem.findViewById(R.id.price3);

            // Show each price with exactly two decimals
            if (article.price%1 > 0){
                String a = article.price+"";
                String b = a.substring(a.indexOf('.')+1);
                if (b.length()>2){
                    p1.setText(a.substring(0 , a.indexOf('.')+3)+ sharedPreferences.getString("currency", " DA"));

                }
                else if (b.length()==2){
                    p1.setText(a+sharedPreferences.getString("currency", " DA"));

                }
                else {
                    p1.setText(a + "0" + sharedPreferences.getString("currency", " DA"));
                }
            }else {
                p1.setText((int)article.price+".00" + sharedPreferences.getString("currency", " DA"));
            }
            if (article.price2%1 > 0){
                String a = article.price2+"";
                String b = a.substring(a.indexOf('.')+1);
                if (b.length()>2){
                    p2.setText(a.substring(0 , a.indexOf('.')+3)+ sharedPreferences.getString("currency", " DA"));

                }
                else if (b.length()==2){
                    p2.setText(a+sharedPreferences.getString("currency", " DA"));

                }
                else {
                    p2.setText(a + "0" + sharedPreferences.getString("currency", " DA"));
                }
            }else {
                p2.setText((int)article.price2+".00" + sharedPreferences.getString("currency", " DA"));
            }
            if (article.price3%1 > 0){
                String a = article.price3+"";
                String b = a.substring(a.indexOf('.')+1);
                if (b.length()>2){
                    p3.setText(a.substring(0 , a.indexOf('.')+3)+ sharedPreferences.getString("currency", " DA"));

                }
                else if (b.length()==2){
                    p3.setText(a+sharedPreferences.getString("currency", " DA"));

                }
                else {
                    p3.setText(a + "0" + sharedPreferences.getString("currency", " DA"));
                }
            }else {
                p3.setText((int)article.price3+".00" + sharedPreferences.getString("currency", " DA"));
            }

        }
        else {
            // The labels "Tarif [1]" and "Tarif [2]" select price and price2. Any other value,
            // including the empty default, falls through to price3.
            if (type_client.equals("Tarif [1]")) {
                if (article.price%1 > 0){
                    String a = article.getPrice()+"";
                    String b = a.substring(a.indexOf('.')+1);
                    if (b.length()>2){
                        price.setText(a.substring(0 , a.indexOf('.')+3)+ " ");

                    }
                    else if (b.length()==2){
                        price.setText(a+" ");

                    }
                    else {
                        price.setText(a + "0" + " ");
                    }
                }else {
                    price.setText((int)article.price+".00" + " ");
                }
            } else if (type_client.equals("Tarif [2]")) {
                if (article.price2%1 > 0){
                    String a = article.price2+"";
                    String b = a.substring(a.indexOf('.')+1);
                    if (b.length()>2){
                        price.setText(a.substring(0 , a.indexOf('.')+3)+ " ");

                    }
                    else if (b.length()==2){
                        price.setText(a+" ");

                    }
                    else {
                        price.setText(a + "0" + " ");
                    }
                }else {
                    price.setText((int)article.price2+".00" + " ");
                }
            } else if (article.price3%1 > 0){
                String a = article.price3+"";
                String b = a.substring(a.indexOf('.')+1);
                if (b.length()>2){
                    price.setText(a.substring(0 , a.indexOf('.')+3)+ " ");

                }
                else if (b.length()==2){
                    price.setText(a+" ");

                }
                else {
                    price.setText(a + "0" + " ");
                }
            }else {
                price.setText((int)article.price3+".00" + " ");
            }
        }
        // The stock is split into whole units of nuc and a remainder. For example, stock 25 with
        // nuc 12 gives colisage 2 and unity 1. A nuc of 0 skips the division, which would
        // otherwise throw, and hides the colisage views instead.
        if (article.getNuc() != 0) {
            int c = article.getStock() / article.getNuc();
            int r = article.getStock() % article.getNuc();
            unity.setText(" " + r + " ");
            colisage.setText(" " + c + " ");
            nuc.setText(" " + article.getNuc());
        } else {
            colisage.setVisibility(View.GONE);
            nuc.setVisibility(View.GONE);
            nuc_t.setVisibility(View.GONE);
            colisage_t.setVisibility(View.GONE);
        }


        if (article.choice){
            listItem.setAlpha(0.1f);
        }else {
            listItem.setAlpha(1.0f);
        }
        // An out-of-stock article has both the quantity and its label drawn in red.
        if (article.getStock() == 0) {
            System.out.println("red ");
            quantity.setTextColor(getContext().getResources().getColor(R.color.red));
            TextView q = listItem.findViewById(R.id.q);
            q.setTextColor(getContext().getResources().getColor(R.color.red));
        }

        code.setText("#" +article.getReference());
        quantity.setText(" " + article.getStock());
        return listItem;
    }
}
