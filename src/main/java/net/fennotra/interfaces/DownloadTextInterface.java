/*
 * Callback for a download tap, given the file id and icon view.
 */
package net.fennotra.interfaces;

import android.widget.ImageView;

public interface DownloadTextInterface {
    void onDownloadClick(Long fileId, ImageView downloadIcon);
}
