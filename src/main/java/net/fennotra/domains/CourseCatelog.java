/*
 * Plain holder for one catalog row, pairing a first-level and a second-level title with a getter
 * and setter for each.
 */
package net.fennotra.domains;

/**
 * 课程目录中的一行：一级标题和二级标题。
 */
public class CourseCatelog {
    private String first_tittle;
    private String second_tittle;

    public String getFirst_tittle() {
        return first_tittle;
    }

    public void setFirst_tittle(String first_tittle) {
        this.first_tittle = first_tittle;
    }

    public String getSecond_tittle() {
        return second_tittle;
    }

    public void setSecond_tittle(String second_tittle) {
        this.second_tittle = second_tittle;
    }
}
