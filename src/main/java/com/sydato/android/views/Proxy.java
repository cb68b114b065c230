/*
 * Reads a view's Y position and alpha through one API at any platform level. wrap returns a
 * subclass that calls the View's own getters on API 11 and above. Below that it returns one backed
 * by NineOldAndroids' AnimatorProxy, because View lacks those getters there.
 */
package com.sydato.android.views;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * defines a common Proxy interface
 */
public abstract class Proxy {

  public static Proxy wrap(View view) {
    return Build.VERSION.SDK_INT >= 11 ? new HoneycombProxy(view) : new PreHoneycombProxy(view);
  }

  public abstract float getY();

  public abstract float getAlpha();

  @TargetApi(11)
  private static class HoneycombProxy extends Proxy {

    private final View view;

    public HoneycombProxy(View view) {
      this.view = view;
    }

    @Override
    public float getY() {
      return view.getY();
    }

    @Override
    public float getAlpha() {
      return view.getAlpha();
    }
  }

  private static class PreHoneycombProxy extends Proxy {

    private final AnimatorProxy proxy;

    public PreHoneycombProxy(View view) {
      proxy = AnimatorProxy.wrap(view);
    }

    @Override
    public float getY() {
      return proxy.getY();
    }

    @Override
    public float getAlpha() {
      return proxy.getAlpha();
    }
  }
}
