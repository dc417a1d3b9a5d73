/*
 * Shows the current user's unfinished download tasks and a line with the space used by the
 * fennotra folder on external storage next to free internal memory. onViewCreated runs initView
 * first because it also fetches the download manager that initData reads, then fills the storage
 * text, collects the tasks and sets the adapter.
 */
package net.fennotra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fennotra.R;
import net.fennotra.adapters.DownloadingListAdapter;
import net.fennotra.utils.SPUtils;
import net.fennotra.utils.StorageUtil;

public class DownloadingFragment extends Fragment {
    private Context context;
    private ListView downloadingList;
    private TextView storageSize;
    private DownloadingListAdapter downloadingListAdapter;
    /**
     * Only the tasks that initData keeps; rebuilt as a new list each time initData runs.
     */
    private List<DownloadInfo> allTask;
    private DownloadManager downloadManager;

    public static DownloadingFragment newInstance(Context context) {
        DownloadingFragment fragment = new DownloadingFragment();
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dwnloading_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fragment the system recreates with its no-argument constructor has no context yet.
        if (context == null) context = getActivity();
        initView(view);
        setStorageSize();
        initData();
        setAdapter();
    }

    private void setAdapter() {
        // An empty result sets no adapter, so the list stays blank.
        if(allTask.size()!=0){
            downloadingListAdapter = new DownloadingListAdapter(allTask,context);
            downloadingList.setAdapter(downloadingListAdapter);
        }
    }

    private void initData() {
        allTask = new ArrayList<>();
        // The manager's own task list is read and filtered into allTask, which is what the adapter
        // receives.
        List<DownloadInfo> temp = downloadManager.getAllTask();
        if(temp.size()!=0){
            // unfinished tasks of the current user
            for(DownloadInfo downloadInfo : temp){
                // Every state except FINISH counts as unfinished; a task belongs to the user when its
                // key starts with the stored user id, as MD5Utils builds the keys.
                if(downloadInfo.getState()!=DownloadManager.FINISH
                        &&downloadInfo.getTaskKey().startsWith(SPUtils.getUID()))
                allTask.add(downloadInfo);
            }
        }
    }

    private void initView(View view) {
        downloadingList = (ListView) view.findViewById(R.id.lv_downloading);
        storageSize = (TextView) view.findViewById(R.id.tv_storage_size);
        downloadManager = DownloadService.getDownloadManager();
    }

    private void setStorageSize() {
        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/fennotra/");
        try {
            String usedSize;
            // The folder's total size is measured only if it exists; otherwise a fixed zero text
            // is shown.
            if(file.exists()){
                usedSize = StorageUtil.FormetFileSize(StorageUtil.getFileSize(file));
            }else{
                usedSize = "0.0M";
            }
            // The text joins a fixed label, the used size, a second label and the free internal
            // memory from StorageUtil, in that order.
            storageSize.setText("\u5df2\u4f7f\u7528" + usedSize + "/\u53ef\u7528"
                    + StorageUtil.getInternalFreeMemory(context));
        } catch (Exception e) {
            // Any exception while measuring or formatting leaves the text as the layout set it and
            // only prints the stack trace.
            e.printStackTrace();
        }
    }
}
