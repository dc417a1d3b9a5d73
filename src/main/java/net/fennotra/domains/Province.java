package net.fennotra.domains;

/**
 * 省份，getProvince.action 返回的数组元素。
 */
public class Province {
    /**
     * A String, because it travels through putExtra and is read back with getStringExtra; a
     * JSON number is accepted into it as well.
     */
    private String provinceId;
    /**
     * Display name of the province.
     */
    private String province;

    /**
     * Returned as text. Parse it before any numeric comparison.
     */
    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
