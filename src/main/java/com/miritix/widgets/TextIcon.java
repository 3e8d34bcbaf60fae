/*
 * Draws a placeholder bitmap when Picasso reports a failed load. onError takes its size from the
 * set values or the view, fills it with the background colour, centres bold white text sized from
 * the shorter side, and sets the result on the target; onSuccess does nothing, so a loaded image
 * stays. getText and getBgColor are public and not final, so a subclass can change what is drawn.
 * A new bitmap is made on every error.
 */
package com.miritix.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.miritix.Units;
import com.squareup.picasso.Callback;

/**
 * Picasso callback that, when an image fails to load, puts a square of getBgColor() with
 * getText() written in its middle into the target ImageView instead.
 */
public class TextIcon implements Callback {
	private View target;
	private String text;
	private int width = -1;
	private int height = -1;

	public TextIcon(View target, String text) {
		this.target = target;
		this.text = text;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getText() {
		return text;
	}

	public int getBgColor() {
		return Color.GRAY;
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError() {
		if (!(target instanceof ImageView)) return;
		// the set size, else the view's own, else 48dp
		int w = width > 0 ? width : target.getWidth() > 0 ? target.getWidth() : Units.dp(48);
		int h = height > 0 ? height : target.getHeight() > 0 ? target.getHeight() : Units.dp(48);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(getBgColor());
		String t = getText();
		if (t != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setFakeBoldText(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(Math.min(w, h) * 0.4f);
			// baseline that centres the text vertically
			float y = h / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(t, w / 2f, y, paint);
		}
		((ImageView) target).setImageBitmap(bmp);
	}
}
