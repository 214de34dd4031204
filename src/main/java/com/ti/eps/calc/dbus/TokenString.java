/*
 * Holds a device string as token bytes in a ByteBuffer whose remaining bytes are the string, with
 * subclasses supplying the text-to-token conversion, the length and the text form. The byte-array
 * and buffer constructors cut the view at the first zero byte, while the text constructor keeps
 * whatever getTokens returns. The static helpers walk token bytes through per-subclass tables, in
 * which a negative size entry marks the first byte of a two-byte token.
 */
package com.ti.eps.calc.dbus;

import java.nio.ByteBuffer;

/**
 * A device string held as calculator tokens.
 */
public abstract class TokenString implements DeviceString {
	protected ByteBuffer tokenBuffer;

	public TokenString(byte[] tokens) {
		tokenBuffer = ByteBuffer.wrap(tokens);
		trim();
	}
	
	public TokenString (ByteBuffer tokens) {
		// duplicate shares the caller's bytes but keeps its own position and limit, so trimming
		// doesn't move the caller's buffer.
		tokenBuffer = tokens.duplicate();
		trim();
	}
	
	public TokenString(String text) {
		tokenBuffer = ByteBuffer.wrap(getTokens(text));
	}

	private void trim() {
		// The limit is set to the position after the zero is read, so the zero stays as the last
		// byte; e.g. 41 00 42 keeps 41 00.
		ByteBuffer dup = tokenBuffer.duplicate();
		while (dup.hasRemaining()) {
			if (dup.get() == 0) {
				tokenBuffer.limit(dup.position());
				break;
			}
		}
	}

	protected abstract byte[] getTokens(String text);

	public abstract int length();

	/**
	 * Copies through a duplicate, so the buffer's position is unchanged and repeated calls return
	 * the same bytes.
	 */
	public byte[] toTokens() {
		byte[] ret = new byte[tokenBuffer.remaining()];
		ByteBuffer dup = tokenBuffer.duplicate();
		dup.get(ret);
		return ret;
	}

	public abstract String toString();

	public byte[] toBytes() {
		return toTokens();
	}

	/**
	 * Example: with tokenSize[0xBB] negative, the bytes BB 10 41 count as 2 tokens; a two-byte
	 * lead as the last byte throws.
	 */
	protected static final int getNumTokens(ByteBuffer tokens, int[] tokenSize) {
		int ret = 0, codeVal;
		tokens = tokens.duplicate();
		while (tokens.hasRemaining()) {
			codeVal = tokens.get() & 0x00ff;
			++ret;
			// A negative size marks the first byte of a two-byte token, which counts once.
			if (tokenSize[codeVal] < 0) {
				if (tokens.hasRemaining()) {
					tokens.get(); // skip the secondary code number
				} else
					throw new ArrayIndexOutOfBoundsException("Invalid token byte size");
			}
		}
		return ret;
	}

	/**
	 * Non-negative size entries index reverseTokenMap directly, and a negative entry -n selects
	 * tokenMap[n][second byte]; indexes past the map's end and null entries print as
	 * reverseTokenMap[0].
	 */
	protected static final String toString(ByteBuffer tokens, int[] tokenSize, int[][] tokenMap,
			String[] reverseTokenMap) {
		int codeVal, code2, reverseMapSize;
		StringBuffer ret;
		tokens = tokens.duplicate();

		ret = new StringBuffer(tokens.remaining() * 3);

		reverseMapSize = reverseTokenMap.length;

		while (tokens.hasRemaining()) {
			codeVal = tokens.get() & 0x00ff;
			codeVal = tokenSize[codeVal];
			if (codeVal < 0) {
				if (tokens.hasRemaining()) {
					code2 = tokens.get() & 0x00ff;
					try {
						codeVal = tokenMap[-codeVal][code2];
					} catch (ArrayIndexOutOfBoundsException arr) {
						// An unmapped two-byte token ends the string.
						break;
					}
				} else
					throw new ArrayIndexOutOfBoundsException("Invalid token byte size");
			}
			if (codeVal >= reverseMapSize)
				codeVal = 0;
			ret.append(reverseTokenMap[codeVal] != null ? reverseTokenMap[codeVal] : reverseTokenMap[0]);
		}
		return ret.toString();
	}
}
