// Stand-in for ColorMatchTabs' OnColorTabSelectedListener.
package com.yalantis.colormatchtabs.colormatchtabs.listeners;

import com.yalantis.colormatchtabs.colormatchtabs.model.ColorTab;

public interface OnColorTabSelectedListener {
    void onSelectedTab(ColorTab tab);

    void onUnselectedTab(ColorTab tab);
}
