// Stand-in for the Ping++ SDK's PingppLog: its debug switch.
package com.pingplusplus.android;

public class PingppLog {

	public static boolean DEBUG = false;
}
