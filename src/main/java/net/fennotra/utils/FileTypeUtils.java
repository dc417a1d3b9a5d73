/*
 * Maps a file name's extension to a MIME type by a linear search of a fixed table, falling back to
 * a wildcard type when nothing matches.
 */
package net.fennotra.utils;

/**
 * 根据文件名得到打开文件所用的MIME类型
 */
public class FileTypeUtils {

    private static final String[][] TYPES = {
            {"pdf", "application/pdf"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"txt", "text/plain"},
    };

    /**
     * @param fileName 文件名或文件后缀
     * @return MIME类型，未知的后缀返回通配的类型
     */
    public static String getFileType(String fileName) {
        // lastIndexOf gives -1 when there is no dot, so the whole name is taken. For example,
        // "Report.DOCX" gives "docx", and a bare "pdf" also matches.
        String suffix = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        for (String[] type : TYPES) {
            if (type[0].equals(suffix)) {
                return type[1];
            }
        }
        return "*/*";
    }
}
