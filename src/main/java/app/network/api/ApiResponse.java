package app.network.api;

import app.verification.result.ResultCode;

/**
 * APIリクエストに対するレスポンスを管理するクラスですわ。
 */
public class ApiResponse {
    private Exception exception;
    /**
     * This stays 0 unless a response was received, as on the TIMEOUT and OFFLINE paths.
     */
    private int statusCode;
    /**
     * Null means no body was stored; the delivery task treats that as an internal error.
     */
    private String body;
    /**
     * The constructor sets SUCCESS, and the executor overrides it only on timeout or I/O failure.
     */
    private ResultCode status;

    /**
     * コンストラクタですわ。
     * 特に何もやってなかったらSUCCESSが呼び出し元に設定されますわ。
     */
    public ApiResponse() {
        status = ResultCode.SUCCESS;
    }

    /**
     * ステータスコードを設定するメソッドですわ。
     * @param _statusCode ステータスコードですわ。
     */
    public void setStatusCode(int _statusCode) {
        statusCode = _statusCode;
    }

    /**
     * ステータスを設定するメソッドですわ。
     * @param _status ステータスですわ。
     */
    public void setStatus(ResultCode _status) {
        status = _status;
    }

    /**
     * 例外を設定するメソッドですわ。
     * @param _e 例外ですわ。
     */
    public void setException(Exception _e) {
        exception = _e;
    }

    /**
     * ボディ部分の中身を設定するメソッドですわ。
     * @param _body ボディ部分の中身ですわ。
     */
    public void setBody(String _body) {
        body = _body;
    }

    /**
     * 例外を呼び出すメソッドですわ。
     * @return 例外ですわ。
     */
    public Exception getException() {
        return this.exception;
    }

    /**
     * ボディ部分の内容を呼び出すメソッドですわ。
     * @return ボディ部分の内容ですわ。
     */
    public String getBody() {
        return this.body;
    }

    /**
     * ステータスコードを返すメソッドですわ。
     * @return ステータスコードですわ。
     */
    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * 結果を返すメソッドですわ。
     * @return 結果ですわ。
     */
    public ResultCode getStatus() {
        return this.status;
    }

}
