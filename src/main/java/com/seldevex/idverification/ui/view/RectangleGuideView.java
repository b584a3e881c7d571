/*
 * Draws a card capture overlay made of several layers. A background colour is painted first, with
 * the guide polygon cut out transparent and outlined. On top come an optional dashed polygon, a
 * contour polygon, a card bitmap that fades away, and an underline along the guide's
 * third-to-fourth point edge, coloured by status. setGuideViewType must run before setGuidePoints
 * or setCardImage, because it stores the setting and builds every paint. A main-looper Handler
 * drives two timers that share fields with onDraw: contour updates are throttled by a 200 ms
 * window, and the card image fades by 10 alpha every 100 ms, starting 1 s after it is set.
 */
package com.seldevex.idverification.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.seldevex.idverification.domain.entity.detection.param.RectangleGuideViewSetting;

public class RectangleGuideView extends View {

    //// 定数
    // 16:9 横
    private static final double RATIO_HORIZONTAL = 16.0 / 9;
    // 9:16 縦
    private static final double RATIO_VERTICAL = 9.0 / 16;


    //// 画面要素
    // ペイントオブジェクト
    private Paint clearPaint;
    private Paint guidePaint;
    private Paint dashPaint;
    private Paint contourPaint;
    private Paint underLineOkPaint;
    private Paint underLineNgPaint;
    private Paint imagePaint;

    // ポイント
    private Point[] guidePoints;
    private Point[] dashPoints;
    private Point[] contourPoints;

    // 描画関連
    private Path path;
    private Bitmap cardImage;
    private Rect cardRect;

    // ステータス
    private RectangleGuideViewSetting setting;
    /**
     * True selects the OK underline paint and false the NG one; setUnderLineVisible resets it to
     * false.
     */
    private boolean underLineStatus = false;
    private boolean underLineVisible = false;

    // ハンドラ
    private Handler handler = new Handler(Looper.getMainLooper());

    // 輪郭線の描画間隔
    private boolean contourAllowed = true;

    // フェードアウトの状態管理
    private int fadeAlpha;
    /**
     * Once true, onDraw skips the card image until setGuidePoints clears it again.
     */
    private boolean fadeFinished = false;

