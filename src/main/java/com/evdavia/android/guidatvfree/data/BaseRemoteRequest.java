/*
 * Fetches one remote resource, but only after the channel list is available. start registers this
 * object with the ChannelsLoader singleton under the URL id. channelsLoaded then sends an
 * encrypted HTTP request, and the resulting bytes or exception go to the IRemoteRequestHandler.
 * The running flag gates every callback, so results that arrive after stop are dropped.
 */
package com.evdavia.android.guidatvfree.data;

import android.os.Handler;
import android.os.Message;

import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.net.CryptedHttpRequest;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.net.UrlConfig;

import java.util.ArrayList;

public class BaseRemoteRequest implements IChannelsLoaderHandler {
	UrlConfig url;
	HttpRequest req = null;
	
	boolean running = false;
	IRemoteRequestHandler handler;
	
	public BaseRemoteRequest(UrlConfig url, IRemoteRequestHandler handler) {
		this.url = url;
		this.handler = handler;
	}
	

	@Override
	public void channelsError(Exception e) {
		if(running) {
			handler.onError(e);
		}
	}

	@Override
	public void channelsLoadStarting() {

	}

	@Override
	public void channelsLoaded(ArrayList<TvChannel> channels) {
		if(url==null) {
			return;
		}

		// A URL value starting with "URL:" is a reference rather than an address: the text after
		// the prefix is split on commas and resolved by UrlFactory.getURL, e.g. "URL:a,b" gives
		// the parts {"a","b"}.
		if(url.url.indexOf("URL:")==0) {
			String[] urlParts = url.url.substring(4).split(",");
			url = UrlFactory.getURL(urlParts);
		}

		req = new CryptedHttpRequest().setURL(url).loadAsync(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(running) {
					if(msg.obj instanceof Exception) {
						handler.onError((Exception)msg.obj);
					} else {
						handler.onSuccess((byte[])msg.obj);
					}
				}
				
				// Cleared after the single delivery, so isRunning turns false once the response
				// has arrived, whether or not it was delivered.
				running = false;
			}
		});
	}

	public boolean isRunning() {
		return running;
	}
	
	public void start() {
		running = true;
		ChannelsLoader.getInstance().start(this, url.id);
	}
	
	public void stop() {
		running = false;
		ChannelsLoader.getInstance().removeHandler(this);
		
		if(req!=null) {
			req.stop();
			req = null;
		}
	}


	/**
	 * Keeps this object in the loader's listener list after a channel load error, so a later retry
	 * of the loader still reaches it.
	 */
	@Override
	public boolean removeOnError() {
		return false;
	}
}
