/*
 * Fills a rectangle borderHeight pixels tall across the full width of the bounds at their bottom
 * edge, in borderColor. With a height of 0 or less, nothing is drawn. Alpha and color filter calls
 * are ignored.
 */
package app.reader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a solid strip of the given height along the bottom edge of its bounds.
 */
public final class BottomBorderDrawable extends Drawable
{
  public int borderHeight = 0;
  public int borderColor = Color.BLACK;
  public final Paint paint = new Paint();
  public Rect bounds = new Rect();
  public final Path path = new Path();

  @Override
  public void draw(Canvas canvas)
  {
    bounds = copyBounds();
    final Rect halfBounds = copyBounds();
    halfBounds.left = halfBounds.left;
    halfBounds.right = halfBounds.right;
    halfBounds.top = halfBounds.top;
    halfBounds.bottom -= borderHeight;
    setBounds(halfBounds);
    setBounds(bounds);
    paint.setPathEffect(null);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(0f);

    canvas.save();
    final Path path = this.path;
    // For bounds with left 0, right 100 and bottom 40, a height of 2 fills x 0 to 100 between y 38
    // and 40.
    if (borderHeight > 0)
    {
      path.reset();
      paint.setColor(borderColor);
      path.moveTo(bounds.left, bounds.bottom);
      path.lineTo(bounds.left, bounds.bottom - borderHeight);
      path.lineTo(bounds.right, bounds.bottom - borderHeight);
      path.lineTo(bounds.right, bounds.bottom);
      path.close();
      canvas.drawPath(path, paint);
    }
    canvas.restore();
  }

  @Override
  public void setAlpha(int alpha)
  {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter)
  {
  }

  @Override
  public int getOpacity()
  {
    // The format reported stays the same whatever borderColor is.
    return PixelFormat.TRANSPARENT;
  }

}
