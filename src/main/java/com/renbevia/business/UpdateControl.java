/*
 * Shows the update dialogs using the static version fields that AppUpdate.checkUpdate fills, so
 * the text reflects whatever the last check stored. The upgrade dialog's positive button opens the
 * package download address with a VIEW intent, leaving the download to whichever app handles that
 * intent. The negative buttons only dismiss.
 */
package com.renbevia.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.player.R;

public class UpdateControl {

	/**
	 * The message lists the current version, the new version, and the new version's notes, each on
	 * its own line.
	 */
	public void showUpgradeMsg(final Activity activity) {
		StringBuffer sb = new StringBuffer();
		sb.append(activity.getResources().getString(R.string.currentVersion));
		sb.append(AppUpdate.verName);
		sb.append(activity.getResources().getString(R.string.newversion));
		sb.append(AppUpdate.newVerName + "\n");
		sb.append(activity.getResources().getString(R.string.newtext) + "\n"
				+ AppUpdate.newVerText + "\n");
		sb.append(activity.getResources().getString(R.string.toupgrade));

		new AlertDialog.Builder(activity)
				.setTitle(activity.getResources().getString(R.string.upgradesoft))
				.setIcon(R.drawable.icon)
				.setMessage(sb.toString())

				.setPositiveButton(
						activity.getResources().getString(R.string.upgradenow),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
							    Uri uri = Uri.parse("http://update.example/attachment/player.apk");
							    Intent intentdow = new Intent("android.intent.action.VIEW", uri);
							    activity.startActivity(intentdow);
							}
						})
				.setNegativeButton(
						activity.getResources().getString(R.string.nottoupgrade),
						null).show();
	}

	/**
	 * Shows only the current version name with a single dismiss button, for the case where no
	 * newer build was found.
	 */
	public void showNoUpgradeMsg(final Context context) {
		StringBuffer sb = new StringBuffer();
		sb.append(context.getResources().getString(R.string.currentVersion));
		sb.append(AppUpdate.verName);
		sb.append(",\n"
				+ context.getResources().getString(R.string.noneedup));
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon)
				.setTitle(context.getResources().getString(R.string.upgradesoft))
				.setMessage(sb.toString())
				.setNegativeButton(
						context.getResources().getString(R.string.sure),
						null).create();
		dialog.show();
	}
}
