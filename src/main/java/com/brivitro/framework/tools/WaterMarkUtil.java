/*
 * Builds a tiled watermark background for a View: the given text and a fixed second text are drawn
 * tilted into a small two-row bitmap, which a BitmapDrawable repeats in both directions. Each call
 * measures both texts and sizes the bitmap from those widths plus the padding fields. It then
 * draws four labels and sets the drawable as the view's background.
 */
package com.brivitro.framework.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.View;

/**
 * 添加水印
 */
public class WaterMarkUtil {

    /**
     * Horizontal gap in pixels between the two labels of a row; right adds spare width at the
     * row's end, and top adds spare height above each row.
     */
    private final int offset = 80;
    private final int right = 160;// 距离右边距离
    private final int top = 100;// 距离顶部
    private float rotate = 20;// 水印角度
    private final int textSize = 14;// 设置文字大小
    private int textLength;// 文字长度总的像素
    private String defaultText = "ZTO";
    private int defaultTextWidthPx;
    private int defaultTextHeightPx;
    private int textPx;

    public WaterMarkUtil() {

    }

    /**
     * Uses a white background. Any exception while drawing is printed, and the view keeps its old
     * background.
     */
    public void addWaterMark(View view, String text) {
        try {
            view.setBackground(drawWaterMark(view.getContext(), text, Color.WHITE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addWaterMark(View view, String text, int color) {
        try {
            view.setBackground(drawWaterMark(view.getContext(), text, color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BitmapDrawable drawWaterMark(Context context, String content, int color) {
        // 定义paint
        TextPaint measurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        measurePaint.density = context.getResources().getDisplayMetrics().density;
        textPx = ConvertUtil.dp2px(context, textSize);
        // 设置字体大小
        measurePaint.setTextSize(textPx);
        textLength = (int) measurePaint.measureText(content);
        int defaultTextMeasurementWidth = (int) measurePaint.measureText(defaultText);
        // The fixed text is measured only on this instance's first call; later calls reuse these
        // sizes even if the density has changed.
        if (defaultTextWidthPx == 0) {
            defaultTextWidthPx = measurementWidth(defaultTextMeasurementWidth);
            defaultTextHeightPx = measurementHigth(defaultTextMeasurementWidth);
        }
        int width = measurementWidth(textLength);
        int hight = measurementHigth(textLength);
        // The width holds one label of each text, their gap and the padding; the height holds two
        // rows. With textPx 42, top 100 and a tilt height of 32, the height is (42+32+100)*2 =
        // 348.
        Bitmap marBitmap = Bitmap.createBitmap(width + defaultTextWidthPx + textPx * 2 + offset + right, (textPx + hight + top) * 2, Bitmap.Config.ARGB_8888);//设置成长方形的大小
        Canvas canvas = new Canvas(marBitmap);
        canvas.drawColor(color);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);// 创建画笔
        textPaint.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.parseColor("#FFEDEDED"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);// 消除锯齿
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSkewX(0);
        textPaint.setTextSize(textPx);

        // 第一个
        canvas.translate(textPx, textPx + hight + top);
        // Each label is drawn with the canvas turned by -rotate and then turned back, so the next
        // translate moves along straight axes; the second row swaps the order of the two texts.
        canvas.rotate(-rotate);// 图片水印的角度
        canvas.drawText(content, 0, 0, textPaint);
        canvas.rotate(rotate);
        canvas.translate(width + offset + textPx, 0);
        canvas.rotate(-rotate);// 图片水印的角度
        canvas.drawText(defaultText, 0, 0, textPaint);
        canvas.rotate(rotate);
        canvas.translate(-(width + offset + textPx), hight + top + textPx);
        canvas.rotate(-rotate);// 图片水印的角度
        canvas.drawText(defaultText, 0, 0, textPaint);
        canvas.rotate(rotate);
        canvas.translate(defaultTextWidthPx + offset + textPx, 0);
        canvas.rotate(-rotate);// 图片水印的角度
        canvas.drawText(content, 0, 0, textPaint);

        canvas.save();
        canvas.restore();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), marBitmap);
        // Repeating on both axes lets the small bitmap cover a view of any size.
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bitmapDrawable.setDither(true);
        return bitmapDrawable;
    }

    /**
     * The remainder is dropped before the root is taken: for 100 px the width is ceil(sqrt(9000))
     * = 95 and the height below is ceil(sqrt(1000)) = 32. These are close to cos and sin of 20
     * degrees times the length, and they do not follow the rotate field.
     */
    private int measurementWidth(int length) {
        return ceilInt(Math.sqrt(length * length / 10 * 9));
    }

    private int measurementHigth(int length) {
        return ceilInt(Math.sqrt(length * length / 10));
    }

    private int ceilInt(double value) {
        return (int) Math.ceil(value);
    }

}
