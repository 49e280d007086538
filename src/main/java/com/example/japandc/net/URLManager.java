/*
 * Holds the server base addresses and the endpoint URLs for each mobile request: login, password
 * change, avatar, profile, salary, notices, bonus, holidays and family data. Every endpoint is
 * built on MyURL. Inform_context ends in an open n_id= parameter, so callers append a notice id.
 */
package com.example.japandc.net;

public class URLManager {
	
	public static final String MyLocalURL = "http://192.168.1.126:8080/rc/" ;
	/**
	 * The endpoints below are built from this base when the class is initialized, so changing it
	 * moves all of them.
	 */
	public static final String MyURL = "http://rc-server.example:8080/rc/" ;
	
	//登录
	public static final	String	Login	= MyURL + "emp/mobileLogin.shtml" ;
	//修改密码
	public static final String	Update_Password		= MyURL + "emp/mobileUpdatepassword.shtml" ;
	//更换头像
	public static final String head = MyURL + "emp/mobileUpdateIco.shtml" ;
	//个人信息
	public static final String Personal = MyURL + "emp/mobileGetempInfo.shtml" ;
	//工资信息
	public static final String Wage = MyURL +"salary/mobileGetSalaryInfo.shtml" ;
	//通知列表
	public static final String Inform = MyURL + "notice/mobileGetNoticeList.shtml" ;
	//通知内容
	public static final String Inform_context = MyURL + "notice/mobileGetNoticeInfo.shtml?n_id=" ;
	//奖金信息
	public static final String Bonus = MyURL + "salary/mobileGetBonusList.shtml" ;
	//年假信息
	public static final String Rest = MyURL + "holiday/mobileGetHolidayInfo.shtml" ;
	//家属关系信息
	public static final String Relation = MyURL + "family/mobileGetFamilyInfo.shtml" ;
	//修改家属信息
	public static final String Update_Relation = MyURL + "family/familyCreate.shtml" ;
}
