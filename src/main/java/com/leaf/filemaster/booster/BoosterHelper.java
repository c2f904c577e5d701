/*
 * Process and memory helpers used by the booster. They kill background processes of given
 * packages, test the system flag of a package, and describe total RAM as text. getTotalMemory
 * reads ActivityManager.MemoryInfo.totalMem on API 16 and later. Older releases go through
 * getTotalRAM, which parses /proc/meminfo.
 */
package com.leaf.filemaster.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lazily created singleton holding the application context of the first context it was given.
 * Later getInstance calls ignore their argument.
 */
public class BoosterHelper {
	private Context mContext;
	private static BoosterHelper boosterHelper;
	
	protected BoosterHelper(Context context){
		mContext = context;
	}
	
	public static BoosterHelper getInstance(Context mContext){
		if(boosterHelper==null){
			// Stores the application context rather than the caller's context, so the singleton
			// never holds on to an activity.
			boosterHelper = new BoosterHelper(mContext.getApplicationContext());
		}
		return boosterHelper;
	}
	
	public void startKillBgProcesses(ArrayList<String> packages) {
		// Does nothing when there is no context or when the list is null or empty.
		if(mContext !=null && packages !=null && packages.size()>0){
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			for(String pkg:packages){
				// killBackgroundProcesses affects only processes in the background and needs the
				// KILL_BACKGROUND_PROCESSES permission.
				am.killBackgroundProcesses(pkg);
			}
		}
	}
	
	public void startKillSingleProcess(String pkg){
		if(mContext!=null && !TextUtils.isEmpty(pkg)){	
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(pkg);	
		}
	}
	
	public boolean isSystemPackage(PackageInfo packageInfo) {
        // True when the FLAG_SYSTEM bit is set in the package's application flags.
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);//return true if it is system application
    }
	
	public String getTotalMemory(){
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		  
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
		am.getMemoryInfo(mi);  
		      
		Formatter.formatFileSize(mContext, mi.availMem);  
		
		String totalMem="unknow";
		 
		// MemoryInfo.totalMem exists only from JELLY_BEAN (API 16) onward, so older releases read
		// the kernel's memory file instead.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) { 
			 totalMem = getTotalRAM();
		}else{
			totalMem = Formatter.formatFileSize(mContext, mi.totalMem); 
		}
		
		return totalMem;
		
	}
	
	public String getTotalRAM() {
	     RandomAccessFile reader = null;
	     String load = null;
	     DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
	     double totRam = 0;
	     String lastValue = "";
	     try {
	         // The first line of /proc/meminfo is the MemTotal entry, given in kB.
	         reader = new RandomAccessFile("/proc/meminfo", "r");
	         load = reader.readLine();
	         
	         // Get the Number value from the string
	         Pattern p = Pattern.compile("(\\d+)");
	         Matcher m = p.matcher(load);
	         String value = "";
	         // Keeps the last run of digits on the line. For "MemTotal:  2048000 kB" the value is
	         // "2048000".
	         while (m.find()) {
	             value = m.group(1);
	         }
	         reader.close();
	         
	         totRam = Double.parseDouble(value);
	         // Worked example: 2048000 kB gives mb 2000, gb about 1.953 and tb below 1, so the
	         // result is "1.95 GB".
	         double mb = totRam / 1024.0;
	         double gb = totRam / 1048576.0;
	         double tb = totRam / 1073741824.0;
	         
	         if (tb > 1) {
	             lastValue = twoDecimalForm.format(tb).concat(" TB");
	         } else if (gb > 1) {
	             lastValue = twoDecimalForm.format(gb).concat(" GB");
	             
	         } else if (mb > 1) {
	             lastValue = twoDecimalForm.format(mb).concat(" MB");
	             
	         } else {
	             // Only a total of at most 1024 kB is shown in KB.
	             lastValue = twoDecimalForm.format(totRam).concat(" KB");
	             
	         }
	         
	     } catch (IOException ex) {
	         // After an I/O error the method returns the empty string it started with.
	         ex.printStackTrace();
	     }
	     return lastValue;
}
}
