/*
 * Random-number helper backed by one shared Random.
 */
package com.renvitix.base.util;

import java.util.Random;

/**
 * 数学计算工具类
 */
public class MathUtil {

    private static final Random RANDOM = new Random();

    /**
     * A random whole number from min (inclusive) to max (exclusive), e.g. a list index with
     * random(0, list.size()).
     */
    public static int random(int min, int max) {
        // max must exceed min; otherwise nextInt gets a non-positive bound and throws
        // IllegalArgumentException.
        return min + RANDOM.nextInt(max - min);
    }
}
