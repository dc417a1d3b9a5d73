/*
 * Builds the home screen of lesson listings: a rotating banner, a category grid, grids of free and
 * recommended lessons, a featured lesson, and a search bar whose background fades in as the page
 * scrolls. onViewCreated finds the views, creates the handler and the empty lists, builds the
 * adapters and then posts one request. The reply reaches InnerHandler as message 2. It is split by
 * recommendation key into three lists, which then drive the featured lesson, the grid adapters and
 * the banner image downloads. A background thread sends a tick every five seconds that moves the
 * banner forward one page until onDestroy interrupts it.
 */
package net.fennotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fennotra.R;
import net.fennotra.actions.ScrollViewListener;
import net.fennotra.activities.IndexActivity;
import net.fennotra.activities.LessonDetailActivity;
import net.fennotra.activities.MoreLessonActivity;
import net.fennotra.activities.SearchResultActivity;
import net.fennotra.adapters.AdvertiseAdapter;
import net.fennotra.adapters.CategoryGridAdapter;
import net.fennotra.adapters.FreeClassGridAdapter;
import net.fennotra.adapters.RecommendClassGridAdapter;
import net.fennotra.domains.Recommend;
import net.fennotra.domains.RecommendData;
import net.fennotra.request.IndexRecommendRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.FormatUtil;
import net.fennotra.views.DisplayAllGridView;
import net.fennotra.views.ObservableScrollView;

public class HomeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{

	private ViewPager advertisePager;

	private DisplayAllGridView categoryGrid;

	private DisplayAllGridView freeClassesGrid;

	private DisplayAllGridView recommendClassesGrid;

	private CategoryGridAdapter categoryGridAdapter;

	private RecommendClassGridAdapter recommendClassesGridAdapter;

	private FreeClassGridAdapter freeClassesGridAdapter;

	private AdvertiseAdapter advertiseAdapter;

	private Context context;

	private Gson gson;

	private ObservableScrollView scrollView;

	private ScrollViewListener scrollViewListener;

	private LinearLayout searchBarBack;

	/**
	 * Last vertical scroll offset reported by the scroll view; it is written only by the listener
	 * in setScrollViewListener.
	 */
	private int currentScroll;

	private InnerHandler mHandler;

	private IndexRecommendRequest recommend;

	/**
	 * Rotation entries from the last response, before their images are downloaded; a failed
	 * download removes its entry here.
	 */
	private List<RecommendData> advertises;

	/**
	 * Holds only the rotation entries whose banner image has downloaded, in arrival order, so
	 * index n here matches index n in roingImages.
	 */
	private List<RecommendData> recommendDatas;

	private List<RecommendData> freeClasses;

	private List<RecommendData> recommendClasses;

	private ImageView recommend_pic_image;

	private TextView recommend_lesson_name;

	private TextView recommend_lesson_price;

	private TextView study_person_number;

	private TextView freeMore;

	private TextView recommendMore;

	/**
	 * Downloaded banner bitmaps, added on the main thread in the same runnable that adds to
	 * recommendDatas, which keeps the two lists aligned.
	 */
	private List<Bitmap> roingImages;


	/**
	 * Created at most once while non-null; onDestroy interrupts it and resets it to null.
	 */
	private Thread rollingThread;

	/**
	 * Loop condition for the rolling thread; startRoll sets it to true each time it is called.
	 */
	private boolean scrolling = true;

	private EditText searchBar;

	private ImageView searchIcon;

	/**
	 * The context is held in a field rather than taken from getActivity(). A fragment the system
	 * recreates with its no-argument constructor takes its activity in onViewCreated instead.
	 */
	public static HomeFragment newInstance(Context context)
	{

		HomeFragment fragment = new HomeFragment();
		fragment.setContext(context);
		return  fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_home_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (context == null) context = getActivity();
		// Order matters: views must be found before listeners are attached, the handler must exist
		// before requestDatas passes it to BaseHttpUtil, and the lists from initData must exist
		// before initAdapters builds adapters over them.
		initView(view);
		initHandler();
		initData();
		initAdapters();
		requestDatas();
		setListener();
	}

	private void setListener()
	{
		setCategoryListener();
		setFreeClassesListener();
		setrecommendClassListener();
		setScrollViewListener();

		freeMore.setOnClickListener(this);
		recommendMore.setOnClickListener(this);
		searchBar.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
	}

