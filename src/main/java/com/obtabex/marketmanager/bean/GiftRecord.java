/*
 * Plain holder for one gift record entry, shaped like the sample JSON in the class body. The date,
 * amount and state are all kept as strings, and toString prints them for logging.
 */
package com.obtabex.marketmanager.bean;

public class GiftRecord {
	
	/*   {"data":[
		{
		    "giftRecorddata": "2014-11-3",
		    "giftnumber": "3.00",
		    "giftstate": "0"
		},……]*/

	String  giftRecorddata;  
	/**
	 * Kept as text such as "3.00"; no numeric parsing happens here.
	 */
	String  giftnumber;
	String  giftstate;
	
	
	public String getGiftRecorddata() {
		return giftRecorddata;
	}
	public void setGiftRecorddata(String giftRecorddata) {
		this.giftRecorddata = giftRecorddata;
	}
	public String getGiftnumber() {
		return giftnumber;
	}
	public void setGiftnumber(String giftnumber) {
		this.giftnumber = giftnumber;
	}
	public String getGiftstate() {
		return giftstate;
	}
	public void setGiftstate(String giftstate) {
		this.giftstate = giftstate;
	}
	@Override
	public String toString() {
		return "GiftRecord [giftRecorddata=" + giftRecorddata + ", giftnumber="
				+ giftnumber + ", giftstate=" + giftstate + "]";
	}
	
	
	
	
}
