package com.calroren.jpegoptimizer;

/**
 * Standard Base64 with padding, handed on to java.util.Base64. Whitespace in the input, such as
 * line ends, is ignored when decoding.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
