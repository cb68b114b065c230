/*
 * Lays out the ColorBar's sections from top to bottom along the view's height. Each constructor
 * adds green after the ColorBar setup has run.
 */
package com.sydato.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Color bar drawn along the vertical axis.
 */
public class VerticalColorBar extends ColorBar {

  public VerticalColorBar(final Context context) {
    super(context);

    this.addColor(Color.GREEN);

  }

  public VerticalColorBar(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.addColor(Color.GREEN);
  }

  public VerticalColorBar(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.addColor(Color.GREEN);
  }

  @Override
  protected int getBarLength() {
    return this.height;
  }

  @Override
  protected RectF getSection(final int i, final float sectionSize) {
    // Section i starts i section sizes down and spans the full width; with sectionSize 10, section
    // 2 covers y 20 to 30.
    final float top = i * sectionSize;
    return new RectF(0, top, this.width, top + sectionSize);
  }

}
