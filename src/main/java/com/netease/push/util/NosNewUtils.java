/*
 * Wraps a NOS storage client for use as an instance. Each constructor builds a TransferManager
 * from credentials, read either from a properties stream or from a key pair, and takes its
 * NosClient from that manager, so both fields share one credential set. Uploads go through the
 * TransferManager and block until they finish; downloads, listing, counting, deletion and
 * existence checks go straight to the NosClient. Most methods log exceptions and return false,
 * null or -1 instead of throwing. The paging methods walk a bucket 100 keys at a time, passing the
 * last key seen as the next marker.
 */
package com.netease.push.util;

import com.netease.cloud.auth.BasicCredentials;
import com.netease.cloud.auth.Credentials;
import com.netease.cloud.auth.PropertiesCredentials;
import com.netease.cloud.services.nos.NosClient;
import com.netease.cloud.services.nos.internal.Constants;
import com.netease.cloud.services.nos.model.GetObjectRequest;
import com.netease.cloud.services.nos.model.ListObjectsRequest;
import com.netease.cloud.services.nos.model.NOSObject;
import com.netease.cloud.services.nos.model.NOSObjectSummary;
import com.netease.cloud.services.nos.model.ObjectListing;
import com.netease.cloud.services.nos.model.ObjectMetadata;
import com.netease.cloud.services.nos.transfer.TransferManager;
import com.netease.cloud.services.nos.transfer.Upload;
import com.netease.push.meta.NosDelPolicy;
import com.netease.push.meta.NosFile;
import com.netease.push.meta.NosObjectSum;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * NOS工具类（实例版本）
 *
 */
public class NosNewUtils{
	
	private static Logger logger = Logger.getLogger(NosUtils.class);
    
	/**上传管理 TransferManager*/
    public  TransferManager tranManager;
    /**底层操作 NosClient*/
    public  NosClient nosClient;

    /**
     * Encoding used when downloadFileAsString is called without one.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * 通过properties文件构造该工具类
     * 在classpath下找credentials.properties 配置文件，并设置相应的accessKey,secretKey,endpoint
     * @throws IOException
     */
    public NosNewUtils() throws IOException {
    	// The file is looked up through this class's own loader, so it is found on the class
    	// path of the application that holds this class.
    	InputStream is = NosNewUtils.class.getClassLoader().getResourceAsStream("credentials.properties");
        // The NosClient is taken from the TransferManager rather than built separately, so direct
        // calls and uploads run with the same credentials.
        this.tranManager = new TransferManager(new PropertiesCredentials(is));
        this.nosClient = (NosClient) tranManager.getNosClient();   
    }
    
    /**
     * Works like the no-argument constructor, but the caller supplies the properties stream, which
     * goes straight to PropertiesCredentials.
     */
    public NosNewUtils(InputStream is) throws IOException {
        this.tranManager = new TransferManager(new PropertiesCredentials(is));
        this.nosClient = (NosClient) tranManager.getNosClient();   
    }
    
    /**
     * 通过accessKey，secretKey构造该工具类
     * @param accessKey
     * @param secretKey
     */
    public NosNewUtils(String accessKey,String secretKey){
        // Only the key pair is set here; to change the endpoint, call setNosHostName.
        Credentials cred = new BasicCredentials(accessKey,secretKey);
        this.tranManager = new TransferManager(cred);
        this.nosClient = (NosClient) tranManager.getNosClient();
    }
    
    /**
     * 动态设置nos的endpoint（HostName）
     * @param nosHostName
     */
    public  void setNosHostName(String nosHostName){
    	// A null host name is ignored, so the current value stays in effect.
    	if(nosHostName != null){
    		// This writes a static field of the library's Constants class, so the value is shared
    		// by every client in the JVM, not only by this instance.
    		Constants.NOS_HOST_NAME = nosHostName;
    	}
    }
    
    /**
     * 上传文件（已经存在客户端下面，需要作为上传源）
     * @param bucketName
     * @param key
     * @param file
     * @return
     */
    public  boolean uploadFile(String bucketName,String key,File file){
    	boolean ret = true;
    	try{
    		// The upload starts asynchronously, and the next call waits for it to finish.
    		Upload upload = tranManager.upload(bucketName, key, file);
            // waitForUploadResult blocks until the transfer ends; a failed transfer shows up as an
            // exception here, and that exception is what sets ret to false.
            upload.waitForUploadResult();
    	}catch (Exception ex) {
    		ret = false;
			logger.error("uploadFileError",ex);
		}
    	return ret;
    }
    
