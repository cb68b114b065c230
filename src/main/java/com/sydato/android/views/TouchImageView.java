package com.sydato.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view that pans and pinch-zooms its drawable by editing one Matrix and applying it with
 * setImageMatrix. The fit-to-parent scale is the lower bound, and reaching it refits the image.
 */
public class TouchImageView extends ImageView {

  protected Matrix matrix = new Matrix();

  Matrix savedMatrix = new Matrix();

  protected int width;
  protected int height;

  protected boolean vertical = false;

  static final int NONE = 0;
  static final int DRAG = 1;
  static final int ZOOM = 2;
  int mode = NONE;

  /**
   * Pointer position at the last move. Each drag step translates by the distance from here.
   */
  PointF start = new PointF();
  PointF mid = new PointF();
  /**
   * Finger spacing at the last applied scale step. Each pinch step scales by the ratio to it.
   */
  float oldDist = 1f;

  // Max zoom allowed to be done by the user
  protected int MAX_ZOOM = 3;

  protected float ZOOM_STEP = 1.5f;

  protected float ZOOM_OUT_STEP = 0.75f;

  private View parent;

  /**
   * Minimum zoom scale allowed by the user. Initially set to the scale causing
   * the image to fit within the width/height of the view. Zooming out below
   * this level will result in resetImage() being called. This field is populated
   * via resetImage().
   * 
   */
  private float mMinZoomScale = 1.0f;

  /**
   * TouchImageView constructor. Performs some initial setup.
   * 
   * @param context
   *        The current context.
   */
  public TouchImageView(final Context context) {
    super(context);
    this.init();
  }

