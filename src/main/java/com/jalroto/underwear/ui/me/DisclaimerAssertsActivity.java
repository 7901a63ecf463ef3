/*
 * Same asset screen as UserProtocolAct, with its own title and the privacy.html asset.
 */
package com.jalroto.underwear.ui.me;

/**
 * 隐私声明
 */
public class DisclaimerAssertsActivity extends UserProtocolAct {

    @Override
    protected String getTitleText() {
        return "隐私声明";
    }

    @Override
    protected String getAssetName() {
        return "privacy.html";
    }
}
