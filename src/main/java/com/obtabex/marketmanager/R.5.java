package com.obtabex.marketmanager;

/** Excerpt of the generated resource class. This part holds the drawable
    and dimen resource identifiers; the rest of the class is declared
    elsewhere. */
public final class R {
	public static final class drawable {
		public static final int shangmen = 0x7f0203dc;

		public static final int shape_address_manager_edit_pressed = 0x7f0203dd;

		public static final int shape_bg_item = 0x7f0203de;

		public static final int shape_btn_normal = 0x7f0203df;

		public static final int shape_btn_pay_normal = 0x7f0203e0;

		public static final int shape_btn_pay_pressed = 0x7f0203e1;

		public static final int shape_btn_pressed = 0x7f0203e2;

		public static final int shape_circle_count = 0x7f0203e3;

		public static final int shape_et_shipping = 0x7f0203e4;

		public static final int shape_input_bottom = 0x7f0203e5;

		public static final int shape_input_simple = 0x7f0203e6;

		public static final int shape_input_top = 0x7f0203e7;

		public static final int shape_left_down_collect_normal = 0x7f0203e8;

		public static final int shape_left_down_collect_pressed = 0x7f0203e9;

		public static final int shape_left_down_lin_bg = 0x7f0203ea;

		public static final int shape_left_down_person_normal = 0x7f0203eb;

		public static final int shape_left_down_person_pressed = 0x7f0203ec;

		public static final int shape_left_down_shopping_normal = 0x7f0203ed;

		public static final int shape_left_down_shopping_pressed = 0x7f0203ee;

		public static final int shape_pop_photo_hit = 0x7f0203ef;

		public static final int shape_pop_photo_normal = 0x7f0203f0;

		public static final int shape_progressbar_mini = 0x7f0203f1;

		public static final int shape_regist_login = 0x7f0203f2;

		public static final int shape_regist_next = 0x7f0203f3;

		public static final int shape_regist_next_pressed = 0x7f0203f4;

		public static final int shape_round = 0x7f0203f5;

		public static final int shape_ship_idcard = 0x7f0203f6;

		public static final int shape_shopcart_disenable = 0x7f0203f7;

		public static final int shape_shoppingcart_bg_normal = 0x7f0203f8;

		public static final int shape_shoppingcart_bg_pressed = 0x7f0203f9;

		public static final int shape_transparent_backgound = 0x7f0203fa;

		public static final int shape_tv_shipping = 0x7f0203fb;

		public static final int share = 0x7f0203fc;

		public static final int share_bj = 0x7f0203fd;

		public static final int share_mask_back = 0x7f0203fe;

		public static final int shenghe1 = 0x7f0203ff;

		public static final int shilitu = 0x7f020400;

		public static final int ship_code_icon = 0x7f020401;

		public static final int ship_company_icon = 0x7f020402;

		public static final int shizi2x = 0x7f020403;

		public static final int shop_door = 0x7f020404;

		public static final int shopcart_address = 0x7f020405;

		public static final int shopcart_change_good = 0x7f020406;

		public static final int shopcart_info_back = 0x7f020407;

		public static final int shopcart_myunder_shop = 0x7f020408;

		public static final int shopcart_normal = 0x7f020409;

		public static final int shopcart_pressed = 0x7f02040a;

		public static final int shopcart_return_phone = 0x7f02040b;

		public static final int shopcenter_address = 0x7f02040c;

		public static final int shopcenter_changegood_icon = 0x7f02040d;

		public static final int shopcenter_icon = 0x7f02040e;

		public static final int shopcenter_info_background = 0x7f02040f;

		public static final int shopcenter_mychild_shop = 0x7f020410;

		public static final int shopcenter_normal = 0x7f020411;

		public static final int shopcenter_pressed = 0x7f020412;

		public static final int shopcenter_return_icon = 0x7f020413;

		public static final int shopcenter_shop_sale = 0x7f020414;

		public static final int shopcenter_top_back = 0x7f020415;

		public static final int shopimg_default = 0x7f020416;

		public static final int shopinfo_addr_icon = 0x7f020417;

		public static final int shopinfo_finish_icon = 0x7f020418;

		public static final int shopinfo_modify_icon = 0x7f020419;

		public static final int shopinfo_phone_icon = 0x7f02041a;

		public static final int shopinfo_search_map_icon = 0x7f02041b;

		public static final int shopinfo_worktime_icon = 0x7f02041c;

		public static final int shou_hand = 0x7f02041d;

