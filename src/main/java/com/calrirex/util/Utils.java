/*
 * Static helpers with no shared state: day and relative-time differences, weekday names, date
 * formatting, mobile-number and empty-text checks, byte and JSON conversion, a map stored as
 * Base64 in preferences, dp-to-pixel conversion, image crop and scale sizes, and the app version
 * name.
 */
package com.calrirex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import com.calrirex.base.AppApplication;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {
	/**
	 * 获取24小时日期差
	 */
	public static int getDateDiffer(long calTime, long cTime) {
		// calTime is floored to a multiple of one day (86,400,000 ms), and calRest keeps the time
		// within that day. If a remainder reaches 16 hours, that timestamp counts as the next day.
		// So day boundaries fall at 16:00 UTC. For example, calTime = day0 + 17h and cTime = day1
		// + 10h gives day1 - 1 day - day0 = 0 days.
		long calRest = calTime % (1000 * 60 * 60 * 24);
		calTime = calTime - calRest;

		long date = cTime - cTime%(1000 * 60 * 60 * 24) + (cTime % (1000 * 60 * 60 * 24) >= 1000 * 60 * 60 * 16 ? 1000 * 60 * 60 * 24 : 0)
				- (calRest >= 1000 * 60 * 60 * 16 ? 1000 * 60 * 60 * 24 : 0)
				- calTime;
		
		// Integer division. A negative difference truncates toward zero.
		return (int) (date / (1000 * 60 * 60 * 24));
	}

	/**
	 * 时间比较
	 */
	public static String getDiffer(long cTime, long mCTime) {
		// The thresholds treat the difference as seconds. The cast applies before the division, so
		// the division is on integers. For example, 3700 is not under 3600 but is under 86400, so
		// it gives 3700 / 3600 = 1 hour.
		double difference=mCTime-cTime;
		if(difference<=0){
			return "刚刚";
		}
		if(difference<60){
			return (int)difference+"秒前";
		}
		if(difference<60*60){
			return (int)difference/60+"分钟前";
		}
		if(difference<60*60*24){
			return (int)difference/(60*60)+"小时前";
		}
		return (int)difference/(60*60*24)+"天前";
	}

	/**
	 * 获取一周日期
	 */
	public static String getWeekOfDate(long calTime) {
		String[] weekDaysName = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(calTime);
		// Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives an index
		// from 0 to 6 into the names array, in the default time zone.
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
		if(intWeek<0){
			intWeek=0;
		}
		return weekDaysName[intWeek];
	}
	
	public static String getMobileNo(String mobile) {
		// Accepts exactly eleven digits, the first being 1. Any other input returns null instead
		// of the number.
		Pattern pattern = Pattern
				.compile("^(1)\\d{10}$");
		Matcher matcher = pattern.matcher(mobile);
		return !matcher.matches() ? null : mobile;
	}
	
	
	public static String byteToString(byte[] bytes) {
		// Decodes with the platform default charset.
		return new String(bytes);
	}
	
	/**
	 * 把dp转换px
	 */
	public static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}

	/**
	 * Json转化成map
	 */
	public static HashMap<String, String> JsonToMap(JSONObject jsObj){
		HashMap<String, String> map = new HashMap<String, String>();
		// Values are read as strings. An exception stops the loop, and the entries read so far are
		// still returned.
		try{
			Iterator<String> keys = jsObj.keys();
			String key;
			String value;
			while (keys.hasNext()) {
				key = keys.next();
				value = jsObj.getString(key);
				map.put(key, value);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return map;
	}

	
	public static LinkedHashMap<String, String> LoaderData(AppApplication app, String tagname) {
        // The preference value is a Base64 string of a Java-serialized map. An empty value, or a
        // failure while deserializing, returns an empty map instead of null.
        String productBase64 = app.sp.getString(tagname, "");
        LinkedHashMap<String, String> product;
        if(TextUtils.isEmpty(productBase64)){
        	product = new LinkedHashMap<String, String>();
        }else{
    	    product = new LinkedHashMap<String, String>();
    	    byte[] base64 = Base64.decode(productBase64, Base64.DEFAULT);

            // 将字节流放入缓存流中
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);

            try {
                // 字节流反序列化
                ObjectInputStream bis = new ObjectInputStream(bais);
                product = (LinkedHashMap<String, String>) bis.readObject();
            } catch (Exception e) {
            	System.out.println();
                e.printStackTrace();
            }
        }
        return product;
    }

	 /**
     * 
     * @param width  最终图片得宽
     * @param height 最终图片得高
     * @param srcWidth	原图片得宽
     * @param srcHeight 原图片得高
     */
    public static int[] CAL(float width,float height,int srcWidth,int srcHeight){
    	int[] wh = new int[2];
    	wh[0] = 0;
		wh[1] = 0;
		// a is the target height-to-width ratio, and b stays 1. A portrait source keeps its full
		// width: with a 100x50 target and a 400x800 source, the result is {400, 200}. Otherwise
		// the full height is kept: an 800x400 source gives {800, 400}.
		float a = 1 * height / width;
		float b = 1;
		if (srcHeight > srcWidth){
			wh[0] = srcWidth;
			wh[1] = (int) (wh[0] * a / b);
		} else {
			wh[1] = srcHeight;
			wh[0] = (int) (wh[1] * b / a);
		}
		return wh;
    }

    /**
	 * 取短边作为缩放大小 ，取比值最大的数
	 */
	public static float GetScaleFromTemp(int width,int height,int tempWidth,int tempHeight){
		float scale = 1.0f;
		// Returns the larger of the two ratios. For example, 200x100 against a 100x100 template
		// compares 2.0 with 1.0 and returns 2.0.
		if ( ( width * 1.0f ) / tempWidth <= ( height * 1.0f ) / tempHeight ){
			scale = ( height * 1.0f ) / tempHeight ;
		} else{
			scale =( width * 1.0f) / tempWidth;
		}
		return scale;
	}

	/**
	 * 读取程序版本号
	 */
	public static String GetVersion(Context cont){
        // Returns an empty string if the package lookup fails.
        String versionName="";
        try {
        	PackageManager manager = cont.getPackageManager();
            PackageInfo info = manager.getPackageInfo(cont.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
	
	/**
	 * 时间转化
	 */
	public static String ConvertTime(long time){
		// time is in seconds and is multiplied by 1000 for Date. It is formatted in the default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		return sdf.format(new Date(time * 1000));
	}
	
	public static boolean checkEdit(String... ets){
		// Returns false at the first null or empty argument. With no arguments, it returns true.
		for(String  et : ets){
			if(TextUtils.isEmpty(et)){
				return false;
			}
		}
		return true;
	}


}
