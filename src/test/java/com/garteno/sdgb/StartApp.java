package com.garteno.sdgb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.garteno.shenghuo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn -B test -Dtest=StartApp): AppTestBase runs the server replacement on the
 * port that server.url names; Robolectric creates the manifest's Application; this launches the
 * manifest's MAIN/LAUNCHER activity, follows the screens it starts (the guide's start button on the
 * first run) and saves each one as target/screens/NN-Name.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	private int shots;

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("[start] application " + app.getClass().getName() + ", server " + System.getProperty("server.url"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
		launch.setClassName(app, launcher.activityInfo.name);
		while (launch != null) {
			@SuppressWarnings("unchecked")
			final Activity screen = open((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
			settle(screen);
			save(screen);
			View start = screen.findViewById(R.id.ll_start);
			if (start != null) {
				start.performClick();
			}
			long end = System.currentTimeMillis() + 10000;
			while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
				idleFor(100);
				Thread.sleep(50);
			}
			launch = shadowOf(screen).getNextStartedActivity();
		}
	}

	/** Lets the screen's first requests answer (the home tab's grid fills from index.do) and images load. */
	private static void settle(Activity screen) throws InterruptedException {
		final GridView grid = (GridView) screen.findViewById(R.id.gv_1);
		if (grid != null) {
			waitUntil("home data", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		}
		for (int i = 0; i < 20; i++) {
			idleFor(50);
			Thread.sleep(50);
		}
	}

	private void save(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, screen.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] " + file);
	}
}
