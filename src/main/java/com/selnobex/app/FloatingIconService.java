package com.selnobex.app;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import unnamed.DragTouchListener;

public class FloatingIconService extends Service {
  private static final String TAG = "SelnobexFloat";
  
  private WindowManager windowManager;
  private View floatingView;
  private boolean isShowing = false;

  // Accessors used by the drag touch listener
  public static View accessFloatingView(FloatingIconService service) {
    return service.floatingView;
  }

  public static WindowManager accessWindowManager(FloatingIconService service) {
    return service.windowManager;
  }

  public static void accessOpenSelnobex(FloatingIconService service) {
    service.openSelnobex();
  }

  public static void accessStopEverything(FloatingIconService service) {
    service.stopEverything();
  }
  
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    showFloatingIcon();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();

    if (floatingView != null && windowManager != null) {
      try {
        windowManager.removeView(floatingView);
      } catch (Exception ignored) {
        // View already removed or window destroyed
      }
    }

    isShowing = false;
  }
  
  private void openSelnobex() {
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    stopSelf();
  }

  private void showFloatingIcon() {
    if (isShowing) {
      return;
    }
    
    if (!Settings.canDrawOverlays(this)) {
      stopSelf();
      return;
    }
    
    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    if (windowManager == null) {
      stopSelf();
      return;
    }
    
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
      PixelFormat.TRANSLUCENT
    );

    params.gravity = Gravity.TOP | Gravity.START;
    params.x = 16;
    params.y = 200;
    
    int iconSize = (int) (48 * getResources().getDisplayMetrics().density);
    
    ImageView icon = new ImageView(this);
    icon.setImageResource(R.drawable.ic_floating_icon);
    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    icon.setAlpha(0.9f);
    icon.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize));
    
    FrameLayout container = new FrameLayout(this);
    container.setBackgroundResource(R.drawable.floating_bg);
    container.setPadding(4, 4, 4, 4);
    container.addView(icon);
    
    floatingView = container;
    
    final int[] initialX = {0};
    final int[] initialY = {0};
    final float[] initialTouchX = {0};
    final float[] initialTouchY = {0};
    final long[] touchStartTime = {0};
    final boolean[] moved = {false};
    final float TAP_THRESHOLD = 10 * getResources().getDisplayMetrics().density;
    
    floatingView.setOnTouchListener(
      new DragTouchListener(this, initialX, params, initialY, initialTouchX, initialTouchY, touchStartTime, moved, TAP_THRESHOLD)
    );
    
    try {
      windowManager.addView(floatingView, params);
      isShowing = true;
    } catch (Exception e) {
      stopSelf();
    }
  }
  
  private void stopEverything() {
    Intent serviceIntent = new Intent(this, ScreenServerService.class);
    stopService(serviceIntent);

    Toast.makeText(this, "Selnobex server stopped", Toast.LENGTH_SHORT).show();
    stopSelf();
  }
}
