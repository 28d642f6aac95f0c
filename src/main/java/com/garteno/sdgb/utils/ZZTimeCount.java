/*
 * Counts down on a button, disabling it and showing the seconds left on each tick, then re-enables
 * it with retry text when the timer finishes.
 */
package com.garteno.sdgb.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

public class ZZTimeCount extends CountDownTimer {

    private Context mContext;
    private Button mBtnGetCode;

    public ZZTimeCount(long millisInFuture, long countDownInterval,Context context,Button btnGetCode) {
        super(millisInFuture, countDownInterval);
        mContext = context;
        mBtnGetCode= btnGetCode;
    }

    @Override
    public void onFinish() {
        mBtnGetCode.setText("重新获取");
        mBtnGetCode.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mBtnGetCode.setClickable(false);
        // Integer division floors the value: 59,500 ms remaining shows 59 seconds.
        mBtnGetCode.setText("还有"+millisUntilFinished / 1000+"秒");
    }
}
