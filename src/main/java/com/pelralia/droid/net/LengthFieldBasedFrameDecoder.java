package com.pelralia.droid.net;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes a frame from a {@link ByteBuffer} to a frame with a length field, 1-8 bytes length.
 * 
 * A frame's structure likes this:<br/>
 * 1. PREFIX (optional).<br/>
 * 2. LENGTH field(required).<br/>
 * 3. DATA.<br/>
 * 4. SUFFIX, check field(optional).<br/>
 * 
 * 
 */
public class LengthFieldBasedFrameDecoder {
	
	/**
	 * Configuration is fixed at construction; only the frame buffer and the per-frame fields below
	 * change on each decode.
	 */
	private final ByteOrder mByteOrder;
	private final int mMaxFrameLength;
	private final int mLengthFieldOffset;
	private final int mLengthFieldLength;
	private final int mLengthAdjustment;
	private final int mLengthFieldEndOffset;
	private final int mPrefixLength;
	private final int mSuffixLength;
	//optional, to verify the consistence of both sides
	//if non 0, then means has SUFFIX
	private final int mCheckFieldOffset;
	private final int mCheckFieldLength;
	
	private final ByteBuffer mFrameBuffer;
	//length of DATA field
	private int mDataLength;
	//length of the whole frame (PREFIX, DATA, SUFFIX)
	private long mFrameLength;
	//whether a frame has been decoded successfully
	private boolean mFrameBufferEnabled;
	
	/**
	 * Create a decoder instance for you. Generally, a frame with no check field
	 * is most ordinary. So we can simplify the parameters. If you want to change behavior, please use the
	 * other constructor instead.
	 * @param maxFrameLength maximum length of a frame for decoding.
	 * @param lengthFieldOffset offset of the length field.
	 * @param lengthFieldLength length of the length field, 1-8 bytes.
	 * @param lengthAdjustment value added to the length field's value to get the length of DATA.
	 */
	public LengthFieldBasedFrameDecoder(ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset,
			int lengthFieldLength, int lengthAdjustment) {
		// The prefix ends right after the LENGTH field, so DATA starts at lengthFieldOffset +
		// lengthFieldLength and there is no suffix.
		this(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, 
				lengthFieldOffset + lengthFieldLength, 0, 0, 0);
	}
	
	/**
	 * Create a decoder instance for you. Generally, a frame with no check field
	 * is most ordinary. So we can simplify the parameters. If you want to change behavior, please use the
	 * other constructor instead.
	 * @param maxFrameLength maximum length of a frame for decoding.
	 * @param lengthFieldOffset offset of the length field.
	 * @param lengthFieldLength length of the length field, 1-8 bytes.
	 * @param lengthAdjustment value added to the length field's value to get the length of DATA.
	 * @param prefixLength length of PREFIX field.
	 */
	public LengthFieldBasedFrameDecoder(ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset,
			int lengthFieldLength, int lengthAdjustment, int prefixLength) {
		// The prefix may run past the LENGTH field; the bytes between its end and prefixLength are
		// read by getHeadBytesAfterLength().
		this(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, 
				prefixLength, 0, 0, 0);
	}
	
	/**
	 * Create a decoder instance for you. Generally, a frame with no check field
	 * is most ordinary. So we can simplify the parameters. If you want to change behavior, please use the 
	 * other constructor instead.
	 * @param maxFrameLength maximum length of a frame for decoding.
	 * @param lengthFieldOffset offset of the length field.
	 * @param lengthFieldLength length of the length field, 1-8 bytes.
	 * @param lengthAdjustment value added to the length field's value to get the length of DATA.
	 * @param suffixLength length of SUFFIX field.
	 * @param checkFieldLength length of CHECK field.
	 */
	public LengthFieldBasedFrameDecoder(ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset,
			int lengthFieldLength, int lengthAdjustment, int suffixLength, int checkFieldLength) {
		// The CHECK field sits at offset 0 of the SUFFIX, right after DATA.
		this(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
				lengthFieldOffset + lengthFieldLength, suffixLength, 0, checkFieldLength);
	}
	
