/*
 * Java face of the native player. C3dvplayer reaches these public methods by reflection, Init
 * accepts a path, and setDisplay hands the native side the surface with its pixel size and a 3D
 * mode. fSet3DView stores that mode, so a later setDisplay reuses it.
 */
package com.player;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renbevia.tools.PrintUtils;

public class fPlayer {
	private Context			  m_Context;
	private int   		      m_Brand3d = 0;
	/**
	 * 3D mode sent by setDisplay on 3D brands; it is 1 until fSet3DView changes it.
	 */
	private int               m_is3D    = 1;

	static {
		System.loadLibrary("3dvPlayer");
	}

	public fPlayer(Context cx,int Brand3d) {		
		m_Context = cx;
		m_Brand3d = Brand3d;
	}

	public void setDisplay(SurfaceHolder sfh) {
        Rect frame = sfh.getSurfaceFrame();      
        long width = frame.width();
        long height = frame.height();
		if(m_Brand3d>0){
			PrintUtils.print("SetSurface("+m_is3D);
			SetSurface(sfh.getSurface(),width,height,m_is3D); 
		}
		else{
			SetSurface(sfh.getSurface(),width,height,0); 
		}
	}
	public void fSet3DView(int v,boolean m3dv) {
		// HTC devices use the swapped 3D view value
		if(m_Brand3d==C3dvplayer.Brand3DHTC) {
			// Example: 1 becomes 2, and 2 or any other value becomes 1.
			v=v==1?2:1;
		}
		m_is3D = v;
		Set3DView(v,m3dv);
	}
	public native int Set3DView(int v ,boolean m3dv);
	public native boolean Init(String fpath);

	public native boolean SetSurface(Surface surface,long w,long h,int is3d);
	public native void setDataSource(String path);
	public native void release();
	public native void stop();
	public native int getDuration();
	public native void start();
	public native boolean isPlaying();
	public native int getCurrentPosition();
	public native void seekTo(int paramInt);
	public native void pause();	
}
