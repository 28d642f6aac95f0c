// Stand-in for an internal class of the navigation SDK's route guide (Baidu Navi), as
// RouteGuideClickListener calls it: a singleton whose two calls do nothing here.
package com.baidu.navisdk.ui.routeguide.a;

public class c {
	private static final c instance = new c();

	public static c a() {
		return instance;
	}

	public void k() {
	}

	public void a(int delay) {
	}
}
