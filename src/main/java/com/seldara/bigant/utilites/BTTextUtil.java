/*
 * Text codecs for protocol values and imported content: escaping of command arguments,
 * quoted-printable decoding, XML entity escaping and a small RTF-to-plain-text reader.
 * DeCodeString and utf8ToString share decodeBytes, which gathers runs of escaped bytes and hands
 * them to flush, so a multi-byte UTF-8 sequence decodes as one unit. extrat uses flush the same
 * way for GBK bytes.
 */
package com.seldara.bigant.utilites;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;

public class BTTextUtil {

	/**
	 * 命令参数和属性值的转义：'%'、空格、TAB、CR、LF 写成 %XX（UTF-8）
	 */
	public static String EnCodeString(String src) {
		if (src == null)
			return "";
		StringBuilder sb = new StringBuilder(src.length());
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// Only these five characters are escaped, and every other char, non-ASCII included,
			// passes through unchanged; "a b%" becomes "a%20b%25".
			switch (c) {
			case '%': sb.append("%25"); break;
			case ' ': sb.append("%20"); break;
			case '\t': sb.append("%09"); break;
			case '\r': sb.append("%0D"); break;
			case '\n': sb.append("%0A"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * EnCodeString 的逆过程：每个 %XX 还原为字节，按 UTF-8 读出
	 */
	public static String DeCodeString(String src) {
		// Text with no '%' is returned as it is, null included.
		if (src == null || src.indexOf('%') < 0)
			return src;
		return decodeBytes(src, '%', "UTF-8");
	}

	/**
	 * vCard 的 quoted-printable 值（如 "=E5=BC=A0"）按 UTF-8 解码
	 */
	public static String utf8ToString(String src) {
		if (src == null)
			return "";
		// Soft line breaks, an "=" at a line end, are removed first so that a value split across
		// lines joins up.
		return decodeBytes(src.replace("=\r\n", "").replace("=\n", ""), '=', "UTF-8");
	}

	private static String decodeBytes(String src, char mark, String charset) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			// An escape needs two hex digits after the mark; a mark without them, as in "%zz" or a
			// trailing "%4", is copied literally.
			if (c == mark && i + 2 < src.length() && isHex(src.charAt(i + 1)) && isHex(src.charAt(i + 2))) {
				out.write(Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
				continue;
			}
			// Pending bytes are decoded before any literal char so the output keeps the input
			// order; "=E5=BC=A0x" decodes its three bytes together as one character, then appends
			// x.
			flush(out, sb, charset);
			sb.append(c);
			i++;
		}
		flush(out, sb, charset);
		return sb.toString();
	}

	private static void flush(ByteArrayOutputStream out, StringBuilder sb, String charset) {
		if (out.size() > 0) {
			sb.append(new String(out.toByteArray(), Charset.forName(charset)));
			out.reset();
		}
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	public static String EncodeXmlString(String src) {
		if (src == null)
			return "";
		// & is replaced first so the & of the entities added after it is not escaped again.
		return src.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String DecodeXmlString(String src) {
		if (src == null)
			return "";
		// &amp; is decoded last so "&amp;lt;" becomes "&lt;" and not "<".
		return src.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * RTF 转纯文本：去掉控制字和头部组，\par 换行，\'hh 按 GBK、\\uN 按 Unicode 还原
	 */
	public static String extrat(String rtf) {
		if (rtf == null)
			return "";
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int depth = 0, skipDepth = -1;
		int uc = 1;
		ArrayDeque<Integer> ucStack = new ArrayDeque<Integer>();
		int i = 0, n = rtf.length();
		while (i < n) {
			char c = rtf.charAt(i);
			if (c == '{') {
				depth++;
				ucStack.push(uc);
				// A group that opens with \* is an ignorable destination and is skipped whole.
				if (skipDepth < 0 && i + 2 < n && rtf.charAt(i + 1) == '\\' && rtf.charAt(i + 2) == '*')
					skipDepth = depth;
				i++;
			} else if (c == '}') {
				// Closing the group that began the skip resumes output, and uc reverts to its
				// value when the group opened.
				if (depth == skipDepth)
					skipDepth = -1;
				depth--;
				if (!ucStack.isEmpty())
					uc = ucStack.pop();
				i++;
			} else if (c == '\\' && i + 1 < n) {
				char d = rtf.charAt(i + 1);
				// In \'hh the two hex digits give one byte, collected so that GBK byte pairs
				// decode together; inside a skipped group the escape is still consumed.
				if (d == '\'' && i + 3 < n) {
					if (skipDepth < 0)
						bytes.write(Integer.parseInt(rtf.substring(i + 2, i + 4), 16));
					i += 4;
					continue;
				}
				// Control symbols: escaped \, { and } are kept as literal characters, and others
				// such as \~ are dropped.
				if (!Character.isLetter(d)) {
					if (skipDepth < 0 && (d == '\\' || d == '{' || d == '}')) {
						flush(bytes, sb, "GBK");
						sb.append(d);
					}
					i += 2;
					continue;
				}
				int j = i + 1;
				while (j < n && Character.isLetter(rtf.charAt(j)))
					j++;
				String word = rtf.substring(i + 1, j);
				int k = j;
				// An optional numeric parameter, possibly negative, may follow the word; one
				// trailing space is its delimiter and is consumed.
				if (k < n && (rtf.charAt(k) == '-' || Character.isDigit(rtf.charAt(k)))) {
					k++;
					while (k < n && Character.isDigit(rtf.charAt(k)))
						k++;
				}
				String num = rtf.substring(j, k);
				if (k < n && rtf.charAt(k) == ' ')
					k++;
				i = k;
				// These header words mark the group that holds them for skipping.
				if (word.equals("fonttbl") || word.equals("colortbl") || word.equals("stylesheet") || word.equals("info")) {
					if (skipDepth < 0)
						skipDepth = depth;
				} else if (skipDepth < 0) {
					if (word.equals("par") || word.equals("line")) {
						flush(bytes, sb, "GBK");
						sb.append('\n');
					} else if (word.equals("tab")) {
						flush(bytes, sb, "GBK");
						sb.append('\t');
					} else if (word.equals("uc") && num.length() > 0) {
						uc = Integer.parseInt(num);
					} else if (word.equals("u") && num.length() > 0) {
						flush(bytes, sb, "GBK");
						sb.append((char) Integer.parseInt(num));
						for (int s = 0; s < uc && i < n; s++) {
							char f = rtf.charAt(i);
							if (f == '\r' || f == '\n') {
								i++;
								s--;
							} else if (f == '\\' && i + 3 < n && rtf.charAt(i + 1) == '\'') {
								i += 4;
							} else if (f == '{' || f == '}' || f == '\\') {
								break;
							} else {
								i++;
							}
						}
					}
				}
			} else {
				// Plain characters are kept outside skipped groups; raw CR and LF are only
				// formatting in RTF and are dropped.
				if (skipDepth < 0 && c != '\r' && c != '\n') {
					flush(bytes, sb, "GBK");
					sb.append(c);
				}
				i++;
			}
		}
		flush(bytes, sb, "GBK");
		// Leading and trailing whitespace, such as the newline from a final \par, is trimmed.
		return sb.toString().trim();
	}
}
