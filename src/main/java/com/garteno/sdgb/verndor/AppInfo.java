/*
 * Holds the app's shared constants and global state: integer request keys, server endpoint URLs
 * built on one base address, share text, preference names and image display options. The integer
 * keys form chains in which each value is the one above plus one; across all groups no value
 * repeats. Every endpoint string is concatenated onto server_url when the nested URL class is
 * first initialized. Mutable static fields start as null and are set by other code, so readers
 * must check them before use. Initializing the outer class also fetches the image cache and image
 * loader instances and builds four display option sets.
 */
package com.garteno.sdgb.verndor;

import com.baidu.navisdk.R;
import com.garteno.sdgb.entity.center.PersonInfoBean;
import com.garteno.sdgb.utils.ZZToast;
import com.garteno.sdgb.utils.common.service.impl.ImageCache;
import com.garteno.sdgb.utils.common.util.CacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 
 * 应用程序内用到的一些信息，例如URL、常量等。
 * 
 */
public class AppInfo {

	/*******************************************************************************
	 * key
	 ******************************************************************************/
	/** 当前用户的个人信息 */
	public static PersonInfoBean personInfoBean = null;

	/**
	 * Base of a chain in which each key is the one above plus one, so a key inserted mid-chain
	 * renumbers every key below it. These static final int fields are compile-time constants,
	 * which Java copies into calling classes, so callers compiled against old values keep those
	 * values until they are recompiled.
	 */
	public static final int KEY_LOGIN = 10001;// 登录
	public static final int KEY_REGISTER = KEY_LOGIN + 1;// 个人中心注册
	public static final int KEY_VALICODE = KEY_REGISTER + 1;// 验证码
	public static final int KEY_OFFERS = KEY_VALICODE + 1;// 首页优惠
	public static final int KEY_OFFER_INFO = KEY_OFFERS + 1;// 优惠具体信息
	public static final int KEY_TASTES = KEY_OFFER_INFO + 1;// 首页试吃
	public static final int KEY_RESET_PASSWORD = KEY_TASTES + 1;// 重置密码
	public static final int KEY_MALL = KEY_RESET_PASSWORD + 1;// 商城
	public static final int KEY_ADD_ORDER = KEY_MALL + 1;// 下单
	public static final int KEY_CANCEL_ORDER = KEY_ADD_ORDER + 1;// 取消订单
	public static final int KEY_GOOD_INFO = KEY_CANCEL_ORDER + 1;// 商城点评
	public static final int KEY_SHOP_CAR = KEY_GOOD_INFO + 1;// 商城购物车
	public static final int KEY_PRAISE_INFO = KEY_SHOP_CAR + 1;// 商城评价信息
	public static final int KEY_ADD_CAR = KEY_PRAISE_INFO + 1;// 添加购物车
	public static final int KEY_BBS = KEY_ADD_CAR + 1;// BBS列表
	public static final int KEY_NEWS = KEY_BBS + 1;// 新闻列表
	public static final int KEY_BBS_INFO = KEY_NEWS + 1;// BBS信息
	public static final int KEY_CANCEL_ORDERS = KEY_BBS_INFO + 1;// 取消多个订单
	public static final int KEY_DELETE_CAR = KEY_CANCEL_ORDERS + 1;// 购物车删除列表
	public static final int KEY_EDIT_INVOICE = KEY_DELETE_CAR + 1;// 修改发票信息
	public static final int KEY_MALL_SCORE = KEY_EDIT_INVOICE + 1;// 积分商城
	public static final int KEY_SCORE_INFO = KEY_MALL_SCORE + 1;// 积分商城信息
	public static final int KEY_ASK = KEY_SCORE_INFO + 1;// 问答列表
	public static final int KEY_ASK_ADD = KEY_ASK + 1;// 提交问题
	public static final int KEY_EDIT_ORDER = KEY_ASK_ADD + 1;//  修改单个订单信息
	public static final int KEY_EDIT_ALL_ORDER = KEY_EDIT_ORDER + 1;// 修改全部订单信息
	public static final int KEY_PHOTO_SHOW = KEY_EDIT_ALL_ORDER + 1;// 最新照片
	public static final int KEY_PHOTO_SHOW_INFO = KEY_PHOTO_SHOW + 1;// 最新照片弹框
	public static final int KEY_PHOTO_SHOW_ADD = KEY_PHOTO_SHOW_INFO + 1;// 提交照片
	public static final int KEY_BBS_ADD = KEY_PHOTO_SHOW_ADD + 1;// 提交BBS
	public static final int KEY_PRAISE_ADD = KEY_BBS_ADD + 1;// 提交点评
	public static final int KEY_PRAISE_DEL = KEY_PRAISE_ADD + 1;// 删除点评
	public static final int KEY_REPLY_ADD = KEY_PRAISE_DEL + 1;// 提交回复
	public static final int KEY_MESSAGE = KEY_REPLY_ADD + 1;// 消息提醒
	public static final int KEY_AUTH_LOGIN = KEY_MESSAGE + 1;// 第三方登录
	public static final int KEY_CHANGE_ALL_ORDER = KEY_AUTH_LOGIN + 1;// 修改订单邮箱信息
	public static final int KEY_BBS_UPDATE = KEY_CHANGE_ALL_ORDER + 1;// 修改BBS
	public static final int KEY_CHECK_USER_EXISTS = KEY_BBS_UPDATE + 1;// 检测用户名是否存在
	/**
	 * Last key of the outer chain, 10001 plus 38, which is 10039; a new key chained from here
	 * extends the run without changing any existing value.
	 */
	public static final int KEY_MESSAGE_COUNT = KEY_CHECK_USER_EXISTS + 1;// 获取消息数量

