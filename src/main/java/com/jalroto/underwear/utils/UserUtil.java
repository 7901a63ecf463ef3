/*
 * Keeps the signed-in user as Gson JSON in a private preferences file, with the login account
 * beside it. Saving also recomputes age from the birthday and copies the user id into
 * PreferencesHelper under "serviceUserId". Reading returns null when nothing was saved. isNewUser
 * decides from the stored copy whether profile fields are still missing.
 */
package com.jalroto.underwear.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alberia.amsubaselib.data.local.PreferencesHelper;
import com.google.gson.Gson;
import com.jalroto.underwear.entity.UserInfoEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 本地缓存的登录用户
 */
public class UserUtil {

    private static final String PREFS = "user_info";
    private static final String KEY_USER = "user";
    private static final String KEY_ACCOUNT = "account";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @param account 登录账号（手机号或微信openid）
     */
    public static void saveUser(Context context, UserInfoEntity user, String account) {
        // The user is stored first, then the account in a second edit.
        saveUser(context, user);
        prefs(context).edit().putString(KEY_ACCOUNT, account).apply();
    }

    /**
     * 年龄按生日重新计算后保存
     */
    public static void saveUser(Context context, UserInfoEntity user) {
        // Birthday 0 means not set, so age is left as it is.
        if (user.birthday != 0) {
            user.setAge(user.birthday);
        }
        prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
        // 设备绑定用的用户 id（OfflineOrder 读取）
        PreferencesHelper.getInstance(context).savePref("serviceUserId", user.id);
    }

    public static UserInfoEntity getUser(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, UserInfoEntity.class);
    }

    /**
     * 昵称、生日、性别、身高或体重未填写的用户需先完善资料
     */
    public static boolean isNewUser(Context context) {
        UserInfoEntity user = getUser(context);
        // No saved user at all also counts as new.
        return user == null || TextUtils.isEmpty(user.userName) || user.birthday == 0 || user.sex == 0
                || user.height == 0 || user.weight == 0;
    }

    /**
     * 生日毫秒值转为 yyyy-MM-dd（东八区），与 DateUtil.strToTime 互逆
     */
    public static String formatBirthday(long birthday) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        // A fixed GMT+8 zone gives the same date on any device: 0 ms gives 1970-01-01.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return sdf.format(new Date(birthday));
    }
}
