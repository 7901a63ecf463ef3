/*
 * Lets the user set the Wi-Fi name and password the connected device uses in offline mode. On
 * start, the stored values prefill both fields. Confirm needs a live BLE connection; it saves both
 * fields, resets two shared CommonConstants flags, shows a loading pager and hands the name to
 * OfflineOrder. A pool thread then waits about 10.5 seconds and shows a failure dialog on the UI
 * thread unless IS_WIFI_SET_SUCCESS has become true by then.
 */
package com.jalroto.underwear.ui.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alberia.amsubaselib.data.local.PreferencesHelper;
import com.alberia.amsubaselib.utils.DialogHelper;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.utils.OfflineOrder;
import com.alberia.bleinteraction.utils.ThreadManager;
import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.CommonConstants;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.utils.CommonUtil;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.view.LoadingPager;

/**
 * 设置离线模式的WIFI
 */
public class WIFIAct extends BaseAct {

    private final String TAG = WIFIAct.class.getSimpleName();
    private OfflineOrder offlineOrder;
    private PreferencesHelper preferencesHelper;
    private EditText etName;
    private EditText etPwd;
    private LoadingPager loadingPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_wifi);
        offlineOrder = OfflineOrder.getInstance(this);
        preferencesHelper = new PreferencesHelper(this);
        etName = findViewById(R.id.et_wifi_name);
        etPwd = findViewById(R.id.et_wifi_pwd);
        loadingPager = findViewById(R.id.loadingPager);
        loadingPager.iShowMsgByTimeOut(false);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is saved or sent, and the typed values are not
                // persisted.
                if (!Ble.connectionProxy().ismIsConnected()) {
                    ToastUtil.showShortToast(getString(R.string.ble_has_no_connect));
                    return;
                }

                CommonUtil.hideSoftKeyboard(WIFIAct.this);
                setWifiInfo();
            }
        });
        loadWifiInfo();
    }

    private void loadWifiInfo() {
        // These keys must match the ones written in setWifiInfo.
        String wifi = (String) preferencesHelper.getPref("offline_mode_wifi");
        etName.setText(wifi);
        String wifiPwd = (String) preferencesHelper.getPref("offline_mode_wifi_pwd");
        etPwd.setText(wifiPwd);
    }

    public void dismissLoading() {
        if (loadingPager != null) {
            loadingPager.stopLoading();
        }
    }

    private void setWifiInfo() {
        String wifiName = etName.getText().toString().trim();
        String wifiPwd = etPwd.getText().toString().trim();
        // Both values are persisted before sending, so they are kept even if the device never
        // confirms.
        preferencesHelper.savePref("offline_mode_wifi", wifiName);
        preferencesHelper.savePref("offline_mode_wifi_pwd", wifiPwd);
        // Resetting the flags first means the timeout check judges only this attempt, not an
        // earlier success.
        CommonConstants.IS_WIFI_SET_SUCCESS = false;
        CommonConstants.IS_CHECK_WIFI_INFO = false;
        loadingPager.startLoading();
        // Only the name is passed to OfflineOrder here; the password is stored in preferences.
        offlineOrder.setWifiName(wifiName);
        checkSetWifiTimeOut(this);
    }

    // 等待设置结果，超时未成功则弹出提示
    private void checkSetWifiTimeOut(final Activity activity) {
        // The wait runs on a pool thread so the UI stays responsive, and the dialog is posted back
        // with runOnUiThread.
        ThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is read once, at the deadline, and nothing is shown once the
                            // user has left the screen. The loading pager is not stopped on this
                            // path; its own ten-second timeout has hidden it.
                            if (!CommonConstants.IS_WIFI_SET_SUCCESS && !activity.isFinishing()) {
                                DialogHelper.showCommonNoNegativeDialog(activity, getString(R.string.me_wifi_fail), getString(R.string.me_wifi_timeout), activity.getString(R.string.confirm), new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // If the sleep is interrupted, the exception is only logged and no dialog
                    // appears.
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
