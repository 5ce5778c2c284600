/*
 * Checks that the codec for VideoDoorBellNBAudio behaves as G.711 μ-law: the fixed codes for
 * silence and both full-scale ends, and a sine round trip whose error stays within half a
 * quantisation step.
 */
package com.att.app2.core.codecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class G711uLawTest {

    private final Codec codec = CodecFactory.getCodec(CodecChannels.VideoDoorBellNBAudio);

    @Test
    public void knownCodesOfSilenceAndFullScale() {
        byte[] codes = codec.encode(new short[]{0, Short.MAX_VALUE, Short.MIN_VALUE}, 8000, 3);
        assertEquals((byte) 0xFF, codes[0]);
        assertEquals((byte) 0x80, codes[1]);
        assertEquals((byte) 0x00, codes[2]);
        short[] back = codec.decode(codes, 8000, 3);
        assertEquals(0, back[0]);
        // Full scale comes back as ±32124, the largest magnitude μ-law decodes to, not as 32767.
        assertEquals(32124, back[1]);
        assertEquals(-32124, back[2]);
    }

    /** A 440 Hz tone at 8 kHz comes back within half a quantisation step of every sample. */
    @Test
    public void sineRoundTripStaysWithinHalfAStep() {
        short[] pcm = new short[800];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (20000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        // Only the first 400 of the 800 samples are encoded, since the count argument limits the
        // output length.
        byte[] encoded = codec.encode(pcm, 8000, 400);
        assertEquals(400, encoded.length);
        short[] decoded = codec.decode(encoded, 8000, encoded.length);
        for (int i = 0; i < decoded.length; i++) {
            int error = Math.abs(decoded[i] - pcm[i]);
            // Half a step in the sample's segment is at most (|x|+132)/32 with integer division,
            // for example 4 at x=0 and 629 at x=20000.
            assertTrue("sample " + i + " off by " + error, error <= (Math.abs(pcm[i]) + 132) / 32);
        }
    }
}
