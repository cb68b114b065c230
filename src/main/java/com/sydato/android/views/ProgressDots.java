/*
 * Draws a three-dot loading indicator over a background drawable and sizes itself to the
 * background. Time since construction, taken modulo a 1200 ms period, picks which of three 400 ms
 * sections is current. Only that section's dot is visible, and its alpha falls from 255 toward 0
 * across the section, so the dots pulse in turn. Drawables come from resource ids or layout
 * attributes, and each onDraw sets the alphas, draws, and schedules the next draw.
 */
package com.sydato.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;

public class ProgressDots extends View {

  /** The total period per cycle */
  private final int PERIOD_LENGTH = 1200;
  /**
   * Each section is one third of the period, which matches SECTION_END_1 at 400 and SECTION_END_2
   * at 800.
   */
  private final int SECTION_LENGTH = 400;
  private final int SECTION_END_1 = PERIOD_LENGTH / 3;
  private final int SECTION_END_2 = 2 * PERIOD_LENGTH / 3;

  private final Drawable[] DOTS = new Drawable[3];
  /**
   * The animation phase is measured from the moment the view was created.
   */
  private final long START_TIME = System.currentTimeMillis();

  private Drawable dotsBackground;

  public ProgressDots(Context context, int dotResource1, int dotResource2, int dotResource3, int dotBackground) {
    super(context);
    init(dotResource1, dotResource2, dotResource3, dotBackground);
  }

  public ProgressDots(Context context, AttributeSet attrs) {
    super(context, attrs);
    initFromAttributes(attrs);
  }

  public ProgressDots(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initFromAttributes(attrs);
  }

  private int progressToAlpha(float progress) {
    // Computes (1 - progress²) × 255: progress 0 gives 255, 0.5 gives 191, and progress near 1
    // gives nearly 0, so a dot fades slowly at first and faster at the end.
    int alpha = (int)((-progress * progress + 1) * 255);
    return alpha;
  }

  private float sectionPositionToProgress(long sectionPosition) {
    float progress = sectionPosition / (float)SECTION_LENGTH;
    return progress;
  }

  private long periodPositionToSectionPosition(long periodPosition, int section) {
    // Subtracts the section's start so the result runs from 0 to 399; for example, period position
    // 600 falls in section 1 and becomes 200, which is progress 0.5.
    switch (section) {
      case 0:
        break;
      case 1:
        periodPosition -= SECTION_END_1;
        break;
      default:
        periodPosition -= SECTION_END_2;
        break;
    }
    return periodPosition;
  }

  private int periodPositionToSection(long periodPosition) {
    return (periodPosition < SECTION_END_1) ? 0 : (periodPosition < SECTION_END_2 ? 1 : 2);
  }

  private long getPeriodPosition() {
    return (System.currentTimeMillis() - START_TIME) % PERIOD_LENGTH;
  }

  public ProgressDots setDots(Drawable dot1, Drawable dot2, Drawable dot3) {
    // Nulls are rejected here, so the drawing code can use every dot without checking.
    if (dot1 == null || dot2 == null || dot3 == null) {
      throw new IllegalStateException("dot1, dot2, and dot3 must exist and be valid drawables");
    }
    DOTS[0] = dot1;
    DOTS[1] = dot2;
    DOTS[2] = dot3;
    setBounds(dot1);
    setBounds(dot2);
    setBounds(dot3);

    return this;
  }

  public ProgressDots setDotsBackground(Drawable dots) {
    if (dots == null) {
      throw new IllegalStateException("dotsBackground must be a valid drawable");
    }
    this.dotsBackground = dots;
    setBounds(dots);

    return this;
  }

  private int[] getDotAlphas() {
    // position within the current animation period
    long periodPosition = getPeriodPosition();

    int currentSection = periodPositionToSection(periodPosition);
    long sectionPosition = periodPositionToSectionPosition(periodPosition, currentSection);
    float progress = sectionPositionToProgress(sectionPosition);
    int currentSectionAlpha = progressToAlpha(progress);

    // Only the current section's dot gets an alpha; the other two are hidden with 0.
    int alpha1 = currentSection == 0 ? currentSectionAlpha : 0;
    int alpha2 = currentSection == 1 ? currentSectionAlpha : 0;
    int alpha3 = currentSection == 2 ? currentSectionAlpha : 0;

    return new int[]{alpha1, alpha2, alpha3};
  }

  private void setBounds(Drawable drawable) {
    // Bounds start at the origin with the intrinsic size, so every drawable is drawn from the
    // view's top-left corner.
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
  }

  /**
   * Initializes the progress dots with the given drawables
   *
   * @param dot1 drawable representing the first dot
   * @param dot2 drawable representing the second dot
   * @param dot3 drawable representing the third dot
   * @param dotsBackground drawable representing the dots background
   */
  private void init(Drawable dot1, Drawable dot2, Drawable dot3, Drawable dotsBackground) {
    setDots(dot1, dot2, dot3);
    setDotsBackground(dotsBackground);
  }

  private void init(int dot1, int dot2, int dot3, int dotsBackground) {
    Resources resources = getResources();
    Drawable drawableDot1 = resources.getDrawable(dot1);
    Drawable drawableDot2 = resources.getDrawable(dot2);
    Drawable drawableDot3 = resources.getDrawable(dot3);
    Drawable drawableDotsBackground = resources.getDrawable(dotsBackground);
    init(drawableDot1, drawableDot2, drawableDot3, drawableDotsBackground);
  }

  private void initFromAttributes(AttributeSet attrs) {
    // Attribute indices 0 to 3 are read as the three dots and the background. An absent attribute
    // yields null, which makes setDots or setDotsBackground throw.
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressDots);
    Drawable dot1 = typedArray.getDrawable(0);
    Drawable dot2 = typedArray.getDrawable(1);
    Drawable dot3 = typedArray.getDrawable(2);
    Drawable dotsBackground = typedArray.getDrawable(3);
    init(dot1, dot2, dot3, dotsBackground);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The measure specs are ignored, and the view always takes exactly the background's intrinsic
    // size.
    int width = dotsBackground.getIntrinsicWidth();
    int height = dotsBackground.getIntrinsicHeight();
    setMeasuredDimension(width, height);
  }

  private void setAlphas() {
    int[] alphas = getDotAlphas();
    DOTS[0].setAlpha(alphas[0]);
    DOTS[1].setAlpha(alphas[1]);
    DOTS[2].setAlpha(alphas[2]);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    setAlphas();
    dotsBackground.draw(canvas);
    DOTS[0].draw(canvas);
    DOTS[1].draw(canvas);
    DOTS[2].draw(canvas);

    // keep redrawing to animate the dots
    postInvalidate();
    super.onDraw(canvas);
  }

}
