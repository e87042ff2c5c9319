/*
 * Plays a video through one of two back ends picked per file: the platform MediaPlayer or the
 * native fPlayer. Both are driven by reflection through Method fields, which initmethod rebinds
 * whenever m_Playobj changes. The constructor detects a 3D display brand from the native library,
 * the device model and whether an S3DVSurface can be built, and Brand3d then gates Open3d, depth
 * control and fPlayer's surface mode. IsSupport chooses the back end for a path and must run
 * before setDisplay, listeners, prepare and start, since those act on whatever object it
 * installed. The wrappers swallow reflection failures, and the getters then return a fallback
 * value.
 */
package com.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.player.HttpServer.ServerManager;
import com.player.play.PlayAction;
import com.s3dv.s3dvsurface.S3DVSurface;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.MobileMng;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.Value;

import java.lang.reflect.Method;
import java.util.Arrays;

public class C3dvplayer {
	private int	  Brand3d				    = 0;
	private Context		  m_Context		    = null;
	private Object		  m_Playobj		    = null;
	private Surface		  mSurface			= null;
	private boolean		  Is3dv				= false;
	private Boolean		  mIsCanOpen3d		= false;
	private Class<?>	  LGMplayclass	    = null;
	private Method      m_getDuration          = null;
	private Method      m_getCurrentPosition   = null;
	private Method      m_getVideoHeight       = null;
	private Method      m_getVideoWidth        = null;
	private Method      m_isPlaying            = null;
	private Method      m_pause                = null;
	private Method      m_prepare              = null;
	private Method      m_release              = null;
	private Method      m_reset                = null;
	private Method      m_seekTo               = null;
	private Method      m_setAudioStreamType   = null;
	private Method      m_setDisplay           = null;
	private Method      m_start                = null;
	private Method      m_stop                 = null;
	private Method      m_Set3DView            = null;
	private Boolean     m_issysplayer          = true;
	private Method      m_setOnPreparedListener = null;
	private Method      m_prepareAsync          = null;
	private Method	    m_setOnBufferingUpdateListener = null;
	private Method      m_setOnErrorListener    = null;
	private Method      m_notifyS3DChanged      = null;
	private Method      m_setS3DDepth           = null;
	private Method      m_setDataSource          = null;
	private Method      m_setOutputDimensionType = null;
	private SurfaceView mSurfaceView 		   ;

	MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	private MediaPlayer mediaPlayer=null;
	
	public C3dvplayer(Context cx,SurfaceView sv) {
		// Native init runs first; if it or the MediaPlayer creation throws, the rest of this block
		// is skipped silently and m_Playobj may stay null, which turns the wrappers into no-ops.
		try {
			init(cx, this.getClass().getClassLoader(), 
					cx.getPackageManager().getPackageInfo("com.player", 0).versionCode);
			
			mediaPlayer=new MediaPlayer();
			m_Playobj = mediaPlayer;
			initmethod();
		}catch (Exception e) {
			
		}
		m_Context = cx;
		mSurfaceView = sv;
		
		// Brand order matters: native detection comes first, then the model overrides, and a
		// working S3DVSurface wins last.
		Brand3d = Get3DBrand(this.getClass().getClassLoader());
		MobileMng mInfo = new MobileMng(m_Context);
		String model = mInfo.getModel().toLowerCase();
		PrintUtils.print("get model in C3dvplayer----------------------"+model);
		// Net effect of these two checks: HTC is kept only for models containing 86100, x515m or
		// x515d, and a native HTC result on any other model drops to Brand3DNo.
		if (model.contains("86100") || model.contains("x515m")
				|| model.contains("x515d")) {
			Brand3d = Brand3DHTC;
		}
		if (Brand3d == Brand3DHTC) {
			if (!(model.contains("86100") || model.contains("x515m") || model
					.contains("x515d"))) {
				Brand3d = Brand3DNo;
			}
		}
		// This runs before the MTK override, so an MTK model can still hold the class later used
		// in Sysplayer.
		if (Brand3d == Brand3DLG || Brand3d == Brand3D3DV) {
			LGMplayclass = GetLGPlay(this.getClass().getClassLoader());
		}
		if (model.contains("gfive g3d")||model.contains("zp200")){
			Brand3d = Brand3DMTK;
		}
		// S3DVSurface is only available on devices that ship it
		try {
			// Any Throwable, including linkage errors, leaves Brand3d as set above and s3dView
			// null.
			s3dView = new S3DVSurface(sv.getHolder());
			Brand3d = Brand3D3DV2;
		} catch (Throwable e) {
		}

	}

