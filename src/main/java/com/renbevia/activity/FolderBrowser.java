/*
 * Screen for picking a folder, either to open files or, when the isJustFolder extra is true, to
 * choose a scan folder. Tapping a directory opens it and records it as lastopen or lastscan
 * depending on that mode, and the parent button records the parent the same way. OK saves the
 * current folder to scanpath and finishes with result code 111; an icon toggles the scansub
 * setting between "true" and "false".
 */
package com.renbevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.player.R;
import com.renbevia.business.FileBrowserHelper;
import com.renbevia.tools.PlayRegulate;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.Value;
import com.renbevia.widget.FileBrowser;
import com.renbevia.widget.Loc_list;

public class FolderBrowser extends Activity {
	FileBrowser fileBrowser;
	ImageView imageView;
	boolean isjustfold = false;
	private Value<Float> setup_brightness = Value.newValue("setup_brightness", 0.8f);
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlayRegulate.setBrightness(this, setup_brightness.get());	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.folderbrowser);
		Intent intent = getIntent();
		// The launching intent must carry extras, since getExtras() returns null otherwise.
		isjustfold = intent.getExtras().getBoolean("isJustFolder");

		this.fileBrowser = (FileBrowser) this.findViewById(R.id.open);
		imageView = (ImageView) this.findViewById(R.id.iv_scansub);
		imageView.setOnClickListener(new onScanSubClick());
		// Only the exact string "false" shows the no-scan icon; any other value shows the scan
		// icon.
		if (Loc_list.scansub.get().equals("false")) {
			imageView.setBackgroundResource(R.drawable.nosubscan);
		} else {
			imageView.setBackgroundResource(R.drawable.subscan);
		}
		// The browser starts at lastscan in both modes.
		this.fileBrowser.show(Loc_list.lastscan.get(), isjustfold);
		this.fileBrowser.setOnClickListener(new onclick());

	}

	protected void onResume() {
		super.onResume();
		PlayRegulate.setBrightness(this, setup_brightness.get());
	};

	public class onScanSubClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any value other than "true" switches the setting to "true".
			if (Loc_list.scansub.get().equals("true")) {
				Loc_list.scansub.set("false");
				imageView.setBackgroundResource(R.drawable.nosubscan);
			} else {
				Loc_list.scansub.set("true");
				imageView.setBackgroundResource(R.drawable.subscan);
			}
		}

	}

	public class onclick implements FileBrowser.OnClickListener {

		@Override
		public void onlistViewclick(int position) {
			String Path = fileBrowser.getfilepath(position);
			// Taps on entries that are not directories are ignored.
			if (FileBrowserHelper.IsDirectory(Path)) {
				fileBrowser.openFolder(Path, isjustfold);
				if (!isjustfold) {
					Loc_list.lastopen.set(Path);
					PrintUtils.print("lastopen.get"
							+ Loc_list.lastopen.get());
				} else {
					Loc_list.lastscan.set(Path);
					PrintUtils.print("lastscan.get()"
							+ Loc_list.lastscan.get());
				}
			}
		}

		@Override
		public void OnScroll(int scrollState) {

		}

		@Override
		public void onbtnClick(int id) {

			String s = fileBrowser.getcurrentpath();
			// Button codes: BTN_OK confirms the current folder, BTN_CANCEL cancels, and BTN_BACK goes
			// up one level.
			if (FileBrowser.BTN_OK == id) {
				fileBrowser.setisjustfold(true);
				Loc_list.scanpath.set(s);
				setResult(111);
				FolderBrowser.this.finish();
			} else if (FileBrowser.BTN_CANCEL == id) {
				 FolderBrowser.this.finish();
			} else if (FileBrowser.BTN_BACK == id) {

				String path = fileBrowser.backtoParent();
				PrintUtils.print("返回" + path);
				if (!isjustfold) {
					Loc_list.lastopen.set(path);
				} else {
					Loc_list.lastscan.set(path);
				}
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so Back is ignored unless in folder-only mode, where
		// returning false lets the default Back handling close the screen; every other key is
		// consumed too.
		if (keyCode == KeyEvent.KEYCODE_BACK && isjustfold) {

			return false;
		} else {

			return true;
		}
	}
}
