/*
 * Keeps a growable byte array with a separate count of bytes written, appending at the end and
 * reading back by absolute offset, one byte at a cursor, or as a whole string. Capacity only
 * grows, to exactly the size needed, and the written bytes are kept when it does.
 * ReadContentString picks the character set from the connection type given to the constructor.
 */
package com.seldara.bigant.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class CDataBuffer {
	public byte[] m_Buffer;
	/**
	 * m_nBufferSize is the capacity of m_Buffer, m_nDataSize the count of bytes written from index
	 * 0, and m_nPos the cursor that ReadByte reads from.
	 */
	int m_nBufferSize = 0;
	int m_nDataSize = 0;
	int m_nPos = 0;
	private int mConnectedType;

	public CDataBuffer(int type) {
		mConnectedType = type;

	}

	/**
	 * Does nothing when capacity already suffices; otherwise allocates exactly nSize bytes and
	 * copies the written data over.
	 */
	public void AllocateBuffer(int nSize) {
		if (m_nBufferSize < nSize)
		{

			byte[] oldBuf = m_Buffer;
			m_Buffer = new byte[nSize];

			if (m_nDataSize > 0)
				System.arraycopy((byte[]) oldBuf, 0, (byte[]) m_Buffer, 0,
						m_nDataSize);
			m_nBufferSize = nSize;
		}
	}

	public void Empty() {
		m_nDataSize = 0;
		m_nBufferSize = 0;
		m_nPos = 0;
		m_Buffer = null;
	}

	public int GetLength() {
		return m_nDataSize;
	}

	/** 读出nCount个字节的数据 */
	public void Read(byte[] data, int nOffset, int nCount) {
		// Copies from the absolute offset nOffset into the start of data, without using m_nPos; a
		// request past the written data or larger than data returns with nothing copied and no
		// error.
		if (data == null || nCount > data.length)
		{
			return;
		}
		if (nOffset + nCount > m_nDataSize)
			return;

		System.arraycopy(m_Buffer, nOffset, data, 0, nCount);
	}

	public void Read(CDataBuffer buffer, int nOffset, int nCount) {
		// -1 means from nOffset to the end of the written data, for example offset 4 in 10 written
		// bytes copies 6.
		if (nCount == -1)
			nCount = GetLength() - nOffset;

		byte[] halfData;

		if (nCount > 0)
		{
			halfData = new byte[nCount];
			Read(halfData, nOffset, nCount);
			buffer.WriteByteArray(halfData);
		}

	}

	/**
	 * Wraps the whole array, so bytes past m_nDataSize up to the capacity are included in the
	 * stream.
	 */
	public InputStream ReadBufferByStream() {
		return new ByteArrayInputStream(m_Buffer);
	}

	/** 读出一个字节 */
	public byte ReadByte() {
		return m_Buffer[m_nPos++];
	}

	/** 读出byte数组 */
	public byte[] ReadByteBuffer() {
		return m_Buffer;
	}

	/**
	 * 读入数据，作为字符串发出。
	 */
	public String ReadContentString() {
		try {

			if (m_Buffer != null) {
				// Type 1 decodes as GB2312, types 0 and 2 as UTF-8; any other type, or no array at
				// all, gives an empty string.
				if (mConnectedType == 1) {
					return new String(m_Buffer, 0, m_nDataSize, "GB2312");
				}
				else if (mConnectedType == 0 || mConnectedType == 2) {
					return new String(m_Buffer, 0, m_nDataSize,
							"UTF-8");
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 指向位置 */
	public void SetPosition(int nPos) {
		m_nPos = nPos;
	}

	public void Write(CDataBuffer buffer) {
		WriteByteArray(buffer.m_Buffer, 0, buffer.GetLength());
	}

	public void Write(CDataBuffer buffer, int nCount) {
		Write(buffer, 0, nCount);
	}

	public void Write(CDataBuffer buffer, int nOffset, int nCount) {
		if (nCount == -1)
			nCount = buffer.GetLength() - nOffset;

		if (nCount > 0)
		{
			WriteByteArray(buffer.m_Buffer, nOffset, nCount);
		}
	}

	public void WriteByteArray(byte[] array) {
		// Grows to an exact fit: with capacity 10, 8 bytes written and 5 more to append, the array
		// becomes 13 bytes.
		if (m_nBufferSize - m_nDataSize < array.length)
		{

			AllocateBuffer(m_nDataSize + array.length);
		}
		int len = array.length;
		System.arraycopy(array, 0, m_Buffer, m_nDataSize, len);
		m_nDataSize += array.length;
	}

	public void WriteByteArray(byte[] array, int nOffset, int nCount) {
		if (m_nBufferSize - m_nDataSize < nCount)
			AllocateBuffer(m_nDataSize + nCount);

		System.arraycopy(array, nOffset, m_Buffer, m_nDataSize, nCount);

		m_nDataSize += nCount;
	}

	public void WriteData(byte[] b) {
		WriteByteArray(b);
	}

	public void WriteUTF(String str) {
		try {
			WriteByteArray(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the array and its capacity, unlike Empty, which drops the array so the next write
	 * allocates again.
	 */
	public void reset() {
		m_nDataSize = 0;
		m_nPos = 0;
	}

	/**
	 * Only changes the written count; the array is not resized, so nCount must not exceed the
	 * capacity.
	 */
	public void setLength(int nCount) {
		m_nDataSize = nCount;
	}
	
	
}
