/*
 * Drives SetUserInfo's avatar flow end to end: the page's WebView link is intercepted, a popup
 * starts the camera or the gallery, and the results are fed back through receiveResult. After a
 * crop result the app uploads the photo, and the outcome is read back from the server. Before each
 * pick, MediaStore4Test is registered under the media authority so the app's content calls get
 * answers, and writePhoto puts a real JPEG where the app reads the camera's output. Other cases
 * cover a gallery item with no file path, a camera result reaching a recreated screen, and a
 * cancelled camera.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.dormevel.youzhuanjz.activity.SetUserInfo;
import com.dormevel.youzhuanjz.business.WebHtml;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The profile page's photo link → camera → crop → upload → avatar saved → page told. */
public class AvatarTest extends AppTest {

	/**
	 * Plays the phone's media store: for an app targeting SDK 22 Android turns the camera's file: output into a
	 * content: uri by scanning the file; and the gallery's pick (content://media/.../7) is found at galleryPath.
	 */
	public static class MediaStore4Test extends ContentProvider {
		/**
		 * Returned as the DATA column of every query; null makes the provider's row carry no file
		 * path.
		 */
		static String galleryPath;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call, whatever its method, answers with the same media content uri under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// One row in a single DATA column, whatever the uri, selection or arguments.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { galleryPath });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String sel, String[] args) {
			return 0;
		}
	}

	/** Plays the camera or gallery: a 600×400 JPEG at path. */
	static void writePhoto(String path) throws IOException {
		// Creates the missing folders first, since ImageIO.write cannot create them itself.
		new File(path).getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
	}

	/** The page taps its photo link; the user picks item (tv_photograph / tv_gallery) of the popup. */
	static Intent pickFromPopup(Activity a, String capPage, int item) {
		// Registered before the tap, so whichever of camera or gallery the app takes, its content
		// calls reach this provider.
		Robolectric.setupContentProvider(MediaStore4Test.class, MediaStore.AUTHORITY);
		WebView web = a.findViewById(R.id.mywebview);
		// A true return means the app handled the photo link itself instead of letting the WebView
		// load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WebHtml.BaseUrl + capPage));
		// The popup is the latest one Robolectric recorded. Clicking the chosen item starts the
		// camera or gallery intent, which nextStarted returns.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return nextStarted(a);
	}

	@Test
	public void cameraPhotoBecomesTheAvatar() throws Exception {
		login(PHONE, PASSWORD);
		Intent i = SignInTest.followMyPageLink(WebHtml.setUserInfo);
		assertEquals(SetUserInfo.class.getName(), i.getComponent().getClassName());
		SetUserInfo a = Robolectric.buildActivity(SetUserInfo.class, i).setup().get();

		Intent camera = pickFromPopup(a, WebHtml.userInfoHeadimg, R.id.tv_photograph);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The path the crop is expected to read. It is filled before the camera result arrives, as
		// a real camera would fill it.
		String head = AppConst.SDCARD + "/EarnMosjoy/head.jpg";
		writePhoto(head);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = nextStarted(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(head, crop.getData().getPath());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		WebView web = a.findViewById(R.id.mywebview);
		// The page is told by loading javascript:getAndroidCap(). That happens only after the
		// upload's answer comes back on the looper, so the asserts after this see the finished
		// upload.
		waitFor(() -> "javascript:getAndroidCap()".equals(shadowOf(web).getLastLoadedUrl()));

		assertEquals(a.getString(R.string.save_img_success), ShadowToast.getTextOfLatestToast());
		String avatar = server.user(PHONE).avatar;
		assertTrue(avatar, avatar.startsWith(server.base() + "/uploads/"));
		// The avatar URL without server.base() is the path the upload is stored under. The written
		// photo is 600 pixels wide, so a width of 200 shows the app reduced it before sending.
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.file(avatar.substring(server.base().length()))));
		assertEquals(200, sent.getWidth()); // scaled so the long side is 200

		a.findViewById(R.id.iv_left).performClick();
		assertTrue(a.isFinishing());
		// Leaving with the back arrow finishes the screen with result code 100.
		assertEquals(100, shadowOf(a).getResultCode());
	}

	@Test
	public void photoCropsAfterRecreationAndAGalleryItemWithoutFileIsRefused() throws Exception {
		login(PHONE, PASSWORD);
		ActivityController<SetUserInfo> c = Robolectric.buildActivity(SetUserInfo.class, SignInTest.followMyPageLink(WebHtml.setUserInfo)).setup();
		Intent pick = pickFromPopup(c.get(), WebHtml.userInfoHeadimg, R.id.tv_gallery);
		MediaStore4Test.galleryPath = null; // a provider that gives no file path
		// The gallery answer names item 7. With galleryPath null the provider's query yields no
		// path, so the app must refuse it.
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(c.get().getString(R.string.get_data_fail), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(c.get())); // no crop

		pickFromPopup(c.get(), WebHtml.userInfoHeadimg, R.id.tv_photograph);
		writePhoto(AppConst.SDCARD + "/EarnMosjoy/head.jpg");
		// recreate destroys the activity and builds a new instance. The camera result then reaches
		// an instance that never saw the camera start.
		SetUserInfo a = c.recreate().get(); // the system recreated the screen behind the camera
		// Request code 21 is handed straight to the new instance, as a camera result would arrive
		// after recreation. A crop following it shows the photo's path survived the rebuild.
		a.onActivityResult(21, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", nextStarted(a).getAction());
	}

	@Test
	public void cancelledCameraChangesNothing() {
		login(PHONE2, PASSWORD2);
		// Read before the cancel, to prove afterwards that it is unchanged.
		String before = server.user(PHONE2).avatar;
		SetUserInfo a = Robolectric.buildActivity(SetUserInfo.class, SignInTest.followMyPageLink(WebHtml.setUserInfo)).setup().get();
		Intent camera = pickFromPopup(a, WebHtml.userInfoHeadimg, R.id.tv_photograph);
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// Gives any upload that was started wrongly time to reach the server before the avatar is
		// compared.
		settle();
		assertNull(nextStarted(a)); // no crop
		assertEquals(before, server.user(PHONE2).avatar);
	}
}
