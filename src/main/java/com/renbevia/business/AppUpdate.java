/*
 * Decides whether a newer build exists by comparing the installed version code of a fixed package
 * with a code read from a remote JSON document, and returns a message code. checkUpdate first
 * calls getServerVerCode, which fills newVerCode and the static newVerName and newVerText. It then
 * reads the installed version and stores its name in the static verName, which UpdateControl's
 * dialogs read later.
 */
package com.renbevia.business;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renbevia.idatas.IDatas;
import com.renbevia.tools.GetJson;

public class AppUpdate {

    public static String verName;
    public static String newVerName = "";
    public static String newVerText = "";
    private int newVerCode = 0;
    private Context context;

    public AppUpdate(Context context) {
        this.context = context;
    }

    /**
     * A server code above the installed one gives UPGRADE, e.g. 12 against 11. An equal or lower
     * one gives NOUPGRADE when isAlterNext is true, else the neutral 100000. If the package is not
     * found, vercode stays -1, so any non-negative server code counts as newer.
     */
    public synchronized int checkUpdate(boolean isAlterNext) {
        int result = 100000; 
        if (getServerVerCode()) {
            int vercode = -1;
            try {
                vercode = context.getPackageManager().getPackageInfo(
                        "com.player", 0).versionCode;
                verName = getVerName(context);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (newVerCode > vercode) {
                result = IDatas.Messages.UPGRADE; 
            } else {
                if (isAlterNext) {
                    result = IDatas.Messages.NOUPGRADE; 
                } else {
                    result = 100000; 
                }
            }
        } else {
            result = IDatas.Messages.GETNETVERSIONFAILURE; 
        }

        return result;
    }

    /**
     * True only when the fetch and all three reads finish without throwing; a non-numeric verCode
     * fails Integer.parseInt and gives false.
     */
    private boolean getServerVerCode() {
        boolean isSuccessNet = false;

        try {

            GetJson jsonver = new GetJson();
            jsonver.getNetData("http://update.example/attachment/ver.js", "GB2312");

            newVerCode = Integer.parseInt(jsonver.getStr(0, "verCode"));
            newVerName = jsonver.getStr(0, "verName");
            newVerText = jsonver.getStr(0, "verText");
            isSuccessNet = true;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return isSuccessNet;

    }

    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo("com.player",
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return verName;
    }
}