	/**
	 * Create a decoder instance for you.
	 * @param byteOrder ByteOrder of the multi-bytes data.
	 * @param maxFrameLength maximum length of a frame for decoding. just check once when decoding.
	 * @param lengthFieldOffset offset of the length field
	 * @param lengthFieldLength length of the length field. 1-8 bytes.
	 * @param lengthAdjustment value added to the length field's value to get the length of DATA.
	 * @param prefixLength length of PREFIX field.
	 * @param suffixLength length of SUFFIX field.
	 * @param checkFieldOffset offset of CHECK field.
	 * @param checkFieldLength length of CHECK field
	 */
	public LengthFieldBasedFrameDecoder(ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset,
			int lengthFieldLength, int lengthAdjustment, int prefixLength, int suffixLength,
			int checkFieldOffset, int checkFieldLength) {
		if (byteOrder == null) {
			throw new NullPointerException("byteOrder");
		}
		if (maxFrameLength <= 0) {
			throw new IllegalArgumentException("maxFrameLength must be a positive integer: " + maxFrameLength);
		}
		if (lengthFieldOffset < 0) {
			throw new IllegalArgumentException("lengthFieldOffset must be a non-negative integer: " + lengthFieldOffset);
		}
		if (prefixLength < 0) {
			throw new IllegalArgumentException("prefixLength must be a non-negative integer: " + prefixLength);
		}
		if (suffixLength < 0) {
			throw new IllegalArgumentException("suffixLength must be a non-negative integer: " + suffixLength);
		}
		if (checkFieldOffset < 0) {
			throw new IllegalArgumentException("checkFieldOffset must be a non-negative integer: " + checkFieldOffset);
		}
		if (checkFieldLength < 0) {
			throw new IllegalArgumentException("checkFieldLength must be a non-negative integer: " + checkFieldLength);
		}
		// The LENGTH field must lie inside the PREFIX. For example, offset 2 with a 2-byte field
		// needs prefixLength >= 4. lengthFieldLength is not checked here; an unsupported size
		// fails on the first decode.
		if (lengthFieldOffset > prefixLength - lengthFieldLength) {
			throw new IllegalArgumentException(
				"prefixLength (" + prefixLength + ") must be equal to or greater than " +
				"lengthFieldOffset (" + lengthFieldOffset + ") + " +
				"lengthFieldLength (" + lengthFieldLength + ").");
		}
		// The CHECK field must lie inside the SUFFIX, the same way the LENGTH field lies inside
		// the PREFIX.
		if (checkFieldOffset > suffixLength - checkFieldLength) {
			throw new IllegalArgumentException(
				"suffixLength (" + suffixLength + ") must be equal to or greater than " +
				"checkFieldOffset (" + checkFieldOffset + ") + " +
				"checkFieldLength (" + checkFieldLength + ").");
		}
		// This leaves room for at least a zero-length DATA field.
		if (maxFrameLength < prefixLength + suffixLength) {
			throw new IllegalArgumentException(
				"maxFrameLength (" + maxFrameLength + ") " +
				"must be equal to or greater than " +
				"prefixLength (" + prefixLength + ") + " +
				"suffixLength (" + suffixLength + ").");
		}
		this.mByteOrder = byteOrder;
		this.mMaxFrameLength = maxFrameLength;
		this.mLengthFieldOffset = lengthFieldOffset;
		this.mLengthFieldLength = lengthFieldLength;
		this.mLengthAdjustment = lengthAdjustment;
		this.mLengthFieldEndOffset = lengthFieldOffset + lengthFieldLength;
		this.mPrefixLength = prefixLength;
		this.mSuffixLength = suffixLength;
		this.mCheckFieldOffset = checkFieldOffset;
		this.mCheckFieldLength = checkFieldLength;
		//allocate buffer based on maxFrameLength
		this.mFrameBuffer = ByteBuffer.allocate(mMaxFrameLength);
		// The order set here drives every multi-byte read in getUnadjustedFrameLength().
		this.mFrameBuffer.order(mByteOrder);
	}
	
