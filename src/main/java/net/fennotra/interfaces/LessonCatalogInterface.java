package net.fennotra.interfaces;

import android.widget.ImageView;

/**
 * Callbacks from a lesson catalog row.
 */
public interface LessonCatalogInterface {

    /**
     * option says whether to start or stop playback.
     */
    void onMusicClick(Long audioId, boolean option);

    /**
     * The icon is passed so the caller can update its look.
     */
    void onDownloadClick(Long lessonId, ImageView downloadIcon);
}
