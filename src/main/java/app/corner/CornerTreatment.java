package app.corner;

import app.shape.PathBuilder;

/**
 * Draws one corner of a shape into a path. The base treatment draws nothing.
 */
public class CornerTreatment {
  public final int kind;

  public CornerTreatment(int kind) {
    this.kind = kind;
  }

  /**
   * Builds the corner for the given interpolation (0 to 1) and corner size.
   */
  public void buildCorner(float interpolation, float size, PathBuilder path) {
  }
}
