/*
 * Lets the user pick a face photo from the album or camera, stores it as myFace.jpg under
 * picturePath and processes it in a background AsyncTask. The task uses MTCNN to find faces, crops
 * the widest one and, when FaceFeature.txt is absent, writes its Facenet feature there. The UI
 * then shows the framed photo and the crop, and the ECSFaceRecognition preference is set to Y. The
 * static activity, context, views, preferences and models are shared with the static nested task,
 * so onCreate must fill them before any task runs. onCreate also starts the face.pb model
 * download, and the photo menu stays blocked while ECSFacePB is "N".
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.torletec.ecsmobileoffice.AppInfo;
import com.torletec.ecsmobileoffice.Common.BitmapUtility;
import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FaceAddActivity extends AppCompatActivity {
	/**
	 * Kept static so the static nested process_FaceBox can check isFinishing and reach resources
	 * without holding an outer instance.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Activity    	mActivity;
	@SuppressLint("StaticFieldLeak")
	private static Context		mContext;
	private AlertDialog			dlg;
	private static SharedPreferences spSetting;

	@SuppressLint("StaticFieldLeak")
	private static ImageView	imgFace, imgCropFace;

	/**
	 * Built in onCreate and read by process_FaceBox.doInBackground, so they must exist before
	 * SetFaceImage starts a task.
	 */
	public static MTCNN mtcnn;
	public static Facenet facenet;

	@SuppressLint("StaticFieldLeak")
	private static CustomDialog pBar;
	/**
	 * Directory that holds face.pb, myFace.jpg, myCropFace.jpg and FaceFeature.txt; set in
	 * onCreate before any file path is built from it.
	 */
	private static String		picturePath;

	// 取得授權
	String[] permissions = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Collects only the permissions still missing and is used just to decide whether to ask; the
	 * request itself passes the full permissions array.
	 */
	List<String> mPermissionList = new ArrayList<>();
	private static final int PERMISSION_REQUEST = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_add);

		getIntent();

		mActivity	= this;
		mContext 	= this;
		// The models are created before the SetFaceImage call below, because that call may already
		// start detection on a saved photo.
		facenet 	= new Facenet(getAssets(), mActivity);
		mtcnn 		= new MTCNN(getAssets());

		spSetting 	= getSharedPreferences("ECSMobileOffice", Activity.MODE_PRIVATE);

		pBar 		= new CustomDialog(mActivity, R.style.CustomDialog);

		// 檢查授權
		checkPermission();

		picturePath	= CommonUtility.getPath(mActivity);

		// Without the model file, ECSFacePB is set to "N", which makes GetPicture show a waiting
		// message instead of the menu.
		if (!new File(picturePath + "/face.pb").exists()) {
			SharedPreferences.Editor spEdit = spSetting.edit();
			spEdit.putString("ECSFacePB", "N");
			spEdit.commit();
		}

		imgFace 		= (ImageView) findViewById(R.id.imgFace);
		imgCropFace 	= (ImageView) findViewById(R.id.imgCropFace);

		// Reloads the photo kept from an earlier run; if it is missing, SetFaceImage clears both
		// views and sets ECSFaceRecognition to "N".
		SetFaceImage(picturePath + "/myFace.jpg");

		// 下載人臉模型
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The thread pool executor lets the download run alongside the detection task instead
			// of waiting behind it on the serial default executor.
			ECSUtility.Call_DownloadPB mTask = new ECSUtility.Call_DownloadPB(spSetting);
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, picturePath, "face.pb");
		} else {
			new ECSUtility.Call_DownloadPB(spSetting).execute(picturePath, "face.pb");
		}
	}

	private void checkPermission()  {
		mPermissionList.clear();

		// 判斷哪些權限未授予
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permission);
			}
		}

		// 取得權限
		if (!mPermissionList.isEmpty()) {
			ActivityCompat.requestPermissions(
					this,
					permissions,
					PERMISSION_REQUEST
			);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode) {
			// 請求權限回調
			case PERMISSION_REQUEST:
				// Each denied permission is checked separately; the activity closes only when the
				// rationale would still be shown, so a permanent denial ("don't ask again") leaves
				// it open.
				for (int i = 0 ; i < grantResults.length ; i++) {
					//	授權失敗
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						//	判斷是否勾選禁止後不再說詢問
						boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
						if (showRequestPermission) {
							finish();
						}
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 開啟相簿相機回傳資料
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled pick or capture leaves the cleared state from
		// ClearAllSetting in place.
		switch (resultCode) {
			case Activity.RESULT_OK:
				try {
					ContentResolver cr = this.getContentResolver();
					// Code 1 is the camera, which already wrote myFace.jpg through EXTRA_OUTPUT;
					// code 0 is the album, whose Uri is decoded and saved to that same path first.
					if (requestCode == 1) {
						// 相機
						SetFaceImage(picturePath + "/myFace.jpg");
					} else if (requestCode == 0) {
						// 相簿
						BitmapUtility.saveBitmapToLocal(
								// 由Uri轉換成Bitmap
								MediaStore.Images.Media.getBitmap(cr, data.getData()),
								picturePath + "/myFace.jpg",
								"0"
						);
						SetFaceImage(picturePath + "/myFace.jpg");
					}
				} catch (Exception ex) {}
				break;

			default:
				break;
		}
	}

	/**
	 * An empty path or a missing file clears both images and sets ECSFaceRecognition to "N";
	 * otherwise it shows the progress dialog, displays the photo and starts detection on it.
	 */
	private void SetFaceImage(final String imgPath) {
		if (!imgPath.equals("")) {
			File	imgFile = new File(imgPath);

			// 檢查檔案是否存在
			if (imgFile.exists()) {
				// The dialog is shown through runOnUiThread; process_FaceBox.onPostExecute later
				// cancels it.
				FaceAddActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						pBar.setCanceledOnTouchOutside(false);
						pBar.show();
					}
				});

				// 讀取照片並複製
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
				bitmap = Utils.copyBitmap(bitmap);

				imgFace.setImageBitmap(bitmap);
				// 在非同步中偵測人臉
				process_FaceBox myTask = new process_FaceBox(bitmap, pBar);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					myTask.execute();
				}
			} else {
				SharedPreferences.Editor spEdit = spSetting.edit();
				spEdit.putString("ECSFaceRecognition", 	"N");
				spEdit.commit();

				imgFace.setImageBitmap(null);
				imgCropFace.setBackground(null);
			}
		} else {
			SharedPreferences.Editor spEdit = spSetting.edit();
			spEdit.putString("ECSFaceRecognition", 	"N");
			spEdit.commit();

			imgFace.setImageBitmap(null);
			imgCropFace.setBackground(null);
		}
	}

	/**
	 * Detects faces in a private copy of the bitmap in doInBackground, then draws the result and
	 * updates the views and preference in onPostExecute.
	 */
	public static class process_FaceBox extends AsyncTask<String, String, String> {
		Bitmap 				bitmap;
		Rect 				rect;
		CustomDialog		pBar;
		Vector<Box> boxes;
		/**
		 * Index of the widest detected box; it stays 0 when only one face is found.
		 */
		int bigItem = 0;

		public process_FaceBox(Bitmap bmap, CustomDialog pB) {
			bitmap = Utils.copyBitmap(bmap);
			pBar = pB;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String result;

			try {
				boxes = mtcnn.detectFaces(bitmap, 40);
				if (boxes.size() !=0) {
					// 找出最大的人臉
					int bigValue = 0;
					// Keeps the box with the largest width, for example widths 80, 120, 100 give
					// bigItem 1; the strict comparison keeps the first box on a tie.
					for (int i = 0; i < boxes.size(); ++i) {
						rect = boxes.get(i).transform2Rect();
						if (bigValue < rect.width()) {
							bigItem = i;
							bigValue = rect.width();
						}
					}

					File	myFeature = new File(picturePath + "/FaceFeature.txt");
					rect = boxes.get(bigItem).transform2Rect();

					// 檢查是否存在人臉特徵,不存在就建立
					if (!myFeature.exists()) {
						// 裁剪圖片
						Bitmap	mCropBmap = Utils.crop(bitmap, rect);
						// 儲存裁剪照片
						BitmapUtility.saveBitmapToLocal(mCropBmap, picturePath + "/myCropFace.jpg", "0");

						// 取得人臉特徵
						FaceFeature	feature = facenet.recognizeImage(mCropBmap);
						Utils.writeFile(new File(picturePath + "/FaceFeature.txt"), feature.getFeature());
					}
				}

				// "Y" is also returned when no face was found; "N" comes only from an exception.
				result = "Y";
			} catch (Exception ex) {
				result = "N";
			}

			// 回傳結果
		    return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips all view updates when the activity is already closing.
			if (mActivity.isFinishing()) {
				return;
			}

			// 只有偵測到人臉時才畫框
			if (boxes != null && boxes.size() != 0 && rect != null) {
				// Line widths grow with the image; a width of 1000 gives 1000/500+1 = 3 for the
				// box and 1000/100+1 = 11 for the extended rectangle.
				Utils.drawBox(bitmap, boxes.get(bigItem), bitmap.getWidth()/500 + 1);
				Utils.rectExtend(bitmap, rect, 20);
				Utils.drawRect(bitmap, rect, bitmap.getWidth()/100 + 1);
			}
			imgFace.setImageBitmap(bitmap);

			// 檢查裁剪圖片是否存在
			if (new File(picturePath + "/myCropFace.jpg").exists()) {
				imgCropFace.setBackground(new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeFile(picturePath + "/myCropFace.jpg")));
			} else {
				imgCropFace.setBackground(null);
			}

			// 檢查是否存在人臉特徵
			if (new File(picturePath + "/FaceFeature.txt").exists()) {
				SharedPreferences.Editor spEdit = spSetting.edit();
				spEdit.putString("ECSFaceRecognition", 	"Y");
				spEdit.commit();
			}

			// Closes the progress dialog and restores touch-outside cancelling, which SetFaceImage
			// turned off.
			if (pBar != null && pBar.isShowing()) {
				pBar.cancel();
				pBar.setCanceledOnTouchOutside(true);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	public void TurnRight(View view) {
		ToTurnRight();
	}

	/**
	 * Rewrites myFace.jpg rotated by 90 degrees and runs detection again; ToTurnLeft below does
	 * the same with -90.
	 */
	private void ToTurnRight() {
		// 圖片旋轉90度
		String	facePath = picturePath + "/myFace.jpg";
		BitmapUtility.saveBitmapToLocal(
				BitmapUtility.rotateBitmapByDegree(
						BitmapFactory.decodeFile(facePath),
						90
				),
				facePath,
				"1"
		);

		SetFaceImage(facePath);
	}

	private void ToTurnLeft() {
		// 圖片旋轉-90度
		String	facePath = picturePath + "/myFace.jpg";
		BitmapUtility.saveBitmapToLocal(
				BitmapUtility.rotateBitmapByDegree(
						BitmapFactory.decodeFile(facePath),
						-90
				),
				facePath,
				"1"
		);

		SetFaceImage(facePath);
	}

	public void TurnLeft(View view) {
		ToTurnLeft();
	}

	/**
	 * Deletes the photo, crop and feature, so the next photo gets a fresh feature;
	 * SetFaceImage("") then clears the views and sets the flag to "N".
	 */
	private void ClearAllSetting() {
		CommonUtility.isFileExistDelete(picturePath + "/myFace.jpg");			// 人臉
		CommonUtility.isFileExistDelete(picturePath + "/myCropFace.jpg");		// 裁剪人臉
		CommonUtility.isFileExistDelete(picturePath + "/FaceFeature.txt");		// 人臉特徵

		SetFaceImage("");
	}

	public void GetPicture(View view) {
		// A missing ECSFacePB entry counts as "N", so the menu stays blocked until something
		// stores another value.
		if (spSetting.getString("ECSFacePB", "N").equals("N")) {
			CommonUtility.showDialog(
					"臉部訓練資料集正在下載中, 請稍後...",
					"臉部辨識",
					mActivity
			);
		} else {
			LinearLayout menuLayout = new LinearLayout(mActivity);
			menuLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ListView listMenu = new ListView(mActivity);
			listMenu.setFadingEdgeLength(0);
			List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
			// The menu comes from the parallel arrays FACE_IMAGE_MENU_ID and FACE_IMAGE_MENU; row
			// positions must match the switch below (0 album, 1 camera, 2 delete).
			for (int index = 0; index < AppInfo.FACE_IMAGE_MENU_ID.length; index++) {
				Map<String, Object> cstItem = new HashMap<String, Object>();
				cstItem.put("MenuImage", AppInfo.FACE_IMAGE_MENU_ID[index]);
				cstItem.put("MenuName",  AppInfo.FACE_IMAGE_MENU[index]);
				menuItems.add(cstItem);
			}

			SimpleAdapter menuAdapter = new SimpleAdapter(
					mActivity, menuItems,						// 要對應的資料陣列
					R.layout.menu_data,							// 指定XML檔案
					new String[]{"MenuImage", "MenuName"},		// 指定對應的key值
					new int[]{R.id.imageMenu, R.id.tvMenuName}	// 對應到XML指定的id
			);

			listMenu.setAdapter(menuAdapter);
			menuLayout.addView(listMenu);

			dlg = new AlertDialog.Builder(mActivity)
					.setView(menuLayout)
					.create();
			dlg.show();

			// 選單點擊
			listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
						case 0:
							// 相簿
							ClearAllSetting();
							Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
							getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
							getAlbum.setType("image/jpeg");

							startActivityForResult(getAlbum, 0);
							break;

						case 1:
							// 相機
							ClearAllSetting();
							Intent getCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								getCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
							getCamera.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
							getCamera.putExtra("autofocus", true);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								getCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, "com.torletec.ecsmobileoffice.provider", new File(picturePath, "/myFace.jpg")));
							} else {
								getCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath, "/myFace.jpg")));
							}
							startActivityForResult(getCamera, 1);
							break;

						case 2:
							// 刪除
							ClearAllSetting();
							break;

						default:
							break;
					}

					// The menu dialog is closed after any choice, including a position outside 0
					// to 2.
					dlg.cancel();
				}
			});
		}
	}
}
