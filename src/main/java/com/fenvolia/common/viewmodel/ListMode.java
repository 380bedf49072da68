/*
 * Two values; List is declared first, so its ordinal is 0.
 */
package com.fenvolia.common.viewmodel;

/**
 * How a list screen lays out its items: one per row, or in a grid.
 */
public enum ListMode {
    List,
    Grid
}
