/*
 * Callback that receives an ObservableScrollView together with its current and previous horizontal
 * and vertical scroll offsets.
 */
package net.fennotra.actions;

import net.fennotra.views.ObservableScrollView;

/**
 * ObservableScrollView 滚动变化的回调接口
 */
public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView,
						 int currentX, int currentY, int oldX, int oldY);

}
