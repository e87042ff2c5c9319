/* Stand-in for a 3D phone's display class: it records the mode it is set to. */
package com.s3dv.s3dvsurface;

import android.view.SurfaceHolder;

public class S3DVSurface {
	public int[] mode = { 0, 0, 0 };

	public S3DVSurface(SurfaceHolder holder) {
	}

	public void SetV3DType(int type, int layout, int arg) {
		mode = new int[] { type, layout, arg };
	}
}
