/*
 * Lists the entries of a directory for a file browser: non-hidden subfolders first, then matching
 * files. One overload sorts both groups with Chinese-locale collation and keeps supported video
 * files; the other keeps .srt files in listing order. Each call replaces the static lists and sets
 * videoPosition to the number of folders, which is the index of the first file in the result.
 */
package com.player.play;

import com.renbevia.idatas.IDatas;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileBrowserHelper{
	private static ArrayList<String> filenames;
	private static ArrayList<String> filenamestmp;
	public static int videoPosition;
	/**
	 * 获取目录文件与视频文件列表
	 * 目录文件在前
	 * @param path 文件目录路径
	 * @param isJustFolder 是否只获取目录文件
	 */
	public static ArrayList<String> getFileNamesByPath(String path, boolean isJustFolder){
		filenames = new ArrayList<String>();
		filenamestmp = new ArrayList<String>();
		// Example: folders a, .git, b and file x.mp4 (if mp4 is a supported ending) give [a, b,
		// x.mp4] with videoPosition 2.
		videoPosition = 0;
	    try{	
	    	int i;
	    	File file = new File(path);
	        // listFiles returns null when path is not a readable directory; the resulting
	        // exception is caught and an empty list returned.
	        File[] files = file.listFiles();	        
	        for (i = 0; i < files.length; i++){
	        	if(files[i].isDirectory()){
	        		//过滤隐藏文件(.开头的视为隐藏文件)
	        		String filename = files[i].getName();
	        		if(!filename.startsWith(".")){
	        			filenames.add(filename);
	        			videoPosition = videoPosition + 1;
	        		}
	        	}
	        }
	        Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);
	        Collections.sort(filenames,cmp);            
	        if(!isJustFolder){
	            for (i = 0; i < files.length; i++){
	                if(files[i].isFile()){
	                	if(fileFilter(files[i].getName())){	            		
	                		filenamestmp.add(files[i].getName());  
	                	}
	                } 
	            }
	        
	        	Collections.sort(filenamestmp,cmp);            
	        }
	        //合并至一个arraylist
	        int len = filenamestmp.size();
	        for(i=0;i<len;i++){
	        	filenames.add(filenamestmp.get(i));
	        }

	    }catch(Exception e){
	    	
	    }
		return filenames;
	    
	}
	
	
	public static ArrayList<String> getFileNamesByPath(String path){
		filenames = new ArrayList<String>();
		videoPosition = 0;
	    try{	
	    	int i;
	    	File file = new File(path);
	        File[] files = file.listFiles();	        
	        for (i = 0; i < files.length; i++){
	        	if(files[i].isDirectory()){
	        		//过滤隐藏文件(.开头的视为隐藏文件)
	        		String filename = files[i].getName();
	        		if(!filename.startsWith(".")){
	        			filenames.add(filename);
	        			videoPosition = videoPosition + 1;
	        		}
	        	}
	        }
	        
	        // Unlike the other overload, neither folders nor subtitle files are sorted here.
	        for (i = 0; i < files.length; i++){
	                if(files[i].isFile() && srtFilter(files[i].getName())){
	                	filenames.add(files[i].getName());
	                } 
	         }

	    }catch(Exception e){
	    	
	    }
		return filenames;
	    
	}
	
	//视频过滤
	private static boolean fileFilter(String fileName){
		boolean bReturn = false;
		if(fileName.contains(".")){
			// Extension is taken from the last dot, e.g. Movie.Part1.MKV gives .MKV, compared
			// case-insensitively with each supported ending.
			String endStr = fileName.substring(fileName.lastIndexOf("."), fileName.length());
			for(int i = 0;i < IDatas.SupportFile.ENDS.length;i++){
				if(endStr.equalsIgnoreCase("."+IDatas.SupportFile.ENDS[i])){
					bReturn = true;
					break;					
				}				
			}		
		}
		return bReturn;
	}
	
	private static boolean srtFilter(String fileName){
		boolean bReturn = false;
			// Same last-dot rule as fileFilter, accepting only .srt in any case.
			if(fileName.contains(".")){
				String endStr = fileName.substring(fileName.lastIndexOf("."), fileName.length());
				if(endStr.equalsIgnoreCase(".srt")){
					bReturn = true;								
				}		
			}
		return bReturn;
	}
}
