/*
 * A TextView that toggles a drop-down PopupWindow holding a ListView of option groups and a
 * confirm button. attachDataSource builds the adapter that keeps each group's choice,
 * getSelections reads those choices back, and confirming closes the popup before calling the
 * listener. attachDataSource must run before getSelections, because the adapter is null until
 * then.
 */
package org.angmarch.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 多选下拉框：点击后在下方弹出分组的选项列表，每组单选，点击确定按钮收起弹窗并通知监听者。
 * 确定按钮的 id 是 {@code btn_filter_confirm}，监听者收到的就是这个按钮。
 */
public class MultiChoiceNiceSpinner extends TextView {

    private PopupWindow popupWindow;
    private ListView selectionList;
    private MultiChoiceNiceSpinnerAdapter adapter;
    private View.OnClickListener onConfirmClickListener;

    public MultiChoiceNiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, since the popup window becomes its container.
        View popupView = LayoutInflater.from(context).inflate(R.layout.multi_choice_spinner_popup, null);
        selectionList = (ListView) popupView.findViewById(R.id.lv_multi_choice);
        Button confirm = (Button) popupView.findViewById(R.id.btn_filter_confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener already finds the popup closed.
                popupWindow.dismiss();
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onClick(v);
                }
            }
        });

        // The last argument makes the popup focusable, so it takes touches and the back key closes
        // it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点击弹窗外部才会收起弹窗
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Opens just below this view; a second tap on this view closes it.
                    popupWindow.showAsDropDown(MultiChoiceNiceSpinner.this);
                }
            }
        });
    }

    /**
     * @param selections 每组的选项，第一个选项为默认选中
     * @param titles     每组的标题，与 selections 按位置对应
     */
    public void attachDataSource(List<List<String>> selections, String[] titles) {
        // Each call builds a fresh adapter, so earlier selections are dropped.
        adapter = new MultiChoiceNiceSpinnerAdapter(selections, titles, getContext());
        selectionList.setAdapter(adapter);
    }

    /**
     * 返回每组选中选项的索引，按组的顺序排列；弹窗还未打开过时每组都是 0
     */
    public int[] getSelections() {
        return adapter.getSelectedPositions();
    }

    /**
     * 设置确定按钮的点击监听，回调参数是 id 为 {@code btn_filter_confirm} 的按钮
     */
    public void setOnConfirmClickListener(View.OnClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }
}
