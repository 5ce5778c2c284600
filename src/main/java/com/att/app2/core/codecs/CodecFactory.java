package com.att.app2.core.codecs;

public class CodecFactory {

    /**
     * Every channel, including Other, gets a fresh G711uLaw instance; nothing is cached.
     */
    public static Codec getCodec(CodecChannels channel) {
        switch (channel) {
            case VideoDoorBellNBAudio:
                return new G711uLaw();
            default:
                // Other channels fall back to the same codec
        }
        return new G711uLaw();
    }

}
