package net.fennotra.domains;

/**
 * 首页科目格子中的一项，只在本地生成。
 */
public class Category {
    /**
     * Holds the drawable resource id of the subject's picture, not a server id.
     */
    private Integer id;
    private String title;

    /**
     * Resource ids can change between builds, so this value should not be stored.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
