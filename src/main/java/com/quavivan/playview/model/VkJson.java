/*
 * Gson model for the uid, vtag and host strings; the constructor sets each to empty so absent keys
 * never leave null.
 */
package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

public class VkJson {

	@SerializedName("uid")
	public String uid;

	@SerializedName("vtag")
	public String vtag;

	@SerializedName("host")
	public String host;
	
	public VkJson(){
		this.uid = "";
		this.vtag = "";
		this.host = "";
	}
	
}
