package com.quatera.moo.entity;

public enum FarmMode {
}
