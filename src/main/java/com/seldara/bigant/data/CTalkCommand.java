/*
 * Builds and parses one protocol command: a line with a name and space-separated parameters, then
 * "name:value" header lines, a blank line, and a body whose size comes from content-length.
 * LoadData drives a state machine through LoadData_Param, LoadData_Prop and LoadData_Body. A read
 * position and a stash for a half-received line let a command arrive over several calls. Outgoing
 * commands are filled by AddParam, AddProp and SetContent and serialised by GetSendData. Values
 * are kept in encoded form and decoded on read, except for connection type 2.
 */
package com.seldara.bigant.data;

import android.text.TextUtils;

import com.seldara.bigant.utilites.BTTextUtil;
import com.seldara.bigant.utilites.encrypt.BTEncrypt;

import java.io.InputStream;

public class CTalkCommand {
	public String m_strCmdName = "";// 命令的名字
	public String m_strCmdID = "";// 命令ID
	private CStrArray m_aParam = new CStrArray();// 命令的参数
	/**
	 * Parallel to m_aPropData: the name at index i belongs with the value at the same index.
	 */
	private CStrArray m_aPropName = new CStrArray();
	private CStrArray m_aPropData = new CStrArray();

	int m_nState = 0;// 0 开始读，1读取到参数，2读取到尾部行特性，3读取到主体
	// 4就是命令读取完毕
	public int mSubjectLength = 0;
	private CDataBuffer m_aContent;
	private CDataBuffer m_aDoLoadData;// 装命令原始数据
	/**
	 * Holds the start of a line whose newline has not arrived yet, so LoadDataLine can join it
	 * with the rest later.
	 */
	private CDataBuffer m_aDoLoadData_Line;
	int m_aDoLoadData_Pos = 0;// 记录读取数据的位置

	/**
	 * Type 2 skips BTTextUtil encoding; type 1 also fills mFirstPartOfBody.
	 */
	int mConnectedType = 0;

	private byte[] mFirstPartOfBody = null;

	public CTalkCommand(int connectedType) {
		m_aContent = new CDataBuffer(connectedType);
		m_aDoLoadData = new CDataBuffer(connectedType);
		m_aDoLoadData_Line = new CDataBuffer(connectedType);
		mConnectedType = connectedType;
	}

	/**
	 * State stays 1 when no full line is available or the line is empty, so LoadData retries. Runs
	 * of spaces give empty tokens that are dropped, e.g. "msg  a b" gives name msg and parameters
	 * a, b.
	 */
	private void LoadData_Param() {
		m_nState = 1;

		String strLoadData = LoadDataLine();

		if (strLoadData == null || strLoadData == "") {
			return;
		}

		strLoadData = strLoadData.trim();

		CStrArray aTemp = new CStrArray();
		aTemp.SplitString(strLoadData, ' ');

		m_strCmdName = aTemp.GetData(0);

		String strTemp;
		for (int i = 1; i < aTemp.GetSize(); i++) {
			strTemp = aTemp.GetData(i);

			if (!"".equals(strTemp))
				m_aParam.AddData(strTemp);
		}
		m_nState = 2;
	}

	/**
	 * Null when aEnFlag is missing or 0, so the body stays plain; otherwise a default key, or the
	 * key decoded from aEnMap when present. A non-numeric aEnFlag throws NumberFormatException.
	 */
	private String getEncryKey() {
		String encryKey = null;
		int encryFlag = GetPropDataToInt("aEnFlag");
		if (encryFlag != 0) {
			String jmMap = GetPropData("aEnMap");
			if (TextUtils.isEmpty(jmMap)) {
				encryKey = "<JM_KEY>";
			} else {
				encryKey = BTEncrypt.decodeProp(jmMap, "<JM_KEY_PASSWORD>");
			}
		}
		return encryKey;
	}

	public void ADDParamNoEncode(String strParam) {
		m_aParam.AddData(strParam);
	}

	public void AddParam(String strParam) {
		if (mConnectedType != 2) {
			m_aParam.AddData(BTTextUtil.EnCodeString(strParam));
		} else {
			m_aParam.AddData(strParam);
		}
	}

	/**
	 * Empty names are skipped and a null value becomes "", keeping both lists the same length.
	 */
	public void AddProp(String strPropName, String strPropData) {
		if (strPropName == "")
			return;
		if (strPropData == null) {
			strPropData = "";
		}
		m_aPropName.AddData(strPropName);
		if (mConnectedType != 2) {
			m_aPropData.AddData(BTTextUtil.EnCodeString(strPropData));
		} else {
			m_aPropData.AddData(strPropData);
		}
	}

	/**
	 * Readies the object for the next command; m_strCmdID, mSubjectLength and mFirstPartOfBody
	 * keep their values.
	 */
	public void Clear() {
		m_nState = 0;
		m_strCmdName = "";
		m_aParam.Empty();
		m_aPropName.Empty();
		m_aPropData.Empty();
		m_aDoLoadData_Pos = 0;
		m_aDoLoadData.reset();
		m_aDoLoadData_Line.reset();
		m_aContent.reset();
	}

