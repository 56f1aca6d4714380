package com.lorsaza.management.radiusproxy.theorem.misc;

/**
 * Reads numbers out of byte arrays and prints them as hex dumps.
 */
public class ByteIterator {

	private byte[] data;
	/** When true, each dump line ends with the printable characters of its bytes. */
	private boolean showText;

	public ByteIterator(byte[] data, boolean showText) {
		this.data = data;
		this.showText = showText;
	}

	/**
	 * The first four bytes as a big-endian (network order) int.
	 */
	public static int concoctInt(byte[] b) {
		// Masking with 0xff stops sign extension: {0x00, 0x00, 0x01, 0xff} gives 511, not -1.
		// Fewer than four bytes throws ArrayIndexOutOfBoundsException.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/**
	 * Hex dump of length bytes from offset, 16 bytes a line, each line led by its offset.
	 */
	public String dump(int offset, int length) {
		StringBuilder sb = new StringBuilder();
		// A length running past the data dumps only the bytes that exist.
		int end = Math.min(data.length, offset + length);
		for (int line = offset; line < end; line += 16) {
			if (line > offset)
				sb.append('\n');
			// Line offsets count from offset, not from the start of the array.
			sb.append(String.format("%04x:", line - offset));
			int lineEnd = Math.min(end, line + 16);
			for (int i = line; i < lineEnd; i++)
				sb.append(String.format(" %02x", data[i] & 0xff));
			if (showText) {
				// Pads a short last line so its text lines up with full lines.
				for (int i = lineEnd; i < line + 16; i++)
					sb.append("   ");
				sb.append("  ");
				for (int i = line; i < lineEnd; i++)
					sb.append(Ctype.isprint(data[i]) ? (char) data[i] : '.');
			}
		}
		return sb.toString();
	}
}
