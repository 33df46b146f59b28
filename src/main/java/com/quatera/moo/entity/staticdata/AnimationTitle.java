/*
 * Holds one row of position, speed, stop-timing and phase values. Its natural order follows orders
 * rather than id, so orders 1 sorts before 4.
 */
package com.quatera.moo.entity.staticdata;

public class AnimationTitle implements Comparable<AnimationTitle>{
  public int id;
  public int x_position;
  public int y_position;
  public int anime_speed;
  public int orders;
  public int stop_phase;
  public int max_stop_sec;
  public int min_stop_sec;
  public int[] anime_phase;
  @Override
  public int compareTo(AnimationTitle o) {
    return this.orders - o.orders;
  }
}
