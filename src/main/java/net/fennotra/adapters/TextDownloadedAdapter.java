/*
 * Backs a ListView of one lesson's downloaded files: each row shows a DownloadMessage's catalog
 * name. Tapping a row opens the file at its local path with an ACTION_VIEW intent whose MIME type
 * FileTypeUtils picks from the file's extension. If the file is missing, a short toast is shown
 * instead.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.utils.FileTypeUtils;

/**
 * 一门课程已下载的文档列表，点击一行用外部查看器打开该文件。
 */
public class TextDownloadedAdapter extends BaseAdapter {

    private List<DownloadMessage> messages;
    private Long lessonId;
    private Context context;
    private LayoutInflater inflater;

    public TextDownloadedAdapter(List<DownloadMessage> messages, Long lessonId, Context context) {
        this.messages = messages;
        this.lessonId = lessonId;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.lv_text_downloaded_layout, parent, false);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.tv_text_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textName.setText(messages.get(position).getCatalogName());
        // The listener is attached again on each bind, so a reused row opens the file at its
        // current position. The path is read when the row is tapped, not when it is bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(messages.get(position).getLocalPath());
                // The check runs at tap time, so a file deleted after the list was built shows the
                // toast instead of being passed to a viewer.
                if (file.exists()) {
                    // For a name with no dot, lastIndexOf returns -1 and the substring is the
                    // whole name, e.g. "readme" stays "readme".
                    String fileName = file.getName();
                    // 取最后一个点之后的扩展名，例如 "notes.pdf" 得到 "pdf"
                    fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), FileTypeUtils.getFileType(fileName));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "文件未找到", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView textName;
    }
}
