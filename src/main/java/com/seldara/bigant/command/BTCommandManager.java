/*
 * Gives each outgoing request an ID, keeps it in a map under that ID and forwards it to the
 * controller's current request processor.
 */
package com.seldara.bigant.command;

import com.seldara.bigant.client.BControler;
import com.seldara.bigant.command.request.BTCommandRequest;

import java.util.HashMap;

public class BTCommandManager{
    /**
     * Shared by all instances; IDs run from 1 to 20001, since after 20001 the counter resets to 0
     * and returns 1.
     */
    private static int CMD_ID_COUNT = 0;
    HashMap mCommands;
    BControler mControler;

    public BTCommandManager(BControler controler){
        this.mCommands = new HashMap();
        this.mControler = controler;
    }

    public static synchronized String getNextCommandID(){
        if (CMD_ID_COUNT > 20000){
            CMD_ID_COUNT = 0;
        }
        CMD_ID_COUNT += 1;
        return String.valueOf(CMD_ID_COUNT);
    }

    public void endResquest(BTCommandRequest request){
        request.setFinished();
        mControler.getClient().OnRequestComplete(request);
        mCommands.remove(request.getCommandID());
    }

    /**
     * Unlike endResquest, this leaves the request in the map.
     */
    public void pendingRequest(BTCommandRequest request){
        request.setAborted();
        mControler.getClient().OnRequestPending(request);
    }

    public void sendRequest(BTCommandRequest request){
        String commandID = getNextCommandID();
        request.setCommandID(commandID);
        // After the counter wraps, a reused ID overwrites any request still stored under it.
        mCommands.put(commandID, request);
        mControler.getRequestProcesser().Process(request);
    }
}
