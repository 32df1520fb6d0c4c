/*
 * An at element of BTF markup: the content passes through BTTextUtil.DecodeXmlString when stored
 * and EncodeXmlString when written between <at> and </at>.
 */
package com.seldara.bigant.btf;

import com.seldara.bigant.utilites.BTTextUtil;

public class BigAntBTFAT extends BigAntBTFItem {
    public String mContent;
    
	public BigAntBTFAT(String content) {
		super();
		mContent = BTTextUtil.DecodeXmlString(content);
	}
	
	@Override
	public String toBTFXml() {
		String strBTFXml = "<at>";
		strBTFXml += BTTextUtil.EncodeXmlString(mContent);
		strBTFXml += "</at>";
		return strBTFXml;
	}
}