	/**
	 * Second key space starting at 990001, far above the 10001-based keys, so codes from the two
	 * sets never collide. These fields are also compile-time constants, so reading them does not
	 * run AppInfo's static initialization.
	 */
	public static final class KEY {
		public static final int KEY_INDEX = 990001;// 首页
		public static final int KEY_INDEX_LIST_MORE = KEY_INDEX + 1;// 首页更多

		public static final int KEY_MyCENTER_INFO = KEY_INDEX_LIST_MORE + 1;// 个人中心个人信息
		public static final int KEY_MyCENTER_PHONE = KEY_MyCENTER_INFO + 1;// 个人中心修改手机号
		public static final int KEY_MyCENTER_EMAIL = KEY_MyCENTER_PHONE + 1;// 个人中心修改邮箱

		/**
		 * Skips one value. With KEY_MyCENTER_EMAIL at 990005, EDITPET is 990007, while GETPET on
		 * the next line takes 990006, so the two pet keys stay distinct even though they are
		 * declared out of order. The chain then continues from EDITPET, so GETORDER is 990008.
		 */
		public static final int KEY_MyCENTER_EDITPET = KEY_MyCENTER_EMAIL + 2;// 个人中心添加宠物
		public static final int KEY_MyCENTER_GETPET = KEY_MyCENTER_EMAIL + 1;// 个人中心获取宠物

		public static final int KEY_MyCENTER_GETORDER = KEY_MyCENTER_EDITPET + 1;// 个人中订单
		public static final int KEY_MyCENTER_UPLOAD_USERIMG = KEY_MyCENTER_GETORDER + 1;// 头像上传
		
		public static final int KEY_MyCENTER_ADDR_LIST = KEY_MyCENTER_UPLOAD_USERIMG + 1;// 地址列表
		public static final int KEY_MyCENTER_ADDR_ADDR = KEY_MyCENTER_ADDR_LIST + 1;// 添加地址
		public static final int KEY_MyCENTER_ADDR_EDIT = KEY_MyCENTER_ADDR_ADDR + 1;// 修改地址
		public static final int KEY_MyCENTER_ADDR_DELETE = KEY_MyCENTER_ADDR_EDIT + 1;// 删除地址
		public static final int KEY_MyCENTER_ADDR_SET = KEY_MyCENTER_ADDR_DELETE + 1;// 设置默认地址
		
		public static final int KEY_MyCENTER_COMMENT_INFO = KEY_MyCENTER_ADDR_SET + 1;// 我的评论 获取评论
		public static final int KEY_MyCENTER_COMMENT_SET = KEY_MyCENTER_COMMENT_INFO + 1;//我的评论 添加评论
		public static final int KEY_MyCENTER_COMMENT_PAGE = KEY_MyCENTER_COMMENT_SET + 1;//分页获取评论
		public static final int KEY_MyCENTER_CREDIT_GET = KEY_MyCENTER_COMMENT_PAGE + 1;//我的积分
		
