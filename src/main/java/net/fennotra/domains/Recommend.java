/*
 * One home-page recommendation block: a key that names the block and the list of RecommendData
 * entries shown in it.
 */
package net.fennotra.domains;

import java.util.List;

/**
 * 首页的一组推荐。
 */
public class Recommend {
    /**
     * "recommend_rotation", "recommend_free" or "recommend_lesson"; other keys are ignored.
     */
    private String recommendKey;
    /**
     * Null when it was never set, so check it before iterating.
     */
    private List<RecommendData> recDatas;

    public String getRecommendKey() {
        return recommendKey;
    }

    public void setRecommendKey(String recommendKey) {
        this.recommendKey = recommendKey;
    }

    public List<RecommendData> getRecDatas() {
        return recDatas;
    }

    public void setRecDatas(List<RecommendData> recDatas) {
        this.recDatas = recDatas;
    }
}
