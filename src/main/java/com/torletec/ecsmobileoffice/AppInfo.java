/*
 * Collects the constants the app shares: package names of related apps, web service endpoints and
 * the operation names sent to them, file names for vCard and face images, the face comparison
 * threshold, paired menu labels and icons, and local database settings. Every field of an
 * interface is implicitly public, static and final. The String and numeric values are compile-time
 * constants copied into the code that uses them, so changing one needs that code to be recompiled.
 */
package com.torletec.ecsmobileoffice;

public interface AppInfo {
	
	public static final String PackageName = "com.torletec.ecsmobileoffice";
	/**
	 * The inline note marks this as the old meeting-room booking package, kept beside the current
	 * name on the next line.
	 */
	public static final String MeetingPackageName_Old = "my.com.ecs"; //活動訂房舊名
	public static final String MeetingPackageName = "com.torletec.ecsmtg.ecsmtgroom";
	public static final String VPNPackageName = "com.paloaltonetworks.globalprotect";
	public static final String DigitimesURL = "https://eip.portal.example/_layouts/ClickLog/Default.aspx?AppName=Digitimes";
	public static final String DigitimesEngURL = "https://eip.portal.example/_layouts/CustomSite/Digitimes/Digitimes_ENG.aspx";
	public static final String EIP_GoodNews = "https://eip.portal.example/_layouts/GoodNews/GoodNews.html";
	public static final String SharedPreferencesID = "ECSMobileOffice";
	/**
	 * Namespace shared by the three .asmx service endpoints below; the Call_ strings that follow
	 * are operation names meant to go with it.
	 */
	public static final String NAMESPACE = "http://tempuri.org/";
	public static final String HR_WebService = "https://hr.portal.example/NewAndroid/Webservice.asmx";
	public static final String EIP_WebService = "https://apps.portal.example/Android/WebService.asmx";
	public static final String QUARK_WebService = "https://apps.portal.example/Quark/WebService.asmx";
	public static final String WORKFLOW_URL = "http://erpap.portal.example:8000";

	/**
	 * Each Call_ value must match the server's operation name exactly, including suffixes such as
	 * 2 and _Count.
	 */
	public static final String Call_WS_CheckAD = "Check_AD";
	public static final String Call_WS_WF = "GetWFNotiRequest";
	public static final String Call_WS_Announce = "GetAnnounceData";
	public static final String Call_WS_Attendance = "GetEmployeeAttendance2";
	public static final String Call_WS_PersonalData = "Get_PersonalData";
	public static final String Call_WS_EmpList = "Get_EMP_LIST2";
	public static final String Call_WS_ConfirmWF = "ConfirmWF";
	public static final String Call_WS_CheckOracle = "Check_Oracle";
	public static final String Call_WS_Absence = "Get_EmpAbsence2";
	public static final String Call_WS_MyWFItem = "Get_MY_ITEM2";
	public static final String Call_WS_AnnounceBody = "GetAnnounceDetailData";
	public static final String Call_WS_MyWFItem_Count = "Get_MY_ITEM2_Count";
	public static final String Call_WS_PLMWF = "Get_PLM_ITEM";
	public static final String Call_WS_Booking_MeetingRoom = "Booking_MeetingRoom";
	public static final String Call_WS_CheckDay_Setup = "AD_LOGIN_CHECK_DAY_SETUP";
	public static final String Call_WS_Count = "GetCount";
	public static final String Call_WS_Phone = "Get_PhoneData";

	public static final String Call_WS_Visitor_List = "GetVisitorBookingByPerson";
	public static final String Call_WS_Visitor_Insert = "VisitorBooking_List_Insert_By_ADAccount";
	public static final String Call_WS_Booking_QuarkList = "Get_MeetingRoom_UsingList_ByFloor";
	public static final String Call_WS_Booking_Floor = "Get_MeetingRoom_Floor";
	public static final String Call_WS_Booking_PersonalList = "Get_Booking_List";
	public static final String Call_CheckLogin = "CheckLoginInfo";
	public static final String Call_UpdateLoginInfo = "UpdateLoginInfo";
	public static final String Call_WS_Booking_ByUser = "Get_MeetingRoom_ByUser";

	//AI 人臉UI相關參數
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * The value is negative, unlike the other limits here.
	 */
	public static final int Attendance_Limit_Months = -2;
	/**
	 * Plain file names with no directory; the folder they are kept in is not set here.
	 */
	public static final String vCardName = "myVcard.jpg";
	public static final String faceName = "myFace.jpg";
	public static final String faceCropName = "myCropFace.jpg";
	public static final String faceFeatureName = "FaceFeature.txt";
	public static final String faceModelName = "face.pb";
	public static final String faceLoginName = "myLoginFace.jpg";
	/**
	 * The score threshold is a double in the range between 0 and 1.
	 */
	public static final double compareScore = 0.6;
	public static final String divPath = "mobileOffice";

	/**
	 * 168 hours is seven days.
	 */
	public static final int UPDATE_EXTENSION_HOURS = 168;

	//影像處理
	public static final String[] ACCOUNT_IMAGE_MENU = {"選擇照片","拍攝照片"};
	/**
	 * Icons line up by index with ACCOUNT_IMAGE_MENU, so index 0 is the photo icon and index 1 the
	 * camera icon; both arrays must keep the same length and order.
	 */
	public static final int[] ACCOUNT_IMAGE_MENU_ID = {R.drawable.photo, R.drawable.icon_camera};

	public static final String[] FACE_IMAGE_MENU = {"選擇照片","拍攝照片","刪除"};
	/**
	 * Three icons matching FACE_IMAGE_MENU by index; the extra third entry pairs the delete icon
	 * with the delete label.
	 */
	public static final int[] FACE_IMAGE_MENU_ID = {R.drawable.photo, R.drawable.icon_camera
			, R.drawable.i_delete};


	public static final String DBName = "ECSMobileOffice.db";
	/**
	 * The database version should only ever increase.
	 */
	public static final int DBVersion = 1;
}