		public static final int KEY_MyCENTER_PRAISELIST_GET = KEY_MyCENTER_CREDIT_GET + 1;//我的好礼
		public static final int KEY_MyCENTER_PRAISELIST_DEL = KEY_MyCENTER_PRAISELIST_GET + 1;//删除我的好礼
		
		public static final int KEY_MyCENTER_FOOT_SEARCH = KEY_MyCENTER_PRAISELIST_DEL + 1;//查找足迹
		public static final int KEY_MyCENTER_CITY_LIST = KEY_MyCENTER_FOOT_SEARCH + 1;//获取城市
		public static final int KEY_MyCENTER_CITY_ALL = KEY_MyCENTER_CITY_LIST + 1;//获取全部城市
		
		public static final int KEY_MyCENTER_POST_ALL = KEY_MyCENTER_CITY_ALL + 1;//我的帖子  全部
		public static final int KEY_MyCENTER_POST_CONTENT = KEY_MyCENTER_POST_ALL + 1;//帖子内容
		public static final int KEY_MyCENTER_POST_DEL = KEY_MyCENTER_POST_CONTENT + 1;//帖子删除
		
		public static final int KEY_MyCENTER_ANSWER_ALL = KEY_MyCENTER_POST_DEL + 1;//我的回复  全部问答
		
		public static final int KEY_MyCENTER_FEED_BACK = KEY_MyCENTER_ANSWER_ALL + 1;//意见反馈
		
		
		/**
		 * Starts its own literal base instead of chaining, so this group runs from 9900081 to
		 * 9900085 (EDITORDER2), clear of the 9900xx chain.
		 */
		public static final int KEY_MyCENTER_GETORDER1 = 9900081;//个人中心->订单->查找订单
		public static final int KEY_MyCENTER_GETORDER2 = KEY_MyCENTER_GETORDER1 + 1;//个人中心->订单->取消订单
		public static final int KEY_MyCENTER_GETORDER3 = KEY_MyCENTER_GETORDER2 + 1;//个人中心->订单->增加订单
		public static final int KEY_MyCENTER_EDITORDER = KEY_MyCENTER_GETORDER3 + 1;//个人中心->订单->编辑订单
		public static final int KEY_MyCENTER_EDITORDER2 = KEY_MyCENTER_EDITORDER + 1;//个人中心->订单->编辑订单
		
		/**
		 * Another literal base, so this group runs from 99000811 to 99000814; none of these values
		 * repeats a value from another group.
		 */
		public static final int KEY_MyCENTER_GETORDER11 = 99000811;//个人中心->订单->查询订单
		public static final int KEY_MyCENTER_GETORDER12 = KEY_MyCENTER_GETORDER11 + 1;//个人中心->订单->取消订单
		public static final int KEY_MyCENTER_GETORDER13 = KEY_MyCENTER_GETORDER12 + 1;//个人中心->订单->增加订单
		public static final int KEY_MyCENTER_GETORDER14 = KEY_MyCENTER_GETORDER13 + 1;//个人中心->订单->编辑订单
		
		/**
		 * Resumes the main chain from KEY_MyCENTER_FEED_BACK rather than from the order keys just
		 * above, so it is 990029 and the chain ends at KEY_MyCENTER_UPDATE_USER_INFO with 990032.
		 */
		public static final int KEY_MyCENTER_UPDATE = KEY_MyCENTER_FEED_BACK + 1;//个人中心->检查更新
		public static final int KEY_MyCENTER_UPDATE_MAIL = KEY_MyCENTER_UPDATE + 1;//个人中心->用户邮箱修改
		public static final int KEY_MyCENTER_SHARE = KEY_MyCENTER_UPDATE_MAIL + 1;//个人中心->分享积分增加
		public static final int KEY_MyCENTER_UPDATE_USER_INFO = KEY_MyCENTER_SHARE + 1;//个人中心->个人信息修改（只修改昵称）

	}

