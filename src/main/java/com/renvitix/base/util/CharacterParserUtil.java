/*
 * Turns Chinese text into pinyin one character at a time. Both public methods walk the string and
 * ask toPinyin for each character, falling back to the character itself when it has no reading.
 * getFirstSpell keeps the first letter of each reading, and getSelling keeps the whole reading.
 */
package com.renvitix.base.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: lower-case pinyin without tones (the first reading of a character with several);
 * characters that are not Chinese are kept as they are.
 */
public class CharacterParserUtil {

    private static final CharacterParserUtil INSTANCE = new CharacterParserUtil();

    public static CharacterParserUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 拼音首字母, e.g. "王大山" gives "wds".
     */
    public static String getFirstSpell(String chinese) {
        StringBuilder sb = new StringBuilder();
        // Characters without a reading pass through unchanged, e.g. "A王1" gives "Aw1"; an empty
        // string gives an empty result.
        for (char c : chinese.toCharArray()) {
            String pinyin = toPinyin(c);
            sb.append(pinyin == null ? c : pinyin.charAt(0));
        }
        return sb.toString();
    }

    /**
     * 全拼, e.g. "王大山" gives "wangdashan".
     */
    public String getSelling(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String pinyin = toPinyin(c);
            sb.append(pinyin == null ? String.valueOf(c) : pinyin);
        }
        return sb.toString();
    }

    private static String toPinyin(char c) {
        // A new format is built for each character, so nothing is shared between calls, at the
        // cost of one allocation per call.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // Treated like a character with no reading, so the caller keeps the original
            // character.
            return null;
        }
    }
}
