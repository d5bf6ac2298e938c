/*
 * Supplies the three home tabs to a ViewPager: browse, notifications and profile, in that order.
 * Each tab is titled by its one-based index.
 */
package com.alvezo.android.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.alvezo.android.view.BrowseFragment
import com.alvezo.android.view.NotificationFragment
import com.alvezo.android.view.ProfileFragment

class HomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val COUNT = 3

    /**
     * Positions 0 to 2 each create a new fragment. Any other position leaves fragment null and !!
     * throws, so COUNT must match these branches.
     */
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment? = null
        when (position) {
            0 -> fragment = BrowseFragment()
            1 -> fragment = NotificationFragment()
            2 -> fragment = ProfileFragment()
        }
        return fragment!!
    }

    override fun getCount(): Int {
        return COUNT
    }

    /**
     * Position 0 gives the title Tab 1, and position 2 gives Tab 3.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return "Tab " + (position + 1)
    }
}
