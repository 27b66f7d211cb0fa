/*
 * Subclasses load their data in lazyload, which runs each time the page becomes visible to the
 * user; isVisible mirrors the latest hint.
 */
package com.prileria.tzzj.fragment;

import android.support.v4.app.Fragment;

/**
 * 页面可见时才调用 lazyload()
 */
public abstract class BaseLazyFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyload();
		}
	}

	protected abstract void lazyload();
}
