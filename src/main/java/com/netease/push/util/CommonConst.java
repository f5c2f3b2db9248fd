/*
 * Holds string keys and numeric codes shared by the push client: JSON field and parameter names
 * for messages, targeting, attachments, multicast, broadcast and filters, plus the NOS bucket name
 * and the cut-off levels. It has no behavior. In the shown code PushUtils uses MESSAGE as the
 * signed parameter name, MSG_ID to read the proxy reply and BUCKET_NAME for attachment uploads and
 * id lookups.
 */
package com.netease.push.util;

public class CommonConst {

    //"message"
    public static final String MESSAGE = "message";
    public static final String NEW_LINE = "\n";
    //平台
    public static final String PLATFORM = "platform";
    public static final String PLATFORM_SP = ".";
    //所有平台
    public static final String ALL_PLATFORM = "";
    //域名
    public static final String DOMAIN = "domain";

    public static final String TIMESTAMP = "timestamp";
    public static final String SEND_OP = "sendOp";
    /**
     * Read from the proxy's JSON reply for both successful and failed results.
     */
    public static final String MSG_ID = "msgId";

    /**
     * 精准下发 begin
     */
    public static final String ACCOUNT = "account";
    public static final String DEVICE_ID_TYPE = "deviceIdType";
    public static final String DEVICE_ID = "deviceId";
    public static final String TTL = "ttl";
    /**
     * 精准下发 end
     */

    /**
     * 附件 begin
     */
    public static final String ATTACHMENT = "attachment";
    public static final String ATTACH_TYPE = "attachType";
    public static final String ATTACHMENT_URL = "attachmentUrl";
    public static final String BLACK_LIST_URL = "blackListUrl";
    public static final String ATTACHMENT_ID = "attachmentId";
    public static final String BLACK_LIST_ID = "blackListId";
    public static final String ATTACHMENT_JSON = "attachmentJson";
    public static final String USER_FEATURE_JSON = "userFeatureJson";
    public static final String USER_LIST_JSON = "userListJson";
    public static final String FILTER_JSON = "filterJson";
    //自动上传到nos的桶名
    public static final String BUCKET_NAME = "push-server-online";

    // 选择生效的最大截流量并集
    public static final int CUT_OFF_NOTHING = 1; // 不截流
    /**
     * Levels rise from CUT_OFF_NOTHING at 1 to CUT_OFF_ALL at 4, so a higher value cuts off more
     * of what is shown.
     */
    public static final int CUT_OFF_SUMMARY_CONTENT = 2; // 截流通知栏摘要
    public static final int CUT_OFF_ALERT = 3; // 截流弹窗摘要
    public static final int CUT_OFF_ALL = 4; // 截流全部

    /**
     * 附件 end
     */

    /**
     * 组播 begin
     */
    public static final String GROUP_PARAMS = "groupParams";

    /**
     * 组播 end
     */

    /**
     * 广播 begin
     */
    public static final String FROM_DOMAIN = "fromDomain";
    public static final String OLD_DEVICE_ID = "oldDeviceId";
    /**
     * 广播 end
     */

    /**
     * bi begin
     */
    public static final String BI = "BI";
    public static final String BI_FILTER_ONLY = "filterOnly";
    public static final String BI_FILTER_AND_ATTACH = "filterAndAttach";
    /**
     * bi end
     */

	public static final String FILTERS = "filters";
	/**
	 * Key names for nested filter expressions: a list of filters joined by a logical operator,
	 * each with a relation operator and a value.
	 */
	public static final String FILTER_LIST = "filterList";
	public static final String LOGIC_OP = "logicOp";
	public static final String RELATION_OP = "relationOp";
	public static final String SENIOR_FILTER = "senior_filter";
	public static final String VALUE = "value";
}
