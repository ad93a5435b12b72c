/*
 * Feeds installation rows to a list from the ArrayList of InstallModel given to the constructor,
 * with the count, items and positional ids all taken straight from that list. getView inflates
 * list_install_row only when no row is recycled, keeps the row layout and its five text views in a
 * ViewHolder stored as the view's tag, and then writes the item at that position into them.
 * Backgrounds alternate between white and a light tint by position parity.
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
import com.miterix.tech.model.InstallModel;

import java.util.ArrayList;

public class InstallAdapter extends BaseAdapter {
    private Context m_context;

    private ArrayList<InstallModel> m_data;

    private LayoutInflater m_inflater = null;

    /**
     * One holder per inflated row; it lets a reused row skip the findViewById lookups.
     */
    public static class ViewHolder {

        public LinearLayout linearRow;

        public TextView txtExpDate,txtCustName, txtVehicle, txtdevicemodel, txtMobile;



    }

    public InstallAdapter(Context c, ArrayList<InstallModel> data) {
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

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;



        // A recycled convertView already carries its holder in the tag, so only a brand-new row
        // needs inflating and lookups.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.list_install_row,
                    null);
            holder = new ViewHolder();

            holder.linearRow = convertView
                    .findViewById(R.id.linearRow);

            holder.txtExpDate = convertView
                    .findViewById(R.id.txtExpDate);


            // The holder field is txtCustName, but the layout id it is bound to is
            // txtCustomerName.
            holder.txtCustName = convertView
                    .findViewById(R.id.txtCustomerName);


            holder.txtdevicemodel = convertView
                    .findViewById(R.id.txtdevicemodel);

            holder.txtMobile = convertView
                    .findViewById(R.id.txtMobile);


            holder.txtVehicle = convertView
                    .findViewById(R.id.txtVehicle);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InstallModel data = m_data.get(position);

        // Reapplied each time since recycled rows keep their previous colour; even positions are
        // white and odd ones tinted.
        if (position % 2 == 0) {
            holder.linearRow.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.linearRow.setBackgroundColor(Color.parseColor("#fbf2df"));
        }

        // The model strings are shown with no label, and all five views are overwritten on every
        // call so a reused row shows only this item.
        holder.txtExpDate.setText(data.ins_date);
        holder.txtCustName.setText(data.cust_name);
        holder.txtdevicemodel.setText(data.device_model);
        holder.txtMobile.setText(data.cust_mob);
        holder.txtVehicle.setText(data.cust_veh);



        return convertView;
    }
}
