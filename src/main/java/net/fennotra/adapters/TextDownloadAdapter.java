/*
 * Backs a ListView of a lesson's text files: getView shows each Text's name plus suffix and picks
 * a download icon from the matching task in the shared DownloadManager. The task is found by a key
 * built from the stored user id, the file id and "text", so a row reflects only a task added under
 * that same key. A tap on the icon goes to the listener set through setDownloadTextListener, which
 * must be set before any tap, since onClick calls it without a null check. Rows are reused through
 * a ViewHolder kept in each view's tag.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.Text;
import net.fennotra.interfaces.DownloadTextInterface;
import net.fennotra.utils.MD5Utils;
import net.fennotra.utils.SPUtils;

/**
 * 课程文档列表，每行显示文件名和下载图标，图标按下载任务的状态显示，点击图标交给
 * {@link DownloadTextInterface} 处理。
 */
public class TextDownloadAdapter extends BaseAdapter {

    private List<Text> texts;
    private Context context;
    private LayoutInflater inflater;
    private DownloadManager downloadManager;
    private DownloadTextInterface downloadTextListener;

    public TextDownloadAdapter(List<Text> texts, Context context) {
        this.texts = texts;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Fetched once here; each getView asks it for the current task state, so the icons change
        // only when rows are bound again.
        downloadManager = DownloadService.getDownloadManager();
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public Object getItem(int position) {
        return texts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means there is no reused row, so the layout is inflated and its two
        // views are stored in the tag; otherwise the holder from an earlier call is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.lv_text_download_layout, parent, false);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.tv_text_name);
            viewHolder.download = (ImageView) convertView.findViewById(R.id.iv_text_download);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Text text = texts.get(position);
        viewHolder.textName.setText(text.getFileName() + text.getFileSuffix());

        // 任务键与 TextDownloadActivity 添加下载任务时所用的一致
        String taskKey = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), String.valueOf(text.getFileId()), "text");
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(taskKey);
        if (downloadInfo == null) {
            viewHolder.download.setImageResource(R.mipmap.download_start);
        } else {
            // Every unfinished state, NONE and PAUSE included, shows the in-progress icon, and
            // FINISH shows the done icon. Any other state falls back to the start icon, the same
            // as when there is no task.
            switch (downloadInfo.getState()) {
                case DownloadManager.NONE:
                case DownloadManager.WAITING:
                case DownloadManager.PAUSE:
                case DownloadManager.DOWNLOADING:
                    viewHolder.download.setImageResource(R.mipmap.download_ing);
                    break;
                case DownloadManager.FINISH:
                    viewHolder.download.setImageResource(R.mipmap.download_end);
                    break;
                default:
                    viewHolder.download.setImageResource(R.mipmap.download_start);
                    break;
            }
        }

        // A new listener is set on every bind and replaces the one from the reused row, so a tap
        // always reports the file at the current position.
        viewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTextListener.onDownloadClick(texts.get(position).getFileId(), viewHolder.download);
            }
        });
        return convertView;
    }

    public void setDownloadTextListener(DownloadTextInterface downloadTextListener) {
        this.downloadTextListener = downloadTextListener;
    }

    private class ViewHolder {
        TextView textName;
        ImageView download;
    }
}
