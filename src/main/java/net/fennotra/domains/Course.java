/*
 * Plain holder for one course in a list: its name, its type as a CourseEnum and its price.
 */
package net.fennotra.domains;

import java.math.BigDecimal;
import net.fennotra.enums.CourseEnum;

/**
 * 课程列表中的一门课。
 */
public class Course {
    private String courseName;
    /**
     * Switched on by the caller, so a null type throws there.
     */
    private CourseEnum courseType;
    /**
     * BigDecimal keeps decimal prices exact; compare values with compareTo, since equals also
     * weighs scale, e.g. 1.0 versus 1.00.
     */
    private BigDecimal price;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public CourseEnum getCourseType() {
        return courseType;
    }

    public void setCourseType(CourseEnum courseType) {
        this.courseType = courseType;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
