// Stand-in for ColorMatchTabs' ColorTabLayoutOnPageChangeListener: selects the tab of the page the ViewPager shows.
package com.yalantis.colormatchtabs.colormatchtabs.listeners;

import androidx.viewpager.widget.ViewPager;

import com.yalantis.colormatchtabs.colormatchtabs.colortabs.ColorMatchTabLayout;

public class ColorTabLayoutOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final ColorMatchTabLayout tabLayout;

    public ColorTabLayoutOnPageChangeListener(ColorMatchTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onPageSelected(int position) {
        tabLayout.setSelectedTabIndex(position);
    }
}
