/*
 * Feeds a ListView with one row per string-keyed map, using the detail_my_wfitem layout. The
 * constructor copies two parallel arrays: keyString names the map keys to read, and valueViewID
 * names the views to fill. getView pairs the two arrays by index. Key 5 holds a status that is not
 * shown as text; it sets the row colour and a status label instead. refresh swaps in a new list
 * and triggers a redraw.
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

public class MyItemAdapter extends BaseAdapter {
    private Activity mActivity;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing rows; getCount and getItem index this list directly, and each map is read only
     * through the keys in keyString.
     */
    private ArrayList<HashMap<String, Object>> mAppList;
    /**
     * Holder for the row being bound; every getView call overwrites it, so it only means something
     * within one call.
     */
    private ItemView itemView;
    /**
     * Map keys read at indices 0 to 5; index 5 must name the status value.
     */
    private String[] keyString;
    /**
     * View IDs inside detail_my_wfitem read at indices 0 to 6, so at least seven entries are
     * needed: index 5 is the row's LinearLayout and index 6 the status TextView.
     */
    private int[] valueViewID;

    public MyItemAdapter(Activity a, Context c, ArrayList<HashMap<String, Object>> appList, int resource, String[] from, int[] to) {
        mAppList=appList;
        mContext=c;
        mActivity=a;
        mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies are taken so that later changes to the caller's arrays do not change the mapping.
        keyString=new String[from.length];
        valueViewID=new int[to.length];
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
        // The position doubles as the ID, so an ID follows the slot, not the map, across refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String strStatus;

        // A recycled row already carries its holder as its tag, so the findViewById lookups run
        // only once per inflated row.
        if(convertView!=null)
            itemView=(ItemView)convertView.getTag();
        else
        {
            convertView=mInflater.inflate(R.layout.detail_my_wfitem, null);
            itemView=new ItemView();
            itemView.tv_WFTitle2=(TextView)convertView.findViewById(valueViewID[0]);
            itemView.tv_WFDate2=(TextView)convertView.findViewById(valueViewID[1]);
            itemView.tv_WFNID2=(TextView)convertView.findViewById(valueViewID[2]);
            itemView.tv_WFItemType2=(TextView)convertView.findViewById(valueViewID[3]);
            itemView.tv_WFItemKey2=(TextView)convertView.findViewById(valueViewID[4]);
            itemView.myItemLayout=(LinearLayout) convertView.findViewById(valueViewID[5]);
            itemView.tv_WFStatus2=(TextView) convertView.findViewById(valueViewID[6]);
            convertView.setTag(itemView);
        }

        HashMap<String, Object> data;
        data=mAppList.get(position);

        if(data!=null)
        {
            itemView.tv_WFTitle2.setText((String) data.get(keyString[0]));
            itemView.tv_WFDate2.setText((String) data.get(keyString[1]));
            itemView.tv_WFNID2.setText((String) data.get(keyString[2]));
            itemView.tv_WFItemType2.setText((String) data.get(keyString[3]));
            itemView.tv_WFItemKey2.setText((String) data.get(keyString[4]));
            strStatus=(String) data.get(keyString[5]);
            // The status must be non-null here. "OK" restores the normal background and removes
            // the label from the layout. Any other value highlights the row and shows a label: one
            // text for "SUSPEND" and another for everything else.
            if(strStatus.equals("OK")){
                itemView.myItemLayout.setBackgroundColor(convertView.getResources().getColor(R.color.colorBackground));
                itemView.tv_WFStatus2.setText("");
                itemView.tv_WFStatus2.setVisibility(View.GONE);
            }else{
                itemView.myItemLayout.setBackgroundColor(convertView.getResources().getColor(R.color.colorSelect));
                itemView.tv_WFStatus2.setVisibility(View.VISIBLE);
                if(strStatus.equals("SUSPEND"))
                    itemView.tv_WFStatus2.setText("(簽核卡單)");
                else
                    itemView.tv_WFStatus2.setText("(流程錯誤)");
            }
        }
        return convertView;
    }

    private class ItemView   {
        TextView tv_WFTitle2;
        TextView tv_WFDate2;
        TextView tv_WFNID2;
        TextView tv_WFItemType2;
        TextView tv_WFItemKey2;
        LinearLayout myItemLayout;
        TextView tv_WFStatus2;
    }
}
