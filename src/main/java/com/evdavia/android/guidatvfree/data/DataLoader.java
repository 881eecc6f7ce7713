/*
 * A base for loaders that fetch one URL through BaseRemoteRequest and parse the bytes in a
 * subclass. start stores the IDataLoaderHandler and starts the request, which waits for the
 * channel list before downloading. onSuccess calls parseData and reports dataLoaded, while a
 * download or parse exception is reported as dataError. parseTags offers a pull-parser walk that
 * subclasses drive by overriding parsingTag and parsingText.
 */
package com.evdavia.android.guidatvfree.data;

import android.os.RemoteException;

import com.evdavia.android.guidatvfree.net.UrlConfig;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class DataLoader implements IRemoteRequestHandler {
	IDataLoaderHandler handler;
	UrlConfig url;
	Object customObject;
	
	BaseRemoteRequest req = null;
	
	public DataLoader(UrlConfig url) {
		this(url, null);
	}
	
	public DataLoader(UrlConfig url, Object customObject) {
		this.url = url;
		this.customObject = customObject;
	}

	public boolean isRunning() {
		 return req!=null && req.isRunning();
	}
	
	
	@Override
	public void onError(Exception e) {
		e.printStackTrace();
		
		handler.dataError(this, e);
	}

	protected abstract void parseData(byte[] data) throws Exception; 

	@Override
	public void onSuccess(byte[] data) {
		// A parse failure becomes dataError, so dataLoaded follows only a parseData that completed
		// without throwing.
		try {
			parseData(data);
			handler.dataLoaded(this);
			
		} catch (Exception e) {
			handler.dataError(this, e);
		}
	}

	/**
	 * Text is collected only while the last start tag was accepted by parsingTag. At each end tag
	 * the buffered text goes out with the tag name and the buffer is cleared. The flag stays set
	 * until the next start tag, so for <a><b>x</b></a> with only b accepted, parsingText gets
	 * ("b","x") and then ("a","").
	 */
	protected void parseTags(byte[] data) throws Exception {
		// init
		XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
		xmlFactoryObject.setNamespaceAware(true);
		XmlPullParser xpp = xmlFactoryObject.newPullParser();
		// The bytes are decoded with the platform default charset.
		xpp.setInput(new StringReader(new String(data)));

		int eventType = xpp.getEventType();
		StringBuffer textBuf = new StringBuffer();
		boolean in = false;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType==XmlPullParser.START_TAG) {
				in = parsingTag(xpp.getName(), xpp);
				
			} else if(eventType==XmlPullParser.END_TAG) {
				if(in) {
					parsingText(xpp.getName(), textBuf.toString());
					textBuf.setLength(0);
				}
				
			} else if(eventType==XmlPullParser.TEXT) {
				if(in)
					textBuf.append(xpp.getText());
			}
			
			eventType = xpp.next();
		}
	}
	
	protected boolean parsingTag(String name, XmlPullParser xpp) {
		return false;
	}
	
	protected void parsingText(String tag, String text) {
		
	}

	/**
	 * The handler is set before any result can arrive. A null url is reported straight away as a
	 * RemoteException through onError, inside this call.
	 */
	public DataLoader start(IDataLoaderHandler handler) {
		this.handler = handler;
		
		if(url!=null) {
			req = new BaseRemoteRequest(url, this);
			req.start();
			
		} else {
			onError(new RemoteException());
		}
		
		return this;
	}
	
	public void stop() {
		if(req!=null) {
			req.stop();
		}
	}
}
