/*
 * Sends POST requests on a background thread pool and hands each outcome back to the caller's
 * ApiCallback on the Android main thread. execute queues a task from createRequestTask, which
 * builds an OkHttp client and request, runs the call synchronously and fills an ApiResponse with
 * either the body and status code or a TIMEOUT or OFFLINE status plus the exception. deliverResult
 * then posts a task from createDeliveryTask to the main looper, and that task picks one callback
 * method from the response's status, body and code. The executor and handler are static, so all
 * requests share them.
 */
package app.network.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.verification.config.AppConfig;
import app.verification.result.ErrorCode;
import app.verification.result.ResultCode;
import com.seldevex.idverification.utils.SdkErrorLogger;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * APIのリクエストを管理するクラスですわ。
 */
public class RequestExecutor {
    /**
     * A cached pool starts threads as needed and reuses idle ones, so several requests can run at
     * once instead of waiting in a queue.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback below runs on the main thread no matter which
     * worker thread finished the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * リクエストを実際に実行するRunnableを生成しますわ。
     * @param request APIリクエストの内容ですわ。
     * @return タスクの実態ですわ。
     */
    private static Runnable createRequestTask(final ApiRequest request) {
        // The client is built inside run, so each request gets its own OkHttpClient and reads
        // AppConfig.timeoutSeconds at the time it runs; a changed value affects only later
        // requests.
        return new Runnable() {
            @Override
            public void run() {
                // HTTPクライアントを生成しますわ。
                OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
                // The same limit is set separately for connecting, writing and reading, so one
                // call can last longer than timeoutSeconds in total; with 10 seconds, a slow
                // connect plus a slow read can pass 10 seconds without a timeout.
                httpBuilder.connectTimeout(AppConfig.timeoutSeconds, TimeUnit.SECONDS);
                httpBuilder.writeTimeout(AppConfig.timeoutSeconds, TimeUnit.SECONDS);
                httpBuilder.readTimeout(AppConfig.timeoutSeconds, TimeUnit.SECONDS);

                // HTTPクライアントインスタンスを生成しますわ。
                OkHttpClient httpClient = httpBuilder.build();

                // HTTPリクエストを生成しますわ。
                Request.Builder httpRequestBuilder = new Request.Builder();

                // 認証ヘッダー、リクエストURL、ボディを設定しますわ。
                httpRequestBuilder.header("Authorization",
                        "Basic" + " " + Base64.encodeToString("API_USER_PLACEHOLDER:API_PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                // The url and body come straight from the ApiRequest; a null or malformed url, or
                // a null body, makes these builder calls throw on the worker thread before any
                // result is delivered.
                httpRequestBuilder.url(request.url);
                // The body string is sent as is with AppConfig.jsonMediaType as its content type,
                // such as the output of toJson from one of the model classes.
                httpRequestBuilder.post(RequestBody.create(AppConfig.jsonMediaType, request.body));

                // HTTPリクエストを生成しますわ。
                Request httpRequest = httpRequestBuilder.build();

                // レスポンスを保存する変数を生成しますわ。
                ApiResponse apiResponse = new ApiResponse();

                // Only IOExceptions are caught, and any HTTP status, 4xx and 5xx included,
                // completes this block normally; deciding whether the status is an error is left
                // to the delivery task.
                try {
                    // 同期的にAPI通信を実行しますわ。
                    Response response = httpClient.newCall(httpRequest).execute();
                    // string() reads the whole body with blocking I/O, so it has to happen here on
                    // the worker thread and not later on the main thread.
                    apiResponse.setBody(response.body().string());
                    // If the call throws, this line never runs and the status code stays at its
                    // default of 0.
                    apiResponse.setStatusCode(response.code());
                }
                // タイムアウトの場合
                catch (SocketTimeoutException e) {
                    // SocketTimeoutException is a subclass of IOException, so this catch has to
                    // stay above the IOException one or timeouts would be reported as offline.
                    apiResponse.setStatus(ResultCode.TIMEOUT);
                    apiResponse.setException(e);
                } catch (IOException e) {
                    // 何らかの事情によりI/O処理が異常動作した場合
                    apiResponse.setStatus(ResultCode.OFFLINE);
                    // Every other I/O failure, including one while reading the body in string(),
                    // is reported as offline.
                    apiResponse.setException(e);
                }
                // 通信が終わったのでデータを呼び出し元に引き渡しますわ。
                deliverResult(apiResponse, request);
            }
        };
    }


    /**
     * APIのリクエストを実行するメソッドですわ。
     * @param request APIリクエストの内容ですわ。
     */
    public synchronized static void execute(final ApiRequest request) {

        // 非同期に通信を行い、結果は通信結果受信クラスへ転送しますわ。
        executor.execute(createRequestTask(request));
    }

    /**
     * 結果を転送するメソッドですわ。
     * @param result 結果ですわ。
     * @param request リクエストの内容ですわ。
     */
    private synchronized static void deliverResult(ApiResponse result, ApiRequest request) {
        // Posting instead of calling directly moves the callback onto the main thread; the worker
        // does nothing more with the response after this.
        mainHandler.post(createDeliveryTask(result, request));
    }

    /**
     * 結果伝達を行うタスクを生成するメソッドですわ。
     * @param response リクエストの実行結果ですわ。
     * @param request リクエストの内容ですわ。
     * @return 結果伝達タスクですわ。
     */
    private static Runnable createDeliveryTask(final ApiResponse response, final ApiRequest request) {
        // Checks run in a fixed order and each branch returns, so one callback fires per request:
        // timeout, offline, missing body, non-200 status, then success. For example, a 404 that
        // came with a body passes the first three checks and ends in onHttpError(404, ...).
        return new Runnable() {
            @Override
            public void run() {
                // 結果をそれぞれの受け手に応じて転送しますわ。

                // 通信エラーが発生した場合
                if (response.getStatus() == ResultCode.TIMEOUT) {
                    // タイムアウトの場合にはタイムアウト用のコールバックを呼びますわ。
                    request.callback.onNetworkError(true, response.getException());
                    return;
                } else if (response.getStatus() == ResultCode.OFFLINE) {
                    // オフラインの場合にはオフライン用のコールバックを呼びますわ。
                    request.callback.onNetworkError(false, response.getException());
                    return;
                }

                // 返却データが存在しない場合(内部エラーですわ)
                if (response.getBody() == null) {
                    // A SUCCESS status with a null body goes to onError with ErrorCode.ERROR and a
                    // fresh Exception that has no message or cause.
                    SdkErrorLogger.logInfo("API通信例外発生");
                    request.callback.onError(ErrorCode.ERROR, new Exception());
                    return;
                }

                // API通信のステータスコードが200以外だった場合
                if (response.getStatusCode() != 200) {
                    // Only exactly 200 counts as success, so 201 or 204 also go to onHttpError;
                    // the exception passed is new and empty, so the code is the only detail the
                    // callback gets.
                    SdkErrorLogger.logInfo("API通信失敗！_code：" + response.getStatusCode());
                    request.callback.onHttpError(response.getStatusCode(), new Exception());
                    return;
                }

                // 返却データを呼び出し元に返しますわ。
                request.callback.onSuccess(response.getBody());
            }
        };
    }

}
