/*
 * Shows a list of strings as rows and highlights one of them. getView gives the row at
 * selectedPosition the base color with white text, and every other row a light gray background
 * with dark text. setSelectedPosition only stores the position, so the highlight moves the next
 * time the list redraws its rows.
 */
package org.angmarch.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 多选列表中一组选项的适配器，同一组里只有一个选项被选中，默认选中第一个
 */
public class SelectionsAdapter extends BaseAdapter {

    private List<String> selections;
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted at first. It is never checked against the list
     * size, and a value outside it highlights no row.
     */
    private int selectedPosition = 0;

    public SelectionsAdapter(List<String> selections, Context context) {
        this.selections = selections;
        this.context = context;
    }

    @Override
    public int getCount() {
        return selections.size();
    }

    @Override
    public Object getItem(int position) {
        return selections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 条目布局本身就是一个 TextView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multi_choice_selection_item, null);
        }
        TextView selection = (TextView) convertView;
        selection.setText(selections.get(position));
        // 选中的选项用实心底色突出显示
        if (position == selectedPosition) {
            selection.setBackgroundColor(context.getResources().getColor(R.color.base_color));
            selection.setTextColor(Color.WHITE);
        } else {
            selection.setBackgroundColor(Color.parseColor("#EEEEEE"));
            selection.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 调用者需要随后调用 notifyDataSetChanged 刷新显示
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
