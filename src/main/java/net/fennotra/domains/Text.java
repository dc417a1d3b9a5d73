package net.fennotra.domains;

/**
 * 课程的一份文本资料。
 */
public class Text {
    /**
     * Boxed Long: comparing two ids with == compares references, so use equals or
     * longValue.
     */
    private Long fileId;
    /**
     * Name without the extension. The list shows it followed by fileSuffix, so "notes" and ".pdf"
     * give "notes.pdf".
     */
    private String fileName;
    /**
     * Includes the dot, e.g. ".pdf".
     */
    private String fileSuffix;

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }
}
