/*
 * Holds an ordered list of strings that SplitString fills by cutting a string at each occurrence
 * of one character; GetData returns an empty string for an index past the end.
 */
package com.seldara.bigant.data;

import java.util.Vector;

public class CStrArray {
	Vector m_vec;
	
	public CStrArray() {
		m_vec = new Vector();
		Empty();
	}
	
	public void AddData(String str)
	{
		m_vec.addElement(str);
	}
	
	public void Empty()
	{
		m_vec.removeAllElements();
	}
	
	
	
	public String GetData(int nIndex)
	{
		if(nIndex>=GetSize())
			return "";
		return (String) m_vec.elementAt(nIndex);
	}
	
	public int GetSize()
	{
		return m_vec.size();
	}
	
	/**
	 * Empty pieces are kept: "a,,b" split at ',' gives a, an empty string and b, and a trailing
	 * comma adds a final empty string.
	 */
	public void SplitString(String source, char keyword)
	{
		
		Empty();
		
		String str = source;
		int nIndex = str.indexOf(keyword);
		while (nIndex >= 0)
		{
			String str1;
			str1 = str.substring(0,nIndex);
			
			AddData(str1);

			str = str.substring(nIndex + 1);
			
			nIndex = str.indexOf(keyword);
		}
		AddData(str);
	}
	
}
