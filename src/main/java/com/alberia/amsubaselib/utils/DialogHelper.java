/*
 * Builds MaterialDialogs with a fixed set of buttons, shows each one at once and returns the shown
 * dialog, so callers can dismiss or update it. Each button reacts only through the
 * SingleButtonCallback given for it, and no method keeps a reference to the dialog. Because every
 * method calls show(), call them on the main thread with a context that can display a window.
 */
package com.alberia.amsubaselib.utils;

import android.content.Context;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 常用对话框
 */
public class DialogHelper {

    /**
     * 只有确定按钮的对话框
     */
    public static MaterialDialog showCommonNoNegativeDialog(Context context, String title, String content,
                                                            String positiveText, MaterialDialog.SingleButtonCallback callback) {
        // The callback is attached to the positive button only, so the dialog offers no other
        // button to react to.
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(positiveText)
                .onPositive(callback)
                .show();
    }

    /**
     * 两个按钮的提示框：negativeText 为左侧按钮，positiveText 为右侧按钮；
     * positiveCallback 响应右侧按钮，negativeCallback 响应左侧按钮
     */
    public static MaterialDialog showHintDialog2(Context context, String content, String negativeText, String positiveText,
                                                 MaterialDialog.SingleButtonCallback positiveCallback,
                                                 MaterialDialog.SingleButtonCallback negativeCallback) {
        // No title is set, so the dialog shows only the content and the two buttons.
        return new MaterialDialog.Builder(context)
                .content(content)
                .negativeText(negativeText)
                .positiveText(positiveText)
                .onPositive(positiveCallback)
                .onNegative(negativeCallback)
                .show();
    }

    /**
     * 自定义内容的对话框，只有取消按钮；negativeCallback 可为 null
     */
    public static MaterialDialog showCustomViewDialog(Context context, String title, String content, String negativeText,
                                                      View customView, MaterialDialog.SingleButtonCallback negativeCallback) {
        // Passing false as the second customView argument leaves the view without a scroll
        // wrapper, so it must fit or scroll by itself.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .customView(customView, false)
                .negativeText(negativeText);
        // The negative listener is attached only when one is given; with null the button is still
        // shown but has no callback registered.
        if (negativeCallback != null) {
            builder.onNegative(negativeCallback);
        }
        return builder.show();
    }

    /**
     * 只有确定按钮、无标题的提示框
     */
    public static MaterialDialog showHintDialogNoNegative(Context context, String content, String positiveText,
                                                          MaterialDialog.SingleButtonCallback callback) {
        // Works like the single-button dialog above but sets no title.
        return new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(positiveText)
                .onPositive(callback)
                .show();
    }
}
