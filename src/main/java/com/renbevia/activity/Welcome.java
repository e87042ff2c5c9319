/*
 * Plays a welcome clip on the activity's surface_welcome view and tells a listener when it is
 * over. The 3D resource is used when C3dvplayer reports a brand above zero, otherwise the 2D one.
 * Playback starts in surfaceCreated, because the MediaPlayer needs the surface holder. Whether the
 * clip completes or the surface goes first, the 3D mode is closed, the player released, the view
 * hidden and the listener called and then cleared, so it runs once.
 */
package com.renbevia.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.player.C3dvplayer;
import com.player.R;
import com.renbevia.tools.PrintUtils;

public class Welcome implements SurfaceHolder.Callback {

	private SurfaceView surface_wel;
	private MediaPlayer media_wel;
	private SurfaceHolder holder_wel;
	private boolean isFirst = true;

	private OnWelcomeCompletionListener mListener;

	private C3dvplayer O3d;

	private Activity mActivity;

	/**
	 * The activity's layout holding surface_welcome must already be set, since the view is looked
	 * up here.
	 */
	protected Welcome(Activity activity) {
		mActivity = activity;
		surface_wel = (SurfaceView) activity.findViewById(R.id.surface_welcome);
		O3d = new C3dvplayer(mActivity, surface_wel);

		media_wel = new MediaPlayer();
		media_wel.reset();
		media_wel.setAudioStreamType(AudioManager.STREAM_MUSIC);
		holder_wel = surface_wel.getHolder();
		holder_wel.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering this object as the holder callback is what starts playback once the surface
		// exists.
		holder_wel.addCallback(this);
	}

	/**
	 * 设置播放完成监听
	 * 
	 * @param listener
	 */
	public void setOnCompletionListener(
			OnWelcomeCompletionListener listener) {
		this.mListener = listener;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// surfaceCreated clears isFirst right after its own Open3d call, so this opens 3D only if
		// that call did not complete.
		if ((0 < O3d.Get3DBrand()) && isFirst) {
			O3d.Open3d(surface_wel, holder, true);
			isFirst = false;
		}
	}

	SurfaceHolder tempHolder;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		tempHolder = holder;
		media_wel.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The completion path tears down the same way surfaceDestroyed does.
				mp.reset();
				mp.release();
				if (null != O3d) {
					PrintUtils.print("=======onCompletion关闭3D========");
					O3d.Open3d(surface_wel, holder_wel, false);
					O3d.delobj();
				}

				media_wel.release();
				surface_wel.setVisibility(View.GONE);
				if (mListener != null) {
					mListener.onCompletion();
					// Clearing the listener keeps a later surfaceDestroyed from calling it a
					// second time.
					mListener = null;
				}
			}
		});
		try {
			String path;
			if (O3d.Get3DBrand() > 0) {
				path = "android.resource://" + mActivity.getPackageName() + "/"
						+ R.raw.welcome_3d;
				PrintUtils.print("3D Welcome");
			} else {
				path = "android.resource://" + mActivity.getPackageName() + "/"
						+ R.raw.welcome;
				PrintUtils.print("2D Welcome");
			}

			O3d.Open3d(surface_wel, holder, true);
			isFirst = false;
			// A failure here is logged, and the clip is given up as when the surface goes, so the
			// listener still runs.
			media_wel.setDisplay(holder_wel);
			media_wel.setDataSource(mActivity, Uri.parse(path));
			// prepare() is synchronous, so the clip is ready before start is called.
			media_wel.prepare();
			media_wel.start();
		} catch (Exception e) {
			e.printStackTrace();
			surfaceDestroyed(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (null != O3d) {
			PrintUtils.print("=======surfaceDestroyed关闭3D========");
			O3d.Open3d(surface_wel, holder, false);
			O3d.delobj();
		}
		media_wel.release();
		surface_wel.setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onCompletion();
			mListener = null;
		}
	}

	public interface OnWelcomeCompletionListener {
		void onCompletion();
	}

}
