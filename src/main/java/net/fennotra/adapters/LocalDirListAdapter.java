/*
 * Backs a list of downloaded lessons. getView fills each row from a DownloadMessage and wires a
 * delete button. The button removes the lesson's files on disk, cancels every download task key
 * listed for it in subMessages, clears their cached download records, and then drops the row. The
 * messages list is shared with the caller and is changed in place when a row is deleted. deleteDir
 * does the on-disk part by emptying a directory tree depth first.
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.SPUtils;

public class LocalDirListAdapter extends BaseAdapter {

    private Context context;

    private List<DownloadMessage> messages;
    private String classification;
    /**
     * Maps a lesson id to the download task keys that belong to it; the delete button reads it by
     * DownloadMessage.getLessonId().
     */
    private HashMap<Long, List<String>> subMessages;

    private LayoutInflater inflater;

    public LocalDirListAdapter(Context context, List<DownloadMessage> messages, HashMap<Long, List<String>> subMessages, String classification) {
        this.context = context;
        this.messages = messages;
        this.classification = classification;
        this.subMessages = subMessages;
    }


    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public DownloadMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The inflater is created only here, on the first inflation, since the constructor
            // leaves it unset.
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.lv_local_directories_layout, null);
            holder.lessonImage = (ImageView) convertView.findViewById(R.id.iv_lesson_image);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete_image);
            holder.lessonTitle = (TextView) convertView.findViewById(R.id.tv_lesson_title);
            holder.teacherName = (TextView) convertView.findViewById(R.id.tv_lesson_teacher_name);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DownloadMessage message = getItem(position);
        Picasso.with(context).load(message.getImageUrl()).into(holder.lessonImage);
        holder.lessonTitle.setText(message.getTitle());
        holder.teacherName.setText("by  " + message.getTeacherName());

        // The listener is replaced on every bind, so a recycled row's button always acts on the
        // message at its current position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from here on skips the remaining steps and shows the "file not
                // found" toast instead. Examples are a null classification or no task key list
                // stored for the lesson id. Files or tasks already removed stay removed.
                try {
                    //删除文件
                    if (message.getClassification().equals("audio")) {
                        // Only the exact classification "audio" uses the audio download path;
                        // every other value falls to the text path below.
                        deleteDir(SPUtils.getAudioDownloadPath(message.getTitle()));
                    } else {
                        deleteDir(SPUtils.getTextDownloadPath(message.getTitle()));
                    }
                    //删除下载的记录
                    DownloadManager downloadManager = DownloadService.getDownloadManager();
                    List<String> keyTasks = subMessages.get(message.getLessonId());
                    for (String key : keyTasks) {
                        downloadManager.removeTask(key);
                        File file = new File(SPUtils.getDownloadInfoPath());
                        // Writing null under each key clears that task's cached download info in
                        // the store at the download-info path.
                        AppCacheUtils.getInstance(file).put(key, null);

                    }

                    // The row is removed only after files and tasks are cleared, so a failure
                    // earlier leaves it in place; notifyDataSetChanged then redraws the shorter
                    // list.
                    messages.remove(position);
                    notifyDataSetChanged();
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, "文件未找到", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return convertView;
    }

    //递归删除下载的课程分集数据
    public void deleteDir(String path) {
        // Nothing happens when the path does not exist or names a plain file. For a tree a/1.mp3
        // and a/b/2.mp3, it deletes 1.mp3, recurses to delete 2.mp3 and then b, and finally
        // deletes a.
        File dir = new File(path);

        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;

        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDir(file.getPath()); // 递规的方式删除文件夹
        }
        // A directory can be deleted only once it is empty, which is why its contents go first.
        // The boolean results of delete are ignored, so a failed deletion is not reported.
        dir.delete();// 删除目录本身

    }

    class ViewHolder {
        public ImageView lessonImage;
        public ImageView deleteButton;
        public TextView lessonTitle;
        public TextView teacherName;
    }
}
