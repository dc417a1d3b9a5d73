/*
 * Plain holder for one row of the student comment list: an avatar bitmap, the commenter's name,
 * the comment text and a date string.
 */
package net.fennotra.domains;

import android.graphics.Bitmap;

/**
 * 学员评论列表中的一行。
 */
public class StudentCommentMessage {
    /**
     * A decoded Bitmap held in memory, so every row kept in a list keeps its avatar alive.
     */
    private Bitmap head_img;
    private String name;
    private String content;
    /**
     * Stored as display text, not as a timestamp.
     */
    private String date;

    public Bitmap getHead_img() {
        return head_img;
    }

    public void setHead_img(Bitmap head_img) {
        this.head_img = head_img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
