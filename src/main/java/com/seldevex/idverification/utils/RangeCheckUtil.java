package com.seldevex.idverification.utils;

import java.math.BigDecimal;

/**
 * 範囲チェックユーティリティ
 */
public class RangeCheckUtil {

    /**
     * 範囲チェック
     * @param value
     * @param min
     * @param max
     * @return
     */
    public static boolean isOutOfRange(int value, int min, int max) {

        // 範囲外判定
        if (value < min) {
            return true;
        }
        // Both bounds are inclusive, so a value equal to min or max is in range. If min > max,
        // every value is out of range.
        if (max < value) {
            return true;
        }

        return false;
    }


    /**
     * 範囲チェック
     * @param value
     * @param min
     * @param max
     * @return
     */
    public static boolean isOutOfRange(long value, long min, long max) {

        // 範囲外判定
        if (value < min) {
            return true;
        }
        if (max < value) {
            return true;
        }

        return false;
    }


    /**
     * 範囲チェック
     * @param value
     * @param min
     * @param max
     * @return
     */
    public static boolean isOutOfRange(Double value, double min, double max) {

        // 範囲外判定
        if (value < min) {
            // A null value throws on unboxing. NaN fails both comparisons and so counts as in
            // range.
            return true;
        }
        if (max < value) {
            return true;
        }

        return false;
    }


    /**
     * 文字列長チェック
     */
    public static boolean isLengthMismatch(String str, int requiredLength) {

        // 入力チェック
        if (str == null) return true;

        // ここでチェック
        if (str.length() != requiredLength) {
            // length() counts UTF-16 units, so a surrogate pair counts as 2.
            return true;
        }

        return false;
    }


    /**
     * 範囲チェック
     */
    public static boolean isOutOfRange(BigDecimal value, BigDecimal min, BigDecimal max) {

        // compareTo ignores scale, so 1.0 and 1.00 are equal here; null arguments throw.
        if (value.compareTo(min) < 0) {
            return true;
        }
        if (max.compareTo(value) < 0) {
            return true;
        }

        return false;
    }
}
