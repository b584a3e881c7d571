package trans.check.api;

import app.api.ApiResponse;

/**
 *  取引内容確認結果 API レスポンスクラス
 *
 */
public class CheckResult implements ApiResponse {
}
