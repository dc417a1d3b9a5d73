package net.fennotra.wheelview;

/**
 * 滚轮滚动事件抽象接口
 */
public interface OnWheelScrollListener {

    /**
     * 当滚轮开始滚动时调用
     * @param wheel 滚轮更新视图
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当滚轮终止滚动时调用
     * @param wheel 滚轮更新视图
     */
    void onScrollingFinished(WheelView wheel);

}