	/*******************************************************************************
	 * url
	 ******************************************************************************/
	public static final class URL {
		/**
		 * Read from the system property server.url, with a built-in fallback, when the URL class
		 * is first used. It is a method result, not a compile-time constant, so every URL below is
		 * assembled at that same moment and setting the property later has no effect. Paths are
		 * appended with no separator, so a replacement base must end in a slash.
		 */
		public static final String server_url = System.getProperty("server.url", "https://203.0.113.10/ehome/");// 服务器地址
		public static final String login_url = server_url + "mobile/login.do";// 登陆地址
		public static final String auth_login_url = server_url
				+ "mobile/authLogin.do";// 第三方登录
		public static final String index_url = server_url + "mobile/index.do";// 首页地址
		public static final String index_list_more_url = server_url
				+ "mobile/indexReload.do";// 首页更多加载列表地址

		public static final String mycenter_info_url = server_url
				+ "mobile/getUserDetail.do";// 个人中心信息地址
		public static final String mycenter_getpet_url = server_url
				+ "mobile/getPetsByUserId.do";// 我的宠物地址
		public static final String mycenter_editpet_url = server_url
				+ "mobile/pets_addOrEdit.do";// 添加宠物地址
		public static final String mycenter_changephone_url = server_url
				+ "mobile/editPhone.do";// 修改手机号
		public static final String mycenter_changeemail_url = server_url
				+ "mobile/editEmail.do";// 修改邮箱
		public static final String mycenter_editUserImg_url = server_url
				+ "mobile/editUserImg.do";// 上传用户头像
		public static final String mycenter_getAddrList_url = server_url
				+ "mobile/getUsersPosition.do";// 获取地址列表
		public static final String mycenter_setAddrList_url = server_url
				+ "mobile/setUsersPosition.do";// 设置默认地址列表地址
		public static final String mycenter_addAddrList_url = server_url
				+ "mobile/addUsersPosition.do";// 添加地址
		public static final String mycenter_editAddrList_url = server_url
				+ "mobile/editUsersPosition.do";// 修改地址
		public static final String mycenter_deleteAddrList_url = server_url
				+ "mobile/deleteUsersPosition.do";// 删除地址

		public static final String mycenter_myorder_getorders_url = server_url
				+ "mobile/getOrders.do";// 我的订单获取地址
		/**
		 * Holds the same path as edit_order_url further down, so both names reach one endpoint.
		 */
		public static final String mycenter_myorder_editorders_url = server_url
				+ "mobile/editOrderState.do";// 编辑订单状态地址

		public static final String register_url = server_url
				+ "mobile/register.do";// 注册地址
		public static final String valicode_url = server_url
				+ "mobile/getPhoneValiCode.do";// 验证码地址
		public static final String offers_url = server_url
				+ "mobile/onsaleList.do";// 优惠列表
		public static final String offer_info_url = server_url
				+ "mobile/onsaleDetail.do";// 优惠具体信息
		public static final String taste_url = server_url
				+ "mobile/getForetasteList.do";// 试吃列表
		public static final String reset_password_url = server_url
				+ "mobile/editPassword.do";// 重置密码
		public static final String mall_url = server_url
				+ "mobile/getShopList.do";// 商城列表
		public static final String add_order_url = server_url
				+ "mobile/addOrder.do";// 下单
		public static final String cancel_orders_url = server_url
				+ "mobile/backOrders.do";// 取消下单
		public static final String good_info_url = server_url
				+ "mobile/getPraiseByShopId.do";// 商城购物点评
		public static final String good_praise_url = server_url
				+ "mobile/getPraisePagedByShopId.do";// 分页获取商城点评
		public static final String shop_car_url = server_url
				+ "mobile/getShopcartByUserId.do";// 商城购物车
		public static final String shop_car_add_url = server_url
				+ "mobile/addShopcart.do";// 添加购物车
		public static final String shop_car_delete_url = server_url
				+ "mobile/deleteShopcart.do";// 删除购物车
		/**
		 * The list and detail paths here are repeated by mycenter_postListAll and
		 * mycenter_postContent, so changing one entry does not change its twin.
		 */
		public static final String bbs_url = server_url + "mobile/getBbs.do";// BBS列表
		public static final String add_bbs_url = server_url
				+ "mobile/addBbsBySingleFile.do";// 提交BBS
		public static final String news_url = server_url
				+ "mobile/getnews.do";// 新闻列表
		public static final String bbs_info_url = server_url
				+ "mobile/getBbsDetail.do";// BBS信息
		public static final String edit_Invoice_url = server_url
				+ "mobile/editOrderTicket.do";// 修改发票信息
		public static final String photoshow_url = server_url
				+ "mobile/getContentpicListForMobile.do";// 照片分享列表
		public static final String add_photoshow_url = server_url
				+ "mobile/addContentpicBySingleFile.do";// 提交照片分享
		public static final String photoshow_info_url = server_url
				+ "mobile/contentpicDetail.do";// 照片分享信息
		public static final String mall_score_url = server_url
				+ "mobile/getCreditList.do";// 积分商城列表
		public static final String score_info_url = server_url
				+ "mobile/getCreditDetail.do";// 积分商城产品信息
		public static final String ask_url = server_url
				+ "mobile/getQuestionListForMobile.do";// 问答列表
		public static final String add_ask_url = server_url
				+ "mobile/question_add.do";// 添加问题列表
		/**
		 * Same string as mycenter_myorder_editorders_url; edit_all_order_url on the next line uses
		 * a different path.
		 */
		public static final String edit_order_url = server_url
				+ "mobile/editOrderState.do";// 编辑订单状态
		public static final String edit_all_order_url = server_url
				+ "mobile/editStatusForOrders.do";// 编辑订单状态
		public static final String add_praise_url = server_url
				+ "mobile/addPraise.do";// 添加点评
		public static final String delete_praise_url = server_url
				+ "mobile/deletePraise.do";// 删除点评
		public static final String add_reply_url = server_url
				+ "mobile/reply_add.do";// BBS回复
		public static final String message_url = server_url
				+ "mobile/getMessages.do";// 消息提醒
		public static final String message_count_url = server_url
				+ "mobile/getMessagesCountByTask.do";// 消息数量

