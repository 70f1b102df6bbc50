package com.qualerio.livreur;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per line of a bon: designation, reference, quantity, unit price and amount. The unit
 * price is new_price when price_change is set, else the client's tarif price. A line whose bg is
 * set (no quantity) is marked.
 */
public class ProductAdapterVent extends ArrayAdapter<Article> {
    Context mContext;
    String client_type = "";

    public ProductAdapterVent(ArrayList<Article> data, Context context) {
        super(context, R.layout.item_vent, data);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Article article = getItem(position);
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_vent, parent, false);
        ((TextView) row.findViewById(R.id.designation)).setText(article.getDesignation());
        ((TextView) row.findViewById(R.id.reference)).setText("#" + article.getReference());
        ((TextView) row.findViewById(R.id.quantity)).setText(" " + article.qav);
        float price;
        if (article.price_change) {
            price = article.new_price;
        } else if ("Tarif [1]".equals(client_type)) {
            price = article.price;
        } else if ("Tarif [2]".equals(client_type)) {
            price = article.price2;
        } else {
            price = article.price3;
        }
        ((TextView) row.findViewById(R.id.price)).setText(format(price));
        ((TextView) row.findViewById(R.id.amount)).setText(format(price * article.qav));
        if (article.bg) {
            row.setBackgroundColor(Color.parseColor("#FFCDD2"));
        }
        return row;
    }

    // Two decimals, cut and not rounded, as elsewhere in the app
    static String format(float value) {
        if (value % 1 > 0) {
            String s = value + "";
            String decimal = s.substring(s.indexOf('.') + 1);
            if (decimal.length() > 2)
                return s.substring(0, s.indexOf('.') + 3) + " ";
            return decimal.length() == 2 ? s + " " : s + "0 ";
        }
        return (int) value + ".00 ";
    }
}
