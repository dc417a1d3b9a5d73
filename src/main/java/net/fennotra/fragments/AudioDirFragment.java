/*
 * Lists finished audio downloads one row per lesson and opens AudioDownloadActivity with the
 * tapped lesson's title and id. Download tasks come from the shared download manager, and each
 * task key looks up a DownloadMessage cached in the file at SPUtils.getDownloadInfoPath().
 * onViewCreated calls initView, initData, setAdapter and setListener in that order, since the
 * adapter and the click listener both read the messages list that initData builds, and the adapter
 * also gets subMessage.
 */
package net.fennotra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fennotra.R;
import net.fennotra.activities.AudioDownloadActivity;
import net.fennotra.adapters.LocalDirListAdapter;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.SPUtils;

public class AudioDirFragment extends Fragment {
    private ListView audioList;
    private Context context;
    private List<DownloadMessage> messages;
    /**
     * Maps each lesson id in messages to the getKeyTasks values of that lesson's audio messages;
     * filled by initData.
     */
    private HashMap<Long,List<String>> subMessage;
    private LocalDirListAdapter audioListAdapter;

    public void setContext(Context context) {
        this.context = context;
    }

    public static AudioDirFragment newInstance(Context context) {
        AudioDirFragment fragment = new AudioDirFragment();
        fragment.setContext(context);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaded_layout,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        initData();
        setAdapter();
        setListener();
    }

    private void setListener() {
      audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              Intent intent = new Intent(getActivity(), AudioDownloadActivity.class);
              // The row position indexes messages, the same list handed to the adapter, so the two
              // must stay in the same order.
              intent.putExtra("lessonName",messages.get(position).getTitle());
              intent.putExtra("lessonId",messages.get(position).getLessonId());
              startActivity(intent);
          }
      });
    }

    private void setAdapter() {
        // With no finished audio lesson no adapter is set, so the list shows no rows and the
        // listener never fires.
        if(messages.size()!=0){
            audioListAdapter = new LocalDirListAdapter(getActivity(), messages, subMessage,"audio");
            audioList.setAdapter(audioListAdapter);
        }
    }

    private void initData() {
        List<DownloadInfo> downloadInfos = DownloadService.getDownloadManager().getAllTask();
        messages = new ArrayList<>();
        subMessage = new HashMap<>();
        // Lesson ids already taken, in first-seen order; the first finished task of a lesson
        // supplies that lesson's row. Example: tasks A and B finished in lesson 5 and C still
        // running in lesson 7 give one row, A's message, and subMessage {5: [A's key, B's key]}.
        List<Long> recodes = new ArrayList<>();
        File file = new File(SPUtils.getDownloadInfoPath());
        // one entry per lesson among finished audio downloads
        for (DownloadInfo downloadInfo : downloadInfos) {
            DownloadMessage downloadMessage = (DownloadMessage) AppCacheUtils.getInstance(file).getObject(downloadInfo.getTaskKey());
            // Only finished tasks count; the stored message must exist and be marked "audio".
            if (downloadInfo.getState() == DownloadManager.FINISH && downloadMessage!=null&&downloadMessage.getClassification().equals("audio")){
                if(!recodes.contains(downloadMessage.getLessonId())){
                    recodes.add(downloadMessage.getLessonId());
                    messages.add(downloadMessage);
                }
            }
        }
        // collect the task keys belonging to each lesson
        for(Long recode : recodes){
            List<String> keys = new ArrayList<>();
            // This pass does not filter on state, so keys from unfinished audio tasks of the same
            // lesson are included too.
            for (DownloadInfo downloadInfo : downloadInfos) {
                // The cache is read again for every task on every lesson, so this pass costs
                // lessons times tasks lookups.
                DownloadMessage downloadMessage = (DownloadMessage) AppCacheUtils.getInstance(file).getObject(downloadInfo.getTaskKey());
                if(downloadMessage!=null&&downloadMessage.getClassification().equals("audio")){
                    // longValue compares the numbers; == on the two Long objects would compare
                    // references.
                    if(downloadMessage.getLessonId().longValue() == recode.longValue()){
                        keys.add(downloadMessage.getKeyTasks());
                    }
                }
            }
            subMessage.put(recode,keys);
        }
    }

    private void initView(View view) {
        audioList = (ListView) view.findViewById(R.id.lv_downloaded);
    }
}
