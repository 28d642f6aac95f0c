package com.garteno.sdgb.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.entity.social.SocialEntity;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.shenghuo.R;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the social tests: set-up with a picture, lists, taps and the image picker. */
public abstract class SocialTestSupport extends AppTestBase {

	/** A multipart POST with one small image under fileField (test set-up). */
	static JsonObject callWithImage(String endpoint, String fileField, String... kv) {
		try {
			String b = "----socialtest";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < kv.length; i += 2) {
				out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"a.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
			out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
			return send(endpoint, "multipart/form-data; boundary=" + b, out.toByteArray());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Home screen with the social tab open (its photo page shows first). */
	static HomeActivity openSocial() {
		HomeActivity home = openHome();
		click(home, R.id.tv_tab_social);
		return home;
	}

	/** A view of the social tab's pages (the hidden home tab has views with the same ids). */
	static View social(Activity home, int id) {
		return home.findViewById(R.id.fl_social_content).findViewById(id);
	}

	/** Has the social page of that position reload, as the social tab does when it shows the page again. */
	static void reloadPage(int position) {
		SocialEntity page = new SocialEntity();
		page.setPosition(position);
		EventBus.getDefault().post(page);
	}

	static List<String> rowTexts(AbsListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			texts.add(text(row(list, i), textId));
		}
		return texts;
	}

	/** A finger's tap: it reaches the click listener only while the view is clickable. */
	static void touch(View view) {
		seen(view);
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		idleFor(0);
	}

	/**
	 * Picks a picture the test wrote, as the gallery and the crop screen would answer: taps
	 * iv_add_photo, the dialog's "选择本地图片", then answers the gallery with the file and the crop
	 * with its bitmap.
	 */
	static void pickPhoto(Activity activity, String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap bmp = Bitmap.createBitmap(30 + name.length(), 30, Bitmap.Config.ARGB_8888); // size tells pictures apart
		OutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// the label under the add-photo button shows 添加照片 whole, on one line
		TextView label = (TextView) ((ViewGroup) activity.findViewById(R.id.iv_add_photo).getParent()).getChildAt(1);
		assertEquals("添加照片", text(label));
		assertEquals(1, label.getLineCount());
		click(activity, R.id.iv_add_photo);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picked = BitmapFactory.decodeFile(file.getPath());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
	}
}
