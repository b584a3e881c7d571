/*
 * Draws a face guide overlay that fills the whole view with the configured background colour and
 * leaves a ring in the circle colour around a transparent circular hole at the centre. Until
 * setGuideViewType supplies a setting, only transparency is drawn. That call also builds the two
 * paints onDraw uses. The circle sizes follow the view's shorter side.
 */
package com.seldevex.idverification.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.seldevex.idverification.domain.entity.detection.param.LiveCheckGuideViewSetting;

/**
 * ガイド枠ビュー
 */
public class LiveCheckGuideView extends View {

    //// 画面要素
    private Paint circlePaint;
    private Paint clearPaint;

    // 枠表示設定
    private LiveCheckGuideViewSetting setting;


    /**
     * コンストラクタ
     *
     * @param context
     */
    public LiveCheckGuideView(Context context) {

        super(context);
    }


    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public LiveCheckGuideView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }


    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public LiveCheckGuideView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }


    /**
     * レイヤーの生成
     */
    private void initPaints() {

        // 円の描画レイヤー
        circlePaint = new Paint();
        // The setting must be non-null here, because its colour is read directly.
        circlePaint.setColor(setting.circleColor);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode wipes the covered pixels to transparent instead of painting over them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The offscreen hardware layer gives the CLEAR circle this view's own pixels to erase.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (setting == null) {
            // 透明属性
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        int w = getWidth();
        int h = getHeight();

        int min = (h < w) ? h : w;

        // 円
        int radius = min * 80 / 100;
        // Both values act as diameters and are halved when drawn; on 1080x1920, min is 1080,
        // radius 864 and overRadius 846, giving drawn radii 432 and 423 and a 9 px ring.
        int overRadius = radius * 98 / 100;

        // キャンバスの背景色
        canvas.drawColor(setting.backgroundColor);

        // 円の描画
        canvas.drawCircle(w / 2, h / 2, radius / 2, circlePaint);

        // 円の削除
        canvas.drawCircle(w / 2, h / 2, overRadius / 2, clearPaint);
    }


    /**
     * 円表示種類
     *
     * @param setting
     */
    public void setGuideViewType(LiveCheckGuideViewSetting setting) {

        this.setting = setting;

        this.initPaints();
    }
}
