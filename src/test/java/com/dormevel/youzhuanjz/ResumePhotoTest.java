/*
 * Follows the resume page's photo flow. The page's link opens a popup, and the chosen source
 * (gallery or camera) returns to MyResume. MyResume crops into resumeHead.jpg, uploads the result
 * and passes the picture's URL back to the page through a javascript: call. The second test checks
 * that the camera path still leads to the crop after the activity is recreated, and that an upload
 * reply without data shows the failure toast.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dormevel.youzhuanjz.activity.MyResume;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.WebHtml;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Pattern;

/** The resume page's photo link → gallery → crop → upload → page told the picture's address. */
public class ResumePhotoTest extends AppTest {

	@Test
	public void galleryPhotoGoesToTheResumePage() throws Exception {
		login(PHONE, PASSWORD);
		Intent i = SignInTest.followMyPageLink(WebHtml.myJianli);
		assertEquals(MyResume.class.getName(), i.getComponent().getClassName());
		MyResume a = Robolectric.buildActivity(MyResume.class, i).setup().get();

		Intent pick = AvatarTest.pickFromPopup(a, WebHtml.myResumeHeadimg, R.id.tv_gallery);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// galleryPath is set before the gallery result arrives, and writePhoto puts an image at
		// that path.
		AvatarTest.MediaStore4Test.galleryPath = AppConst.SDCARD + "/DCIM/Camera/IMG_0007.jpg";
		AvatarTest.writePhoto(AvatarTest.MediaStore4Test.galleryPath);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		Intent crop = nextStarted(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// In both tests the crop works on the same file, EarnMosjoy/resumeHead.jpg under
		// AppConst.SDCARD.
		assertEquals(AppConst.SDCARD + "/EarnMosjoy/resumeHead.jpg", crop.getData().getPath());
		// A crop result with null data still goes on to the upload.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		WebView web = a.findViewById(R.id.mywebview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:getAndroidCap("));

		String call = shadowOf(web).getLastLoadedUrl(); // the argument is a JS string literal
		// Wrapping the argument in [ ] and reading it as JSON undoes the JS string quoting and
		// leaves the plain URL.
		String url = new JSONArray("[" + call.substring("javascript:getAndroidCap(".length(), call.length() - 1) + "]").getString(0);
		assertTrue(url, url.matches(Pattern.quote(server.base()) + "/uploads/u\\d+\\.jpg"));
		// server.file takes the path part that follows server.base().
		assertNotNull(server.file(url.substring(server.base().length()))); // the picture is on the server

		a.findViewById(R.id.iv_left).performClick();
		// Leaving through the back icon sets result code 100.
		assertEquals(100, shadowOf(a).getResultCode());
	}

	@Test
	public void cameraPhotoCropsAfterRecreationAndAnUploadReplyWithoutDataFails() throws Exception {
		login(PHONE, PASSWORD);
		ActivityController<MyResume> c = Robolectric.buildActivity(MyResume.class, SignInTest.followMyPageLink(WebHtml.myJianli)).setup();
		AvatarTest.pickFromPopup(c.get(), WebHtml.myResumeHeadimg, R.id.tv_photograph);
		AvatarTest.writePhoto(AppConst.SDCARD + "/EarnMosjoy/resumeHead.jpg");
		// recreate replaces the instance that opened the camera, so the new instance must still
		// start the crop.
		MyResume a = c.recreate().get(); // the system recreated the screen behind the camera
		// Request code 21 with RESULT_OK and no data intent must be enough to start the crop.
		a.onActivityResult(21, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", nextStarted(a).getAction());

		// The upload listener is reached by reflection so that a reply can be fed in directly. A
		// "success" result with no data still counts as a failed upload.
		HttpEventListener upload = ReflectionHelpers.getField(a, "httpListener");
		upload.onComplete("{\"result\":\"success\"}", 32);
		assertEquals(a.getString(R.string.upload_img_fall), ShadowToast.getTextOfLatestToast());
	}
}