		public static final int shouhou = 0x7f02041e;

		public static final int shouye = 0x7f02041f;

		public static final int shouye2x = 0x7f020420;

		public static final int shouye_chakan = 0x7f020421;

		public static final int shouye_jinbi = 0x7f020422;

		public static final int shouye_lianbao = 0x7f020423;

		public static final int shouye_mendian = 0x7f020424;

		public static final int shouye_pressed = 0x7f020425;

		public static final int shouye_pressed2x = 0x7f020426;

		public static final int shouye_shengq = 0x7f020427;

		public static final int shouye_shouhou = 0x7f020428;

		public static final int shouye_tiemo = 0x7f020429;

		public static final int shouye_vip = 0x7f02042a;

		public static final int shouyi = 0x7f02042b;

		public static final int show_lottery_order_clicked = 0x7f02042c;

		public static final int show_lottery_order_nomal = 0x7f02042d;

		public static final int show_model_list = 0x7f02042e;

		public static final int show_model_viewpager = 0x7f02042f;

		public static final int sidebar_background = 0x7f020430;

		public static final int sja = 0x7f020431;

		public static final int sjax = 0x7f020432;

		public static final int sjb = 0x7f020433;

		public static final int sjhz = 0x7f020434;

		public static final int sjx = 0x7f020435;

		public static final int sku_disable = 0x7f020436;

		public static final int sku_enable = 0x7f020437;

		public static final int sku_selected = 0x7f020438;

		public static final int slidingtab_bg = 0x7f020439;

		public static final int sma = 0x7f02043a;

		public static final int smaa = 0x7f02043b;

		public static final int sms_icon = 0x7f02043c;

		public static final int smwx = 0x7f02043d;

		public static final int smwxdz = 0x7f02043e;

		public static final int smwxz = 0x7f02043f;

		public static final int solid_arrow_expand = 0x7f020440;

		public static final int solid_arrow_nomal = 0x7f020441;

		public static final int soucang = 0x7f020442;

		public static final int spxx = 0x7f020443;

		public static final int sqshh = 0x7f020444;

		public static final int star_empty = 0x7f020445;

		public static final int star_full = 0x7f020446;

		public static final int sub_able = 0x7f020447;

		public static final int sub_disable = 0x7f020448;

		public static final int sub_quaitity_icon = 0x7f020449;

		public static final int submit_big = 0x7f02044a;

		public static final int submit_small = 0x7f02044b;

		public static final int submit_success_icon = 0x7f02044c;

		public static final int success_bow = 0x7f02044d;

		public static final int success_circle = 0x7f02044e;

		public static final int sun_order = 0x7f02044f;

		public static final int sy = 0x7f020450;

		public static final int syax = 0x7f020451;

		public static final int syaxx = 0x7f020452;

		public static final int sym_keyboard_delete = 0x7f020453;

		public static final int system_notify_nws = 0x7f020454;

		public static final int tag_icon = 0x7f020455;

		public static final int take_photo = 0x7f020456;

		public static final int take_photo_fix_profile = 0x7f020457;

		public static final int take_photo_fix_profile_pre = 0x7f020458;

		public static final int take_picture = 0x7f020459;

		public static final int tbkkk = 0x7f02045a;

		public static final int tcode_background = 0x7f02045b;

		public static final int teimo = 0x7f02045c;

		public static final int tequan = 0x7f02045d;

		public static final int text_cursor_bg = 0x7f02045e;

		public static final int textfield_activated_holo_dark = 0x7f02045f;

		public static final int textfield_default_holo_dark = 0x7f020460;

		public static final int textfield_disabled_focused_holo_dark = 0x7f020461;

		public static final int textfield_disabled_holo_dark = 0x7f020462;

		public static final int thanksj = 0x7f020463;

		public static final int tianjia_jiahao = 0x7f020464;

		public static final int tiemo = 0x7f020465;

		public static final int tiemo3x = 0x7f020466;

		public static final int tiemo_address = 0x7f020467;

		public static final int tiemo_iphone = 0x7f020468;

		public static final int tiemo_kuang = 0x7f020469;

		public static final int tiemobj = 0x7f02046a;

		public static final int tijiao = 0x7f02046b;

		public static final int time_point = 0x7f02046c;

		public static final int title_click_blue_drawable = 0x7f02046d;

		public static final int title_notclick_blue_drawable = 0x7f02046e;

		public static final int title_selector_blue_drawable = 0x7f02046f;

		public static final int tixian = 0x7f020470;

