/*
 * Draws a circular indicator: a grey full ring, a blue arc, and centred text. The arc either
 * sweeps by progress from the top or, while spinning, is a fixed 90-unit arc that moves on each
 * frame. Each setter stores its value and calls invalidate so the next onDraw shows it. Spinning
 * keeps itself animated by asking for another frame from inside onDraw until stopSpinning clears
 * the flag.
 */
package com.valsalix.fivetwelvegbrambooster.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc of progress (360 units make the full ring) and a text at its centre. While
 * spinning, a short arc turns round the ring instead.
 */
public class ProgressWheel extends View 
{
	/**
	 * Length of the spinning arc and how far it moves each frame; at 8 per frame one full turn
	 * takes 45 frames.
	 */
	private static final int SPIN_ARC = 90;
	private static final int SPIN_STEP = 8;

	private final Paint rimPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds    = new RectF();

	private int     progress = 0;
	private int     spinAngle = 0;
	private String  text     = "";
	private boolean spinning = false;

	public ProgressWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Stroke widths and text size are given in dp and scaled by the density, so 16 becomes 32
		// px at density 2.
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(16 * density);
		rimPaint.setColor(0xFFDDDDDD);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(16 * density);
		barPaint.setColor(0xFF33B5E5);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(32 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
		invalidate();
	}

	public void setText(String text)
	{
		this.text = text;
		invalidate();
	}

	public void spin()
	{
		spinning = true;
		invalidate();
	}

	public void stopSpinning()
	{
		spinning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float inset = rimPaint.getStrokeWidth();
		// The oval is inset by a whole stroke width on each side, so the stroke, which is centred
		// on the oval's outline, stays inside the view.
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning)
		{
			// Modulo 360 keeps the angle in 0 to 352, so 352 plus 8 wraps to 0. The -90 start puts
			// angle 0 at the top, like the progress arc.
			spinAngle = (spinAngle + SPIN_STEP) % 360;
			canvas.drawArc(bounds, spinAngle - 90, SPIN_ARC, false, barPaint);
			postInvalidateOnAnimation();
		}
		else
		{
			// The sweep equals progress, so 133 draws a little over a third of the ring clockwise
			// from the top.
			canvas.drawArc(bounds, -90, progress, false, barPaint);
		}
		// Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the glyphs' middle sits at the view's centre.
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
	}
}