    /**
     * 上传文件
     * @param bucketName
     * @param key
     * @param input
     * @return
     */
    public boolean uploadFile(String bucketName,String key,InputStream input){
    	boolean ret = true;
    	try{
            // Null metadata is passed, so the upload carries no content length or type from this
            // call.
            Upload upload = tranManager.upload(bucketName, key,input,null);
            upload.waitForUploadResult();
    	}catch (Exception ex) {
    		ex.printStackTrace();
    		ret = false;
			logger.error("uploadFileError",ex);
		}
    	return ret;
    }
    
    /**
     * 下载文件
     * @param bucketName
     * @param key
     * @return
     */
    public  NosFile downloadFile(String bucketName,String key){
    	
    	NosFile nosFile = null;
    	try{
    		// The returned NosFile wraps the open content stream, so the caller must read and
    		// close it.
    		NOSObject object = nosClient.getObject(new GetObjectRequest(bucketName, key));
    		InputStream is = object.getObjectContent();
    		ObjectMetadata metaData = object.getObjectMetadata();
    		// The length comes from the object metadata, not from counting the bytes in the
    		// stream.
    		long length = metaData.getContentLength();
    		nosFile = new NosFile(is,length);
    	}catch (Exception ex) {
			logger.error("downloadFileError",ex);
		}
    	
    	return nosFile;
    }
    
    /**
     * 下载文件流
     * 按照区间下载
     * @param start 起始偏移量</第一个字节为0>
     * @param end 终止偏移量
     * @return
     */
    public  InputStream downloadFileByRange(String bucketName,String key
    		,long start,long end){
    	
    	InputStream is = null;
    	try{
    		GetObjectRequest  request = new GetObjectRequest(bucketName, key);
    		// Offsets count from 0 for the first byte.
    		request.setRange(start, end);
    		NOSObject object = nosClient.getObject(request);
    		is = object.getObjectContent();
    	}catch (Exception ex) {
			logger.error("downloadFileError",ex);
		}
    	
    	// The result is null on failure; otherwise it is an open stream that the caller must
    	// close.
    	return is;
    }
    
    /**
     * 将下载的文件返回为String(默认utf-8)
     * @param bucketName
     * @param key
     * @return
     */
    public  String downloadFileAsString(String bucketName,String key){
    	return downloadFileAsString(bucketName,key,DEFAULT_ENCODING);
    }
    
    /**
     * 将下载的文件返回为String
     * @param bucketName
     * @param key
     * @param encoding
     * @return
     */
    public  String downloadFileAsString(String bucketName,String key,String encoding){
    	String ret = null;
    	BufferedInputStream bis = null;
    	try{
    		// If the download failed, downloadFile returns null, so the next line throws a
    		// NullPointerException; the catch below logs it and the method returns null.
    		NosFile nosFile = downloadFile(bucketName,key);
    	    bis = new BufferedInputStream(nosFile.getInputStream());
    	    // Data is read in chunks of 4*1024*1024 = 4,194,304 bytes, but the whole object
    	    // collects in baos before decoding, so memory use grows with object size.
    	    byte[] buffer = new byte[4*1024*1024];
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		while(true){
    			int readBytes = bis.read(buffer);
    			if(readBytes == -1){
    				break;
    			}
    			baos.write(buffer, 0, readBytes);
    		}
    		baos.flush();
    		byte[] data = baos.toByteArray();
    		// Decoding happens only after all bytes have arrived, so a multi-byte character split
    		// across two chunks is still decoded intact.
    		ret = new String(data,encoding);	
    	}catch (Exception ex) {
			logger.error("downloadFileAsStringError",ex);
		}finally{
			// Closing the buffered wrapper also closes the NOS content stream beneath it.
			if(bis != null){
				try{
					bis.close();
				}catch(IOException e){
					logger.error("downloadFileAsStringError",e);
				}
			}
		}
    	
    	return ret;
    }
    
    
    /**
     * 列出Key，分页
     * @param bucketName
     * @param maxKey
     * @param startKey
     * @return
     */
    public  List<NosObjectSum> listKey(String bucketName,int maxKey,String startKey){
    	// Stays null if the request fails, while an empty page gives an empty list; this lets
    	// callers tell an error from no results.
    	List<NosObjectSum> retList = null;
    	try {
			ListObjectsRequest req = new ListObjectsRequest();
	        req.setBucketName(bucketName);
	        req.setMaxKeys(maxKey);
	        // With a null startKey the listing begins at the first key; otherwise it lists the
	        // keys that come after this one.
	        if (startKey != null) {
	                req.setMarker(startKey);
	        }
	        // This sends one request, returning at most maxKey summaries; to get the next page,
	        // pass the last key returned as startKey.
	        ObjectListing list = nosClient.listObjects(req);
	        List<NOSObjectSummary> objectSumList = list.getObjectSummaries();
	        retList = new ArrayList<NosObjectSum>(objectSumList.size());
	        for(NOSObjectSummary sum : objectSumList){
	               retList.add(NosObjectSum.parse(sum));
	        }
	        return retList;
		} catch (Exception e) {
			logger.error("listKeyError",e);
		}
    	
    	return retList;    
    }
    
   
    /**
     * 获取总数
     * 如果存在异常，或者不存在该桶，则返回-1
     * 如果已经存在桶，且为空桶，则将返回0
     * 每次分页列出100个对象并累计总数
     * @param bucketName
     * @return
     */
    public  int getTotalCount(String bucketName){
    	int maxKey = 100;
        String lastKey = null;
        // The loop flag is cleared only when a listing request fails.
        boolean NosUtil = true;
        int totalCount = 0;
        ListObjectsRequest req = null;
        ObjectListing listing = null;
        while (NosUtil) {
            req = new ListObjectsRequest();
            req.setBucketName(bucketName);
            req.setMaxKeys(maxKey);
            if (lastKey != null) {
                    req.setMarker(lastKey);
            }
            try {
				 listing = nosClient.listObjects(req);
			} catch (Exception ex) {
				// Clearing the flag and then using continue ends the loop with totalCount forced
				// to -1, which discards any pages already counted.
				NosUtil = false;
				totalCount = -1;
				logger.error("getTotalCountError",ex);
				continue;
			}
            List<NOSObjectSummary> objectSumList = listing.getObjectSummaries();
            // An empty page ends the loop. For example, a bucket of 250 objects gives pages of
            // 100, 100 and 50 and then an empty one: four requests, returning 250.
            if (objectSumList.isEmpty()){
            	break;
            }
            totalCount += objectSumList.size();
            NOSObjectSummary lastObject = objectSumList.get(objectSumList.size() - 1);
            // The last key of this page becomes the marker, so the next request starts after it.
            lastKey = lastObject.getKey();
        }
        
        return totalCount;
    }

