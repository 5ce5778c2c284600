/*
 * Names the audio channels that can be asked for a codec.
 */
package com.att.app2.core.codecs;

public enum CodecChannels {
	VideoDoorBellNBAudio,
	Other
}
