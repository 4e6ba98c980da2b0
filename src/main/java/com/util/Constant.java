/*
 * Holds app-wide constants: the SharedPreferences file name used by Preferences, and keys such as
 * RONG_TOKEN, which ChatUtil reads and clears. It also holds digit and alphanumeric patterns,
 * result keys and the service id that ChatUtil.connectRongYunKf opens.
 */
package com.util;

public 	class Constant {
	 /**
     * SharedPreferences前缀
     */
    public final static String SP_NAME="lsxj_sp";
    /**
     * Both patterns end in *, so each also matches an empty string.
     */
    public static final String ALL_NUM="[0-9]*";       //数字正则
    public static final String NUM_AND_ABC="[0-9a-zA-Z]*";  //数字字母正则
    public final static String INTO_FIRST="into_first"; //判断是否第一次登陆
    public static final String AUTO_UPDATE = "auto_update";//自动更新
    public static final String MESSAGE_ACTION = "message_action";//短信显示推广信息

    /*首页标记  1资讯,2找产品,3找市场,4生意机会*/
    public static final String INDEX_FIRST="index_first";
    
    //发布信息结果判断
    public static final String ACTIVITY_FLAG="flag";
    public static final String ACTIVITY_RESULT="result";
    public static final String ACTIVITY_CONTENT="content";
    public static final String ACTIVITY_FROM="from";
    
    
    /*记住帐号，登陆密码*/
    public static final String FACCOUNT ="faccount";
	public static final String FPASSWD ="fpasswd";
	public static final String FNAME ="fname";
	public static final String LOCATE_NOTICE = "locate_notice";
	public static final String LOGIN = "login";//是否登陆
	public static final String TALK_ACTION = "talk_action";
	public static final String COMPNAY = "company";
	public static final String REGIST = "regist";//是否注册
	/**
	 * 国家区号
	 */
	public static final String ZONE = "86"; 
	/**
	 * Key for the cached RongIM token; ChatUtil writes an empty string here to force a new fetch
	 * on the next init.
	 */
	public static final String RONG_TOKEN = "token"; 
	/**
	 * A mutable static shared by every caller; it is not persisted, so it resets to false in each
	 * new process.
	 */
	public static boolean isFlush = false;

	/**
	 * 融云客服id
	 */
	public static final String RONGID = "YOUR_RONG_KEFU_ID";

	public static final String COLLECT = "collect";
	/**
	 * 商铺链接
	 */
	public static final String WAP = "wap";

}
