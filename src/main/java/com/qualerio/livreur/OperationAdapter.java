/*
 * Builds each row from a freshly inflated operation_item view. A type 1 operation gets the title
 * "Bon #" plus its code, and any other type gets "Versement". Each row also shows the name, the
 * date, and the total cut to two decimals by ProductAdapterVent.format.
 */
package com.qualerio.livreur;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per operation: a bon (type 1) with its code and client, or a versement (type 0), with
 * its date and total.
 */
public class OperationAdapter extends ArrayAdapter<Operation> {
    Context mContext;

    public OperationAdapter(ArrayList<Operation> data, Context context) {
        super(context, R.layout.operation_item, data);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Operation operation = getItem(position);
        // convertView is never reused, so every call inflates a new row.
        View row = LayoutInflater.from(mContext).inflate(R.layout.operation_item, parent, false);
        String title = operation.type == 1 ? "Bon #" + operation.bon : "Versement";
        ((TextView) row.findViewById(R.id.title)).setText(title + " - " + operation.getName());
        ((TextView) row.findViewById(R.id.date)).setText(operation.getDate());
        ((TextView) row.findViewById(R.id.total)).setText(ProductAdapterVent.format(operation.getTotal()));
        return row;
    }
}
