/*
 * Searches lessons by keyword and lists the matches. Typing only toggles the clear icon, and
 * tapping the search icon posts the keyword to the lesson search endpoint through BaseHttpUtil.
 * SearchHandler parses the reply into a SearchLessonRequest. It then either fills the list, with a
 * header giving the count, or shows the no-result text. The lessons field is shared: SearchHandler
 * sets it on each non-empty result and onItemClick reads it to pick the lesson id that
 * LessonDetailActivity receives.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import net.fennotra.R;
import net.fennotra.adapters.SearchTeacherResultAdapter;
import net.fennotra.domains.Lesson;
import net.fennotra.request.SearchLessonRequest;
import net.fennotra.utils.BaseHttpUtil;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView back;
    private EditText search;
    private ImageView clear;
    private ImageView searchImg;
    private ListView result;
    private SearchHandler mHandler;
    private Gson gson;
    /**
     * Null until the first non-empty result. An empty result leaves the older list here but hides
     * the ListView, so it cannot be tapped.
     */
    private List<Lesson> lessons;
    private SearchTeacherResultAdapter searchAdapter;
    /**
     * Inflated and added on the first non-empty result only, so repeated searches do not stack
     * extra header rows.
     */
    private View headView;
    private TextView resuleNum;
    private TextView noResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_layout);
        initView();
        initData();
        setListener();
    }


    private void initData() {
        mHandler = new SearchHandler();
        gson = new Gson();
    }

    private void setListener() {
        back.setOnClickListener(this);
        clear.setOnClickListener(this);
        searchImg.setOnClickListener(this);
        result.setOnItemClickListener(this);
        // Only afterTextChanged does work, so the clear icon follows every edit, including the
        // setText("") done by the clear icon itself.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear();
            }
        });
    }

    private void requestData(String keyWord) {
        String url = "/teacherLesson/lessonSearch.action";
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
        HashMap<String, String> params = new HashMap<>();
        // The keyword is sent as typed, with no trimming.
        params.put("searchKeyWord", keyWord);
        baseHttpUtil.postJson(params);
    }

    private void showClear() {
        // The clear icon is hidden only when the field is empty, so typing one character shows it.
        if (search.getText().toString().equals("")) {
            clear.setVisibility(View.GONE);
        } else {
            clear.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        search = (EditText) findViewById(R.id.et_search);
        clear = (ImageView) findViewById(R.id.iv_clear);
        searchImg = (ImageView) findViewById(R.id.iv_search);
        result = (ListView) findViewById(R.id.lv_result);
        noResult = (TextView) findViewById(R.id.tv_no_result);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                // An empty keyword sends no request, so the list keeps its last state.
                if (search.getText().toString() != null && !search.getText().toString().equals("")) {
                    requestData(search.getText().toString());
                }

                break;
            case R.id.iv_clear:
                search.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LessonDetailActivity.class);
        //列表带有头布局，位置需减一
        intent.putExtra("lessonId", lessons.get(position-1).getId());
        startActivity(intent);
    }

    class SearchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A network failure only shows a toast and leaves the list as it was.
                case 1:
                    Toast.makeText(SearchResultActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String json = (String) msg.obj;
                    SearchLessonRequest request = gson.fromJson(json, SearchLessonRequest.class);
                    // A non-empty list replaces lessons and rebuilds the adapter. An empty one
                    // swaps the ListView for the no-result text.
                    if (request.getList().size() != 0) {
                        result.setVisibility(View.VISIBLE);
                        noResult.setVisibility(View.GONE);
                        lessons = request.getList();
                        setAdapter(lessons);
                    } else {
                        Toast.makeText(SearchResultActivity.this, "无匹配结果", Toast.LENGTH_SHORT).show();
                        result.setVisibility(View.GONE);
                        noResult.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private void setAdapter(List<Lesson> lessons) {
        searchAdapter = new SearchTeacherResultAdapter(lessons, this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is added with isSelectable false, so tapping it does nothing. It still takes
        // position 0, which is why onItemClick subtracts one: position 1 maps to lessons.get(0).
        if (headView == null) {
            headView = inflater.inflate(R.layout.header_lv_search_result_layout, null);
            resuleNum = (TextView) headView.findViewById(R.id.tv_count);
            result.addHeaderView(headView, null, false);
        }
        // With 3 lessons the header reads "共找到3个相关课程"; it is updated on every non-empty search.
        resuleNum.setText("共找到" + lessons.size() + "个相关课程");

        // A new adapter is set on each search, which replaces the previous rows.
        result.setAdapter(searchAdapter);


    }
}