		// 个人中心--评论好礼
		public static final String mycenter_getPraise = server_url
				+ "mobile/getPraiseByShopId.do";//获取点评列表
		/**
		 * This entry and mycenter_getPraise above repeat good_praise_url and good_info_url, and
		 * mycenter_delPraise below repeats delete_praise_url, so each pair reaches the same
		 * endpoint through separate constants.
		 */
		public static final String mycenter_getPraisePage = server_url
				+ "mobile/getPraisePagedByShopId.do";//分页获取点评列表
		public static final String mycenter_setPraise = server_url
				+ "mobile/praiseOrder.do";//我的评论 添加评论
		public static final String mycenter_getPraiseList = server_url
				+ "mobile/getPraiseList.do";//我的好礼
		public static final String mycenter_delPraise = server_url
				+ "mobile/deletePraise.do";//删除我的好礼
		public static final String mycenter_getCredit = server_url
				+ "mobile/getCreditListByUserId.do";//获取我的积分
		
		//城市
		public static final String mycenter_cityList = server_url
				+ "mobile/getStoreListByCity.do";//获取城市
		public static final String mycenter_cityListAll = server_url
				+ "mobile/getCities.do";//获取全部城市
		
		//足迹
		public static final String mycenter_footsearch = server_url
				+ "mobile/getFootListByUserId.do";//查找足迹
	
		//帖子
		public static final String mycenter_postListAll = server_url
				+ "mobile/getBbs.do";//获取全部帖子列表
		/**
		 * Together with mycenter_postListAll, this reuses the BBS list and detail paths of bbs_url
		 * and bbs_info_url rather than referring to those constants.
		 */
		public static final String mycenter_postContent = server_url
				+ "mobile/getBbsDetail.do";//获取帖子内容
		public static final String mycenter_postDelete = server_url
				+ "mobile/deleteBbs.do";//删除帖子
		
		//回复
		public static final String mycenter_answerAll = server_url
				+ "mobile/getMyQuestionsForMobile.do";//系统问答
		
		public static final String mycenter_feedback = server_url
				+ "mobile/addFeedback.do";//意见反馈
		
		public static final String mycenter_update_mail = server_url
				+ "mobile/editMailidForOrders.do";//修改订单邮箱
		/**
		 * Same path as mycenter_update_mail just above, so both names reach one endpoint.
		 */
		public static final String change_all_order_url = server_url
				+ "mobile/editMailidForOrders.do";// 修改订单邮箱信息
		
