package ca.galsaren.meter.util;

import java.util.LinkedList;

public class Utils {
    protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Convert a byte array to an integer.
     * @param data
     * @return
     */
    public static int byteArrayToInt(byte[] data) {
        // Returns 0 for non-numeric text, so 0 is ambiguous with a real "0".
        int val = 0;
        try {
            // Uses the platform default charset; the bytes are expected to be ASCII digits.
            String str = new String(data);
            val = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            // input is not numeric
        }
        return val;
    }

    /**
     * Build a command array from a command and its data.
     *
     * @param cmd
     * @param data
     * @return
     */
    public static byte[] buildCommand(byte cmd, byte[] data) {
        // Five framing bytes (STX, command, size, BCC, ETX) plus the data; e.g. cmd 0x5A with no
        // data gives 02 5A 00 58 03.
        byte[] ret = new byte[5 + data.length];
        int bIdx = 0;
        // STX
        ret[bIdx] = 2;
        bIdx++;
        // command
        ret[bIdx] = cmd;
        bIdx++;
        // size
        ret[bIdx] = (byte) data.length;
        bIdx++;

        if (data.length > 0) {
            for (int ix = 0; ix < data.length; ix++) {
                ret[bIdx] = data[ix];
                bIdx++;
            }
        }

        //BCC
        ret[bIdx + 0] = generateBcc(ret, bIdx);
        bIdx++;

        // ETX
        ret[bIdx] = 3;

        return ret;
    }

    /**
     * Convert a LinkedList of bytes to a byte array.
     *
     * @param bytes
     * @return
     */
    public static byte[] convertToByteArray(LinkedList<Byte> bytes) {
        byte[] ret = new byte[bytes.size()];
        // Indexed get on a LinkedList makes this quadratic in the list length.
        for (int idx = 0; idx < bytes.size(); idx++) {
            ret[idx] = bytes.get(idx);
        }
        return ret;
    }

    /**
     * Convert a byte array to a hex string.
     *
     * @param data
     * @return
     */
    public static String convertToString(byte[] data) {
        if (data == null) {
            return "";
        }
        String ret;
        StringBuffer tmp = new StringBuffer();
        for (int ix = 0; ix < data.length; ix++) {
            String tmpStr = String.format("%02x", data[ix]);
            tmp.append(tmpStr);
        }
        ret = tmp.substring(0).trim();

        return ret;
    }

    /**
     * Gets a sub-array from an array
     *
     * @param input
     * @param start
     * @param length
     * @return
     */
    public static byte[] copyRange(byte[] input, int start, int length) {
        byte[] ret;
        // Invalid ranges yield an empty array rather than throwing; a negative start still throws.
        if (length < 0) {
            ret = new byte[0];
        } else if (input.length < start + length) {
            ret = new byte[0];
        } else {
            ret = new byte[length];
            System.arraycopy(input, start, ret, 0, length);
        }

        return ret;
    }

    /**
     * Utility method for generating BCC value for serial commands.
     *
     * @param input  data to calculate
     * @param length length to calculate to
     * @return
     */
    public static byte generateBcc(byte[] input, int length) {
        int bcc = 0;
        for (int ix = 0; ix < length; ix++) {
            // Sign extension of negative bytes is harmless because only the low 8 bits are kept.
            bcc = bcc ^ input[ix];
        }
        return (byte) bcc;
    }

    /**
     * Form a block of text from a string.
     *
     * @param str
     * @return
     */
    public static String getTextBlock(String str) {
        StringBuilder ret = new StringBuilder(1 + str.length());
        ret.append("2");
        ret.append(str);

        return ret.toString();
    }

    /**
     * Split a string into multiple chunks based on a maximum length
     *
     * @param toSplit
     * @param maxSize
     * @return
     */
    public static String[] SplitIntoChunks(String toSplit, int maxSize) {
        // A maxSize of 0 throws ArithmeticException; an empty string gives zero chunks.
        int buffer = toSplit.length();
        int chunks = buffer / maxSize;

        if ((buffer % maxSize) != 0)
            chunks += 1;

        String[] split = new String[chunks];
        for (int ix = 0; ix < chunks; ix++) {
            // Only the final chunk is shorter, e.g. 500 chars at 240 gives 240, 240, 20.
            int block = Math.min(buffer, maxSize);
            int offset = maxSize * ix;

            split[ix] = toSplit.substring(offset, offset + block);
            buffer -= block;
        }
        return split;
    }

}
