/*
 * Shows live heart data on a main-screen fragment. Filtered ECG arrays arrive through a listener
 * set on Ble.dataProxy() and are drawn on the EcgView. Heart rate, HRV and connection changes
 * arrive as MessageEvent posts on EventBus and update the text views and the gradient gauge. The
 * listener is attached when the fragment starts, is shown again or the device connects, and is
 * detached on pause, hide or disconnect. EventBus registration is made in onActivityCreated and
 * undone in onDestroy.
 */
package com.jalroto.underwear.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alberia.amsubaselib.view.GradientProgressView;
import com.alberia.bleinteraction.bean.MessageEvent;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleDataProxy;
import com.alberia.bleinteraction.proxy.BleUtil;
import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseFrag;
import com.jalroto.underwear.ui.index.BleDeviceActivity;
import com.jalroto.underwear.ui.status.StatusAct;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.view.EcgView;
import com.jalroto.underwear.view.TopbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatusFrag extends BaseFrag {
    public final String TAG = StatusFrag.class.getSimpleName();

    private TopbarView topbarView;
    private TextView tvHeartRate;
    private TextView tvHRV;
    private GradientProgressView stateGPV;
    private EcgView ecgView;
    private ImageView ivConnect;
    private TextView btnStart;


    /**
     * Created in onActivityCreated; here it is only used to drop pending messages with what == 1
     * on disconnect.
     */
    private Handler handler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        View contentView = inflater.inflate(R.layout.f_status, null);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so the views that the listener and event handlers touch
        // already exist.
        handler = new UIHandler(this);
        // Must be paired with the unregister in onDestroy, or EventBus keeps a reference to the
        // destroyed fragment.
        EventBus.getDefault().register(this);
        Ble.dataProxy().setAfterFilterbleDataChangeListener(afterFilterbleDataChangeListener);
    }

    private void initView(View contentView) {

        topbarView = contentView.findViewById(R.id.topbar);
        topbarView.setRightIcon(R.drawable.home_neiyi, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairing is only opened with Bluetooth on; otherwise a toast asks the user to
                // turn it on.
                if(BleUtil.checkBluetoothiSOpen(getActivity())){
                    startActivity(BleDeviceActivity.createIntent(getActivity()));
                }else{
                    ToastUtil.showShortToast(getString(R.string.err_ble_open_msg));
                }
            }
        });
        topbarView.isShowBack(false);

        tvHeartRate = contentView.findViewById(R.id.tv_heart);
        tvHRV = contentView.findViewById(R.id.tv_hrv);
        stateGPV = contentView.findViewById(R.id.stateGPV);
        ecgView = contentView.findViewById(R.id.ecgView);
        ivConnect = contentView.findViewById(R.id.iv_connect);

        btnStart = contentView.findViewById(R.id.tv_register);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StatusAct.class);
                startActivity(intent);
            }
        });

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {// 不在最前端显示
            Log.e(TAG, "into hide");
            // Passing null detaches this fragment, so ECG arrays stop reaching a hidden EcgView.
            Ble.dataProxy().setAfterFilterbleDataChangeListener(null);
        } else { // 重新显示到最前端
            Log.e(TAG, "into show");
            Ble.dataProxy().setAfterFilterbleDataChangeListener(afterFilterbleDataChangeListener);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "into onResume");
        // Re-attaches after onPause cleared the listener, so the trace goes on whenever the
        // screen resumes.
        Ble.dataProxy().setAfterFilterbleDataChangeListener(afterFilterbleDataChangeListener);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "into onPause");
        Ble.dataProxy().setAfterFilterbleDataChangeListener(null);


    }

    /**
     * 数据变化处理
     */
    private BleDataProxy.BleDataChangeListener afterFilterbleDataChangeListener = new BleDataProxy.BleDataChangeListener() {
        // Only filtered ECG arrays are handled here; every other message type is ignored. Heart
        // rate and HRV come through onMessageEvent instead.
        @Override
        public void onBleDataChange(MessageEvent msgEvent) {
            switch (msgEvent.messageType) {
                case msgType_ecgDataArray_AfterFiter://接收到滤波后的心电数据
                    updateEcgData(msgEvent.dataArray);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Procedure:      心电数据的更新
     *
     * @param gpDatas 心电数据
     */
    private void updateEcgData(int[] gpDatas) {

        // The data callback can fire after the fragment has been detached, when the views must not
        // be touched.
        if(!isAdded()){
            return;
        }
        ecgView.addEcgOnGroupData(gpDatas);

    }

    /**
     * Procedure:       心电数据之心率的更新
     *
     */
    private void updateECGHeartData(int heartRate) {
        // A heart rate of 0 shows the placeholder string instead of "0".
        tvHeartRate.setText(heartRate == 0 ?
                (getString(R.string.num_default))
                : (String.valueOf(heartRate)));
    }


    /**
     * Delivered on the main thread, so the handlers below can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent msgEvent) {
        switch (msgEvent.messageType) {
            case msgType_HeartRate:
                updateECGHeartData(msgEvent.singleValue);
                break;

            case msgType_HRV_Data:
                updateHRVData(msgEvent.dataArray);
                break;

            case msgType_Connect:
                // singleValue carries the connection state: 0 means disconnected and 1 means
                // connected.
                deviceDisconnect(msgEvent.singleValue);
                break;

            default:
                break;
        }

    }

    private  long hrvTime = 0;
    /**
     * Expects at least three values, where index 2 is rmssd. Shorter arrays are ignored, and any
     * exception is logged rather than thrown.
     */
    private void updateHRVData(int[] hrvValue) {
        try {


            if ((hrvValue.length < 3)) {
                return;
            }

            int heart = hrvValue[0];
            int sdnn = hrvValue[1];
            int rmssd = hrvValue[2];


            if (rmssd != 0) {
                // Maps rmssd to a score by natural log. For example, rmssd 20 gives ln 20 ≈ 2.996,
                // so 29.96 + 20 = 49.96, which truncates to 49. rmssd 1 gives exactly 20.
                int gradeResult = (int) (Math.log(rmssd) * 10 + 20);
                tvHRV.setText(String.valueOf(gradeResult));

                // The score is scaled to a fraction for the gauge, so 49 becomes 0.49f.
                stateGPV.setIndex(gradeResult / 100f, 0f);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainActivity", e.toString());
        }

    }

    /**
     * 设备断开
     */
    private void deviceDisconnect(int connectState) {
        try {
            // On disconnect, the readings are reset to placeholders and the ECG listener is
            // detached. Any state other than 0 or 1 changes nothing.
            if (connectState == 0) {
                ivConnect.setVisibility(View.GONE);
                tvHRV.setText(getString(R.string.num_default));
                tvHeartRate.setText(getString(R.string.num_default));
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                ToastUtil.showShortToast(getString(R.string.bind_device_p_5));
                Ble.dataProxy().setAfterFilterbleDataChangeListener(null);
            } else if (connectState == 1) {
                ivConnect.setVisibility(View.VISIBLE);
                ToastUtil.showShortToast(getString(R.string.connection_successful));
                // On connect, the listener is re-attached so the ECG trace restarts even if no
                // onResume follows.
                Ble.dataProxy().setAfterFilterbleDataChangeListener(afterFilterbleDataChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class UIHandler extends Handler {
        private Fragment fragment;

        public UIHandler(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((fragment == null) || fragment.isAdded()) {
                return;
            }

            try {

                // Whole seconds since hrvTime. For example, a 12 s gap gives 12, which is over the
                // 10 s limit, so both readings fall back to placeholders.
                int secondDiff = (int) ((System.currentTimeMillis() - hrvTime) / 1000);
                if (secondDiff > 10) {
                    tvHeartRate.setText(getString(R.string.num_default));
                    tvHRV.setText(getString(R.string.num_default));
                }

                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }


}
