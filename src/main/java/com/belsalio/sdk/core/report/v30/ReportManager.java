/*
 * Builds a statistics report URL by filling placeholders in a template with a position code, uv
 * count, start/stop flag, timestamp and generated session id, then logs it and hands it to the
 * statistics library's ReportManager for a GET request. One eagerly created instance is shared
 * through getInstance.
 */
package com.belsalio.sdk.core.report.v30;

import android.annotation.SuppressLint;

import com.belsalio.sdk.core.Utils.v30.Lg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class ReportManager {
	
	/**
	 * Values for the type argument of report, substituted for <type>.
	 */
	public static  final String Start = "0";
	public static  final String Stop  = "1";
	
	public class Position{
		public static  final String Boot       = "1";//开机
		public static  final String ApkStart   = "2";//APP启动
		public static  final String Navigation = "3";//导航
		public static  final String Poster     = "4";//海报
		public static  final String VideoView  = "5";//播放视图
		public static  final String Paster     = "6";
		public static  final String Playercontrolbar = "7";
		public static  final String Floatinglayer = "8";
	}
	private static ReportManager reportManager = new ReportManager();
	public  static ReportManager getInstance(){
		return reportManager;
	}
	@SuppressLint("SimpleDateFormat")
	public  void  report(String reportValue,int uv,String type,String reportUrl,String posid){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String startDate = simpleDateFormat.format(new Date());//开始时间戳
//		sessionid  时间戳 + 随机数
		if (posid.length()>2) {
			posid = posid.substring(0, 2);
		}
		String url = reportUrl.replace("{bigtype}", posid);//大类型
		url = url.replace("<uv>", String.valueOf(uv));
		url = url.replace("<type>", type);//相同类型上报标志  开始：0  结束：1
		url = url.replace("<starttime>", startDate);//时间入戳
		String sessionid = createSessionId();
		url = url.replace("<sessionid>", sessionid);//时间+随机数
		// reportValue is appended as is after "&", so it must already be query-string text.
		url = url + "&" + reportValue;
		Lg.d( "ReportManager , report() , url------------->" + url);
		com.voole.statistics.report.ReportManager.getInstance().doGetReport(url);
		
	}
	
	private String createSessionId(){
		// Millis and a random number in 0..9999999 are joined without padding, so 1000 and 42 give
		// "100042", and the id length varies.
		long curTime = System.currentTimeMillis();
		Random random = new Random();
		int randomInt = random.nextInt(10000000);
		return curTime+""+randomInt;
	}
}
