package com.att.app2.core.codecs;

/**
 * ITU-T G.711 mu-law: one byte per 16-bit sample. The sample rate passes through unchanged, so
 * it is not used.
 */
public class G711uLaw implements Codec {

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    @Override
    public byte[] encode(short[] audioData, int sampleRate, int samplesCount) {
        byte[] out = new byte[samplesCount];
        for (int i = 0; i < samplesCount; i++) {
            out[i] = linearToUlaw(audioData[i]);
        }
        return out;
    }

    @Override
    public short[] decode(byte[] encodedData, int sampleRate, int dataLength) {
        short[] out = new short[dataLength];
        for (int i = 0; i < dataLength; i++) {
            out[i] = ulawToLinear(encodedData[i]);
        }
        return out;
    }

    static byte linearToUlaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        if (sample > CLIP) {
            sample = CLIP;
        }
        sample += BIAS;
        // segment = position of the highest set bit above bit 7
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    static short ulawToLinear(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int exponent = (u >> 4) & 0x07;
        int sample = ((((u & 0x0F) << 3) + BIAS) << exponent) - BIAS;
        return (short) ((u & 0x80) != 0 ? -sample : sample);
    }
}
