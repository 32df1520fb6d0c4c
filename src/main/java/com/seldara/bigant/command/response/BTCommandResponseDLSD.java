/*
 * Parses a folder listing XML body into the subfolders and documents of one parent folder. The
 * constructor passes the content stream to getXmlInfo, which fills mFolderList from FOLDER
 * elements, mDocList from FILE elements and the parent ids from the FSML element. A folder or
 * document is built on its start tag, a document takes its file name from text, and each is stored
 * on its end tag. Documents whose object id is already listed are merged into the existing entry
 * instead of being added again. Errors are printed and leave the fields as far as parsing got.
 */
package com.seldara.bigant.command.response;

import com.seldara.bigant.data.BTDocInfo;
import com.seldara.bigant.data.BTFolderInfo;
import com.seldara.bigant.data.CTalkCommand;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BTCommandResponseDLSD extends BTCommandResponse{
	
	public List mFolderList;//深度遍历文件夹时候，存放该文件夹下的子文件夹的list
	public List mDocList;//深度遍历文件夹时候，存放该文件夹下的文件的list
	/**
	 * Both are set only from an FSML element with at least two attributes; otherwise they stay
	 * null.
	 */
	public String mParentClassID;
	public String mParentObjID;
	
	public BTCommandResponseDLSD(BTCommandResponse pCommand){
		CTalkCommand pComd =pCommand.getCommand();		
		InputStream inputStream = pComd.GetContentInputStream();
		try {
			getXmlInfo(inputStream);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The lists are created on START_DOCUMENT, so they stay null if parsing fails before that
	 * event.
	 */
	public void getXmlInfo(InputStream inputStream) throws IOException, XmlPullParserException{
		BTFolderInfo folder = null;
		BTDocInfo doc = null;
        XmlPullParser xmlParser =XmlPullParserFactory.newInstance().newPullParser();
        // Always decoded as GB2312, regardless of any charset property.
        xmlParser.setInput(inputStream, "GB2312");
        int evtType = xmlParser.getEventType();
        while(evtType != XmlPullParser.END_DOCUMENT){
            switch(evtType){
                case XmlPullParser.START_DOCUMENT:
                	mFolderList = new ArrayList();
                	mDocList = new ArrayList();
                	break;
                case XmlPullParser.START_TAG:
                    String tag = xmlParser.getName();
                    
                    if(tag.equalsIgnoreCase("FOLDER")){//子文件夹
                    	// A FOLDER with fewer than six attributes builds nothing, and because
                    	// folder is then null its end tag adds nothing either.
                    	if(xmlParser.getAttributeCount()>=6){
                    		folder = new BTFolderInfo();
                    		folder.setClassId(xmlParser.getAttributeValue(0));
                			// The object id is the second attribute, an underscore and the class
                			// id from the first attribute, e.g. class 3 and id 12 give 12_3; the
                			// class id itself is overwritten with 105 at the end tag, but the
                			// object id keeps the original class.
                			folder.setObjID(xmlParser.getAttributeValue(1)+"_"+folder.getClassId());//文件(夹)的ID(+_分类号)
                			folder.setName(xmlParser.getAttributeValue(2));//文件(夹)的名称
                			folder.setStyle(xmlParser.getAttributeValue(3));//文件夹图标
                			folder.setCreatorName(xmlParser.getAttributeValue(4));//创建者名称
                			folder.setCreateDate(xmlParser.getAttributeValue(5));//创建日期
                    	}
                    }else if(tag.equalsIgnoreCase("FILE")){//文件
                    	// A FILE needs eight attributes; unlike folders, the document object id is
                    	// stored without a class suffix.
                    	if(xmlParser.getAttributeCount()>=8){
                    		doc = new BTDocInfo();
                    		doc.setObjID(xmlParser.getAttributeValue(0));//文档的ID
                    		doc.setStyle(xmlParser.getAttributeValue(1));//文档图标
                    		doc.setCreatorName(xmlParser.getAttributeValue(2));//创建者名称
                    		doc.setCreateDate(xmlParser.getAttributeValue(3));//创建日期
                    		doc.setModifyDate(xmlParser.getAttributeValue(4));//修改日期
                    		doc.setFileSize(xmlParser.getAttributeValue(5));//文档大小
                    		doc.setVer(xmlParser.getAttributeValue(6));//文档版本
                    		doc.setUserData(xmlParser.getAttributeValue(7));//备注
                    	}
                    }else if(tag.equalsIgnoreCase("FSML")){
                    	if(xmlParser.getAttributeCount()>=2){
                    		mParentClassID= xmlParser.getAttributeValue(0);//文件(夹)的分类号
                    		mParentObjID = xmlParser.getAttributeValue(1);//文件(夹)的ObjectID
                    	}
                    }
                    break;
                    
                // Text is taken only while a document is open, and each text event overwrites the
                // name, so the last text before the FILE end tag becomes the file name.
                case XmlPullParser.TEXT:
                	if(doc!=null){
                		doc.setFileName(xmlParser.getText());
                	}
                    break;
                    
                case XmlPullParser.END_TAG:
                    String name = xmlParser.getName();
                    
                    if(name.equalsIgnoreCase("FOLDER") && folder!=null){
                    	// The class id is forced to 105 when the folder is stored, after the
                    	// object id was already built from the original class id.
                    	folder.setClassId("105");
                    	mFolderList.add(folder);
            			folder =null;
                    }else if(xmlParser.getName().equalsIgnoreCase("FILE") && doc!=null){
                    	boolean isResult = false;
                    	for(Object obj:mDocList){
                    		BTDocInfo docInfo = (BTDocInfo)obj;
                    		if(docInfo.getObjID().equals(doc.getObjID()) ){
                    			try{
                    				// The two access values are combined by bitwise OR, e.g. 1 and
                    				// 4 give 5, so the stored entry carries the bits of both.
                    				int newaceint = Integer.valueOf(docInfo.getAce());//已有数据ace
                    				newaceint |= Integer.valueOf(doc.getAce());//新得到数据ace
                    				docInfo.setAce(String.valueOf(newaceint));
                    				isResult = true;
                    			}catch(Exception exception){
                    				exception.printStackTrace();
                    				isResult = true;
                    				continue;
                    			}
                    			break;
                    		}
                    	}
                    	
                    	// Only documents with an object id not yet seen reach the list.
                    	if(isResult == false){
                	    	mDocList.add(doc);
                    	}
                		// Clearing doc stops later text events from renaming this document.
                		doc =null;
                    }
                    break;
            }
            evtType = xmlParser.next();
        }
        // Closed only when parsing succeeds; an exception skips this close.
        inputStream.close();
    }

}
