/*
 * Holds one status as plain public fields. The author is in user, an optional location is in geo,
 * and talkList holds conversation entries.
 */
package com.uu.microblog.SinaModels;

import java.util.List;

/*
 * 发表状态实体类
 * 
 */

public class SinaStatuses {
	public String created_at; // 发表时间

	public String idstr;

	public String statuTime;

	public String mid; // 信息id

	public String text; // 内容

	public String source; // 来源

	public String thumbnail_pic; // 缩略图

	public String bmiddle_pic; // 中等

	public String original_pic; // 原图

	public int reposts_count; // 转发数

	public int comments_count; // 评论数

	public SinaUser user; // 用户的信息

	public int favorited;

	public int truncated;

	public String in_reply_to_screen_name;

	public String in_reply_to_user_id;

	public String in_reply_to_status_id;

	public Geo geo;

	/**
	 * Has the same type as this class, so a repost can nest the status it reposts.
	 */
	public SinaStatuses retweeted_status;

	public String type; // 数据类型

	public String users; // 用户名
	List<Talk> talkList;// 对话列表
}
