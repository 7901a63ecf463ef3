/*
 * Runs a guided breathing session: a lead-in animation plays, then an image pulses in and out
 * while a label alternates between two breathing prompts every 3.5 seconds. During the pulsing
 * phase, heart-rate values arriving over EventBus are collected. When the pulse animation ends,
 * collection stops and a dialog shows their integer average. The isBeginCollect flag is shared by
 * the animation listener, the Handler loop and the event handler, and it gates both the prompt
 * loop and sample collection. The activity registers with EventBus during setup and unregisters in
 * onDestroy.
 */
package com.jalroto.underwear.ui.status;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alberia.bleinteraction.bean.MessageEvent;
import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.utils.CommonUtil;
import com.jalroto.underwear.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BreatheNewAct extends BaseAct {
    private ImageView ivBreathe;
    /**
     * Counts prompt switches; its parity picks which label the Handler shows next.
     */
    int index = 0;
    private TextView tvBreathe;
    /**
     * Holds the round count from the intent at first, then the animation repeat count derived from
     * it.
     */
    private int timeCount = 1;
    /**
     * True only while the pulse animation runs; setting it false stops sampling and lets the
     * Handler loop die out.
     */
    private boolean isBeginCollect = false;
    private List<Integer> hrList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_breathe_new);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivBreathe = findViewById(R.id.iv_breathe);
        tvBreathe = findViewById(R.id.tv_breathe);
        initData();
    }

    private void initData() {
        EventBus.getDefault().register(this);
        // Defaults to 1 round when the caller passes no extra.
        timeCount = getIntent().getIntExtra("timeCount", 1);
        // Each round is 8 breaths, and each breath is two animation passes (grow, then shrink in
        // REVERSE mode). The repeat count is the number of passes minus one, so 1 round gives 15
        // repeats, i.e. 16 passes of 3500 ms.
        timeCount = 2 * timeCount * 8 - 1;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.breathe_before);
        ivBreathe.setAnimation(animation);
        animation.start();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.cancel();
                AnimationSet animationSet = new AnimationSet(false);
                // Scales from 1x to 2x around the image centre.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setRepeatCount(timeCount);
                animationSet.addAnimation(scaleAnimation);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                animationSet.setDuration(3500);//设置动画持续时间
                animationSet.setFillAfter(false);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the flag first stops heart-rate collection before the dialog
                        // computes the average.
                        isBeginCollect = false;
                        showResultDialog();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ivBreathe.startAnimation(animationSet);
                // The first inhale prompt is shown at once; the Handler flips it every 3500 ms,
                // matching one animation pass.
                tvBreathe.setText(getString(R.string.hrv_xi_label));
                isBeginCollect = true;

                // Dropping any pending message keeps a single prompt chain running.
                if (handler.hasMessages(1))
                    handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.messageType) {
            case msgType_HeartRate:
                updateECGHeartData(messageEvent.singleValue);
                break;

            case msgType_Connect:
                deviceDisconnect(messageEvent.singleValue);
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once collection ends or the screen is closing, the message is not re-posted, which
            // ends the loop.
            if (!isBeginCollect || tvBreathe == null || isFinishing()) {
                return;
            }
            // index starts at 0, so the first tick after the inhale prompt switches to the exhale
            // prompt.
            if (index % 2 == 0) {
                tvBreathe.setText(getString(R.string.hrv_hu_label));
            } else {
                tvBreathe.setText(getString(R.string.hrv_xi_label));
            }
            index++;
            handler.sendEmptyMessageDelayed(1, 3500);
        }
    };

    /**
     * Samples arriving before the lead-in finishes or after the pulse ends are discarded.
     */
    private void updateECGHeartData(int heartRate) {
        if (isBeginCollect) {
            hrList.add(heartRate);
        }
    }

    private void showResultDialog() {
        Dialog mDialog = new Dialog(this, R.style.Dialog);
        // 拿到经过设置的inflater,然后给当前窗口（dialog）添加点击事件
        View v = LayoutInflater.from(this).inflate(R.layout.v_breathe_dialog, null);
        TextView tvResult = v.findViewById(R.id.tv_result);
        // Integer average of the collected samples: 70, 72 and 75 sum to 217 and give 72. With no
        // samples it shows 0.
        int hr = 0;
        if (hrList != null && hrList.size() > 0) {
            int sum = 0;
            for (int hrTemp : hrList) {
                sum += hrTemp;
            }
            hr = sum / hrList.size();
        }
        tvResult.setText(String.format(getString(R.string.hrv_breathe_result), String.valueOf(hr)));

        // The dialog's button closes the dialog and ends the whole activity.
        v.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });

        // 将布局设置给Dialog
        mDialog.setContentView(v);
        mDialog.show();
        // The width is set after show(): screen width minus 26dp converted to pixels.
        WindowManager.LayoutParams dialogWindowAttr = mDialog.getWindow().getAttributes();
        int phoneWidth = CommonUtil.getScreenWidth(this);
        dialogWindowAttr.width = phoneWidth - CommonUtil.dip2px(this, 26);
        mDialog.getWindow().setAttributes(dialogWindowAttr);
    }

    /**
     * Shows a toast for state 0 or 1; any other value shows nothing.
     */
    private void deviceDisconnect(int connectState) {
        try {

            if (connectState == 0) {
                ToastUtil.showShortToast(getString(R.string.bind_device_p_5));
            } else if (connectState == 1) {
                ToastUtil.showShortToast(getString(R.string.connection_successful));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initData.
        EventBus.getDefault().unregister(this);
    }
}
