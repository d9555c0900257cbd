/*
 * Packs and unpacks big-endian numbers, most significant byte first, so the bytes {0x01, 0x02}
 * read as the short 0x01 << 8 | 0x02 = 258. Readers use only the first 2, 4 or 8 bytes of the
 * array. Each byte is masked with 0xff so negative bytes do not sign-extend.
 */
package com.jallero.util;

/**
 * Big-endian conversions between numbers and bytes.
 */
public class DataConvert {

	public static short bytesToShort(byte[] b) {
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	public static int bytesToInt(byte[] b) {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			v = (v << 8) | (b[i] & 0xff);
		}
		return v;
	}

	public static long bytesToLong(byte[] b) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = (v << 8) | (b[i] & 0xff);
		}
		return v;
	}

	public static byte[] shortToBytes(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	public static byte[] longToBytes(long l) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) l;
			l >>= 8;
		}
		return b;
	}
}
