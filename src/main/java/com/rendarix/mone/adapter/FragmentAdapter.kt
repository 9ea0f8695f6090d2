/*
 * Serves a fixed list of fragments to a ViewPager, one per page; only the shown page is resumed.
 */
package com.rendarix.mone.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.rendarix.mone.base.BaseFragment

/** The pages of a ViewPager, with their tab titles where a tab bar shows them. */
class FragmentAdapter(
    fm: FragmentManager,
    private val fragments: List<BaseFragment>,
    private val titles: List<String> = emptyList()
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    /**
     * A title list shorter than the pages gives null titles for the rest; the default empty list
     * gives none.
     */
    override fun getPageTitle(position: Int) = titles.getOrNull(position)
}
