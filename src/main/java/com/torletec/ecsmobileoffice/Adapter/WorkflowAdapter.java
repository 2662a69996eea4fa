/*
 * Feeds a ListView of workflow rows from string-keyed maps and keeps a multi-select state inside
 * those maps. getView fills views from keys paired by index with view IDs. It hides the checkbox
 * on rows whose type is "RQ". Checking a row writes "Y" or "N" under msgCheck, recolours the row,
 * and shows the approve and reject buttons while any row is "Y". Tapping a row's detail area saves
 * its position in the ECSMobileOffice preferences and opens WorkflowViewActivity for that row's
 * ID.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.Function.WorkflowViewActivity;
import com.torletec.ecsmobileoffice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkflowAdapter extends BaseAdapter {
    private Activity mActivity;
    private Context mContext;
    private ListView listView;
    private AlertDialog dialog;
    /**
     * Passed unchanged to the detail activity as OrderBy.
     */
    private String sortString;
    /**
     * These buttons belong to the host screen; this adapter only switches their visibility.
     */
    private Button btWFApprove, btWFReject;
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, Object>> mAppList;
    private ItemView itemView;
    private SharedPreferences spSetting;
    private String[] keyString;
    /**
     * View IDs by index are 0 title, 1 date, 2 NID, 3 from, 4 item type, 5 item key, 6 checkbox, 7
     * detail layout, 8 common, 9 type and 10 REQ, so eleven entries are required. keyString is
     * read at indices 0 to 5, 8 and 9.
     */
    private int[] valueViewID;

    public WorkflowAdapter(Activity a, Context c, ListView lv, ArrayList<HashMap<String, Object>> appList, String sort, int resource, Button btApprove, Button btReject, String[] from, int[] to) {
        mAppList=appList;
        mContext=c;
        mActivity=a;
        listView=lv;
        sortString=sort;
        btWFApprove=btApprove;
        btWFReject=btReject;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row brings its holder as its tag, so the eleven lookups run only when a row
        // is first inflated.
        if(convertView!=null)
            itemView=(ItemView)convertView.getTag();
        else
        {
            convertView=mInflater.inflate(R.layout.detail_workflow, null);
            itemView=new ItemView();
            itemView.tv_WFTitle=(TextView)convertView.findViewById(valueViewID[0]);
            itemView.tv_WFDate=(TextView)convertView.findViewById(valueViewID[1]);
            itemView.tv_WFNID=(TextView)convertView.findViewById(valueViewID[2]);
            itemView.tv_WFFrom=(TextView)convertView.findViewById(valueViewID[3]);
            itemView.tv_WFItemType=(TextView)convertView.findViewById(valueViewID[4]);
            itemView.tv_WFItemKey=(TextView)convertView.findViewById(valueViewID[5]);
            // Index 7 is the detail layout and index 6 the checkbox, the reverse of their order in
            // ItemView.
            itemView.wf_Detail=(LinearLayout) convertView.findViewById(valueViewID[7]);
            itemView.cb_WF=(CheckBox) convertView.findViewById(valueViewID[6]);
            itemView.tv_WFCommon= (TextView) convertView.findViewById(valueViewID[8]);
            itemView.tv_WFType= (TextView) convertView.findViewById(valueViewID[9]);
            itemView.tv_WFREQ=(TextView)convertView.findViewById(valueViewID[10]);
            convertView.setTag(itemView);
        }

        HashMap<String, Object> data;
        data=mAppList.get(position);

        if(data!=null)
        {
            String sWFTitle=(String) data.get(keyString[0]);
            String sWFDate=(String) data.get(keyString[1]);
            String sWFNID=(String) data.get(keyString[2]);
            String sWFFrom=(String) data.get(keyString[3]);
            String sWFItemType=(String) data.get(keyString[4]);
            String sWFItemKey=(String) data.get(keyString[5]);

            itemView.tv_WFTitle.setText(sWFTitle);
            itemView.tv_WFDate.setText(sWFDate);
            itemView.tv_WFNID.setText(sWFNID);
            itemView.tv_WFFrom.setText(sWFFrom);
            itemView.tv_WFItemType.setText(sWFItemType);
            itemView.tv_WFItemKey.setText(sWFItemKey);

            itemView.wf_Detail.setBackgroundColor(convertView.getResources().getColor("Y".equals(data.get("msgCheck")) ? R.color.colorSelect : R.color.colorBackground));
            itemView.tv_WFCommon.setText((String) data.get(keyString[8]));
            itemView.tv_WFType.setText((String) data.get(keyString[9]));

            // The type text just set picks the row mode. "RQ" rows show the common and REQ views
            // and hide the checkbox, so they cannot be selected. Any other type, including empty,
            // shows the checkbox instead.
            if(itemView.tv_WFType.getText().toString().equals("RQ")){
                itemView.tv_WFCommon.setVisibility(View.VISIBLE);
                itemView.tv_WFREQ.setVisibility(View.VISIBLE);
                itemView.cb_WF.setVisibility(View.GONE);

            }else {
                itemView.tv_WFCommon.setVisibility(View.GONE);
                itemView.tv_WFREQ.setVisibility(View.GONE);
                itemView.cb_WF.setVisibility(View.VISIBLE);
                // A recycled row shows this row's own msgCheck (with no listener, so nothing is stored), then a
                // new listener is bound, so checking a recycled row updates the map at the position it now shows.
                itemView.cb_WF.setOnCheckedChangeListener(null);
                itemView.cb_WF.setChecked("Y".equals(data.get("msgCheck")));
                itemView.cb_WF.setOnCheckedChangeListener(new CB_ChangeListener(position, convertView));
            }
            // The click handler is bound for every row, selectable or not.
            itemView.wf_Detail.setOnClickListener(new Item_Click(position, convertView));
        }
        return convertView;
    }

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
            TextView tvNID;

            // The ID is read back from the row view by the fixed R.id.tv_WFNID rather than from
            // the map, so that view must be the one mapped at valueViewID[2].
            tvNID=(TextView)cView.findViewById(R.id.tv_WFNID);
            Bundle myBundle=new Bundle();
            myBundle.putSerializable("NtfId", (String) tvNID.getText());
            // Stored login values come from preferences, with an empty string when a key is
            // absent.
            myBundle.putSerializable("OracleAccount", spSetting.getString("ECSOracleAccount", ""));
            myBundle.putSerializable("OraclePWD", spSetting.getString("ECSOraclePWD", ""));
            myBundle.putSerializable("LocationID", spSetting.getString("ECSLoginLocationID", ""));
            myBundle.putSerializable("OrderBy", sortString);
            myBundle.putSerializable("FromActivity","WF");
            SharedPreferences.Editor editspSetting = spSetting.edit();
            // Saved so the detail screen can step through records. ECSNextRecord is Y unless the
            // row is the last one: with 5 rows, position 3 gives Y and position 4 gives N.
            editspSetting.putInt("ECSClickRecordNo", position);
            if(position >=0 && position < (getCount()-1))
                editspSetting.putString("ECSNextRecord", "Y");
            else
                editspSetting.putString("ECSNextRecord", "N");
            // commit writes synchronously, so the values are stored before the detail activity is
            // started.
            editspSetting.commit();
            Intent intent=new Intent();
            intent.putExtras(myBundle);
            intent.setClass(mActivity, WorkflowViewActivity.class);
            mActivity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Keeps one row's msgCheck value in step with its checkbox and updates the shared approve and
     * reject buttons.
     */
    class CB_ChangeListener implements CompoundButton.OnCheckedChangeListener {
        private View cView;
        private int position;

        CB_ChangeListener(int p, View v){
            cView=v;
            position=p;
        }

        /**
         * Scans every row on each change, so the cost grows with list size. Every map must hold a
         * non-null msgCheck value, or toString throws.
         */
        private void CheckSelected(){
            int i;
            boolean haveSelected=false;

            for(i=0; i<getCount(); i++){
                if(mAppList.get(i).get("msgCheck").toString().equals("Y")){
                    haveSelected=true;
                }
            }

            if(haveSelected){
                btWFApprove.setVisibility(View.VISIBLE);
                btWFReject.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the buttons' space in the layout, so the screen does not shift
                // when they reappear.
                btWFApprove.setVisibility(View.INVISIBLE);
                btWFReject.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LinearLayout wf_Detail;
            HashMap<String, Object> item;

            wf_Detail=(LinearLayout) cView.findViewById(R.id.wf_Detail);
            // The map is changed in place. Anything else holding this same map sees the new
            // msgCheck, which CheckSelected then reads.
            item=mAppList.get(position);

            item.remove("msgCheck");
            if(isChecked) {
                wf_Detail.setBackgroundColor(cView.getResources().getColor(R.color.colorSelect));
                item.put("msgCheck", "Y");
            }else {
                wf_Detail.setBackgroundColor(cView.getResources().getColor(R.color.colorBackground));
                item.put("msgCheck", "N");
            }
            mAppList.set(position, item);
            CheckSelected();
        }
    }


    private class ItemView   {
        TextView tv_WFTitle;
        TextView tv_WFDate;
        TextView tv_WFNID;
        TextView tv_WFFrom;
        TextView tv_WFItemType;
        TextView tv_WFItemKey;
        LinearLayout wf_Detail;
        CheckBox cb_WF;
        TextView tv_WFCommon;
        TextView tv_WFType;
        TextView tv_WFREQ;
    }
}
