/*
 * Shows transaction ledger rows in a list, backed by the ArrayList of LastTransactionModel passed
 * in. Count, items and positional ids come directly from that list. getView creates a
 * list_ledger_row view only when the list offers none to recycle, caches the row layout and four
 * text views in a ViewHolder kept as the tag, and then copies the item's time, user, amount and
 * vehicle strings into them. Background colour alternates by position parity.
 */
package com.miterix.tech.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterix.tech.R;
import com.miterix.tech.model.LastTransactionModel;

import java.util.ArrayList;

public class LedgerAdapter extends BaseAdapter {

    private Context m_context;

    private ArrayList<LastTransactionModel> m_data;

    private LayoutInflater m_inflater = null;

    /**
     * Holds the looked-up child views of one row so recycling avoids repeated findViewById calls.
     */
    public static class ViewHolder {

        public LinearLayout linearRow;

        public TextView txtExpDate,txtUser, txtAmount,txtVehicle;



    }

    public LedgerAdapter(Context c, ArrayList<LastTransactionModel> data) {
        m_context = c;
        m_data = data;
        m_inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {

        return m_data.size();
    }

    @Override
    public Object getItem(int position) {

        return m_data.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids equal positions, so they are not stable if the list changes order or size.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;



        // New rows are inflated and tagged with their holder; reused rows get it back from the
        // tag, which relies on every row coming from this branch.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.list_ledger_row,
                    null);
            holder = new ViewHolder();

            holder.linearRow = convertView
                    .findViewById(R.id.linearRow);

            holder.txtExpDate = convertView
                    .findViewById(R.id.txtExpDate);


            holder.txtUser = convertView
                    .findViewById(R.id.txtUser);


            holder.txtAmount = convertView
                    .findViewById(R.id.txtAmount);


            holder.txtVehicle = convertView
                    .findViewById(R.id.txtVehicle);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LastTransactionModel data = m_data.get(position);

        // Reset on every call because recycled rows keep old colours; position 3 is odd, so it
        // gets the tint.
        if (position % 2 == 0) {
            holder.linearRow.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.linearRow.setBackgroundColor(Color.parseColor("#fbf2df"));
        }

        // Every view is overwritten on each call, so nothing from a recycled row's earlier item
        // remains.
        holder.txtExpDate.setText(data.entrytime);
        holder.txtUser.setText(data.user);
        holder.txtAmount.setText(data.amount);
        holder.txtVehicle.setText(data.vehicle);



        return convertView;
    }
}
