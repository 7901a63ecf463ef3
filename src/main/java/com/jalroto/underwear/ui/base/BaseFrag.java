/*
 * Empty Fragment subclass that adds no behaviour of its own.
 */
package com.jalroto.underwear.ui.base;

import android.support.v4.app.Fragment;

public class BaseFrag extends Fragment {
}
