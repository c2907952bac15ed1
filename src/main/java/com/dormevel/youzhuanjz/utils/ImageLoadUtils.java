/*
 * Builds Universal Image Loader display options that cache in memory and on disk and use one
 * placeholder while loading and on failure, plain or with rounded corners. It also takes the last
 * path segment of a URL as a file name.
 */
package com.dormevel.youzhuanjz.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoadUtils {
	public static int circular= 30;
	
	 public static DisplayImageOptions getDefaultOptions(int defaultimg){
			DisplayImageOptions options_ava = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultimg)
			.showImageOnFail(defaultimg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
			return options_ava;
		}
	 
	 public static DisplayImageOptions getDefaultOptions_rounder(int cornerRadiusPixels,int defaultimg){
		 DisplayImageOptions options_ava = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultimg)
			.showImageOnFail(defaultimg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
			.build();
				return options_ava;
			}
	 
	 public static String getImageNameByUrl(String picUrl){
		 String fileName="";
		 if(picUrl !=null && picUrl.trim().length() !=0 && !picUrl.trim().contains("null")){
			 String[] pathStrings = picUrl.split("/");
			 int length = pathStrings.length;
			 fileName = pathStrings[length-1];
		 }
		 return fileName;
	 }
	 
	 	
}
