/*
 * Stand-in for the NiceSpinner library's spinner (org.angmarch.views.NiceSpinner, not served by any
 * registry): a TextView showing the chosen item, with a drop-down list to choose another.
 */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected item. A click opens a list of all the items below it; picking one selects it
 * and tells the {@link AdapterView.OnItemSelectedListener} its position in the data source.
 */
public class NiceSpinner extends TextView {

    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /**
     * Sets the items and selects the first one, without telling the listener.
     */
    public void attachDataSource(List<String> items) {
        this.items = items;
        selectedIndex = 0;
        setText(items.isEmpty() ? "" : items.get(0));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Selects the item at position, without telling the listener.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        setText(items.get(position));
    }

    /**
     * @param listener told onItemSelected when the user picks an item from the drop-down
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    private void showDropDown() {
        final ListPopupWindow dropDown = new ListPopupWindow(getContext());
        dropDown.setAnchorView(this);
        dropDown.setModal(true);
        dropDown.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        dropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dropDown.dismiss();
                setSelectedIndex(position);
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        dropDown.show();
    }
}
