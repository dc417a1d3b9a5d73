/*
 * Holds the server's reply to a lesson purchase: success and needPay flags, a data string and the
 * lesson details, read and written through plain getters and setters.
 */
package net.fennotra.request;

import net.fennotra.domains.Lesson;

/**
 * 购买课程后，服务器返回的信息
 */

public class BuyLessonRequest {
    //以下是购买课程时，返回的信息
    private Boolean success; //服务器端是否成功处理了请求
    /**
     * Boxed Booleans, so an absent value stays null and callers must check before unboxing.
     */
    private Boolean needPay; //是否需要付款

    private String data;//返回的具体数据

    private Lesson lessonDetail;//课程信息


    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Boolean getNeedPay() {
        return needPay;
    }

    public void setNeedPay(Boolean needPay) {
        this.needPay = needPay;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Lesson getLessonDetail() {
        return lessonDetail;
    }

    public void setLessonDetail(Lesson lessonDetail) {
        this.lessonDetail = lessonDetail;
    }
}
