/*
 * Offers two ways in: the account button opens the password screen, and the WeChat button sends an
 * auth request through the WeChat SDK. The auth result comes back as a WXEvent over EventBus and
 * starts a chain of asynchronous requests. Each request is started only from the previous one's
 * success callback: it trades the code for an access token and openid, then fetches the WeChat
 * profile, then asks the backend whether that openid is known. The chain then either opens phone
 * verification with the profile or logs in by openid. A failed step shows a toast, logs and stops
 * the chain.
 */
package com.jalroto.underwear.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.HttpConstants;
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.entity.WXEvent;
import com.jalroto.underwear.request.OkHttpManager;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.ui.main.MainAct;
import com.jalroto.underwear.ui.me.DisclaimerAssertsActivity;
import com.jalroto.underwear.ui.me.UserProtocolAct;
import com.jalroto.underwear.ui.me.VerifyUserPhoneAct;
import com.jalroto.underwear.utils.ToastUtil;
import com.jalroto.underwear.utils.UserUtil;
import com.jalroto.underwear.view.LoadingPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 描述：登录
 */
public class LoginAct extends BaseAct {

    public final String TAG = LoginAct.class.getSimpleName();
    /**
     * Declared here, so it hides the loadingPager that BaseAct subclasses use elsewhere; every
     * reference in this class goes to this field.
     */
    private LoadingPager loadingPager;
    /**
     * Created in onCreate and used by wxLogin; it must exist before the WeChat button can be
     * pressed.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        // Registered before any WXEvent can arrive and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        loadingPager = findViewById(R.id.loadingPager);

        // The same app id string is given here, to registerApp, and in the token and profile
        // request parameters.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");

        findViewById(R.id.btn_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginAct.this, AccountLoginAct.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });
        findViewById(R.id.tv_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginAct.this, UserProtocolAct.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_ys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginAct.this, DisclaimerAssertsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 微信登录
     */
    private void wxLogin() {
        // Without the WeChat client installed, no request is sent and only a toast appears.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for access to the user's profile, which
        // doRequestGetWXInfo reads later.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_微信登录";
        // Nothing comes back to this method; the result arrives later through onWXEvent.
        api.sendReq(req);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where the next request is started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXEvent(WXEvent event) {
        // An event with a null or empty code is dropped with no toast, so the user stays on this
        // screen.
        if (!TextUtils.isEmpty(event.code)) {
            doRequestGetWXToken(event.code);
        }
    }

    /**
     * 获取微信token
     *
     * @param code 微信授权返回码
     */
    private void doRequestGetWXToken(String code) {
        // Parameters for the OAuth code exchange; grant_type authorization_code tells the token
        // endpoint that code is an authorization code.
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "YOUR_WX_APP_ID");
        params.put("secret", "YOUR_WX_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        OkHttpManager.getInstance().getByAsyn(HttpConstants.WX_GET_TOKEN, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // An error object without a token, as for an expired code, ends in the catch.
                    String accessToken = jsonObject.getString("access_token");
                    // getString also throws when openid is absent, so both fields must be present
                    // to continue.
                    String wxID = jsonObject.getString("openid");
                    // The profile request starts only after both values are read.
                    doRequestGetWXInfo(wxID, accessToken);
                } catch (Exception e) {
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

    /**
     * 拿到 token 以后
     * 获取用户信息
     *
     * @param wxID
     * @param accessToken
     */
    private void doRequestGetWXInfo(String wxID, String accessToken) {

        // The openid and token come straight from the token step.
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "YOUR_WX_APP_ID");
        params.put("openid", wxID);
        params.put("access_token", accessToken);
        OkHttpManager.getInstance().getByAsyn(HttpConstants.WX_GET_USER, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns an empty string for a missing key, so a reply lacking
                    // these fields still reaches doRequestLoginHasWX with empty values.
                    String wxID = jsonObject.optString("openid");
                    String nickname = jsonObject.optString("nickname");
                    String sex = jsonObject.optString("sex");
                    String headimgurl = jsonObject.optString("headimgurl");
                    //查询是否注册
                    doRequestLoginHasWX(wxID, headimgurl, nickname, sex);
                } catch (Exception e) {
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


    /**
     * 先调接口，判断当前wxID是否存在
     *
     * @param wxID
     * @param headimgurl
     * @param nickname
     * @param sex
     */
    private void doRequestLoginHasWX(String wxID, String headimgurl, String nickname, String sex) {
        // Only the openid is sent; the profile fields are held in the callback and used only if
        // verification is needed.
        Map<String, Object> params = new HashMap<>();
        params.put("weixinId", wxID);
        OkHttpManager.getInstance().getByAsyn(HttpConstants.WX_IS_EXIT_URL, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    loadingPager.stopLoading();
                    Log.d(TAG, "register callback" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String errDesc = jsonObject.optString("errDesc");
                    int statusCode = jsonObject.optInt("ret");
                    // From this endpoint serverRequestOK leads to phone verification, and 201
                    // leads to login, so the two codes take different paths.
                    if (statusCode == HttpConstants.serverRequestOK) {
                        Intent intent = new Intent(LoginAct.this, VerifyUserPhoneAct.class);
                        // The receiving screen must read these extras under exactly these keys,
                        // including "nickame" as spelled.
                        intent.putExtra("nickame", nickname);
                        intent.putExtra("weixinId", wxID);
                        intent.putExtra("pictureUrl", headimgurl);
                        intent.putExtra("sex", sex);
                        startActivity(intent);
                        // Finishing here means Back from verification does not return to this
                        // screen.
                        finish();
                    } else if (statusCode == 201) {
                        //用户已经存在，weixinId存在于数据库 中 --登录
                        doRequestLoginByWX(wxID);
                    } else {
                        // Any other status shows the server's message and ends the chain.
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


    /**
     * weixinId已存在，直接登录
     *
     * @param wxID
     */
    private void doRequestLoginByWX(final String wxID) {
        Map<String, Object> params = new HashMap<>();
        params.put("weixinId", wxID);
        // The spinner starts here, and both callbacks below stop it.
        loadingPager.startLoading();
        OkHttpManager.getInstance().getByAsyn(HttpConstants.WX_LOGIN_URL, params, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    loadingPager.stopLoading();
                    Log.d(TAG, "register callback" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String errDesc = jsonObject.optString("errDesc");
                    int statusCode = jsonObject.optInt("ret");
                    if (statusCode == HttpConstants.serverRequestOK) {
                        //微信在你的app中存在用户信息
                        UserInfoEntity entity = new Gson().fromJson(errDesc, new TypeToken<UserInfoEntity>() {
                        }.getType());
                        // The account is saved under the openid, whereas the password flow saves
                        // it under the phone number.
                        UserUtil.saveUser(LoginAct.this, entity, wxID);
                        // Unlike the password flow, this path goes straight to the main screen
                        // with no new-user check.
                        Intent intent = new Intent(LoginAct.this, MainAct.class);
                        startActivity(intent);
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering lets EventBus drop its reference to this activity and stops later WXEvents
        // from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
