/*
 * Shows a device-binding progress dialog whose rows are BleBind steps, drawn by
 * BleBindDeviceAdapter from the shared bindList. Construction sets the global BleConstant.inBind
 * flag, adds the first CONNECT row and starts a 60-second timeout. Callers then pass bind and
 * connection events to setProgressIndex, which turns them into more rows through bindProgress.
 * Each new row marks the row before it as done, and each stage is listed at most once. Dismissal
 * clears inBind and notifies the OnBindOverListener, after which bindProgress adds nothing.
 */
package com.alberia.bleinteraction.utils.bind;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alberia.amsubaselib.utils.DialogHelper;
import com.alberia.amsubaselib.utils.IStringUtils;
import com.alberia.bleinteraction.R;
import com.alberia.bleinteraction.bean.BleBind;
import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.bean.MessageEvent;
import com.alberia.bleinteraction.utils.BleConstant;
import com.alberia.bleinteraction.utils.SharedPreferencesUtil;
import com.alberia.bleinteraction.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class BindDialog {

    private OnBindOverListener onBindOverListener;
    /**
     * The adapter reads this same list instance, so rows appear by appending here and calling
     * notifyDataSetChanged; it holds at most one entry per BindProgress stage.
     */
    private List<BleBind> bindList = new ArrayList<>();
    private Context mContext;
    private MaterialDialog bindDialog;
    private BleBindDeviceAdapter bindAdapter;

    public BindDialog(Context context) {
        this.mContext = context;
        init();
    }


    private void init() {
        // Must be set before the first bindProgress call below, which returns without adding
        // anything while inBind is false.
        BleConstant.inBind = true;
        bindList.clear();
        bindAdapter = new BleBindDeviceAdapter(mContext, bindList);
        ListView listView = new ListView(mContext);
        listView.setDividerHeight(1);
        listView.setAdapter(bindAdapter);
        listView.setBackgroundColor(Color.WHITE);
        bindDialog = DialogHelper.showCustomViewDialog(mContext, mContext.getString(R.string.bind_device_dialog), "", mContext.getString(R.string.cancel), listView,null);
        // Keeps the dialog open on back press or outside taps.
        bindDialog.setCancelable(false);
        // Runs however the dialog closes; the listener field is read at that moment, so a listener
        // set after construction is still called.
        bindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BleConstant.inBind = false;
                if (onBindOverListener != null) {
                    onBindOverListener.onBindOver();
                }
            }
        });
        // Adds the first row, unless no device is stored under key 1.
        bindProgress(BindProgress.BIND_CONNECT);
        bindTimeout();
    }

    public boolean isShow() {
        return bindDialog != null && bindDialog.isShowing();
    }

    public void dismiss() {
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
    }

    /**
     * 60秒后Dialog关闭
     */
    private void bindTimeout() {
        // Sleeps on a ThreadManager pool thread, blocking it for the full 60 seconds; dismiss()
        // then does nothing if the dialog has already closed, and an interrupt skips the dismiss.
        Runnable timeoutTask=new Runnable(){
            public void run(){
                try {
                    Thread.sleep(60 * 1000);
                    dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadManager.THREAD_POOL_EXECUTOR.execute(timeoutTask);
    }


    /**
     * Maps a MessageEvent to progress rows, with singleValue carrying the state; message types
     * other than these two are ignored.
     */
    public void setProgressIndex(MessageEvent msgEvent) {
        switch (msgEvent.messageType) {
            case msgType_Bind:
                int bindState = msgEvent.singleValue;
                // Bind state 1 adds the success row, and 2 closes the dialog with a finished
                // toast; other values change nothing.
                if (bindState == 1) {
                    if (bindDialog != null) {
                        bindProgress(BindProgress.BIND_SUCCESS);
                    }
                } else if (bindState == 2) {
                    dismiss();
                    IStringUtils.INSTANCE.showToast(mContext, R.string.bind_finish);
                }
                break;
            case msgType_Connect:
                int connectState = msgEvent.singleValue;
                if (connectState == 1) {
                    if (bindDialog != null) {
                        // The row count limits reconnection: a fresh bind has CONNECT, so one
                        // connect brings it to 3 (CONNECT, CONNECTED, START); a drop adds RESET,
                        // making 4, so the next connect adds OVER and closes. Duplicate stages are
                        // skipped, so repeated connects below 4 rows add nothing new.
                        if (bindList.size() < 4) {
                            bindProgress(BindProgress.BIND_CONNECTED);
                            bindProgress(BindProgress.BIND_START);
                        } else {
                            bindProgress(BindProgress.BIND_OVER);
                            dismiss();
                            IStringUtils.INSTANCE.showToast(mContext, R.string.bind_device_p_6);
                        }
                    }
                } else if (connectState == 0) {
                    if (bindDialog != null) {
                        bindProgress(BindProgress.BIND_RESET);
                    }
                }
                break;
        }
    }

    /**
     * Compares by stage only, so the first row for a given BindProgress stays and later ones, even
     * with different text, are dropped.
     */
    private boolean checkHas(BleBind bind) {
        for (BleBind item : bindList) {
            if (item.bindProgress == bind.bindProgress) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the row for a stage, putting the stored device's LE name into the text for the first
     * four stages, and appends it. The boolean passed to BleBind is the row's done state:
     * CONNECTED and OVER start done, and the others start in progress.
     */
    public void bindProgress(BindProgress progress) {
        BleDevice device = SharedPreferencesUtil.getDeviceFromSP(1);
        // Skips when no device is stored under 1, or after the dialog has closed and cleared
        // inBind.
        if (device == null || !BleConstant.inBind) return;
        String leName = device.getLEName();
        BleBind bind = null;
        switch (progress) {
            case BIND_CONNECT:
                bind = new BleBind(progress, String.format(mContext.getString(R.string.bind_device_p_1), leName), false);
                break;
            case BIND_CONNECTED:
                bind = new BleBind(progress, String.format(mContext.getString(R.string.bind_device_p_2), leName), true);
                break;
            case BIND_START:
                bind = new BleBind(progress, String.format(mContext.getString(R.string.bind_device_p_3), leName), false);
                break;
            case BIND_SUCCESS:
                bind = new BleBind(progress, String.format(mContext.getString(R.string.bind_device_p_4), leName), false);
                break;
            case BIND_RESET:
                bind = new BleBind(progress, mContext.getString(R.string.bind_device_p_5), false);
                break;
            case BIND_OVER:
                bind = new BleBind(progress, mContext.getString(R.string.bind_device_p_6), true);
                break;

        }
        if (checkHas(bind)) return;
        bindList.add(bind);
        bindAdapter.notifyDataSetChanged();
        int size = bindList.size();
        // Marks the row just before the new one done, so only the newest row can show a spinner.
        // Example: [CONNECT in progress] plus CONNECTED gives size 2, and CONNECT at index 0
        // becomes done.
        if (size >= 2) {
            BleBind bindSmall = bindList.get(size - 2);
            if (bindSmall != null) {
                bindSmall.state = true;
                bindAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnBindListener(OnBindOverListener onBindOverListener) {
        this.onBindOverListener = onBindOverListener;
    }

    public interface OnBindOverListener {
        void onBindOver();
    }


    public enum BindProgress {
        BIND_CONNECT,
        BIND_CONNECTED,
        BIND_START,
        BIND_SUCCESS,
        BIND_RESET,
        BIND_OVER
    }
}
