package app.shape;

import com.google.android.material.shape.ShapePath;

/**
 * A shape path whose reset starts at x = 0, as a corner treatment builds its corner from there.
 */
public class PathBuilder extends ShapePath {
  public final void reset(float startY, float shadowStartAngle, float shadowSweepAngle) {
    reset(0.0f, startY, shadowStartAngle, shadowSweepAngle);
  }
}
