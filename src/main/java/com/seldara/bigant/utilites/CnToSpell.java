/*
 * Converts a string into its full pinyin and its initials using pinyin4j, and keeps ASCII letters
 * and digits unchanged in both outputs. A null or empty input yields two empty strings.
 */
package com.seldara.bigant.utilites;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class CnToSpell {
	public static NameSpell getNameSpell(String str) {
		NameSpell nameSimp = new NameSpell();
		StringBuilder simpleSP = new StringBuilder(50);
		StringBuilder fullSP = new StringBuilder(50);
		if (str != null && str.length() > 0) {
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
			for (int i = 0; i < str.length(); i++) {
				char chr = str.charAt(i);
				if (isLetterOrDigit(chr)) {
					fullSP.append(chr);
					simpleSP.append(chr);
				} else {
					try {
						// Only the first reading is used, so a character with several
						// pronunciations takes the first one; characters with no pinyin give null
						// and are dropped from both outputs.
						String[] sp = PinyinHelper.toHanyuPinyinStringArray(chr, format);
						if (sp != null && sp.length > 0) {
							if (sp[0].equalsIgnoreCase("none0")) {
								fullSP.append("-");
								simpleSP.append("-");
							} else {
								// Example: "李a1" gives the full form "lia1" and the initials
								// "la1".
								simpleSP.append(sp[0].substring(0, 1));
								fullSP.append(sp[0]);
							}
						}
					} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
			}
		}
		nameSimp.mFullSP = fullSP.toString();
		nameSimp.mSimpleSP = simpleSP.toString();
		return nameSimp;
	}
	
	/**
	 * Only ASCII ranges count, unlike Character.isLetterOrDigit, so full-width or accented letters
	 * go to the pinyin lookup.
	 */
	public static boolean isLetterOrDigit(char c) {
	    return ('A' <= c && c <= 'Z')
	            || ('a' <= c && c <= 'z')
	            || ('0' <= c && c <= '9');
	}

	public static class NameSpell {
		public String mFullSP;
		public String mSimpleSP;
	}
}
