/*
 * Holds a receiver and sender string pair. A pair equals another when both strings match, and its
 * hash combines both, so it can key hash-based maps and sets.
 */
package com.seldara.bigant.data;

/**
 * 消息收发关系
 *
 */
public class BTMessagePair
{
	public BTMessagePair(String to, String from)
	{
		this.mTo = to;
		this.mFrom = from;
	}
	
	@Override
	public boolean equals(Object o) {
		
		if(o == null || !(o instanceof BTMessagePair) )
			return false;
		
		BTMessagePair sp = (BTMessagePair)o;
		
		return (sp.mFrom.equals(mFrom) && sp.mTo.equals(mTo));
	}
	
	@Override
	public int hashCode() {
		
		return mFrom.hashCode() * 37 * mTo.hashCode();
		
	}
	
	public String mTo = "";
	public String mFrom = "";
	
}
