/*
 * Encodes 16-bit audio samples to bytes and decodes bytes back to samples.
 */
package com.att.app2.core.codecs;

public interface Codec {

    public byte[] encode(short[] audioData, int sampleRate, int samplesCount);

    public short[] decode(byte[] encodedData, int sampleRate, int dataLength);

}
