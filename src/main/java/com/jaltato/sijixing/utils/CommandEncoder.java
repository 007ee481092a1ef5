package com.jaltato.sijixing.utils;

public class CommandEncoder {

    /**
     * Upper-case hex, two digits a byte, no separators, e.g. {0, 0, 1, 0} gives "00000100".
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
