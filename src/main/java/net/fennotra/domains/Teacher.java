/*
 * Plain data holder for a teacher's profile: counts, two BigDecimal rates, text fields, a
 * registration timestamp held as a Long, a collect flag and the teacher's lessons. Each private
 * field has one getter and one setter that read or assign it directly, with no validation,
 * defaults or derived values, so the object carries whatever its caller or a mapper puts in.
 */
package net.fennotra.domains;

import java.math.BigDecimal;
import java.util.List;

public class Teacher {
    /**
     * Every field is a wrapper or reference type, so each starts null until set; unboxing an unset
     * value, for example assigning getHasCollect() to a boolean, throws NullPointerException.
     */
    private Integer attentionNum;
    /**
     * Rates are BigDecimal, so they keep the exact decimal digits they are given; compare them
     * with compareTo, since equals also checks scale and treats 4.5 and 4.50 as different.
     */
    private BigDecimal continueRate;
    private Integer fansNum;
    private Boolean hasCollect;
    /**
     * The id is a Long; compare two ids with equals or longValue, because == on boxed Longs
     * compares references.
     */
    private Long id;
    private Integer lessonNum;
    private String logname;
    private BigDecimal overallRate;
    private String personSignature;
    private String phone;
    private String portrait;
    private Integer rateNum;
    /**
     * No unit or time zone is applied here; the value is returned exactly as set.
     */
    private Long registerTime;
    private String sex;
    private Integer statue;
    private Integer studentsNum;
    private String userName;
    private String userDesc;
    /**
     * Holds the list object passed to setTeacherLessons, not a copy, so later changes through
     * either reference show in both.
     */
    private List<Lesson> teacherLessons;
    private String xuanchuanImg;

    public Integer getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(Integer attentionNum) {
        this.attentionNum = attentionNum;
    }

    public BigDecimal getContinueRate() {
        return continueRate;
    }

    public void setContinueRate(BigDecimal continueRate) {
        this.continueRate = continueRate;
    }

    public Integer getFansNum() {
        return fansNum;
    }

    public void setFansNum(Integer fansNum) {
        this.fansNum = fansNum;
    }

    public Boolean getHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(Boolean hasCollect) {
        this.hasCollect = hasCollect;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getLessonNum() {
        return lessonNum;
    }

    public void setLessonNum(Integer lessonNum) {
        this.lessonNum = lessonNum;
    }

    public String getLogname() {
        return logname;
    }

    public void setLogname(String logname) {
        this.logname = logname;
    }

    public BigDecimal getOverallRate() {
        return overallRate;
    }

    public void setOverallRate(BigDecimal overallRate) {
        this.overallRate = overallRate;
    }

    public String getPersonSignature() {
        return personSignature;
    }

    public void setPersonSignature(String personSignature) {
        this.personSignature = personSignature;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public Integer getRateNum() {
        return rateNum;
    }

    public void setRateNum(Integer rateNum) {
        this.rateNum = rateNum;
    }

    public Long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(Long registerTime) {
        this.registerTime = registerTime;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Integer getStatue() {
        return statue;
    }

    public void setStatue(Integer statue) {
        this.statue = statue;
    }

    public Integer getStudentsNum() {
        return studentsNum;
    }

    public void setStudentsNum(Integer studentsNum) {
        this.studentsNum = studentsNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public List<Lesson> getTeacherLessons() {
        return teacherLessons;
    }

    /**
     * Null is accepted and then returned as is by getTeacherLessons.
     */
    public void setTeacherLessons(List<Lesson> teacherLessons) {
        this.teacherLessons = teacherLessons;
    }

    public String getXuanchuanImg() {
        return xuanchuanImg;
    }

    public void setXuanchuanImg(String xuanchuanImg) {
        this.xuanchuanImg = xuanchuanImg;
    }
}
