// Stand-in for ColorMatchTabs' ColorMatchTabLayout: a row of tabs (icon over text); the selected one sits on its
// colour. A click selects a tab and tells the listeners.
package com.yalantis.colormatchtabs.colormatchtabs.colortabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.colormatchtabs.colormatchtabs.listeners.OnColorTabSelectedListener;
import com.yalantis.colormatchtabs.colormatchtabs.model.ColorTab;

import java.util.ArrayList;
import java.util.List;

public class ColorMatchTabLayout extends LinearLayout {
    private final List<ColorTab> tabs = new ArrayList<>();
    private final List<OnColorTabSelectedListener> listeners = new ArrayList<>();
    private int selected;

    public ColorMatchTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(ColorTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        int pad = dp(6);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(v -> setSelectedTabIndex(tab.getPosition()));
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        refreshTabs();
    }

    public ColorTab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void addOnColorTabSelectedListener(OnColorTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void setSelectedTabIndex(int index) {
        if (index == selected) return;
        ColorTab old = getTabAt(selected);
        selected = index;
        refreshTabs();
        for (OnColorTabSelectedListener l : new ArrayList<>(listeners)) {
            if (old != null) l.onUnselectedTab(old);
            if (getTabAt(index) != null) l.onSelectedTab(getTabAt(index));
        }
    }

    /** Redraws every tab from its ColorTab. */
    public void refreshTabs() {
        for (ColorTab tab : tabs) {
            TextView view = (TextView) getChildAt(tab.getPosition());
            boolean on = tab.getPosition() == selected;
            view.setText(tab.getText());
            Drawable icon = tab.getIcon();
            if (icon != null) icon.setBounds(0, 0, dp(24), dp(24));
            view.setCompoundDrawables(null, icon, null, null);
            GradientDrawable pill = new GradientDrawable();
            pill.setCornerRadius(dp(16));
            pill.setColor(tab.getSelectedColor());
            // The pill shows or goes at once, while the ColorMatchTabs library animates the
            // selected tab's change of colour.
            view.setBackground(on ? pill : null);
            view.setSelected(on);
            view.setTextColor(on && Color.alpha(tab.getSelectedColor()) > 127 && dark(tab.getSelectedColor())
                    ? Color.WHITE : Color.DKGRAY);
        }
    }

    private static boolean dark(int c) {
        return Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 150000;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
