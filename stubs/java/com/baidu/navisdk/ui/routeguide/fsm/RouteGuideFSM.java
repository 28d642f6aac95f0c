// Stand-in for the navigation SDK's route-guide state machine (Baidu Navi RouteGuideFSM).
package com.baidu.navisdk.ui.routeguide.fsm;

public class RouteGuideFSM {
	private static final RouteGuideFSM instance = new RouteGuideFSM();
	private String currentState;

	public static RouteGuideFSM getInstance() {
		return instance;
	}

	public String getCurrentState() {
		return currentState;
	}
}