		public static final int tixian2x = 0x7f020471;

		public static final int tixianbeijin = 0x7f020472;

		public static final int tja = 0x7f020473;

		public static final int tjwcpic = 0x7f020474;

		public static final int tjzp = 0x7f020475;

		public static final int tm_orderdetail_ic_phone = 0x7f020476;

		public static final int tm_orderdetail_ic_ww = 0x7f020477;

		public static final int tm_purchase_unchecked = 0x7f020478;

		public static final int tmbjkk = 0x7f020479;

		public static final int toast_bg = 0x7f02047a;

		public static final int toast_error_icon = 0x7f02047b;

		public static final int top = 0x7f02047c;

		public static final int top_line_drawable = 0x7f02047d;

		public static final int top_line_white_drawable = 0x7f02047e;

		public static final int top_rounded_bg = 0x7f02047f;

		public static final int topbar_blue = 0x7f020480;

		public static final int topbar_orange = 0x7f020481;

		public static final int topbar_pink = 0x7f020482;

		public static final int topbar_purple = 0x7f020483;

		public static final int toy_shou1 = 0x7f020484;

		public static final int toy_shou2 = 0x7f020485;

		public static final int toy_shou3 = 0x7f020486;

		public static final int tqbj = 0x7f020487;

		public static final int tqhong = 0x7f020488;

		public static final int tqzi = 0x7f020489;

		public static final int transparent = 0x7f02050a;

		public static final int tta = 0x7f02048a;

		public static final int ttb = 0x7f02048b;

		public static final int ttc = 0x7f02048c;

		public static final int tuodongt = 0x7f02048d;

		public static final int tuoyuan = 0x7f02048e;

		public static final int tupiank = 0x7f02048f;

		public static final int two_line_drawable = 0x7f020490;

		public static final int two_line_white_drawable = 0x7f020491;

		public static final int ufo_icon = 0x7f020492;

		public static final int umeng_socialize_light_bar_bg = 0x7f020493;

		public static final int umeng_socialize_light_bar_bg_pad = 0x7f020494;

		public static final int umeng_socialize_nav_bar_bg_pad = 0x7f020495;

		public static final int umeng_socialize_oauth_check = 0x7f020496;

		public static final int umeng_socialize_oauth_check_off = 0x7f020497;

		public static final int umeng_socialize_oauth_check_on = 0x7f020498;

		public static final int umeng_socialize_qq_off = 0x7f020499;

		public static final int umeng_socialize_qq_on = 0x7f02049a;

		public static final int umeng_socialize_share_to_button = 0x7f02049b;

		public static final int umeng_socialize_share_transparent_corner = 0x7f02049c;

		public static final int umeng_socialize_shareboard_item_background = 0x7f02049d;

		public static final int umeng_socialize_sidebar_normal = 0x7f02049e;

		public static final int umeng_socialize_sidebar_selected = 0x7f02049f;

		public static final int umeng_socialize_sidebar_selector = 0x7f0204a0;

		public static final int umeng_socialize_title_back_bt = 0x7f0204a1;

		public static final int umeng_socialize_title_back_bt_normal = 0x7f0204a2;

		public static final int umeng_socialize_title_back_bt_selected = 0x7f0204a3;

		public static final int umeng_socialize_title_right_bt = 0x7f0204a4;

		public static final int umeng_socialize_title_right_bt_normal = 0x7f0204a5;

		public static final int umeng_socialize_title_right_bt_selected = 0x7f0204a6;

		public static final int umeng_socialize_title_tab_button_left = 0x7f0204a7;

		public static final int umeng_socialize_title_tab_button_right = 0x7f0204a8;

		public static final int umeng_socialize_title_tab_left_normal = 0x7f0204a9;

		public static final int umeng_socialize_title_tab_left_pressed = 0x7f0204aa;

		public static final int umeng_socialize_title_tab_right_normal = 0x7f0204ab;

		public static final int umeng_socialize_title_tab_right_pressed = 0x7f0204ac;

		public static final int umeng_socialize_tx_on = 0x7f0204ad;

		public static final int umeng_socialize_wechat = 0x7f0204ae;

		public static final int umeng_socialize_wechat_gray = 0x7f0204af;

		public static final int umeng_socialize_window_shadow_pad = 0x7f0204b0;

		public static final int umeng_socialize_wxcircle = 0x7f0204b1;

		public static final int umeng_socialize_wxcircle_gray = 0x7f0204b2;

		public static final int umeng_socialize_x_button = 0x7f0204b3;

