/*
 * RC4 stream cipher over byte arrays, with wrappers that take or return strings, hex text or raw
 * bytes. Every call builds a fresh state table from the key in initKey, and RC4Base XORs the input
 * with the generated stream. Encrypting and decrypting are therefore the same operation, and a
 * given key always yields the same stream. encry_RC4_string pairs with the hex decry_RC4, and
 * encry_RC4_byte with the byte-array decry_RC4.
 */
package com.seldara.bigant.utilites.encrypt;

import java.nio.charset.Charset;

/**
 * RC4加密
 */
public class RC4 {

    /**
     * Reads two hex characters per byte; an odd trailing character is ignored, since the loop runs
     * len/2 times.
     */
    private static byte[] HexString2Bytes(String str){
        int len = str.length();

        byte[] ret = new byte[len/2];
        byte[] tmp = str.getBytes();

        for(int i=0; i<len/2; i++){
            ret[i] = uniteBytes(tmp[i*2], tmp[i*2+1]);
        }
        return ret;
    }

    /**
     * 密钥流生成
     * 按密钥初始化S盒，密钥为空时返回null
     */
    private static byte[] initKey(String aKey)
    {
        byte[] b_key = aKey.getBytes();
        byte state[] = new byte[256];

        for(int i=0; i<256; i++) 
        {
            state[i] = (byte) i;
        }
        int index1 = 0;
        int index2 = 0;
        if( b_key == null || b_key.length == 0 ) 
        {
            return null;
        }
        // Key scheduling: the key bytes are cycled over the 256 slots, each step swapping slot i
        // with the running index2, all read as unsigned through & 0xff.
        for(int i=0; i<256; i++)
        {
            index2 = ((b_key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;
            byte tmp = state[i];
            state[i] = state[index2];
            state[index2] = tmp;
            index1 = (index1+1) % b_key.length;
        }
        return state;
    }

    private static byte[] RC4Base(byte[] input, String mKkey)
    {
        int x = 0;
        int y = 0;
        byte key[] = initKey(mKkey);
        int xorIndex;
        byte[] result = new byte[input.length];

        // x and y carry over between bytes and the table is permuted in place, so each output byte
        // depends on its position in the input.
        for(int i = 0 ; i < input.length; i++)
        {
            x = (x+1) & 0xff;
            y = ((key[x] & 0xff)+y) & 0xff;
            byte tmp = key[x];
            key[x] = key[y];
            key[y] = tmp;
            xorIndex = ((key[x] & 0xff) + (key[y] & 0xff)) & 0xff;
            result[i] = (byte) (input[i]^key[xorIndex]);
        }
        return result;
    }

    private static String asString(byte[] buf) 
    {
        return new String(buf, Charset.defaultCharset());
    }

    /**
     * 解密16进制字符串
     */
    public static String decry_RC4(String sourceStr, String mKey) {
        if (sourceStr == null || mKey == null) 
        {
            return null;
        }

        // 16进制字符串----->byte数组
        byte[] input = HexString2Bytes(sourceStr);
        // The bytes are turned back into text with the platform default charset, matching the
        // getBytes in encry_RC4_byte.
        byte[] data = RC4Base(input, mKey);

        // 转化成字符串
        return new String(data);        
    }

    /**
     * 解密字节数组
     */
    public static String decry_RC4(byte[] data, String mKey) {
        if (data == null || mKey == null) 
        {
            return null;
        }
        return asString(RC4Base(data, mKey));
    }


    /**
     * 加密返回的是字节数组
     */
    public static byte[] encry_RC4_byte(String aInput,String aKey) {
        if (aInput == null || aKey == null) 
        {
            return null;
        }
        return RC4Base(aInput.getBytes(),aKey);
    }

    /**
     * 加密返回的是字符串
     */
    public static String encry_RC4_string(String aInput,String aKey) {
        if (aInput == null || aKey == null) 
        {
            return null;
        }
        // ISO-8859-1 maps each byte to one character 0–255, so toHexString recovers the exact
        // bytes as two hex digits each.
        return toHexString(new String(encry_RC4_byte(aInput,aKey), Charset.forName("ISO-8859-1")));
    } 

    /**
     * 16进制字符串
     */
    private static String toHexString(String aInput) 
    {
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        for (int i = 0; i < aInput.length(); i++) 
        {
            tmp = Integer.toHexString(0xFF & aInput.charAt(i));
            if (tmp.length() == 1)
            {
                sb.append("0");
            } 
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * Parses each ASCII hex digit with Byte.decode and joins the two as high and low nibble;
     * 'a','3' gives 0xa0 ^ 0x03 = 0xa3.
     */
    private static byte uniteBytes(byte src0, byte src1) {
        char _b0 = (char) Byte.decode("0x" + new String(new byte[]{src0}))
        .byteValue();
        _b0 = (char)(_b0<<4);
        char _b1 = (char) Byte.decode("0x" + new String(new byte[]{src1}))
        .byteValue();
        byte ret = (byte)(_b0 ^ _b1);
        return ret;
    }

}
