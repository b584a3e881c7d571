/*
 * Builds a JSON body that pairs the session token, user id and function id with a nested result
 * object. The nesting goes from extensions to genuine_api to a FaceCheckResult, so the output
 * looks like {"extensions":{"genuine_api":{"ocr":...,"genuine":...}}}. Callers create a
 * FaceCheckResult, wrap it in a FaceExtensions with setGenuineApi, attach that with setExtensions,
 * and then call toJson. If a level is left null, Gson omits that key and everything below it.
 */
package app.network.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class FaceCheckRequest {

    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("app_user_id")
    private String appUserId;

    @SerializedName("func_id")
    private String funcId;

    /**
     * getExtensions returns this same object, so changes made through it show up in the next
     * toJson call.
     */
    @SerializedName("extensions")
    private FaceExtensions extensions;

    public FaceExtensions getExtensions() {
        return extensions;
    }

    public void setExtensions(FaceExtensions extensions) {
        this.extensions = extensions;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Only a wrapper that puts the result under the "genuine_api" key inside "extensions".
     */
    public static class FaceExtensions {

        @SerializedName("genuine_api")
        private FaceCheckResult genuineApi;

        public FaceCheckResult getGenuineApi() {
            return genuineApi;
        }

        public void setGenuineApi(FaceCheckResult genuineApi) {
            this.genuineApi = genuineApi;
        }
    }

    /**
     * Five String values written under the keys ocr, genuine, cutout_image, masked_image and
     * contradict; each has a setter only, so they are read back only by serialization.
     */
    public static class FaceCheckResult {

        @SerializedName("ocr")
        private String ocr;

        @SerializedName("genuine")
        private String genuine;

        @SerializedName("cutout_image")
        private String cutoutImage;

        @SerializedName("masked_image")
        private String maskedImage;

        @SerializedName("contradict")
        private String contradict;

        public void setContradict(String contradict) {
            this.contradict = contradict;
        }

        public void setCutoutImage(String cutoutImage) {
            this.cutoutImage = cutoutImage;
        }

        public void setGenuine(String genuine) {
            this.genuine = genuine;
        }

        public void setMaskedImage(String maskedImage) {
            this.maskedImage = maskedImage;
        }

        public void setOcr(String ocr) {
            this.ocr = ocr;
        }
    }




}