	/**
	 * Returns the absolute index of the next newline from the read position, or -1 if none.
	 */
	public int FindNextCF() {
		int nPos = m_aDoLoadData_Pos;

		m_aDoLoadData.SetPosition(m_aDoLoadData_Pos);
		while (nPos < m_aDoLoadData.GetLength()) {
			byte bTemp = m_aDoLoadData.ReadByte();

			if (bTemp == '\n') {
				return nPos;
			}
			nPos++;
		}
		return -1;
	}

	public String GetCmdName() {
		return m_strCmdName;
	}

	public String GetContent() {
		return m_aContent.ReadContentString();
	}

	public InputStream GetContentInputStream() {
		return m_aContent.ReadBufferByStream();
	}

	/**
	 * Missing, non-numeric or negative values count as 0, which LoadData_Prop takes as no body.
	 */
	public int GetContentLen() {
		int nLen;
		try {
			nLen = GetPropDataToInt("content-length");
		} catch (NumberFormatException e) {
			return 0;
		}
		return nLen < 0 ? 0 : nLen;
	}

	public String GetParam(int nIndex) {
		String strParam = m_aParam.GetData(nIndex);
		if (mConnectedType != 2) {
			strParam = BTTextUtil.DeCodeString(strParam);
		}
		return strParam;
	}

	public int GetParamToInt(int nIndex) {
		return Integer.parseInt(GetParam(nIndex), 10);
	}

	/**
	 * Case-insensitive, first match wins; "" when absent.
	 */
	public String GetPropData(String strPropName) {
		String strData = "";

		for (int i = 0; i < m_aPropName.GetSize(); i++) {
			if (m_aPropName.GetData(i).equalsIgnoreCase(strPropName)) {
				strData = m_aPropData.GetData(i);
				if (mConnectedType != 2) {
					strData = BTTextUtil.DeCodeString(strData);
				}
				break;
			}
		}
		return strData;
	}

	public int GetPropDataToInt(String strPrpoName) {
		String strTemp = GetPropData(strPrpoName);
		int nLen = strTemp.length();
		if (nLen <= 0) {
			return 0;
		}
		return Integer.parseInt(strTemp, 10);
	}

	/**
	 * Unlike GetSendData, adds no cmdid line and no blank line; the body follows the headers
	 * directly.
	 */
	public CDataBuffer GetReceiveData() {
		StringBuilder strInfo = new StringBuilder(512);
		CDataBuffer aRet = new CDataBuffer(mConnectedType);

		strInfo.append(m_strCmdName);
		for (int i = 0; i < m_aParam.GetSize(); i++) {
			strInfo.append(" " + m_aParam.GetData(i));
		}
		strInfo.append("\n");

		for (int i = 0; i < m_aPropName.GetSize(); i++) {
			strInfo.append(m_aPropName.GetData(i) + ":"
					+ m_aPropData.GetData(i));
			strInfo.append("\n");
		}

		aRet.WriteUTF(strInfo.toString());
		if (m_aContent.GetLength() > 0) {
			aRet.Write(m_aContent);
		}
		return aRet;
	}

	/**
	 * Values are written as stored, so they must already be encoded by AddParam or AddProp. An
	 * unset ID becomes 1 and is kept in the field.
	 */
	public CDataBuffer GetSendData() {
		StringBuilder strInfo = new StringBuilder(512);
		CDataBuffer aRet = new CDataBuffer(mConnectedType);

		strInfo.append(m_strCmdName);
		for (int i = 0; i < m_aParam.GetSize(); i++) {
			strInfo.append(" " + m_aParam.GetData(i));
		}

		if (m_strCmdID == "") {
			m_strCmdID = "1";
		}
		strInfo.append("\n");
		strInfo.append("cmdid:" + m_strCmdID);
		strInfo.append("\n");

		for (int i = 0; i < m_aPropName.GetSize(); i++) {
			strInfo.append(m_aPropName.GetData(i) + ":"
					+ m_aPropData.GetData(i));
			strInfo.append("\n");
		}

		if (m_aContent.GetLength() > 0) {
			strInfo.append("content-length:"
					+ Integer.toString(m_aContent.GetLength()));
			strInfo.append("\n");
			strInfo.append("\n");
		} else {
			strInfo.append("\n");
		}

		aRet.WriteUTF(strInfo.toString());
		if (m_aContent.GetLength() > 0) {
			aRet.Write(m_aContent);
		}
		return aRet;
	}

	public boolean LoadCmdInfoIsOK() {
		return (m_nState >= 3);
	}

