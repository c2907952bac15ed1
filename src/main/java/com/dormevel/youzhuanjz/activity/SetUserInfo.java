/*
 * Shows the profile-editing web page in a WebView and handles the avatar change natively. Every
 * link the page follows is intercepted: the head-image link opens a camera/gallery popup, and any
 * other link opens the common web activity. The picture is captured into, or copied into, one
 * fixed file that imageUri points at. The system crop activity then writes back into that same
 * file, which is re-read, recompressed and uploaded. The upload reply's data.path is then saved as
 * the avatar through Updateinfo, and on success the page's getAndroidCap script is called to
 * refresh it. The progress dialog opened at upload stays up across both requests until the second
 * one finishes or either fails.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.AppConst;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.FileUtils;
import com.dormevel.youzhuanjz.utils.ImageUtils;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.MyIosDialog;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class SetUserInfo extends BaseWebActivity {

	private TopBarView top;
	
	/**
	 * Folder on the SD card that holds the working avatar file; showDialogSelectedImg creates it
	 * on demand before the camera is asked to write there.
	 */
	private String imghead_dir = AppConst.SDCARD+"/EarnMosjoy";
	private String imghead_fileName = "head.jpg";
	private Uri imageUri = Uri.parse("file://"+imghead_dir+"/"+imghead_fileName);
	/**
	 * The popup is built on first use and then reused, so its three click listeners are attached
	 * only once.
	 */
	private MyIosDialog myPwDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout);
		thisurl = getIntent().getStringExtra("link");
		AppUtils.printLog_d("UrlTest", "SetUserInfo thisurl--" + thisurl);
		// findview assigns and configures myWebView and loadView, so it must run before
		// startLoadHtml loads the address taken from the "link" extra.
		findview();
		startLoadHtml();
		// The static flag is raised whenever this screen opens, whether or not anything is later
		// saved.
		IndexMyFragment.isMyInfoChange = true;
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setLeftImgVListener(backClickListener);
        top.getIv_left().setVisibility(View.VISIBLE);
        top.setTitle("完善个人资料");
        
        myWebView = (WebView) findViewById(R.id.mywebview);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        
        initWebViewSetting();
        initLoadView();

	}

	/**
	 * 自定义拦截方式
	 */
	@Override
	public boolean myShouldOverrideUrlLoading(WebView view, String url) {
		// A prefix match, so the head-image link still matches when the page adds a query string;
		// returning true for every URL means the WebView never navigates by itself.
		if (url.startsWith(WebHtml.BaseUrl + WebHtml.userInfoHeadimg)) {//设置头像
			showDialogSelectedImg(top);
		} else {
			ActivityJumpManager.toCommonActivity(this, url, ActivityJumpManager.requestCode_to_common);
		}
		return true;
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	finishActivity();
        }
    };
	
    @Override
    public void finishActivity() {
    	// The result code is set before finishing, so the caller receives resultCode_backUpdate
    	// from both the top-bar back icon and any other path through finishActivity.
    	setResult(ActivityJumpManager.resultCode_backUpdate);
    	super.finishActivity();
    }
	
	/**
	 * 弹出选择拍照还是取图
	 */
	private void showDialogSelectedImg(View parentView){
    	File srcFile = new File(imghead_dir);
    	if(!srcFile.exists()){
    		srcFile.mkdirs();
    	}
    	// Rebuilt to the same path each time, so the URI always names head.jpg inside the folder
    	// just created.
    	imageUri = Uri.parse("file://"+imghead_dir+"/"+imghead_fileName);
    	
    	if (myPwDialog == null) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_photo, null);
			TextView tv_toCamera = (TextView) view.findViewById(R.id.tv_photograph);
			TextView tv_toPhoto = (TextView) view.findViewById(R.id.tv_gallery);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_toCamera.setOnClickListener(viewOnClickListener);
			tv_toPhoto.setOnClickListener(viewOnClickListener);
			tv_cancel.setOnClickListener(viewOnClickListener);

			myPwDialog = new MyIosDialog(this, parentView, view);
		}
    	myPwDialog.showPop();
	}
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_photograph:// 拍照上传
				// Each choice closes the popup before launching, so the popup is not left open
				// behind the camera, gallery or crop screens.
				myPwDismiss();
				ToCamera(imageUri);
				break;
			case R.id.tv_gallery:// 从手机相册选取
				myPwDismiss();
				selectPic();
				break;
			case R.id.tv_cancel:
				myPwDismiss();
				break;
			default:
				break;
			}
		}

	};
	
	private void myPwDismiss() {
		if (myPwDialog != null) myPwDialog.dismiss();
	}
	
	public void selectPic(){
		// Opens an image picker over external media; the chosen item comes back as a content URI
		// in the result's data, which onActivityResult resolves to a file path.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
		    SetUserInfo.this.startActivityForResult(intent, ActivityJumpManager.requestCode_myFragment_to_selectphoto);
		  
		   } catch (Exception e) {}
	}
	
	public void ToCamera(Uri OutMediaFileUri) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera stores the full image at imageUri, so the camera result is
		// read from that file rather than from the returned intent.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, OutMediaFileUri);
		try {
			SetUserInfo.this.startActivityForResult(takePictureIntent, ActivityJumpManager.requestCode_myFragment_to_camera);
		} catch (ActivityNotFoundException e) {}
	}

	private void cropImageUri(Uri uri) {
		// Requests a square crop (aspectX and aspectY both 1) written as JPEG back into the input
		// URI; return-data false means the result arrives only through that file, and the photocut
		// result then reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true"); // 发送裁剪信号
		intent.putExtra("aspectX", 1);// X方向上的比例
		intent.putExtra("aspectY", 1); // Y方向上的比例
		intent.putExtra("scale", false);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // face detection
		startActivityForResult(intent, ActivityJumpManager.requestCode_myFragment_to_photocut);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtils.printLog_d("myFragment","resultCode="+resultCode);
		// Any cancelled or failed step stops the chain here, so no crop or upload starts from a
		// half-finished result.
		if (resultCode != android.app.Activity.RESULT_OK){
			AppUtils.printLog_d("myFragment","resultCode != android.app.Activity.RESULT_OK");
			return;
		}
		
		if (requestCode == ActivityJumpManager.requestCode_myFragment_to_selectphoto) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Resolves the picked content URI to a file path through the DATA column; a null
			// cursor, an empty cursor or a null path each end with the get_data_fail toast.
			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				Toast.makeText(this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (picturePath == null) {
				Toast.makeText(this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			// Copies the picked image into head.jpg, so the crop that follows overwrites the app's
			// own copy and not the original picture.
			FileUtils.copyFile(picturePath, imageUri.getPath());
			cropImageUri(imageUri);
		}
		if (requestCode == ActivityJumpManager.requestCode_myFragment_to_camera) {
			AppUtils.printLog_d("myFragment","拍照imageUri:"+imageUri.toString());
			// The camera already wrote its photo to imageUri, so cropping starts directly from
			// that file.
			cropImageUri(imageUri);
		} else if (requestCode == ActivityJumpManager.requestCode_myFragment_to_photocut) {
			AppUtils.printLog_d("myFragment","剪裁");
			// Reads the cropped file back, rewrites it into the same folder and name, and uploads
			// it only when a bitmap was decoded and the written file exists; otherwise the failure
			// is only logged.
			Bitmap bitmap = ImageUtils.getImageFromPath(imageUri.getPath(), 200.0F);
			if (bitmap != null) {
				File file = ImageUtils.bitmapToFileCompress(bitmap, 60, imghead_dir, imghead_fileName);
				if (file != null && file.exists()){
					uplaodHeadImageFile(file);
				}else{
					AppUtils.printLog_d("myFragment","file == null");
				}
			}else{
				AppUtils.printLog_d("myFragment","bitmap == null");
			}
		}
	}
	
	/**
	 * One listener serves both requests; reqindex tells the image upload reply apart from the
	 * profile-update reply.
	 */
	private HttpEventListener httpListener = new HttpEventListener() {
        @Override
        public void onComplete(String reponse, int reqindex) {
            switch (reqindex) {
                case ClientApi.UserImageAdd_num:
                    AppUtils.printLog_d("myFragment", "reponse:"+reponse);
                    // Success is detected by searching the raw reply text for "success" or
                    // "SUCCESS" anywhere in it, before any JSON parsing.
                    if (reponse.contains("success") || reponse.contains("SUCCESS")) {
                	String headUrl = "";
    			try {
    				JSONObject jsonObj = new JSONObject(reponse);
    				// The avatar address is expected at data.path. A missing data object, a
    				// missing path or unparsable JSON leaves headUrl empty, which leads to the
    				// failure toast and closes the progress dialog.
    				jsonObj = jsonObj.optJSONObject("data");
    				if (jsonObj != null) {
    					headUrl = jsonObj.optString("path");
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			if (!StringUtils.isNull(headUrl)) {
    				AppUtils.printLog_d("myFragment", "headUrl:"+headUrl);
    				//上传个人资料
    				UpdateInfo(headUrl);
    			} else {
    				AppUtils.dismissProgress();
    				Toast.makeText(SetUserInfo.this, R.string.upload_img_fall, Toast.LENGTH_SHORT).show();
    			}
                    } else {
                    AppUtils.dismissProgress();
                    try {
                 	JSONObject jsonObj = new JSONObject(reponse);
                 	// The reply's code field decides between the re-login dialog, which shows the
                 	// reply's reason, and the plain upload-failed toast.
                 	if (ParseJsonUtil.isNeedToLogin(jsonObj.optString("code"))) {
                 	    DialogUtil.toLoginAgainDialog(SetUserInfo.this,jsonObj.optString("reason"));
                 	} else {
                 	    Toast.makeText(SetUserInfo.this, R.string.upload_img_fall, Toast.LENGTH_SHORT).show();
                 	}
                     } catch (JSONException e) {
                 	e.printStackTrace();
                 	Toast.makeText(SetUserInfo.this, R.string.upload_img_fall, Toast.LENGTH_SHORT).show();
                     }
                    }
                    break;
                case ClientApi.Updateinfo_num: {
                    // Closes the progress dialog that uplaodHeadImageFile opened, ending the
                    // two-request chain.
                    AppUtils.dismissProgress();
                    AppUtils.printLog_d("myFragment", "reponse:"+reponse);
                    if (reponse.contains("success") || reponse.contains("SUCCESS")) {
                	Toast.makeText(SetUserInfo.this, R.string.save_img_success, Toast.LENGTH_SHORT).show();
			AppUtils.printLog_d("HeadImg", "tell web update img head");
			// Runs the page's own getAndroidCap script so the page can show the new avatar without
			// reloading.
			myWebView.loadUrl("javascript:getAndroidCap()");
                    }else {
                	Toast.makeText(SetUserInfo.this, R.string.save_img_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        
        @Override
        public void onError(Exception e, int i) {
            // Covers failures of both requests: the progress dialog is closed, and the toast tells
            // a NetWorkException apart from any other error.
            AppUtils.dismissProgress();
            if (e instanceof NetWorkException) {
    		AppUtils.ShowToast(SetUserInfo.this, getString(R.string.not_network));
    	    } else {
    		AppUtils.ShowToast(SetUserInfo.this, getString(R.string.link_fall));
    	    }
        }

        @Override
        public void onCancel() {
            
        }
    };
	
	/**
	 * Sends a multipart userimageadd request with the image file and the uid as token. The reply
	 * arrives at httpListener under UserImageAdd_num.
	 */
	private void uplaodHeadImageFile(File file) {
		AppUtils.showProgress(SetUserInfo.this,getString(R.string.wait));
		//IO操作
		RequestParams params = ClientApi.getParams("userimageadd");
		params.put("type","image"); 
		params.put("filename","image");
		try {
			params.put("image", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		params.put("token", MyApplication.getInstance().getUid());
        ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.UserImageAdd_num, params, httpListener, 0);
	}
	
	/**
	 * 修改个人资料
	 * @param headImgUrl 头像地址
	 */
	private void UpdateInfo(String headImgUrl) {
		// Saves the uploaded image's server address as the avatar; the reply arrives at
		// httpListener under Updateinfo_num.
		RequestParams params = ClientApi.getParams("Updateinfo");
		params.put("token", MyApplication.getInstance().getUid());
		params.put("avatar", headImgUrl);
        ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.Updateinfo_num, params, httpListener, 0);
	}
	
}
