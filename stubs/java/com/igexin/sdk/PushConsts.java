// Stand-in for the push SDK's broadcast contract (Getui push service): the action and extras of the
// broadcast that hands a push message or the client id to the app's receiver. The values are this
// stand-in's own; the app's receiver reads the extras by their literal names.
package com.igexin.sdk;

public class PushConsts {
	/** Intent action of the broadcast; the manifest's receiver filters on it. */
	public static final String ACTION_BROADCAST = "com.igexin.sdk.action.PUSH";

	/** Extra naming what the broadcast carries. */
	public static final String CMD_ACTION = "action";

	/** CMD_ACTION value: a message with "payload" (byte[]), "taskid" and "messageid". */
	public static final int GET_MSG_DATA = 10001;

	/** CMD_ACTION value: the client id in "clientid". */
	public static final int GET_CLIENTID = 10002;
}
