/*
 * Lists renewal rows from the caller's ArrayList of RenewalModel, using positions as ids and the
 * list's size as the count. getView inflates list_renewal_row when no view is recycled, keeps the
 * row layout and four text views in a ViewHolder saved as the tag, and then shows the item's date,
 * customer, mobile and amount. Customer name and vehicle share one view, and rows alternate white
 * and tinted backgrounds by position.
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
import com.miterix.tech.model.RenewalModel;

import java.util.ArrayList;

public class RenewalAdapter extends BaseAdapter {

    private Context m_context;
    private ArrayList<RenewalModel> m_data;

    private LayoutInflater m_inflater = null;



    /**
     * Cached child views for one row, created once per inflated view and reused whenever the row
     * is recycled.
     */
    public static class ViewHolder {

        public LinearLayout linearRow;

        public TextView txtExpDate,txtCustName, txtMobile, txtAmount;



    }

    public RenewalAdapter(Context c, ArrayList<RenewalModel> data) {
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



        // Inflation and lookups happen only for a fresh row; a recycled one returns its holder
        // from the tag.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.list_renewal_row,
                    null);
            holder = new ViewHolder();

            holder.linearRow = convertView
                    .findViewById(R.id.linearRow);

            holder.txtExpDate = convertView
                    .findViewById(R.id.txtExpDate);


            // The layout id is txtCustomerName, while the holder field is txtCustName.
            holder.txtCustName = convertView
                    .findViewById(R.id.txtCustomerName);


            holder.txtMobile = convertView
                    .findViewById(R.id.txtMobile);

            holder.txtAmount = convertView
                    .findViewById(R.id.txtAmount);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RenewalModel data = m_data.get(position);

        // Applied on every call since reused rows keep their last colour; position 0 is white and
        // position 1 is tinted.
        if (position % 2 == 0) {
            holder.linearRow.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.linearRow.setBackgroundColor(Color.parseColor("#fbf2df"));
        }

        holder.txtExpDate.setText(data.ins_date);
        // The two values are joined with a newline, so a single view shows the name on one line
        // and the vehicle below it.
        holder.txtCustName.setText(data.cust_name+"\n"+data.cust_veh);
        holder.txtMobile.setText(data.cust_mob);
        holder.txtAmount.setText(data.amount);



        return convertView;
    }
}
