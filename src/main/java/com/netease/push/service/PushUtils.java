/*
 * Builds, signs and sends push messages to a push proxy over HTTP POST. Each public push method
 * first puts a load-balancing Lb-Header value on the message. Then pushMessage or an attachment
 * path calls initMessage, which signs the message payload with appKey and appSecret through
 * AuthUtils and converts the message with parseToSend. Finally pushMessageToProxy posts the JSON
 * and turns the HTTP reply into a PushResult. Attachment messages take one of three routes: sent
 * as given, referenced by an id that is checked in NOS storage, or uploaded to NOS first. The
 * instance owns a NOS client, and shutdown releases it along with the static HTTP client.
 */
package com.netease.push.service;

import com.alibaba.fastjson.JSONObject;
import com.netease.push.meta.Attachment;
import com.netease.push.meta.AttachmentMessage;
import com.netease.push.meta.BaseMessage;
import com.netease.push.meta.BroadcastMessage;
import com.netease.push.meta.MulticastMessage;
import com.netease.push.meta.PushResult;
import com.netease.push.meta.SpecifyMessage;
import com.netease.push.util.AuthUtils;
import com.netease.push.util.CommonConst;
import com.netease.push.util.FileMd5Utils;
import com.netease.push.util.JSONUtils;
import com.netease.push.util.NosNewUtils;
import com.netease.push.util.ValidateUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * Signs push messages and posts them to the push proxy.
 *
 */
public class PushUtils {

	
	private static Logger logger = Logger.getLogger(PushUtils.class);
	
	/**
	 * Set once in the constructor: myDomain prefixes every signing base string, appKey and
	 * appSecret sign each message, and pushProxyURL is the POST target.
	 */
	private String myDomain = null;
	private String appKey = null;
	private String appSecret = null;
	private String pushProxyURL = null;

    /**
     * Per-instance NOS client used to look up attachment ids and upload attachment files; shutdown
     * releases it.
     */
    private NosNewUtils nosNewUtils;



    public PushUtils(String myDomain, String appKey, String appSecret, String pushProxyURL) {
		
		this.myDomain = myDomain;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.pushProxyURL = pushProxyURL;

        this.nosNewUtils = new NosNewUtils("YOUR_NOS_ACCESS_KEY", "YOUR_NOS_SECRET_KEY");
	}
	

