/*
 * Declares one Process method that takes a command request to handle.
 */
package com.seldara.bigant.interfaces;

import com.seldara.bigant.command.request.BTCommandRequest;

public abstract interface BIRequestCommandProcesser
{
  public abstract void Process(BTCommandRequest request);
}
