package com.quatera.moo.entity;

/**
 * What the farm screen is doing; logged when it changes. NORAML is plain play.
 */
public enum FarmMode {
    NORAML
}
