/*
 * Holds a single constant string used as a broadcast value.
 */
package com.uu.microblog.Data;

/**
 * Activity的Broadcast值
 */
public class MBroadCast {
	public static final String MBroadCast_Refrash = "refrash";
}
