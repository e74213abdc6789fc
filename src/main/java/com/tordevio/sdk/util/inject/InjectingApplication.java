/*
 * Application that owns a single Dagger ObjectGraph, built in onCreate from the modules getModules
 * returns; the injecting components fetch it to inject themselves. It also stores a tint color
 * that always starts with "#", and falls back to a string resource when none has been set.
 */
package com.tordevio.sdk.util.inject;

import android.app.Application;

import com.tordevio.sdk.util.R;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

public class InjectingApplication extends Application {

  private ObjectGraph mObjectGraph;
  private String mTintColor;

  @Override
  public void onCreate() {
    super.onCreate();

    /**
     * Creates the objectgraph and injects any modules defined by the application
     * (or manual subclasses thereof)
     */
    mObjectGraph = ObjectGraph.create(getModules().toArray());
  }

  /**
   * Get subclasses to override to add app-specific dependency injection
   * modules.
   *
   * @return list of modules
   */
  protected List<Object> getModules() {
      return new ArrayList<Object>();
  }

  /**
   * Returns null until onCreate has run, so injection needs the application to be created first.
   */
  public ObjectGraph getObjectGraph() {
    return mObjectGraph;
  }

  public Object inject(Object object) {
    return getObjectGraph().inject(object);
  }

  public String getTintColor() {
      if (mTintColor == null)
          return getResources().getString(R.string.default_primary_color);
      else if (mTintColor.startsWith("#"))
          return mTintColor;
      else
          return "#" + mTintColor;
  }
  
  public String getTintColorWithAlpha(String alpha) {
      // With alpha "80" and tint "#FF0000", the result is "#80FF0000": the alpha goes after the
      // "#" and before the tint's digits.
      String tintColor = new StringBuffer().append("#").append(alpha).append(getTintColor().substring(1)).toString();
      
      return tintColor;
  }
  
  public void setTintColor(String tintColor) {
      if (tintColor != null && !tintColor.startsWith("#"))
          mTintColor = "#" + tintColor;
      else
          mTintColor = tintColor;
  }
}
