package app.api;

/**
 * Api の戻り値を表すインタフェースです。
 */
public interface ApiResponse {

}
