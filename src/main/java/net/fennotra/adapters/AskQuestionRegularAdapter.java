/*
 * Binds a list of maps to single-text rows: each map's value under "regular" is shown in the row's
 * ask_question_regular TextView.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import net.fennotra.R;

public class AskQuestionRegularAdapter extends SimpleAdapter {

    public AskQuestionRegularAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data, R.layout.lv_charged_ask_question_regular_item_layout,
                new String[]{"regular"},
                new int[]{R.id.ask_question_regular});
    }

}
