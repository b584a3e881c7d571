package app.network.api;

/**
 * APIリクエストの内容を管理するクラスですわ。
 */
public class ApiRequest {
    /**
     * リクエストの結果を受け取るコールバック関数ですわ。
     */
    public ApiCallback callback;

    /**
     * APIを叩くエンドポイントですわ。
     */
    public String url;

    /**
     * リクエストのボディ部分ですわ。
     */
    public String body;
}
