package com.lorsaza.management.radiusproxy.theorem.misc;

/**
 * The MT19937 pseudo-random generator, shared by the whole program: making an instance reseeds
 * it, and the static methods draw from it. A seed of 0 seeds from the clock.
 */
public class MersenneTwister {

	private static final int N = 624;
	private static final int M = 397;

	private static int[] mt = new int[N];
	/**
	 * N + 1 means never seeded; the first nextInt then seeds from the clock.
	 */
	private static int mti = N + 1;

	public MersenneTwister(long seed) {
		if (seed == 0)
			seed = System.nanoTime() ^ System.currentTimeMillis();
		// Folds the high 32 bits of the seed into the low 32.
		setSeed((int) (seed ^ (seed >>> 32)));
	}

	private static synchronized void setSeed(int seed) {
		mt[0] = seed;
		// Leaves mti at N, so the next draw regenerates all 624 words first.
		for (mti = 1; mti < N; mti++)
			mt[mti] = 1812433253 * (mt[mti - 1] ^ (mt[mti - 1] >>> 30)) + mti;
	}

	/** The next 32 random bits. */
	public static synchronized int nextInt() {
		if (mti >= N) {
			if (mti == N + 1)
				setSeed((int) System.nanoTime());
			for (int k = 0; k < N; k++) {
				int y = (mt[k] & 0x80000000) | (mt[(k + 1) % N] & 0x7fffffff);
				mt[k] = mt[(k + M) % N] ^ (y >>> 1) ^ ((y & 1) != 0 ? 0x9908b0df : 0);
			}
			mti = 0;
		}
		int y = mt[mti++];
		y ^= (y >>> 11);
		y ^= (y << 7) & 0x9d2c5680;
		y ^= (y << 15) & 0xefc60000;
		y ^= (y >>> 18);
		return y;
	}

	/** Sixteen random bytes. */
	public static byte[] nextBytes() {
		byte[] b = new byte[16];
		// Each draw gives four bytes, high byte first.
		for (int i = 0; i < b.length; i += 4) {
			int r = nextInt();
			b[i] = (byte) (r >> 24);
			b[i + 1] = (byte) (r >> 16);
			b[i + 2] = (byte) (r >> 8);
			b[i + 3] = (byte) r;
		}
		return b;
	}
}
