/*
 * IsSys3dv returns the native GetH2643dv verdict for a file path.
 */
package com.player;

public class v3dv {
	static {
		System.loadLibrary("3dvPlayer");
	}
	public native boolean GetH2643dv(String fpath);
	public boolean IsSys3dv(String fpath) {
	         return GetH2643dv(fpath); 
	    }

}
