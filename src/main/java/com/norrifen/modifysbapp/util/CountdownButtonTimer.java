/*
 * Counts down on a button, blocking clicks and showing the remaining whole seconds at each tick.
 * It then unblocks the button and restores its label when time runs out.
 */
package com.norrifen.modifysbapp.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class CountdownButtonTimer extends CountDownTimer {

    private Button button;

    public CountdownButtonTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division floors the seconds, so 59,600 ms shows as 59.
        button.setText(millisUntilFinished / 1000 + "秒后可发送");
    }

    @Override
    public void onFinish() {
        button.setClickable(true);
        button.setText("获取");
    }
}
