// Stand-in for the push SDK's client (Getui PushManager). No push service is contacted: the client
// id is generated here, feedback is only logged, and pushMessage(...) lets a test or the host hand a
// message to the app's receiver as a broadcast (action PushConsts.ACTION_BROADCAST, this package).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PushManager {
	private static final String TAG = "PushManager";
	private static final PushManager instance = new PushManager();

	private final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return instance;
	}

	/** Starts the client: the receiver gets the client id (action 10002). */
	public void initialize(Context context) {
		Intent intent = newBroadcast(context, PushConsts.GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public String getClientid(Context context) {
		return clientId;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.d(TAG, "feedback taskid=" + taskid + " messageid=" + messageid + " actionid=" + actionid);
		return true;
	}

	/** Delivers a push message to the app's receiver (action 10001), as the push service would. */
	public void pushMessage(Context context, String taskid, String messageid, byte[] payload) {
		Intent intent = newBroadcast(context, PushConsts.GET_MSG_DATA);
		intent.putExtra("payload", payload);
		intent.putExtra("taskid", taskid);
		intent.putExtra("messageid", messageid);
		context.sendBroadcast(intent);
	}

	private static Intent newBroadcast(Context context, int action) {
		Intent intent = new Intent(PushConsts.ACTION_BROADCAST);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConsts.CMD_ACTION, action);
		return intent;
	}
}
