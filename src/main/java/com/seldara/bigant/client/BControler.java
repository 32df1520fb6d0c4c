/*
 * Wires up one client session: the constructor builds the item, database, message, command,
 * network and notice managers and gives each this controller, so they reach one another through
 * its getters. Outgoing requests go through the command manager, which stamps an ID and passes
 * them to the current network manager. Network events arrive through the listener callbacks and go
 * either to the client or back to the command manager. Several request methods read login details
 * from the item manager, so they expect a login to have been stored first.
 */
package com.seldara.bigant.client;

import android.content.Context;

import com.seldara.bigant.command.BTCommandManager;
import com.seldara.bigant.command.request.BTCommandRequest;
import com.seldara.bigant.command.request.BTCommandRequestCCL;
import com.seldara.bigant.command.request.BTCommandRequestLBD;
import com.seldara.bigant.command.request.BTCommandRequestLGV;
import com.seldara.bigant.command.request.BTCommandRequestLIM;
import com.seldara.bigant.command.request.BTCommandRequestLSV;
import com.seldara.bigant.command.request.BTCommandRequestLogin;
import com.seldara.bigant.command.request.BTCommandRequestSCL;
import com.seldara.bigant.command.request.BTCommandRequestSCOP;
import com.seldara.bigant.command.request.BTCommandRequestSHO;
import com.seldara.bigant.command.request.BTCommandRequestSHU;
import com.seldara.bigant.command.request.BTCommandRequestSLGV;
import com.seldara.bigant.command.response.BTCommandResponse;
import com.seldara.bigant.data.manager.BTItemManager;
import com.seldara.bigant.data.manager.BTMessageManager;
import com.seldara.bigant.data.manager.BTNoticeManager;
import com.seldara.bigant.database.BTDBHelper;
import com.seldara.bigant.interfaces.BIRequestCommandProcesser;
import com.seldara.bigant.interfaces.BITcpClientListener;
import com.seldara.bigant.network.BTNetworkManager;

public class BControler implements BITcpClientListener{

    private boolean mIinitialized;

    private BTItemManager mItemManager;

    private BTDBHelper mDB;

    private BTMessageManager mMessageManager;

    private Context context;

    private BTAbstractClient mClient;

    private BTCommandManager mCommandManager;

    private BTNetworkManager mNetworkManager;

    private BTNoticeManager mNoticeManager;

    /**
     * Objects built before the client is assigned get null from getClient if they call it in their
     * constructors, and getRequestProcesser returns null until the network manager exists.
     */
    public BControler(Context mContext){
        if(!mIinitialized){
            mIinitialized = true;
            mItemManager = new BTItemManager();
            mDB = new BTDBHelper(mContext);
            context = mContext;

            mMessageManager = new BTMessageManager(this);
            mClient = new BTClient();
            mClient.setControler(this);
            mCommandManager = new BTCommandManager(this);

            mNetworkManager = new BTNetworkManager(0, this);
            mNoticeManager = new BTNoticeManager(this);
        }
    }

    /**
     * Views are cleared both in memory and in the local database, so a new listing starts from an
     * empty store.
     */
    private void deleteViews(){
        mItemManager.removeViews();
        mDB.delViews();
    }

    private void listSYSView(){
        BTCommandRequestLSV lsv = new BTCommandRequestLSV(1);
        listView(lsv);
    }

    private void sendRequest(BTCommandRequest request){
        mCommandManager.sendRequest(request);
    }

    /**
     * With no logged-in user this returns without queuing anything; DoSCL below uses the same
     * guard.
     */
    public void DoCCL(){
        if (mItemManager.GetLoginUser()==null){
            return;
        }
        BTCommandRequestCCL ccl = new BTCommandRequestCCL(3);
        sendRequest(ccl);
    }

    public void DoSCL(){
        if (mItemManager.GetLoginUser()==null){
            return;
        }
        BTCommandRequestSCL scl = new BTCommandRequestSCL(3);
        sendRequest(scl);
    }

    /**
     * Connection events are passed to the client unchanged; the controller keeps no connection
     * state of its own.
     */
    @Override
    public void OnConnect(int id) {
        mClient.onConnected(id);
    }

    @Override
    public void OnConnectFailed(int result) {
        mClient.OnConnectFailed(result);
    }

    @Override
    public void OnDisconnect(int type) {
        mClient.OnDisconnected(type);
    }

