/*
 * Follows the app's start-up. splash opens LogoActivity, waits until it has started its next
 * screen, and returns that intent. On a first run the test goes from the splash to the
 * BootActivity guide and then to HomeActivity, and checks the home grid and pager once the server
 * answers. A later run, with the first-run flag cleared beforehand, must go straight home.
 */
package com.garteno.sdgb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.garteno.sdgb.AppTestBase;
import com.garteno.sdgb.utils.ZZStatus;
import com.garteno.sdgb.view.activity.BootActivity;
import com.garteno.sdgb.view.activity.HomeActivity;
import com.garteno.sdgb.view.activity.LogoActivity;
import com.garteno.shenghuo.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1: the start — splash, the guide on the first run, then the home tab with the server's data. */
public class StartTest extends AppTestBase {

	/** Runs the splash until it has started the next screen (it waits 3 s on a thread of its own). */
	private static Intent splash() {
		final Activity logo = open(LogoActivity.class, null);
		// peek only looks at the started intent; getNextStartedActivity below takes it.
		waitUntil("splash", () -> shadowOf(logo).peekNextStartedActivity() != null);
		assertTrue(logo.isFinishing());
		return shadowOf(logo).getNextStartedActivity();
	}

	@Test
	public void j1_firstRunShowsGuideThenHomeWithServerData() {
		Context ctx = RuntimeEnvironment.getApplication();
		// A fresh install starts with the first-run flag set. Routing to the guide clears it, as
		// the assertion after splash checks.
		assertTrue(ZZStatus.isFirst(ctx));
		Intent toGuide = splash();
		assertEquals(BootActivity.class.getName(), toGuide.getComponent().getClassName());
		assertFalse("the first-run flag is cleared", ZZStatus.isFirst(ctx));

		BootActivity boot = open(BootActivity.class, toGuide);
		idleFor(100);
		// The guide has three pages, and ll_start finishes it and starts home.
		assertEquals(3, ((ViewPager) boot.findViewById(R.id.pager)).getAdapter().getCount());
		click(boot, R.id.ll_start);
		assertTrue(boot.isFinishing());
		Intent toHome = shadowOf(boot).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());

		HomeActivity home = open(HomeActivity.class, toHome);
		final GridView grid = (GridView) home.findViewById(R.id.gv_1);
		// The grid starts empty. Waiting for any rows, then asserting exactly 3, keeps a partly
		// filled grid from passing.
		waitUntil("index.do", () -> grid.getAdapter().getCount() > 0);
		assertEquals(3, grid.getAdapter().getCount());
		// The row's title view id comes from com.wash.activity.R, not from the app's own R class.
		assertEquals("早餐就吃全麦饼干", text(grid.getAdapter().getView(0, null, grid), com.wash.activity.R.id.tv_2));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void j1_laterRunGoesStraightHome() {
		ZZStatus.modifyIsFirst(false, RuntimeEnvironment.getApplication());
		assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
	}
}