	/**
	 * decode a frame from a byte array.
	 * @param buffer
	 */
	public void decode(byte[] buffer) {
		decode(buffer, 0, buffer.length);
	}
	
	/**
	 * decode a frame from a byte array.(thread safe)
	 * @param buffer the source byte array.
	 * @param startPos the start position in 'buffer' to be read from.
	 * @param length the length to be copied from 'buffer' to decoder's inner buffer.
	 */
	public synchronized void decode(byte[] buffer, int startPos, int length) {
		// This check comes before put(), so the copy can never overflow the buffer, which holds
		// maxFrameLength bytes.
		if (length > mMaxFrameLength) {
			throw new IllegalArgumentException("The frame is too long. frameLength=" 
					+ length + ", maxLength=" + mMaxFrameLength);
		}
		// The flag is cleared first, so if anything below throws, the getters refuse to read a
		// half-decoded frame.
		mFrameBufferEnabled = false;
		((Buffer) mFrameBuffer).clear();
		//insert the byte array into the buffer
		mFrameBuffer.put(buffer, startPos, length);
		((Buffer) mFrameBuffer).rewind();
		//move the pointer to the position of LENGTH field
		((Buffer) mFrameBuffer).position(mLengthFieldOffset);
		// This reads lengthFieldLength bytes from lengthFieldOffset, using the configured byte
		// order.
		long unadjustLength = getUnadjustedFrameLength(mFrameBuffer);
		if (!isValidDataLength(unadjustLength)) {
			throw new IllegalArgumentException("Invalid frame length field: " + unadjustLength
					+ ", maxLength=" + mMaxFrameLength);
		}
		// The cast cannot overflow, because isValidDataLength() bounds the result by
		// maxFrameLength - prefix - suffix. For example, a field value of 10 with adjustment -2
		// gives 8 DATA bytes; with a 4-byte prefix and a 2-byte suffix the frame is 14 bytes.
		mDataLength = (int) (unadjustLength + mLengthAdjustment);
		mFrameLength = mPrefixLength + mDataLength + mSuffixLength;
		// The given bytes must hold the whole frame; the rest of the buffer is left from an
		// earlier frame.
		if (mFrameLength > length) {
			throw new IllegalArgumentException("The frame is incomplete. frameLength="
					+ mFrameLength + ", length=" + length);
		}
		//if frame length is bigger than max, here will throw exception!
		((Buffer) mFrameBuffer).limit((int) mFrameLength);
		mFrameBufferEnabled = true;
	}
	
	/**
	 * decode a frame from an {@link InputStream}, blocking.
	 * @param is the source InputStream.
	 * @throws IOException 
	 */
	public void decode(InputStream is) throws IOException {
		decode(is, true);
	}
	
	/**
	 * decode a frame from an {@link InputStream}.(thread safe)
	 * @param is the source InputStream.
	 * @param block whether to block when reading from the InputStream.
	 * @throws IOException when io occurs.
	 */
	public synchronized void decode(InputStream is, boolean block) throws IOException {
		// The flag is cleared first, so an IOException part-way through leaves the getters
		// refusing.
		mFrameBufferEnabled = false;
		((Buffer) mFrameBuffer).clear();
		//read to buffer
		byte[] buffer = new byte[mMaxFrameLength];
		// The scratch array is refilled from index 0 for each part, so each part is copied out
		// before the next read.
		int readBytes = 0;
		//PREFIX
		readBytes = fill(is, block, buffer, 0, mLengthFieldOffset);
		mFrameBuffer.put(buffer, 0, readBytes);
		//LENGTH
		readBytes = fill(is, block, buffer, 0, mLengthFieldLength);
		//mark to reset() later
		((Buffer) mFrameBuffer).mark();
		// After the mark, position is the start of the LENGTH bytes, and reset() returns there to
		// parse them.
		mFrameBuffer.put(buffer, 0, readBytes);
		//reset to get length value
		((Buffer) mFrameBuffer).reset();
		long unadjustLength = getUnadjustedFrameLength(mFrameBuffer);
		// DATA length is checked before reading DATA, so neither the scratch array nor the frame
		// buffer can be overrun.
		if (!isValidDataLength(unadjustLength)) {
			throw new IOException("Invalid frame length field: " + unadjustLength
					+ ", maxLength=" + mMaxFrameLength);
		}
		mDataLength = (int) (unadjustLength + mLengthAdjustment);
		//rest of prefix
		readBytes = fill(is, block, buffer, 0, mPrefixLength - mLengthFieldEndOffset);
		mFrameBuffer.put(buffer, 0, readBytes);
		//DATA
		readBytes = fill(is, block, buffer, 0, mDataLength);
		mFrameBuffer.put(buffer, 0, readBytes);
		//SUFFIX and CHECK
		readBytes = fill(is, block, buffer, 0, mSuffixLength);
		mFrameBuffer.put(buffer, 0, readBytes);
		((Buffer) mFrameBuffer).flip();
		// The frame buffer's limit after flip() equals this length, since every part was filled
		// completely.
		mFrameLength = mPrefixLength + mDataLength + mSuffixLength;
		mFrameBufferEnabled = true;
	}
	
