package com.welrolin;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.welrolin.utils.PagerAdapter;

import java.util.List;

/** The launcher's tab pages: the pager adapter under the name LauncherActivity uses. */
public class TabFragmentAdapter extends PagerAdapter {

	public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
