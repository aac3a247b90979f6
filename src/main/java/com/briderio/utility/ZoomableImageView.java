package com.briderio.utility;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose picture starts fitted and centred, and can be zoomed by pinching (1 to 4 times
 * the fitted size), zoomed in or back by a double tap, and moved by dragging while zoomed. The
 * picture is kept centred when smaller than the view and never leaves a gap at an edge otherwise.
 */
public class ZoomableImageView extends AppCompatImageView {
   private static final float MAX_ZOOM = 4f;
   private static final float DOUBLE_TAP_ZOOM = 2.5f;
   private final Matrix imageMatrix = new Matrix();
   private final ScaleGestureDetector scaleDetector;
   private final GestureDetector gestureDetector;
   /** Zoom relative to the fitted size; 1 is fitted. */
   private float zoom = 1f;

   public ZoomableImageView(Context context) {
      this(context, null);
   }

   public ZoomableImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setScaleType(ScaleType.MATRIX);
      scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
         @Override
         public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
         }
      });
      gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
         @Override
         public boolean onDoubleTap(MotionEvent e) {
            zoomBy(zoom > 1f ? 1f / zoom : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            return true;
         }

         @Override
         public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            imageMatrix.postTranslate(-distanceX, -distanceY);
            keepInView();
            return true;
         }
      });
   }

   @Override
   public void setImageDrawable(Drawable drawable) {
      super.setImageDrawable(drawable);
      fitImage();
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      fitImage();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      scaleDetector.onTouchEvent(event);
      if (!scaleDetector.isInProgress()) {
         gestureDetector.onTouchEvent(event);
      }
      return true;
   }

   /** Shows the whole picture centred at the largest size that fits, and resets the zoom. */
   private void fitImage() {
      Drawable drawable = getDrawable();
      // The constructor of ImageView may set a drawable before the fields here exist.
      if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
            || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
         return;
      }
      float dw = drawable.getIntrinsicWidth();
      float dh = drawable.getIntrinsicHeight();
      float fit = Math.min(getWidth() / dw, getHeight() / dh);
      imageMatrix.setScale(fit, fit);
      imageMatrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
      zoom = 1f;
      setImageMatrix(imageMatrix);
   }

   /** Multiplies the zoom by factor around (x, y), held between 1 and MAX_ZOOM. */
   private void zoomBy(float factor, float x, float y) {
      float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
      factor = target / zoom;
      zoom = target;
      imageMatrix.postScale(factor, factor, x, y);
      keepInView();
   }

   private void keepInView() {
      Drawable drawable = getDrawable();
      if (drawable == null) {
         return;
      }
      RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      imageMatrix.mapRect(bounds);
      imageMatrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
      setImageMatrix(imageMatrix);
   }

   /** The move along one axis that centres a picture smaller than the view, or closes a gap. */
   private static float shift(float start, float end, float size) {
      if (end - start <= size) {
         return (size - (end - start)) / 2f - start;
      }
      if (start > 0) {
         return -start;
      }
      return end < size ? size - end : 0f;
   }
}
