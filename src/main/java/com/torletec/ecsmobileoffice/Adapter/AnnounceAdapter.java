/*
 * Binds a list of announcement rows, each a map of string values, to inflated detail_announce
 * views in a ListView, and opens AnnounceViewActivity when a row's clickable area is tapped. The
 * constructor copies the caller's key and view-id arrays. Key i supplies the text for the view at
 * valueViewID index i, except that index 3 names the clickable layout. getView reuses recycled
 * rows through the ItemView holder kept as the view tag and fills four text views. It also
 * attaches an Item_Click that reads the shown text back out of that row to build the extras for
 * the next screen.
 */
package com.torletec.ecsmobileoffice.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.Function.AnnounceViewActivity;
import com.torletec.ecsmobileoffice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AnnounceAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ItemView itemView ;
    private ArrayList<HashMap<String,Object>> mAppList;
    private String[] keyString;
    private int[] valueViewID;
    private Activity mActivity;
    private AlertDialog dialog;
    private SharedPreferences spSetting;
    private ListView listView;

    /**
     * The from and to arrays are copied, so later edits to the caller's arrays do not change the
     * mapping. Both must hold at least five entries because getView reads indexes 0 to 4. The row
     * layout itself is fixed in getView.
     */
    public AnnounceAdapter(Activity Activity, Context c, ListView listView,
                              ArrayList<HashMap<String, Object>> appList, int resource, String[] from,int[] to) {
        mAppList = appList;
        mContext = c;
        mActivity = Activity;
        this.listView = listView;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyString = new String[from.length];
        valueViewID = new int[to.length];
        spSetting = mActivity.getSharedPreferences("ECSMobileOffice",	Context.MODE_PRIVATE);

        System.arraycopy(from, 0, keyString, 0, from.length);
        System.arraycopy(to, 0, valueViewID, 0, to.length);
    }

    /**
     * Stores the given list by reference, so the adapter then shares the caller's list.
     * notifyDataSetChanged makes the ListView call getCount and getView again.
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

    /**
     * The row id is just the position, so ids follow list order, not any announcement identifier.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ItemView holder in its tag, so the findViewById
        // lookups run only once per inflated row.
        if (convertView != null) {
            itemView = (ItemView) convertView.getTag();
        } else {
						convertView = mInflater.inflate(R.layout.detail_announce, null);
            itemView = new ItemView();
            itemView.tvAnnounceTitle = (TextView) convertView.findViewById(valueViewID[0]);
            itemView.tvAnnounceDate = (TextView) convertView.findViewById(valueViewID[1]);
            itemView.tvAnnounceID = (TextView) convertView.findViewById(valueViewID[2]);
            // Index 4 is the department view and index 3 the clickable layout, so the caller's to
            // array must follow this pairing.
            itemView.tvAnnounceDept = (TextView) convertView.findViewById(valueViewID[4]);
            itemView.announce = (LinearLayout)convertView.findViewById(valueViewID[3]);
            convertView.setTag(itemView);
        }

        // set values
        HashMap<String,Object> appInfo = mAppList.get(position);
        // A null map leaves a recycled row showing whatever text it held for its previous
        // position.
        if (appInfo != null) {
						String sAnnounceTitle = (String)appInfo.get(keyString[0]);
						String sAnnounceDate = (String)appInfo.get(keyString[1]);
            String sAnnounceID = (String)appInfo.get(keyString[2]);

            itemView.tvAnnounceTitle.setText(sAnnounceTitle);
            itemView.tvAnnounceDate.setText(sAnnounceDate);
            itemView.tvAnnounceID.setText(sAnnounceID);
            itemView.tvAnnounceDept.setText((String)appInfo.get(keyString[4]));

						// A fresh listener is attached on every bind. This replaces the one from
						// the row's earlier use, so the captured position and row match the data
						// just written.
						itemView.announce.setOnClickListener(new Item_Click(position, convertView));
        }

        return convertView;
    }

    private class ItemView {
        TextView tvAnnounceTitle;
        TextView tvAnnounceDate;
        TextView tvAnnounceID;
        TextView tvAnnounceDept;
        LinearLayout announce;
    }

		/**
		 * Reads the values back from the captured row's text views, not from mAppList, so the
		 * extras are exactly what the row displays. These lookups use fixed R.id constants, so the
		 * layout must use those ids whatever valueViewID holds.
		 */
		class Item_Click implements View.OnClickListener{
 				private int position;
        private View cView;

        Item_Click (int pos, View cmView) {
        		position = pos;
       			cView = cmView;
   			}

        public void onClick(View v) {
            switch(v.getId()){
            default:
            }

						TextView tvTitle;
						TextView tvDate;
						TextView tvID;
						TextView tvDept;

            tvTitle = (TextView)cView.findViewById(R.id.tvAnnounceTitle);
            tvDate = (TextView)cView.findViewById(R.id.tvAnnounceDate);
            tvID = (TextView)cView.findViewById(R.id.tvAnnounceID);
            tvDept = (TextView)cView.findViewById(R.id.tvAnnounceDept);
						Bundle bundle = new Bundle();
						// The casts assume each TextView holds plain String text; each extra key
						// pairs with one displayed field.
						bundle.putSerializable("AnnounceDate",(String)tvDate.getText());
						bundle.putSerializable("AnnounceTitle",(String)tvTitle.getText());
						bundle.putSerializable("AnnounceHeaderID",(String)tvID.getText());
            bundle.putSerializable("AnnounceDept",(String)tvDept.getText());
						Intent intent = new Intent();
						intent.putExtras(bundle);
						// The application context only names the target class; the launch itself
						// goes through mActivity.
						intent.setClass(mContext.getApplicationContext(), AnnounceViewActivity.class);
						mActivity.startActivity(intent);
        }
    }
}
