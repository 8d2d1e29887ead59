package com.selnobex.app;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import unnamed.SwipeGestureCallback;
import unnamed.TapGestureCallback;

public class ClickAccessibilityService extends AccessibilityService {
  private static final String TAG = "SelnobexClick";
  private static volatile ClickAccessibilityService instance;
  private static volatile boolean serviceConnected = false;

  public static boolean dispatchClick(int x, int y) {
    if (!isServiceReady()) {
      return false;
    }
    return instance.performTap(x, y);
  }

  public static boolean dispatchSwipe(int x1, int y1, int x2, int y2) {
    if (!isServiceReady()) {
      return false;
    }
    return instance.performSwipe(x1, y1, x2, y2);
  }

  public static boolean dispatchGlobalAction(int action) {
    if (!isServiceReady()) {
      return false;
    }
    return instance.performGlobalAction(action);
  }

  public static int[] getScreenResolution() {
    if (instance == null) {
      return new int[] { 1080, 1920 };
    }
    try {
      WindowManager wm =
        (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      wm.getDefaultDisplay().getRealMetrics(metrics);
      return new int[] { metrics.widthPixels, metrics.heightPixels };
    } catch (Exception e) {
      return new int[] { 1080, 1920 };
    }
  }

  public static boolean isServiceReady() {
    return instance != null && serviceConnected;
  }

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
    // Not used
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    instance = null;
    serviceConnected = false;
  }

  @Override
  public void onInterrupt() {
    // Not used
  }

  @Override
  public void onServiceConnected() {
    super.onServiceConnected();
    instance = this;
    serviceConnected = true;
  }

  private boolean performSwipe(int x1, int y1, int x2, int y2) {
    try {
      Path path = new Path();
      path.moveTo(x1, y1);
      path.lineTo(x2, y2);

      GestureDescription.StrokeDescription stroke =
        new GestureDescription.StrokeDescription(path, 0, 300);

      GestureDescription gesture = new GestureDescription.Builder()
        .addStroke(stroke)
        .build();

      return dispatchGesture(gesture, new SwipeGestureCallback(), null);
    } catch (Exception e) {
      return false;
    }
  }

  private boolean performTap(int x, int y) {
    try {
      Path path = new Path();
      path.moveTo(x, y);

      GestureDescription.StrokeDescription stroke =
        new GestureDescription.StrokeDescription(path, 0, 50);

      GestureDescription gesture = new GestureDescription.Builder()
        .addStroke(stroke)
        .build();

      return dispatchGesture(gesture, new TapGestureCallback(), null);
    } catch (Exception e) {
      return false;
    }
  }
}
