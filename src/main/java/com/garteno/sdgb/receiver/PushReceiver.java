/*
 * Handles broadcasts from the push SDK by switching on the action integer in the intent extras.
 * For delivered message data, it reports receipt back through PushManager. Then, if a payload is
 * present, it shows the payload as the text of a notification that opens LogoActivity when tapped.
 * The client-id action reads the id and discards it, and other actions are ignored.
 */
package com.garteno.sdgb.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.navisdk.R;
import com.garteno.sdgb.view.activity.LogoActivity;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;

public class PushReceiver extends BroadcastReceiver {

    @TargetApi(16)
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        //获取对应的特性值
        switch (bundle.getInt("action")) {
            case PushConsts.GET_MSG_DATA://消息到来

                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // smartPush第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // The payload bytes are decoded with the platform default charset.
                    String data = new String(payload);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,LogoActivity.class), 0);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification mNotification = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.nsdk_drawable_rg_ic_navi_white)
                            .setContentTitle("提示")
                            .setContentText(data)
                            .setContentIntent(pendingIntent)
                            .build();

                    // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Every message uses notification id 0, so a new one replaces the previous one
                    // instead of stacking.
                    notificationManager.notify(0, mNotification);


                    Log.d("GetuiSdkDemo", "Got Payload:" + data);

                }
                break;

            case PushConsts.GET_CLIENTID://客户端ID
                bundle.getString("clientid");

                break;

            default:
                break;
        }
    }
}