	/**
	 * Returns the bytes from the read position on, which this command did not consume, e.g. the
	 * start of the next one.
	 */
	public CDataBuffer LoadData(CDataBuffer aData)// 装载数据，
	{
		m_aDoLoadData = aData;

		CDataBuffer aRet = new CDataBuffer(mConnectedType);

		while (m_aDoLoadData_Pos < m_aDoLoadData.GetLength()) {
			if ((m_nState == 0) || (m_nState == 1))// 读取命令名和参数
			{
				LoadData_Param();
			} else if (m_nState == 2)// 读取命令的头部
			{
				LoadData_Prop();
			} else if (m_nState == 3)// 读取命令的主体
			{
				LoadData_Body();
			}
			if (m_nState == 4) // 读取全部数据
			{
				break;
			}
		}
		aRet.Write(m_aDoLoadData, m_aDoLoadData_Pos, -1);
		return aRet;
	}

	public boolean LoadDataIsOK() {
		return (m_nState == 4);
	}

	/**
	 * Returns the line without its newline; null when no newline is left, after stashing the rest
	 * and marking the buffer consumed; "" for a bare newline with nothing stashed. E.g. "ab" then
	 * "c\n" gives null, then "abc".
	 */
	public String LoadDataLine() {
		String strLine = "";
		int nPos = FindNextCF();
		if (nPos == -1) {
			m_aDoLoadData.Read(m_aDoLoadData_Line, m_aDoLoadData_Pos, -1);
			m_aDoLoadData_Pos = m_aDoLoadData.GetLength();
			return null;
		} else if (nPos > m_aDoLoadData_Pos || m_aDoLoadData_Line.GetLength() > 0) {
			byte[] aByte = new byte[nPos - m_aDoLoadData_Pos];

			m_aDoLoadData.Read(aByte, m_aDoLoadData_Pos, nPos
					- m_aDoLoadData_Pos);

			m_aDoLoadData_Line.WriteByteArray(aByte);

			strLine = m_aDoLoadData_Line.ReadContentString();

			m_aDoLoadData_Line.reset();
		}

		m_aDoLoadData_Pos = nPos + 1;
		return strLine;
	}

	/**
	 * Copies at most content-length minus what is already read, leaving the next command's bytes
	 * in place. E.g. length 10, 4 read, 8 bytes left: 6 are copied, 2 remain.
	 */
	public void LoadData_Body() {
		int nConLenRead = m_aContent.GetLength();
		int nConLen = GetContentLen();
		if (nConLen == nConLenRead) {
			m_nState = 4;
		} else {
			int dataToCopy = m_aDoLoadData.GetLength() - m_aDoLoadData_Pos;
			if (mConnectedType == 1) {
				// 记录主体首段数据
				mFirstPartOfBody = new byte[dataToCopy];
				System.arraycopy(m_aDoLoadData.m_Buffer, m_aDoLoadData_Pos,
						mFirstPartOfBody, 0, dataToCopy);
			}
			if (nConLen - nConLenRead > dataToCopy) {
				m_aContent.Write(m_aDoLoadData, m_aDoLoadData_Pos, dataToCopy);
				m_aDoLoadData_Pos = m_aDoLoadData.GetLength();
			} else {
				m_aContent.Write(m_aDoLoadData, m_aDoLoadData_Pos, nConLen
						- nConLenRead);
				m_aDoLoadData_Pos += (nConLen - nConLenRead);
			}
		}

		// Decryption waits for the whole body and replaces the buffer with the result.
		if (nConLen == m_aContent.GetLength()) {
			String encryKey = getEncryKey();
			if (encryKey != null) {
				byte[] realdata = BTEncrypt.JMContent(m_aContent.m_Buffer, encryKey);
				m_aContent.m_Buffer = realdata;
			}
			m_nState = 4;
			mSubjectLength = nConLen;
		}
	}

	/**
	 * Reads headers until a blank line, which sets state 3, or 4 when there is no body. An
	 * incomplete line leaves state 2 so the next LoadData resumes here. Lines without a colon are
	 * ignored; values are trimmed, names are not.
	 */
	public void LoadData_Prop() {
		String strLoadData = LoadDataLine();
		while (strLoadData != null) {
			if (strLoadData.length() <= 0) {
				if (GetContentLen() == 0) {
					m_nState = 4;
				} else {
					m_nState = 3;
				}
				return;
			}
			String strTempProp = "";
			String strTempTerm = "";
			int npos = strLoadData.indexOf(':');

			if (npos != -1) {
				strTempProp = strLoadData.substring(0, npos);
				strTempTerm = strLoadData.substring(npos + 1).trim();
				if (strTempProp.startsWith("*")) { // 头部需解密
					// 去掉*号
					strTempProp = strTempProp.substring(1);
					strTempTerm = BTEncrypt.decodeProp(strTempTerm,
							"<HEAD_KEY>");
				}
				m_aPropName.AddData(strTempProp); // 增加头部属性名
				m_aPropData.AddData(strTempTerm); // 增加头部数据
			}
			strLoadData = LoadDataLine();
		}
	}

	public void SetContent(String strData) {
		m_aContent.WriteUTF(strData);

	}

	public void SetContent(byte[] pData) {
		m_aContent.WriteData(pData);
	}

	public byte[] getByteContent() {
		return m_aContent.ReadByteBuffer();
	}

	public byte[] getFirstPartOfBody() {
		return mFirstPartOfBody;
	}

}
