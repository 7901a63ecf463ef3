/*
 * Screen that shows a spinning search image and closes itself with RESULT_OK when
 * CountDownTimerUtil reports that its time is up. It gets that report through onTimeFinish, as its
 * listener. Tapping the stop view closes it sooner and leaves the activity's default canceled
 * result. The timer is released in onDestroy, whichever way the screen closes.
 */
package com.alberia.bleinteraction.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.alberia.bleinteraction.R;
import com.alberia.bleinteraction.utils.CountDownTimerUtil;

/**
 * 搜索蓝牙
 */
public class SearchBleActivity extends Activity implements CountDownTimerUtil.OnCountDownTimerListener {

    private CountDownTimerUtil countDownTimerUtil;
    private ImageView heartRateRotateImageIv;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SearchBleActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_ble_ac_search_ble);

        init();
    }

    private void init() {

        countDownTimerUtil = new CountDownTimerUtil();

        heartRateRotateImageIv = findViewById(R.id.iv_heartrate_rotateimage);
        View ivSwitch = findViewById(R.id.iv_search_stop);
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        showSearch();// 搜索动画

        // Both arguments are 5000 ms, and this activity is passed as the listener whose
        // onTimeFinish sets the result and closes the screen.
        countDownTimerUtil.start(5000L, 5000L, this);

    }

    //心率搜索动画
    private void showSearch() {
        // Both pivots are 0.5 relative to the view itself, so the image turns about its own
        // centre. One full turn takes 1500 ms and repeats forever. The linear interpolator keeps
        // the speed even, so turns join without easing.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        heartRateRotateImageIv.setAnimation(rotateAnimation);
    }


    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onTimeFinish() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer is released even when the stop view closed the screen before the time ran out.
        countDownTimerUtil.onDestroy();
    }
}
