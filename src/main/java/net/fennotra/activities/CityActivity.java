/*
 * Lists the cities of one province and forwards the chosen city to AreaActivity. onCreate reads
 * provinceid and province from the launching Intent and posts provinceid to
 * position/getCities.action. InnerHandler, created on the main thread, parses the reply with Gson
 * into the cities field and fills the ListView. Tapping a row passes that city's id and name, plus
 * the province, to AreaActivity and finishes this screen, so Back from there skips it.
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

import net.fennotra.R;
import net.fennotra.domains.City;
import net.fennotra.utils.BaseHttpUtil;

public class CityActivity extends BaseActivity {
    private ImageView iv_back;
    private ListView lv_city;

    private InnerHandler mHandler;
    private String provinceid;
    private String province;
    private String city;

    private Gson gson;

    private List<City> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_layout);

        // Order matters: initVariables must create mHandler before requestDatas hands it to
        // BaseHttpUtil, and initDatas must read provinceid first or no request is sent.
        initView();
        initVariables();
        initDatas();
        requestDatas();
        setListener();
    }

    private void initDatas() {
        Intent intent = getIntent();
        provinceid = intent.getStringExtra("provinceid");
        province = intent.getStringExtra("province");
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CityActivity.this, AreaActivity.class);
                intent.putExtra("cityId", cities.get(position).getCityId());
                intent.putExtra("city", cities.get(position).getCity());
                intent.putExtra("province", province);
                city = cities.get(position).getCity();
                startActivity(intent);

                finish();
            }
        });
    }

    private void requestDatas() {
        String url = "position/getCities.action";
        // Without a provinceid extra no request is made and the list stays empty.
        if (null != provinceid) {
            BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
            HashMap<String, String> params = new HashMap<>();
            params.put("provinceid", provinceid);

            baseHttpUtil.postJson(params);
        }
    }

    private void initVariables() {
        mHandler = new InnerHandler();
        gson = new Gson();
    }

    private void initView() {
        iv_back = ((ImageView) findViewById(R.id.iv_back));
        lv_city = (ListView) findViewById(R.id.lv_city);
    }

    /**
     * Copies each city's name into an array in list order, e.g. three parsed cities give three
     * rows whose index i matches cities.get(i).
     */
    private void setAdapter() {
        int size = cities.size();
        String[] arrays = new String[size];
        for (int i = 0; i < size; i++) {
            arrays[i] = cities.get(i).getCity();
        }
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrays);
        lv_city.setAdapter(cityAdapter);
    }

    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what == 2 is read as a reply with the JSON text in obj; any other value shows the
            // network-error toast. Any exception while parsing or building the adapter shows the
            // data-error toast instead.
            if (msg.what == 2) {
                String json = (String) msg.obj;
                try {
                    cities = gson.fromJson(json, new TypeToken<List<City>>() {
                    }.getType());
                    setAdapter();
                } catch (Exception e) {
                    Toast.makeText(CityActivity.this, "数据出错", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CityActivity.this, "网络出错！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
