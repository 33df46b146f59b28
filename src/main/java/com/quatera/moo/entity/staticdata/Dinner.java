package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A dinner party row. required_food_kind lists the item types whose items the party asks for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dinner implements Comparable<Dinner> {
  public int id;
  public int[] required_food_kind;

  @Override
  public int compareTo(Dinner o) {
    return this.id - o.id;
  }
}
