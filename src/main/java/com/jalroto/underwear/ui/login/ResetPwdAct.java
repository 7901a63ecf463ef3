/*
 * Drives the password-reset screen with the same flow as the sign-up screen: phone number, SMS
 * code, new password, submit. initView routes clicks to onClick. onClick clears the phone field,
 * toggles password visibility, requests a code, or runs register, which validates and then calls
 * doRequestReset. A code is requested only after the number passes RegexUtils.checkMobile. SMS
 * results are re-posted to the main looper for toasts, and the post goes to PWD_RESET_URL. The
 * handler registered in onCreate is removed in onDestroy.
 */
package com.jalroto.underwear.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.utils.CommonUtil;
import com.jalroto.underwear.utils.RegexUtils;
import com.jalroto.underwear.utils.SmsTimeUtils;
import com.jalroto.underwear.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class ResetPwdAct extends BaseAct implements View.OnClickListener {

    private final String TAG = ResetPwdAct.class.getSimpleName();
    private ImageView ivQuxiao;
    private EditText etPhone;
    private EditText etVerify;
    private EditText etPwd;
    private ImageView ivEye;
    private TextView tvVerify;
    //为true时点击切换为密码可见，false时点击切换为不可见
    private boolean isShowPwd = true;
    /**
     * Created in initSMS and kept so onDestroy can unregister this exact instance.
     */
    private EventHandler eventHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_reset_pwd);
        // Views are bound before the SMS handler is registered, so the callbacks find every field
        // set.
        initView();
        initSMS();
    }

    private void initView() {
        // topbarView is a BaseAct field, assigned here from the layout.
        topbarView = findViewById(R.id.topbar);
        ivQuxiao = findViewById(R.id.iv_quxiao);
        ivQuxiao.setOnClickListener(this);
        etPhone = findViewById(R.id.et_phone);
        // The clear button is visible only while the trimmed phone text is non-empty; "  " hides
        // it.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = etPhone.getText().toString().trim().length();
                if (length > 0) {
                    ivQuxiao.setVisibility(View.VISIBLE);
                } else {
                    ivQuxiao.setVisibility(View.GONE);
                }
            }
        });
        etVerify = findViewById(R.id.et_verify);
        tvVerify = findViewById(R.id.tv_verify);
        tvVerify.setOnClickListener(this);
        etPwd = findViewById(R.id.et_pwd);

        ivEye = findViewById(R.id.iv_yan);
        ivEye.setOnClickListener(this);

        findViewById(R.id.tv_register).setOnClickListener(this);

    }

    /**
     * 切换密码显示
     */
    private void switchPwd() {
        // Applies the state isShowPwd names, then flips it, so taps alternate between plain and
        // masked text.
        if (isShowPwd) {
            //切换成显示
            ivEye.setImageDrawable(getResources().getDrawable(R.drawable.icon_biyan));
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // 得到光标
            etPwd.setSelection(etPwd.getText().toString().length());
        } else {
            //切换成不显示
            ivEye.setImageDrawable(getResources().getDrawable(R.drawable.icon_yan));
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // 得到光标
            etPwd.setSelection(etPwd.getText().toString().length());
        }
        isShowPwd = !isShowPwd;
    }

    @Override
    public void onClick(View v) {
        // All clickable views share this listener and are told apart by id.
        switch (v.getId()) {
            case R.id.iv_quxiao:
                // Setting empty text runs afterTextChanged, which hides the clear button.
                etPhone.setText("");
                break;
            case R.id.iv_yan:
                switchPwd();
                break;
            case R.id.tv_verify:
                String phone = etPhone.getText().toString().trim();
                // A number that fails checkMobile gets a toast and returns before any SMS request
                // or countdown starts.
                if (!RegexUtils.checkMobile(phone)) {
                    ToastUtil.showShortToast(getString(R.string.login_mobile_toast));
                    return;
                }
                // Zone "86" is sent here, and the result comes back later through eventHandler.
                SMSSDK.getVerificationCode(HttpConstants.VERIFY_CODE, "86", phone);
                etVerify.requestFocus();
                SmsTimeUtils.check(false);
                // The countdown runs on tvVerify, the view that was tapped.
                SmsTimeUtils.startCountdown(tvVerify);
                break;
            case R.id.tv_register:
                // The keyboard is hidden first, whether validation fails or the request goes out.
                CommonUtil.hideSoftKeyboard(this);
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Despite its name, this validates the reset form: empty phone, phone format (checkPhone, not
     * the checkMobile used for the code request), empty password, length, empty code. The first
     * failure shows a toast and stops.
     */
    private void register() {
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String code = etVerify.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShortToast(getString(R.string.login_phone_null));
            return;
        }
        if (!RegexUtils.checkPhone(phone)) {
            ToastUtil.showShortToast(getString(R.string.login_phone_format));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast(getString(R.string.login_pwd_null));
            return;
        }
        // Trimmed length must be 6 to 20 inclusive; "abcde" (5) fails and "abcdef" (6) passes.
        if (!(pwd.length() >= 6 && pwd.length() <= 20)) {
            ToastUtil.showShortToast(getString(R.string.login_pwd_length));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(getString(R.string.login_code_null));
            return;
        }
        doRequestReset(phone, pwd, code);
    }

    private void initSMS() {
        eventHandler = new EventHandler() {
            // Called by SMSSDK for both getting and submitting codes; the values are moved to the
            // main thread before use.
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                //传入主线程的handler
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        int event = msg.arg1;
                        int result = msg.arg2;
                        Object data = msg.obj;
                        // On completion, data equal to true shows the already-registered toast and
                        // stops. Otherwise the event type picks the success toast.
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            if ((boolean) data) {
                                //该手机号已经注册过，请重新输入
                                ToastUtil.showShortToast("该手机号已经注册过，请重新输入");
                                return false;
                            }
                            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                //验证码正确
                                ToastUtil.showShortToast("提交验证码成功");
                            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                //获取验证码成功
                                ToastUtil.showShortToast("获取验证码成功");
                            }
                        } else {
                            try {
                                // Here data is cast to String before parsing. If the cast or parse
                                // throws, the catch shows the generic toast, and the log lines
                                // after the try still run.
                                JSONObject jsonObject = new JSONObject((String) data);
                                String status = jsonObject.optString("detail");
                                if (!TextUtils.isEmpty(status)) {
                                    ToastUtil.showShortToast(status);
                                } else {
                                    ToastUtil.showShortToast("获取验证码失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showShortToast("获取验证码失败");
                            }
                            //验证码不正确
                            Log.e(TAG, "getVerify code fail:" + data);
                            // When the SDK passes a Throwable as data, its stack trace is printed
                            // as well.
                            if (data instanceof Throwable) {
                                ((Throwable) data).printStackTrace();
                            }
                        }
                        // Returning false leaves the message to Handler's default handleMessage,
                        // which does nothing.
                        return false;
                    }
                }).sendMessage(msg);
            }
        };
        //注册一个事件回调，用于处理发送验证码操作的结果
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Sends the same fields as sign-up (phone, trimmed password, code, zone "86", mobtype "2") to
     * the reset endpoint.
     */
    private void doRequestReset(String mobPhone, String password, String code) {
        final Map<String, Object> params = new HashMap<>();
        params.put("phone", mobPhone);
        params.put("userpwd", password);
        params.put("code", code);
        params.put("zone", "86");
        params.put("mobtype", "2");
        //post异步请求
        OkHttpManager.getInstance().postByAsyn(HttpConstants.PWD_RESET_URL, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // A transport failure shows a toast and keeps the screen open for another try.
                ToastUtil.showShortToast(getString(R.string.network_error));
                Log.e(TAG, "register fail:" + e.toString());
            }

            @Override
            public void onSuccess(Call call, String result) {
                try {
                    Log.d(TAG, "register callback" + result);
                    JSONObject object = new JSONObject(result);
                    // A missing "ret" reads as 0 and a missing "errDesc" as an empty string.
                    // errDesc is toasted whether or not the reset worked.
                    int resultCode = object.optInt("ret");
                    String errDesc = object.optString("errDesc");
                    ToastUtil.showShortToast(errDesc);
                    // The screen closes only when ret equals serverRequestOK.
                    if (resultCode == HttpConstants.serverRequestOK) {
                        CommonUtil.hideSoftKeyboard(ResetPwdAct.this);
                        ResetPwdAct.this.finish();
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON gets the same network-error toast as a
                    // dropped connection.
                    ToastUtil.showShortToast(getString(R.string.network_error));
                    Log.e(TAG, "register fail:" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler from initSMS, so no SMS events reach this destroyed activity.
        SMSSDK.unregisterEventHandler(eventHandler);
    }
}
