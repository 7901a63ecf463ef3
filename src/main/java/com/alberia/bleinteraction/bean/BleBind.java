/*
 * Carries one bind step's message and success flag, optionally tagged with a
 * BindDialog.BindProgress stage; the two-argument constructor leaves bindProgress null.
 */
package com.alberia.bleinteraction.bean;

import com.alberia.bleinteraction.utils.bind.BindDialog;

public class BleBind {
    public BleBind(String content, boolean state) {
        this.content = content;
        this.state = state;
    }
    public BleBind(BindDialog.BindProgress bindProgress,String content, boolean state) {
        this.bindProgress = bindProgress;
        this.content = content;
        this.state = state;
    }
    public BindDialog.BindProgress bindProgress;
    public String content;
    public boolean state;//true成功 false失败
}
