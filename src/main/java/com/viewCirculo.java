package com;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown as a circle of one colour, under its image; setColorid also tints the image
 * with that colour.
 */
public class viewCirculo extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public viewCirculo(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0);
    }

    /**
     * Takes a colour resource id (Remedio.getColorid()) or an already resolved colour
     * (ContextCompat.getColor): a value that names no resource is the colour itself.
     */
    public void setColorid(int colorid) {
        int cor;
        try {
            cor = ContextCompat.getColor(getContext(), colorid);
        } catch (Resources.NotFoundException e) {
            cor = colorid;
        }
        paint.setColor(cor);
        setColorFilter(cor, PorterDuff.Mode.MULTIPLY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float raio = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, raio, paint);
        super.onDraw(canvas);
    }
}