    /**
     * 初始化消息：签名并转换为待发送格式
     *
     * @param pushMessage
     */
	private boolean initMessage(BaseMessage pushMessage) {
        try {
            // Only the serialized message payload and the product key go into the signature, so
            // other message fields do not change appSign.
            Map<String, String> params = new HashMap<String, String>();
            params.put(CommonConst.MESSAGE, JSONUtils.getJson(pushMessage.getMessage()));
            // createBaseString removes this key from params and adds appKey again itself, so the
            // signed value is appKey either way.
            params.put(AuthUtils.PRODUCT_KEY, appKey);
            String baseString = generateBaseString(myDomain, params);
            logger.debug("base string: " + baseString);
            String appSign = generateSign(baseString);
            pushMessage.setAppKey(appKey);
            pushMessage.setAppSign(appSign);
            // Runs after the signature is computed, so any conversion it applies comes after the
            // signed payload is fixed.
            pushMessage.parseToSend(myDomain);
            return true;
        } catch (Exception ex) {
            // Any failure in serialization, signing or conversion is logged and reported as false,
            // which callers turn into an "init message fail!" result.
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }
	
	/**
	 *
     * 定向发送消息
	 * 
	 * @param specifyMessage SpecifyMessage
	 */
	public PushResult pushSpecifyMessage(SpecifyMessage specifyMessage) {
		//设置lbHeader
		String destUid = specifyMessage.getDestUid();
		// The directed-push header is derived from the destination uid through FileMd5Utils, so
		// every message for one uid carries the same header.
		String lbHeader = FileMd5Utils.getMD5Str(destUid);
		specifyMessage.setLbHeader(lbHeader);
		specifyMessage.setTimestamp(System.currentTimeMillis());
		return pushMessage(specifyMessage);
	}

	/**
     * 广播消息
	 *
	 * @param broadcastMessage BroadcastMessage
	 */
	public PushResult pushBroadcastMessage(BroadcastMessage broadcastMessage) {
		
		String domain = broadcastMessage.getDomain();
		// Broadcasts use the raw domain as the header, with no hashing.
		broadcastMessage.setLbHeader(domain);
		return pushMessage(broadcastMessage);
	}
	
	/**
	 * 组播消息
	 * 
	 * @param mutiCaseMsg MulticastMessage
	 */
	public PushResult pushMuticaseMessage(MulticastMessage mutiCaseMsg) {
		// Multicasts are balanced by group id; getGroupParams must be non-null here.
		mutiCaseMsg.setLbHeader(mutiCaseMsg.getGroupParams().getGroupId());
		return pushMessage(mutiCaseMsg);
	}
	
	
	/**
	 *
     * 发送消息
	 * 
	 * @param pushMessage 消息体
	 * @return PushResult
	 */
	private PushResult pushMessage(BaseMessage pushMessage) {
		// 初始化消息
		boolean initRet = this.initMessage(pushMessage);
		if (!initRet) {
			return PushResult.errorResult("init message fail!");
		}
		String lbHeader = pushMessage.getLbHeader();
		String jsonString = JSONUtils.getJson(pushMessage);
		return pushMessageToProxy(jsonString, lbHeader);
	}
	
	
	
	/**
	 *
     * 发送消息 json实体至推送代理
     *  
	 * @param jsonString json格式的消息体
	 * @param lbHeader Lb-Header
	 * @return PushResult
	 */
	private PushResult pushMessageToProxy(String jsonString, String lbHeader) {
		
		logger.debug("pushMessage=" + jsonString + ",lbHeader=" + lbHeader);
		Map<String, String> headerMap = new HashMap<String, String>();
		// The load-balancing value travels as an HTTP header named Lb-Header next to the JSON
		// body.
		headerMap.put("Lb-Header", lbHeader);
		ApacheHttpClient.Response response = ApacheHttpClient.httpPost(pushProxyURL, jsonString, headerMap);
		
		PushResult pushResult;
		// Any status other than 200 fails before the body is read; the request time is still
		// carried into the result.
		if(response.code != 200) {
			logger.error("http post fail");
			pushResult = PushResult.errorResult("http response status code:" + response.code, response.reqTime);
			return pushResult;
		}
		String content = response.content;
		if (content.isEmpty()) {
		    pushResult = PushResult.errorResult("http response content is empty!", response.reqTime);
		    return pushResult;
        }

		
		// A code of 0 in the reply JSON means success, and any other code is reported with the
		// server's reason; msgId is read in both cases.
		JSONObject jsonObject = JSONUtils.toJSONObject(response.content);
        int result = jsonObject.getIntValue("code");
        String msgId = jsonObject.getString(CommonConst.MSG_ID);
        if (result != 0) {
        	String reason = jsonObject.getString("reason");
        	logger.error("push fail, response code: " + result +", reason: " + reason);
        	pushResult = PushResult.errorResult(msgId, reason, response.reqTime);
        } else {
        	pushResult = PushResult.sucResult(msgId, response.reqTime);
        	// Only a successful result keeps the raw reply body.
        	pushResult.setContent(content);
        }

		return pushResult;
	}

    /**
     * 下发带附件的消息
     * 依次按附件url、本地附件文件、附件id、附件id列表处理
     *
     * @param attachMsg
     */
    public PushResult pushAttachmentMessage(AttachmentMessage attachMsg) {
        Attachment attachment = attachMsg.getAttachment();
        String attachmentUrl = attachment.getAttachmentUrl();
        String blackListUrl = attachment.getBlackListUrl();

        // The error text shows the rule: a URL may be absent but not present and empty. The same
        // holds for the blacklist URL and, further down, for both ids.
        if (ValidateUtils.isNotNullButEmpty(attachmentUrl)) {
            return PushResult.errorResult("attachmentUrl can not be empty!");
        }

        if (ValidateUtils.isNotNullButEmpty(blackListUrl)) {
            return PushResult.errorResult("blackListUrl can not be empty!");
        }

        PushResult pushResult = null;
        // An attachment URL wins over every other source, and its FileMd5Utils value becomes the
        // header.
        if (attachmentUrl != null) {
            //有附件url
            String lbHeader = FileMd5Utils.getMD5Str(attachmentUrl);
            attachMsg.setLbHeader(lbHeader);
            pushResult = pushAttachmentMessageDirect(attachMsg);
            return pushResult;
        }

        File attachmentFile = attachment.getAttachmentFile();
        // The blacklist file is checked only when an attachment file is given; without one, any
        // blacklist file is ignored and the id route is tried.
        if (attachmentFile != null && !attachmentFile.exists()) {
            return PushResult.errorResult("attachmentFile not exist!");
        }
        File blackListFile = attachment.getBlackListFile();
        if (attachmentFile != null && blackListFile != null && !blackListFile.exists()) {
            return PushResult.errorResult("blackListFile not exist!");
        }

        if (attachmentFile != null) {
            //使用附件文件，并且附件文件存在
            pushResult = pushAttachmentMessageByFile(attachMsg, attachment);
            return pushResult;
        }

        String attachmentId = attachment.getAttachmentId();
        String blackListId = attachment.getBlackListId();

        if (ValidateUtils.isNotNullButEmpty(attachmentId)) {
            return PushResult.errorResult("attachmentId can not be empty!");
        }

        if (ValidateUtils.isNotNullButEmpty(blackListId)) {
            return PushResult.errorResult("blackListId can not be empty!");
        }

        // Only the attachment id is looked up in the BUCKET_NAME bucket before sending.
        if (attachmentId != null) {
            //有附件id，检测附件id是否存在
            String bucket = CommonConst.BUCKET_NAME;
            if (!this.nosNewUtils.exist(bucket, attachmentId)) {
                return PushResult.errorResult("attachmentId not exist!");
            }
        } else {
            List<String> attachIdList = attachment.getAttachIdList();
            // With no URL, file, id or non-empty id list, the generic error result is returned.
            if (attachIdList == null || attachIdList.isEmpty()) {
                //没有附件url、附件文件、附件id和附件id列表
                return PushResult.errorResult();
            }
            // The list's toString text, such as [a1, a2], is what gets hashed, so the same ids in
            // the same order give the same header.
            String lbHeader = FileMd5Utils.getMD5Str(attachIdList.toString());
            attachMsg.setLbHeader(lbHeader);
            pushResult = pushAttachmentMessageDirect(attachMsg);
            return pushResult;
        }

        String lbHeader = FileMd5Utils.getMD5Str(attachmentId);
        attachMsg.setLbHeader(lbHeader);
        pushResult = pushAttachmentMessageDirect(attachMsg);
        return pushResult;
    }

    /**
     * 带附件的消息直接下发服务器
     *
     * @param attachMsg
     */
    private PushResult pushAttachmentMessageDirect(AttachmentMessage attachMsg) {
        // 初始化消息
        boolean initRet = this.initMessage(attachMsg);
        if (!initRet) {
            return PushResult.errorResult("init message fail!");
        }

        // Signing already happened above on the message payload alone, so changing the attachment
        // fields here does not affect appSign.
        attachMsg.putAttachToFilter();
        attachMsg.setAttachment(null);
        String lbHeader = attachMsg.getLbHeader();
        // The header value is kept in a local and the field is cleared, so the field is null when
        // the message is serialized and the value goes out as the HTTP header.
        attachMsg.setLbHeader(null);
        String jsonString = JSONUtils.getJson(attachMsg);
        PushResult pushResult = pushMessageToProxy(jsonString, lbHeader);
        return pushResult;
    }

    /**
     * 带附件的消息需要先上传NOS，然后下发服务器
     *
     * @param attachMsg
     * @param attachment
     */
    private PushResult pushAttachmentMessageByFile(AttachmentMessage attachMsg, Attachment attachment) {
        // 初始化消息
        boolean initRet = this.initMessage(attachMsg);
        // Signing is done before any upload, so a signing failure leaves nothing in NOS.
        if (!initRet) {
            return PushResult.errorResult("init message fail!");
        }

        File attachmentFile = attachment.getAttachmentFile();
        File blackListFile = attachment.getBlackListFile();

        // A failed upload returns an error before the blacklist file is touched.
        String attachmentId = uploadFile(attachmentFile);
        if (attachmentId == null) {
            return PushResult.errorResult("upload attachment fail!");
        }

        // The uploaded key, the file digest from FileMd5Utils and the byte length are written into
        // the caller's Attachment object.
        attachment.setAttachmentId(attachmentId);
        String attachmentFileMD5 = FileMd5Utils.getFileMD5String(attachmentFile);
        attachment.setAttachmentFileMD5(attachmentFileMD5);
        attachment.setAttachmentLength(attachmentFile.length());

        // The blacklist file is optional; when it is present it is uploaded and described in the
        // same way as the attachment.
        if (blackListFile != null) {
            String blackListId = uploadFile(blackListFile);
            if (blackListId == null) {
                return PushResult.errorResult("upload blackListFile fail!");
            }
            attachment.setBlackListId(blackListId);

            String blackListFileMD5 = FileMd5Utils.getFileMD5String(blackListFile);
            attachment.setBlackListFileMD5(blackListFileMD5);
            attachment.setBlackListLength(blackListFile.length());
        }

        // 获取lbHeader
        String lbHeader = attachmentId;
        // 消息体中的附件放到消息过滤属性中，不单独设置
        attachMsg.putAttachToFilter();
        attachMsg.setAttachment(null);
        String jsonString = JSONUtils.getJson(attachMsg);
        PushResult pushResult = pushMessageToProxy(jsonString, lbHeader);
        return pushResult;
    }

    /**
     * 上传单个文件到NOS
     *
     * @param attachment
     * @return 上传成功返回文件key，失败返回null
     */
    private String uploadFile(File attachment) {
        long startTime = System.currentTimeMillis();
        // The object key is the current time in milliseconds as a decimal string. On upload
        // failure the method returns null instead.
        String key = String.valueOf(System.currentTimeMillis());

        if (this.nosNewUtils.uploadFile(CommonConst.BUCKET_NAME, key, attachment)) {
            long time = System.currentTimeMillis() - startTime;
            logger.debug("fileUploadTime=" + time + ",file="+attachment.getAbsolutePath());
        } else {
            key = null;
        }
        return key;
    }

	/**
	 * Delegates using this instance's appKey. createBaseString also removes the product_domain,
	 * product_key and product_signature entries from the passed map.
	 */
	public String generateBaseString(String domain, Map<String, String> params) {
		return AuthUtils.createBaseString(domain, appKey, params);
	}
	
	public String generateSign(String baseString) throws UnsupportedEncodingException,
    NoSuchAlgorithmException, InvalidKeyException {
		// Signs with this instance's appSecret; see AuthUtils.createSignature for the key and
		// encoding.
		return AuthUtils.createSignature(baseString, appSecret);
	}
	
	/**
	 * Synchronized on this instance. ApacheHttpClient.shutdown is a static call, so its effect is
	 * not limited to this instance.
	 */
	public synchronized void shutdown() {
        if (this.nosNewUtils != null) {
            this.nosNewUtils.shutdown();
        }

        ApacheHttpClient.shutdown();
	}
	
	
	
}
