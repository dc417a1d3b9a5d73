package net.fennotra.wheelview;

/**
 * 滚轮值改变监听器抽象接口
 */
public interface OnWheelChangedListener {

    /**
     * 当滚轮视图中某项被改变时调用
     *
     * @param wheel 滚轮更新视图
     * @param oldValue 滚轮值上个位置的值
     * @param newValue 滚轮值当前位置的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

}
