/*
 * Gson binding for an object of flat string fields, including one URL per resolution from 240 to
 * 720; any key absent from the JSON stays "".
 */
package com.quavivan.playview.videoproviders.json;

import com.google.gson.annotations.SerializedName;

public class VkJson {

	@SerializedName("uid")
	public String uid = "";
	
	@SerializedName("vtag")
	public String vtag = "";
	
	@SerializedName("host")
	public String host = "";
	
	@SerializedName("url240")
	public String url240 = "";
	
	@SerializedName("url360")
	public String url360  = "";
	
	@SerializedName("url480")
	public String url480  = "";
	
	@SerializedName("url720")
	public String url720  = "";
}
