/*
 * Binds phone-extension rows into detail_extension views and works in one of two modes set by the
 * From string at construction. With EA, tapping a row's phone_data area reads the displayed
 * extension, names and account back from the row and starts CallActivity. With PA, each row shows
 * a checkbox and tapping the row toggles it. Each check change records msgCheck Y or N into that
 * row's map and tints the row. The row maps in mAppList therefore serve both as display source and
 * as the selection store the caller reads back.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.Function.CallActivity;
import com.torletec.ecsmobileoffice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExtensionAdapter extends BaseAdapter {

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
	private String FromActivity;

	/**
	 * The to array needs at least nine view ids (0 to 8) and the from array at least seven keys (0
	 * to 6). From selects the click behaviour for every row.
	 */
	public ExtensionAdapter(Activity Activity, Context c, ListView listView,
							ArrayList<HashMap<String, Object>> appList, String From, int resource, String[] from,int[] to) {
		mAppList = appList;
		mContext = c;
		mActivity = Activity;
		this.listView = listView;
		FromActivity = From;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		keyString = new String[from.length];
		valueViewID = new int[to.length];
		spSetting = mActivity.getSharedPreferences("ECSMobileOffice",	Context.MODE_PRIVATE);

		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);
	}

	/**
	 * The new list's maps carry whatever msgCheck values they already hold; selection state lives
	 * in the maps, not in the adapter.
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

	/**
	 * Reuses the tagged holder so findViewById runs once per inflated row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			itemView = (ItemView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.detail_extension, null);
			itemView = new ItemView();
			itemView.txtExtID = (TextView) convertView.findViewById(valueViewID[0]);
			itemView.txtPreferredName = (TextView) convertView.findViewById(valueViewID[1]);
			itemView.txtFullName = (TextView)convertView.findViewById(valueViewID[2]);
			itemView.txtWorkPhone = (TextView)convertView.findViewById(valueViewID[3]);
			itemView.txtTitle = (TextView)convertView.findViewById(valueViewID[4]);
			itemView.txtDepartment = (TextView)convertView.findViewById(valueViewID[5]);
			itemView.txtADAccount = (TextView)convertView.findViewById(valueViewID[6]);
			// Index 8 is the clickable layout and index 7 the checkbox, the reverse of their
			// assignment order here.
			itemView.phone_data = (LinearLayout)convertView.findViewById(valueViewID[8]);
			itemView.cb_Ext = (CheckBox)convertView.findViewById(valueViewID[7]);
			convertView.setTag(itemView);
		}

		// set values
		HashMap<String,Object> appInfo = mAppList.get(position);
		if (appInfo != null) {
			String sExtID = (String) appInfo.get(keyString[0]);
			String sPreferredName = (String) appInfo.get(keyString[1]);
			String sFullName = (String) appInfo.get(keyString[2]);
			String sWorkPhone = (String) appInfo.get(keyString[3]);
			String sTitle = (String) appInfo.get(keyString[4]);
			String sDepartment = (String) appInfo.get(keyString[5]);
			String sADAccount = (String) appInfo.get(keyString[6]);

			itemView.txtExtID.setText(sExtID);
			// The mapping is purely by index, key i to the view at index i for 0 to 6.
			itemView.txtPreferredName.setText(sPreferredName);
			itemView.txtFullName.setText(sFullName);
			itemView.txtWorkPhone.setText(sWorkPhone);
			itemView.txtTitle.setText(sTitle);
			itemView.txtDepartment.setText(sDepartment);
			itemView.txtADAccount.setText(sADAccount);
			// Hidden on every bind first, so only PA mode shows the checkbox and attaches the
			// change listener.
			itemView.cb_Ext.setVisibility(View.GONE);
			itemView.phone_data.setOnClickListener(new Item_Click(position, convertView));
			if (FromActivity.equals("PA")) {
				itemView.cb_Ext.setVisibility(View.VISIBLE);
				// A recycled row shows this row's own msgCheck; the old listener is dropped first so
				// it doesn't store that state at the position the row showed before.
				itemView.cb_Ext.setOnCheckedChangeListener(null);
				itemView.cb_Ext.setChecked("Y".equals(appInfo.get("msgCheck")));
				itemView.phone_data.setBackgroundColor(convertView.getResources().getColor(itemView.cb_Ext.isChecked() ? R.color.colorSelect : R.color.colorBackground));
				// A new listener per bind ties check changes to this row's current position.
				itemView.cb_Ext.setOnCheckedChangeListener(new CB_ChangeListener(position, convertView));
			}
		}

		return convertView;
	}

	/**
	 * Forwards each check change with the position and row captured when the row was bound.
	 */
	class CB_ChangeListener implements CompoundButton.OnCheckedChangeListener{
		private int position;
		private View cView;

		CB_ChangeListener (int pos, View cmView) {
			cView = cmView;
			position = pos;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ExtensionSelect(position, cView, isChecked);
		}
	}

	/**
	 * phone_data is found by its fixed R.id within the row, not through valueViewID. Removing and
	 * then putting msgCheck leaves exactly one Y or N entry, and the map is changed in place so
	 * the caller's list sees it. Example: checking row 2 sets its background to colorSelect and
	 * stores msgCheck Y in mAppList.get(2).
	 */
	private void ExtensionSelect(int position, View convertView, boolean isChecked) {
		LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.phone_data);

		HashMap<String,Object> appInfo = mAppList.get(position);
		appInfo.remove("msgCheck");
		if (isChecked == true) {
			layout.setBackgroundColor(convertView.getResources().getColor(R.color.colorSelect));
			appInfo.put("msgCheck","Y");
		} else {
			layout.setBackgroundColor(convertView.getResources().getColor(R.color.colorBackground));
			appInfo.put("msgCheck","N");
		}
		mAppList.set(position, appInfo);
	}

	private class ItemView {
		TextView txtExtID;
		TextView txtPreferredName;
		TextView txtFullName;
		TextView txtWorkPhone;
		TextView txtTitle;
		TextView txtDepartment;
		TextView txtADAccount;
		LinearLayout phone_data;
		CheckBox cb_Ext;
	}

	/**
	 * Handles taps on a row's phone_data layout; what it does depends only on FromActivity.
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
			if (FromActivity.equals("EA")) {
				try{
					String PhoneExt;
					String PhoneUser;
					String ADAccount;
					TextView tv;

					// v is the tapped phone_data layout, so these lookups search only its
					// descendants and the text views must sit inside it.
					tv = (TextView)v.findViewById(R.id.txtWorkPhone);
					PhoneExt = (String)tv.getText();
					tv = (TextView)v.findViewById(R.id.txtPreferredName);
					String PN = (String)tv.getText();
					tv = (TextView)v.findViewById(R.id.txtFullName);
					String FN = (String)tv.getText();
					// Preferred and full name joined by one space, for example X and Y give "X Y".
					PhoneUser = PN + " " + FN;
					tv = (TextView)v.findViewById(R.id.txtADAccount);
					ADAccount = (String)tv.getText();
					Bundle bundle = new Bundle();
					bundle.putSerializable("PhoneExt",PhoneExt);
					bundle.putSerializable("PhoneUser",PhoneUser);
					bundle.putSerializable("ADAccount",ADAccount);

					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(mContext, CallActivity.class);
					mActivity.startActivity(intent);
				} catch (Exception e) {
					CommonUtility.showDialog(e.toString(), "Error Message", mActivity);
				}
			} else {
				// setChecked fires the attached CB_ChangeListener, so a row tap and a direct
				// checkbox tap both update msgCheck and the row color.
				CheckBox cb = (CheckBox)v.findViewById(R.id.cb_Ext);
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else {
					cb.setChecked(true);
				}
			}
		}
	}
}
