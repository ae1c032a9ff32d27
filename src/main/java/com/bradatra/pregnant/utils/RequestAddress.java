/*
 * Holds the full request addresses the app calls, each made by joining a host prefix from
 * MyApplication with a fixed path. Login, code confirmation, registration, password reset and the
 * shared image upload use common_host; profile, task, dictionary, update, check-list and static
 * page addresses use host_hyl.
 */
package com.bradatra.pregnant.utils;

import com.bradatra.pregnant.MyApplication;

/**
 * 平台界面的地址接口统一类
 *
 */
public class RequestAddress {
    //登陆相关
    public static String GET_CODE = MyApplication.common_host + "/api/v2/phone_confirm/confirm";//获取验证码
    /**
     * Each value is joined once, when this class is first initialized, so it holds the host prefix
     * as it stood at that moment; later host changes do not reach these strings.
     */
    public static String VERIFY_CODE = MyApplication.common_host + "/api/v2/phone_confirm/verify";//校验验证码
    public static String LOGIN = MyApplication.common_host + "/api/v2/oauth2/access_token";//登陆
    public static String REGIST_FINISH = MyApplication.common_host + "/api/v2/register/phone";//完成注册
    public static String RESET_FINISH = MyApplication.common_host + "/api/v2/reset_password/phone";//完成找回密码
    public static String COMMON_UPLOAD_IMG = MyApplication.common_host + "/api/v2/avatars/upload";//上传图片

    //用户相关
    public static String GET_USER_INFO = MyApplication.host_hyl + "/hyl_v1/profile_info/";//获取用户信息
    public static String COMPLETE_INFO = MyApplication.host_hyl + "/hyl_v1/improve_info/";//完善资料
    public static String GET_CITIES = MyApplication.host_hyl + "/hyl_v1/sync_config/";//获取用户城市信息
    public static String GET_DICTIONARY = MyApplication.host_hyl + "/hyl_v1/canon_detail/";//获取词典详情
    public static String GET_DICTIONARY_HTML = MyApplication.host_hyl + "/hyl_v1/canon_detail_html/";//获取词典详情html
    public static String GET_TASK_LIST = MyApplication.host_hyl + "/hyl_v1/task_list/";//获取任务列表
    public static String CHECK_UPDATE = MyApplication.host_hyl + "/hyl_v1/upgrade/";//检查更新
    public static String GET_PREGNANT_INFO = MyApplication.host_hyl + "/hyl_v1/check_detail/";//获取所有检查单
    /**
     * Static pages end in .html with no trailing slash, whereas the API paths in this group end
     * with a slash.
     */
    public static String PROTOCOL = MyApplication.host_hyl + "/static/registerprotocol.html";//注册协议
    public static String COMMIT_TASK = MyApplication.host_hyl + "/hyl_v1/submit_task/";//提交任务
    public static String UPDATE_USER_INFO = MyApplication.host_hyl + "/hyl_v1/profile_update/";//更新用户信息
    public static String UPLOAD_IMG = MyApplication.host_hyl + "/hyl_v1/upload_avatar/";//上传头像
    public static String ABOUT_US = MyApplication.host_hyl + "/static/aboutus.html";//关于我们
    public static String DESCLAIMER = MyApplication.host_hyl + "/static/userprotocol.html";//免责声明
}