		public static final int unable_sub_quaitity_icon = 0x7f0204b4;

		public static final int unactived_icon = 0x7f0204b5;

		public static final int unpass_icon = 0x7f0204b6;

		public static final int unselected = 0x7f0204b7;

		public static final int unselected_radio = 0x7f0204b8;

		public static final int up_pingan_shilitu = 0x7f0204b9;

		public static final int updating = 0x7f0204ba;

		public static final int upjt = 0x7f0204bb;

		public static final int user_instructions_icon = 0x7f0204bc;

		public static final int video = 0x7f0204bd;

		public static final int voice = 0x7f0204be;

		public static final int voice_bg = 0x7f0204bf;

		public static final int voice_unread = 0x7f0204c0;

		public static final int wait_check_icon = 0x7f0204c1;

		public static final int wan = 0x7f0204c2;

		public static final int ware_down_arrow = 0x7f0204c3;

		public static final int warning_circle = 0x7f0204c4;

		public static final int warning_sigh = 0x7f0204c5;

		public static final int watermelon_red_bt = 0x7f0204c6;

		public static final int wbasd = 0x7f0204c7;

		public static final int wca = 0x7f0204c8;

		public static final int wda = 0x7f0204c9;

		public static final int wdax = 0x7f0204ca;

		public static final int wdb = 0x7f0204cb;

		public static final int wdbj = 0x7f0204cc;

		public static final int wdddax = 0x7f0204cd;

		public static final int wddz = 0x7f0204ce;

		public static final int wdkk = 0x7f0204cf;

		public static final int wdmd = 0x7f0204d0;

		public static final int weijihuo2x = 0x7f0204d1;

		public static final int weixiu = 0x7f0204d2;

		public static final int welcome_image = 0x7f0204d3;

		public static final int welcome_imagea = 0x7f0204d4;

		public static final int wheel_bg = 0x7f0204d5;

		public static final int wheel_val = 0x7f0204d6;

		public static final int white = 0x7f02050c;

		public static final int white_border_bt = 0x7f0204d7;

		public static final int white_close_icon = 0x7f0204d8;

		public static final int white_cursor = 0x7f0204d9;

		public static final int wode = 0x7f0204da;

		public static final int wode2x = 0x7f0204db;

		public static final int wode_pressed2x = 0x7f0204dc;

		public static final int wuliu_dian1 = 0x7f0204dd;

		public static final int wuliu_dian2 = 0x7f0204de;

		public static final int wxxx = 0x7f0204df;

		public static final int x = 0x7f0204e0;

		public static final int xia = 0x7f0204e1;

		public static final int xiahuaxian_huangse = 0x7f0204e2;

		public static final int xian = 0x7f0204e3;

		public static final int xiaokuang = 0x7f0204e4;

		public static final int xiaokuangax = 0x7f0204e5;

		public static final int xiayibu = 0x7f0204e6;

		public static final int xin = 0x7f0204e7;

		public static final int xinxi = 0x7f0204e8;

		public static final int xiugai = 0x7f0204e9;

		public static final int xiuwan = 0x7f0204ea;

		public static final int xuankang = 0x7f0204eb;

		public static final int xuanzhong = 0x7f0204ec;

		public static final int xuanzhongdi = 0x7f0204ed;

		public static final int xypg = 0x7f0204ee;

		public static final int yello_box_icon = 0x7f0204ef;

		public static final int yellow = 0x7f02050d;

		public static final int yellowbj = 0x7f0204f0;

		public static final int yiduiwan = 0x7f0204f1;

		public static final int yindao = 0x7f0204f2;

		public static final int yinghangka = 0x7f0204f3;

		public static final int youhui = 0x7f0204f4;

		public static final int youxi = 0x7f0204f5;

		public static final int yqan = 0x7f0204f6;

		public static final int yqhycwgcs = 0x7f0204f7;

		public static final int yqyltp = 0x7f0204f8;

		public static final int yuan_btn = 0x7f0204f9;

		public static final int yxaa = 0x7f0204fa;

		public static final int yyaa = 0x7f0204fb;

		public static final int zan_back = 0x7f0204fc;

		public static final int zan_front = 0x7f0204fd;

		public static final int zhaipian = 0x7f0204fe;

		public static final int zhengmian = 0x7f0204ff;

		public static final int zhi = 0x7f020500;

		public static final int zhidao = 0x7f020501;

		public static final int zhifu = 0x7f020502;

		public static final int zhineng = 0x7f020503;

