/*
 * Reads an update notice from an XML stream into an UpdateInfo with Android's pull parser. The
 * text of any description, url2 or version element fills the matching field, wherever it sits in
 * the tree and in any order, and a later element overwrites an earlier one. Each value is printed
 * as it is read, and the three fields are logged once the whole document has been consumed.
 */
package com.calsatro.skydstore.utils;

import android.util.Log;
import android.util.Xml;

import com.calsatro.skydstore.domain.UpdateInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseXMLUtil {

    public static UpdateInfo parseXml(InputStream in)throws XmlPullParserException, IOException {
        UpdateInfo info = new UpdateInfo();
        String value = null;
        XmlPullParser pullParser = Xml.newPullParser();//获取一个xml解析器
        try {
            // The stream is decoded as UTF-8; a failure while setting the input is only printed.
            pullParser.setInput(in,"utf-8");//设置需要解析的输入流和输入流的编码
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        //根据事件类型循环解析,文档解析完成返回END_DOCUMENT
        int eventType = pullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if("banben".equals(pullParser.getName())){
                        value=pullParser.getAttributeValue(value,"banben");
                    }
                    if("description".equals(pullParser.getName())){
                        // nextText returns the element's text and leaves the parser on its
                        // END_TAG, so the next() at the bottom of the loop moves past the element.
                        info.setDescription(pullParser.nextText());
                        System.out.println(info.getDescription());
                    }
                    if("url2".equals(pullParser.getName())){
                        info.setUrl(pullParser.nextText());
                        System.out.println(info.getUrl());
                    }
                    if("version".equals(pullParser.getName())){
                        info.setVersion(pullParser.nextText());

                        System.out.println(info.getVersion());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            // The parser advances once per pass, and reaching END_DOCUMENT ends the loop.
            eventType = pullParser.next();
        }
        Log.i("版本号.....",info.getVersion());
        Log.i("url....",info.getUrl());
        Log.i("说明.....",info.getDescription());
        return info;
    }
}
