/*
 * Keeps a growable byte buffer with separate read and write positions, so bytes appended at the
 * tail are read back from the head in the same order. Multi-byte values are stored big-endian.
 * Each write method first calls verifyFreePufferSize to make room and then appends. The read
 * methods consume from readOffset without comparing it to writeOffset; readableBytes gives how
 * many unread bytes remain. peekInt decodes like readInt but leaves the position unchanged, so a
 * caller can inspect a header or length before consuming it.
 */
package com.seldara.bigant.data;

/**
 * 内存流读写帮助类
 * 
 */
public class BTMemoryStream {
	// 缓冲区
	private byte[] puffer = new byte[16 * 1024];
	// 读指针
	private int readOffset = 0;
	// 写指针
	private int writeOffset = 0;

	/**
	 * Makes room for length more bytes after writeOffset. When everything written has been read,
	 * both positions return to zero so the array is reused from the start. Otherwise, if the
	 * unread bytes plus the request exceed the space left at the tail, the unread bytes move to
	 * the start of a new array of exactly that size. Example: array 16384, writeOffset 16380,
	 * readOffset 16000, length 10 gives newSize 390 > 4, so a 390-byte array receives the 380
	 * unread bytes and writeOffset becomes 380.
	 */
	private void verifyFreePufferSize(int length) {
		//最简单复用缓冲
		if (readOffset == writeOffset) {
			writeOffset = 0;
			readOffset = 0;
		}
		int newSize = writeOffset - readOffset + length;
		if (newSize > puffer.length - writeOffset) // 缓冲区空间不够
		{
			byte[] newPuffer = new byte[newSize];
			System.arraycopy(puffer, readOffset, newPuffer, 0, writeOffset
					- readOffset); // 拷贝原始数据到新缓冲区
			
			puffer = newPuffer;
			writeOffset -= readOffset;
			readOffset = 0;
		}
	}

	// 查看当前读指针开始的4个字节整数
	public int peekInt() {
		int s = this.readOffset;
		int i1 = (puffer[s++] & 0xFF) << 24;
		int i2 = (puffer[s++] & 0xFF) << 16;
		int i3 = (puffer[s++] & 0xFF) << 8;
		int i4 = puffer[s++] & 0xFF;
		return i1 | i2 | i3 | i4;
	}

	// 读一个字节
	public int readByte() {
		return puffer[readOffset++];
	}

	// 读多个字节
	public byte[] readBytes(int count) {
		byte[] b = new byte[count];
		System.arraycopy(puffer, readOffset, b, 0, count);
		readOffset += count;
		return b;
	}

	// 读字符数据
	public char[] readChars(int count) {
		char[] c = new char[count];
		for (int i = 0; i < count; i++) {
			short v = (short) readShort();
			c[i] = (char) v;
		}
		return c;
	}

	// 读一个整数
	public int readInt() {
		int i1 = (puffer[readOffset++] & 0xFF) << 24;
		int i2 = (puffer[readOffset++] & 0xFF) << 16;
		int i3 = (puffer[readOffset++] & 0xFF) << 8;
		int i4 = puffer[readOffset++] & 0xFF;
		return i1 | i2 | i3 | i4;
	}

	// 读一个長整數
	public long readLong() {

		long i1 = ((long) puffer[readOffset++] & 0xFF) << 56;
		long i2 = ((long) puffer[readOffset++] & 0xFF) << 48;
		long i3 = ((long) puffer[readOffset++] & 0xFF) << 40;
		long i4 = ((long) puffer[readOffset++] & 0xFF) << 32;
		long i5 = ((long) puffer[readOffset++] & 0xFF) << 24;
		int i6 = (puffer[readOffset++] & 0xFF) << 16;
		int i7 = (puffer[readOffset++] & 0xFF) << 8;
		int i8 = puffer[readOffset++] & 0xFF;
		return i1|i2|i3|i4|i5|i6|i7|i8;
	}

	public int readOffset() {
		return readOffset;
	}

	// 读双字节数据
	public int readShort() {
		int i1 = (puffer[readOffset++] & 0xFF) << 8;
		int i2 = puffer[readOffset++] & 0xFF;
		return i1 | i2;
	}

	// 可以读得字节数
	public int readableBytes() {
		return writeOffset - readOffset;
	}

	// 重置数据指针
	public void reset() {
		writeOffset = 0;
		readOffset = 0;
	}

	// 跳过已经读资料
	public void skip(int bytesToSkip) {
		readOffset += bytesToSkip;
	}

	// 写入一个字节数据
	public void writeByte(int data) {
		verifyFreePufferSize(1);
		puffer[writeOffset++] = (byte) data;
	}

	// 写入多个字节
	public void writeBytes(byte[] data, int offset, int count) {
		verifyFreePufferSize(count);
		System.arraycopy(data, offset, puffer, writeOffset, count);
		writeOffset += count;
	}

	// 写入字符数据
	public void writeChars(char[] value) {
		verifyFreePufferSize(value.length * 2);
		for (int i = 0; i < value.length; i++) {
			int v = value[i];
			int b1 = v >> 8;
			puffer[writeOffset++] = (byte) b1;
			int b2 = v;
			puffer[writeOffset++] = (byte) b2;
		}
	}

	// 写一个整数
	public void writeInt(int value) {
		// High byte first: writeInt(0x01020304) stores 01 02 03 04, which readInt and peekInt
		// reassemble in the same order.
		verifyFreePufferSize(4);
		int b1 = value >> 24;
		puffer[writeOffset++] = (byte) b1;
		int b2 = value >> 16;
		puffer[writeOffset++] = (byte) b2;
		int b3 = value >> 8;
		puffer[writeOffset++] = (byte) b3;
		int b4 = value;
		puffer[writeOffset++] = (byte) b4;
	}

	// 写一個長整數
	public void writeLong(long value) {
		verifyFreePufferSize(8);
		int b1 = (int)(value >> 56);
		puffer[writeOffset++] = (byte) b1;
		int b2 = (int)(value >> 48);
		puffer[writeOffset++] = (byte) b2;
		int b3 = (int)(value >> 40);
		puffer[writeOffset++] = (byte) b3;
		int b4 = (int)(value >> 32);
		puffer[writeOffset++] = (byte) b4;
		int b5 = (int)(value >> 24);
		puffer[writeOffset++] = (byte) b5;
		int b6 = (int)(value >> 16);
		puffer[writeOffset++] = (byte) b6;
		int b7 = (int)(value >> 8);
		puffer[writeOffset++] = (byte) b7;
		int b8 = (int)value;
		puffer[writeOffset++] = (byte) b8;
	}

	// 写双字节数据
	public void writeShort(int data) {
		verifyFreePufferSize(2);
		int b1 = data >> 8;
		puffer[writeOffset++] = (byte) b1;
		int b2 = data;
		puffer[writeOffset++] = (byte) b2;
	}
}
