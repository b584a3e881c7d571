/*
 * Collects device and user details and turns them into a JSON request body with Gson. Each
 * @SerializedName sets the JSON key, so osVer is written as "os_ver". Callers fill fields through
 * the setters and then call toJson; a field never set stays null, and Gson's default settings
 * leave null fields out of the output.
 */
package app.network.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DeviceInfoRequest {
    @SerializedName("app_user_id")
    private String appUserId;

    @SerializedName("os_type")
    private String osType;

    @SerializedName("os_ver")
    private String osVer;

    @SerializedName("license_info")
    private String licenseInfo;

    @SerializedName("id_type")
    private String idType;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("device_id")
    private String deviceId;

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setLicenseInfo(String licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }
}
