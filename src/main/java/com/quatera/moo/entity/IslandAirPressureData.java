package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The island weather: the air pressure, when it was last worked out, and when the last rain
 * began (ms).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandAirPressureData {
    public int air_pressure;
    public long observed_date;
    public long last_date_start_to_rain;
}