	/**
	 * This reads exactly length bytes and returns length. When length is 0 it returns 0 without
	 * touching the stream. If the stream ends first, it throws in either mode, as read() returns
	 * -1 only at the end.
	 */
	private int fill(InputStream is, boolean block, byte[] buffer, int offset, int length)
			throws IOException {
		int sum = 0;
		while (sum < length) {
			// read() may return fewer bytes than asked for, so the loop keeps reading until the
			// full count arrives.
			int len = is.read(buffer, offset + sum, length - sum);
			if (len < 0) {
				//no more data
				throw new IOException("End of stream");
			}
			sum += len;
		}
		return sum;
	}
	
	private boolean isValidDataLength(long unadjustLength) {
		// A negative value, such as an 8-byte field with the top bit set, is rejected. Capping at
		// maxFrameLength keeps the sum below far from the long range.
		if (unadjustLength < 0 || unadjustLength > mMaxFrameLength) {
			return false;
		}
		long dataLength = unadjustLength + mLengthAdjustment;
		// DATA must fit between PREFIX and SUFFIX. For example, max 64 with prefix 4 and suffix 2
		// allows 0..58.
		return dataLength >= 0 && dataLength <= (long) mMaxFrameLength - mPrefixLength - mSuffixLength;
	}
	
	private long getUnadjustedFrameLength(ByteBuffer buffer) {
		long frameLength;
		switch (mLengthFieldLength) {
        case 1:
            // Masking reads 1, 2 and 4-byte fields as unsigned.
            frameLength = buffer.get() & 0xff;
            break;
        case 2:
            frameLength = buffer.getShort() & 0xffff;
            break;
        case 3:
        	// Java evaluates operands left to right. Big-endian reads the high byte first;
        	// little-endian reads the low 16 bits first, then the high byte.
        	if (mByteOrder == ByteOrder.BIG_ENDIAN) {
        		//higher
        		frameLength = (buffer.get() & 0xff) << 16 | ((buffer.getShort() & 0xffff));
        	} else {
        		frameLength = (buffer.getShort() & 0xffff) | (buffer.get() & 0xff) << 16;
        	}
            break;
        case 4:
            frameLength = buffer.getInt() & 0xffffffffL;
            break;
        case 8:
            frameLength = buffer.getLong();
            break;
        // Field sizes 5 to 7 are rejected here, at decode time, not in the constructor.
        default:
            throw new IllegalArgumentException(
                    "unsupported lengthFieldLength: " + mLengthFieldLength +
                    " (expected: 1, 2, 3, 4, or 8)");
        }
		return frameLength;
	}
	
