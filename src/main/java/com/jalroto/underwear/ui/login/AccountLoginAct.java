/*
 * Handles phone-and-password sign-in. initView binds the views and routes the top bar, clear icon,
 * eye icon, forgot link and login button to onClick. login checks the trimmed inputs and, only
 * when every check passes, doRequestLogin posts them asynchronously. On a success status the
 * callback parses the user record out of the errDesc field, stores it with UserUtil under the
 * phone held in loginName, and opens either the profile editor flagged as new or the main screen,
 * then finishes.
 */
package com.jalroto.underwear.ui.login;

import android.content.Intent;
import android.os.Bundle;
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

import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.ui.main.MainAct;
import com.jalroto.underwear.ui.me.EditUserInfoAct;
import com.jalroto.underwear.utils.CommonUtil;
import com.jalroto.underwear.utils.RegexUtils;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.utils.UserUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 描述：密码登录
 */
public class AccountLoginAct extends BaseAct implements View.OnClickListener {

    private final String TAG = AccountLoginAct.class.getSimpleName();

    private ImageView ivQuxiao, ivEye;
    private EditText etPhone, etPwd;
    /**
     * True means the next switchPwd call reveals the password as plain text; it starts true, so
     * the first tap on the eye shows the text.
     */
    private boolean isShowPwd = true;
    /**
     * Written by login and read back in the request callback, so the saved account name is the
     * trimmed phone from the latest login attempt.
     */
    private String loginName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_account_login);
        // Must run after setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    private void initView() {
        topbarView = findViewById(R.id.topbar);
        loadingPager = findViewById(R.id.loadingPager);
        // Passes this activity as the listener; onClick opens registration only when the clicked
        // view's id is R.id.tv_right.
        topbarView.setRightTitle(getString(R.string.login_register_label), this);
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

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed length, so a field holding only spaces keeps the clear icon
                // hidden: "  " trims to length 0, which gives GONE.
                int textLength = etPhone.getText().toString().trim().length();
                ivQuxiao.setVisibility(textLength > 0 ? View.VISIBLE : View.GONE);
            }
        });
        etPwd = findViewById(R.id.et_pwd);
        ivEye = findViewById(R.id.iv_yan);
        ivEye.setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
    }

    /**
     * 切换密码显示状态
     */
    private void switchPwd() {
        // Shows the text with the closed-eye icon when the flag is set, and masks it with the
        // open-eye icon otherwise.
        if (isShowPwd) {
            ivEye.setImageDrawable(getResources().getDrawable(R.drawable.icon_biyan));
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Moves the cursor back to the end of the text after the transformation method
            // changes.
            etPwd.setSelection(etPwd.getText().toString().length());
        } else {
            ivEye.setImageDrawable(getResources().getDrawable(R.drawable.icon_yan));
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPwd.setSelection(etPwd.getText().toString().length());
        }
        // Flipped after the branch, so the flag always describes what the next tap will do.
        isShowPwd = !isShowPwd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                Intent intent = new Intent(this, RegisterAct.class);
                startActivity(intent);
                // Clears the phone field before leaving, so the form is empty when the user comes
                // back.
                etPhone.setText("");
                CommonUtil.hideSoftKeyboard(this);
                break;
            case R.id.iv_quxiao:
                etPhone.setText("");
                break;
            case R.id.iv_yan:
                switchPwd();
                break;
            case R.id.tv_forget:
                intent = new Intent(this, ResetPwdAct.class);
                startActivity(intent);
                etPhone.setText("");
                CommonUtil.hideSoftKeyboard(this);
                break;
            case R.id.tv_login:
                // Hides the keyboard before validating, so it is closed whether the request goes
                // out or a validation toast appears.
                CommonUtil.hideSoftKeyboard(this);
                login();
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        loginName = etPhone.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        // Checks run in order and only the first failure shows a toast, e.g. an empty phone
        // reports that and never reaches the password checks.
        if (TextUtils.isEmpty(loginName)) {
            ToastUtil.showShortToast(getString(R.string.login_phone_null));
        } else if (!RegexUtils.checkPhone(loginName)) {
            ToastUtil.showShortToast(getString(R.string.login_phone_format));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showShortToast(getString(R.string.login_pwd_null));
        } else if (password.length() < 6 || password.length() > 20) {
            ToastUtil.showShortToast(getString(R.string.login_pwd_length));
        } else {
            doRequestLogin(loginName, password);
        }
    }

    /**
     * 请求登录
     * @param phone 登录手机号
     * @param password 登录密码
     */
    private void doRequestLogin(final String phone, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("userpwd", password);
        // The spinner starts here and is stopped in both callbacks, so no network outcome leaves
        // it running.
        loadingPager.startLoading();
        OkHttpManager.getInstance().postByAsyn(HttpConstants.PHONE_LOGIN_URL, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    loadingPager.stopLoading();
                    Log.d(TAG, "register callback" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // errDesc carries the server's message on failure and the JSON user record on
                    // success.
                    String errDesc = jsonObject.optString("errDesc");
                    // optInt gives 0 when ret is absent or not a number.
                    int statusCode = jsonObject.optInt("ret");
                    if (statusCode == HttpConstants.serverRequestOK) {
                        CommonUtil.hideSoftKeyboard(AccountLoginAct.this);
                        //用户存在
                        UserInfoEntity entity = new Gson().fromJson(errDesc, new TypeToken<UserInfoEntity>() {
                        }.getType());
                        UserUtil.saveUser(AccountLoginAct.this, entity, loginName);
                        // Read after saveUser, so the new-user check sees the record just stored.
                        boolean isNewUser = UserUtil.isNewUser(AccountLoginAct.this);
                        Intent intent;
                        if (isNewUser) {
                            intent = new Intent(AccountLoginAct.this, EditUserInfoAct.class);
                            intent.putExtra("isNew",true);
                        } else {
                            intent = new Intent(AccountLoginAct.this, MainAct.class);
                        }
                        startActivity(intent);
                        // Finishing removes the login form, so Back from the next screen does not
                        // return to it.
                        finish();
                    } else {
                        ToastUtil.showShortToast(errDesc);
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToast(getString(R.string.network_error));
                    Log.e(TAG, "register fail:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                loadingPager.stopLoading();
                ToastUtil.showShortToast(getString(R.string.network_error));
                Log.e(TAG, "register fail:" + e.toString());
            }
        });
    }

}
