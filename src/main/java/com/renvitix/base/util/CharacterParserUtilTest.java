/*
 * Prints getFirstSpell and getSelling results from CharacterParserUtil for one sample string.
 */
package com.renvitix.base.util;

public class CharacterParserUtilTest {
    public static void main(String[] args) {
        System.out.println(CharacterParserUtil.getFirstSpell("王大山"));
        System.out.println(CharacterParserUtil.getInstance().getSelling("王大山"));
    }
}
