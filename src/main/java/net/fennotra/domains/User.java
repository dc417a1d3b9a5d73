/*
 * Holds the user profile from the me.action reply: portrait path, name, signature, sex, phone,
 * attention count and a nested UserDetail. Every field is a plain object read through its getter
 * and setter, so any of them is null if the reply did not set it.
 */
package net.fennotra.domains;

/**
 * 用户的个人资料，me.action 的回复。
 */
public class User {
    /**
     * Image path relative to the server root.
     */
    private String portrait;
    private String userName;
    private String personSignature;
    /**
     * "male"; any other value means female.
     */
    private String sex;
    /**
     * Kept as a String, so leading zeros and a plus sign stay as they were.
     */
    private String phone;
    /**
     * A String; a JSON number is accepted into it as well.
     */
    private String attentionNum;
    /**
     * Nested object with the birthday, address, school and learning time; null when the reply has
     * no userDetail.
     */
    private UserDetail userDetail;

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPersonSignature() {
        return personSignature;
    }

    public void setPersonSignature(String personSignature) {
        this.personSignature = personSignature;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(String attentionNum) {
        this.attentionNum = attentionNum;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
