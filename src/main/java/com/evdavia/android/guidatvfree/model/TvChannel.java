/*
 * Model of a TV channel, read from JSON via Gson's SerializedName keys and passed between
 * components with Parcels. getNumberLabel builds a display label from the channel numbers.
 */
package com.evdavia.android.guidatvfree.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel
public class TvChannel {

	//identity
	@SerializedName("@name") public String name=null;
	@SerializedName("@id") public String id=null;
	/**
	 * Fields without SerializedName, such as favorite, isDahlia and index, are matched by their
	 * own field names in JSON.
	 */
	public boolean favorite=false;

	//identity flags
	@SerializedName("@iss") public boolean isSky=false;
	@SerializedName("@ismf") public boolean isMediaset=false;
	@SerializedName("@ism") public boolean isMediasetPremium=false;
	@SerializedName("@isr") public boolean isRai=false;
	public boolean isDahlia=false;
    public int index=0;
    
    //dvb
	@SerializedName("@lcn") public String lcn=null;
	@SerializedName("@sky") public String skyNumber=null;
	
	//mediaset
	@SerializedName("@tb") public String thumbCode=null;
	/**
	 * Marked Transient, so the bitmap is left out of the parcel and comes back null after an
	 * unwrap.
	 */
	@Transient public Bitmap thumbBitmap=null;
	
	//vcast
	@SerializedName("@uid_vcast") public String vCastId=null;
	@SerializedName("@id_vcast") public String vCastNumber=null;
	@SerializedName("vcast_ko") public boolean vCastKo=false;

    //streaming
	@SerializedName("@stream") public String streamingURL=null;
	@SerializedName("@stream_type") public String streamingType=null;

	@SerializedName("@replay") public boolean hasReplay=false;
		
	/**
	 * lcn takes precedence over skyNumber: with lcn "5" the label is "LCN: 5". With lcn "" and
	 * skyNumber "101" it is "Sky: 101". With both empty or null it is "".
	 */
	public String getNumberLabel() {
		StringBuffer label=new StringBuffer();
		if(lcn!=null && lcn.length()>0) {
			label.append("LCN: ");
			label.append(lcn);
		}else if(skyNumber!=null && skyNumber.length()>0) {
			label.append("Sky: ");
			label.append(skyNumber);
		}
		return label.toString();
	}
}
