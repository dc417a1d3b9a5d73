/*
 * Holds the extra profile fields nested in User: birthday, address, school and total learning
 * time.
 */
package net.fennotra.domains;

/**
 * 用户的详细资料。
 */
public class UserDetail {
    /**
     * Seconds, may be null.
     */
    private Long birthday;
    private String address;
    private String school;
    /**
     * Seconds of study, e.g. 3600 is one hour; boxed, so null when unset.
     */
    private Long learnSeconds;

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public Long getLearnSeconds() {
        return learnSeconds;
    }

    public void setLearnSeconds(Long learnSeconds) {
        this.learnSeconds = learnSeconds;
    }
}
