/*
 * Shows a searchable list of teachers. Three spinners pick the subject, the sort order and the
 * class-type/sex filters, and any change rebuilds a parameter map that is posted as JSON to the
 * teacher search action. Replies arrive on InnerHandler, which parses them with Gson into a
 * TeacherRequest and then fills the list, toggles the no-result view or shows a toast. Views,
 * handler and Gson are set up in onViewCreated before the first refresh, and refreshData and the
 * handler depend on that order. Tapping a row opens the detail activity with that row's item id.
 */
package net.fennotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.activities.TeacherDetailActivity;
import net.fennotra.adapters.TeachersListAdapter;
import net.fennotra.domains.Teacher;
import net.fennotra.request.TeacherRequest;
import net.fennotra.utils.BaseHttpUtil;

import org.angmarch.views.MultiChoiceNiceSpinner;
import org.angmarch.views.NiceSpinner;

public class TeacherFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private LinearLayout noResultView;
    private ListView teachersList;
    private NiceSpinner subject, orders;
    private MultiChoiceNiceSpinner filters;
    private List<Teacher> teachers;
    private TeachersListAdapter teachersListAdapter;
    private Context context;
    /**
     * Sort keys indexed by the orders spinner position, parallel to orderString; position 1 sends
     * "fans".
     */
    private String[] orderParams = new String[]{"overallRate", "fans", "lessonNum", "students"};
    /**
     * Indexed by the first filter column, parallel to lessonString; position 0 maps to null so
     * that choice sends no class type, and position 2 sends "strength".
     */
    private String[] lessonParams = new String[]{null, "base", "strength", "raise", "rush"};
    /**
     * Indexed by the second filter column, parallel to sexString, with null at position 0 like
     * lessonParams.
     */
    private String[] sexParams = new String[]{null, "male", "female"};
    private int selected = 0;
    private String[] sexString = {"不限", "男老师", "女老师"};
    private String[] lessonString = {"不限", "基础班", "强化班", "提高班", "冲刺班"};
    /**
     * A position in this list doubles as the category id sent by refreshData, so reordering it
     * changes which category is requested.
     */
    private String[] subjectString = {"全部科目", "刑法", "刑诉", "行政", "理论", "民法", "民诉", "三国", "商经"};
    private String[] orderString = {"综合评价", "最佳人气", "课程数", "学员数"};
    private Handler mHandler;
    private ImageView searchIcon;
    private Gson gson;

    /**
     * The context is stored in a field, not in arguments, so a fragment recreated by the system
     * takes its activity in onViewCreated instead.
     */
    public static TeacherFragment newInstance(Context context) {
        TeacherFragment teacherFragment = new TeacherFragment();
        teacherFragment.setContext(context);
        return teacherFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_layout, container, false);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers fragments built without newInstance; the handler's toasts and the adapter both
        // need a non-null context.
        if (context == null) context = getActivity();

        // Order matters: views must exist before adapters and listeners attach, and mHandler must
        // exist before refreshData hands it to BaseHttpUtil.
        initViews(view);
        initVariables();
        setAdapters();
        setListeners();

        refreshData();

    }

    private void initViews(View view) {
        noResultView = (LinearLayout) view.findViewById(R.id.ll_no_result);
        teachersList = (ListView) view.findViewById(R.id.lv_teachers);
        subject = (NiceSpinner) view.findViewById(R.id.classification);
        orders = (NiceSpinner) view.findViewById(R.id.orders);
        filters = (MultiChoiceNiceSpinner) view.findViewById(R.id.filter);
    }

    private void initVariables() {
        mHandler = new InnerHandler();
        gson = new Gson();
    }

    private void setAdapters() {
        subject.attachDataSource(Arrays.asList(subjectString));
        orders.attachDataSource(Arrays.asList(orderString));
        List<List<String>> content = new ArrayList<>();
        content.add(Arrays.asList(lessonString));
        content.add(Arrays.asList(sexString));
        // The two lists become the filter's columns, so in refreshData getSelections()[0] is the
        // class-type index and [1] is the sex index.
        filters.attachDataSource(content, new String[]{"班级类型", "老师性别"});
    }

    private void setListeners() {
        subject.setOnItemSelectedListener(this);
        orders.setOnItemSelectedListener(this);
        filters.setOnConfirmClickListener(this);
        teachersList.setOnItemClickListener(this);
    }

    private void requestData(Map<String, String> params) {
        // A new BaseHttpUtil is made per request and is given mHandler, whose InnerHandler handles
        // the reply messages.
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, "teacher/teacherSearch.action");
        baseHttpUtil.postJson(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a click from the filter confirm button id refreshes; other ids are ignored.
            case R.id.btn_filter_confirm:
                refreshData();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both the subject and order spinners land here, so a change to either triggers a fresh
        // search.
        this.refreshData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item id for the row is sent as the teacher id extra.
        long teacherId = teachersListAdapter.getItemId(position);
        Intent intent = new Intent(context, TeacherDetailActivity.class);
        intent.putExtra("teacherId", teacherId);
        startActivity(intent);
    }

    /**
     * 刷新老师列表数据
     */
    public void refreshData() {
        Map<String, String> params = new HashMap<>();
        // Example: subject 3, order 0 and filters [2, 0] give orderType overallRate, sortAD DESC,
        // categoryId "3", lessonType strength and sex null; subject 0 maps to a null categoryId.
        int indexSubject = subject.getSelectedIndex();
        int indexOrder = orders.getSelectedIndex();
        int indexLessonType = filters.getSelections()[0];
        int indexSex = filters.getSelections()[1];
        params.put("orderType", orderParams[indexOrder]);
        params.put("sortAD", "DESC");
        params.put("categoryId", indexSubject == 0 ? null : indexSubject + "");
        params.put("lessonType", lessonParams[indexLessonType]);
        params.put("sex", sexParams[indexSex]);
        requestData(params);
    }


    public void setSelected(int selected) {
        // Setting the index in code is followed by an explicit refresh, so the list matches the
        // new subject.
        subject.setSelectedIndex(selected);
        refreshData();
    }

    /**
     * Created with no looper argument in onViewCreated, it runs on the main thread and may touch
     * views directly.
     */
    class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String jsonResult;
            switch (msg.what) {
                case 1:
                    // A what of 1 is treated as a network failure and only shows a toast; the list
                    // is left as it was.
                    Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    jsonResult = (String) msg.obj;
                    TeacherRequest result = gson.fromJson(jsonResult, TeacherRequest.class);
                    // A null parse result is ignored, leaving the list unchanged.
                    if (result == null) break;

                    if (result.getSuccess()) {
                        if (result != null) {
                            // The first successful reply keeps result.getList() itself as teachers
                            // and builds the adapter over it; the footer is added before
                            // setAdapter, which older ListView versions require.
                            if (teachers == null) {
                                teachers = result.getList();
                                teachersListAdapter = new TeachersListAdapter(teachers, context);
                                teachersList.addFooterView(new ViewStub(getActivity()));
                            } else {
                                // Later replies replace the contents in place and notify the
                                // adapter, so the adapter keeps reading the same list object.
                                teachers.clear();
                                teachers.addAll(result.getList());
                                teachersListAdapter.notifyDataSetChanged();
                            }
                            // An empty result shows the no-result view; any non-empty one hides
                            // it.
                            noResultView.setVisibility(teachers.size() == 0 ? View.VISIBLE : View.GONE);
                            teachersList.setAdapter(teachersListAdapter);
                        }
                    } else {
                        // On an unsuccessful reply, the server's data text becomes the toast
                        // message.
                        noResultView.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), result.getData(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
