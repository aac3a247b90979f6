/*
 * Draws a cut corner as one straight line from (0, size * interpolation) to (size * interpolation,
 * 0) on a path reset for that start point.
 */
package app.shape;

import app.corner.CornerTreatment;

public final class CutCornerTreatment extends CornerTreatment {
  public final float x;

  public CutCornerTreatment() {
    super(0);
    x = -1.0f;
  }

  @Override
  public final void buildCorner(float interpolation, float size, PathBuilder path) {
    // For example, size 10 and interpolation 0.5 start the path at (0, 5), so the line cuts to (5,
    // 0).
    path.reset(size * interpolation, 180.0f, 90.0f);

    double sin = Math.sin(Math.toRadians(90.0f));
    double radius = size;
    double scale = interpolation;

    // sin(90°) is 1 and sin(0°) is 0, so the line ends at (size * interpolation, 0).
    path.lineTo((float) (sin * radius * scale), (float) (Math.sin(Math.toRadians(0.0f)) * radius * scale));
  }
}
