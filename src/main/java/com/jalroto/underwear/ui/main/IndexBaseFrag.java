/*
 * Declares an empty subclass of BaseFrag with no members of its own.
 */
package com.jalroto.underwear.ui.main;

import com.jalroto.underwear.ui.base.BaseFrag;

public class IndexBaseFrag extends BaseFrag {
}
