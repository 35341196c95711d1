/*
 * Captures what CharacterParserUtilTest.main prints by swapping System.out for a UTF-8 stream,
 * then checks that the output is exactly the initials line followed by the full pinyin line.
 */
package com.renvitix.base.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job "Pinyin check": the first commit's CharacterParserUtilTest.main prints the initials and the
 * full pinyin of its sample name.
 */
public class CharacterParserUtilCheckTest {

	@Test
	public void mainPrintsInitialsAndFullPinyin() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			CharacterParserUtilTest.main(new String[0]);
		} finally {
			// The finally restores the real System.out even when main throws, so later tests print
			// to the console again.
			System.setOut(old);
		}
		// println ends each line with the platform separator, so the expected text is built with
		// it too.
		String n = System.lineSeparator();
		assertEquals("wds" + n + "wangdashan" + n, out.toString("UTF-8"));
	}
}
