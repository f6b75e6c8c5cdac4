/*
 * Backs a ViewPager with a list of fragments that the caller supplies: the list is held by
 * reference, a position indexes straight into it, and the page count is its size.
 */
package pl.talderio.cards.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the ViewPager, in the order of the given list.
 */
public class AdapterFragments extends FragmentPagerAdapter
{
	private final List<Fragment> mFragments;

	public AdapterFragments(FragmentManager fragmentManager, List<Fragment> fragments)
	{
		super(fragmentManager);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		return mFragments.get(position);
	}

	@Override
	public int getCount()
	{
		return mFragments.size();
	}
}
