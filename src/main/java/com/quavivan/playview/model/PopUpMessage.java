/*
 * Holds a pop-up message parsed from JSON by Gson, with a title, body, two button labels, a url, a
 * browser value and an integer cadence; absent keys leave null or 0.
 */
package com.quavivan.playview.model;

import com.google.gson.annotations.SerializedName;

public class PopUpMessage{
	@SerializedName("title")
	public String  title;
	
	@SerializedName("message")
	public String message;
	
	@SerializedName("ok_button")
	public String ok_button;
	
	@SerializedName("cancel_button")
	public String cancel_button;
	
	@SerializedName("url")
	public String url;
	
	@SerializedName("browser")
	public String browser;
	
	@SerializedName("cadence")
	public int cadence;
	
	
}
