/*
 * Exposes the ID and name of a wrapped CTalkCommand by reading and writing its fields; mCommand
 * must be assigned before any accessor runs, or each throws a NullPointerException.
 */
package com.seldara.bigant.command;

import com.seldara.bigant.data.CTalkCommand;

public abstract class BTCommunicationCommand {


    protected CTalkCommand mCommand;

    public CTalkCommand getCommand(){
        return this.mCommand;
    }

    public String getCommandID(){
        return mCommand.m_strCmdID;
    }

    public String getCommandName(){
        return mCommand.GetCmdName();
    }

    public void setCommandID(String commandID){
        mCommand.m_strCmdID = commandID;
    }

    public void setCommandName(String commandName){
        mCommand.m_strCmdName = commandName;
    }
}
