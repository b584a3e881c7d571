package app.verification.result;

/**
 * SDK error codes. The constant E_AP0602_302 stands for the code string "E-AP0602-302": level
 * (E error, W warning, F fatal), function id and number. The code string is what the SDK hands to
 * the callbacks' onError, and the screens switch on it.
 */
public enum ErrorCode {

    /** Generic error, replaced by each API with its own code. */
    ERROR,

    // AP0101
    W_AP0101_202,
    W_AP0101_203,
    W_AP0101_204,
    W_AP0101_205,
    W_AP0101_206,
    W_AP0101_207,
    W_AP0101_208,
    W_AP0101_209,
    E_AP0101_500,
    F_AP0101_503,
    F_AP0101_505,
    F_AP0101_507,
    F_AP0101_508,
    F_AP0101_509,
    E_AP0101_510,
    F_AP0101_511,
    F_AP0101_512,
    W_AP0101_512,
    F_AP0101_513,
    F_AP0101_514,
    E_AP0101_515,
    F_AP0101_516,

    // AP0201
    W_AP0201_201,
    W_AP0201_204,
    W_AP0201_205,
    W_AP0201_206,
    W_AP0201_207,
    W_AP0201_208,
    W_AP0201_209,
    W_AP0201_210,
    W_AP0201_215,
    W_AP0201_216,
    W_AP0201_217,
    W_AP0201_218,
    W_AP0201_220,
    E_AP0201_500,
    E_AP0201_501,
    E_AP0201_502,
    F_AP0201_503,
    F_AP0201_504,
    F_AP0201_505,
    F_AP0201_506,
    F_AP0201_507,
    F_AP0201_508,
    F_AP0201_509,
    E_AP0201_510,
    W_AP0201_512,
    W_AP0201_514,
    W_AP0201_515,
    F_AP0201_516,
    E_AP0201_517,

    // AP0204
    W_AP0204_201,
    W_AP0204_203,
    W_AP0204_204,
    W_AP0204_206,
    W_AP0204_207,
    W_AP0204_208,
    W_AP0204_209,
    W_AP0204_210,
    W_AP0204_211,
    W_AP0204_212,
    W_AP0204_213,
    W_AP0204_214,
    W_AP0204_215,
    W_AP0204_216,
    W_AP0204_217,
    W_AP0204_218,
    E_AP0204_500,
    E_AP0204_501,
    E_AP0204_502,
    F_AP0204_503,
    F_AP0204_504,
    F_AP0204_505,
    F_AP0204_507,
    F_AP0204_508,
    F_AP0204_509,
    E_AP0204_510,
    W_AP0204_512,
    F_AP0204_513,
    W_AP0204_514,
    F_AP0204_516,

    // AP0401
    W_AP0401_200,
    W_AP0401_201,
    W_AP0401_202,
    F_AP0401_600,
    E_AP0401_999,

    // AP0601
    W_AP0601_202,
    E_AP0601_251,
    E_AP0601_252,
    W_AP0601_300,
    E_AP0601_301,
    E_AP0601_302,
    E_AP0601_303,
    F_AP0601_400,
    F_AP0601_401,
    E_AP0601_900,
    E_AP0601_999,

    // AP0602
    W_AP0602_202,
    W_AP0602_204,
    W_AP0602_205,
    W_AP0602_206,
    W_AP0602_207,
    E_AP0602_251,
    E_AP0602_252,
    E_AP0602_253,
    E_AP0602_254,
    E_AP0602_255,
    E_AP0602_256,
    E_AP0602_257,
    W_AP0602_300,
    E_AP0602_301,
    E_AP0602_302,
    E_AP0602_303,
    F_AP0602_400,
    F_AP0602_401,
    E_AP0602_900,
    E_AP0602_999,

    // AP0603
    W_AP0603_200,
    W_AP0603_201,
    W_AP0603_202,
    W_AP0603_203,
    W_AP0603_204,
    W_AP0603_205,
    W_AP0603_300,
    E_AP0603_301,
    E_AP0603_302,
    E_AP0603_303,
    F_AP0603_400,
    F_AP0603_401,
    E_AP0603_900,
    E_AP0603_999,

