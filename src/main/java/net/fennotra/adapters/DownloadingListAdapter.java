/*
 * Lists download tasks held by the okserver DownloadManager, one row each with cover image, title,
 * teacher, a state label, a byte-count progress bar and a delete icon. Title, teacher and image
 * come from DownloadMessage objects cached on disk under each task key; if none is cached, the
 * file name is shown instead. Each bind attaches a fresh DownloadListener whose user tag is the
 * row's ViewHolder, so progress and finish callbacks redraw that row. The ViewHolder also handles
 * clicks: the state label starts, resumes or pauses the task after a network check, and delete
 * removes the task, its cache entry and its row.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.SPUtils;
import net.fennotra.views.AlertDialog;

public class DownloadingListAdapter extends BaseAdapter {

    /**
     * Shared with the caller and changed in place when a row is deleted.
     */
    private List<DownloadInfo> allTask;
    private Context context;
    private LayoutInflater layoutInflater;

    private DownloadManager downloadManager;

    public DownloadingListAdapter(List<DownloadInfo> allTask, Context context) {
        this.allTask = allTask;
        this.context = context;
        downloadManager = DownloadService.getDownloadManager();
    }

    @Override
    public int getCount() {
        return allTask.size();
    }

    @Override
    public DownloadInfo getItem(int position) {
        return allTask.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadInfo downloadInfo = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.lv_downloading_item_layout, parent, false);
            // The holder looks up its views once; the task it acts on is set anew by refresh on
            // every bind.
            viewHolder = new ViewHolder(convertView, position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Setting the holder's task first means the click handlers and the listener attached below
        // act on the task this row now shows.
        viewHolder.refresh(downloadInfo);
        DownloadMessage downloadMessage;
        File file = new File(SPUtils.getDownloadInfoPath());
        // The cache is keyed by task key; delete writes null under the key, so a deleted task
        // falls into the fallback branch if it reappears.
        downloadMessage = (DownloadMessage) AppCacheUtils.getInstance(file).getObject(downloadInfo.getTaskKey());

        if (downloadMessage != null) {
            Picasso.with(context).load(downloadMessage.getImageUrl()).into(viewHolder.head);
            viewHolder.lessonName.setText(downloadMessage.getTitle());
            viewHolder.teacherName.setText(downloadMessage.getTeacherName());
        } else {
            // A null path clears the image and cancels a load still running for this row.
            Picasso.with(context).load((String) null).into(viewHolder.head);
            viewHolder.lessonName.setText(downloadInfo.getFileName());
            viewHolder.teacherName.setText("");
        }
        // The holder is the listener for both views and tells them apart by view id in onClick.
        viewHolder.start.setOnClickListener(viewHolder);
        viewHolder.delete.setOnClickListener(viewHolder);
        // The new listener replaces the task's previous one, and its user tag routes callbacks to
        // this holder.
        DownloadListener downloadListener = new MyDownloadListener();
        downloadListener.setUserTag(viewHolder);
        downloadInfo.setListener(downloadListener);
        return convertView;
    }

    /**
     * Returns -1 when there is no active network, otherwise the ConnectivityManager type constant
     * of the active one.
     */
    public int checkNetWork() {
        NetworkInfo activeNetInfo = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return -1;
        } else {
            return activeNetInfo.getType();
        }
    }

    class ViewHolder implements View.OnClickListener {
        ImageView head;
        TextView lessonName;
        TextView teacherName;
        ImageView delete;
        ProgressBar progress;
        TextView size;
        TextView start;
        private DownloadInfo downloadInfo;
        private int position;

        public ViewHolder(View convertView, int position) {
            this.position = position;
            head = (ImageView) convertView.findViewById(R.id.iv_lesson_image);
            lessonName = (TextView) convertView.findViewById(R.id.tv_lesson_title);
            teacherName = (TextView) convertView.findViewById(R.id.tv_lesson_teacher_name);
            delete = (ImageView) convertView.findViewById(R.id.iv_delete_task);
            start = (TextView) convertView.findViewById(R.id.iv_download_status);
            progress = (ProgressBar) convertView.findViewById(R.id.pb_download_progress);
            size = (TextView) convertView.findViewById(R.id.tv_text_indicator);
        }

        public void refresh(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        /**
         * Redraws sizes, label and bar from the holder's current task; both the bind path and
         * onProgress call it.
         */
        private void refresh() {
            String downloadedSize = Formatter.formatFileSize(context, downloadInfo.getDownloadLength());
            String fileSize = Formatter.formatFileSize(context, downloadInfo.getTotalLength());
            // Formatter.formatFileSize picks the unit itself, so the label reads as downloaded
            // size over total size.
            size.setText(downloadedSize + "/" + fileSize);
            if (downloadInfo.getState() == DownloadManager.PAUSE) {
                start.setText("暂停中");
            }
            if (downloadInfo.getState() == DownloadManager.WAITING) {
                start.setText("等待中");
            }
            if (downloadInfo.getState() == DownloadManager.DOWNLOADING) {
                start.setText("正在下载");
            }
            // NONE and ERROR share the continue text, since both are resumed by the same click
            // branch.
            if (downloadInfo.getState() == DownloadManager.NONE || downloadInfo.getState() == DownloadManager.ERROR) {
                start.setText(R.string.download_continue);
            }
            if (downloadInfo.getState() == DownloadManager.FINISH) {
                start.setText("下载完成");
            }
            // The bar works in bytes: 1048576 of 4194304 bytes downloaded sets max 4194304 and
            // progress 1048576, a quarter full.
            progress.setMax((int) downloadInfo.getTotalLength());
            progress.setProgress((int) downloadInfo.getDownloadLength());
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == start.getId()) {
                switch (downloadInfo.getState()) {
                    case DownloadManager.NONE:
                    case DownloadManager.PAUSE:
                    case DownloadManager.ERROR: {
                        // On Wi-Fi the task is re-added at once under its key, request and
                        // listener; with no network only a toast appears; on any other network the
                        // task is added only after the user confirms in the dialog.
                        if (checkNetWork() == ConnectivityManager.TYPE_WIFI) {
                            downloadManager.addTask(downloadInfo.getTaskKey(), downloadInfo.getRequest(), downloadInfo.getListener());
                        } else if (checkNetWork() == -1) {
                            Toast.makeText(context, "没有可用网络，请检查设置", Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog alertDialog = new AlertDialog(context);
                            alertDialog.setTitle("友情提示");
                            alertDialog.setMessage("当前非WIFI网络，是否继续下载？");
                            alertDialog.setButtonText("是", "否");
                            alertDialog.setOnPositiveClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    downloadManager.addTask(downloadInfo.getTaskKey(), downloadInfo.getRequest(), downloadInfo.getListener());
                                }
                            });
                            // The dialog is shown anchored to the state label that was tapped.
                            alertDialog.show(start);
                        }
                        break;
                    }
                    case DownloadManager.DOWNLOADING:
                        downloadManager.pauseTask(downloadInfo.getTaskKey());
                        break;
                    // A finished task ignores taps on its label.
                    case DownloadManager.FINISH:
                        break;
                }
                // Redraws from the task's state right away instead of waiting for a listener
                // callback; on the dialog path the state has not changed yet.
                refresh();
            } else if (v.getId() == delete.getId()) {
                // The task leaves the manager first, then its cached message is cleared, then its
                // row is dropped and the list re-binds.
                downloadManager.removeTask(downloadInfo.getTaskKey());
                File file = new File(SPUtils.getDownloadInfoPath());
                AppCacheUtils.getInstance(file).put(downloadInfo.getTaskKey(), null);

                // Removes the entry this holder currently shows, found by indexOf rather than by
                // the stored position.
                allTask.remove(allTask.indexOf(downloadInfo));
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Gets its holder from the user tag set in getView each time a callback arrives.
     */
    class MyDownloadListener extends DownloadListener {
        private ViewHolder holder;

        @Override
        public void onFinish(final DownloadInfo downloadInfo) {
            // Unlike onProgress, there is no null check on the user tag here. A holder reused for
            // another task since this listener was set is left alone.
            holder = (ViewHolder) getUserTag();
            if (holder.downloadInfo != downloadInfo) {
                return;
            }
            // Marks the task done and stops the label taking further clicks.
            holder.start.setText("下载完成");
            holder.start.setClickable(false);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // Callbacks can arrive before a tag is set, so progress is ignored until a holder is
            // attached.
            if (getUserTag() != null) {
                holder = (ViewHolder) getUserTag();
                // Redraws the task the holder currently shows, which may differ from the one in
                // the callback if the row was recycled.
                holder.refresh();
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // Only a toast is shown here; the row label changes on the next refresh.
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