    /**
     * 删除某个文件
     */
    public  boolean deleteObject(String bucketName,String key){
    	boolean ret = true;
    	try{
    		// The method returns true unless this call throws.
    		nosClient.deleteObject(bucketName, key);
    	}catch (Exception ex) {
			logger.error("deleteObjectError",ex);
			ret = false;
		}
    	return ret;
    }
    
    /**
     * 根据Policy判断是否删除文件，返回删除的数量
     * bucketName : 桶名
     * deletePolicy : 删除策略
     * @return
     */
    public  int deleteOutdateObjects(String bucketName,NosDelPolicy deletePolicy){
    	String lastKey = null;
        int maxKey = 100;
        boolean isList = true;
        int delCount = 0;
        ListObjectsRequest req = null;
        ObjectListing list = null;
        while (isList) {
            req = new ListObjectsRequest();
            req.setBucketName(bucketName);
            req.setMaxKeys(maxKey);
            if (lastKey != null) {
                    req.setMarker(lastKey);
            }
            // Unlike in getTotalCount, a listing failure here is not caught and reaches the
            // caller.
            list = nosClient.listObjects(req);
            List<NOSObjectSummary> objectSumList1 = list.getObjectSummaries();
            if(objectSumList1 == null || objectSumList1.isEmpty()){
            	isList = false;
            	break;
            }
            for(NOSObjectSummary sum : objectSumList1){
                	// The policy decides for each summary, and afterDelete runs only when the
                	// delete succeeded, so delCount counts only confirmed deletions.
                	if(deletePolicy.whetherDelete(sum)){
                		boolean isDeleted = deleteObject(bucketName,sum.getKey());
                		if(isDeleted){
                		  delCount++;
                		  deletePolicy.afterDelete(sum);
                		}
                	}
            }
            
            // The marker is the last listed key whether or not it was deleted, so the next page
            // always starts after it.
            NOSObjectSummary lastObject = objectSumList1.get(objectSumList1.size() - 1);
            lastKey = lastObject.getKey();
        }
        
        return delCount;
    }
    
    /**
     * 判断存在
     * @param bucketName
     * @param key
     * @return
     */
    public boolean exist(String bucketName,String key){
    	boolean ret = false;
    	try{
    		// The check also yields false if it throws, so false can mean the object is absent or
    		// that the check failed.
    		ret = nosClient.doesObjectExist(bucketName, key, null);
    	}catch(Exception ex){
    		logger.error("existError",ex);
    	}
    	return ret;
    }
    
    public void shutdown(){
    	// The transfer manager is stopped first, then the client; the null checks let shutdown run
    	// even if a constructor failed partway.
    	if(tranManager != null){
    		tranManager.shutdownNow();
    	}
    	if(nosClient != null){
    		nosClient.shutdown();
    	}
    }
}
