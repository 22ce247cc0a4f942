package com.uu.microblog.SinaModels;

/**
 * 数据模型 Geo
 * 
 * 地理信息字段 详细
 */

public class Geo {
	/**
	 * POINT is the text "point", one value the type field can hold.
	 */
	public static String POINT = "point";

	public String type;

	public double[] coordinates;

}
