/*
 * Formats SDK errors, info messages and exceptions into log lines. Error-code entries are printed
 * to standard output and also passed to logTagged under the error tag. Info messages go to
 * logTagged under the module tag. Exceptions print their stack trace, then pass their message and
 * each frame to logTagged line by line.
 */
package com.seldevex.idverification.utils;

import app.verification.result.ErrorCode;

/**
 * SDKエラー用ロガー
 */
public class SdkErrorLogger {

    private static String moduleTag = "detect_sdk";
    private static String errorTag = "detect_sdk_error";

    /**
     * エラー出力
     */
    public static void logError(ErrorCode errorCode) {

        // The braces in the format string are literal, so the code and message appear wrapped in
        // them.
        SdkErrorLogger.printLine(String.format("Verification SDK Error({%s}, {%s})", errorCode.getCode(), errorCode.getMessage()));
        logTagged(SdkErrorLogger.errorTag, String.format("Verification SDK Error({%s}, {%s})", errorCode.getCode(), errorCode.getMessage()));
    }


    /**
     * エラー出力（追加メッセージ）
     */
    public static void logErrorMessage(ErrorCode errorCode, String message) {

        SdkErrorLogger.printLine(String.format("Verification SDK Error({%s}, {%s})", errorCode.getCode(), errorCode.formatMessage(message)));
        logTagged(SdkErrorLogger.errorTag, String.format("Verification SDK Error({%s}, {%s})", errorCode.getCode(), errorCode.formatMessage(message)));
    }


    /**
     * 情報出力
     *
     * @param message
     */
    public static void logInfo(String message) {

        logTagged(SdkErrorLogger.moduleTag, message);
    }


    /**
     * タグつきログ出力
     *
     * @param tag
     * @param message
     */
    private static void logTagged(String tag, String message) {

    }


    /**
     * 例外エラー出力
     *
     * @param ex
     */
    public static void logException(Throwable ex) {

        // A null Throwable is ignored.
        if (ex != null) {

            ex.printStackTrace();

            SdkErrorLogger.logTagged(SdkErrorLogger.errorTag, "Exception");
            SdkErrorLogger.logTagged(SdkErrorLogger.errorTag, "         .message    : " + ex.getMessage());

            int count = 1;
            for (StackTraceElement s : ex.getStackTrace()) {

                // count only flags the first frame: that frame gets the ".stackTrace :" label, and
                // later frames get blank padding of the same width so they line up.
                if (count == 1) {
                    logTagged(SdkErrorLogger.errorTag, "         .stackTrace : " + s);
                    count++;
                } else {
                    logTagged(SdkErrorLogger.errorTag, "                     : " + s);
                }
            }
        }
    }


    /**
     * 行出力
     *
     * @param message
     */
    private static void printLine(String message) {

        System.out.println(message);
    }
}
