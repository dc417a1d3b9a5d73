/*
 * Lists downloaded text lessons. It reads every task from the download manager, looks up each
 * task's DownloadMessage in the cache stored at the download info path, and keeps one entry per
 * lesson for finished text tasks. It also maps each kept lesson id to the task keys of that
 * lesson's text downloads, and both go to the list adapter. Tapping an entry opens the
 * downloaded-text screen for that lesson.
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
import net.fennotra.activities.TextDownloadedActivity;
import net.fennotra.adapters.LocalDirListAdapter;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.SPUtils;

public class TextDirFragment extends Fragment {
    private ListView textList;
    private Context context;
    private LocalDirListAdapter textListAdapter;
    /**
     * One entry per lesson, in the order its first finished task appears; list positions index
     * this list.
     */
    private List<DownloadMessage> messages;
    /**
     * Maps a lesson id to the getKeyTasks values of that lesson's cached text downloads.
     */
    private HashMap<Long, List<String>> subMessage;

    public void setContext(Context context) {
        this.context = context;
    }

    public static TextDirFragment newInstance(Context context) {
        TextDirFragment textDirFragment = new TextDirFragment();
        textDirFragment.setContext(context);
        return textDirFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaded_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initData must run before setAdapter and before any click, since both read messages.
        initView(view);
        initData();
        setAdapter();
        setListener();
    }

    private void setListener() {
        textList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TextDownloadedActivity.class);
                // Passes the tapped lesson's title and id.
                intent.putExtra("lessonName",messages.get(position).getTitle());
                intent.putExtra("lessonId",messages.get(position).getLessonId());
                startActivity(intent);
            }
        });
    }

    private void setAdapter() {
        // With no messages no adapter is set, so the list stays empty.
        if (messages.size() != 0) {
            textListAdapter = new LocalDirListAdapter(getActivity(), messages, subMessage, "audio");
            textList.setAdapter(textListAdapter);
        }
    }

    private void initData() {
        List<DownloadInfo> downloadInfos = DownloadService.getDownloadManager().getAllTask();
        messages = new ArrayList<>();
        subMessage = new HashMap<>();
        // Lesson ids already added, in the same order as messages.
        List<Long> recodes = new ArrayList<>();

        File file = new File(SPUtils.getDownloadInfoPath());
        for (DownloadInfo downloadInfo : downloadInfos) {
            // Looks up cached metadata by task key; a task with no cached entry yields null and is
            // skipped.
            DownloadMessage downloadMessage = (DownloadMessage) AppCacheUtils.getInstance(file).getObject(downloadInfo.getTaskKey());
            // Only finished tasks with cached metadata classified as "text" are listed; recodes
            // prevents duplicate lessons.
            if (downloadInfo.getState() == DownloadManager.FINISH && downloadMessage != null && downloadMessage.getClassification().equals("text") && !recodes.contains(downloadMessage.getLessonId())) {
                recodes.add(downloadMessage.getLessonId());
                messages.add(downloadMessage);
            }
        }
        // Example: finished text tasks A and B for lesson 5 and an unfinished one C for lesson 7
        // give messages [lesson 5] and subMessage {5: [A's keys, B's keys]}; lesson 7 gets no
        // entry.
        for (Long recode : recodes) {
            List<String> keys = new ArrayList<>();
            for (DownloadInfo downloadInfo : downloadInfos) {
                DownloadMessage downloadMessage = (DownloadMessage) AppCacheUtils.getInstance(file).getObject(downloadInfo.getTaskKey());
                // This loop does not filter on state, so the key list can include keys of every
                // cached text task for that lesson.
                if (downloadMessage != null && downloadMessage.getClassification().equals("text") && downloadMessage.getLessonId().longValue() == recode.longValue()) {
                    keys.add(downloadMessage.getKeyTasks());
                }
            }
            // Each kept lesson gets an entry, with at least its own finished task's key.
            subMessage.put(recode, keys);
        }
    }

    private void initView(View view) {
        textList = (ListView) view.findViewById(R.id.lv_downloaded);
    }
}
