package com.lanterel.api.connect.android;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int background_dark = 0x7f060007;

		public static final int black = 0x7f060005;

		public static final int btn_text = 0x7f06000f;

		public static final int cell_title = 0x7f06000d;

		public static final int chenghong = 0x7f060014;

		public static final int content_light_text = 0x7f060015;

		public static final int dialog_title_blue = 0x7f060002;

		public static final int dim_foreground_dark = 0x7f060008;

		public static final int dim_foreground_dark_disabled = 0x7f060009;

		public static final int dim_foreground_dark_inverse = 0x7f06000a;

		public static final int dim_foreground_dark_inverse_disabled = 0x7f06000b;

		public static final int hint_foreground_dark = 0x7f06000c;

		public static final int jiangexian = 0x7f060011;

		public static final int light_blue = 0x7f06000e;

		public static final int lightblue = 0x7f060017;

		public static final int pink = 0x7f060016;

		public static final int pjiange = 0x7f060013;

		public static final int safe_mode_text = 0x7f060003;

		public static final int text_num_gray = 0x7f060001;

		public static final int title_text = 0x7f060010;

		public static final int transparent = 0x7f060000;

		public static final int transparent20 = 0x7f060006;

		public static final int wb_content = 0x7f060012;

		public static final int white = 0x7f060004;
	}

	public static final class dimen {
		public static final int dialog_bottom_margin = 0x7f070003;

		public static final int dialog_btn_close_right_margin = 0x7f070004;

		public static final int dialog_btn_close_top_margin = 0x7f070005;

		public static final int dialog_left_margin = 0x7f070000;

		public static final int dialog_right_margin = 0x7f070002;

		public static final int dialog_title_height = 0x7f070007;

		public static final int dialog_title_logo_left_margin = 0x7f070006;

		public static final int dialog_top_margin = 0x7f070001;

		public static final int forget = 0x7f070012;

		public static final int gcitem = 0x7f070016;

		public static final int gridwidth = 0x7f07001f;

		public static final int head = 0x7f070017;

		public static final int huati = 0x7f07001e;

		public static final int leftpad = 0x7f07001c;

		public static final int leftwidth = 0x7f07001d;

		public static final int login_btn = 0x7f070013;

		public static final int login_logo_toTop = 0x7f070015;

		public static final int login_text = 0x7f070011;

		public static final int nickwidth = 0x7f07001b;

		public static final int pjiange = 0x7f070019;

		public static final int ptext = 0x7f070018;

		public static final int quanquan = 0x7f07001a;

		public static final int searchbar_marginright = 0x7f070022;

		public static final int searchbar_padding = 0x7f070020;

		public static final int searchbar_paddingleft = 0x7f070021;

		public static final int searchbar_paddingright = 0x7f070023;

		public static final int textwidth = 0x7f070014;

		public static final int title = 0x7f070008;

		public static final int wb_edit_content = 0x7f070010;

		public static final int wb_from = 0x7f07000e;

		public static final int wb_number = 0x7f07000f;

		public static final int wb_time = 0x7f07000a;

		public static final int wb_zf_content = 0x7f07000d;

		public static final int wb_zf_username = 0x7f07000c;

		public static final int wb_zw_content = 0x7f07000b;

		public static final int wb_zw_username = 0x7f070009;
	}

	public static final class drawable {
		public static final int about = 0x7f020000;

		public static final int alert_dialog_icon = 0x7f020001;

		public static final int arrow = 0x7f020002;

		public static final int arrow_up = 0x7f020003;

		public static final int arrowdown = 0x7f020004;

		public static final int arrowup = 0x7f020005;

		public static final int atadd = 0x7f020006;

		public static final int atdel = 0x7f020007;

		public static final int atmein_arraw_up = 0x7f020008;

		public static final int atmein_bg = 0x7f020009;

		public static final int atmein_line = 0x7f02000a;

		public static final int attogether = 0x7f02000b;

		public static final int bd_blog_bg = 0x7f02000c;

		public static final int bd_edit = 0x7f02000d;

		public static final int bd_hline = 0x7f02000e;

		public static final int bd_index = 0x7f02000f;

		public static final int bending_eachother = 0x7f020010;

		public static final int bg_btn = 0x7f020011;

		public static final int bg_content = 0x7f020012;

		public static final int bg_delwords = 0x7f020013;

		public static final int bg_delwords_nor = 0x7f020014;

		public static final int bg_delwords_sel = 0x7f020015;

		public static final int bg_searchbar = 0x7f020016;

		public static final int bg_title = 0x7f020017;

		public static final int bj = 0x7f020018;

		public static final int btn_login = 0x7f020019;

		public static final int btn_zhuce = 0x7f02001a;

		public static final int btnlogin = 0x7f02001b;

		public static final int btnzhuce = 0x7f02001c;

		public static final int but_left = 0x7f02001d;

		public static final int but_right = 0x7f02001e;

		public static final int close_normal = 0x7f02001f;

		/** 关闭按钮被点时的背景图片 */
		public static final int close_press = 0x7f020020;

		/** 关闭按钮的背景选择器 */
		public static final int close_selector = 0x7f020021;

		public static final int commentgray = 0x7f020022;

		public static final int default_face_small = 0x7f020023;

		public static final int del_pic = 0x7f020024;

		public static final int denglu = 0x7f020025;

		/** Dialog的背景图片 */
		public static final int dialog_bg = 0x7f020026;

		public static final int dota = 0x7f020027;

		public static final int e1 = 0x7f020028;

		public static final int e10 = 0x7f020029;

		public static final int e11 = 0x7f02002a;

		public static final int e12 = 0x7f02002b;

		public static final int e13 = 0x7f02002c;

		public static final int e14 = 0x7f02002d;

		public static final int e15 = 0x7f02002e;

		public static final int e16 = 0x7f02002f;

		public static final int e17 = 0x7f020030;

		public static final int e18 = 0x7f020031;

		public static final int e19 = 0x7f020032;

		public static final int e2 = 0x7f020033;

		public static final int e20 = 0x7f020034;

		public static final int e21 = 0x7f020035;

		public static final int e22 = 0x7f020036;

		public static final int e23 = 0x7f020037;

		public static final int e24 = 0x7f020038;

		public static final int e25 = 0x7f020039;

		public static final int e26 = 0x7f02003a;

		public static final int e27 = 0x7f02003b;

		public static final int e28 = 0x7f02003c;

		public static final int e29 = 0x7f02003d;

		public static final int e3 = 0x7f02003e;

		public static final int e30 = 0x7f02003f;

		public static final int e4 = 0x7f020040;

		public static final int e5 = 0x7f020041;

		public static final int e6 = 0x7f020042;

		public static final int e7 = 0x7f020043;

		public static final int e8 = 0x7f020044;

		public static final int e9 = 0x7f020045;

		public static final int fans_attention_nromal = 0x7f020046;

		/** 关注被点时的背景图片 */
		public static final int fans_attention_press = 0x7f020047;

		public static final int fans_blog_normal = 0x7f020048;

		public static final int fans_blog_press = 0x7f020049;

		public static final int fans_collection_nromal = 0x7f02004a;

		public static final int fans_collection_press = 0x7f02004b;

		public static final int fans_fans_normal = 0x7f02004c;

		public static final int fans_fans_press = 0x7f02004d;

		public static final int fans_press_in = 0x7f02004e;

		public static final int fans_topic_bottem = 0x7f02004f;

		public static final int fans_topic_bottem_checked = 0x7f020050;

		public static final int femail = 0x7f020051;

		public static final int forwarding = 0x7f020052;

		public static final int g1 = 0x7f020053;

		public static final int g2 = 0x7f020054;

		public static final int g3 = 0x7f020055;

		public static final int g4 = 0x7f020056;

		public static final int g5 = 0x7f020057;

		public static final int g6 = 0x7f020058;

		public static final int g7 = 0x7f020059;

		public static final int g8 = 0x7f02005a;

		public static final int g81 = 0x7f02005b;

		public static final int gender_f = 0x7f02005c;

		public static final int gender_m = 0x7f02005d;

		public static final int h1 = 0x7f02005e;

		public static final int h2 = 0x7f02005f;

		public static final int h3 = 0x7f020060;

		public static final int h4 = 0x7f020061;

		public static final int h5 = 0x7f020062;

		public static final int ic_launcher = 0x7f020063;

		public static final int icon = 0x7f020064;

		public static final int icon_delwords = 0x7f020065;

		public static final int iconmarka = 0x7f020066;

		public static final int image_background = 0x7f020067;

		public static final int index__more = 0x7f020068;

		public static final int index_addweibo = 0x7f020069;

		public static final int index_forward = 0x7f02006a;

		public static final int index_frash = 0x7f02006b;

		public static final int index_head_sign_bg = 0x7f02006c;

		public static final int index_index = 0x7f02006d;

		public static final int index_index_press = 0x7f02006e;

		public static final int index_label = 0x7f02006f;

		public static final int index_list_weibo_bg = 0x7f020070;

		public static final int index_listarrow_down = 0x7f020071;

		public static final int index_logoindex_63 = 0x7f020072;

		public static final int index_lsitarrow_up = 0x7f020073;

		public static final int index_message = 0x7f020074;

		public static final int index_message_press = 0x7f020075;

		public static final int index_mor_press = 0x7f020076;

		public static final int index_more = 0x7f020077;

		public static final int index_nearby_normal = 0x7f020078;

		public static final int index_nearby_press = 0x7f020079;

		public static final int index_newweibo = 0x7f02007a;

		public static final int index_pmessage = 0x7f02007b;

		public static final int index_pmessage_press = 0x7f02007c;

		public static final int index_positon = 0x7f02007d;

		public static final int index_qq = 0x7f02007e;

		public static final int index_renren = 0x7f02007f;

		public static final int index_sina = 0x7f020080;

		public static final int index_souhu = 0x7f020081;

		public static final int index_tabbar_bg = 0x7f020082;

		public static final int index_talk = 0x7f020083;

		public static final int index_toparrow_down = 0x7f020084;

		public static final int index_topbar_bg = 0x7f020085;

		public static final int index_weibo_bg = 0x7f020086;

		public static final int index_weiboshow = 0x7f020087;

		public static final int index_weiboshow2 = 0x7f020088;

		public static final int kaixin = 0x7f020089;

		public static final int kaixin_dialog_title_bg = 0x7f02008a;

		public static final int kaixin_dialog_title_logo = 0x7f02008b;

		public static final int left = 0x7f02008c;

		public static final int leftpress = 0x7f02008d;

		public static final int login_username_bg = 0x7f02008e;

		public static final int loginbackgroung = 0x7f02008f;

		public static final int logintextfieldbg = 0x7f020090;

		public static final int logo = 0x7f020091;

		public static final int mail = 0x7f020092;

		public static final int map_mark_bg = 0x7f020093;

		public static final int map_pop_info_bg = 0x7f020094;

		public static final int middle = 0x7f020095;

		public static final int middlepress = 0x7f020096;

		public static final int mode_list_left = 0x7f020097;

		public static final int mode_list_left_bg_normal = 0x7f020098;

		public static final int mode_list_left_bg_sel = 0x7f020099;

		public static final int mode_list_mid = 0x7f02009a;

		public static final int mode_list_mid_bg_normal = 0x7f02009b;

		public static final int mode_list_mid_bg_sel = 0x7f02009c;

		public static final int mode_list_right = 0x7f02009d;

		public static final int mode_list_right_bg_normal = 0x7f02009e;

		public static final int mode_list_right_bg_sel = 0x7f02009f;

		public static final int moren = 0x7f0200a0;

		public static final int name_bg = 0x7f0200a1;

		public static final int null_item_bg = 0x7f0200a2;

		public static final int password_bg = 0x7f0200a3;

		public static final int pedit__headimg_normal = 0x7f0200a4;

		public static final int pedit_bg = 0x7f0200a5;

		public static final int pedit_femail = 0x7f0200a6;

		public static final int pedit_femail_press = 0x7f0200a7;

		public static final int pedit_introedit = 0x7f0200a8;

		public static final int pedit_mail = 0x7f0200a9;

		public static final int pedit_mail_press = 0x7f0200aa;

		public static final int point = 0x7f0200ab;

		public static final int point01 = 0x7f0200ac;

		public static final int pop = 0x7f0200ad;

		public static final int publish_arrow_right = 0x7f0200ae;

		public static final int publish_at = 0x7f0200af;

		public static final int publish_cancel = 0x7f0200b0;

		public static final int publish_face = 0x7f0200b1;

		public static final int publish_p_nearby = 0x7f0200b2;

		public static final int publish_photo = 0x7f0200b3;

		public static final int publish_syn_bg = 0x7f0200b4;

		public static final int publish_syn_checked = 0x7f0200b5;

		public static final int publish_syn_normal = 0x7f0200b6;

		public static final int publish_topic = 0x7f0200b7;

		public static final int radio_at = 0x7f0200b8;

		public static final int radio_comment = 0x7f0200b9;

		public static final int radio_sixin = 0x7f0200ba;

		public static final int retweenbg = 0x7f0200bb;

		public static final int right = 0x7f0200bc;

		public static final int rightpress = 0x7f0200bd;

		public static final int sanjiao = 0x7f0200be;

		public static final int search_check = 0x7f0200bf;

		public static final int search_check_noraml = 0x7f0200c0;

		public static final int search_checked = 0x7f0200c1;

		public static final int search_x = 0x7f0200c2;

		public static final int searchbtn = 0x7f0200c3;

		public static final int shanping = 0x7f0200c4;

		public static final int sixin = 0x7f0200c5;

		public static final int sizhou = 0x7f0200c6;

		public static final int sxwrite = 0x7f0200c7;

		public static final int tableclick1 = 0x7f0200c8;

		public static final int tableclick2 = 0x7f0200c9;

		public static final int tableclick3 = 0x7f0200ca;

		public static final int tableclick4 = 0x7f0200cb;

		public static final int text_bg = 0x7f0200cc;

		public static final int tip = 0x7f0200cd;

		public static final int title_logo = 0x7f0200ce;

		public static final int topic_collection_normal = 0x7f0200cf;

		public static final int topic_collection_press = 0x7f0200d0;

		public static final int topic_detail_bg = 0x7f0200d1;

		public static final int topic_edit_normal = 0x7f0200d2;

		/** 编辑话题被点时的背景图片 */
		public static final int topic_edit_press = 0x7f0200d3;

		public static final int username_bg = 0x7f0200d4;

		public static final int uu = 0x7f0200d5;

		public static final int vline = 0x7f0200d6;

		public static final int wbdetail_arraw_up = 0x7f0200d7;

		public static final int wbdetail_collect = 0x7f0200d8;

		public static final int wbdetail_collect_press = 0x7f0200d9;

		public static final int wbdetail_collection = 0x7f0200da;

		public static final int wbdetail_farword = 0x7f0200db;

		public static final int wbdetail_farword_press = 0x7f0200dc;

		public static final int wbdetail_forward = 0x7f0200dd;

		public static final int wbdetail_frash = 0x7f0200de;

		public static final int wbdetail_frash_press = 0x7f0200df;

		public static final int wbdetail_gray = 0x7f0200e0;

		public static final int wbdetail_share = 0x7f0200e1;

		public static final int wbdetail_talk = 0x7f0200e2;

		public static final int wbdetail_talk_press = 0x7f0200e3;

		public static final int wbdetail_talk_tiao = 0x7f0200e4;

		public static final int weiboselectbg = 0x7f0200e5;

		public static final int yellow = 0x7f0200e6;

		public static final int yuanjiao = 0x7f0200e7;

		public static final int yuanjiaophoto = 0x7f0200e8;

		public static final int safe_mode_background = 0x7f0200e9;

		public static final int screen_background_dark_transparent = 0x7f0200ea;

		public static final int screen_background_light_transparent = 0x7f0200eb;
	}

	public static final class id {
		public static final int about_img = 0x7f090000;

		public static final int at_tip = 0x7f0900ba;

		public static final int atme_atme = 0x7f090055;

		public static final int atme_img_zhuanfa = 0x7f090057;

		public static final int atme_llt_headimg = 0x7f090052;

		public static final int atme_tv_content = 0x7f090056;

		public static final int atme_tv_from = 0x7f090058;

		public static final int atme_tv_nickname = 0x7f090053;

		public static final int atme_tv_timeago = 0x7f090054;

		public static final int attention_del = 0x7f09005c;

		public static final int attention_headimg = 0x7f090059;

		public static final int attention_tv_name = 0x7f09005a;

		public static final int attention_tv_newblog = 0x7f09005b;

		public static final int bd_bdabletip = 0x7f090004;

		public static final int bd_bdtip = 0x7f090001;

		public static final int bd_llt_bds = 0x7f090003;

		public static final int bd_llt_nobds = 0x7f090006;

		public static final int bd_sv_bd = 0x7f090002;

		public static final int bd_sv_nobd = 0x7f090005;

		public static final int bottom_arrowImageView = 0x7f090009;

		public static final int bottom_contentLayout = 0x7f090008;

		public static final int bottom_lastUpdatedTextView = 0x7f09000c;

		public static final int bottom_progressBar = 0x7f09000a;

		public static final int bottom_rootLayout = 0x7f090007;

		public static final int bottom_tipsTextView = 0x7f09000b;

		public static final int btSearch = 0x7f09002d;

		public static final int btSearchClear = 0x7f09002c;

		public static final int btnAuth = 0x7f0900a6;

		public static final int btnClose = 0x7f09012f;

		public static final int btnMap = 0x7f0900cd;

		public static final int btnPasswordClear = 0x7f09009b;

		public static final int btnRegistPasswordClear = 0x7f09012b;

		public static final int btnRegistUsernameClear = 0x7f090129;

		public static final int btnSend = 0x7f090130;

		public static final int btnUsernameClear = 0x7f090099;

		public static final int btn_cancel = 0x7f090019;

		public static final int btn_index = 0x7f09001b;

		public static final int cellbd_img = 0x7f090014;

		public static final int cg_content = 0x7f09005d;

		public static final int cgx_listview = 0x7f09001d;

		public static final int change_btn_save = 0x7f09001f;

		public static final int change_et = 0x7f090020;

		public static final int changetext_btn_cancel = 0x7f09001e;

		public static final int check_sync_checkbox = 0x7f090021;

		public static final int check_sync_text = 0x7f090022;

		public static final int distanceAndDate = 0x7f090063;

		public static final int emogrid = 0x7f090023;

		public static final int etEdit = 0x7f090138;

		public static final int etSearch = 0x7f09002b;

		public static final int fans_headimg = 0x7f09005f;

		public static final int fans_in = 0x7f090064;

		public static final int fans_rlthead = 0x7f09005e;

		public static final int fans_tv_name = 0x7f090060;

		public static final int fans_tv_newblog = 0x7f090061;

		public static final int flPic = 0x7f090135;

		public static final int friend_icon = 0x7f0900b4;

		public static final int gMap = 0x7f0900b0;

		public static final int gcitem_btn = 0x7f09003a;

		public static final int gcitem_name = 0x7f09003b;

		public static final int gender = 0x7f090026;

		public static final int grid = 0x7f0900cc;

		public static final int gridview = 0x7f0900ce;

		public static final int ground_btn_showWeiBo = 0x7f090028;

		public static final int ground_llt_weibolist = 0x7f090029;

		public static final int guangchang_llt0 = 0x7f090031;

		public static final int guangchang_llt1 = 0x7f090032;

		public static final int guangchang_llt2 = 0x7f090033;

		public static final int guangchang_llt3 = 0x7f090034;

		public static final int guangchang_llt4 = 0x7f090035;

		public static final int guangchang_llt5 = 0x7f090036;

		public static final int guangchang_llt6 = 0x7f090037;

		public static final int guangchang_llt7 = 0x7f090038;

		public static final int guangchang_llt8 = 0x7f090039;

		public static final int headImage = 0x7f090042;

		public static final int head_arrowImageView = 0x7f09003e;

		public static final int head_contentLayout = 0x7f09003d;

		public static final int head_lastUpdatedTextView = 0x7f090041;

		public static final int head_progressBar = 0x7f09003f;

		public static final int head_rootLayout = 0x7f09003c;

		public static final int head_tipsTextView = 0x7f090040;

		public static final int helpGallery = 0x7f090044;

		public static final int help_llt_yuandian = 0x7f090045;

		public static final int huifuinwb_ibtn_headimg = 0x7f09006a;

		public static final int huifuinwb_llt_huifu = 0x7f09006e;

		public static final int huifuinwb_tv_content = 0x7f09006d;

		public static final int huifuinwb_tv_data = 0x7f09006c;

		public static final int huifuinwb_tv_nickname = 0x7f09006b;

		public static final int huifult_ibtn_headimg = 0x7f090065;

		public static final int huifult_tv_content = 0x7f090068;

		public static final int huifult_tv_nickname = 0x7f090066;

		public static final int huifult_tv_timeago = 0x7f090067;

		public static final int huifult_tv_title = 0x7f090069;

		public static final int ibNetease = 0x7f0900a3;

		public static final int ibSina = 0x7f0900a1;

		public static final int ibSohu = 0x7f0900a4;

		public static final int ibTencent = 0x7f0900a2;

		public static final int icon = 0x7f090024;

		public static final int img = 0x7f0900f1;

		public static final int img_col = 0x7f090151;

		public static final int img_tip = 0x7f09013f;

		public static final int img_totalk = 0x7f09014f;

		public static final int index_btn_fabiao = 0x7f090048;

		public static final int index_btn_refrash = 0x7f09004a;

		public static final int index_btn_showWeiBo = 0x7f090047;

		public static final int index_listview_titlelist = 0x7f09004d;

		public static final int index_llt_weibolist = 0x7f09004c;

		public static final int isinAtme = 0x7f090074;

		public static final int ivDelPic = 0x7f090137;

		public static final int ivImage = 0x7f090136;

		public static final int iv_icon = 0x7f0900b1;

		public static final int kaixin_sdk_login_confirm_button = 0x7f090051;

		public static final int kaixin_sdk_login_entry_password = 0x7f090050;

		public static final int kaixin_sdk_login_entry_username = 0x7f09004f;

		public static final int list = 0x7f0900cb;

		public static final int listitem_index_topiclist_img_progressbar_zhuanfa = 0x7f090080;

		public static final int listitem_index_topiclist_img_zhuanfa = 0x7f09007f;

		public static final int listitem_index_topiclist_imgself = 0x7f090076;

		public static final int listitem_index_topiclist_imgself_progressbar = 0x7f090077;

		public static final int listitem_index_topiclist_imgsign = 0x7f090070;

		public static final int listitem_index_topiclist_imgsign_flt = 0x7f09006f;

		public static final int listitem_index_topiclist_imgsign_flt_zhuanfa = 0x7f09007a;

		public static final int listitem_index_topiclist_imgsign_progressbar = 0x7f090071;

		public static final int listitem_index_topiclist_imgsign_progressbar_zhuanfa = 0x7f09007c;

		public static final int listitem_index_topiclist_imgsign_zhuanfa = 0x7f09007b;

		public static final int listitem_index_topiclist_llt_talktimes = 0x7f090088;

		public static final int listitem_index_topiclist_llt_user_zhuanfa = 0x7f090079;

		public static final int listitem_index_topiclist_llt_zhuanfa_talktimes = 0x7f090083;

		public static final int listitem_index_topiclist_llt_zhuanfa_zhuanfatimes = 0x7f090081;

		public static final int listitem_index_topiclist_llt_zhuanfatimes = 0x7f090086;

		public static final int listitem_index_topiclist_timeago = 0x7f090073;

		public static final int listitem_index_topiclist_title = 0x7f090075;

		public static final int listitem_index_topiclist_title_zhuanfa = 0x7f09007e;

		public static final int listitem_index_topiclist_tv_from = 0x7f090085;

		public static final int listitem_index_topiclist_tv_talkTimes = 0x7f090089;

		public static final int listitem_index_topiclist_tv_zhuanfaTimes = 0x7f090087;

		public static final int listitem_index_topiclist_tv_zhuanfa_talkTimes = 0x7f090084;

		public static final int listitem_index_topiclist_tv_zhuanfa_zhuanfaTimes = 0x7f090082;

		public static final int listitem_index_topiclist_username = 0x7f090072;

		public static final int listitem_index_topiclist_username_zhuanfa = 0x7f09007d;

		public static final int listitem_index_topiclist_zhufacontent = 0x7f090078;

		public static final int listitem_weibojoin_itembtn = 0x7f090096;

		public static final int listitem_weibojoin_llt = 0x7f090095;

		public static final int listview = 0x7f090046;

		public static final int llImage = 0x7f090131;

		public static final int llMap = 0x7f0900cf;

		public static final int llNeary = 0x7f090062;

		public static final int ll_text_limit_unit = 0x7f090133;

		public static final int llllll = 0x7f09013c;

		public static final int llt_collect = 0x7f090153;

		public static final int llt_farword = 0x7f090152;

		public static final int llt_frash = 0x7f09014e;

		public static final int llt_more = 0x7f090154;

		public static final int llt_totalk = 0x7f090150;

		public static final int login_btn_forget = 0x7f0900a0;

		public static final int login_btn_login = 0x7f09009e;

		public static final int login_btn_regist = 0x7f09009f;

		public static final int login_edittext_password = 0x7f09009a;

		public static final int login_edittext_username = 0x7f090098;

		public static final int login_edittext_zhucema = 0x7f09009d;

		public static final int login_llt_zhucemaNeeded = 0x7f09009c;

		public static final int main = 0x7f090097;

		public static final int mainLayout = 0x7f09001c;

		public static final int main_tabbar_llt = 0x7f09000e;

		public static final int mainmore_sc = 0x7f0900a8;

		public static final int message_btn_atme = 0x7f0900b7;

		public static final int message_btn_showWeiBo = 0x7f0900b5;

		public static final int message_btn_sixin = 0x7f0900b8;

		public static final int message_btn_talk = 0x7f0900b9;

		public static final int message_llt_weibolist = 0x7f0900be;

		public static final int message_llt_writesx = 0x7f0900bd;

		public static final int message_lv_atme = 0x7f0900c0;

		public static final int message_lv_sx = 0x7f0900c4;

		public static final int message_lv_talk = 0x7f0900c2;

		public static final int mid_img_btn_cancel = 0x7f0900c8;

		public static final int mid_img_btn_save = 0x7f0900c9;

		public static final int mid_img_imgview = 0x7f0900c5;

		public static final int mid_img_title = 0x7f0900c7;

		public static final int mid_img_touchreciver = 0x7f0900c6;

		public static final int more_llt_about = 0x7f0900ae;

		public static final int more_llt_help = 0x7f0900ad;

		public static final int more_llt_outlogin = 0x7f0900af;

		public static final int more_llt_pingfen = 0x7f0900ac;

		public static final int more_llt_yijian = 0x7f0900ab;

		public static final int more_lltcaogao = 0x7f0900a9;

		public static final int msg_llt_atme = 0x7f0900bf;

		public static final int msg_llt_sx = 0x7f0900c3;

		public static final int msg_llt_talk = 0x7f0900c1;

		public static final int near_btn_frash = 0x7f0900d1;

		public static final int near_btn_showWeiBo = 0x7f0900d0;

		public static final int near_llt_weibolist = 0x7f0900d2;

		public static final int near_lv_nearlist = 0x7f0900d3;

		public static final int nearby_distance = 0x7f09008d;

		public static final int nearby_headimg = 0x7f09008a;

		public static final int nearby_headimgsign = 0x7f09008b;

		public static final int nearby_nickname = 0x7f09008c;

		public static final int nearby_time = 0x7f09008e;

		public static final int newwb_arrowright = 0x7f0900e5;

		public static final int newwb_btn_at = 0x7f0900e1;

		public static final int newwb_btn_cancel = 0x7f0900d4;

		public static final int newwb_btn_face = 0x7f0900de;

		public static final int newwb_btn_photo = 0x7f0900df;

		public static final int newwb_btn_send = 0x7f0900d6;

		public static final int newwb_btn_topic = 0x7f0900e0;

		public static final int newwb_edit_content = 0x7f0900d7;

		public static final int newwb_gallery_content = 0x7f0900e4;

		public static final int newwb_gallery_sametogo = 0x7f0900e3;

		public static final int newwb_gv_face = 0x7f0900dc;

		public static final int newwb_img_check = 0x7f0900e7;

		public static final int newwb_img_forsend = 0x7f0900d8;

		public static final int newwb_llt_check = 0x7f0900e6;

		public static final int newwb_llt_space = 0x7f0900e9;

		public static final int newwb_llt_syc = 0x7f0900e2;

		public static final int newwb_llt_utils = 0x7f0900dd;

		public static final int newwb_lv_at = 0x7f0900da;

		public static final int newwb_lv_topic = 0x7f0900db;

		public static final int newwb_tv_checkmessage = 0x7f0900e8;

		public static final int newwb_tv_title = 0x7f0900d5;

		public static final int newwb_tv_zishu = 0x7f0900d9;

		public static final int password = 0x7f0900ea;

		public static final int password_cancel = 0x7f0900ec;

		public static final int password_ok = 0x7f0900eb;

		public static final int peredit_btn_cancel = 0x7f0900ed;

		public static final int peredit_btn_save = 0x7f0900ee;

		public static final int peredit_btn_sexFemail = 0x7f0900f4;

		public static final int peredit_btn_sexMail = 0x7f0900f3;

		public static final int peredit_img_head = 0x7f0900f0;

		public static final int peredit_rlt_email = 0x7f0900f7;

		public static final int peredit_rlt_newHeadImg = 0x7f0900ef;

		public static final int peredit_rlt_setadd = 0x7f0900f8;

		public static final int peredit_rlt_setbriefIntro = 0x7f0900f9;

		public static final int peredit_rlt_setname = 0x7f0900f5;

		public static final int peredit_rlt_setnickname = 0x7f0900f6;

		public static final int peredit_rlt_setsex = 0x7f0900f2;

		public static final int personal_btn_attention = 0x7f090105;

		public static final int personal_btn_attentiondel = 0x7f090106;

		public static final int personal_btn_attentioneachother = 0x7f090107;

		public static final int personal_btn_cancel = 0x7f0900fc;

		public static final int personal_btn_editor = 0x7f090108;

		public static final int personal_btn_headsign = 0x7f090102;

		public static final int personal_btn_index = 0x7f090100;

		public static final int personal_btn_refrash = 0x7f0900ff;

		public static final int personal_btn_showWeiBo = 0x7f0900fb;

		public static final int personal_img_sex = 0x7f090104;

		public static final int personal_line_email = 0x7f09010b;

		public static final int personal_llt_at = 0x7f09011d;

		public static final int personal_llt_attention = 0x7f090110;

		public static final int personal_llt_blog = 0x7f090112;

		public static final int personal_llt_bottom = 0x7f09011b;

		public static final int personal_llt_collection = 0x7f090119;

		public static final int personal_llt_email = 0x7f090109;

		public static final int personal_llt_fans = 0x7f090114;

		public static final int personal_llt_refrash = 0x7f09011c;

		public static final int personal_llt_sixin = 0x7f09011e;

		public static final int personal_llt_topic = 0x7f090117;

		public static final int personal_llt_weibolist = 0x7f090101;

		public static final int personal_title_btnsLeft = 0x7f0900fa;

		public static final int personal_title_btnsRight = 0x7f0900fe;

		public static final int personal_tv_address = 0x7f09010c;

		public static final int personal_tv_attention_num = 0x7f090111;

		public static final int personal_tv_blog_num = 0x7f090113;

		public static final int personal_tv_briefIntro = 0x7f09010e;

		public static final int personal_tv_collection_num = 0x7f09011a;

		public static final int personal_tv_email = 0x7f09010a;

		public static final int personal_tv_fans_num = 0x7f090115;

		public static final int personal_tv_nicheng = 0x7f090103;

		public static final int personal_tv_scrolltip = 0x7f09010d;

		public static final int personal_tv_tipfans = 0x7f090116;

		public static final int personal_tv_topicnum = 0x7f090118;

		public static final int personal_tv_toptitel = 0x7f0900fd;

		public static final int personal_tv_username = 0x7f09010f;

		public static final int photo_cancel = 0x7f090121;

		public static final int photo_files = 0x7f090120;

		public static final int photo_photo = 0x7f09011f;

		public static final int pl_tip = 0x7f0900bc;

		public static final int ptab1_llt = 0x7f090122;

		public static final int ptab2_llt = 0x7f090123;

		public static final int ptab3_llt = 0x7f090124;

		public static final int ptab4_llt = 0x7f090125;

		public static final int ptab5_llt = 0x7f090126;

		public static final int rbSosoPeople = 0x7f090030;

		public static final int rbSosoWeibo = 0x7f09002f;

		public static final int regist = 0x7f090127;

		public static final int regist_btn_regist = 0x7f09012c;

		public static final int regist_edittext_password = 0x7f09012a;

		public static final int regist_edittext_username = 0x7f090128;

		public static final int renzheng = 0x7f090043;

		public static final int renzhengsx = 0x7f090090;

		public static final int rg = 0x7f0900b6;

		public static final int rgRadioButton = 0x7f09002e;

		public static final int rlTitle = 0x7f09012e;

		public static final int rlTotal = 0x7f090132;

		public static final int search = 0x7f09002a;

		public static final int shanping_rl = 0x7f09012d;

		public static final int sx_cancel = 0x7f09013b;

		public static final int sx_content = 0x7f090093;

		public static final int sx_ibtn_headimg = 0x7f09008f;

		public static final int sx_look = 0x7f09013a;

		public static final int sx_name = 0x7f090091;

		public static final int sx_replay = 0x7f090139;

		public static final int sx_time = 0x7f090092;

		public static final int sx_tip = 0x7f0900bb;

		public static final int tab1_llt = 0x7f09000f;

		public static final int tab2_llt = 0x7f090010;

		public static final int tab3_llt = 0x7f090011;

		public static final int tab4_llt = 0x7f090012;

		public static final int tab5_llt = 0x7f090013;

		public static final int tabbaritem_btn = 0x7f09013d;

		public static final int tabbaritem_tv = 0x7f09013e;

		public static final int tabhost = 0x7f09000d;

		public static final int tabview1 = 0x7f090140;

		public static final int tabview2 = 0x7f090141;

		public static final int tabview3 = 0x7f090142;

		public static final int tabview4 = 0x7f090143;

		public static final int tbdialog_btn_ok = 0x7f090145;

		public static final int tbtip_cb = 0x7f090144;

		public static final int text = 0x7f090025;

		public static final int textview = 0x7f0900ca;

		public static final int title_btnsLeft = 0x7f090027;

		public static final int title_btnsRight = 0x7f090049;

		public static final int title_tv_titel = 0x7f09004b;

		public static final int topic_tv = 0x7f090094;

		public static final int tv = 0x7f0900aa;

		public static final int tvAuth = 0x7f0900a5;

		public static final int tvUser = 0x7f0900a7;

		public static final int tv_distance = 0x7f0900b3;

		public static final int tv_nickname = 0x7f0900b2;

		public static final int tv_text_limit = 0x7f090134;

		public static final int tv_title = 0x7f09001a;

		public static final int vpScroll = 0x7f09004e;

		public static final int watchmore = 0x7f090146;

		public static final int wblist = 0x7f090147;

		public static final int wblist_btn_add = 0x7f090017;

		public static final int wblist_btn_down = 0x7f090018;

		public static final int wblist_btn_up = 0x7f090015;

		public static final int wblist_listview = 0x7f090016;

		public static final int wbmore_delete = 0x7f09014b;

		public static final int wbmore_fx_email = 0x7f090149;

		public static final int wbmore_fx_message = 0x7f09014a;

		public static final int wbmore_fx_toother = 0x7f090148;

		public static final int wbzhengwen_lv_huifu = 0x7f09014d;

		public static final int web = 0x7f09014c;
	}

	public static final class layout {
		public static final int about = 0x7f030000;

		public static final int account = 0x7f030001;

		public static final int bangding = 0x7f030002;

		public static final int bottom = 0x7f030003;

		public static final int bottomtab = 0x7f030004;

		public static final int cell_joinbtn = 0x7f030005;

		public static final int cell_weibolist = 0x7f030006;

		public static final int cellview_top = 0x7f030007;

		public static final int cgx = 0x7f030008;

		public static final int changetext = 0x7f030009;

		public static final int check_sync = 0x7f03000a;

		public static final int emo = 0x7f03000b;

		public static final int griditemview = 0x7f03000c;

		public static final int ground = 0x7f03000d;

		public static final int guangchangitem = 0x7f03000e;

		public static final int head = 0x7f03000f;

		public static final int headimg = 0x7f030010;

		public static final int help = 0x7f030011;

		public static final int huatilist = 0x7f030012;

		public static final int index = 0x7f030013;

		public static final int index2 = 0x7f030014;

		public static final int kaixinloginwithoutwebview = 0x7f030015;

		public static final int listitem_atme = 0x7f030016;

		public static final int listitem_attention = 0x7f030017;

		public static final int listitem_cg = 0x7f030018;

		public static final int listitem_fans = 0x7f030019;

		public static final int listitem_huifu = 0x7f03001a;

		public static final int listitem_huifuinwb = 0x7f03001b;

		public static final int listitem_index_topiclist = 0x7f03001c;

		public static final int listitem_nearby = 0x7f03001d;

		public static final int listitem_sx = 0x7f03001e;

		public static final int listitem_topic = 0x7f03001f;

		public static final int listitem_weibojoin = 0x7f030020;

		public static final int main = 0x7f030021;

		public static final int main1 = 0x7f030022;

		public static final int mainmore = 0x7f030023;

		public static final int map = 0x7f030024;

		public static final int map_popu_info = 0x7f030025;

		public static final int map_popview = 0x7f030026;

		public static final int message = 0x7f030027;

		public static final int mid_img = 0x7f030028;

		public static final int mylocation = 0x7f030029;

		public static final int near = 0x7f03002a;

		public static final int nearby = 0x7f03002b;

		public static final int new_wb = 0x7f03002c;

		public static final int passworddialog = 0x7f03002d;

		public static final int per_edit = 0x7f03002e;

		public static final int personal_msg = 0x7f03002f;

		public static final int photo = 0x7f030030;

		public static final int plinks_attention = 0x7f030031;

		public static final int plinks_blogs = 0x7f030032;

		public static final int plinks_collection = 0x7f030033;

		public static final int plinks_fans = 0x7f030034;

		public static final int plinks_topic = 0x7f030035;

		public static final int plinkstab = 0x7f030036;

		public static final int regist = 0x7f030037;

		public static final int shanping = 0x7f030038;

		public static final int share_mblog_view = 0x7f030039;

		public static final int sxdialog = 0x7f03003a;

		public static final int tabbaritem = 0x7f03003b;

		public static final int tabhost_main = 0x7f03003c;

		public static final int tongbutip = 0x7f03003d;

		public static final int topic_detail = 0x7f03003e;

		public static final int userlist = 0x7f03003f;

		public static final int watchmore = 0x7f030040;

		public static final int wblistview = 0x7f030041;

		public static final int wbmore = 0x7f030042;

		public static final int web = 0x7f030043;

		public static final int webview = 0x7f030044;

		public static final int weibozhengwen = 0x7f030045;
	}

	public static final class raw {
		public static final int load = 0x7f040000;
	}

	public static final class string {
		public static final int app_name = 0x7f050001;

		public static final int attention = 0x7f050002;

		public static final int cancel = 0x7f050005;

		public static final int close = 0x7f050007;

		public static final int del_pic = 0x7f05000c;

		public static final int delete_all = 0x7f050003;

		public static final int hello = 0x7f050000;

		public static final int keyword_notnull = 0x7f050015;

		public static final int ok = 0x7f050004;

		public static final int pingfen = 0x7f050010;

		public static final int please_login = 0x7f050009;

		public static final int regist = 0x7f05000f;

		public static final int search_contact_hint = 0x7f050011;

		public static final int send = 0x7f050006;

		public static final int send_failed = 0x7f05000b;

		public static final int send_sucess = 0x7f05000a;

		public static final int share_dialog_title = 0x7f050008;

		public static final int soso = 0x7f050012;

		public static final int soso_people = 0x7f050014;

		public static final int soso_weibo = 0x7f050013;

		public static final int str_id_bus = 0x7f05000e;

		public static final int str_id_start = 0x7f05000d;
	}

	public static final class style {
		public static final int ContentOverlay = 0x7f080000;

		public static final int search_radiobutton_user = 0x7f080002;

		public static final int search_radiobutton_weibo = 0x7f080001;
	}
}