		public static final int zhong2x = 0x7f020504;

		public static final int zhuanpan = 0x7f020505;

		public static final int zhuce = 0x7f020506;

		public static final int zilao = 0x7f020507;

		public static final int zpaa = 0x7f020508;

		public static final int zxkf = 0x7f020509;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f0b0024;

		public static final int activity_vertical_margin = 0x7f0b0002;

		public static final int alert_height = 0x7f0b000d;

		public static final int alert_width = 0x7f0b000c;

		public static final int bottom_tab_font_size = 0x7f0b0036;

		public static final int bottom_tab_padding_drawable = 0x7f0b0034;

		public static final int bottom_tab_padding_up = 0x7f0b0035;

		public static final int chat_head_icon_size = 0x7f0b0022;

		public static final int column_width = 0x7f0b0038;

		public static final int common_circle_width = 0x7f0b000e;

		public static final int contact_item_padding_left = 0x7f0b0020;

		public static final int default_btn_radius = 0x7f0b0011;

		public static final int default_circle_indicator_radius = 0x7f0b0000;

		public static final int default_circle_indicator_stroke_width = 0x7f0b0001;

		public static final int default_padding_bottom = 0x7f0b001d;

		public static final int default_padding_left = 0x7f0b001f;

		public static final int default_padding_right = 0x7f0b001e;

		public static final int default_padding_top = 0x7f0b001c;

		public static final int dimen_0_5_dip = 0x7f0b0039;

		public static final int dimen_100_dip = 0x7f0b009d;

		public static final int dimen_101_dip = 0x7f0b009e;

		public static final int dimen_102_dip = 0x7f0b009f;

		public static final int dimen_103_dip = 0x7f0b00a0;

		public static final int dimen_104_dip = 0x7f0b00a1;

		public static final int dimen_105_dip = 0x7f0b00a2;

		public static final int dimen_106_dip = 0x7f0b00a3;

		public static final int dimen_107_dip = 0x7f0b00a4;

		public static final int dimen_108_dip = 0x7f0b00a5;

		public static final int dimen_109_dip = 0x7f0b00a6;

		public static final int dimen_10_dip = 0x7f0b0043;

		public static final int dimen_110_dip = 0x7f0b00a7;

		public static final int dimen_111_dip = 0x7f0b00a8;

		public static final int dimen_112_dip = 0x7f0b00a9;

		public static final int dimen_113_dip = 0x7f0b00aa;

		public static final int dimen_114_dip = 0x7f0b00ab;

		public static final int dimen_115_dip = 0x7f0b00ac;

		public static final int dimen_116_dip = 0x7f0b00ad;

		public static final int dimen_117_dip = 0x7f0b00ae;

		public static final int dimen_118_dip = 0x7f0b00af;

		public static final int dimen_119_dip = 0x7f0b00b0;

		public static final int dimen_11_dip = 0x7f0b0044;

		public static final int dimen_120_dip = 0x7f0b00b1;

		public static final int dimen_121_dip = 0x7f0b00b2;

		public static final int dimen_122_dip = 0x7f0b00b3;

		public static final int dimen_123_dip = 0x7f0b00b4;

		public static final int dimen_124_dip = 0x7f0b00b5;

		public static final int dimen_125_dip = 0x7f0b00b6;

		public static final int dimen_126_dip = 0x7f0b00b7;

		public static final int dimen_127_dip = 0x7f0b00b8;

		public static final int dimen_128_dip = 0x7f0b00b9;

		public static final int dimen_129_dip = 0x7f0b00ba;

		public static final int dimen_12_dip = 0x7f0b0045;

		public static final int dimen_130_dip = 0x7f0b00bb;

		public static final int dimen_131_dip = 0x7f0b00bc;

		public static final int dimen_132_dip = 0x7f0b00bd;

		public static final int dimen_133_dip = 0x7f0b00be;

		public static final int dimen_134_dip = 0x7f0b00bf;

		public static final int dimen_135_dip = 0x7f0b00c0;

		public static final int dimen_136_dip = 0x7f0b00c1;

		public static final int dimen_137_dip = 0x7f0b00c2;

		public static final int dimen_138_dip = 0x7f0b00c3;

		public static final int dimen_139_dip = 0x7f0b00c4;

		public static final int dimen_13_dip = 0x7f0b0046;

		public static final int dimen_140_dip = 0x7f0b00c5;

		public static final int dimen_141_dip = 0x7f0b00c6;

		public static final int dimen_142_dip = 0x7f0b00c7;

