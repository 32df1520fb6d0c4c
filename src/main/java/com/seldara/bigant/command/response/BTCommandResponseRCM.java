/*
 * Decodes a received message into a BTMessage, preferring named properties and falling back to
 * positional params for the ID, sender login and sender name. The body is decoded according to the
 * content-type property. Plain text types are stored as they are, RTF is trimmed and passed to
 * BTTextUtil.extrat, and BTF becomes either a single text or attachment records in mReceiveFile.
 * An unknown type stores a localized unsupported-message string taken from ctx.
 */
package com.seldara.bigant.command.response;

import android.content.Context;

import com.seldara.bigant.R;
import com.seldara.bigant.btf.BigAntBTFItem;
import com.seldara.bigant.btf.BigAntBTFManager;
import com.seldara.bigant.btf.BigAntBTFText;
import com.seldara.bigant.data.BTAttachmentInfo;
import com.seldara.bigant.data.BTMessage;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.BTDateUtil;
import com.seldara.bigant.utilites.BTTextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BTCommandResponseRCM extends BTCommandResponse {
    public BTMessage mMessage;
    public int msgFlag;
    public List mReceiveFile;

    public BTCommandResponseRCM(BTCommandResponse cmdRes, Context ctx) {
        // Bigant5  RCM
        if (cmdRes.isConstrcuted()) {
            CTalkCommand cmd = cmdRes.getCommand();
            mMessage = new BTMessage();
            // Every message starts with flag 0 and status 4 here, whatever the reply holds.
            mMessage.setFlag(0);
            mMessage.setStatus(4);
            mMessage.setGUID(cmd.GetPropData("msgid"));
            // msgid wins, and param 0 is used only when msgid is null or empty. The same rule
            // picks sender over param 2 and sendername over param 3.
            if (mMessage.getGUID() == null || mMessage.getGUID().equals("")) {
                mMessage.setGUID(cmd.GetParam(0));
            }
            int attCount = 0;
            attCount = cmd.GetPropDataToInt("attachment-count");
            mMessage.setAttachmentCount(attCount);
            String fromLoginName = "";
            fromLoginName = cmd.GetPropData("sender");
            if (fromLoginName == null || fromLoginName.equals("")) {
                fromLoginName = cmd.GetParam(2);
            }
            mMessage.setFromLoginName(fromLoginName);
            String from = "";
            from = cmd.GetPropData("sendername");
            if (from == null || from.equals("")) {
                from = cmd.GetParam(3);
            }
            mMessage.setFrom(from);
            String date = "";
            date = cmd.GetPropData("senddate");
            date = BTDateUtil.gmt2local(date);
            mMessage.setDate(date);
            String contentType = "";
            contentType = cmd.GetPropData("content-type");
            // The message keeps the raw value, which may be null, while the local copy becomes ""
            // so the comparisons below can run.
            mMessage.setContentType(contentType);
            if (contentType == null) {
                contentType = "";
            }
            String subject = "";
            subject = cmd.GetPropData("subject");
            mMessage.setSubject(subject);
            mMessage.setType(cmd.GetPropDataToInt("msgtype"));
            mMessage.setTalkID(cmd.GetPropData("talkid"));
            msgFlag = cmd.GetPropDataToInt("msgflag");
            String receivers = cmd.GetPropData("receive-users");
            mMessage.setReceivers(receivers);
            mMessage.setMsgBody(cmd.GetContent());
            // The body is decoded only when it is longer than 1 or no attachments are announced;
            // otherwise the content stays unset.
            if (cmd.GetContentLen() > 1 || attCount == 0) {
                try {
                    if (contentType.equalsIgnoreCase("UTF-8")) {
                        // 纯文本
                        mMessage.setContent(cmd.GetContent());
                    } else if (contentType.equalsIgnoreCase("Text/Rtf")) {
                        String s = cmd.GetContent();
                        // 去除最后一个 '}' 之后的多余字符
                        if (!s.endsWith("}")) {
                            int endIndex = s.lastIndexOf('}');
                            if (endIndex != -1) {
                                s = s.substring(0, endIndex + 1);
                            }
                        }
                        mMessage.setContent(BTTextUtil.extrat(s));
                    } else if (contentType.equalsIgnoreCase("Text/Text") || contentType.equalsIgnoreCase("Text/Html")) {
                        mMessage.setContent(cmd.GetContent());
                    } else if (contentType.equalsIgnoreCase("Text/Btf")) {
                        String content = cmd.GetContent();
                        BigAntBTFManager btfMan = new BigAntBTFManager(content);
                        // Set empty first, so a BTF body made only of files, or a null item list,
                        // leaves the content empty.
                        mMessage.setContent("");
                        List btfList = btfMan.getItemList();
                        if (btfList != null) {
                            // A single text item becomes the message text; anything else, even a
                            // single file, goes into mReceiveFile.
                            if (btfList.size() == 1 && btfList.get(0) instanceof BigAntBTFText) {
                                mMessage.setContent(((BigAntBTFText) btfList.get(0)).mContent);
                            } else {
                                mReceiveFile = new ArrayList();
                                Iterator iterator = btfList.iterator();
                                while (iterator.hasNext()) {
                                    BigAntBTFItem it = (BigAntBTFItem) iterator
                                            .next();
                                    BTAttachmentInfo btfitem = new BTAttachmentInfo(
                                            mMessage.getGUID());
                                    btfitem.setFileParamByBtfFile(it);
                                    btfitem.setMsgType(mMessage.getType());
                                    // Each record gets the message GUID, the message type and a
                                    // braced random UUID. The attachment count is then replaced by
                                    // the number of BTF items.
                                    btfitem.setID(String.format("{%s}", UUID
                                            .randomUUID().toString()));
                                    mReceiveFile.add(btfitem);
                                    mMessage.setAttachmentCount(btfList.size());
                                }
                            }
                        }
                    } else {
                        // 不支持的格式，反馈到上层。
                        mMessage.setContent(ctx.getResources().getString(R.string.unsupport_message_type));
                    }
                } catch (Exception ex) {
                    // A decoding failure is only printed; fields set before it, such as the empty
                    // BTF content, remain.
                    ex.printStackTrace();
                }
            }
        }
    }
}
