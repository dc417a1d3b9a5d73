package net.fennotra.wheelview;

/**
 * 滚轮视图条目配置接口
 */
public interface WheelAdapter {

    /**
     * 滚轮视图中展示的条目数
     * @return 条目数
     */
    int getItemsCount();

    /**
     * 根据滚轮位置获取要展示条目的文本.
     *
     * @param index 滚轮的当前位置
     * @return 当前位置对应的文本
     */
    String getItem(int index);

    /**
     * 返回条目的最大长度
     * @return 最大长度
     */
    int getMaximumLength();

}
