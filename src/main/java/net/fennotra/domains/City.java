package net.fennotra.domains;

/**
 * 城市，getCities.action 返回的数组元素。
 */
public class City {
    /**
     * A String, because it travels through putExtra and is read back with getStringExtra; a
     * JSON number is accepted into it as well.
     */
    private String cityId;
    private String city;

    /**
     * Returned as text. Parse it before any numeric comparison, which throws on non-numeric text.
     */
    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