	private void setrecommendClassListener()
	{
		recommend_pic_image.setOnClickListener(this);
		recommendClassesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				// Grid position p opens recommendClasses entry p+1, because entry 0 is the
				// featured lesson that setData shows and onClick opens; for example, tapping the
				// first grid cell opens entry 1.
				intent.putExtra("lessonId", recommendClasses.get(position + 1).getLessonId());
				intent.setClass(context, LessonDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setFreeClassesListener()
	{
		freeClassesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.putExtra("lessonId", freeClasses.get(position).getLessonId());
				intent.setClass(context, LessonDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setCategoryListener()
	{
		categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The host activity must be an IndexActivity, or the cast throws. Category
				// position p selects fragment p+1, so the first cell selects fragment 1.
				IndexActivity activity = (IndexActivity) getActivity();
				activity.setFragments(++position);
			}
		});
	}

	private void setAdvertiseListener(AdvertiseAdapter advertiseAdapter)
	{
		advertiseAdapter.setOnItemClickListener(new AdvertiseAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				Intent intent = new Intent();
				intent.setClass(context, LessonDetailActivity.class);
				// Reads recommendDatas rather than advertises, because recommendDatas follows the
				// order of the downloaded images the banner shows.
				intent.putExtra("lessonId", recommendDatas.get(position).getLessonId());
				startActivity(intent);
			}
		});
	}

	private void setScrollViewListener()
	{
		 scrollViewListener = new ScrollViewListener()
		{
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy)
			{
				currentScroll = y;
				// Alpha grows linearly with scroll and reaches full opacity at 630. For y=315 it
				// gives (315/630)*255 = 127.5, truncated to 127; for y=1260 it gives 510, which
				// the next lines cap at 255.
				int alpha = (int) ( (y / 630.0) * 255);
				Drawable background = searchBarBack.getBackground();
				background.setAlpha(alpha > 255?255:alpha);
			}
		};
		scrollView.setScrollViewListener(scrollViewListener);
	}

	private void initHandler()
	{
		mHandler = new InnerHandler();
	}

	public void requestDatas()
	{
		String url = "index/getIndex.action";
		// The outcome goes to mHandler, which treats what 2 as the JSON body and answers what 1
		// with an error toast.
		BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
		baseHttpUtil.postJson(null);
	}

	private void initData()
	{
		gson = new Gson();
		roingImages = new ArrayList<>();
		recommendDatas = new ArrayList<>();
		advertises = new ArrayList<>();
		recommendClasses = new ArrayList<>();
		freeClasses = new ArrayList<>();

	}

	private void initAdapters()
	{
		freeClassesGridAdapter = new FreeClassGridAdapter(freeClasses, context);
		categoryGridAdapter = new CategoryGridAdapter(null, context);
		recommendClassesGridAdapter = new RecommendClassGridAdapter(recommendClasses, context);
		// The banner adapter is built here but is attached to the pager only in loadBitmaps, once
		// every download has either arrived or failed.
		advertiseAdapter = new AdvertiseAdapter(roingImages, recommendDatas, context);
		setAdvertiseListener(advertiseAdapter);

	}

	private void setAdapters()
	{
		// Called on each successful response; the grids have no adapter until the first response
		// arrives.
		categoryGrid.setAdapter(categoryGridAdapter);
		freeClassesGrid.setAdapter(freeClassesGridAdapter);
		recommendClassesGrid.setAdapter(recommendClassesGridAdapter);

	}

	private void setContext(Context context)
	{
		this.context = context;
	}

	private void initView(View view)
	{
		advertisePager = (ViewPager) view.findViewById(R.id.recommend_pager);
		categoryGrid = (DisplayAllGridView) view.findViewById(R.id.category_grid);
		freeClassesGrid = (DisplayAllGridView) view.findViewById(R.id.free_classes_grid);
		recommendClassesGrid = (DisplayAllGridView) view.findViewById(R.id.recommend_classes_grid);
		scrollView = (ObservableScrollView) view.findViewById(R.id.scroller);
		searchBarBack = (LinearLayout) view.findViewById(R.id.search_bar_back);
		recommend_pic_image = (ImageView) view.findViewById(R.id.recommend_pic_image);
		recommend_lesson_name = (TextView) view.findViewById(R.id.recommend_lesson_name);
		recommend_lesson_price = (TextView) view.findViewById(R.id.recommend_lesson_price);
		study_person_number = (TextView) view.findViewById(R.id.study_person_number);
		freeMore = (TextView) view.findViewById(R.id.free_more);
		recommendMore = (TextView) view.findViewById(R.id.recommend_more);
		searchBar = (EditText) view.findViewById(R.id.search_bar);
		searchIcon = (ImageView) view.findViewById(R.id.iv_search);
	}

	private void startRoll(ViewPager pager)
	{
		// The flag is reset before the null check, and a thread object is built only when none
		// exists.
		scrolling = true;
		if (rollingThread == null)
		{
			rollingThread = new Thread()
			{
				@Override
				public void run()
				{
					while (scrolling)
					{
						try
						{

							// Ticks go to mHandler, which moves the pager on the main thread, so
							// this thread never touches a view.
							mHandler.obtainMessage(12421).sendToTarget();
							Thread.sleep(5000);
						} catch (InterruptedException e)
						{
							// An interrupt from onDestroy wakes the sleep and ends the loop here.
							break;
						}
					}
				}
			};
		}

		if (!rollingThread.isAlive()) rollingThread.start();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		// The search bar and the search icon both open the search screen, and the two "more" links
		// open the lesson list with isFree saying which list.
		switch (v.getId())
		{
			case R.id.search_bar:
				intent.setClass(context, SearchResultActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_search:
				intent.setClass(context, SearchResultActivity.class);
				startActivity(intent);
				break;
			case R.id.free_more:

				intent.setClass(context, MoreLessonActivity.class);
				intent.putExtra("isFree", true);
				startActivity(intent);
				break;
			case R.id.recommend_more:
				intent.setClass(context, MoreLessonActivity.class);
				intent.putExtra("isFree", false);
				startActivity(intent);
				break;
			case R.id.recommend_pic_image:
				// The featured lesson is entry 0 of recommendClasses, the same entry setData
				// shows.
				intent.putExtra("lessonId", recommendClasses.get(0).getLessonId());
				intent.setClass(context, LessonDetailActivity.class);
				startActivity(intent);
				break;

		}
	}

	@Override
	public void onRefresh()
	{

	}

	/**
	 * Created with no Looper argument on the main thread in onViewCreated, so its messages and
	 * posted runnables run on the main thread, where the views and the shared lists are touched.
	 */
	private class InnerHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 12421 is the tick from the rolling thread; each tick moves the pager forward by one
			// page.
			if (msg.what == 12421)
			{
				advertisePager.setCurrentItem(advertisePager.getCurrentItem() + 1);
			}
			if (msg.what == 2)
			{
				String json = (String) msg.obj;
				// The lists are rebuilt first because setData reads recommendClasses entry 0 and
				// loadBitmaps walks advertises; setAdapters then binds the grids.
				IndexRecommendRequest recommend = gson.fromJson(json, IndexRecommendRequest.class);
				classifyRecommendDatas(recommend);
				setData();
				setAdapters();
				loadBitmaps();
				// Only the first successful response starts the rolling thread; later responses
				// find it non-null.
				if (rollingThread == null) startRoll(advertisePager);
			}
			if (msg.what == 1)
			{
				Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setData()
	{
		// Requires at least one recommend_lesson entry, or get(0) throws.
		Picasso.with(context).load("http://www.media-host.example:88/" + recommendClasses.get(0).getRecommendPic()).into
				(recommend_pic_image);
		recommend_lesson_name.setText((recommendClasses.get(0).getLesson().getName()));
		// A zero price shows the free label; any other price shows a currency sign followed by
		// FormatUtil.formatInt of the price.
		recommend_lesson_price.setText((recommendClasses.get(0).getLesson().getPrice().floatValue() == 0.0F) ? "免费" : "￥" + FormatUtil.formatInt(recommendClasses.get(0).getLesson().getPrice()));
		study_person_number.setText(recommendClasses.get(0).getLesson().getStudyNum() + "人在学");
	}

	public void loadBitmaps()
	{
		// Both lists are emptied and the adapter notified before downloads start, so old images
		// are not paired with the entries of the new response.
		roingImages.clear();
		recommendDatas.clear();
		advertiseAdapter.notifyDataSetChanged();
		for (final RecommendData data : advertises)
		{
			// One thread per banner entry, because Picasso's get() blocks and must run off the
			// main thread. Banner order follows the order in which downloads finish, not the order
			// of the list.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						final Bitmap bitmap = Picasso.with(context).load("http://www.media-host.example:88/" + data.getRecommendPic()).get();
						// The result goes through the fragment's own handler, which stays valid
						// after the fragment is detached, unlike getActivity().
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								roingImages.add(bitmap);
								recommendDatas.add(data);
								advertiseAdapter.notifyDataSetChanged();
								// The adapter is reattached only after every image has arrived. A
								// failed download (the IOException below) drops its entry from
								// advertises, so the images that did arrive are still shown.
								if (roingImages.size() == advertises.size())
								{
									advertisePager.setAdapter(null);
									advertisePager.setAdapter(advertiseAdapter);
								}
							}
						});
					} catch (IOException e)
					{
						e.printStackTrace();
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								advertises.remove(data);
								if (roingImages.size() == advertises.size())
								{
									advertisePager.setAdapter(null);
									advertisePager.setAdapter(advertiseAdapter);
								}
							}
						});
					}
				}
			}.start();
		}
	}



	public void classifyRecommendDatas(IndexRecommendRequest recommend)
	{
		// Cleared first so that a repeated response replaces the lists instead of adding to them.
		// Keys other than the three below are ignored.
		advertises.clear();
		freeClasses.clear();
		recommendClasses.clear();
		for (Recommend rec : recommend.getList())
		{

			switch (rec.getRecommendKey())
			{
				case "recommend_rotation":
					advertises.addAll(rec.getRecDatas());
					break;
				case "recommend_free":
					freeClasses.addAll(rec.getRecDatas());
					break;
				case "recommend_lesson":
					recommendClasses.addAll(rec.getRecDatas());
					break;
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try{
			// If no response has arrived, rollingThread is still null and this call throws, which
			// the empty catch absorbs. Otherwise the interrupt wakes the sleep so the loop exits.
			rollingThread.interrupt();
			rollingThread = null;
		}catch (Exception e){

		}

	}
}
