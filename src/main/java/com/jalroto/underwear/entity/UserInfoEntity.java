/*
 * User profile record whose one behaviour derives an age from a birthday in epoch milliseconds by
 * comparing calendar dates against the current time.
 */
package com.jalroto.underwear.entity;

import java.util.Calendar;
import java.util.Date;

/**
 * description：用户信息实体
 */
public class UserInfoEntity {

    public String userid;
    public String id;
    public String icon;
    public int age;
    public float bfr;
    public float weight;
    public int height;
    public int bust;
    public int waistline;
    public int hipline;
    public String phone;
    public int sex;
    public String userName;
    public String weixin;

    public int contiune;
    public int score;
    public long birthday;

    /**
     * Uses the argument, not the birthday field, so callers must pass the value they want applied.
     */
    public void setAge(long birthday) {
        this.age = getAgeByBirth(birthday);
    }

    private static int getAgeByBirth(long birthday) {
        try {
            Date birthdayDate = new Date(birthday);

            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            Calendar birth = Calendar.getInstance();
            birth.setTime(birthdayDate);
            if (birth.after(now)) {//如果传入的时间，在当前时间的后面，返回0岁
                return 0;
            } else {
                // Calendar years are subtracted, less one while this year's birthday has not come yet.
                int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                // Month and day are packed as month*100+day so one comparison orders them: a birth
                // on March 15 (Calendar month 2) is 215 and today, March 10, is 210, so 210 < 215
                // and the age drops by one.
                if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                        < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
                return age;
            }
        } catch (Exception e) {
            //异常后返回默认年龄
            return 25;
        }
    }
}
