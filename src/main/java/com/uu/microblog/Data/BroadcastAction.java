/*
 * Holds the action strings used for broadcasts, each a public mutable static field.
 */
package com.uu.microblog.Data;

/**
 * Broadcast的Action
 */
public class BroadcastAction {

	public static String gotoFabu = "gotoFabu";
	public static String Tip = "Tip";
	public static String MessageTip = "MessageTip";
	public static String PMTIP = "PMTIP";
	public static String Finish = "finish";
}
