/*
 * Supplies the integers from min to max as wheel item text, with index 0 being min; for 1 to 12
 * the count is 12 and item 11 is "12".
 */
package net.fennotra.wheelview;

/**
 * 连续整数的滚轮条目，从min到max（含两端）
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int min;
    private int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(min + index);
    }

    @Override
    public int getMaximumLength() {
        return Math.max(String.valueOf(min).length(), String.valueOf(max).length());
    }
}
