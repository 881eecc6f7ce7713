/*
 * Draws a text label on a gray rounded rectangle and sizes itself to the text bounds plus the
 * corner radius and padding on each side. onMeasure stores the text bounds in rect and onDraw
 * reuses them, so drawing depends on a prior measure.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class ScrollableButtonView extends View {

    Paint rectPaint, textPaint;
    String txt = null;
    int radius = 5;
    int padding = 4;
    Rect rect = null;

    public ScrollableButtonView(Context context, String text) {
        super(context);

        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setColor(Color.GRAY);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLUE);

        txt = text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        rect = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), rect);

        // The size comes from the text alone and replaces what super measured from the specs.
        // Example: bounds of 40 by 10 give 40+10+8 = 58 wide and 10+10+8 = 28 high.
        setMeasuredDimension(rect.width() + radius * 2 + padding * 2, rect.height() + radius * 2 + padding * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(padding, padding);
        canvas.drawRoundRect(new RectF(0, 0, rect.width() + radius * 2, rect.height() + radius * 2), radius, radius, rectPaint);
        // Text is drawn with its baseline at y 0, so this shift places the glyphs inside the
        // rectangle, inset by radius.
        canvas.translate(radius, radius + rect.height());
        canvas.drawText(txt, 0, 0, textPaint);
    }
}