	private void getSpecificField(byte[] target, int offset, int start, int length) {
		// This holds until a decode call completes without throwing.
		if (!mFrameBufferEnabled) {
			throw new IllegalStateException("Decoder has not decoded successfully yet");
		}
		if (length + offset > target.length) {
			throw new IllegalArgumentException("There is no enough remaining capacity for requirement, "
					+ "require=" + length);
		}
		((Buffer) mFrameBuffer).rewind();
		((Buffer) mFrameBuffer).position(start);
		mFrameBuffer.get(target, offset, length);
	}
	
	/**
	 * Get length of frame.
	 * @return
	 */
	public int getFrameLength() {
		// This fits in an int, because a decoded frame never exceeds maxFrameLength.
		return (int) mFrameLength;
	}
	
	/**
	 * Get bytes before the LENGTH field.
	 * @param target the target byte array.
	 * @param offset the offset in the target array.
	 * @return
	 */
	public int getHeadBytesBeforeLength(byte[] target, int offset) {
		int length = mLengthFieldOffset;
		getSpecificField(target, offset, 0, length);
		return length;
	}
	
	/**
	 * Get bytes after the LENGTH field. it is different from 'getPrefixBytes()'.
	 * @param target the target byte array.
	 * @param offset the offset in the target array.
	 * @return
	 */
	public int getHeadBytesAfterLength(byte[] target, int offset) {
		int start = mLengthFieldEndOffset;
		// These are the PREFIX bytes between the end of the LENGTH field and the start of DATA;
		// the count may be 0.
		int length = mPrefixLength - mLengthFieldEndOffset;
		getSpecificField(target, offset, start, length);
		return length;
	}
	
	/**
	 * Get length of the DATA field.
	 * @return
	 */
	public int getDataLength() {
		return mDataLength;
	}
	
	/**
	 * Get bytes of the DATA field.
	 * @param target the target byte array.
	 * @param offset the offset in the target array.
	 * @return
	 */
	public int getData(byte[] target, int offset) {
		int start = mPrefixLength;
		int length = mDataLength;
		getSpecificField(target, offset, start , length);
		return length;
	}
	
	/**
	 * Get the CHECK bytes.
	 * @param target the target byte array.
	 * @param offset the offset in the target array.
	 * @return
	 */
	public int getCheckBytes(byte[] target, int offset) {
		// The SUFFIX starts right after DATA, so every suffix offset depends on the last decoded
		// DATA length.
		int start = mPrefixLength + mDataLength + mCheckFieldOffset;
		int length = mCheckFieldLength;
		getSpecificField(target, offset, start , length);
		return length;
	}
	
	/**
	 * Get the bytes before the CHECK field.
	 * @param target the target byte array.
	 * @param offset the offset in the target array.
	 * @return
	 */
	public int getSuffixBytesBeforeCheck(byte[] target, int offset) {
		int start = mPrefixLength + mDataLength;
		int length = mCheckFieldOffset;
		getSpecificField(target, offset, start, length);
		return length;
	}
	
	/**
	 * Get the bytes after the CHECK field.
	 * @param target the target byte array.
	 * @param offset the offset in the target array.
	 * @return
	 */
	public int getSuffixBytesAfterCheck(byte[] target, int offset) {
		int start = mPrefixLength + mDataLength + mCheckFieldOffset + mCheckFieldLength;
		// These are the suffix bytes left after the CHECK field; the constructor keeps this count
		// non-negative.
		int length = mSuffixLength - mCheckFieldOffset - mCheckFieldLength;
		getSpecificField(target, offset, start, length);
		return length;
	}
	
	/**
	 * Get the bytes before the LENGTH field and LENGTH field itself.
	 * @param target the target byte array.
	 * @param offset the offset in the target array.
	 * @return
	 */
	public int getPrefixBytes(byte[] target, int offset) {
		int length = mPrefixLength;
		getSpecificField(target, offset, 0, length);
		return length;
	}
	
	/**
	 * Get the bytes of the SUFFIX field.
	 * @param target the target byte array.
	 * @param offset the offset in the target array.
	 * @return
	 */
	public int getSuffixBytes(byte[] target, int offset) {
		int start = mPrefixLength + mDataLength;
		int length = mSuffixLength;
		getSpecificField(target, offset, start, length);
		return length;
	}
	
}
