/*
 * Base fragment that runs bindActivity, initViews and loadData in that order once the host
 * activity is created. It also swaps the junk-cleaning screens into one container by type name.
 */
package com.selratra.cleanmaster.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.activity.junk.JunkClean;
import com.selratra.cleanmaster.activity.junk.JunkComplete;
import com.selratra.cleanmaster.activity.junk.JunkList;
import com.selratra.cleanmaster.b.Logger;

import java.util.List;

public class BaseFragment extends Fragment {
	public BaseActivity activity;
	/**
	 * Container used by showFragment. If it is set to 0, the call only logs and returns false.
	 */
	public int containerId = R.id.appcache_root;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final View rootView = getView();
		bindActivity(rootView);
		initViews(rootView);
		loadData();
	}

	public void bindActivity(@Nullable View rootView) {
		activity = (BaseActivity) getActivity();
	}

	public void initViews(@Nullable View rootView) {
	}

	public void loadData() {
	}

	/**
	 * Hides every fragment the manager holds, then replaces the container's content with a new
	 * list, clean or complete fragment tagged with the type. Any other type returns false without
	 * committing.
	 */
	public boolean showFragment(String type, Bundle arguments) {
		boolean success = false;
		if (containerId == 0) {
			Logger.debug(activity.toString(), "onShowFragment: FRAGMENT_CONTAINER_VIEW_ID == 0");
		} else {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			List<Fragment> fs = fm.getFragments();

			if (fs != null && fs.size() > 0) {
				for (Fragment f : fs) {
					ft.hide(f);
				}
			}

			BaseFragment f = null;
			switch (type) {
				case "list":
					f = new JunkList();
					break;
				case "clean":
					f = new JunkClean();
					break;
				case "complete":
					f = new JunkComplete();
					break;
				default:
					return false;
			}
			if (arguments != null) {
				f.setArguments(arguments);
			}
			ft.replace(containerId, f, type);
			ft.show(f);
			// Allows the commit after state is saved, at the risk that the change is lost if the
			// activity is restored.
			ft.commitAllowingStateLoss();
			success = true;
		}
		return success;
	}
}
