/*
 * Shows a resume web page from the "link" extra in the inherited WebView and lets the page change
 * the profile photo. myShouldOverrideUrlLoading sends one head-image URL to a camera/gallery popup
 * and opens every other link in a separate screen. The chosen image goes into one fixed file, then
 * through the system crop activity, then is scaled, recompressed and uploaded. On success the
 * server path goes back into the page through getAndroidCap. The fixed imageUri file links each
 * step, and onActivityResult sorts results by request codes 20, 21 and 22.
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

public class MyResume extends BaseWebActivity {
    private TopBarView top;

    /**
     * Directory and file name fix one shared location. The gallery copy, camera output, crop
     * output and recompressed upload all read and write this same file, so each new pick
     * overwrites the last one.
     */
    private String imghead_dir = AppConst.SDCARD + "/EarnMosjoy";
    private String imghead_fileName = "resumeHead.jpg";
    private Uri imageUri = Uri.parse("file://" + imghead_dir + "/" + imghead_fileName);

    private MyIosDialog myPwDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_layout);

        thisurl = getIntent().getStringExtra("link");
        AppUtils.printLog_d("UrlTest", "MyResume thisurl--" + thisurl);
        // findview assigns myWebView and loadView before initWebViewSetting and initLoadView run,
        // so it must come before startLoadHtml.
        findview();
        startLoadHtml();
    }

    private void findview() {
        top = (TopBarView) findViewById(R.id.top_view);
        top.setLeftImgVListener(backClickListener);
        top.getIv_left().setVisibility(View.VISIBLE);
        top.setTitle(getString(R.string.my_resume));
        myWebView = (WebView) findViewById(R.id.mywebview);
        loadView = (LoadTipView) findViewById(R.id.loadView);

        initWebViewSetting();
        initLoadView();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishActivity();
        }
    };

    @Override
    public boolean myShouldOverrideUrlLoading(WebView view, String url) {

        // Only URLs that begin with BaseUrl plus myResumeHeadimg start the photo flow; other URLs
        // open in a separate screen with requestCode_to_common. Returning true in both branches
        // keeps the WebView itself from navigating.
        if (url.startsWith(WebHtml.BaseUrl + WebHtml.myResumeHeadimg)) {
            showDialogSelectedImg(top);
        } else {
            ActivityJumpManager.toCommonActivity(this, url, ActivityJumpManager.requestCode_to_common);
        }
        return true;
    }

    @Override
    public void finishActivity() {
        // The caller receives resultCode_backUpdate whenever this screen is closed through
        // finishActivity.
        setResult(ActivityJumpManager.resultCode_backUpdate);
        super.finishActivity();
    }

    /**
     * 弹出框 选择上传头像的方式
     *
     * @param parentView
     */
    private void showDialogSelectedImg(View parentView) {
        File dir = new File(imghead_dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The target uri is rebuilt on every call; the field starts with the same value, so
        // onActivityResult still has it when the system recreates this screen behind the camera.
        imageUri = Uri.parse("file://" + imghead_dir + "/" + imghead_fileName);

        // The popup is inflated and wired once, then reused by later taps, so its three listeners
        // are attached only on first use.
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
            // Every option closes the popup first, so it never stays open over the camera or
            // gallery screen.
            switch (v.getId()) {
                case R.id.tv_photograph:
                    myPwDismiss();
                    ToCamera(imageUri);
                    break;
                case R.id.tv_gallery:
                    myPwDismiss();
                    selectPic();
                    break;
                case R.id.tv_cancel:
                    myPwDismiss();
                    break;
            }
        }
    };

    private void myPwDismiss() {
        if (myPwDialog != null) {
            myPwDialog.dismiss();
        }
    }

    public void selectPic() {
        // The value 20 must match PHOTORESOULT in onActivityResult; both are local constants and
        // must be kept equal by hand.
        final int PHOTORESOULT = 20;// 结果
// 启动相册
        Intent picture = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        picture.setDataAndType(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
// 开启一个带有返回值的Activity，请求码为PHOTORESOULT
        try {
            // If no app can handle the pick, the exception is swallowed and the tap does nothing.
            startActivityForResult(picture, PHOTORESOULT);
        } catch (Exception e) {

        }
    }

    public void ToCamera(Uri uri) {
        // The value 21 must match CAMERA_CAPTURE in onActivityResult. The camera writes the full
        // image to uri through EXTRA_OUTPUT, so the result intent is not read for this code.
        final int CAMERA_CAPTURE = 21;// 结果
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            // A device with no camera app throws ActivityNotFoundException here; it is caught and
            // the tap does nothing.
            startActivityForResult(cameraIntent, CAMERA_CAPTURE);
        } catch (ActivityNotFoundException e) {

        }
    }

    private void cropImageUri(Uri uri) {
        final int PHOTORESOULT = 22;// 结果
        // Asks the system crop activity for a square crop (aspect 1:1). It writes back to the same
        // uri as its input, so the crop replaces the source file. With return-data false the
        // result is a file, not a bitmap in the intent. Request code 22 matches CAPTUREOK.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", false);
        intent.putExtra("output", uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTORESOULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These codes must equal those used in selectPic, ToCamera and cropImageUri.
        final int PHOTORESOULT = 20;// 结果
        final int CAMERA_CAPTURE = 21;// 结果
        final int CAPTUREOK = 22;

        AppUtils.printLog_d("myFragment", "resultCode=" + resultCode);
        // Any result other than RESULT_OK, including the user cancelling the gallery, camera or
        // crop, only logs and leaves the file as it was.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == PHOTORESOULT) {
                // The gallery returns a content uri. It is resolved to a file path through the
                // DATA column; a missing row or a null path shows get_data_fail and stops.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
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
                // The picked image is copied onto the fixed file first, so the crop works on this
                // copy and the original gallery file is not overwritten.
                FileUtils.copyFile(picturePath, imageUri.getPath());
                cropImageUri(imageUri);
            }

            // Request 20 matches neither of these branches, so the gallery path ends after
            // starting the crop. Request 21 goes straight to crop because the camera already wrote
            // into imageUri.
            if (requestCode == CAMERA_CAPTURE) {
                AppUtils.printLog_d("myFragment", "拍照imageUri:" + imageUri.toString());
                cropImageUri(imageUri);
            } else if (requestCode == CAPTUREOK) {
                AppUtils.printLog_d("myFragment", "剪裁");
                // The cropped file is decoded with the argument 200.0f and recompressed at quality
                // 60 into the same directory and name, overwriting the crop before upload.
                Bitmap bitmap = ImageUtils.getImageFromPath(imageUri.getPath(), 200.0f);
                if (bitmap != null) {
                    File file = ImageUtils.bitmapToFileCompress(bitmap, 60, imghead_dir, imghead_fileName);
                    // A failed decode or write is only logged; the user sees no message and
                    // nothing is uploaded.
                    if (file == null || !file.exists()) {
                        AppUtils.printLog_d("myFragment", "file == null");
                    } else {
                        uplaodHeadImageFile(file);
                    }

                } else {
                    AppUtils.printLog_d("myFragment", "bitmap == null");
                }
            }
        } else {
            AppUtils.printLog_d("myFragment", "resultCode != android.app.Activity.RESULT_OK");
        }
    }

    private void uplaodHeadImageFile(File file) {
        // The progress shown here is dismissed in onError and in the UserImageAdd_num branch of
        // onComplete.
        AppUtils.showProgress(this, getString(R.string.wait));

        RequestParams params = ClientApi.getParams("userimageadd");
        params.put("type", "image");
        params.put("filename", "image");
        try {
            // If the file cannot be attached, the IOException is printed and the request is still
            // sent without the image part.
            params.put("image", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.put("token", MyApplication.getInstance().getUid());

        // UserImageAdd_num comes back as reqindex, which routes the answer to its case in
        // onComplete.
        ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.UserImageAdd_num, params, httpListener, 0);
    }

    private HttpEventListener httpListener = new HttpEventListener() {
        @Override
        public void onError(Exception e, int reqindex) {
            AppUtils.dismissProgress();
            // NetWorkException gets the no-network message; every other error gets the generic
            // link-failure message.
            if (e instanceof NetWorkException) {
                AppUtils.ShowToast(MyResume.this, getString(R.string.not_network));
            } else {
                AppUtils.ShowToast(MyResume.this, getString(R.string.link_fall));
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(String reponse, int reqindex) {
            JSONObject jsonObj = null;
            switch (reqindex) {
                case ClientApi.UserImageAdd_num:
                    AppUtils.dismissProgress();
                    // Success is judged by the raw text containing "success" or "SUCCESS"
                    // anywhere, not by a parsed field.
                    if (reponse.contains("success") || reponse.contains("SUCCESS")) {
                        String headUrl = "";
                        try {
                            // The uploaded image path is read from data.path. If parsing fails or
                            // there is no data, headUrl stays empty and the failure toast is shown.
                            jsonObj = new JSONObject(reponse).optJSONObject("data");
                            if (jsonObj != null) {
                                headUrl = jsonObj.optString("path");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // For example, a response whose data object holds path "/img/a.jpg" leads
                        // to javascript:getAndroidCap("/img/a.jpg"), and the page then updates its
                        // picture.
                        if (!StringUtils.isNull(headUrl)) {
                            AppUtils.printLog_d("myFragment", "headUrl:" + headUrl);
                            AppUtils.printLog_d("myFragment", "tell web update img head");
                            // quote the path as a JS string literal so it cannot break out of the call
                            myWebView.loadUrl("javascript:getAndroidCap(" + JSONObject.quote(headUrl) + ")");

                        } else {
                            Toast.makeText(MyResume.this, R.string.upload_img_fall, Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // On failure, a login-required code opens the re-login dialog with the
                        // server's reason; any other answer shows the failure toast.
                        try {
                            jsonObj = new JSONObject(reponse);
                            if(ParseJsonUtil.isNeedToLogin(jsonObj.optString("code"))){
                                DialogUtil.toLoginAgainDialog(MyResume.this, jsonObj.optString("reason"));
                            }else{
                                Toast.makeText(MyResume.this, R.string.upload_img_fall, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MyResume.this, R.string.upload_img_fall, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

            }
        }
    };
}
