/*
 * Lists attendance records from the caller's ArrayList of ViewAttendanceModel, with the list's
 * size as the count and positions as ids. getView inflates list_viewattendance_row when nothing is
 * recycled, caches three layouts and five text views in a ViewHolder kept as the tag, and then
 * fills the name and duty times. The item's km value decides whether two extra sections, holding
 * location and current status, are shown. Backgrounds alternate by position parity.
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
import com.miterix.tech.model.ViewAttendanceModel;

import java.util.ArrayList;

public class ViewAttendanceAdapter extends BaseAdapter {

    private Context m_context;

    private ArrayList<ViewAttendanceModel> m_data;

    private LayoutInflater m_inflater = null;

    public static class ViewHolder {

        /**
         * linearRow takes the alternating colour; linearRow1 and linearRow2 are the sections that
         * km shows or hides.
         */
        public LinearLayout linearRow,linearRow1,linearRow2;
        public TextView txtName, txtDutyOn,txtDutyOff, txtLoc, txtStatus;

    }

    public ViewAttendanceAdapter(Context c, ArrayList<ViewAttendanceModel> data) {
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

        // The id is the position, so it changes for items that move when the list is edited.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a new row is inflated and tagged with its holder; a recycled one returns its holder
        // from the tag.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.list_viewattendance_row,
                    null);
            holder = new ViewHolder();

            holder.linearRow = convertView
                    .findViewById(R.id.linearRow);

            holder.linearRow1 = convertView
                    .findViewById(R.id.linearRow1);

            holder.linearRow2 = convertView
                    .findViewById(R.id.linearRow2);

            holder.txtName = convertView
                    .findViewById(R.id.txtName);

            holder.txtDutyOn = convertView
                    .findViewById(R.id.txtDutyOn);

            holder.txtDutyOff = convertView
                    .findViewById(R.id.txtDutyOff);

            holder.txtLoc = convertView
                    .findViewById(R.id.txtLoc);

            holder.txtStatus = convertView
                    .findViewById(R.id.txtStatus);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ViewAttendanceModel data = m_data.get(position);

        // Recomputed on every call because recycled rows keep old colours; for example, position 4
        // is white and position 5 is tinted.
        if (position % 2 == 0) {
            holder.linearRow.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.linearRow.setBackgroundColor(Color.parseColor("#fbf2df"));
        }

        // Only km equal to 1 shows the sections; any other value, such as 0 or 2, hides them.
        if(data.km == 1){

            // Turned visible explicitly because a recycled row may have had them hidden for an
            // earlier item.
            holder.linearRow1.setVisibility(View.VISIBLE);
            holder.linearRow2.setVisibility(View.VISIBLE);
            holder.txtLoc.setText("Location: "+data.clocation);
            holder.txtStatus.setText("Current Status:"+data.cstatus);

        } else {

            // The sections are hidden but their text is not cleared; the text is rewritten
            // whenever they are shown again.
            holder.linearRow1.setVisibility(View.GONE);
            holder.linearRow2.setVisibility(View.GONE);
        }

        // Written for every item whatever km is, so a reused row never keeps a previous item's
        // name or times.
        holder.txtName.setText(data.name);
        holder.txtDutyOn.setText("Duty On Time: "+data.ontime);
        holder.txtDutyOff.setText("Duty Off Time: "+data.offtime);

        return convertView;
    }

}