    // 輪郭線描画間隔リセット
    private Runnable resetContourRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 200 ms after each accepted contour update and reopens the window in which a
            // null may clear the contour.
            contourAllowed = true;
        }
    };

    // 透明度を徐々に減少させる Runnable
    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // When alpha has already reached 0, the loop ends without re-posting and the image
            // stays hidden. Starting at 255, this happens on the 27th run, 3.6 s after
            // setCardImage.
            if (fadeAlpha <= 0) {
                fadeFinished = true;
                return;
            }

            fadeAlpha -= 10; // 透明度を10ずつ減らす
            // The clamp is needed because a start value that is not a multiple of 10 would
            // otherwise go negative, outside Paint's 0 to 255 alpha range.
            if (fadeAlpha < 0) {
                fadeAlpha = 0;
            }
            // imagePaint is used only for the card bitmap, so this changes only its opacity.
            imagePaint.setAlpha(fadeAlpha);
            invalidate(); // ビューを再描画

            // 100ms後に次の透明度変化を実行
            handler.postDelayed(fadeRunnable, 100);
        }
    };


    /**
     * コンストラクタ
     *
     * @param context
     */
    public RectangleGuideView(Context context) {

        super(context);
    }


    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public RectangleGuideView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }


    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public RectangleGuideView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }


    /**
     * レイヤーの生成
     */
    private void initPaints() {

        guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.STROKE);
        // The guide outline is a 3 px stroke; the contour and dashed outlines take their width
        // from the setting.
        guidePaint.setStrokeWidth(3);
        guidePaint.setColor(setting.guideColor);

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);    //クリアレイヤー用
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(setting.contourLine);
        // Dashes are 10 px on and 10 px off, starting at phase 0.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        dashPaint.setColor(setting.pictureColor);

        contourPaint = new Paint();
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(setting.contourLine);
        contourPaint.setColor(setting.contourColor);

        underLineOkPaint = new Paint();
        underLineOkPaint.setStyle(Paint.Style.STROKE);
        underLineOkPaint.setStrokeWidth(16);
        underLineOkPaint.setColor(setting.underLineOkColor);

        underLineNgPaint = new Paint();
        underLineNgPaint.setStyle(Paint.Style.STROKE);
        underLineNgPaint.setStrokeWidth(16);
        underLineNgPaint.setColor(setting.underLineNgColor);

        imagePaint = new Paint();
        // Card image opacity starts at the setting's default alpha.
        imagePaint.setAlpha(setting.defaultImageAlpha);
    }


    /**
     * パスの描画
     *
     * @param canvas
     * @param points
     * @param paint
     */
    private void drawPolygon(Canvas canvas, Point[] points, Paint paint) {

        // One Path is reused for every polygon and reset between them, so onDraw allocates none
        // after the first.
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }

        // The first point starts the outline, each later point adds an edge, and close joins the
        // last point back to the first; an empty array draws nothing.
        for (int i = 0; i < points.length; i++) {
            if (i == 0) {
                path.moveTo(points[i].x, points[i].y);
            } else {
                path.lineTo(points[i].x, points[i].y);
            }
        }

        path.close();

        canvas.drawPath(path, paint);
    }


    /**
     * 枠線座標変更のセット
     *
     * @param guidePoints
     * @param contourPoints
     * @param dashPoints
     */
    public void setGuidePoints(Point[] guidePoints, Point[] contourPoints, Point[] dashPoints) {

        // This reads the setting, so setGuideViewType must come first. Each new guide also resets
        // the fade state, so onDraw draws the card image again.
        this.fadeAlpha = this.setting.defaultImageAlpha;
        this.fadeFinished = false;
        this.guidePoints = guidePoints;
        this.dashPoints = dashPoints;

        this.invalidate();
    }


    /**
     * 書き込み
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (setting == null) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        // The background is painted first so the guide polygon below can erase its interior back
        // to transparent before the outline goes on top.
        canvas.drawColor(setting.backGroundColor);

        // 枠線表示
        if (guidePoints != null) {
            this.drawPolygon(canvas, guidePoints, clearPaint);
            this.drawPolygon(canvas, guidePoints, guidePaint);
        }

        // カード写真描画
        if (dashPoints != null) {
            this.drawPolygon(canvas, dashPoints, dashPaint);
        }

        // 輪郭線
        if (contourPoints != null) {
            this.drawPolygon(canvas, contourPoints, contourPaint);
        }

        // カード画像
        if (cardImage != null && cardRect != null && !fadeFinished) {
            // Using cardRect as both source and destination draws the whole bitmap at its own
            // pixel size from the view's top-left corner.
            canvas.drawBitmap(cardImage, cardRect, cardRect, imagePaint);
        }

        // ガイド枠の下線
        if (underLineVisible) {
            if (guidePoints != null) {
                if (underLineStatus) {
                    // The underline runs from guidePoints[2] to guidePoints[3], so the guide needs
                    // at least four points.
                    canvas.drawLine(guidePoints[2].x, guidePoints[2].y, guidePoints[3].x, guidePoints[3].y, underLineOkPaint);
                } else {
                    canvas.drawLine(guidePoints[2].x, guidePoints[2].y, guidePoints[3].x, guidePoints[3].y, underLineNgPaint);
                }
            }
        }
    }


    /**
     * 横（16:9）または縦（9:16）の比率でサイズを決定します
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        boolean isVertical = false;
        if (width > height) {
            isVertical = true;
        }

        // 比率
        double ratio = (double) width / height;
        double viewRatio;
        if (isVertical) {
            // 横向き (16 : 9)
            viewRatio = RATIO_HORIZONTAL;
        } else {
            // 縦向き (9 : 16)
            viewRatio = RATIO_VERTICAL;
        }

        int w = width;
        int h = height;

        // This is the same fit as CustomTextureView: 1000x500 yields 888x500, and 500x1000 yields
        // 500x888.
        if (viewRatio > ratio) {
            h = (int) (width / viewRatio);
        } else {
            w = (int) (height * viewRatio);
        }

        setMeasuredDimension(w, h);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.getMode(widthMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.getMode(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 画像のセット
     */
    public void setCardImage(Bitmap image) {

        this.cardImage = image;
        // The image must be non-null; the rect covers its full size.
        this.cardRect = new Rect(0, 0, this.cardImage.getWidth(), this.cardImage.getHeight());
        // The fade starts 1 s later. Each call posts another chain, and chains running together
        // lower the alpha faster.
        this.handler.postDelayed(fadeRunnable, 1L * 1000);
    }


    /**
     * 輪郭線をセットします
     *
     * @param contourPoints
     */
    public void setContourPoints(Point[] contourPoints) {

        // 輪郭線（エッジ）の座標をセットします
        // 描画間隔中は null による消去を行わない
        if (!this.contourAllowed && contourPoints == null) {
            // A non-null update is always accepted and restarts the 200 ms window. Only a null
            // that arrives inside the window is dropped, so the last outline is kept.
            return;
        }

        this.contourAllowed = false;
        this.contourPoints = contourPoints;
        this.invalidate();

        this.handler.postDelayed(this.resetContourRunnable, 200L);
    }


    /**
     * レイヤーの構築
     *
     * @param setting
     */
    public void setGuideViewType(RectangleGuideViewSetting setting) {

        this.setting = setting;

        this.initPaints();
    }


    /**
     * ガイド枠の下線[ON/OFF]を設定します
     *
     * @param visible
     */
    public void setUnderLineVisible(boolean visible) {

        this.underLineVisible = visible;
        // Each visibility change resets the underline colour to the NG state.
        this.underLineStatus = false;
        this.invalidate();
    }


    /**
     * ガイド枠の下線の色を設定します
     *
     * @param status
     */
    public void setUnderLineStatus(boolean status) {

        // There is no invalidate here, so the new colour appears on the next redraw.
        this.underLineStatus = status;
    }
}
