package com.dalsalin.phonegap.test;

/** 
 * 本类由系统自动生成，请勿修改！ 
 * 
 */  
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
