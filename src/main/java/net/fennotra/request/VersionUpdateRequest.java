package net.fennotra.request;

/**
 * 检查新版本时，服务器返回的信息
 */
public class VersionUpdateRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * Version code of the newest release, compared with the installed versionCode.
     */
    private Integer version;
    /**
     * Whether the update may not be skipped.
     */
    private Boolean forceUpgrate;
    /**
     * Absolute URL of the APK.
     */
    private String downloadUrl;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Wrapper Integer: unboxing a missing version throws, so check for null before comparing it
     * with versionCode.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Field and accessors use the spelling forceUpgrate as it stands. Renaming the field changes
     * the JSON key it is read from.
     */
    public Boolean getForceUpgrate() {
        return forceUpgrate;
    }

    public void setForceUpgrate(Boolean forceUpgrate) {
        this.forceUpgrate = forceUpgrate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
