/*
 * Binds attendance rows, each a map of strings, into detail_attendance views and decides for each
 * row which sub-sections are shown. The constructor copies parallel arrays of map keys and view
 * ids. getView reuses rows through the ItemView holder and writes eleven text fields. It then
 * resets the background and section visibility before applying the rules for the select flag, the
 * N flag and rows whose fields hold only the full-width blank. Rows are recycled, so every color
 * and visibility goes back to a default on each bind before the rules hide anything.
 */
package com.torletec.ecsmobileoffice.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendanceAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ItemView itemView ;
    private ArrayList<HashMap<String,Object>> mAppList;
    private String[] keyString;
    private int[] valueViewID;
    private Activity mActivity;

    /**
     * Both arrays need at least 15 entries. View ids 0 to 14 are looked up, while each map is read
     * with keys 0 to 9 and 12 to 14.
     */
    public AttendanceAdapter(Activity Activity, Context c,
                            ArrayList<HashMap<String, Object>> appList, int resource, String[] from,int[] to) {
        mAppList = appList;
        mContext = c;
        mActivity = Activity;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyString = new String[from.length];
        valueViewID = new int[to.length];

        System.arraycopy(from, 0, keyString, 0, from.length);
        System.arraycopy(to, 0, valueViewID, 0, to.length);
    }

    /**
     * Keeps the caller's list by reference and triggers a rebind of every visible row.
     */
    public void refresh(ArrayList<HashMap<String, Object>> appList){
        mAppList = appList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mAppList.size();
    }

    public Object getItem(int position) {
        return mAppList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing the tagged holder avoids fifteen findViewById calls per scroll step.
        if (convertView != null) {
            itemView = (ItemView) convertView.getTag();
        } else {
						convertView = mInflater.inflate(R.layout.detail_attendance, null);
            itemView = new ItemView();
            itemView.tv_attDate = (TextView) convertView.findViewById(valueViewID[0]);
            itemView.tv_attDay = (TextView) convertView.findViewById(valueViewID[1]);
            itemView.tv_attIn = (TextView) convertView.findViewById(valueViewID[2]);
            itemView.tv_attOut = (TextView) convertView.findViewById(valueViewID[3]);
            itemView.tv_ABSENCE_TIME = (TextView)convertView.findViewById(valueViewID[4]);
						itemView.tv_LATE = (TextView)convertView.findViewById(valueViewID[5]);
						itemView.tv_EARLY = (TextView)convertView.findViewById(valueViewID[6]);
						itemView.tv_LEAVE = (TextView)convertView.findViewById(valueViewID[7]);
						// Ids 8 to 11 are layouts: the whole row, the in/out block, the abnormal
						// block and the absence block.
						itemView.attendance_layout = (LinearLayout)convertView.findViewById(valueViewID[8]);
            itemView.attendance_inout_layout = (LinearLayout)convertView.findViewById(valueViewID[9]);
            itemView.attendance_abnormal_layout = (LinearLayout)convertView.findViewById(valueViewID[10]);
            itemView.attendance_absence_layout = (LinearLayout)convertView.findViewById(valueViewID[11]);
            itemView.tv_aType = (TextView)convertView.findViewById(valueViewID[12]);
            itemView.tv_aTime = (TextView)convertView.findViewById(valueViewID[13]);
            itemView.tv_aHour = (TextView)convertView.findViewById(valueViewID[14]);
            convertView.setTag(itemView);
        }

        // set values
        HashMap<String,Object> appInfo = mAppList.get(position);
        // A null map skips all binding, leaving the recycled row's old text and visibility in
        // place.
        if (appInfo != null) {
						String sattDate = (String) appInfo.get(keyString[0]);
						String sattDay = (String) appInfo.get(keyString[1]);
						String sattIn = (String) appInfo.get(keyString[2]);
						String sattOut = (String) appInfo.get(keyString[3]);
						String sattABSENCE_TIME = (String) appInfo.get(keyString[4]);
						String sattLATE = (String) appInfo.get(keyString[5]);
						String sattEARLY = (String) appInfo.get(keyString[6]);
						String sattLEAVE = (String) appInfo.get(keyString[7]);
						// Keys 8 and 9 carry control values, not display text. Key 8 equal to Y
						// switches the row to colorSelect, and key 9 equal to N hides the abnormal
						// block. Both must be non-null because equals is called on them.
						String sattSelect = (String) appInfo.get(keyString[8]);
						String sattFlag = (String) appInfo.get(keyString[9]);

            itemView.tv_attDate.setText(sattDate);
            itemView.tv_attDay.setText(sattDay);
            itemView.tv_attIn.setText(sattIn);
            itemView.tv_attOut.setText(sattOut);
						itemView.tv_ABSENCE_TIME.setText(sattABSENCE_TIME);
						itemView.tv_LATE.setText(sattLATE);
						itemView.tv_EARLY.setText(sattEARLY);
						itemView.tv_LEAVE.setText(sattLEAVE);
            itemView.tv_aType.setText((String)appInfo.get(keyString[12]));
            itemView.tv_aTime.setText((String)appInfo.get(keyString[13]));
            itemView.tv_aHour.setText((String)appInfo.get(keyString[14]));

						// Restored on every bind because a recycled row may still carry hidden
						// sections or the select color from another position.
						itemView.attendance_layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));
            itemView.attendance_inout_layout.setVisibility(View.VISIBLE);
            itemView.attendance_abnormal_layout.setVisibility(View.VISIBLE);
            itemView.attendance_absence_layout.setVisibility(View.VISIBLE);

						// Example: select Y with flag Y gives a colorSelect row in which only the
						// absence block can remain, and the blank check below may hide that too.
						if (sattSelect.equals("Y")) {
                itemView.attendance_layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelect));
                itemView.attendance_inout_layout.setVisibility(View.GONE);
                itemView.attendance_abnormal_layout.setVisibility(View.GONE);
            }

            // This can only hide. With select Y the abnormal block is already gone, so the flag
            // changes the result only for rows whose select value is not Y.
            if (sattFlag.equals("N")) {
                itemView.attendance_abnormal_layout.setVisibility(View.GONE);
            }

						// a full-width space marks an empty field
						if (itemView.tv_aType.getText().toString().equals("\u3000") &&
									itemView.tv_aTime.getText().toString().equals("\u3000") &&
									itemView.tv_aHour.getText().toString().equals("\u3000")) {
                // The checks read back the TextViews just filled from keys 12 to 14. All three
                // must be the blank marker to hide the block; one real value keeps it visible.
                itemView.attendance_absence_layout.setVisibility(View.GONE);
            }

						if (itemView.tv_attIn.getText().toString().equals("\u3000") &&
									itemView.tv_attOut.getText().toString().equals("\u3000")) {
                // Example: a blank in time with an out time of 18:00 keeps the block, while both
                // blank hides it, the same result select Y already gives.
                itemView.attendance_inout_layout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class ItemView {
        TextView tv_attDate;
				TextView tv_attDay;
				TextView tv_attIn;
				TextView tv_attOut;
				TextView tv_ABSENCE_TIME;
				TextView tv_LATE;
				TextView tv_EARLY;
				TextView tv_LEAVE;
				LinearLayout attendance_layout;
        LinearLayout attendance_inout_layout;
        LinearLayout attendance_abnormal_layout;
        LinearLayout attendance_absence_layout;
        TextView tv_aType;
        TextView tv_aTime;
        TextView tv_aHour;
    }
}
