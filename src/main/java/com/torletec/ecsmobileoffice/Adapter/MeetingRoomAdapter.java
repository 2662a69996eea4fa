/*
 * Binds meeting-room rows, each a map with a room name and a free flag, into detail_meetingroom
 * views. getView reuses rows through the ItemView holder, writes both strings, then sets the room
 * name's color and the busy icon from the flag. All data comes from mAppList, which refresh
 * replaces as a whole.
 */
package com.torletec.ecsmobileoffice.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MeetingRoomAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ItemView itemView ;
    private ArrayList<HashMap<String,Object>> mAppList;
    private String[] keyString;
    private int[] valueViewID;
    private Activity mActivity;

    /**
     * The to array needs at least three view ids and the from array at least two keys. Both are
     * copied, so later edits by the caller do not affect the adapter.
     */
    public MeetingRoomAdapter(Activity Activity, Context c,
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
        // The holder stored as the tag spares the three lookups on recycled rows.
        if (convertView != null) {
            itemView = (ItemView) convertView.getTag();
        } else {
						convertView = mInflater.inflate(R.layout.detail_meetingroom, null);
            itemView = new ItemView();
            itemView.tvRoom = (TextView) convertView.findViewById(valueViewID[0]);
            itemView.tvRoomFree = (TextView) convertView.findViewById(valueViewID[1]);
            itemView.ivWFNotFree = (ImageView) convertView.findViewById(valueViewID[2]);
            convertView.setTag(itemView);
        }

        // set values
        HashMap<String,Object> appInfo = mAppList.get(position);
        // A null map leaves the recycled row showing the previous room's text and color.
        if (appInfo != null) {
						String sRoom = (String)appInfo.get(keyString[0]);
						String sRoomFree = (String)appInfo.get(keyString[1]);

            itemView.tvRoom.setText(sRoom);
            itemView.tvRoomFree.setText(sRoomFree);

						// The check reads the text just set, so a missing flag shows as empty text
						// and falls to the else branch. Example: Y gives Yellow2 text with the
						// icon gone, while N or empty gives colorOrange with the icon shown. Both
						// branches set both properties, so a recycled row never keeps the previous
						// room's look.
						if (itemView.tvRoomFree.getText().toString().equals("Y")) {
						  itemView.tvRoom.setTextColor(mContext.getResources().getColor(R.color.Yellow2));
              itemView.ivWFNotFree.setVisibility(View.GONE);
            } else {
						  itemView.tvRoom.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
              itemView.ivWFNotFree.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private class ItemView {
        TextView tvRoom;
				TextView tvRoomFree;
        ImageView ivWFNotFree;
    }

}
