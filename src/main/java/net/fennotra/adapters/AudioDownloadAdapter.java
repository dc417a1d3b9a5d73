/*
 * Lists downloaded items by catalog name, with a delete button on each row. A delete removes the
 * local file, the download task and the cached DownloadMessage for that item. It then drops the
 * item from the shared list and refreshes the view. If any of these steps throws, the user sees a
 * "file not found" toast instead of a success message.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.io.File;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.SPUtils;

public class AudioDownloadAdapter extends BaseAdapter {

    private Context context;
    private List<DownloadMessage> messages;
    /**
     * Passed in by the caller and stored; no method here reads it.
     */
    private Long lessonId;
    private LayoutInflater inflater;
    private DownloadManager downloadManager;

    public AudioDownloadAdapter(List<DownloadMessage> messages, Long lessonId, Context context) {
        this.messages = messages;
        this.context = context;
        this.lessonId = lessonId;
        inflater = LayoutInflater.from(context);
        downloadManager = DownloadService.getDownloadManager();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false keeps the XML layout parameters without
            // adding the view to the list directly.
            convertView = inflater.inflate(R.layout.lv_video_download_layout, parent, false);
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.tv_mp3_name);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.iv_mp3_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.catalog.setText(messages.get(position).getCatalogName());
        // A new listener is set on every bind, so a recycled row always deletes the position it
        // currently shows.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    File file = new File(messages.get(position).getLocalPath());
                    // File.delete just returns false for a missing file; the catch fires only for
                    // thrown errors, such as a null local path rejected by the File constructor.
                    file.delete();
                    //删除下载数据
                    downloadManager.removeTask(messages.get(position).getKeyTasks());
                    //删除Acache存储的本地对象
                    File downloadInfoFile = new File(SPUtils.getDownloadInfoPath());
                    AppCacheUtils.getInstance(downloadInfoFile).put(messages.get(position).getKeyTasks(), null);
                    // Removal happens after the earlier steps have read messages.get(position);
                    // removing first would make them act on the next item.
                    messages.remove(position);
                    //刷新数据
                    AudioDownloadAdapter.this.notifyDataSetChanged();
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, "文件未找到", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView delete;
        TextView catalog;
    }
}
