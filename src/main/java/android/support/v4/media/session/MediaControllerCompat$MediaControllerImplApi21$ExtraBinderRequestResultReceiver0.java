package android.support.v4.media.session;

/**
 * Constant holder shared by the app's code (it is not a media-session class; the name is just
 * what the callers import). Each value was worked out from how its callers use it: a View
 * visibility, a Gravity, an API level, a request code, a length, an error/result code, an array
 * index and so on. The OkaoLiveCheckEngine init failures return A, F, C, S, N, I, T, R, D, J, P,
 * K, Q, B, Y, H, L, a, W, j, O, U, M in order after the literal codes 6 and 7, so these are 8..30.
 *
 * {@link #a()} does nothing; callers invoke it from static initializers and it is kept only so
 * they compile unchanged.
 */
public class MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0 {

    /** View.GONE; HtmlReaderProdPageController action 8 (exe-create); okao init code 8. */
    public static int A = 8;
    /** Build.VERSION_CODES.LOLLIPOP; Gravity RIGHT|CENTER_VERTICAL; request code; okao code 21. */
    public static int B = 21;
    /** Lengths/padding/request code 10; okao code 10. */
    public static int C = 10;
    /** AES-128 key bytes; NET_CAPABILITY_VALIDATED; Gravity.CENTER_VERTICAL; okao code 16. */
    public static int D = 16;
    /** AES key size / hex key and IV split length (32 hex chars = 16 bytes). */
    public static int E = 32;
    /** App id length 9; action 9 (exe-complete); substring index; okao code 9. */
    public static int F = 9;
    /** OCR network / SOAP parse error code (distinct from 8192 and the native codes). */
    public static int G = 4096;
    /** Combined passport name limit; colour component; okao code 23. */
    public static int H = 23;
    /** Build.VERSION_CODES.HONEYCOMB_MR2 (getSize); max length; colour; okao code 13. */
    public static int I = 13;
    /** Build.VERSION_CODES.JELLY_BEAN_MR1 (getRealSize); Gravity.CENTER; OCR code 0x11; okao 17. */
    public static int J = 17;
    /** okao init code 19. */
    public static int K = 19;
    /** Build.VERSION_CODES.N (Map.getOrDefault); max length; okao code 24. */
    public static int L = 24;
    /** Build.VERSION_CODES.R (getDisplay, getInsetsController); margin; timeout max; okao 30. */
    public static int M = 30;
    /** FacePartsDetection.PT_POINT_KIND_MAX; licence number length 12; okao code 12. */
    public static int N = 12;
    /** Position tolerance percent; okao code 28. */
    public static int O = 28;
    /** Max length 18; okao code 18. */
    public static int P = 18;
    /** Request code; max length; frame/AE counts; padding 20; okao code 20. */
    public static int Q = 20;
    /** Max length 15; size of the 15-entry interleave arrays; okao code 15. */
    public static int R = 15;
    /** Mobile phone length 11; request code; okao code 11. */
    public static int S = 11;
    /** Max card name length 14; okao code 14. */
    public static int T = 14;
    /** Build.VERSION_CODES.Q (NetworkCapabilities path); okao code 29. */
    public static int U = 29;
    /** Validator.checkLength result "too long" (distinct from 1 and Z). */
    public static int V = 82;
    /** Side margin 26; okao code 26. */
    public static int W = 26;
    /** Account length 40 (13 blocks of 3 plus 1 in buildCheckedDate). */
    public static int X = 40;
    /** Length 22; okao code 22. */
    public static int Y = 22;
    /** Validator.checkLength result "too short/empty"; the code compares it with literal 81. */
    public static int Z = 81;

    /** okao init code 25. */
    public static int a = 25;
    /** ImageFormat.YUV_420_888. */
    public static int d = 35;
    /** '0' (48): third digit of a mobile number (070/080/090). */
    public static int e = 48;
    /** Token / user id length 64; e-mail local part max. */
    public static int g = 64;
    /** okao init code 27. */
    public static int j = 27;
    /** Index of the second format argument. */
    public static int l = 1;
    /** Imgproc.COLOR_RGBA2RGB; StepCounter target 1; 1 dp margin. */
    public static int n = 1;
    /** Licence key length; background alpha (0..255). */
    public static int p = 128;
    /** Minimum face-part confidence; top margin in dp. */
    public static int q = 50;
    /** Value length 36 (sum of the interleave counts in AuthTask.buildCheckedDate). */
    public static int s = 36;
    /** JPEG quality / percent divisor / score max / request code 100. */
    public static int t = 100;
    /** Max length of the city-later kana field. */
    public static int y = 60;
    /** Max length of the workplace name field. */
    public static int z = 50;

    /** Does nothing. */
    public static void a() {
    }
}
