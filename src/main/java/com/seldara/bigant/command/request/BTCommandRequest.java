/*
 * Builds outgoing protocol commands and tracks the lifecycle of a single request. Each
 * Create/create method fills a new CTalkCommand with a command name, positional parameters and
 * named properties, and most of them add platform 5. Subclasses call one of these builders in
 * their constructor and store the result in the inherited mCommand. toBytes and toString then read
 * that command's send buffer, and toBytes adds a 4-byte big-endian length header when the network
 * type is 2. The status flags and the ConditionVariable let another thread mark the request as
 * processing, finished or aborted while a caller blocks in await until it is released.
 */
package com.seldara.bigant.command.request;

import android.os.ConditionVariable;
import android.text.TextUtils;

import com.seldara.bigant.command.BTCommunicationCommand;
import com.seldara.bigant.data.BTLoginParams;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.BTUserItem;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.interfaces.BICommandFeature;
import com.seldara.bigant.utilites.BTUtils;
import com.seldara.bigant.utilites.encrypt.BTEncrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class BTCommandRequest extends BTCommunicationCommand implements BICommandFeature{
	public boolean mIsFinished = false; // 是否已经完成
	public boolean mIsProcessing = false; // 是否正在进行服务器回包处理
	public boolean mIsAborted = false; // 是否异常了
	/**
	 * Starts open, so await returns at once until setProcessing closes it. setFinished and
	 * setAborted open it again, which releases every blocked caller.
	 */
	ConditionVariable mWait = new ConditionVariable(true); // 通知机制，

	public BTCommandRequest() {
		super();
	}

	protected CTalkCommand CreateACK(String rootID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "ACK";
		command.AddParam(rootID);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand CreateAUI(BTUserItem user, String parentID,
			int readOnly, String viewID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "AUI";
		command.AddParam(user.getID());
		command.AddParam(String.valueOf(readOnly));
		command.AddParam(parentID);

		command.AddProp("Name", user.getName());
		command.AddProp("LoginName", user.getLoginName());
		command.AddProp("ViewID", viewID);
		command.AddProp("platform", "5");

		return command;
	}

	/**
	 * The state is sent only as the decimal UserState property. Unlike most builders here, this
	 * one adds no platform property.
	 */
	protected CTalkCommand CreateCCL(int systemKind) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "CCL";
		command.AddProp("UserState", String.format("%d", systemKind));
		return command;
	}

	protected CTalkCommand CreateDEV(String deviceToken) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "DEV";
		command.AddParam(deviceToken);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Parameters go into the command in the order flag, password, account, which is the reverse of
	 * the argument list. Parameters are positional, so the order of these calls, not the argument
	 * order, decides what is sent.
	 */
	protected CTalkCommand CreateNEG(String account, String pwd, int negFlag) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "NEG";
		command.AddParam("" + negFlag);
		command.AddParam(pwd);
		command.AddParam(account);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * clocation is added before rootID, the opposite of the argument order.
	 */
	protected CTalkCommand CreateNEV(String rootID, int clocation) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "NEV";
		command.AddParam(String.valueOf(clocation));
		command.AddParam(rootID);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand CreateQRY() {
		CTalkCommand command = new CTalkCommand(1);
		command.m_strCmdName = "QRY";
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * The positional order is name, flag, then ID, with the flag sent as a decimal string.
	 */
	protected CTalkCommand CreateREM(String userName, String userID, int nFlag,
			String viewID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "REM";
		command.AddParam(userName);
		command.AddParam(String.valueOf(nFlag));
		command.AddParam(userID);

		command.AddProp("ViewID", viewID);
		command.AddProp("platform", "5");

		return command;
	}

	/**
	 * rootID is sent first and userID second, the reverse of the arguments.
	 */
	protected CTalkCommand CreateREV(String userID, String rootID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "REV";
		command.AddParam(rootID);
		command.AddParam(userID);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Numeric arguments become decimal strings through concatenation with an empty string.
	 */
	protected CTalkCommand CreateRIM(int mid, String toAccount, int mflag,
			String encodeStr) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "RIM";
		command.AddParam("" + mid);
		command.AddParam(toAccount);
		command.AddParam("" + mflag);
		command.AddParam(encodeStr);

		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * The user ID goes into the command content, not into a parameter.
	 */
	protected CTalkCommand CreateRUS(String userID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "RUS";
		command.SetContent(userID);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Same shape as CreateCCL: only a decimal UserState property and no platform property.
	 */
	protected CTalkCommand CreateSCL(int argState) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SCL";
		command.AddProp("UserState", String.format("%d", argState));
		return command;
	}

	protected CTalkCommand CreateSCOP() {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SCOP";
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * The second parameter is always the fixed value "1".
	 */
	protected CTalkCommand CreateSHO(String userID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SHO";
		command.AddParam(userID);
		command.AddParam("1");
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Every value is sent as a named property, and Doption is sent under the name "where".
	 */
	protected CTalkCommand CreateSHU(String username, String userid,
			String Doption) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SHU";
		command.AddProp("userName", username);
		command.AddProp("account", userid);
		command.AddProp("where", Doption);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * The third parameter is always the fixed value "4".
	 */
	protected CTalkCommand CreateSLIM(String rootID, String userID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SLIM";
		command.AddParam(rootID);
		command.AddParam(userID);
		command.AddParam("4");
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand CreateSLSV(String login) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SLSV";
		command.AddParam(login);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand CreateUGO(String userID, String groupID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "UGO";
		command.AddParam(userID);
		command.AddParam(groupID);
		command.AddProp("platform", "5");
		return command;
	}

	@Override
	public boolean isAborted() {
		return mIsAborted;
	}

	@Override
	public boolean isFinished() {
		return mIsFinished;
	}

	@Override
	public boolean isProcessing() {
		return mIsProcessing;
	}

	/**
	 * Marks the request aborted and opens mWait so callers blocked in await return. They have to
	 * check isAborted to tell this apart from a normal finish.
	 */
	@Override
	public void setAborted() {
		mIsAborted = true;
		mWait.open();
	}

	/**
	 * Marks the request finished and opens mWait, which releases every thread waiting in await.
	 */
	@Override
	public void setFinished() {
		mIsFinished = true;
		mWait.open();
	}

	/**
	 * Closes mWait so a later await blocks until setFinished or setAborted opens it. If await is
	 * called before this, it returns at once because the condition starts open.
	 */
	@Override
	public void setProcessing() {
		mIsProcessing = true;
		mWait.close();
	}

	@Override
	public void await() {
		// Blocks with no timeout for as long as the condition is closed.
		mWait.block();
	}

	@Override
	public void await(long millis) {
		// Also returns once millis milliseconds pass while still closed. The boolean from block is
		// dropped, so the caller must check isFinished or isAborted to learn which case happened.
		mWait.block(millis);
	}

	@Override
	public boolean abort() {
		mIsAborted = true;
		return false;
	}

	/**
	 * Network type 2 gets the send buffer wrapped with a 4-byte length prefix; any other value
	 * returns the buffer as built. mCommand must be assigned, normally in a subclass constructor,
	 * before this is called.
	 */
	public byte[] toBytes(int netWorkType) {
		if (netWorkType == 2) { // File: prefix with length header
			return changeToFileServicePackage(mCommand.GetSendData().m_Buffer);
		}

		return mCommand.GetSendData().m_Buffer;
	}

	/**
	 * Reverses all four bytes. The low half is byte-swapped and moved to the high 16 bits, and the
	 * high half is byte-swapped and moved to the low 16 bits. The & 0xffff masks drop the sign
	 * extension of negative shorts that the swap can return. Example: 0x00000102 becomes
	 * 0x02010000.
	 */
	private int HostToNetworkOrder(int hostint) {
		return (HostToNetworkOrder((short) hostint) & 0xffff)
				<< 0x10
				| HostToNetworkOrder((short) (hostint >> 0x10))
				& 0xffff;
	}

	/**
	 * Swaps the two bytes of a short, so 0x0102 becomes 0x0201.
	 */
	private short HostToNetworkOrder(short hostshort) {
		return (short) (((hostshort & 0xff) << 8) | ((hostshort >> 8) & 0xff));
	}

	/**
	 * Writes the byte-reversed value lowest byte first, so the array holds src in big-endian
	 * order. For example, 258 (0x00000102) becomes {0x00, 0x00, 0x01, 0x02}.
	 */
	private byte[] intToByteArray(int src) {
		byte[] b = new byte[4];
		int temp = HostToNetworkOrder(src);
		b[0] = (byte) temp;
		b[1] = (byte) (temp >> 8);
		b[2] = (byte) (temp >> 16);
		b[3] = (byte) (temp >> 24);
		return b;
	}

	/**
	 * Builds a new array of src.length + 4 bytes: the big-endian length followed by a copy of src.
	 * A 10-byte buffer gets the header {0, 0, 0, 10} and yields 14 bytes.
	 */
	private byte[] changeToFileServicePackage(byte[] src) {
		byte[] b = new byte[src.length + 4];
		byte[] header = intToByteArray(src.length);
		System.arraycopy(header, 0, b, 0, 4);
		System.arraycopy(src, 0, b, 4, src.length);
		return b;
	}

	protected CTalkCommand createSLGV(String from) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SLGV";
		command.AddProp("From", from);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Decodes the send buffer with the platform default charset. Binary content such as encrypted
	 * or file data therefore comes out as unreadable text.
	 */
	@Override
	public String toString() {
		return new String(mCommand.GetSendData().m_Buffer);
	}

	protected CTalkCommand createCHG(int state) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "CHG";
		command.AddParam(String.valueOf(state));
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * The account value is sent in the "infos" property, not as a parameter.
	 */
	protected CTalkCommand createCHI(String userID, String account) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "CHI";
		command.AddParam(userID);
		command.AddProp("infos", account);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * isdiscuss is the only positional parameter, and every other value goes out as a property.
	 * CmdID is always "1".
	 */
	protected CTalkCommand createDDNF(String rootID, String classID,
			String objID, String userID, String userName, int isdiscuss) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "DDNF";
		command.AddParam(String.valueOf(isdiscuss));
		command.AddProp("CmdID", "1");
		command.AddProp("RootID", rootID);
		command.AddProp("ClassID", classID);
		command.AddProp("ObjID", objID);
		command.AddProp("UserID", userID);
		command.AddProp("UserName", userName);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Arguments map to differently named properties: moduleName to ClassID, userID to ObjID,
	 * operatorID to UserID, and isOpen to Roles.
	 */
	protected CTalkCommand createDGIA(String moduleName, String userID,
			String operatorID, String isOpen) {
		CTalkCommand command = new CTalkCommand(1);
		command.m_strCmdName = "DGIA";
		command.AddProp("ClassID", moduleName);
		command.AddProp("ObjID", userID);
		command.AddProp("UserID", operatorID);
		command.AddProp("Roles", isOpen);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * ClassID is always "100" and Flag is always "1". The module name is sent as ObjID.
	 */
	protected CTalkCommand createDLFA(String moduleName) {
		CTalkCommand command = new CTalkCommand(1);
		command.m_strCmdName = "DLFA";
		command.AddProp("ClassID", "100");
		command.AddProp("ObjID", moduleName);
		command.AddProp("Flag", "1");
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * rootID is sent as the UserID property, moduleName as RootType, and flag as Roles. CmdID and
	 * Flag are fixed at "1" and "0".
	 */
	protected CTalkCommand createDLRI(String moduleName, String rootID,
			String flag) {
		CTalkCommand command = new CTalkCommand(1);
		command.m_strCmdName = "DLRI";
		command.AddProp("CmdID", "1");
		command.AddProp("Flag", "0");
		command.AddProp("Roles", flag);
		command.AddProp("RootType", moduleName);
		command.AddProp("UserID", rootID);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand createDLSD(String classID, String objID) {
		CTalkCommand command = new CTalkCommand(1);
		command.m_strCmdName = "DLSD";
		command.AddProp("PClassID", classID);
		command.AddProp("PObjID", objID);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * The parameter is always "32", and talkid is sent as the MsgID property.
	 */
	protected CTalkCommand createDNF(String talkid, String fileName) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "DNF";
		command.AddParam("32");
		command.AddProp("MsgID", talkid);
		command.AddProp("FileName", fileName);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand createDUSE(String CMD, String CMDSTR)
			throws UnsupportedEncodingException {
		CTalkCommand command = new CTalkCommand(1);
		// URLEncoder turns spaces into '+', so each '+' is replaced with a space again: "a b"
		// encodes to "a+b" and is sent as "a b". The method throws UnsupportedEncodingException if
		// the runtime lacks gb2312.
		String CMD1 = URLEncoder.encode(CMD, "gb2312").replaceAll("\\+", " ");
		command.m_strCmdName = "DUSE";
		command.AddParam("L");
		command.AddParam("NON");
		// Added without the command's own encoding because CMD1 is already encoded. The other
		// parameters go through AddParam.
		command.ADDParamNoEncode(CMD1);
		command.AddParam(CMDSTR);
		command.AddProp("CmdID", "1");
		command.AddProp("Flag", "0");
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * fpointer and readlength are sent as decimal strings, and the raw bytes in buffer become the
	 * content.
	 */
	protected CTalkCommand createFDATA(String guid, int fpointer, int readlength,
			byte[] buffer) {
		CTalkCommand command = new CTalkCommand(2);
		command.m_strCmdName = "fdata";
		command.AddProp("fguid", guid);
		command.AddProp("fpointer", String.valueOf(fpointer));
		command.AddProp("fbytes", String.valueOf(readlength));
		command.SetContent(buffer);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand createFGET(String guid) {
		CTalkCommand command = new CTalkCommand(2);
		command.m_strCmdName = "fget";
		command.AddProp("fguid", guid);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * ferror is sent as a decimal string next to both GUIDs.
	 */
	protected CTalkCommand createFOK(String fguid, String sfguid, int ferror) {
		CTalkCommand command = new CTalkCommand(2);
		command.m_strCmdName = "fok";
		command.AddProp("fguid", fguid);
		command.AddProp("sfguid", sfguid);
		command.AddProp("ferror", String.valueOf(ferror));
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * xdtpGuid goes into fguid, the fguid argument goes into sfguid, and fileSize is sent as
	 * fpointer.
	 */
	protected CTalkCommand createFSTART(String xdtpGuid, String fguid,
			long fileSize) {
		CTalkCommand command = new CTalkCommand(2);
		command.m_strCmdName = "fstart";
		command.AddProp("fguid", xdtpGuid);
		command.AddProp("sfguid", fguid);
		command.AddProp("fpointer", String.valueOf(fileSize));
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * fsize becomes a decimal string through concatenation.
	 */
	protected CTalkCommand createFUPLOAD(String fname, String guid, long fsize,
			String md5) {
		CTalkCommand command = new CTalkCommand(2);
		command.m_strCmdName = "fupload";
		command.AddProp("fname", fname);
		command.AddProp("fguid", guid);
		command.AddProp("fsize", "" + fsize);
		command.AddProp("fmd5", md5);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Sends only a LoginName property and, unlike most builders, no platform property.
	 */
	protected CTalkCommand createLBD(String userID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "LBD";
		command.AddProp("LoginName", userID);
		return command;
	}

	protected CTalkCommand createLGV() {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "LGV";
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * The count is sent as the first parameter and the root string as the second.
	 */
	protected CTalkCommand createLIM(int count, String mStrRoot) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "LIM";
		command.AddParam(Integer.toString(count));
		command.AddParam(mStrRoot);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand createLSV(int viewTypes) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "LSV";
		command.AddProp("ViewTypes", String.valueOf(viewTypes));
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand createLVF(String userID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "LVF";
		command.AddParam(userID);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Builds an MSG whose content source depends on msgtype. msgflag only chooses between the
	 * plain and the encrypted form of the message.
	 */
	protected CTalkCommand createMSGForOther(BTMessage msg, int msgtype,
			int msgflag) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "MSG";
		String strContent = "";
		// msgtype 1 uses the message body and falls back to the content when the body is null or
		// empty. msgtype 2 always uses the body, and any other value uses the content.
		if (msgtype == 1)
			if (TextUtils.isEmpty(msg.getMsgBody()))
				strContent = msg.getContent();
			else
				strContent = msg.getMsgBody();
		else if (msgtype == 2)
			strContent = msg.getMsgBody();
		else
			strContent = msg.getContent();

		// Types 11 and 8 address all receivers through getReceivers(false). Every other type is
		// addressed to the single recipient login name.
		if (msg.getType() == 11 || msg.getType() == 8)
			command.AddParam(msg.getReceivers(false));
		else
			command.AddParam(msg.getToLoginName());

		// Bit 0x4000 of msgflag selects the encrypted form. In that form the subject goes into a
		// starred property via BTEncrypt.encodeProp, aEnFlag and aEnMap are added, and the content
		// bytes are encoded with BTEncrypt.JMContent. For example, msgflag 0x4001 takes the
		// encrypted branch and 0x0001 takes the plain one.
		if ((msgflag & 0x4000) == 0) {
			command.AddProp("Subject", msg.getSubject());
			command.SetContent(strContent);
		} else {
			command.AddProp("*Subject",
					BTEncrypt.encodeProp(msg.getSubject(), "XDTP@HeadKey"));
			command.AddProp("aEnFlag", "37");
			command.AddProp("aEnMap",
					BTEncrypt.encodeProp("XDTP@JMKey", "XDTP@JMKeyPassword"));
			command.SetContent(BTEncrypt.JMContent(strContent.getBytes(),
					"XDTP@JMKey"));
		}

		command.AddProp("msgtype", String.valueOf(msg.getType()));
		command.AddProp("MsgID", msg.getGUID());
		// MsgFlag is sent as "0" whatever msgflag is passed in.
		command.AddProp("MsgFlag", "0");
		command.AddProp("Content-Type", msg.getContentType());
		command.AddProp("talkid", msg.getTalkID());
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand createMSG(BTMessage msg, int msgflag) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "MSG";
		String string = "";

		// Types 11, 8 and 14 are sent to all receivers and use the message subject as the subject
		// line.
		if (msg.getType() == 11 || msg.getType() == 8
				|| msg.getType() == 14) { // 讨论组
			command.AddParam(msg.getReceivers(false));
			string = msg.getSubject();
		} else { // 单聊
			command.AddParam(msg.getToLoginName());

			// The content must not be null here because its length is read. It is cut to its first
			// 15 characters, so "Hello, this is a long text" becomes "Hello, this is ". A
			// non-empty subject then replaces that text completely.
			string = msg.getContent();
			if (string.length() > 15)
				string = string.substring(0, 15);
			if (msg.getSubject() != null && msg.getSubject().length() > 0)
				string = msg.getSubject();
		}

		String strContent = "";
		// getContentType must not be null. "Text/Text" in any case sends the content with MsgFlag
		// 530. Any other type sends the message body under its own content type with MsgFlag 0.
		if (msg.getContentType().equalsIgnoreCase("Text/Text")) {
			strContent = msg.getContent();
			command.AddProp("Content-Type", "Text/Text");
			command.AddProp("MsgFlag", "530");
		} else {
			strContent = msg.getMsgBody();
			command.AddProp("Content-Type", msg.getContentType());
			command.AddProp("MsgFlag", "0");
		}

		// Same 0x4000 switch as in createMSGForOther, applied to the subject text and content
		// chosen above.
		if ((msgflag & 0x4000) == 0) {
			command.AddProp("Subject", string);
			command.SetContent(strContent);
		} else {
			command.AddProp("*Subject",
					BTEncrypt.encodeProp(string, "XDTP@HeadKey"));
			command.AddProp("aEnFlag", "37");
			command.AddProp("aEnMap",
					BTEncrypt.encodeProp("XDTP@JMKey", "XDTP@JMKeyPassword"));
			command.SetContent(BTEncrypt.JMContent(strContent.getBytes(),
					"XDTP@JMKey"));
		}

		command.AddProp("msgtype", String.valueOf(msg.getType()));
		command.AddProp("MsgID", msg.getGUID());
		command.AddProp("talkid", msg.getTalkID());
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Always sent in plain form with a fixed Text/Text type, MsgFlag 531 and the AntAv extension
	 * type. It has no encrypted branch.
	 */
	protected CTalkCommand createAVMsg(BTMessage msg) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "MSG";
		command.AddParam(msg.getToLoginName());
		command.AddProp("MsgFlag", "531");
		command.AddProp("MsgExtType", "AntAv");
		command.AddProp("msgtype", String.valueOf(msg.getType()));
		command.AddProp("MsgID", msg.getGUID());
		command.AddProp("Content-Type", "Text/Text");
		command.AddProp("platform", "5");
		command.SetContent(msg.getContent());
		return command;
	}

	/**
	 * The second parameter is always "ATEN". Both passwords are sent as properties exactly as they
	 * are passed in.
	 */
	protected CTalkCommand createPSW(String userName, String oldPassword,
			String newPassWord) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "PSW";
		command.AddParam(userName);
		command.AddParam("ATEN");
		command.AddProp("OldPwd", oldPassword);
		command.AddProp("NewPwd", newPassWord);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * strID is sent as LoginName, strBID as UserName, and strMID as BoardID, with Flag fixed at
	 * "0".
	 */
	protected CTalkCommand createRBD(String strMID, String strID, String strBID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "RBD";
		command.AddProp("LoginName", strID);
		command.AddProp("UserName", strBID);
		command.AddProp("Flag", "0");
		command.AddProp("BoardID", strMID);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand createRCM(String userID, String DataPath) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "RCM";
		command.AddParam(userID);
		command.AddProp("DataPath", DataPath);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * Carries only properties and, unlike most builders, no platform property.
	 */
	protected CTalkCommand createSBR(String strMID, String strID, String userName) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SBR";
		command.AddProp("BoardID", strMID);
		command.AddProp("LoginName", strID);
		command.AddProp("UserName", userName);
		return command;
	}

	/**
	 * input and outAccount are positional parameters, and userID is sent as the From property.
	 */
	protected CTalkCommand createSLGM(String userID, String input,
			String outAccount) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SLGM";
		command.AddParam(input);
		command.AddParam(outAccount);
		command.AddProp("From", userID);
		command.AddProp("platform", "5");
		return command;
	}

	/**
	 * outAccount is sent as Sender and input as Subject, while userID is the only parameter.
	 */
	protected CTalkCommand createSMR(String userID, String input,
			String outAccount) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "SMR";
		command.AddParam(userID);
		command.AddProp("Sender", outAccount);
		command.AddProp("Subject", input);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand CreateXOAB(String userID) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "XOAB";
		command.AddParam(userID);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand createUSR(BTLoginParams loginParams) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "USR";
		command.AddParam("L");

		// A null mPwdType also falls into the ATEN branch, because equalsIgnoreCase on the literal
		// returns false for null. In the MD5 branch the password is sent as given.
		if ("MD5".equalsIgnoreCase(loginParams.mPwdType)) {
			command.AddParam("MD5");
			// Locale.ROOT keeps the lowercasing independent of the device locale; a Turkish
			// locale, for example, would turn 'I' into a dotless 'ı'.
			command.AddParam(loginParams.mAccount.toLowerCase(Locale.ROOT));
			command.AddParam(loginParams.mPassword);
		} else {
			command.AddParam("ATEN");
			command.AddParam(loginParams.mAccount.toLowerCase(Locale.ROOT));
			// In the ATEN branch the password is always passed through BTEncrypt.Encrypt before it
			// is sent.
			command.AddParam(BTEncrypt.Encrypt(loginParams.mPassword,
					"2B9i7g1A14n20t"));
		}
		
		command.AddProp("LoginFlag", loginParams.mLoginFlag);
		command.AddProp("Status", "3");
		// UserName keeps the account exactly as typed, while the parameter above is lowercased.
		command.AddProp("UserName", loginParams.mAccount);
		command.AddProp("platform", "5");
		command.AddProp("ClientVer", loginParams.mVersion+""); // 版本号
		command.AddProp("UserDevice", loginParams.mDeviceID); // 设备ID
		command.AddProp("MacAddr", BTUtils.getMacAddress()); // 地址
		return command;
	}

	/**
	 * The userName argument is sent as the FilePath property, the parameter is fixed at "12", and
	 * buff becomes the content.
	 */
	protected CTalkCommand createUPF(String userName,  byte[] buff) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "UPF";
		command.AddParam("12");
		command.AddProp("FilePath", userName);
		command.SetContent(buff);
		command.AddProp("platform", "5");
		return command;
	}

	protected CTalkCommand createUSIM(String strGUID, boolean isAllDep) {
		CTalkCommand command = new CTalkCommand(0);
		command.m_strCmdName = "USIM";
		command.AddParam(strGUID);

		// Builds a comma-separated list of the fields to request, sent as one parameter.
		StringBuilder strPropertyBuilder = new StringBuilder(512);
		strPropertyBuilder.append("DEPTINFO").append(",");
		strPropertyBuilder.append("EMAIL").append(",");
		strPropertyBuilder.append("JOBTITLE").append(",");
		strPropertyBuilder.append("MOBILE").append(",");
		strPropertyBuilder.append("OPHONE").append(",");
		strPropertyBuilder.append("PIC").append(",");
		// ALLDEPTINFO is inserted between PIC and USERID only when isAllDep is true.
		if (isAllDep) {
			strPropertyBuilder.append("ALLDEPTINFO").append(",");
		}

		strPropertyBuilder.append("USERID").append(",");
		strPropertyBuilder.append("SEX").append(",");
		strPropertyBuilder.append("BIRTHDAY").append(",");
		strPropertyBuilder.append("USERNAME").append(",");
		strPropertyBuilder.append("NOTE").append(",");
		// QQ ends the list without a trailing comma. With isAllDep false the parameter is
		// "DEPTINFO,EMAIL,JOBTITLE,MOBILE,OPHONE,PIC,USERID,SEX,BIRTHDAY,USERNAME,NOTE,QQ".
		strPropertyBuilder.append("QQ");

		command.AddParam(strPropertyBuilder.toString());
		command.AddProp("platform", "5");
		return command;
	}

}
