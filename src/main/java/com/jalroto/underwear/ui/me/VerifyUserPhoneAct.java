/*
 * Binds a phone number to an account whose nickname, weixinId, picture URL and sex arrive as
 * intent extras. onCreate reads those extras, wires the views and registers an SMSSDK event
 * handler. Tapping the send-code text checks the number, asks SMSSDK for a code and starts a
 * countdown on that text view; SMSSDK results come back through afterEvent and end as toasts.
 * Tapping register checks phone and code, then sends them with the identity fields to the login
 * URL. On success it saves the returned user and opens EditUserInfoAct flagged as new.
 */
package com.jalroto.underwear.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.utils.CommonUtil;
import com.jalroto.underwear.utils.RegexUtils;
import com.jalroto.underwear.utils.SmsTimeUtils;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.utils.UserUtil;
import com.jalroto.underwear.view.TopbarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 微信登录后验证并绑定手机号码
 */
public class VerifyUserPhoneAct extends BaseAct implements View.OnClickListener {

    public final String TAG = VerifyUserPhoneAct.class.getSimpleName();
    private String nickName;
    private String wxId;
    private String pictureUrl;
    private String sex;
    private EventHandler eventHandler;
    private ImageView ivQuxiao;
    private EditText etPhone;
    private EditText etVerify;
    private TextView tvVerify;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_verify_phone);
        // Extra keys must match the ones the launching intent uses; a missing extra leaves the
        // field null, and that null goes into the request map unchanged.
        nickName = getIntent().getStringExtra("nickame");
        wxId = getIntent().getStringExtra("weixinId");
        pictureUrl = getIntent().getStringExtra("pictureUrl");
        sex = getIntent().getStringExtra("sex");
        initView();
        initSMS();
    }


    private void initView() {
        topbarView = findViewById(R.id.topbar);
        ivQuxiao = findViewById(R.id.iv_quxiao);
        ivQuxiao.setOnClickListener(this);
        etPhone = findViewById(R.id.et_phone);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The clear icon shows only when the trimmed text is non-empty; for example, "  "
            // trims to length 0, so the icon stays hidden.
            @Override
            public void afterTextChanged(Editable s) {
                String text = etPhone.getText().toString().trim();
                int textLength = text.length();
                ivQuxiao.setVisibility(textLength > 0 ? View.VISIBLE : View.GONE);
            }
        });
        etVerify = findViewById(R.id.et_verify);
        tvVerify = findViewById(R.id.tv_verify);
        tvVerify.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    private void initSMS() {
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // The event, result and data are packed into a Message and handed to a main-looper
                // Handler, so the toasts run on the UI thread whichever thread SMSSDK calls from.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                // A new Handler is built for each event; its Callback, not a subclass override,
                // handles the message.
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        int event = msg.arg1;
                        int result = msg.arg2;
                        Object data = msg.obj;
                        // With a complete result, a true data value means the number is already
                        // registered; the toast is shown and the event-specific toasts are
                        // skipped.
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            if ((Boolean) data) {//查询手机号码是否被注册
                                ToastUtil.showShortToast("该手机号已经注册过，请重新输入");
                                return false;
                            }
                            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                                ToastUtil.showShortToast("提交验证码成功");
                            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                                ToastUtil.showShortToast("获取验证码成功");
                            }
                        } else {
                            // On a failed result, the data's string form is parsed as JSON and its
                            // "detail" text is shown if present, else a generic message; any
                            // exception in this block falls to the catch, which shows the generic
                            // message.
                            try {
                                JSONObject object = new JSONObject(data.toString());
                                String des = object.optString("detail");//错误描述
                                if (!TextUtils.isEmpty(des)) {
                                    ToastUtil.showShortToast(des);
                                } else {
                                    ToastUtil.showShortToast("获取验证码失败");
                                }
                                Log.e(TAG, "getVerify code fail:" + data);
                                if (data instanceof Throwable) {
                                    ((Throwable) data).printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showShortToast("获取验证码失败");
                            }
                        }
                        // Returning false lets the Handler's own handleMessage run too, which does
                        // nothing in the base Handler.
                        return false;
                    }
                }).sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler registered in initSMS, so SMS results stop reaching this finished
        // activity.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_quxiao:
                // Clearing the text fires afterTextChanged, which hides this icon again.
                etPhone.setText("");
                break;

            case R.id.tv_verify:
                String phone = etPhone.getText().toString().trim();
                if (!RegexUtils.checkMobile(phone)) {
                    ToastUtil.showShortToast(getString(R.string.login_mobile_toast));
                    return;
                }
                // The request is asynchronous; its outcome reaches the user only through
                // eventHandler. Zone "86" here must agree with the "zone" sent in
                // doRequestSetPhone.
                SMSSDK.getVerificationCode(HttpConstants.VERIFY_CODE, "86", phone);//国家码86
                etVerify.requestFocus();
                // The countdown starts at once, without waiting for SMSSDK to report success or
                // failure.
                SmsTimeUtils.check(false);
                SmsTimeUtils.startCountdown(tvVerify);
                break;

            case R.id.tv_register:
                register();
                //隐藏软键盘
                CommonUtil.hideSoftKeyboard(this);
                break;
        }
    }

    //注册
    private void register() {
        final String phone = etPhone.getText().toString().trim();
        String code = etVerify.getText().toString().trim();
        // Checks run in order: empty phone, phone format, then empty code. The first failing check
        // shows its toast, and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShortToast(getString(R.string.login_phone_null));
        } else if (!RegexUtils.checkPhone(phone)) {
            ToastUtil.showShortToast(getString(R.string.login_phone_format));
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(getString(R.string.login_code_null));
        } else {
            //去请求注册
            doRequestSetPhone(phone, code);
        }
    }

    private void doRequestSetPhone(final String phone, String code) {
        // The typed code travels in this request; this class never passes it to SMSSDK's submit
        // call.
        Map<String, Object> map = new HashMap<>();
        map.put("weixinId", wxId);
        map.put("pictureUrl", pictureUrl);
        map.put("userName", nickName);
        map.put("sex", sex);
        map.put("phone", phone);
        map.put("code", code);
        map.put("zone", "86");//域
        map.put("mobtype", "2");

        OkHttpManager.getInstance().getByAsyn(HttpConstants.WX_LOGIN_URL, map, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    Log.d(TAG, "register callback" + response);
                    // The response carries a status in "ret" and a string in "errDesc". On success
                    // that string holds the user JSON; otherwise it is the message shown to the
                    // user.
                    JSONObject object = new JSONObject(response);
                    final String errDesc = object.optString("errDesc");
                    final int ret = object.optInt("ret");
                    if (ret == HttpConstants.serverRequestOK) {
                        // errDesc is parsed as a UserInfoEntity. The phone is overwritten with the
                        // locally entered number before saving under wxId.
                        UserInfoEntity userInfoEntity = new Gson().fromJson(errDesc, new TypeToken<UserInfoEntity>() {
                        }.getType());
                        if (userInfoEntity != null) {
                            userInfoEntity.phone = phone;
                            UserUtil.saveUser(VerifyUserPhoneAct.this, userInfoEntity, wxId);
                        }
                        // Navigation happens even when parsing produced a null entity and nothing
                        // was saved.
                        Intent intent = new Intent(VerifyUserPhoneAct.this, EditUserInfoAct.class);
                        intent.putExtra("isNew", true);
                        intent.putExtra("isWX", true);
                        startActivity(intent);
                        // Finishing removes this screen so Back from the profile editor does not
                        // return here.
                        finish();
                    } else {
                        ToastUtil.showShortToast(errDesc);
                    }
                } catch (Exception e) {
                    // JSON or Gson failures end here and are reported as a network error.
                    ToastUtil.showShortToast(getString(R.string.network_error));
                    Log.e(TAG, "register fail:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                ToastUtil.showShortToast(getString(R.string.network_error));
                Log.e(TAG, "register fail:" + e.toString());
            }
        });
    }
}
