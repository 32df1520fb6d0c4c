/*
 * Converts strings to and from a reversible hex cipher text, and also offers XOR masking of byte
 * arrays, RC4-plus-Base64 coding of property values, and SHA-256 hex digests. Encrypt turns each
 * character into two hex digits, pads to a multiple of eight digits, and runs each eight-digit
 * block through EncryptAndDecrypt. Decrypt runs the same block function again and rebuilds the
 * characters. The block function chains Operation and Exchange steps on two four-digit halves,
 * using four subkeys from GetEncryptKey, with Plus and XOr doing the hex-digit arithmetic. Because
 * the subkey order is mirrored, one pass undoes the other.
 */
package com.seldara.bigant.utilites.encrypt;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class BTEncrypt {
    public static final String CON_KEY = "CON_KEY_PLACEHOLDER";
    public static final String SUB_KEY = "SUB_KEY_PLACEHOLDER";
    public static final String CON_KEY_KEY = "CON_KEY_KEY_PLACEHOLDER";
    public static final String PSW_KEY = "PSW_KEY_PLACEHOLDER";
    
    /**
     * Maps a hex digit of either case to 0–15; any other character falls through to c - 48, which
     * gives 0–9 for '0' to '9'.
     */
    private static int CharToInt(char c)
    {
        
        switch (c) {
            case 'A': return 10;
            case 'a': return 10;
            case 'B': return 11;
            case 'b': return 11;
            case 'C': return 12;
            case 'c': return 12;
            case 'D': return 13;
            case 'd': return 13;
            case 'E': return 14;
            case 'e': return 14;
            case 'F': return 15;
            case 'f': return 15;
            default: return c - 48;
        }
    }
    
    private static String CharsToString(char[] c)
    {
        return String.valueOf(c);
    }
    
    /**
     * The last two characters hold the original character count l, as written by Encrypt's
     * postfix; everything before them is cipher hex.
     */
    public static String Decrypt(String content, String key)
    {
        if (content.length() < 2) return "";
        
        int l = Integer.valueOf(content.substring(content.length() - 2));

        // The block function undoes itself with the same key, so this yields the plain hex digits
        // plus any '0' padding added by Encrypt.
        String ret = EncryptAndDecrypt(content.substring(0, content.length() - 2), key);
        
        // Each original character took two hex digits, so keeping l * 2 digits drops the padding;
        // for "abc" the decoded "61626330" shrinks to "616263".
        ret = ret.substring(0, l * 2);
        
        if (ret.length() != l * 2) {
            return "";
        }
        
        char[] c = new char[l];
        
        // Each pair of hex digits becomes one character in the range 0–255.
        for (int i = 0; i < l; i++) {
            c[i] = (char)HexStrToDec(ret.substring(i * 2, i * 2 + 2));
        }
        
        return CharsToString(c);
    }
    
    public static String Encrypt(String content, String key)
    {
        if (content.length() == 0) {
            return "";
        }
        
        char[] sources = StringToChars(content);
        
        int len = sources.length;
        
        // Padding to a multiple of four characters gives a multiple of eight hex digits, the block
        // size of EncryptAndDecrypt; "abc" becomes "abc0".
        int d = len % 4;
        
        char[] tem;
        
        if (d != 0) {
            int newlen = len + 4- d;
            tem = new char[newlen];
            
            System.arraycopy(sources, 0, tem, 0, sources.length);
            for (int i = len; i < newlen; i++)
            {
                tem[i] = '0';
            }
            len = newlen;
        } else {
            tem = sources;
        }
        
        String f = "";
        
        for (int i = 0; i < len; i++)
        {
            int v = tem[i];
            
            if (v < 0) {
                v += 256;
            }
            
            // Lower-case hex without padding, so a one-digit value gets a leading zero below to
            // keep two digits per character; a newline (10) becomes "0a".
            String s = String.format("%x", v);
            
            if (1 == s.length()) {
                s = '0' + s;
            }
            f += s;
        }
        
        f = EncryptAndDecrypt(f, key);
        
        // The unpadded length is appended as at least two decimal digits, so 3 becomes "03";
        // Decrypt reads it back to trim the padding.
        String format = String.format(Locale.getDefault(), "%d", sources.length);
        String postfix = sources.length < 10 ? '0' + format: format;
        return f + postfix;
    }

    /**
     * Consumes the hex string eight digits at a time, so its length must be a multiple of eight.
     * Each block is split into two four-digit halves and passed through four Operation rounds with
     * an Exchange between each, using the subkeys as (0,1), (2,3), (3,2), (1,0). The halves are
     * written back swapped. This mirrored key order and the final swap make a second call with the
     * same key restore the input.
     */
    private static String EncryptAndDecrypt(String source, String key)
    {
        String res = "";
        
        String[] keys = GetEncryptKey(key);
        while (source.length() != 0) {
            String source1 = source.substring(0, 8);
            
            source = source.substring(8);
            
            String[] d1 = Operation(source1.substring(0, 4), source1.substring(4), keys[0], keys[1]);
            
            String[] d2 = Exchange(d1[0], d1[1]);
            
            String[] d3 = Operation(d2[0], d2[1], keys[2], keys[3]);
            
            String[] d4 = Exchange(d3[0], d3[1]);
            
            String[] d5 = Operation(d4[0], d4[1], keys[3], keys[2]);

            String[] d6 = Exchange(d5[0], d5[1]);
            
            String[] d7 = Operation(d6[0], d6[1], keys[1], keys[0]);

            res += d7[1] + d7[0];
        }
        
        return res;
    }

    /**
     * Rotates each four-digit half by two digits and swaps the halves; "1234","abcd" gives
     * {"cdab","3412"}. Rotating by two twice is a full turn, so applying this again undoes it.
     */
    private static String[] Exchange(String d1, String d2)
    {
        String[] d = new String[2];
        
        String left = d1.substring(d1.length() - 2) + d1.substring(0, 2);
        
        String right = d2.substring(d2.length() - 2) + d2.substring(0, 2);
        
        d[0] = right;
        d[1] = left;
        
        return d;
    }
    
    /**
     * Repeats the key until it has at least eight characters, keeps the first eight, and writes
     * each one as hex; a key "ab" gives "6162616261626162".
     */
    private static String[] GetEncryptKey(String source)
    {
        String ret = source;
        
        while (ret.length() < 8) {
            ret += source;
        }
        
        if (ret.length() > 8) {
            ret = ret.substring(0, 8);
        }
        
        String hexkeys = "";
        
        for (int i = 0; i < 8; i++)
        {
            int v = (int)ret.charAt(i);
            if (v < 0) {
                v += 256;
            }
            
            hexkeys += String.format("%x", v);
        }
        
        // Moves the first hex digit to the end, so the example becomes "1626162616261626" before
        // being cut into four four-digit subkeys.
        String first = hexkeys.substring(0, 1);
        
        hexkeys += first;
        hexkeys = hexkeys.substring(1);
        
        String[] ks = new String[4];
        
        ks[0] = hexkeys.substring(0, 4);
        ks[1] = hexkeys.substring(4, 8);
        ks[2] = hexkeys.substring(8, 12);
        ks[3] = hexkeys.substring(12);
        
        return ks;
    }
    
    private static int HexStrToDec(String str)
    {
        char v1 = str.charAt(0);
        char v2 = str.charAt(1);
        
        return CharToInt(v1) * 16 + CharToInt(v2);
    }
    
    // 异或加密
    public static byte[] JMContent(byte[] dataSource,String pass) {
        // XORs each byte with the password bytes in turn, repeating the password, and writes the
        // result back into dataSource, which is also returned; running it again with the same
        // password restores the data.
        byte[] bt = pass.getBytes();
        int j;
        for(int i=0;i < dataSource.length;i++) {
            j = i%(bt.length);
            dataSource[i] = (byte) (bt[j] ^ dataSource[i]);
        }
        return dataSource;
    }

    
    /**
     * Two add-then-XOR rounds on a pair of halves: the new right half is a XOR (b + key1), then
     * the new left half is b XOR (right + key2). Given the output reversed and the keys swapped,
     * the same steps return the input reversed, which is what lets EncryptAndDecrypt undo itself.
     */
    private static String[] Operation(String a, String b, String key1, String key2)
    {
        String[] des = new String[2];
        
        String right = Plus(b, key1);
        
        right = XOr(a, right);
        
        String left = Plus(right, key2);
        
        left = XOr(b, left);
        
        des[0] = right;
        des[1] = left;
        
        return des;
    }
    
    /**
     * Adds two hex strings digit by digit from the right with carry and drops the last carry, so
     * the sum wraps: "ffff" plus "0001" gives "0000". key needs at least as many digits as b.
     */
    private static String Plus(String b, String key)
    {
        int c = 0;
        
        String e = "";
        for (int i = b.length() -1; i >= 0; i--)
        {
            int f = CharToInt(b.charAt(i));
            
            int g = CharToInt(key.charAt(i));
            
            int value = f + g + c;
            
            if (value >= 16) {
                c = 1;
                value -= 16;
            } else {
                c = 0;
            }
            
            String vv = String.format("%x", value);
            
            e = vv + e;
        }
        return e;
    }
    
    private static char[] StringToChars(String content)
    {        
        return content.toCharArray();
    }
    
    /**
     * Digit-wise XOR of two equal-length hex strings, built from the right; "f0" with "33" gives
     * "c3".
     */
    private static String XOr(String result, String a)
    {
        String v = "";
        for (int i = result.length() -1; i >= 0; i--)
        {
            int r = CharToInt(result.charAt(i));
            int af = CharToInt(a.charAt(i));
            
            int e = r ^ af;
            
            String v1 = String.format("%x", e);
            
            v = v1 + v;
        }
        
        return v;
    }
    
    //byte转成16进制功能
    private static String bytes2Hex(byte[] bts) {
        String des="";
        String tmp=null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF reads the byte as 0–255, and a single digit gets a leading zero,
            // so each byte yields exactly two lower-case digits.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
    
    /**
     * 解密配置属性值
     */
    public static String decodeProp(String base64Str, String key) {
        // Reverses encodeProp: Base64 text back to RC4 bytes, then RC4 with the same key to a
        // string in the default charset.
        byte result[] = Base64.decode(base64Str, Base64.DEFAULT);
        String rc4Str = RC4.decry_RC4(result, key);
        return rc4Str;
    }
    
    /**
     * 加密配置属性值
     */
    public static String encodeProp(String srcStr, String key) {
        byte[] rc4Bytes = RC4.encry_RC4_byte(srcStr, key);
        // Both sides use the DEFAULT flag, so decodeProp reads this output back.
        byte[] base64Bytes= Base64.encode(rc4Bytes, Base64.DEFAULT);
        return new String(base64Bytes);
    }
    
    /**
     * 计算字符串的SHA-256摘要,以16进制字符串返回
     * @param strSrc 要计算摘要的字符串
     */
    public static String encodeSHA_256(String strSrc) {
        MessageDigest md = null;
        String strRet = null;
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // it; the result is 64 hex digits, or null if SHA-256 is unavailable.
        byte[] bt = strSrc.getBytes();
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(bt);
            strRet = bytes2Hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return strRet;
    }

}
