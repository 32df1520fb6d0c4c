/*
 * An Image element of BTF markup holding a type code and a file GUID, written as type then fguid,
 * the positions BigAntBTFManager parses.
 */
package com.seldara.bigant.btf;

public class BigAntBTFImage extends BigAntBTFItem {
    public int mType;
    public String mFileGUID;

	public BigAntBTFImage(int type, String fileGUID) {
		super();
		mType = type;
		mFileGUID = fileGUID;
	}

	@Override
	public String toBTFXml() {
		String strBTFXml = "";
		
		strBTFXml = strBTFXml + "<Image type=\"" + mType + "\" ";
		strBTFXml = strBTFXml + "fguid=\"" + mFileGUID + "\" />";
		
		return strBTFXml;
	}

}