  /**
   * TouchImageView constructor. Performs some initial setup.
   * 
   * @param context
   *        The current context.
   * @param attrs
   *        The attribute set used for the inflation of this view.
   */
  public TouchImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.init();
  }

  /**
   * Basic setup performed on construction of the view.
   */
  private void init() {
    // The MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix instead
    // of its own fit.
    this.setScaleType(ScaleType.MATRIX);
  }

  /**
   * Set the parent View object. This is required when this class is created
   * programatically, rather than through the normal Activity flow.
   * 
   * @param flipper
   *        The hosting ViewFlipper for this view.
   */
  public void setParent(final View flipper) {
    // Must be set before resetImage, zoom or a drag runs, since they read the parent's drawing
    // rect for their bounds.
    this.parent = flipper;
  }

  /**
   * Called on touch events on the screen. Handles panning and zooming
   * (via pinch) gestures on the TouchImageView.
   * 
   * @see android.view.View#onTouchEvent(android.view.MotionEvent)
   */
  // TODO: Refactor this huge method into smaller meaningful parts.
  public boolean onTouchedEvent(final MotionEvent event) {
    // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever finger
    // changed.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        this.savedMatrix.set(this.matrix);
        this.start.set(event.getX(), event.getY());
        this.mode = DRAG;
        break;
      // Lifting any finger ends the gesture and clamps the image back into the view.
      case MotionEvent.ACTION_UP:
        this.moveImage();
        break;
      case MotionEvent.ACTION_POINTER_UP:
        this.moveImage();
        break;
      case MotionEvent.ACTION_MOVE:
        if (this.mode == DRAG) {
          final float[] f = new float[9];
          this.matrix.getValues(f);

          final float hscale = f[Matrix.MSCALE_Y];

          final Rect rect = new Rect();
          // Vertical drag bounds come from the parent's height, read again on every move.
          this.parent.getDrawingRect(rect);
          this.height = rect.bottom;

          float h = this.getDrawable().getIntrinsicHeight();
          h = h * hscale;

          // When the scaled image is no taller than the parent, only horizontal movement is
          // applied.
          if (h <= this.height) {
            this.matrix.postTranslate(event.getX() - this.start.x, 0);
          } else {
            this.matrix.postTranslate(event.getX() - this.start.x, event.getY() - this.start.y);
          }

          // postTranslate accumulates, so the start point follows the finger to keep each step
          // incremental.
          this.start.set(event.getX(), event.getY());
        } else if (this.mode == ZOOM) {
          final float newDist = this.spacing(event);
          // A spacing of 10 px or less is ignored, which avoids dividing by a near-zero distance.
          if (newDist > 10f) {
            // Ratio to the previous spacing, e.g. fingers moving from 200 to 220 px apart scale by
            // 1.1.
            final float scale = newDist / this.oldDist;

            final float[] mValues = new float[9];
            this.matrix.getValues(mValues);
            final float newScale = mValues[Matrix.MSCALE_X] * scale;

            // A step that would reach MAX_ZOOM is dropped and oldDist is kept, so the next step is
            // measured from the last applied spacing.
            if (newScale < this.MAX_ZOOM) {

              Log.v("Guidebook", "Zooming -- Scale: " + mValues[Matrix.MSCALE_X]);

              this.matrix.postScale(scale, scale, this.mid.x, this.mid.y);
              this.oldDist = this.spacing(event);
              this.midPoint(this.mid, event);
            }
          }
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // Only entered with two or more pointers, which spacing and midPoint both read.
        this.oldDist = this.spacing(event);
        if (this.oldDist > 10f) {
          this.savedMatrix.set(this.matrix);
          this.midPoint(this.mid, event);
          this.mode = ZOOM;
        }
        break;
    }

    // Applied after every action. Returning true keeps the rest of the gesture coming here.
    this.setImageMatrix(this.matrix);
    return true;
  }

  /**
   * Performed on an ACTION_UP or an ACTION_POINTER_UP. Ensures that the
   * user can't pan the image off-screen.
   * 
   */
  private void moveImage() {
    this.mode = NONE;
    final float[] values = new float[9];
    this.matrix.getValues(values);

    // At or below the fit scale the image is refitted and centered instead of clamped.
    if (values[Matrix.MSCALE_X] <= this.mMinZoomScale) {
      this.resetImage();
    } else {
      final Rect rect = new Rect();
      this.getDrawingRect(rect);
      // The view origin mapped through the matrix. This equals the image's top-left corner when
      // the view is not scrolled.
      final float[] point = { rect.left, rect.top };
      final float[] topleft = new float[2];
      this.matrix.mapPoints(topleft, point);

      point[0] = this.getDrawable().getIntrinsicWidth();
      point[1] = this.getDrawable().getIntrinsicHeight();
      final float[] bottomright = new float[2];
      this.matrix.mapPoints(bottomright, point);

      // If the left edge is inside the view while the right side overflows, the left edge moves to
      // x = 0.
      if (topleft[0] > rect.left && bottomright[0] > rect.right) {
        this.matrix.postTranslate(-topleft[0], 0);
      } else if (bottomright[0] < rect.right && topleft[0] < rect.left) {
        this.matrix.postTranslate(rect.right - bottomright[0], 0);
      }

      // An image shorter than the view is centered vertically. For example, an image spanning y
      // 100..500 in an 800 px view moves down 400 - 300 = 100.
      if (bottomright[1] - topleft[1] < rect.bottom) {
        final float mid1 = (bottomright[1] + topleft[1]) / 2;
        final float mid2 = (rect.bottom + rect.top) / 2;
        final float transY = mid2 - mid1;
        this.matrix.postTranslate(0, transY);
      } else if (bottomright[1] > rect.bottom && topleft[1] > rect.top) {
        this.matrix.postTranslate(0, -topleft[1]);
      } else if (bottomright[1] < rect.bottom && topleft[1] < rect.top) {
        this.matrix.postTranslate(0, rect.bottom - bottomright[1]);
      }
    }
  }

  /**
   * Performed after zooming out. Ensures the image is aligned to the closest
   * side (when the TouchImageView's width is larger than the image's width).
   * 
   */
  private void snapToClosestSide() {
    // Same horizontal clamp as moveImage, without the vertical adjustment.
    final Rect rect = new Rect();
    this.getDrawingRect(rect);
    final float[] point = { rect.left, rect.top };
    final float[] topleft = new float[2];
    this.matrix.mapPoints(topleft, point);

    point[0] = this.getDrawable().getIntrinsicWidth();
    point[1] = this.getDrawable().getIntrinsicHeight();
    final float[] bottomright = new float[2];
    this.matrix.mapPoints(bottomright, point);

    if (topleft[0] > rect.left && bottomright[0] > rect.right) {
      this.matrix.postTranslate(-topleft[0], 0);
    } else if (bottomright[0] < rect.right && topleft[0] < rect.left) {
      this.matrix.postTranslate(rect.right - bottomright[0], 0);
    }

  }

  /**
   * Resets the matrix to the initial state
   */
  public void resetImage() {

    final Drawable draw = this.getDrawable();

    // Without a drawable nothing changes, including the fit scale.
    if (draw != null) {
      this.setVisibility(View.VISIBLE);

      this.matrix = new Matrix();
      this.matrix.setTranslate(1, 1);
      final Rect rect = new Rect();
      final Rect other = new Rect();
      this.getDrawingRect(other);
      this.parent.getDrawingRect(rect);

      // Scale image-to-fit-screen (fit within the boundaries)
      this.mMinZoomScale = 1.0f;
      // The fit scale is the smaller ratio. A 2000x1000 image in a 1080x1920 parent gives
      // min(0.54, 1.92) = 0.54.
      final float scaleX = (float) rect.right / (float) draw.getIntrinsicWidth();
      final float scaleY = (float) rect.bottom / (float) draw.getIntrinsicHeight();
      // This value is also the lower bound checked by moveImage, zoom, zoomedOut and canFling.
      this.mMinZoomScale = Math.min(scaleX, scaleY);
      this.matrix.postScale(this.mMinZoomScale, this.mMinZoomScale);
      this.setImageMatrix(this.matrix);

      // Center image
      final float transX = (rect.right / 2) - ((draw.getIntrinsicWidth() * this.mMinZoomScale) / 2) - 1;
      // Centers vertically. For example, 1000 * 0.54 = 540 px tall in a 1920 px parent gives 960 -
      // 270 = 690.
      final float transY = (rect.bottom / 2.0f) - ((draw.getIntrinsicHeight() * this.mMinZoomScale) / 2);
      this.matrix.postTranslate(transX, transY);
      this.setImageMatrix(this.matrix);
    }
  }

  /**
   * Zoom in/out the image by a given direction. Zooms up to the MAX_ZOOM value
   * or down to the minimum zoom scale.
   * 
   * @param direction
   *        The direction in which to zoom.
   */
  public void zoom(final int direction) {
    final Rect rect = new Rect();
    final Rect other = new Rect();
    this.getDrawingRect(other);
    this.parent.getDrawingRect(rect);

    final float[] f = new float[9];
    this.matrix.getValues(f);

    // we only handle scaling in the x direction; assume y is the same
    final float s = f[Matrix.MSCALE_X];

    // At exactly MAX_ZOOM only zooming out passes. A direction of zero takes the zoom-in path.
    if ((s != this.MAX_ZOOM) || (direction <= 0)) {
      // If the new scale is less than the minimum zoom scale, reset the image.
      if ((this.ZOOM_OUT_STEP * s < this.mMinZoomScale) && direction < 0) {
        this.resetImage();
      } else {
        if (direction < 0) {
          this.matrix.postScale(this.ZOOM_OUT_STEP, this.ZOOM_OUT_STEP, rect.right / 2, rect.bottom / 2);
          this.snapToClosestSide();
        } else {
          // The last step is clamped to land on MAX_ZOOM. For example, at scale 2.5 the factor is
          // 3 / 2.5 = 1.2 instead of 1.5.
          if ((this.ZOOM_STEP * s) > this.MAX_ZOOM) {
            this.matrix.postScale(this.MAX_ZOOM / s, this.MAX_ZOOM / s, rect.right / 2, rect.bottom / 2);
          } else {
            this.matrix.postScale(this.ZOOM_STEP, this.ZOOM_STEP, rect.right / 2, rect.bottom / 2);
          }
        }

        this.setImageMatrix(this.matrix);
      }
    }

  }

  /**
   * Zoom in on the image (up to MAX_ZOOM) at the given MotionEvent location.
   * Used for double tap to zoom.
   */
  public void zoom(final MotionEvent e) {
    final float[] f = new float[9];
    this.matrix.getValues(f);

    // we only handle scaling in the x direction; assume y is the same
    final float scale = f[Matrix.MSCALE_X];

    // Scales about the tap point, with the same MAX_ZOOM clamp as zoom(int).
    if (scale != this.MAX_ZOOM) {
      if ((this.ZOOM_STEP * scale) > this.MAX_ZOOM) {
        this.matrix.postScale(this.MAX_ZOOM / scale, this.MAX_ZOOM / scale, e.getX(), e.getY());
      } else {
        this.matrix.postScale(this.ZOOM_STEP, this.ZOOM_STEP, e.getX(), e.getY());
      }
      this.setImageMatrix(this.matrix);
    }
  }

  public float getScaleX(final float[] m) {
    // Arrays shorter than nine entries read as scale 0, which zoomedOut treats as zoomed out.
    return m.length < 9 ? 0f : m[Matrix.MSCALE_X];
  }

  public float getScaleY(final float[] m) {
    return m.length < 9 ? 0f : m[Matrix.MSCALE_Y];
  }

  public float[] getMatrixFloat() {
    final float[] f = new float[9];
    this.matrix.getValues(f);
    return f;
  }

  /**
   * @return true if the image is at or below the minimum zoom scale
   */
  public boolean zoomedOut() {
    final float[] m = this.getMatrixFloat();

    final float scaleX = this.getScaleX(m);
    final float scaleY = this.getScaleY(m);

    // TODO: test and see if scaleX == scaleY

    return Math.min(scaleX, scaleY) <= this.mMinZoomScale;
  }

  /**
   * Determines whether or not to allow for the initial fling gesture (swiping
   * between images).
   * 
   * @param e1
   *        The gesture started at a point.
   * @param e2
   *        The gesture phase ended at a point.
   * @return True if the user can be swiping between images.
   */
  public boolean canFling(final MotionEvent e1, final MotionEvent e2) {
    boolean canFling = false;
    final float[] m = this.getMatrixFloat();

    final float scaleX = this.getScaleX(m);
    final float scaleY = this.getScaleY(m);

    final float scale = Math.min(scaleX, scaleY);

    // Flinging is considered only at or below the fit scale. It is then blocked while the image
    // still extends past the edge being swiped toward.
    if (!(scale > this.mMinZoomScale)) {
      canFling = true;

      final Rect rect = new Rect();
      this.getDrawingRect(rect);
      final float[] point = { rect.left, rect.top };
      final float[] topleft = new float[2];
      this.matrix.mapPoints(topleft, point);

      point[0] = this.getDrawable().getIntrinsicWidth();
      point[1] = this.getDrawable().getIntrinsicHeight();
      final float[] bottomright = new float[2];
      this.matrix.mapPoints(bottomright, point);

      // e1.x - e2.x > 0 is a leftward swipe.
      if (bottomright[0] > rect.right && scaleX > this.mMinZoomScale && e1.getX() - e2.getX() > 0) {
        canFling = false;
      }

      if (topleft[0] < rect.left && scaleX > this.mMinZoomScale && e1.getX() - e2.getX() < 0) {
        canFling = false;
      }
    }

    return canFling;
  }

  /**
   * Determine the space between the first two fingers
   * 
   * @param event
   */
  private float spacing(final MotionEvent event) {
    // Reads pointers 0 and 1, so the event must hold at least two.
    final float x = event.getX(0) - event.getX(1);
    final float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * Calculates the midpoint between the first two fingers
   * 
   * @param point
   * @param event
   */
  private void midPoint(final PointF point, final MotionEvent event) {
    final float x = event.getX(0) + event.getX(1);
    final float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  /**
   * Called when the TouchImageView needs to resize. The image is fitted to the
   * size of the hosting ViewFlipper.
   * 
   * @see android.widget.ImageView#onMeasure(int, int)
   */
  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Every measure pass refits and recenters the image, discarding any pan or zoom.
    this.resetImage();
  }
}
