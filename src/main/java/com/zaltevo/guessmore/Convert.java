/*
 * Converts between int or short values and big-endian byte arrays. Writing uses ByteBuffer's
 * default big-endian order, and reading uses the matching shifts.
 */
package com.zaltevo.guessmore;

import java.nio.ByteBuffer;

public class Convert {
    
    /**
     * Copies length bytes starting at scrPos and decodes them; only lengths 4 and 2 give a
     * non-zero result.
     */
    public static int byteArrayToInt(byte[] src, int scrPos, int length) {
        
        byte[] buf = new byte[length];
        System.arraycopy(src, scrPos, buf, 0, length);
        
        return byteArrayToInt(buf);
    }
    
    public static int byteArrayToInt(byte[] b) {

        int i = 0;
        // A 4-byte array is read as a signed int, with the sign coming from b[0]. A 2-byte array
        // is read as an unsigned value from 0 to 65535, for example {0x01, 0x02} gives 258. Any
        // other length returns 0.
        if (b.length == 4) {
        i = b[0] << 24 | (b[1] & 0xff) << 16
             | (b[2] & 0xff) << 8
             | (b[3] & 0xff);
        } else if (b.length == 2) {
            i = (b[0] & 0xff) << 8
           | (b[1] & 0xff);
        }
        return i;
    }

    public static byte[] numberToByteArray(int number) {
        return ByteBuffer.allocate(4).putInt(number).array();
    }

    public static byte[] numberToByteArray(short number) {
        return ByteBuffer.allocate(2).putShort(number).array();
    }

    /**
     * Writes the two big-endian bytes of number into dst at destPos and destPos + 1.
     */
    public static void numberToByteArrayPos(short number, byte[] dst,
        int destPos) {
        byte[] code = ByteBuffer.allocate(2).putShort(number).array();
        System.arraycopy(code, 0, dst, destPos, 2);
    }

    /**
     * Writes the four big-endian bytes of number into dst from destPos to destPos + 3.
     */
    public static void numberToByteArrayPos(int number, byte[] dst,
        int destPos) {
        ByteBuffer bytebuffer = ByteBuffer.allocate(4);
        bytebuffer.putInt(number);
        byte[] code = bytebuffer.array();
        System.arraycopy(code, 0, dst, destPos, 4);
    }
}
