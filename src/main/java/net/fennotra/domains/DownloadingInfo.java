package net.fennotra.domains;

/**
 * 正在下载的信息
 */
public class DownloadingInfo {
}
