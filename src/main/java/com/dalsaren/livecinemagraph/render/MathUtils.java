/*
 * Float helpers: the signed difference between two angles, wrapped into [-180, 180] degrees, and a
 * fixed 20% step toward a target.
 */
package com.dalsaren.livecinemagraph.render;

public class MathUtils {

  public static float angleDifference(double a1, double a2) {
    a1 += 180;
    a2 += 180;
    double diff = (a2 - a1);

    // The +180 shifts cancel out; e.g. (350, 10) gives -340, which wraps to 20.
    while (diff < -180)
      diff += 360;

    while (diff > 180)
      diff -= 360;

    return (float) diff;
  }  
  
  public static float lerp(float target, float current) {
      // Moves 20% from current toward target, e.g. lerp(10, 0) is 2.
      return current + 0.2f * (target - current);
  }
  
  
}
