/*
 * A Text element of BTF markup: the content passes through BTTextUtil.DecodeXmlString when stored
 * and EncodeXmlString when written between <Text> and </Text>.
 */
package com.seldara.bigant.btf;

import com.seldara.bigant.utilites.BTTextUtil;

public class BigAntBTFText extends BigAntBTFItem {
    public String mContent;

	public BigAntBTFText(String content) {
		super();
		mContent = BTTextUtil.DecodeXmlString(content);
	}
	
	@Override
	public String toBTFXml() {
		String strBTFXml = "<Text>";
		strBTFXml += BTTextUtil.EncodeXmlString(mContent);
		strBTFXml += "</Text>";
		return strBTFXml;
	}

}
