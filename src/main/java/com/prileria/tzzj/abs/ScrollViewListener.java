/*
 * Callback for reporting a scroll view's new and previous horizontal and vertical scroll offsets.
 */
package com.prileria.tzzj.abs;

import com.prileria.tzzj.view.ObservableScrollView;

/**
 *
 * 监听滚动条
 */
public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, 
    int x, int y, int oldx, int oldy);
}
