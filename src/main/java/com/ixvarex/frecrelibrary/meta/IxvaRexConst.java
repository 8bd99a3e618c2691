/*
 * Holds the server endpoint addresses as string constants, each formed at class load by appending
 * a fixed path to one private base address. Callers read the public fields directly; the class has
 * no methods or state beyond these values.
 */
package com.ixvarex.frecrelibrary.meta;

/**
* サーバへアクセスするurl群
*/
public class IxvaRexConst {
	/**
	 * Every public constant below is built from this value, so changing it moves all nineteen
	 * endpoints together. The appended paths start with a slash, so this base must not end with
	 * one or the joined addresses would contain a double slash.
	 */
	private static final String IXVAREX_SERVER_URL_BASE = "https://reward-server.example";
	public static final String IXVAREX_SERVER_URL_BILLING = IXVAREX_SERVER_URL_BASE + "/BillingRegister";
	public static final String IXVAREX_SERVER_URL_POINT = IXVAREX_SERVER_URL_BASE + "/ServerPoint";
	public static final String IXVAREX_SERVER_URL_ID = IXVAREX_SERVER_URL_BASE + "/IxvaRexInfoRegister";

	/**
	 * The invite group and the referrer group each pair a register endpoint and an entry endpoint
	 * with a matching count endpoint.
	 */
	public static final String IXVAREX_SERVER_URL_INVITE_REGISTER = IXVAREX_SERVER_URL_BASE + "/InviteIdRegister";
	public static final String IXVAREX_SERVER_URL_INVITE_ENTRY = IXVAREX_SERVER_URL_BASE + "/InviteIdEntry";
	public static final String IXVAREX_SERVER_URL_INVITE_REGISTER_COUNT = IXVAREX_SERVER_URL_BASE + "/InviteRegisterCount";
	public static final String IXVAREX_SERVER_URL_INVITE_ENTRY_COUNT = IXVAREX_SERVER_URL_BASE + "/InviteEntryCount";

	public static final String IXVAREX_SERVER_URL_TERMS =  IXVAREX_SERVER_URL_BASE +"/Terms";
	public static final String IXVAREX_SERVER_URL_NEWS = IXVAREX_SERVER_URL_BASE +"/News";

	public static final String IXVAREX_SERVER_URL_LOGIN_COUNT = IXVAREX_SERVER_URL_BASE +"/LoginCount";

	public static final String IXVAREX_SERVER_URL_REFERRERURL_REGISTER = IXVAREX_SERVER_URL_BASE + "/ReferrerUrlRegister";
	public static final String IXVAREX_SERVER_URL_REFERRERURL_ENTRY = IXVAREX_SERVER_URL_BASE + "/ReferrerUrlEntry";
	public static final String IXVAREX_SERVER_URL_REFERRERURL_REGISTER_COUNT = IXVAREX_SERVER_URL_BASE + "/ReferrerUrlRegisterCount";
	public static final String IXVAREX_SERVER_URL_REFERRERURL_ENTRY_COUNT = IXVAREX_SERVER_URL_BASE + "/ReferrerUrlEntryCount";

	public static final String IXVAREX_SERVER_URL_DAYLYLOGIN = IXVAREX_SERVER_URL_BASE + "/DaylyLogin";
	public static final String IXVAREX_SERVER_URL_NEXTLOGINTIME = IXVAREX_SERVER_URL_BASE + "/DaylyLoginNextTime";

	public static final String IXVAREX_SERVER_URL_GCM_ID = IXVAREX_SERVER_URL_BASE + "/IxvaRexGCMIdRegister";

	public static final String IXVAREX_SERVER_URL_MYREWARD_WALL = IXVAREX_SERVER_URL_BASE + "/MyRewardWall";
	public static final String IXVAREX_SERVER_URL_MYREWARD_REGISTER = IXVAREX_SERVER_URL_BASE + "/MyRewardRegister";
}
