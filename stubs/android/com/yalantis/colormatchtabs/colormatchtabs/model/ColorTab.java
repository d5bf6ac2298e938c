// Stand-in for ColorMatchTabs' ColorTab: one tab's text, icon and selected colour; changes redraw its layout.
package com.yalantis.colormatchtabs.colormatchtabs.model;

import android.graphics.drawable.Drawable;

import com.yalantis.colormatchtabs.colormatchtabs.colortabs.ColorMatchTabLayout;

public class ColorTab {
    private final ColorMatchTabLayout tabLayout;
    private final String text;
    private Drawable icon;
    private int selectedColor;
    private int position;

    public ColorTab(ColorMatchTabLayout tabLayout, String text, int selectedColor, Drawable icon) {
        this.tabLayout = tabLayout;
        this.text = text;
        this.selectedColor = selectedColor;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        tabLayout.refreshTabs();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        tabLayout.refreshTabs();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
