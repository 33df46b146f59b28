/*
 * Holds one record that Jackson fills from JSON, made of an id and five int arrays, ordered by
 * ascending id and printed with every array expanded.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeConnect implements Comparable<HomeConnect> {
  public int id;
  public int[] connect1_1;
  public int[] connect1_2;
  public int[] connect1_3;
  public int[] connect1_4;
  public int[] connect2;

  @Override
  public int compareTo(final HomeConnect o) {
    return this.id - o.id;
  }

  @Override
  public String toString() {
    // Arrays.toString prints each array's elements, and prints "null" for any array that was
    // absent from the JSON.
    return "HomeConnect{" +
        "id=" + id +
        ", connect1_1=" + Arrays.toString(connect1_1) +
        ", connect1_2=" + Arrays.toString(connect1_2) +
        ", connect1_3=" + Arrays.toString(connect1_3) +
        ", connect1_4=" + Arrays.toString(connect1_4) +
        ", connect2=" + Arrays.toString(connect2) +
        '}';
  }
}
