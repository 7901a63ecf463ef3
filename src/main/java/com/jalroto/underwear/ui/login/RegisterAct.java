/*
 * Drives the phone sign-up screen: the user enters a phone number, asks for an SMS code, then
 * types a password and the code and submits. initView routes every clickable view to onClick.
 * onClick either clears the phone field, toggles password visibility, requests a code through
 * SMSSDK and starts the resend countdown, or runs register. register validates locally and only
 * then hands the trimmed values to doRequestRegister, which posts them and closes the screen on
 * success. SMS results are re-posted to the main looper before any toast; the handler registered
 * in onCreate is removed in onDestroy.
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

public class RegisterAct extends BaseAct implements View.OnClickListener {

    private final String TAG = RegisterAct.class.getSimpleName();
    private ImageView ivQuxiao;
    private EditText etPhone;
    private EditText etVerify;
    private EditText etPwd;
    private ImageView ivEye;
    private TextView tvVerify;
    //为true时点击切换为密码可见，false时点击切换为不可见
    private boolean isShowPwd = true;
    /**
     * Created in initSMS and kept in a field so onDestroy can pass this same instance to
     * unregisterEventHandler.
     */
    private EventHandler eventHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_register);

        // Views are bound before the SMS handler is registered, so every field the callbacks touch
        // is already set.
        initView();
        initSMS();

    }

    private void initView() {
        // topbarView is inherited from BaseAct and is only assigned here.
        topbarView = findViewById(R.id.topbar);
        ivQuxiao = findViewById(R.id.iv_quxiao);
        ivQuxiao.setOnClickListener(this);
        etPhone = findViewById(R.id.et_phone);
        // Shows the clear button only while the phone field holds non-whitespace text; typing "  "
        // gives a trimmed length of 0, so the button stays hidden.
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
        // Applies the state that isShowPwd names, then flips the flag. The first tap shows the
        // password in plain text, and the next tap masks it again.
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
        // One listener serves all four clickable views, told apart by id.
        switch (v.getId()) {
            case R.id.iv_quxiao:
                // Clearing the text fires afterTextChanged, which hides this same clear button.
                etPhone.setText("");
                break;
            case R.id.iv_yan:
                switchPwd();
                break;
            case R.id.tv_verify:
                // The trimmed field text is sent with zone "86". The outcome arrives later through
                // eventHandler, not as a return value.
                String phone = etPhone.getText().toString().trim();
                SMSSDK.getVerificationCode(HttpConstants.VERIFY_CODE, "86", phone);
                etVerify.requestFocus();
                SmsTimeUtils.check(false);
                // The countdown runs on tvVerify, the same view that started this request.
                SmsTimeUtils.startCountdown(tvVerify);
                break;
            case R.id.tv_register:
                // The keyboard is hidden before validation, so it is gone whether a toast or a
                // request follows.
                CommonUtil.hideSoftKeyboard(this);
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: empty phone, phone format, empty password, password length, empty code.
     * The first failure shows its toast and returns, so no request is sent. The code is only
     * checked for presence here; the server judges whether it is right.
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
        // Bounds are inclusive on the trimmed text: 6 and 20 characters pass, while "12345" (5) or
        // a 21-character password shows the length toast.
        if (!(pwd.length() >= 6 && pwd.length() <= 20)) {
            ToastUtil.showShortToast(getString(R.string.login_pwd_length));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(getString(R.string.login_code_null));
            return;
        }
        doRequestRegister(phone, pwd, code);
    }

    private void initSMS() {
        eventHandler = new EventHandler() {
            // SMSSDK calls this for both code requests and code submissions; event says which one,
            // and result says whether it finished.
            public void afterEvent(int event, int result, Object data) {
                // Packs event, result and data into a Message so the main-thread callback can read
                // them back.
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
                        // On completion, data equal to true is treated as "number already
                        // registered" and ends handling early. Otherwise the event type picks
                        // which success toast to show.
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
                                // On failure, data's string form is parsed as JSON, and a
                                // non-empty "detail" is shown as the message. If parsing throws,
                                // only the generic toast in the catch is shown and the log lines
                                // below are skipped.
                                JSONObject jsonObject = new JSONObject(data.toString());
                                String status = jsonObject.optString("detail");
                                if (!TextUtils.isEmpty(status)) {
                                    ToastUtil.showShortToast(status);
                                } else {
                                    ToastUtil.showShortToast("获取验证码失败");
                                }
                                //验证码不正确
                                Log.e(TAG, "getVerify code fail:" + data);
                                if (data instanceof Throwable) {
                                    ((Throwable) data).printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showShortToast("获取验证码失败");
                            }
                        }
                        // Returning false marks the message as not handled here, but Handler's
                        // default handleMessage does nothing, so the message ends here.
                        return false;
                    }
                }).sendMessage(msg);
            }
        };
        //注册一个事件回调，用于处理发送验证码操作的结果
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * password is the trimmed password as register read it. zone repeats the "86" used when
     * the code was requested.
     */
    private void doRequestRegister(String mobPhone, String password, String code) {
        final Map<String, Object> params = new HashMap<>();
        params.put("phone", mobPhone);
        params.put("userpwd", password);
        params.put("code", code);
        params.put("zone", "86");
        params.put("mobtype", "2");
        //post异步请求
        OkHttpManager.getInstance().postByAsyn(HttpConstants.PHONE_REGIST_URL, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // A transport failure shows a toast and leaves the screen open, so the user can
                // submit again.
                ToastUtil.showShortToast(getString(R.string.network_error));
                Log.e(TAG, "register fail:" + e.toString());
            }

            @Override
            public void onSuccess(Call call, String result) {
                try {
                    Log.d(TAG, "register callback" + result);
                    JSONObject object = new JSONObject(result);
                    // optInt yields 0 when "ret" is absent. errDesc is shown whatever the outcome,
                    // and is empty if missing.
                    int resultCode = object.optInt("ret");
                    String errDesc = object.optString("errDesc");
                    ToastUtil.showShortToast(errDesc);
                    // Only a ret equal to serverRequestOK closes the screen; any other value
                    // leaves the inputs in place.
                    if (resultCode == HttpConstants.serverRequestOK) {
                        CommonUtil.hideSoftKeyboard(RegisterAct.this);
                        RegisterAct.this.finish();
                    }
                } catch (Exception e) {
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
        // Removes the handler registered in initSMS, so SMS results stop reaching this finished
        // activity.
        SMSSDK.unregisterEventHandler(eventHandler);
    }
}
