/*
 * Feeds an expandable list of a lesson's catalog: top-level catalogs are the groups, and each
 * group's children are found in a map by the group's id. Until setShowAll(true) is called, only
 * the first two groups are reported. Each child row shows its title and a download icon chosen
 * from the state of the okserver task whose key is built from the user id, the child's id and
 * "audio". Play and download taps on a child go to the LessonCatalogInterface set through
 * setOnLessonCatalogClickListener, which has to be set before any child can be tapped.
 */
package net.fennotra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.util.HashMap;
import java.util.List;

import net.fennotra.R;
import net.fennotra.domains.LessonCatalog;
import net.fennotra.interfaces.LessonCatalogInterface;
import net.fennotra.utils.MD5Utils;
import net.fennotra.utils.SPUtils;

public class LessonDetailAdapter extends BaseExpandableListAdapter {

    private List<LessonCatalog> catalogs;
    /**
     * Keyed by parent catalog id; a group with no entry in the map has no children.
     */
    private HashMap<Long, List<LessonCatalog>> subCatalogs;
    private LessonCatalogInterface lessonInterface;

    /**
     * Starts false, so the list opens showing at most two groups.
     */
    private boolean isShowAll = false;

    private LayoutInflater layoutInflater;
    private DownloadManager downloadManager;

    public LessonDetailAdapter(List<LessonCatalog> catalogs, HashMap<Long, List<LessonCatalog>> subCatalogs,
                               Context context) {
        this.catalogs = catalogs;
        this.subCatalogs = subCatalogs;
        layoutInflater = LayoutInflater.from(context);
        downloadManager = DownloadService.getDownloadManager();
    }

    @Override
    public int getGroupCount() {
        // Caps the groups at two unless show-all is on: 5 catalogs give 2 groups, 1 catalog gives
        // 1.
        return isShowAll ? catalogs.size() : (catalogs.size() < 2 ? catalogs.size() : 2);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing map entry counts as zero children, so such a group expands to nothing.
        return subCatalogs.get(catalogs.get(groupPosition).getId()) != null ?
                subCatalogs.get(catalogs.get(groupPosition).getId()).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return catalogs.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Called only for positions below getChildrenCount, which is zero when the map has no
        // entry.
        return subCatalogs.get(catalogs.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = layoutInflater.inflate(R.layout.lv_lesson_catalog_layout, parent, false);
            groupViewHolder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            convertView.setTag(groupViewHolder);

        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.catalog.setText(catalogs.get(groupPosition).getName());
        return convertView;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The task key is built again on every bind from the user id, the child's catalog id and
        // "audio"; the icon reflects a task only if the download was stored under exactly this
        // key.
        String user_task = MD5Utils.encodeUserIdAndCatalogId(
                SPUtils.getUID(),
                String.valueOf(subCatalogs.get(catalogs.get(groupPosition).getId()).
                        get(childPosition).getId()), "audio");
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(user_task);
        final ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = layoutInflater.inflate(R.layout.elv_children_item_layout, parent, false);
            childViewHolder.tittle = (TextView) convertView.findViewById(R.id.tv_lesson_catalog);
            childViewHolder.onlineMusic = (ImageView) convertView.findViewById(R.id.iv_online_music);
            childViewHolder.download = (ImageView) convertView.findViewById(R.id.iv_download);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        
        String tittle = subCatalogs.get(catalogs.get(groupPosition).getId()).get(childPosition).getName();
        // A null name shows an empty title, not the recycled row's previous one.
        if (tittle != null)
            childViewHolder.tittle.setText(tittle);
        else
            childViewHolder.tittle.setText("");

        // With no task the start icon shows; queued, paused or running tasks show the in-progress
        // icon; finished ones the done icon; any other state, such as ERROR, falls back to the
        // start icon.
        if (downloadInfo == null) {
            childViewHolder.download.setImageResource(R.mipmap.download_start);
        } else {
            switch (downloadInfo.getState()) {
                case DownloadManager.NONE:
                case DownloadManager.WAITING:
                case DownloadManager.PAUSE:
                case DownloadManager.DOWNLOADING:
                    childViewHolder.download.setImageResource(R.mipmap.download_ing);
                    break;
                case DownloadManager.FINISH:
                    childViewHolder.download.setImageResource(R.mipmap.download_end);
                    break;
                default:
                    childViewHolder.download.setImageResource(R.mipmap.download_start);
                    break;
            }
        }

        // Listeners are rebuilt on each bind and capture the final positions, so a recycled row
        // reports the child it now shows.
        childViewHolder.onlineMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long group_id = catalogs.get(groupPosition).getId(); //二级目录ID
                long catalog_id = subCatalogs.get(group_id).get(childPosition).getId(); //课程目录ID
                // The second argument is true only for the first child of the first group.
                lessonInterface.onMusicClick(catalog_id, groupPosition == 0 && childPosition == 0);
            }
        });

        childViewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long catalogId = subCatalogs.get(catalogs.get(groupPosition).getId()).get(childPosition).getId();
                // The icon view is handed over so the listener can change it once the download
                // starts.
                ImageView download = childViewHolder.download; //下载logo
                lessonInterface.onDownloadClick(catalogId, download);
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean isShowAll() {
        return isShowAll;
    }

    public void setShowAll(boolean showAll) {
        // Changes getGroupCount only; the list shows the new group count once it is next
        // refreshed.
        isShowAll = showAll;
    }

    public void setOnLessonCatalogClickListener(LessonCatalogInterface lessonInterface) {
        this.lessonInterface = lessonInterface;
    }

    private class ChildViewHolder {
        TextView tittle;
        ImageView download;
        ImageView onlineMusic;
    }

    private class GroupViewHolder {
        TextView catalog;
    }
   }
