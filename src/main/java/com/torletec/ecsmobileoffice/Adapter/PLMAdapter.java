/*
 * Feeds a ListView with rows from a list of string-keyed maps, using the detail_plm layout. Each
 * row shows a title, a count and a link, each read from the map key whose keyString index matches
 * its valueViewID index. Tapping the title, the row layout or the icon opens PLMViewActivity for a
 * result, passing the link text read back from that row's view. The constructor also opens the
 * ECSMobileOffice shared preferences in private mode. refresh replaces the list and triggers a
 * redraw.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.Function.PLMViewActivity;
import com.torletec.ecsmobileoffice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PLMAdapter extends BaseAdapter {
    private Activity mActivity;
    private Context mContext;
    private ListView listView;
    private AlertDialog dialog;
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, Object>> mAppList;
    private ItemView itemView;
    private SharedPreferences spSetting;
    private String[] keyString;
    /**
     * View IDs by index are 0 title, 1 count, 2 link, 3 row layout and 4 icon, so five entries are
     * needed, while keyString needs three.
     */
    private int[] valueViewID;

    public PLMAdapter(Activity a, Context c, ListView lv, ArrayList<HashMap<String, Object>> appList, int resource, String[] from, int[] to) {
        mAppList=appList;
        mContext=c;
        mActivity=a;
        listView=lv;
        mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyString=new String[from.length];
        valueViewID=new int[to.length];
        spSetting=mActivity.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);
        System.arraycopy(from, 0, keyString, 0, from.length);
        System.arraycopy(to, 0, valueViewID, 0, to.length);
    }

    public void refresh(ArrayList<HashMap<String, Object>> appList){
        mAppList=appList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not tied to a particular map across refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder as its tag, so view lookups happen only when a
        // row is first inflated.
        if(convertView!=null)
            itemView=(ItemView)convertView.getTag();
        else
        {
            convertView=mInflater.inflate(R.layout.detail_plm, null);
            itemView=new ItemView();
            itemView.tvTitle=(TextView)convertView.findViewById(valueViewID[0]);
            itemView.tvCount=(TextView)convertView.findViewById(valueViewID[1]);
            itemView.tvLink=(TextView)convertView.findViewById(valueViewID[2]);
            itemView.plmLayout=(LinearLayout)convertView.findViewById(valueViewID[3]);
            itemView.playIcon=(ImageView)convertView.findViewById(valueViewID[4]);
            convertView.setTag(itemView);
        }

        HashMap<String, Object> data;
        data=mAppList.get(position);

        if(data!=null)
        {
            String sTitle=(String) data.get(keyString[0]);
            String sCount=(String) data.get(keyString[1]);
            String sLink=(String) data.get(keyString[2]);

            itemView.tvTitle.setText(sTitle);
            itemView.tvCount.setText(sCount);
            itemView.tvLink.setText(sLink);
            // New listeners are attached on every bind, so a recycled row always acts on the view
            // it is showing now. All three targets behave the same.
            itemView.tvTitle.setOnClickListener(new Item_Click(position, convertView));
            itemView.plmLayout.setOnClickListener(new Item_Click(position, convertView));
            itemView.playIcon.setOnClickListener(new Item_Click(position, convertView));
        }
        return convertView;
    }

    /**
     * Opens the detail screen for the link currently shown in the row view it was created with.
     */
    class Item_Click implements View.OnClickListener {
        private int position;
        private View cView;

        Item_Click(int p, View v){
            position=p;
            cView=v;
        }

        @Override
        public void onClick(View v) {
            int vID=v.getId();
            TextView tvLink;

            // The link is found by the fixed R.id.tvLink, not by valueViewID[2], so the layout's
            // link view must carry that ID or findViewById returns null.
            tvLink=(TextView)cView.findViewById(R.id.tvLink);
            Bundle myBundle=new Bundle();
            // Sent as text under the key PLMLink, so the receiving activity must read that key.
            myBundle.putSerializable("PLMLink",tvLink.getText().toString());
            Intent intent=new Intent();
            intent.putExtras(myBundle);
            intent.setClass(mActivity, PLMViewActivity.class);
            // The host activity's onActivityResult receives request code 0 for this launch.
            mActivity.startActivityForResult(intent, 0);
        }
    }


    private class ItemView   {
        TextView tvTitle;
        TextView tvCount;
        TextView tvLink;
        LinearLayout plmLayout;
        ImageView playIcon;
    }
}
