// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.codec;

/** G.711 u-law (ITU-T G.711, the standard segment formula). */
public class G711 {
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    /** One u-law byte to a 16-bit linear sample. */
    public static int ulaw2linear(byte ulaw) {
        int u = ~ulaw & 0xff;
        int t = (((u & 0x0f) << 3) + BIAS) << ((u & 0x70) >> 4);
        return (u & 0x80) != 0 ? BIAS - t : t - BIAS;
    }

    /** One 16-bit linear sample to u-law (the viewer's side). */
    public static byte linear2ulaw(short pcm) {
        int v = pcm;
        int sign = (v >> 8) & 0x80;
        if (sign != 0) v = -v;
        if (v > CLIP) v = CLIP;
        v += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (v & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (v >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
