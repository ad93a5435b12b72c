/*
 * Backs a list of complaint and installation rows from the caller's ArrayList of ComplaintModel.
 * getView inflates a row when none is recycled, caches its child views in a ViewHolder stored as
 * the row's tag, and then fills them from the item at that position. The item's stype picks the
 * variant: "0" shows the vehicle, problem, login and customer name views, and "1" hides them and
 * relabels the number and details. Rows alternate background colour by position parity.
 */
package com.miterix.tech.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterix.tech.R;
import com.miterix.tech.model.ComplaintModel;

import java.util.ArrayList;

public class ComplaintAdapter extends BaseAdapter {

    private Context m_context;

    private ArrayList<ComplaintModel> m_data;

    private LayoutInflater m_inflater = null;

    /**
     * Caches the findViewById results so a recycled row is refilled without searching its layout
     * again; one holder is made per inflated row and kept as that row's tag.
     */
    public static class ViewHolder {

        public Button callb;

        public LinearLayout linearRow;

        public TextView txtCompNo, txtSchDate, txtVehicleNumber, txtComplaint, txtLocation,txtLoginId,txtCustomerName,txtMobileNumber,txtAltMobileNumber,txtVisitCharge,txtCompType;


    }

    public ComplaintAdapter(Context c, ArrayList<ComplaintModel> data) {
        m_context = c;
        m_data = data;
        // Fetched once from the context and reused for every row inflated in getView.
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

        // The id is simply the position, so an item's id shifts when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;



        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached; otherwise the holder is read back from the tag, which only works
        // because every row handed back was created by this branch.
        if (convertView == null) {
            // Inflated with no parent, so the list attaches the returned view itself and the
            // root's layout params from the XML are not applied.
            convertView = m_inflater.inflate(R.layout.list_complaint_row,
                    null);
            holder = new ViewHolder();

            holder.linearRow = convertView
                    .findViewById(R.id.linearRow);

            holder.txtCompNo = convertView
                    .findViewById(R.id.txtCompNo);

            holder.txtSchDate = convertView
                    .findViewById(R.id.txtSchDate);

            holder.txtVehicleNumber = convertView
                    .findViewById(R.id.txtVehicleNumber);

            holder.txtComplaint = convertView
                    .findViewById(R.id.txtComplaint);

            holder.txtLocation = convertView
                    .findViewById(R.id.txtLocation);

            holder.txtLoginId = convertView
                    .findViewById(R.id.txtLoginId);

            holder.txtCustomerName = convertView
                    .findViewById(R.id.txtCustomerName);

            holder.txtMobileNumber = convertView
                    .findViewById(R.id.txtMobileNumber);

            holder.txtAltMobileNumber = convertView
                    .findViewById(R.id.txtAltMobileNumber);

            holder.txtVisitCharge = convertView
                    .findViewById(R.id.txtVisitCharge);

            holder.txtCompType = convertView
                    .findViewById(R.id.txtCompType);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ComplaintModel data = m_data.get(position);

        // Set on every call because a recycled row keeps its old colour; for example, position 0
        // is white, 1 is tinted and 2 is white again.
        if (position % 2 == 0) {
            holder.linearRow.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.linearRow.setBackgroundColor(Color.parseColor("#fbf2df"));
        }

        // stype must not be null or equals throws; a value other than "0" or "1" leaves the
        // variant views' text and visibility as the recycled row last had them.
        String stype = data.stype;

        if(stype.equals("0")){

            // Turned back on here because a recycled row may have been a "1" row with these views
            // gone.
            holder.txtVehicleNumber.setVisibility(View.VISIBLE);
            holder.txtCompType.setVisibility(View.VISIBLE);
            holder.txtLoginId.setVisibility(View.VISIBLE);
            holder.txtCustomerName.setVisibility(View.VISIBLE);

            holder.txtCompNo.setBackgroundColor(Color.parseColor("#f8e2b4"));
            holder.txtCompNo.setText("Complaint Number: "+data.compno);

            holder.txtVehicleNumber.setText("Vehicle Number: "+data.cust_veh);
            holder.txtComplaint.setText("Complaint: "+data.comp);
            holder.txtCompType.setText("Problem : "+ data.comptype);
            holder.txtLoginId.setText("Login Id: "+data.login);
            holder.txtCustomerName.setText("Customer Name: "+data.cust_name);

        }else if(stype.equals("1")){

            holder.txtCompNo.setBackgroundColor(Color.parseColor("#1BD318"));
            holder.txtCompNo.setText("Installation Number: "+data.compno);
            holder.txtComplaint.setText("Details: "+data.comp);

            // Hidden, not cleared, so the "0" branch has to make them visible again when the row
            // is reused.
            holder.txtVehicleNumber.setVisibility(View.GONE);
            holder.txtCompType.setVisibility(View.GONE);
            holder.txtLoginId.setVisibility(View.GONE);
            holder.txtCustomerName.setVisibility(View.GONE);

        }

        // The remaining views are written for every stype, so no value from a recycled row's
        // earlier item survives in them.
        holder.txtVisitCharge.setText("Visit Charge: Rs."+data.visitcharge);

        holder.txtLocation.setText("Location: "+data.location);

        holder.txtSchDate.setText("Schedule Date: "+data.amount);

        holder.txtMobileNumber.setText("Mobile 1: "+data.cust_mob);

        holder.txtAltMobileNumber.setText("Mobile 2: "+data.altmobileno);




        return convertView;
    }

}
