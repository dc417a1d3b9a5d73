package net.fennotra.interfaces;

import android.widget.ImageView;

/**
 * Callbacks from a lesson catalog row.
 */
public interface LessonCatalogInterface {

    /**
     * isFirst says whether the entry is the lesson's first, the one a preview may play.
     */
    void onMusicClick(Long catalogId, boolean isFirst);

    /**
     * The icon is passed so the caller can update its look.
     */
    void onDownloadClick(Long catalogId, ImageView downloadIcon);
}
