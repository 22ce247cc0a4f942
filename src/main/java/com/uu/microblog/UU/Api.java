/*
 * Public static string constants holding the relative endpoint paths of the microblog server's
 * HTTP API, so request code can refer to a path by field name instead of repeating literals. Login
 * sits under "oauth2/", registration and password reset under "user/", and every other operation
 * under "doing/". The values are plain relative paths with no host and no leading slash, so
 * whatever sends the request must join them to a base address.
 */
package com.uu.microblog.UU;

public class Api {
 
	//登录注册相关
	public static String login = "oauth2/login";
	/**
	 * Registration and password reset are the only paths in the "user/" group, and login is the
	 * only one under "oauth2/".
	 */
	public static String register = "user/register";
	public static String forgetpassword = "user/forgetpassword";
	
	//设置登录账号
	public static String setLog = "doing/setLog";
	
	//获取用户信息
	public static String getUserInfo = "doing/getUserInfo";
	
	//获取未读提醒
	public static String getUnreadCount = "doing/getUnreadCount";
	
	//查询用户
	public static String getUsers = "doing/getUsers";
	
	//获取好友列表
	public static String getMyFriends = "doing/getMyFriends";
	/**
	 * From here down, many features come as a pair: a "My" path and a plain path for the same
	 * list. Each is a separate endpoint string, so changing one never changes the other.
	 */
	public static String getFriends = "doing/getFriends";
	
	//获取粉丝列表
	public static String getMyFans = "doing/getMyFans";
	public static String getFans = "doing/getFans";
	
	//获取微博列表
	public static String getMyDoing = "doing/getMyDoing";
	public static String getUserDoing = "doing/getUserDoing";
	public static String getMyFavorites = "doing/getMyFavorites";
	public static String getMentionsDoing = "doing/getMentionsDoing";
	public static String getMyComment = "doing/getMyComment";
	
	//获取讨论组列表
	public static String getThreadDoings = "doing/getThreadDoings";
	public static String getUserThreads = "doing/getUserThreads";
	
	//获取评论列表
	public static String getDoingComment = "doing/getDoingComment";
	
	//获取微博内容
	public static String getDoing = "doing/getDoing";
	
	//删除微博
	public static String delDoing = "doing/delDoing";
	
	//发布微博
	public static String addDoing = "doing/addDoing";
	
	//转发微博
	public static String copyDoing = "doing/copyDoing";
	
	//添加评论
	public static String addComment = "doing/addComment";
	/**
	 * Replies to a comment have their own path rather than reusing addComment.
	 */
	public static String addReplyComment = "doing/addReplyComment";
	
	//添加删除收藏
	public static String addFavorites = "doing/addFavorites";
	public static String delFavorites = "doing/delFavorites";
	
	//添加关注，删除关注
	public static String addFriend = "doing/addFriend";
	public static String delFriend = "doing/delFriend";

	//查询关注人
	public static String getAttentionDoing = "doing/getAttentionDoing";
	
	//关键字微博列表
	public static String getKeywordDoings = "doing/getKeywordDoings";
	
	//修改用户信息
	public static String changeUserInfo = "doing/changeUserInfo";
	
	//转发排行
	public static String getHotRepost = "doing/getHotRepost";
	
	//评论排行
	public static String getHotComment = "doing/getHotComment";
	
	//获取热门话题接口
	public static String getHotThreads = "doing/getHotThreads";
	
	//公共微博
	public static String getPublic = "doing/getPublic";
	
	//附近的人
	public static String getNearbyUser = "doing/getNearbyUser";
	
	//获取名人列表
	public static String getFamousList = "doing/getFamousList";
	
	//获取集团
	public static String getEnterprise = "doing/getEnterprise";
	
	//发私信 
	public static String sendPM = "doing/sendPM";
	
	//获取某个私信
	public static String getPrivitePM = "doing/getPrivitePM";
	
	//获取私信列表
	public static String getPrivitePMList = "doing/getPrivitePMList";
	
}