		public static final int dimen_143_dip = 0x7f0b00c8;

		public static final int dimen_144_dip = 0x7f0b00c9;

		public static final int dimen_145_dip = 0x7f0b00ca;

		public static final int dimen_146_dip = 0x7f0b00cb;

		public static final int dimen_147_dip = 0x7f0b00cc;

		public static final int dimen_148_dip = 0x7f0b00cd;

		public static final int dimen_149_dip = 0x7f0b00ce;

		public static final int dimen_14_dip = 0x7f0b0047;

		public static final int dimen_14sp = 0x7f0b0005;

		public static final int dimen_150_dip = 0x7f0b00cf;

		public static final int dimen_151_dip = 0x7f0b00d0;

		public static final int dimen_152_dip = 0x7f0b00d1;

		public static final int dimen_153_dip = 0x7f0b00d2;

		public static final int dimen_154_dip = 0x7f0b00d3;

		public static final int dimen_155_dip = 0x7f0b00d4;

		public static final int dimen_156_dip = 0x7f0b00d5;

		public static final int dimen_157_dip = 0x7f0b00d6;

		public static final int dimen_158_dip = 0x7f0b00d7;

		public static final int dimen_159_dip = 0x7f0b00d8;

		public static final int dimen_15_dip = 0x7f0b0048;

		public static final int dimen_160_dip = 0x7f0b00d9;

		public static final int dimen_161_dip = 0x7f0b00da;

		public static final int dimen_162_dip = 0x7f0b00db;

		public static final int dimen_163_dip = 0x7f0b00dc;

		public static final int dimen_164_dip = 0x7f0b00dd;

		public static final int dimen_165_dip = 0x7f0b00de;

		public static final int dimen_166_dip = 0x7f0b00df;

		public static final int dimen_167_dip = 0x7f0b00e0;

		public static final int dimen_168_dip = 0x7f0b00e1;

		public static final int dimen_169_dip = 0x7f0b00e2;

		public static final int dimen_16_dip = 0x7f0b0049;

		public static final int dimen_170_dip = 0x7f0b00e3;

		public static final int dimen_171_dip = 0x7f0b00e4;

		public static final int dimen_172_dip = 0x7f0b00e5;

		public static final int dimen_173_dip = 0x7f0b00e6;

		public static final int dimen_174_dip = 0x7f0b00e7;

		public static final int dimen_175_dip = 0x7f0b00e8;

		public static final int dimen_176_dip = 0x7f0b00e9;

		public static final int dimen_177_dip = 0x7f0b00ea;

		public static final int dimen_178_dip = 0x7f0b00eb;

		public static final int dimen_179_dip = 0x7f0b00ec;

		public static final int dimen_17_dip = 0x7f0b004a;

		public static final int dimen_180_dip = 0x7f0b00ed;

		public static final int dimen_181_dip = 0x7f0b00ee;

		public static final int dimen_182_dip = 0x7f0b00ef;

		public static final int dimen_183_dip = 0x7f0b00f0;

		public static final int dimen_184_dip = 0x7f0b00f1;

		public static final int dimen_185_dip = 0x7f0b00f2;

		public static final int dimen_186_dip = 0x7f0b00f3;

		public static final int dimen_187_dip = 0x7f0b00f4;

		public static final int dimen_188_dip = 0x7f0b00f5;

		public static final int dimen_189_dip = 0x7f0b00f6;

		public static final int dimen_18_dip = 0x7f0b004b;

		public static final int dimen_190_dip = 0x7f0b00f7;

		public static final int dimen_191_dip = 0x7f0b00f8;

		public static final int dimen_192_dip = 0x7f0b00f9;

		public static final int dimen_193_dip = 0x7f0b00fa;

		public static final int dimen_194_dip = 0x7f0b00fb;

		public static final int dimen_195_dip = 0x7f0b00fc;

		public static final int dimen_196_dip = 0x7f0b00fd;

		public static final int dimen_197_dip = 0x7f0b00fe;

		public static final int dimen_198_dip = 0x7f0b00ff;

		public static final int dimen_199_dip = 0x7f0b0100;

		public static final int dimen_19_dip = 0x7f0b004c;

		public static final int dimen_1_dip = 0x7f0b003a;

		public static final int dimen_200_dip = 0x7f0b0101;

		public static final int dimen_201_dip = 0x7f0b0102;

		public static final int dimen_202_dip = 0x7f0b0103;

		public static final int dimen_203_dip = 0x7f0b0104;
	}

}
