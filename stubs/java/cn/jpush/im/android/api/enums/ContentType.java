// Stand-in for the JMessage SDK's ContentType (this stand-in carries text messages only).
package cn.jpush.im.android.api.enums;

public enum ContentType {
	text
}
