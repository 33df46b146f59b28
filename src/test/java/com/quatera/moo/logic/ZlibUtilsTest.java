/*
 * Checks that ZlibUtils.deflate and ZlibUtils.inflate give back the exact bytes of a large,
 * repetitive UTF-8 JSON text and of an empty array. It also checks that inflating only the first
 * half of the deflated bytes throws DataFormatException rather than returning partial output.
 */
package com.quatera.moo.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.junit.Test;

public class ZlibUtilsTest {
    @Test
    public void deflatedDataInflatesBackAndTruncatedDataIsRejected() throws DataFormatException {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 2000; i++) {
            json.append("{\"x\":").append(i).append(",\"blocker\":0},");
        }
        byte[] plain = json.append("null]").toString().getBytes(StandardCharsets.UTF_8);
        byte[] packed = ZlibUtils.deflate(plain);
        assertArrayEquals(plain, ZlibUtils.inflate(packed));
        assertArrayEquals(new byte[0], ZlibUtils.inflate(ZlibUtils.deflate(new byte[0])));

        try {
            // Halving the length cuts the stream before its end, so inflate must throw; if it
            // returns, fail ends the test.
            ZlibUtils.inflate(Arrays.copyOf(packed, packed.length / 2));
            fail("truncated data inflated");
        } catch (DataFormatException expected) {
        }
    }
}