    @Override
    public void OnReceiveResponse(BTCommandResponse response) {
        mClient.processResponse(response);
    }

    /**
     * Lifecycle callbacks go back to the command manager, which marks the request aborted or
     * finished before telling the client.
     */
    @Override
    public void OnRequestPending(BTCommandRequest request) {
        mCommandManager.pendingRequest(request);
    }

    @Override
    public void OnRequestSent(BTCommandRequest request) {
        mCommandManager.endResquest(request);
    }

    public BTAbstractClient getClient(){
        return  this.mClient;
    }

    public BTCommandManager getCommandManager(){
        return this.mCommandManager;
    }

    public Context getContext(){
        return this.context;
    }

    public BTDBHelper getDB(){
        return this.mDB;
    }

    public BTItemManager getItemManager(){
        return this.mItemManager;
    }

    public BTMessageManager getMessageManager(){
        return this.mMessageManager;
    }

    public BTNetworkManager getNetworkManager(){
        return this.mNetworkManager;
    }

    public BTNoticeManager getNoticeManager(){
        return mNoticeManager;
    }

    public void getNotices(String parameter){
        BTCommandRequestLBD lbd = new BTCommandRequestLBD(parameter);
        mCommandManager.sendRequest(lbd);
    }

    /**
     * Sends the personal view listing, which also sets isGettingPersonOrg, and then an SCOP
     * request, in that order.
     */
    public void getOtherViews(){
        listMyView();
        BTCommandRequestSCOP scop = new BTCommandRequestSCOP();
        mCommandManager.sendRequest(scop);
    }

    /**
     * Callers should fetch the network manager here each time rather than keep it, because
     * renewNetWorkMgr and resetNetWorkMgr replace the field; BTCommandManager.sendRequest does
     * this on every send.
     */
    public BIRequestCommandProcesser getRequestProcesser(){
        return mNetworkManager;
    }

    /**
     * Local views are deleted first, then system views (LSV with 1) and groups are requested, so
     * replies fill an empty store.
     */
    public void getViews(){
        deleteViews();
        listSYSView();
        listMyGroup();
    }

    public void listGroup(BTCommandRequestLGV lgv){
        mCommandManager.sendRequest(lgv);
    }

    public void listItem(BTCommandRequestLIM lim){
        mCommandManager.sendRequest(lim);
    }

    /**
     * Group data in the item manager is cleared before LGV and then SLGV for the login name are
     * sent; getLoginInfo must return non-null here or a NullPointerException is thrown.
     */
    public void listMyGroup(){
        mItemManager.clearGroupdis();
        listGroup(new BTCommandRequestLGV());
        String loginName = mItemManager.getLoginInfo().getLoginName();
        BTCommandRequestSLGV slgv = new BTCommandRequestSLGV(loginName);
        mCommandManager.sendRequest(slgv);
    }

    /**
     * The flag is set only after the LSV request with 2 has been handed to the command manager.
     */
    public void listMyView(){
        BTCommandRequestLSV lsv = new BTCommandRequestLSV(2);
        listView(lsv);
        isGettingPersonOrg = true;
    }

    public void listView(BTCommandRequestLSV lsv){
        mCommandManager.sendRequest(lsv);
    }

    public void login(BTCommandRequestLogin login){
        sendRequest(login);
    }

    /**
     * The network manager is replaced only when the stored login info reports the connection as
     * dropped; the old one is stopped first and the new one gets the same arguments as in the
     * constructor.
     */
    public void renewNetWorkMgr(){
        if (mItemManager.getLoginInfo().isDropped()){
            mNetworkManager.stop();
            mNetworkManager = new BTNetworkManager(0, this);
        }
    }

    public void requestSHO(String parameter){
        BTCommandRequestSHO sho = new BTCommandRequestSHO(parameter);
        sendRequest(sho);
    }

    public void requestSHU(String parameter){
        String userName = mItemManager.getLoginInfo().getUserName();
        String loginName = mItemManager.getLoginInfo().getLoginName();
        BTCommandRequestSHU shu = new BTCommandRequestSHU(userName, loginName, parameter);
        sendRequest(shu);
    }

    /**
     * Unlike renewNetWorkMgr, this always stops and replaces the network manager.
     */
    public void resetNetWorkMgr(){
        mNetworkManager.stop();
        mNetworkManager = new BTNetworkManager(0, this);
    }

    /**
     * Set by listMyView; nothing in this class clears it.
     */
    public boolean isGettingPersonOrg = false;

}
