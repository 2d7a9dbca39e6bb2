/*
 * Supplies the fragments of a view pager from a list that starts with a MapFragment at index 0 and
 * a NewsFragment at index 1. addFragment appends more, and removeChilds detaches every listed
 * fragment from the manager.
 */
package br.com.normerio.Babyzone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import br.com.normerio.Babyzone.fragment.MapFragment;
import br.com.normerio.Babyzone.fragment.NewsFragment;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
	FragmentManager oFragmentManager;
	
	ArrayList<Fragment> _fragments;

	public TabsPagerAdapter(FragmentManager oFragmentManager) {
		super(oFragmentManager);
		this.oFragmentManager = oFragmentManager;
		
		_fragments = new ArrayList<Fragment>();
		_fragments.add(new MapFragment());
		_fragments.add(new NewsFragment());
	}
	
	public void addFragment(Fragment oFragment)
	{
		// The new fragment takes the next index, equal to getCount before the call.
		_fragments.add(oFragment);
	}
	
	@Override
	public Fragment getItem(int iPosition) {
		return _fragments.get(iPosition);
	}
	
	@Override
	public int getCount() {
		return _fragments.size();
	}
	
	public void removeChilds() {
		try {
			FragmentTransaction oTrans = oFragmentManager.beginTransaction();
	
			if (_fragments != null) {
				for (Fragment oFragment : _fragments) {
					// All removals go into one transaction and are committed together.
					oTrans.remove(oFragment);
				}
	
				oTrans.commit();
			}
	
			// Runs the committed removal immediately instead of at the manager's next scheduled
			// pass. The list itself is not cleared, so getItem still returns the same fragment
			// instances.
			oFragmentManager.executePendingTransactions();
		} catch (Exception ex) {
		}
	}
}
