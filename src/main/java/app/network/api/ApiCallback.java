package app.network.api;

import app.verification.result.ErrorCode;

/**
 * APIの実行結果を通知するメソッドを定義したインターフェースですわ。
 */
public interface ApiCallback {

    /**
     * 通信の結果取得や内部処理に失敗した際に通知を行うメソッドですわ。
     *
     * @param errorType エラーの種類ですわ。
     * @param e         発生した例外ですわ。
     */
    void onError(ErrorCode errorType, Exception e);

    /**
     * HTTP通信が200以外となった際に通知を行うメソッドですわ。
     *
     * @param statusCode HTTPステータスコードですわ。
     * @param e          発生した例外ですわ。
     */
    void onHttpError(int statusCode, Exception e);

    /**
     * 通信が失敗（オフラインかタイムアウト）した際に通知を行うメソッドですわ。
     *
     * @param _isTimeout タイムアウトの場合，trueとなりますわ。
     * @param e          発生した例外ですわ。
     */
    void onNetworkError(boolean _isTimeout, Exception e);

    /**
     * 通信が成功した際に通知を行うメソッドですわ。
     *
     * @param responseBody ボディ部分ですわ。
     */
    void onSuccess(String responseBody);
}
