/*
 * Shows the districts of one city, fetched from the server, and saves the tapped district,
 * together with its province and city, as the user's address. onCreate must create the handler and
 * read the intent extras cityId, city and province before requestData posts cityid to
 * position/getAreas.action. Replies reach InnerHandler, where what 2 carries a JSON array that is
 * parsed into areas and shown in the list, and what 1 shows a toast. Both requests use the same
 * handler, so a what 2 reply to the address edit also goes through that parsing.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.domains.Area;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

/**
 * 区县
 */

public class AreaActivity extends BaseActivity {

    private ImageView iv_back;
    private ListView lv_area;
    private InnerHandler mHandler;
    private Gson gson;
    /**
     * Filled from the what 2 reply; list positions index into it, and it stays null until the
     * first successful parse.
     */
    private List<Area> areas;
    private String city, cityId, province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_layout);

        initView();
        initVariables();
        initData();
        // Needs mHandler from initVariables and cityId from initData, so this call comes after
        // both.
        requestData();
        setListener();
    }

    private void initData() {
        Intent intent = getIntent();
        cityId = intent.getStringExtra("cityId");
        city = intent.getStringExtra("city");
        province = intent.getStringExtra("province");
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //进行保存数据操作
                String area = areas.get(i).getArea();

                commitData(province, city, area);

            }
        });
    }

    private void commitData(String province, String city, String area) {

        String url = "userCenter/editMe.action";
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", SPUtils.getToken());
        params.put("field", "address");
        // The parts are joined with no separator: province "P", city "C" and area "A" are sent as
        // "PCA".
        params.put("value", province + city + area);
        baseHttpUtil.postJson(params);

    }


    private void requestData() {
        String url = "position/getAreas.action";
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
        HashMap<String, String> params = new HashMap<>();
        params.put("cityid", cityId);
        baseHttpUtil.postJson(params);

    }

    private void initVariables() {
        mHandler = new InnerHandler();
        gson = new Gson();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_area = (ListView) findViewById(R.id.lv_area);

    }

    /**
     * Copies the area names into an array in the same order as areas, so list position i shows
     * areas.get(i), which onItemClick relies on.
     */
    private void setAdapter() {
        int size = areas.size();
        String arrays[] = new String[size];
        for (int i = 0; i < size; i++) {
            arrays[i] = areas.get(i).getArea();
        }
        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(AreaActivity.this,
                android.R.layout.simple_list_item_1, arrays);
        lv_area.setAdapter(areaAdapter);
    }


    private class InnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {

                try {
                    String json = (String) msg.obj;

                    // A JSON string that does not parse as a list of Area throws, and the catch
                    // then closes the screen.
                    areas = gson.fromJson(json, new TypeToken<List<Area>>() {
                    }.getType());

                    setAdapter();
                } catch (Exception e) {
                    finish();
                }

            }

            if (msg.what == 1) {

                // The toast text is empty.
                Toast.makeText(AreaActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