    // AP0604
    W_AP0604_200,
    W_AP0604_202,
    W_AP0604_203,
    W_AP0604_204,
    W_AP0604_205,
    W_AP0604_206,
    W_AP0604_207,
    W_AP0604_208,
    W_AP0604_209,
    W_AP0604_210,
    W_AP0604_211,
    W_AP0604_212,
    W_AP0604_213,
    W_AP0604_214,
    W_AP0604_215,
    W_AP0604_216,
    W_AP0604_217,
    W_AP0604_218,
    W_AP0604_219,
    W_AP0604_220,
    W_AP0604_221,
    W_AP0604_222,
    W_AP0604_223,
    W_AP0604_224,
    W_AP0604_225,
    W_AP0604_226,
    W_AP0604_227,
    W_AP0604_228,
    W_AP0604_229,
    W_AP0604_230,
    W_AP0604_231,
    W_AP0604_232,
    W_AP0604_233,
    W_AP0604_251,
    W_AP0604_300,
    E_AP0604_301,
    E_AP0604_302,
    E_AP0604_303,
    F_AP0604_400,
    F_AP0604_401,
    E_AP0604_900,
    E_AP0604_999,

    // AP0605
    W_AP0605_201,
    W_AP0605_202,
    W_AP0605_203,
    W_AP0605_300,
    E_AP0605_301,
    E_AP0605_302,
    E_AP0605_303,
    F_AP0605_400,
    F_AP0605_401,
    E_AP0605_900,
    E_AP0605_999,

    // AP0607
    W_AP0607_200,
    W_AP0607_201,
    W_AP0607_202,
    E_AP0607_251,
    E_AP0607_252,
    E_AP0607_253,
    W_AP0607_300,
    E_AP0607_301,
    E_AP0607_302,
    E_AP0607_303,
    F_AP0607_400,
    F_AP0607_401,
    F_AP0607_402,
    F_AP0607_403,
    F_AP0607_404,
    F_AP0607_405,
    E_AP0607_900,
    E_AP0607_999,

    // AP0609
    W_AP0609_201,
    E_AP0609_251,
    E_AP0609_252,
    W_AP0609_300,
    E_AP0609_301,
    E_AP0609_302,
    E_AP0609_303,
    F_AP0609_400,
    F_AP0609_401,
    E_AP0609_900,
    E_AP0609_999,

    // AP0610
    W_AP0610_200,
    W_AP0610_201,
    W_AP0610_202,
    W_AP0610_203,
    W_AP0610_204,
    W_AP0610_205,
    W_AP0610_206,
    W_AP0610_207,
    E_AP0610_251,
    E_AP0610_252,
    E_AP0610_253,
    E_AP0610_254,
    E_AP0610_255,
    E_AP0610_256,
    E_AP0610_257,
    E_AP0610_258,
    E_AP0610_259,
    E_AP0610_260,
    E_AP0610_261,
    E_AP0610_262,
    E_AP0610_263,
    E_AP0610_264,
    E_AP0610_265,
    E_AP0610_266,
    W_AP0610_300,
    E_AP0610_301,
    E_AP0610_302,
    E_AP0610_303,
    E_AP0610_304,
    F_AP0610_400,
    F_AP0610_401,
    E_AP0610_500,
    E_AP0610_501,
    E_AP0610_502,
    E_AP0610_900,
    E_AP0610_999,
    ;

    /**
     * Returns the function id, e.g. "AP0602" for E_AP0602_302 ("" for ERROR).
     */
    public String getName() {
        return this == ERROR ? "" : name().substring(2, 8);
    }

    /**
     * Returns the number, e.g. "302" for E_AP0602_302 ("" for ERROR).
     */
    public String getCode() {
        return this == ERROR ? "" : name().substring(9);
    }

    /**
     * Returns the code string, e.g. "E-AP0602-302" ("ERROR" for ERROR).
     */
    public String getCodeString() {
        return name().replace('_', '-');
    }

    /**
     * Returns the code string handed to onError; the same as getCodeString().
     */
    public String getMessage() {
        return getCodeString();
    }

    /**
     * Returns the code string followed by a detail in parentheses, e.g. "E-AP0602-303(404)".
     */
    public String formatMessage(String detail) {
        return getCodeString() + "(" + detail + ")";
    }

    /**
     * Maps a code string back to its constant. A detail suffix added by formatMessage is ignored.
     * Returns null for null or an unknown code.
     */
    public static ErrorCode fromCode(String code) {
        if (code == null) {
            return null;
        }
        int detail = code.indexOf('(');
        String name = (detail < 0 ? code : code.substring(0, detail)).replace('-', '_');
        for (ErrorCode errorCode : values()) {
            if (errorCode.name().equals(name)) {
                return errorCode;
            }
        }
        return null;
    }
}
