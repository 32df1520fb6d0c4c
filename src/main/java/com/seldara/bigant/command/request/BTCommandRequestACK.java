/*
 * Request holding an ACK command built once at construction from the given root ID.
 */
package com.seldara.bigant.command.request;

public class BTCommandRequestACK extends BTCommandRequest{
	public String mACK = "";
	public BTCommandRequestACK(String ack){
		super();
		mACK = ack;
		mCommand = this.CreateACK(mACK);
	}
}
