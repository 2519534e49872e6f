package com.quavivan.playview.util;

import android.os.Build;

public class PlatformInfo
{
 
/**
* Create a message describing this platform.
*
* @return string containing characteristics of this platform
*/
public static StringBuffer createMessage()
{
StringBuffer buf = new StringBuffer();
buf.append("SDK:"+Build.VERSION.SDK);
return buf;
}
 
}
