/* Stand-in for MPAndroidChart's chart description (not served); the app only switches it off. */
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
