// Stand-in for ColorMatchTabs' ColorTabAdapter.
package com.yalantis.colormatchtabs.colormatchtabs.adapter;

import android.graphics.drawable.Drawable;

import com.yalantis.colormatchtabs.colormatchtabs.colortabs.ColorMatchTabLayout;
import com.yalantis.colormatchtabs.colormatchtabs.model.ColorTab;

public final class ColorTabAdapter {
    public static ColorTab createColorTab(ColorMatchTabLayout tabLayout, String text, int selectedColor, Drawable icon) {
        return new ColorTab(tabLayout, text, selectedColor, icon);
    }
}
