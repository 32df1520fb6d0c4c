/*
 * A File element of BTF markup holding an attachment's name, size, host, type codes and info text;
 * the name and info text are decoded on construction and encoded again when written.
 */
package com.seldara.bigant.btf;

import com.seldara.bigant.utilites.BTTextUtil;

public class BigAntBTFFile extends BigAntBTFItem {
    public int mType;		// 存储文件类型
    public int mSize;		// 存储文件大小
    public int mFileType;

    public String mFSHost;
    public String mName;	// 存储文件名
    public String mFileInfos;
    
	public BigAntBTFFile(String name, int size, int type, String fileInfos,
			String FSHost, int fileType) {
		super();
		mType = type;
		mFileType = fileType;
		
		mName = BTTextUtil.DecodeXmlString(name);
		mFSHost = FSHost;
		mSize = size;
		mFileInfos = BTTextUtil.DecodeXmlString(fileInfos);
	}

	@Override
	public String toBTFXml() {
		String strBTFXml = "";
		
		// Attributes are written as name, size, fshost, filetype, type. BigAntBTFManager reads
		// them back by that position, so this order must be kept.
		strBTFXml = strBTFXml + "<File name=\"" + BTTextUtil.EncodeXmlString(mName) + "\" ";
		strBTFXml = strBTFXml + "size=\"" + mSize + "\" ";
		strBTFXml = strBTFXml + "fshost=\"" + mFSHost + "\" ";
		strBTFXml = strBTFXml + "filetype=\"" + mFileType + "\" ";
		strBTFXml = strBTFXml + "type=\"" + mType + "\">";
		strBTFXml += BTTextUtil.EncodeXmlString(mFileInfos);		
		strBTFXml = strBTFXml +  "</File>";

		return strBTFXml;
	}	

}
