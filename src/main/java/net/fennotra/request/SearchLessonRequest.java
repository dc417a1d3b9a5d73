/*
 * Holds only the lesson list of a search reply; with no success flag, a missing list stays null.
 */
package net.fennotra.request;

import java.util.List;
import net.fennotra.domains.Lesson;

/**
 * 搜索课程时，服务器返回的信息
 */
public class SearchLessonRequest {
    private List<Lesson> list;

    public List<Lesson> getList() {
        return list;
    }

    public void setList(List<Lesson> list) {
        this.list = list;
    }
}