		public static final String update_bbs_url = server_url
				+ "mobile/updateBbs.do";// 修改BBS
		
		public static final String mycenter_updateUserInfo = server_url
				+ "mobile/editUserName.do";//个人信息昵称修改
		
		public static final String mycenter_update = server_url
				+ "mobile/getVersionApk.do";//个人信息检查更新
		
		public static final String mycenter_share_integral = server_url
				+ "mobile/addCredits.do";//个人中心->分享积分增加
		
		public static final String check_user_exists_url = server_url
				+ "mobile/checkUser.do";// 检测用户是否存在
	}

	/*******************************************************************************
	 * share
	 ******************************************************************************/
	public static final String shareTitle = "爱TA,就来"
			+ "乖宝宠物app!美食试吃,社区活动,互动百科,积分兑换,"
			+ "来玩就有好礼拿!";// 分享标题
	public static final String shareUrl = "http://fir.im/8q8j";// 分享链接
	public static final String shareTempImage = "";// 分享图片

	/*******************************************************************************
	 * info
	 ******************************************************************************/
	public static final String SHARED_NAME = "HSOA";// 用户信息文件
	public static final String IS_FIRST = "IS_FIRST";// 是否第一次运行标识
	/**
	 * App-level result flags, not HTTP status codes: success is 0 rather than 200, and the error
	 * value is 1.
	 */
	public static final int HTTP_OK = 0;// http状态
	public static final int HTTP_ERR = 1;

	/*******************************************************************************
	 * other
	 ******************************************************************************/
	public static final int LOGO_WAIT_TIME = 3000; // 闪屏时间

	/*******************************************************************************
	 * 存储
	 ******************************************************************************/
	/** 图片缓存 */
	public static final ImageCache IMAGE_CACHE = CacheManager.getImageCache();
	/**
	 * Process-wide instance of the image loading library, which must be initialized with a
	 * configuration before it can display images; this class does not do that. Like IMAGE_CACHE,
	 * it is fetched when AppInfo itself is initialized, that is, on first access to a static
	 * member that is not a compile-time constant, such as personInfoBean or toast.
	 */
	public static final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Null until some other code assigns it, so every reader must handle null. As a plain static
	 * field it has no synchronization, so a write from one thread has no guaranteed visibility on
	 * another.
	 */
	public static Map<String, String> LOGIN_INFO = null; // 登陆用户信息（请求表单）
	/**
	 * Never assigned in this class, so it stays null until set elsewhere.
	 */
	public static ZZToast toast;

	/*******************************************************************************
	 * 图片
	 ******************************************************************************/
	// 宽高比为1:1的options
	public static final DisplayImageOptions displayOption1_1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nsdk_drawable_bg_texture)
			// 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.nsdk_drawable_bg_texture)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.nsdk_drawable_bg_texture)
			// 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在内存中
			.considerExifParams(true)
			// 考虑到EXIF参数
			.build();

	/**
	 * Built like displayOption1_1 above, but with a different drawable shared by the loading,
	 * empty-URI and failure cases. Each of these option sets requests memory caching and
	 * EXIF-aware decoding, which applies photo orientation, but none requests disk caching or sets
	 * scaling. The ratio in the names is therefore not applied by the options themselves.
	 */
	public static final DisplayImageOptions displayOption4_3 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nsdk_drawable_common_bg_card_projection_night)
			// 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.nsdk_drawable_common_bg_card_projection_night)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.nsdk_drawable_common_bg_card_projection_night)
			// 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在内存中
			.considerExifParams(true)
			// 考虑到EXIF参数
			.build();
	// 广告界面的options
	public static final DisplayImageOptions displayOptionH = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nsdk_drawable_rg_demogps_pause)
			// 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.nsdk_drawable_rg_demogps_pause)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.nsdk_drawable_rg_demogps_pause)
			// 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在内存中
			.considerExifParams(true)
			// 考虑到EXIF参数
			.build();
	// 广告界面的options
	public static final DisplayImageOptions displayOptionP = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nsdk_drawable_rg_gps_progress_bar)
			// 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.nsdk_drawable_rg_gps_progress_bar)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.nsdk_drawable_rg_gps_progress_bar)
			// 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在内存中
			.considerExifParams(true)
			// 考虑到EXIF参数
			.build();

}
