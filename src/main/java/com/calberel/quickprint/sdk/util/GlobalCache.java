package com.calberel.quickprint.sdk.util;

public class GlobalCache {
	private static GlobalCache instance = null;
	/**
	 * Every field starts null and stays null until its setter runs.
	 */
	String bucketName;
	String appVersion;
	String putAccessKey;	
	String putSecretKey;
	String getAccessKey;	
	String getSecretKey;
	
	
	
	
	/**
	 * @return the getAccessKey
	 */
	public String getGetAccessKey() {
		return getAccessKey;
	}




	/**
	 * @param getAccessKey the getAccessKey to set
	 */
	public void setGetAccessKey(String getAccessKey) {
		this.getAccessKey = getAccessKey;
	}




	/**
	 * @return the putAccessKey
	 */
	public String getPutAccessKey() {
		return putAccessKey;
	}




	/**
	 * @param putAccessKey the putAccessKey to set
	 */
	public void setPutAccessKey(String putAccessKey) {
		this.putAccessKey = putAccessKey;
	}




	/**
	 * @return the getSecretKey
	 */
	public String getGetSecretKey() {
		return getSecretKey;
	}




	/**
	 * @param getSecretKey the getSecretKey to set
	 */
	public void setGetSecretKey(String getSecretKey) {
		this.getSecretKey = getSecretKey;
	}




	/**
	 * @return the putSecretKey
	 */
	public String getPutSecretKey() {
		return putSecretKey;
	}




	/**
	 * @param putSecretKey the putSecretKey to set
	 */
	public void setPutSecretKey(String putSecretKey) {
		this.putSecretKey = putSecretKey;
	}




	public String getBucketName() {
		return bucketName;
	}




	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}




	public String getAppVersion() {
		return appVersion;
	}




	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	/**
	 * Public, so new GlobalCache() gives a separate object whose fields are independent of
	 * getInstance().
	 */
	public GlobalCache(){
		
	}
	
	/**
	 * Creates the shared instance on the first call; later calls return that same object, so
	 * values set through it stay for the process.
	 */
	public static GlobalCache getInstance(){
		if(instance == null){
			instance = new GlobalCache();
		}
		return instance;
	}

}
