/*
 * Lists the provinces returned by the server. When one is tapped, it opens CityActivity with that
 * province's id and name and closes itself. requestDatas posts with no parameters, and
 * InnerHandler, on the main thread, parses the reply into provinces and builds the list adapter
 * from it. initVariables must run before requestDatas because BaseHttpUtil is handed mHandler.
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

import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Province;
import net.fennotra.utils.BaseHttpUtil;

public class ProvinceActivity extends BaseActivity {

	private ListView lv_province;
	private ImageView iv_back;
	private InnerHandler mHandler;
	private Gson gson;
	private List<Province> provinces;
	private String procince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_layout);
		initView();
		initVariables();
		requestDatas();
		setListener();
	}

	private void setListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ProvinceActivity.this, CityActivity.class);
				// The position indexes provinces directly because setAdapter builds the rows from
				// that list in the same order.
				intent.putExtra("provinceid", provinces.get(position)
						.getProvinceId());
				intent.putExtra("province", provinces.get(position)
						.getProvince());
				startActivity(intent);
				// With this screen closed, leaving CityActivity returns to the screen that opened
				// the province list.
				finish();
			}
		});
	}

	private void initVariables() {
		mHandler = new InnerHandler();
		gson = new Gson();
	}

	private void requestDatas() {
		String url = "/position/getProvince.action";
		new BaseHttpUtil(mHandler, url).postJson(null);

	}

	private void initView() {
		lv_province = (ListView) findViewById(R.id.lv_province);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private class InnerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				String json = (String) msg.obj;
				try {
					// The anonymous TypeToken keeps the List<Province> element type, which erasure
					// would drop from a plain class literal.
					provinces = gson.fromJson(json,
							new TypeToken<List<Province>>() {
							}.getType());
					setAdapter();
				} catch (Exception e) {
					Toast.makeText(ProvinceActivity.this, "数据出错",
							Toast.LENGTH_SHORT).show();
				}
			}
			// Case 2 has no break, but this check only matches failures, so a success never shows
			// the network toast.
			if (msg.what == 1) {
				Toast.makeText(ProvinceActivity.this, "网络出错",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void setAdapter() {
		// An empty list gives an empty array and so an empty ListView.
		int size = provinces.size();
		String[] arrays = new String[size];
		for (int i = 0; i < size; i++) {
			arrays[i] = provinces.get(i).getProvince();
		}
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arrays);
		lv_province.setAdapter(provinceAdapter);
	}
}
