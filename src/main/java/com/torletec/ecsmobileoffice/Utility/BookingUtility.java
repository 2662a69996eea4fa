/*
 * Runs the meeting-room booking calls to a SOAP web service as AsyncTask subclasses. In each task,
 * doInBackground builds a SoapObject and sends it through HttpUtility.GetWSSoapObject on a worker
 * thread. It reduces the reply to a status string plus any parsed rows kept in fields, and
 * onPostExecute applies these on the UI thread to the views and dialog passed to the constructor.
 * Reply items are read by position, and list items are "@"-separated records split by index.
 * Exceptions in doInBackground are caught and ignored, so a call that throws returns "N".
 */
package com.torletec.ecsmobileoffice.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.Adapter.MeetingRoomAdapter;
import com.torletec.ecsmobileoffice.Common.BitmapUtility;
import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.Common.HttpUtility;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class BookingUtility {
	/**已登入時，WS取得會議室預訂資訊，並判斷是否要將是否需審核圖示更新*/
	public static class Call_WS_Booking_ByUser extends AsyncTask<String, String, String> {
        /**
         * imageAlarm is the button whose image onPostExecute replaces with either the plain login
         * icon or the icon with a count drawn on it.
         */
        Context mContext;
        Activity mActivity;
        SharedPreferences spSetting;
        ImageButton imageAlarm;
        public Call_WS_Booking_ByUser(Context context, Activity activity, SharedPreferences sp, ImageButton ib){
        	mContext = context;
        	mActivity = activity;
        	spSetting = sp;
        	imageAlarm = ib;
        }
        @Override
        protected void onPreExecute() {
        	 
        }
        @Override
        protected String doInBackground(String... params){
			// Returned unchanged only when the request or its parsing throws; onPostExecute treats
			// it the same as "0".
			String strResult = "N";
			String strNamespace = "http://tempuri.org/";
			String strMethodName = "Get_MeetingRoom_ByUser";
			String strEndPoint = "https://apps.intranet.example/Quark/WebService.asmx";
			try{
				SoapObject SoapObj = new SoapObject(strNamespace, strMethodName);
	        	// params[0] is the account and params[1] the password, so execute must be given at
	        	// least two strings.
	        	SoapObj.addProperty("strAccount", params[0]);
	        	SoapObj.addProperty("strPassword", params[1]);
	        	SoapObject result = HttpUtility.GetWSSoapObject(strMethodName, strEndPoint, SoapObj);
	        	// Only the first property is checked. When it is "Y", the result is the number of
	        	// remaining properties, so four properties starting with "Y" give "3". Any other
	        	// first value, a null reply or an empty reply give "0".
	        	if(result != null && result.getPropertyCount() > 0){
	        		for(int i = 0; i < result.getPropertyCount(); i++){
	        			if(i == 0){
		        			if(result.getProperty(0).toString().equals("Y")){
		        				strResult = String.valueOf(result.getPropertyCount()-1);
		        			}else{
		        				strResult = "0";
		        			}
		        		}
	        		}
	        	}else{
	        		strResult = "0";
	        	}
        	}				
			catch (Exception e){

        	}
			return strResult;
        }
        @Override
        protected void onPostExecute(String result) {
        	// Skips all view work if the activity is already closing, since the task can finish
        	// after the screen has gone.
        	if(mActivity.isFinishing()) {
        		return;
        	}
        	Resources res = mActivity.getResources();
        	Bitmap mainBitmap = BitmapFactory.decodeResource(res, R.drawable.login);
        	// Both "N" and "0" show the plain login icon; any other value is drawn onto it as a
        	// count by BitmapUtility.generatorCountIcon.
        	if(!result.equals("N")&&!result.equals("0")){
	        	mainBitmap = BitmapUtility.generatorCountIcon(mActivity,mainBitmap,result);
	        	imageAlarm.setImageBitmap(mainBitmap);
        	}else{
        		imageAlarm.setImageBitmap(mainBitmap);
        	}
        }
        @Override
        protected void onCancelled() {
        	
        }
 }
	
	/**使用者點選預訂時，將會議室資訊傳至WS進行預訂，並判斷預訂成功或失敗*/
	public static class Call_WS_Booking_MeetingRoom extends AsyncTask<String, String, String> {
        Context mContext;
        Activity mActivity;
        CustomDialog pBar;
        String MeetingRoom,Desc,Subject,BookingDate,STime,ETime,Participants;
        /**
         * The booking details come from the constructor and the user ID from execute's params[0].
         * The argument order is room, date, start, end, subject, description, participants, which
         * differs from the field declaration order.
         */
        public Call_WS_Booking_MeetingRoom(Context context, Activity activity, CustomDialog dialog, String meetingRoom, 
        		String bookingDate, String sTime, String eTime, String subject, String desc, String Participants){
        	this.mContext = context;
        	mActivity = activity;
        	pBar = dialog;
        	this.BookingDate = bookingDate;
        	this.STime = sTime;
        	this.ETime = eTime;
        	this.Subject = subject;
        	this.MeetingRoom = meetingRoom;
        	this.Desc = desc;
        	this.Participants = Participants;
        			
        }
        @Override
        protected void onPreExecute() {
        	 
        }
        @Override
        protected String doInBackground(String... params){
			String strResult = "N";
			String strNamespace = "http://tempuri.org/";
			String strMethodName = "Booking_MeetingRoom";
			String strEndPoint = "https://apps.intranet.example/Android/WebService.asmx";
			
			try{
				SoapObject SoapObj = new SoapObject(strNamespace, strMethodName);
				SoapObj.addProperty("strUserOralceNo", params[0]);//使用者oracle ID
	        	SoapObj.addProperty("strMeetingRoom", MeetingRoom);//會議室名稱
	        	SoapObj.addProperty("strDate", BookingDate);//會議日期
	        	SoapObj.addProperty("strStartTime", STime);//開始時間
	        	SoapObj.addProperty("strEndTime", ETime);//結束時間
	        	SoapObj.addProperty("strSubject", Subject);//主旨
	        	SoapObj.addProperty("strMailTo", Participants);//出席者
	        	SoapObj.addProperty("strDesc", Desc);//備註
	        	SoapObject result = HttpUtility.GetWSSoapObject(strMethodName, strEndPoint, SoapObj);
	        
	        	// The first property is trimmed and cut at the first "@", so a reply such as
	        	// "Y@text" yields "Y". A null reply yields "".
	        	if(result != null){
	        		strResult=result.getProperty(0).toString().trim().split("@")[0];
        		}else{
        			strResult = "";
        		}
        		
        	}
			catch (Exception e){
        	}
			return strResult;
        }
        @Override
        protected void onPostExecute(String result) {
        	// The progress dialog is dismissed before either outcome dialog is shown.
        	if(pBar != null) {
        		pBar.cancel();
        		pBar.setCanceledOnTouchOutside(true);
			}
		
        	// Only an exact "Y" counts as success; "", "N" or any other code shows the failure
        	// dialog.
        	if(result.equals("Y")){
        		new AlertDialog.Builder(mActivity)
				.setTitle("會議室預約")
				.setMessage("預約成功")
				.setNegativeButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the success dialog closes the booking activity.
						mActivity.finish();
					}
				})
				.create()
				.show();
        	}else{
        		CommonUtility.showDialog("預約失敗", "會議室預約", mActivity);
        	}
        }
        @Override
        protected void onCancelled() {
        	
        }
 }
	
	/**會議室預訂頁面中，WS取得會議室樓層清單*/
	public static class Call_WS_Booking_Floor extends AsyncTask<String, String, String> {
        /**
         * The spinners, list, date and dialog come from the booking screen, but this task fills
         * only spFloor.
         */
        Context mContext;
        Activity mActivity;
        Spinner spFloor,spQuarkList;
        ListView listView;
        String bookingDate;
        String[] floors;
        CustomDialog pBar;
        public Call_WS_Booking_Floor(Context context, Activity activity, Spinner spinnerFloor, Spinner spinnerQuarkList,ListView ListView,String getbookingdate,CustomDialog pbar){
        	this.mContext = context;
        	mActivity = activity;
        	spFloor = spinnerFloor;
        	spQuarkList = spinnerQuarkList;
        	listView = ListView;
        	bookingDate = getbookingdate;
        	pBar = pbar;
        }
        @Override
        protected void onPreExecute() {
        	 
        }
        @Override
        protected String doInBackground(String... params){
			String strResult = "N";
			String strNamespace = "http://tempuri.org/";
			String strMethodName = "Get_MeetingRoom_Floor";
			String strEndPoint = "https://apps.intranet.example/Android/WebService.asmx";
			SoapObject SoapObj = new SoapObject(strNamespace, strMethodName);
			try{
				SoapObject result = HttpUtility.GetWSSoapObject(strMethodName, strEndPoint, SoapObj);
				// Any non-null reply counts as success, even one with no properties. That case
				// gives an empty floor array and an empty spinner.
				if(result != null){
					floors = new String[result.getPropertyCount()];//樓層清單
        			
					for(int i = 0; i < result.getPropertyCount(); i++){
	        			floors[i] = result.getProperty(i).toString().trim();
	    			}
	        		strResult = "Y";
        		}
	        	
        	}				
			catch (Exception e){
				 
        	}
			return strResult;
        }
        @Override
        protected void onPostExecute(String result) {
        	// On success the dialog is left showing; this task cancels it only when the floor list
        	// could not be loaded.
        	if(result.equals("Y")){
        		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_sort, floors);
        	    adapter.setDropDownViewResource(R.layout.spinner_sort);
	        	spFloor.setAdapter(adapter);
	        	// Selecting position 0 picks the first floor in the order the service returned
	        	// them.
	        	spFloor.setSelection(0);
        	}else{
        		if(pBar != null) {
        			pBar.cancel();
        			pBar.setCanceledOnTouchOutside(true);
        		}
			}
        }
        @Override
        protected void onCancelled() {
        	
        }
 }
	
	/**依使用者所選擇的樓層，WS取得依樓層所劃分會議室資訊*/
	public static class Call_WS_Booking_QuarkList extends AsyncTask<String, String, String> {
        Context mContext;
        Activity mActivity;
        Spinner spQuarkList;
        ListView listView;
        String firstRoom,bookingDate;
        CustomDialog pBar;
        /**
         * Rows for MeetingRoomAdapter, one map per room with keys ROOM and FREE. They are filled
         * in doInBackground and read in onPostExecute.
         */
        ArrayList<HashMap<String, Object>> lstRecordItems = new ArrayList<HashMap<String, Object>>();
        public Call_WS_Booking_QuarkList(Context context, Activity activity,Spinner spinnerQuarkList,ListView ListView,String getbookingdate,CustomDialog pbar){
        	this.mContext = context;
        	mActivity = activity;
        	spQuarkList = spinnerQuarkList;
        	listView = ListView;
        	bookingDate = getbookingdate;
        	pBar = pbar;
        }
        @Override
        protected void onPreExecute() {
        	 
        }
        @Override
        protected String doInBackground(String... params){
			String strResult = "N";
			lstRecordItems.clear();
			String strNamespace = "http://tempuri.org/";
			String strMethodName = "Get_MeetingRoom_UsingList_ByFloor";
			String strEndPoint = "https://apps.intranet.example/Android/WebService.asmx";
			SoapObject SoapObj = new SoapObject(strNamespace, strMethodName);
			try{
				// params[0] is the floor sent to the service.
				SoapObj.addProperty("strFloor", params[0]);
				SoapObject result = HttpUtility.GetWSSoapObject(strMethodName, strEndPoint, SoapObj);
				if(result != null){
        			for(int i = 0; i < result.getPropertyCount(); i++){
						// firstRoom keeps the room name of the first item only.
						if(i == 0){
        				firstRoom = result.getProperty(i).toString().trim().split("@")[0];//第一間會議室名稱
        				}
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();
        				// Each item needs at least one "@": "R1@Y" gives ROOM "R1" and FREE "Y".
        				// An item without "@" throws at index 1, so the task returns "N" and the
        				// rows parsed so far are never shown.
        				hmTemp.put("ROOM",result.getProperty(i).toString().trim().split("@")[0]);//會議室名稱
        				hmTemp.put("FREE",result.getProperty(i).toString().trim().split("@")[1]);
        				lstRecordItems.add(hmTemp);
	    			}
	        		strResult = "Y";
        		}
	        	
        	}catch (Exception e){
        	}
			return strResult;
        }
        @Override
        protected void onPostExecute(String result) {
        	if(result.equals("Y")){
        		// Keys and view IDs pair by position: ROOM to tvRoom, FREE to tvRoomFree, and the
        		// null third key to ivWFNotFree.
        		MeetingRoomAdapter simpleAdapter = new MeetingRoomAdapter(mActivity,mContext, lstRecordItems,
	                 R.layout.detail_meetingroom,
	                 new String[] {"ROOM", "FREE", null},
	                 new int[] {R.id.tvRoom,R.id.tvRoomFree,R.id.ivWFNotFree});
	        	spQuarkList.setAdapter(simpleAdapter);
	        	spQuarkList.setSelection(0);
        	}else{
        		// As with the floor task, the dialog is cancelled here only on failure.
        		if(pBar != null) {
        			pBar.cancel();
        			pBar.setCanceledOnTouchOutside(true);
        		}
        	}
        }
        @Override
        protected void onCancelled() {
        	
        }
 }
	
	/**WS取得使用者選定會議室與日期，當天的預訂資訊*/
	public static class Call_WS_Booking_PersonalList extends AsyncTask<String, String, String> {
        Context mContext;
        Activity mActivity;
        CustomDialog pBar;
        TextView tvNoData;
        ListView listView;
        /**
         * Rows for the booking list, keyed bookingTime and bookingSubject to match the
         * SimpleAdapter built in onPostExecute.
         */
        ArrayList<HashMap<String, Object>> lstRecordItems = new ArrayList<HashMap<String, Object>>();
        /**
         * Counts reply items so onPostExecute can tell a day with no bookings apart from a filled
         * list.
         */
        int RecordCount = 0;
        
        public Call_WS_Booking_PersonalList(Context context, Activity activity,ListView ListView,CustomDialog pbar,TextView nodata){
        	this.mContext = context;
        	mActivity = activity;
        	listView = ListView;
        	pBar = pbar;
        	tvNoData = nodata;
        }
        @Override
        protected void onPreExecute() {
        	 
        }
        @Override
        protected String doInBackground(String... params){
			String strResult = "N";
			lstRecordItems.clear();
			String strNamespace = "http://tempuri.org/";
			String strMethodName = "Get_Booking_List";
			String strEndPoint = "https://apps.intranet.example/Android/WebService.asmx";
			SoapObject SoapObj = new SoapObject(strNamespace, strMethodName);
			try{
				// params must be given as meeting room, query date and user AD account, in that
				// order.
				SoapObj.addProperty("strMeetingRoom", params[0]);
				SoapObj.addProperty("strQueryDate", params[1]);
				SoapObj.addProperty("strQueryUserAD", params[2]);
				
				SoapObject result = HttpUtility.GetWSSoapObject(strMethodName, strEndPoint, SoapObj);
				if(result != null){
        			for(int i = 0; i < result.getPropertyCount(); i++){
        				RecordCount++;
        				HashMap<String, Object> hmTemp = new HashMap<String, Object>();
	        			// Fields are read by position after splitting on "@". Index 1 and 2 form
	        			// the time range and index 3 the subject, so "x@09:00@10:00@Weekly" gives
	        			// "09:00~10:00" and "Weekly". An item with fewer than four fields throws,
	        			// and the task returns "N".
	        			hmTemp.put("bookingTime", result.getProperty(i).toString().trim().split("@")[1]+"~"+result.getProperty(i).toString().trim().split("@")[2]);//開始時間~結束時間
	        			hmTemp.put("bookingSubject", result.getProperty(i).toString().trim().split("@")[3]);//主旨
	        			lstRecordItems.add(hmTemp);
	    			}
	        		strResult = "Y";
        		}
        	
        	}				
			catch (Exception e){
        	}
			return strResult;
        }
        @Override
        protected void onPostExecute(String result) {
        	// On "N" neither the list nor the no-data text is touched, so the screen keeps what it
        	// showed before.
        	if(result.equals("Y")){
        		if(tvNoData != null){
        			tvNoData.setVisibility(View.GONE);
        		}
        		// A successful reply with no items shows the no-data text and sets no adapter, so
        		// the list keeps any adapter it already had.
        		if(RecordCount > 0){
        			SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity.getApplicationContext(), lstRecordItems,
                            R.layout.detail_booking,new String[] {"bookingTime", "bookingSubject"},
                            new int[] {R.id.textView1,R.id.textView2});
		        	listView.setAdapter(simpleAdapter);
		        	listView.setTextFilterEnabled(true);
        		}else{
        			if(tvNoData != null){
        				tvNoData.setVisibility(View.VISIBLE);
        			}
        		}
        	}
        	// Unlike the floor and room tasks, this one cancels the dialog after both success and
        	// failure.
        	if(pBar != null) {
        		pBar.cancel();
				pBar.setCanceledOnTouchOutside(true);
			}
        }
        @Override
        protected void onCancelled() {
        	
        }
 }
}
