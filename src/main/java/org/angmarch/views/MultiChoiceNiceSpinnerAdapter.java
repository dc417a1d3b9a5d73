/*
 * Lists groups of string options, each row showing a title above a GridView of that group's
 * choices, and tracks one chosen option per group. getView creates a SelectionsAdapter for a group
 * the first time its row is shown and keeps it in selectionsAdapters, so the choice survives row
 * recycling. Taps on a grid go through OnItemClickAction, which records the position in that
 * group's adapter. getSelectedPositions reads those positions back. Each grid is sized to the full
 * height of its rows.
 */
package org.angmarch.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

/**
 * 多选列表的适配器，每个条目包含一个标题和一个展示选项的{@code GridView}
 */
public class MultiChoiceNiceSpinnerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private String[] titles;
    private List<List<String>> selections;
    /**
     * One cached adapter per group, filled lazily by getView; entries stay null for groups never
     * displayed.
     */
    private SelectionsAdapter[] selectionsAdapters;

    public MultiChoiceNiceSpinnerAdapter(List<List<String>> selections, String[] titles, Context context) {
        this.selections = selections;
        this.titles = titles;
        this.context = context;
        selectionsAdapters = new SelectionsAdapter[selections.size()];
    }

    @Override
    public int getCount() {
        // The row count comes from titles while the adapter cache is sized from selections, so
        // titles must not be longer than selections.
        return titles.length;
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

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.multi_choice_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.selections = (GridView) convertView.findViewById(R.id.selection_list_item_grid);
            // The holder stored as the tag lets recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(titles[position]);
        if(selectionsAdapters[position] == null){
            selectionsAdapters[position] = new SelectionsAdapter(selections.get(position), context);
        }
        holder.selections.setAdapter(selectionsAdapters[position]);

        // A new listener is set on every bind because a recycled row's grid may now show a
        // different group.
        holder.selections.setOnItemClickListener(new OnItemClickAction(selectionsAdapters[position]));
        ViewGroup.LayoutParams params = holder.selections.getLayoutParams();
        View selectionView = selectionsAdapters[position].getView(0, null, null);
        // measure(0, 0) passes UNSPECIFIED for both dimensions and gives the natural height of one
        // cell; this needs the group to have at least one option and takes that cell's height for
        // all cells.
        selectionView.measure(0, 0);
        // The grid gets the height of all its rows so it shows every option without scrolling
        // inside the list.
        params.height = getHeight(selections.get(position).size(), holder.selections.getNumColumns(), selectionView.getMeasuredHeight());
        return convertView;
    }

    /**
     * 根据条目数和列数计算{@code gridView}所需的高度
     */
    private int getHeight(int count, int columnNum, int itemHeight) {
        // Example: 7 options in 3 columns leave a remainder of 1, so rows = 2 + 1 = 3 and the
        // height is 3 cells; 6 options give exactly 2 rows.
        boolean fillsRows = count % columnNum == 0;
        int extraRow = !fillsRows ? 1 : 0;
        int rows = count / columnNum + extraRow;
        return rows * itemHeight;
    }

    /**
     * 返回每项选中条目的位置，不会包括{@code titles}在内，标准的索引值
     *
     * @return 每项选中条目的索引，不会包括{@code titles}，此处是按选项的顺序排列
     */
    public int[] getSelectedPositions() {
        int[] selectedPositions = new int[selectionsAdapters.length];
        for(int i = 0; i < selectedPositions.length; i ++){
            // Groups whose adapter was never created report 0, the same value as choosing the
            // first option.
            selectedPositions[i] = selectionsAdapters[i] == null ? 0 : selectionsAdapters[i].getSelectedPosition();
        }
        return selectedPositions;
    }

    class ViewHolder {
        TextView title;
        GridView selections;
    }

    /**
     * 当{@code selections}里的选项被点击时调用，实现了{@code OnItemClickListener}抽象接口
     */
    class OnItemClickAction implements AdapterView.OnItemClickListener {

        private SelectionsAdapter mAdapter;

        OnItemClickAction(SelectionsAdapter mAdapter) {
            this.mAdapter = mAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mAdapter.setSelectedPosition(position);
            // Refreshes the grid so its views reflect the new selected position.
            mAdapter.notifyDataSetChanged();
        }

    }

}
