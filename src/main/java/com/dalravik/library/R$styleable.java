package com.dalravik.library;

public final class R$styleable {
    public static final int[] attrIds = new int[]{2130969279, 2130969280, 2130969281, 2130969282};
    /**
     * index0 to index3 pick entries of attrIds by their position.
     */
    public static final int index0 = 0;
    public static final int index1 = 1;
    public static final int index2 = 2;
    public static final int index3 = 3;

    private R$styleable() {
    }
}
