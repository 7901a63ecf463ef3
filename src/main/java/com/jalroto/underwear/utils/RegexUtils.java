/*
 * Checks for an 11-digit number whose first digit is 1 and whose second digit is 3 to 9.
 */
package com.jalroto.underwear.utils;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class RegexUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkPhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean checkMobile(String phone) {
        // Unlike checkPhone, surrounding spaces are trimmed first.
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }
}