	static {
		// Loaded at class init so the native methods resolve before the constructor calls init.
		System.loadLibrary("3dvPlayer");
	}

	/**
	 * Values assigned to Brand3d; any value above zero enables Open3d, and fPlayer uses it to
	 * choose its surface mode.
	 */
	public static final int Brand3DNo = 0;
	public static final int Brand3DHTC = 1;
	public static final int Brand3DLG = 2;
	public static final int Brand3DSHARP = 3;
	public static final int Brand3D3DV = 4;
	public static final int Brand3DZOP = 5;
	public static final int Brand3DMTK = 6;
	public static final int Brand3D3DV2 = 9;

	/**
	 * Non-null only when the constructor built it; Open3d then sets its V3D type.
	 */
	S3DVSurface s3dView;
	
	public int Get3DBrand(){
		return this.Brand3d;
	}
	/**
	 * Depth control is offered only for Brand3DLG, though setS3DDepth itself does not check this.
	 */
	public boolean canSetS3DDepth(){
		return this.Brand3d == Brand3DLG;
	}
	
	public Boolean getIs3dv() {
		return Is3dv;
	}

	/**
	 * Does nothing when Brand3d is zero or negative. The view methods are looked up by name at run
	 * time, so views lacking them are skipped, and failed calls are printed rather than thrown.
	 * Example: is3d true on a 2D file gives SetV3DType(1, 3, 0); is3d false on a .3dv file gives
	 * (1, 0, 0).
	 */
	public void Open3d(SurfaceView faceview,SurfaceHolder holder, Boolean is3d) {
		if (Brand3d > 0) {
			if (s3dView != null) {
				s3dView.SetV3DType(Is3dv || is3d ? 1 : 0, is3d ? 3 : 0, 0);
			}
			Method[] ms1 = faceview.getClass().getMethods();
			for (int i = 0; i < ms1.length; i++) {
				if (ms1[i].getName().equals("setFlagsEx")) {
					try {
						ms1[i].invoke(faceview, 0x00280000, 0x00ff0000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (ms1[i].getName().equals("set3DLayout")) {
					try {
						ms1[i].invoke(faceview, is3d ? 32 : 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The surface is cached before the native Open3D call, which also gets the current
			// back end and the Is3dv flag set by IsSupport; the player is then told the 3D state
			// changed.
			mSurface = holder.getSurface();
			Open3D(is3d, faceview,holder, mSurface, m_issysplayer, Is3dv,
					this.getClass().getClassLoader());
			notifyS3DChanged();

		}
	}
	
	/**
	 * Uses the setDataSource(String) form bound by initmethod; errors are ignored.
	 */
	public void setDataSource(String path){
		if (m_Playobj != null && this.m_setDataSource != null) {
			try {
				m_setDataSource.invoke(m_Playobj, path);
			} catch (Exception e) {
			}
		}
	}
	public Boolean IsSysPlayer() {
		return m_issysplayer;
	}

	/**
	 * Switches to the native fPlayer only if its Init accepts the path; on failure m_Playobj and
	 * the bound methods stay as they were.
	 */
	private Boolean Fplayer(String fpath) {
		PrintUtils.print("Fplayer("+fpath+")");
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		fPlayer p = new fPlayer(m_Context, Brand3d);
		if(p.Init(fpath))
		{
			m_Playobj = p;
			m_issysplayer = false;
			initmethod();
			return true;
		}
		return false;
	}

	/**
	 * Reuses the single MediaPlayer, and reset clears any earlier source so setDataSource is legal
	 * again. A failing setDataSource returns false before the listener, the player object or the
	 * method table are touched.
	 */
	private Boolean Sysplayer(String fpath) {
		mediaPlayer.reset();
		
		try {
			
			mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mediaPlayer.setDataSource(fpath);
		} catch (Exception e) {
			return false;
		}
		mediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		// Class.cast returns the same MediaPlayer object, so initmethod still sees its runtime
		// class.
		if (LGMplayclass != null) {
			m_Playobj = LGMplayclass.cast(mediaPlayer);
		} else {
			m_Playobj = mediaPlayer;
		}
		initmethod();
		m_issysplayer = true;
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		return true;

	}
	
	/**
	 * Only stored here and attached in Sysplayer, so it must be set before IsSupport to reach the
	 * system player; fPlayer never receives it.
	 */
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}
	/**
	 * Returns true when a back end accepted the path and is now installed as m_Playobj; false
	 * means neither opened it.
	 */
	public Boolean IsSupport(String path) {
		ServerManager sm = PlayAction.serverManager;
		// The http path below embeds this port, so a server without a positive port is restarted
		// first. A server that could not be created reads as port 0.
		if (sm != null && sm.Port() <= 0) {
			sm.ReStart();
		}
		// Paths under the dummy video prefix are rewritten to the real video prefix before any
		// check.
		if (path.startsWith(IDatas.WebService.DUMMY_VIDEO_PATH))
			path = path.replaceAll(IDatas.WebService.DUMMY_VIDEO_PATH, IDatas.WebService.VIDEO_PATH);
		Value<Integer> setup_sysPlayPri = Value.newValue("setup_sysPlayPri", 1);
		Is3dv = path.toLowerCase().endsWith(".3dv");
		// Remote .3dv paths are not probed and count as H.264, so they too go through the http
		// wrapper.
		boolean IsWach3dv = true;
		if (Is3dv && !path.toLowerCase().startsWith("http://"))
			IsWach3dv = new v3dv().IsSys3dv(path);
		// H.264 3dv files are served to the system player through the local http server
		String httpPath = "http://127.0.0.1:" + (sm != null ? sm.Port() : 0) + "/" + Uri.encode(path);
		Boolean IsSupport;
		boolean IsForceSys = Build.MODEL.equals("P70a") || Build.MODEL.equals("Dongle");
		// The system player is preferred when the model forces it, or when setup_sysPlayPri is 1
		// and the file is not .rmvb.
		boolean IsSysfile = IsForceSys
				|| (setup_sysPlayPri.get() == 1 && !path.toLowerCase().endsWith(".rmvb"));

		// Use the built-in player when the system player is not wanted or fails to open the file
		if (Brand3d <= 0 && (Is3dv || Brand3d != 0) && !IsForceSys || !IsSysfile || Is3dv && !IsWach3dv
				|| !Sysplayer(Is3dv && IsWach3dv ? httpPath : path)) {
			// Reached when the first three tests pick the built-in player, or when Sysplayer,
			// tried only after they all fail, returns false. Example: Brand3d 0 with a local .3dv
			// file makes the first test true, so Sysplayer never runs. Brand3d 9 with an .mp4 and
			// setup_sysPlayPri 1 fails all three tests, so Sysplayer(path) runs. An H.264 .3dv
			// keeps the http path for fPlayer as well.
			if (IsWach3dv && Is3dv) {
				path = httpPath;
			}
			IsSupport = Fplayer(path);
		} else {
			IsSupport = true;
		}
		if(IsSupport){
			return true;
		}
		return false;
	}

	/**
	 * Caches methods by name. A name found on the current class overwrites its field, and
	 * fields for names the class lacks keep any earlier value. For the overloaded seekTo and
	 * setDataSource only the forms this class calls, (int) and (String), are kept.
	 */
	public void initmethod() {
		// Without a player nothing is rebound, and every field keeps its last value.
		if (this.m_Playobj != null) {
			Method[] ms = m_Playobj.getClass().getMethods();
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals("getDuration")) {
					this.m_getDuration = ms[i];
				} else if (ms[i].getName().equals("getCurrentPosition")) {
					this.m_getCurrentPosition = ms[i];
				} else if (ms[i].getName().equals("getVideoHeight")) {
					this.m_getVideoHeight = ms[i];
				} else if (ms[i].getName().equals("getVideoWidth")) {
					this.m_getVideoWidth = ms[i];
				} else if (ms[i].getName().equals("isLooping")
						|| ms[i].getName().equals("isLooping")) {
				} else if (ms[i].getName().equals("isPlaying")) {
					this.m_isPlaying = ms[i];
				} else if (ms[i].getName().equals("pause")) {
					this.m_pause = ms[i];
				} else if (ms[i].getName().equals("release")) {
					this.m_release = ms[i];
				} else if (ms[i].getName().equals("prepare")) {
					this.m_prepare = ms[i];
				} else if (ms[i].getName().equals("prepareAsync")) {
					this.m_prepareAsync = ms[i];
				} else if(ms[i].getName().equals("setOnBufferingUpdateListener")) {
					this.m_setOnBufferingUpdateListener = ms[i];
				} else if (ms[i].getName().equals("reset")) {
					this.m_reset = ms[i];
				} else if (ms[i].getName().equals("seekTo")
						&& Arrays.equals(ms[i].getParameterTypes(), new Class<?>[] { int.class })) {
					this.m_seekTo = ms[i];
				} else if (ms[i].getName().equals("setAudioStreamType")) {
					this.m_setAudioStreamType = ms[i];
				} else if (ms[i].getName().equals("setDisplay")) {
					this.m_setDisplay = ms[i];
				} else if (ms[i].getName().equals("setVolume")) {
				} else if (ms[i].getName().equals("stop")) {
					this.m_stop = ms[i];
				} else if (ms[i].getName().equals("start")) {
					this.m_start = ms[i];
				} else if (ms[i].getName().equals("setDataSource")
						&& Arrays.equals(ms[i].getParameterTypes(), new Class<?>[] { String.class })) {
					this.m_setDataSource = ms[i];
				} else if (ms[i].getName().equals("fSet3DView")) {
					this.m_Set3DView = ms[i];
				} else if (ms[i].getName().equals("setOnPreparedListener")) {
					this.m_setOnPreparedListener = ms[i];
				} else if (ms[i].getName().equals("setOnErrorListener")) {
					this.m_setOnErrorListener = ms[i];
				} else if (ms[i].getName().equals("notifyS3DChanged")) {
					this.m_notifyS3DChanged = ms[i];
				} else if (ms[i].getName().equals("setS3DDepth")) {
					this.m_setS3DDepth = ms[i];
				}else if (ms[i].getName().equals("setOutputDimensionType")) {
					this.m_setOutputDimensionType = ms[i];
				}
			}

		}
	}
	/**
	 * Returns -1 when no duration method is bound or the call fails; the other int getters fall
	 * back to 0 instead.
	 */
	public int getDuration() {
		if (this.m_Playobj != null && this.m_getDuration != null) {
			try {
				return (Integer) this.m_getDuration.invoke(m_Playobj);
			} catch (Exception e) {
				
			}
		}
		return -1;
	}
	public void reset() {
		if (this.m_Playobj != null && this.m_reset != null) {
			try {
				this.m_reset.invoke(m_Playobj);
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Guard read by release and never reset, so after the first call later calls return at once.
	 */
	Boolean m_released = false;
	public void release() {
		synchronized (m_released){
			if(m_released)
				return;
			m_released=true;
		}
		if (this.m_Playobj != null && this.m_release != null) {
			try {
				this.m_release.invoke(m_Playobj);
			} catch (Exception e) {

			}
		}
	}
	public native void delobj();
	public void setAudioStreamType(int Stramid) {
		if (this.m_Playobj != null && this.m_setAudioStreamType != null) {
			try {
				this.m_setAudioStreamType.invoke(m_Playobj, Stramid);
			} catch (Exception e) {

			}
		}
	}
	/**
	 * The listener reaches the player only if the bound method exists; call this after IsSupport
	 * so it targets the installed back end.
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener Listener) {
		if (this.m_Playobj != null && this.m_setOnPreparedListener != null) {
					
			try {
				PrintUtils.print("setOnPreparedListener in C3dvplayer------------------------------");
				this.m_setOnPreparedListener.invoke(m_Playobj, Listener);
			} catch (Exception e) {
			}
		}
	}
	public void setOnErrorListener(MediaPlayer.OnErrorListener Listener) {
		if (this.m_Playobj != null && this.m_setOnErrorListener != null) {
					
			try {
				this.m_setOnErrorListener.invoke(m_Playobj, Listener);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * For fPlayer this reaches fPlayer.setDisplay, which reads the surface size and 3D mode.
	 */
	public void setDisplay(SurfaceHolder sfh) {
		if (this.m_Playobj != null && this.m_setDisplay != null) {
			try {
				this.m_setDisplay.invoke(m_Playobj, sfh);
			} catch (Exception e) {

			}
		}
	}
	public void prepare() {
		if (this.m_Playobj != null && this.m_prepare != null) {
			try {
				this.m_prepare.invoke(m_Playobj);
			} catch (Exception e) {
			}
		}
	}
	public void prepareAsync() {
		if (this.m_Playobj != null && this.m_prepareAsync != null) {
			try {
				this.m_prepareAsync.invoke(m_Playobj);
			} catch (Exception e) {
			}
		}
	}
	public void start() {
		if (this.m_Playobj != null && this.m_start != null) {
			try {
				this.m_start.invoke(m_Playobj);
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Reports false both when not playing and when the call cannot be made.
	 */
	public boolean isPlaying() {
		if (this.m_Playobj != null && this.m_isPlaying != null) {
			try {
				return (Boolean) this.m_isPlaying.invoke(m_Playobj);
			} catch (Exception e) {
			}
		}
		return false;
	}
	public int getCurrentPosition() {
		if (this.m_Playobj != null && this.m_getCurrentPosition != null) {
			try {
				return (Integer) this.m_getCurrentPosition.invoke(m_Playobj);
			} catch (Exception e) {
			}
		}
		return 0;
	}
	/**
	 * Passes the requested view with the Is3dv flag set by IsSupport, through the method named
	 * fSet3DView, which fPlayer declares.
	 */
	public int Set3DView(int v) {
		if (this.m_Playobj != null && this.m_Set3DView != null) {
			try {
				return (Integer) this.m_Set3DView.invoke(m_Playobj, v, Is3dv);
			} catch (Exception e) {
				
			}
		}
		return 0;
	}
	public int getVideoHeight() {
		if (this.m_Playobj != null && this.m_getVideoHeight != null) {
			try {
				return (Integer) this.m_getVideoHeight.invoke(m_Playobj);
			} catch (Exception e) {
			}
		}
		return 0;
	}
	public int getVideoWidth() {
		if (this.m_Playobj != null && this.m_getVideoWidth != null) {
			try {
				return (Integer) this.m_getVideoWidth.invoke(m_Playobj);
			} catch (Exception e) {
			}
		}
		return 0;
	}
	public void pause() {

		if (this.m_Playobj != null && this.m_pause != null) {
			try {
				this.m_pause.invoke(m_Playobj);
			} catch (Exception e) {

			}
		}
	}
	public void stop() {
		if (this.m_Playobj != null && this.m_stop != null) {
			try {
				this.m_stop.invoke(m_Playobj);
			} catch (Exception e) {

			}
		}
	}
	public void notifyS3DChanged(){
		if (this.m_Playobj != null && this.m_notifyS3DChanged != null) {
			try {
				this.m_notifyS3DChanged.invoke(m_Playobj);
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Uses the seekTo(int) overload kept by initmethod.
	 */
	public void seekTo(int paramInt) {
		if (this.m_Playobj != null && this.m_seekTo != null) {
			try {
				this.m_seekTo.invoke(m_Playobj, paramInt);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Native side of Open3d; its int result is not used there.
	 */
	private native int Open3D(boolean is3d, SurfaceView faceview, SurfaceHolder holder,
			Surface surface, boolean issysplayer, boolean is3dv, ClassLoader cx);

	private native Object GetShartObject(Object cx);
	/**
	 * Native brand detection; the constructor then refines its result.
	 */
	private native int Get3DBrand(ClassLoader cx);
	private native Class<?> GetLGPlay(ClassLoader cx);
	private native boolean IsPLR3dv(String path);
	/**
	 * Called first in the constructor with the package version code.
	 */
	public native int init(Context cx, ClassLoader cx1, int verCode);
	/**
	 * Applies the depth and then calls notifyS3DChanged; returns 0 whatever happens.
	 */
	public int setS3DDepth(int v) {
		PrintUtils.print("v---------------:"+v);
		if (this.m_Playobj != null && this.m_setS3DDepth != null) {
			try {
				this.m_setS3DDepth.invoke(m_Playobj, v);
				notifyS3DChanged();
			} catch (Exception e) {

			}
		}
		return 0;
	}

}
