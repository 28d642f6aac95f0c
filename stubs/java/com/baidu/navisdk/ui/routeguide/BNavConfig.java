// Stand-in for the navigation SDK's route-guide settings (Baidu Navi BNavConfig).
package com.baidu.navisdk.ui.routeguide;

public class BNavConfig {
	public static int pRGLocateMode;
}
