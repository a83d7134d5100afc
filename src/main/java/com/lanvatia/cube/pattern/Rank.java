package com.lanvatia.cube.pattern;

/**
 * The score scale: 100 points or 4 points.
 */
public enum Rank {
    rank100(100), rank4(4);

    private final int scale;

    Rank(int scale) {
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }
}
