/*
 * A sharp element of BTF markup: the content passes through BTTextUtil.DecodeXmlString when stored
 * and EncodeXmlString when written between <sharp> and </sharp>.
 */
package com.seldara.bigant.btf;

import com.seldara.bigant.utilites.BTTextUtil;

public class BigAntBTFSharp extends BigAntBTFItem {
    public String mContent;
    
	public BigAntBTFSharp(String content) {
		super();
		mContent = BTTextUtil.DecodeXmlString(content);
	}
	
	@Override
	public String toBTFXml() {
		String strBTFXml = "<sharp>";
		strBTFXml += BTTextUtil.EncodeXmlString(mContent);
		strBTFXml += "</sharp>";
		return strBTFXml;
	}
}
