/*
 * Holds the server endpoints, the task IDs that the request classes send to choose a server
 * action, and string keys used elsewhere. All URLs are built once, when the class loads, from two
 * system properties that each have a built-in default. The properties must therefore be set before
 * the class is first used, or they have no effect. The resize URL ends with an open fsrc=
 * parameter, so callers append the image source to it.
 */
package com.rentarex;

public class RequestContants
{

	/**
	 * Read from the lsxj.host_ip system property, with a fallback default. Each API URL here is
	 * this base plus a path; for example, SERVER_URL is the base followed by /api/data.html.
	 */
	public final static String	HOST_IP			= System.getProperty("lsxj.host_ip", "http://wap.shop.example:90");
	/**
	 * Same value as HOST_IP; the page URLs for the rules, disclaimer and info pages are built from
	 * this name.
	 */
	public final static String	PATH			= HOST_IP;

	// 服务器地址
	public final static String	SERVER_URL		= HOST_IP + "/api/data.html";

	// 图片上传地址
	public final static String	IMG_UPLOAD_URL	= HOST_IP + "/api/upload.html";

	// 图片查看地址
	public final static String	IMG_SHOW_URL	= System.getProperty("lsxj.img_show_url", "http://www.shop.example");
	
	//缩图地址
	public final static String  IMG_SHOW_URL_RESIZE	 = IMG_SHOW_URL + "/home/resizeApp.html?fsrc=";

	// 图片搜索地址
	public final static String	IMG_SEARCH_URL	= HOST_IP + "/api/search.html";
	
	//条款
	public final static String	RULE_HTML  =  PATH + "/rule.html";
	
	//免责声明
	public final static String	DISCLAIMER_HTML =  PATH + "/disclaimer.html";
	
	//知识图谱
	public final static String  INFO_HTML =  PATH + "/api/info.html";

	// app版本更新-上传错误日志
	public final static String	TASK_ID_SEND_ERROR_LOG	= "100";

	/** -- 验证码 -- */
	public final static String	TASK_ID_CODE			= "01";
	/** -- 登录 -- */
	public final static String	TASK_ID_LOGIN			= "02";
	/** -- 注册 -- */
	public final static String	TASK_ID_REGIST			= "03";
	/** -- 忘记密码 -- */
	public final static String	TASK_ID_FORGET			= "04";
	/** -- 求购列表 -- */
	public final static String	TASK_ID_PRODUCT_LIST	= "05";
	/** -- 采购中的资讯列表 -- */
	public final static String	TASK_ID_INC_LIST		= "06";
	/** -- 融云的其他操作,增加群等 -- */
	public final static String	TASK_ID_RONG_YUN		= "07";

	/** -- 资讯详细 -- */
	public final static String	TASK_ID_INC_INFO		= "08";

	/** -- 修改用户信息 -- */
	public final static String	TASK_ID_SET_USER		= "09";

	/** -- 修改密码 -- */
	public final static String	TASK_ID_SET_PWD			= "10";

	/** -- 聊天列表 -- */
	public final static String	TASK_ID_ASK_LIST		= "11";

	/** -- 聊天记录 -- */
	public final static String	TASK_ID_ASK_INFO		= "12";

	/** -- 删除聊天记录 -- */
	public final static String	TASK_ID_ASK_DEL			= "13";

	/** -- app版本更新 -- */
	public final static String	TASK_ID_VERSION			= "14";

	/** -- 用户融云token -- */
	public final static String	TASK_ID_RONG_TOKEN		= "15";

	/** -- 采购单收藏列表 -- */
	public final static String	TASK_ID_COLLECT			= "16";
	/** -- 移除收藏 -- */
	public final static String	TASK_ID_COLLECT_DEL		= "17";
	/** -- 最新采购 -- */
	public final static String	TASK_ID_INDEX_INC		= "18";
	/** -- 产品搜索 -- */
	public final static String	TASK_ID_INDEX_PRODUCT	= "19";

	// 求购-编辑或添加
	public final static String	TASK_ID_PRODUCT_EDIT	= "20";

	// 求购-详细信息
	public final static String	TASK_ID_PRODUCT_INFO	= "21";

	// 类型/品牌/封装
	public final static String	TASK_ID_TYPE			= "22";

	// 型号匹配
	public final static String	TASK_ID_COMPOMENT		= "23";

	public final static String	TASK_ID_TOKEN			= "99";

	//最新
	public final static String	BUY 			= "buy";	//求购
	public final static String	INQUIRY 		= "inquiry";  //询价
	public final static String	NOTE 			= "note";	//备注
	
	//采购
	public final static String	INC 			= "inc";
	
	//产品匹配
	public final static String	PRODUCT 		= "product"; //产品匹配
	
	//类型	
	public final static String	FTYPE 			= "ftype";   //类型
	
	//标题
	public final static String	TITLE 			= "title";  //标题
	
	public final static String	URL 			= "url";
	
	//免责声明跳转类型
	public final static String	DISCLAIMER 			= "disclaimer"; 
}
