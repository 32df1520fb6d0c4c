/*
 * Base of every BTF element: each subclass supplies toBTFXml, and the constructor starts mBtfType
 * at BTFITEM_TYPE_NONE.
 */
package com.seldara.bigant.btf;

public abstract class BigAntBTFItem {
	public static final int BTFITEM_TYPE_NONE = 0;
	public static final int BTFITEM_TYPE_TEXT = 0;
	public static final int BTFITEM_TYPE_FILE = 0;
	public static final int BTFITEM_TYPE_IMAGE = 0;
	
	public int mBtfType;
	
	public BigAntBTFItem() {
		mBtfType = BTFITEM_TYPE_NONE;
	}
	
	public abstract String toBTFXml();
}
