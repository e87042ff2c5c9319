/*
 * Builds a list of video files under a directory for display, each a map with name, path, readable
 * size and placeholder play times. initVideoMsg drives the work: init walks the tree and collects
 * raw entries into list1, then initVideoMsg sorts them by name with a Chinese-locale Collator and
 * moves them through list2 into list, which getList and getMap expose. list1 and list2 are cleared
 * at the end of each run. initVideoMsg only appends to list, so a second call adds to the earlier
 * results.
 */
package com.renbevia.business;

import android.content.Context;
import android.os.Environment;

import com.player.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InitDataFromSdc {

    private final String slip;
    private Context context;

    public InitDataFromSdc(Context context) {
        super();
        slip = Seprator.SEPREATOR;
        this.context = context;
        this.list = new ArrayList<Map<String, String>>();
        list1 = new ArrayList<Map<String, String>>();
        list2 = new ArrayList<Map<String, String>>();
    }

    private List<Map<String, String>> list, list1, list2;

    public List<Map<String, String>> getList() {
        return list;
    }

    public Map<String, String> getMap(int pos) {
        return list.get(pos);
    }

    /**
     * Returns the path unchanged only when external storage is mounted; otherwise it returns the
     * sentinel that init checks, so nothing is scanned, even for a path outside that storage.
     */
    private String getSDPath(String directoryPath) {
        String str = "NOSDCARD";
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return directoryPath;
        }
        return str;
    }

    private synchronized void init(String path, String filename) {

        init(path, filename, 0);
    }

    /**
     * layer is the folder depth, starting at 0, so layers 0 through 5 are scanned. Subfolders are
     * entered only when filename is the string "true". Any exception stops the scan of that folder
     * silently.
     */
    private synchronized void init(String path, String filename, int layer) {

        if (layer > 5) {
            return;
        }

        String sdPath = getSDPath(path);
        if ("NOSDCARD".equals(sdPath)) {
            return;
        }
        try {
            File f = new File(sdPath);
            if (f.isDirectory()) {
                File[] t = f.listFiles();
                if (t != null) {
                    for (int i = 0; i < t.length; i++) {
                        if (t[i].isFile() && fileFilter(t[i].getName())) {
                            
                            // The separator and the name's length are appended here, e.g. "a.mp4"
                            // + separator + "5"; initVideoMsg later cuts the name back at the last
                            // separator.
                            String name = t[i].getName() + Seprator.SEPREATOR
                                    + (t[i].getName().length());
                            String path1 = "";
                            String size = "0KB";
                            path1 = t[i].getAbsolutePath();
                            double fileLength = -1;
                            try {
                                RandomAccessFile randomFile = new RandomAccessFile(
                                        t[i], "r");
                                fileLength = randomFile.length();
                                randomFile.close();
                            } catch (Exception e) {
                            }
                            // Values are truncated to two decimals by DataHelper: 1536 bytes gives
                            // "1.5KB", and 3,500,000 bytes gives 3.3378... and so "3.33MB". Under
                            // 1024 the double prints as is, e.g. "512.0B". Sizes of 1024 GB and up
                            // keep "0KB". An unreadable file first gets "-1.0B", which the next
                            // check replaces.
                            if (fileLength < 1024) {
                                String size_one = "B";
                                size = fileLength + size_one;
                            } else if (fileLength >= 1024
                                    && fileLength < Math.pow(1024, 2)) {
                                String size_one = "KB";
                                size = fileLength / Math.pow(1024, 1) + "";
                                size = DataHelper(size) + size_one;
                            } else if (fileLength >= Math.pow(1024, 2)
                                    && fileLength < Math.pow(1024, 3)) {
                                String size_one = "MB";
                                size = fileLength / Math.pow(1024, 2) + "";
                                size = DataHelper(size) + size_one;
                            } else if (fileLength >= Math.pow(1024, 3)
                                    && fileLength < Math.pow(1024, 4)) {
                                String size_one = "GB";
                                size = fileLength / Math.pow(1024, 3) + "";
                                size = DataHelper(size) + size_one;
                            }
                            // The length could not be read
                            if (fileLength == -1) {
                                size = context.getString(R.string.bigfile);
                            }

                            Map map1 = new HashMap<String, String>();
                            map1.put("name", name);
                            map1.put("path", path1);
                            map1.put("size", size);
                            map1.put("timenow", "00:00:00");
                            map1.put("timeall", "--:--:--");
                            list1.add(map1);
                        } else if (t[i].isDirectory()
                                && "true".equals(filename)) {
                            init(t[i].getPath(), filename, layer + 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * "/" is scanned as "/mnt". Passing "true" as filename turns on recursion into subfolders.
     */
    public void initVideoMsg(String path, String filename) {

        String sdPath;
        if (path.equals("/")) {
            sdPath = "/mnt";
        } else {
            sdPath = path;
        }
        init(sdPath, filename);

        List<String> namestmp = new ArrayList<String>();
        for (int j = 0; j < list1.size(); j++) {
            namestmp.add(list1.get(j).get("name"));
        }

        Comparator<Object> cmp_folder = Collator
                .getInstance(Locale.CHINA);
        Collections.sort(namestmp, cmp_folder);

        // Rebuilds the order by matching each sorted name to its first remaining raw entry, which
        // costs a pass over list1 for every name.
        for (int i = 0, len = namestmp.size(); i < len; i++) {
            for (int j = 0; j < list1.size(); j++) {
                if (namestmp.get(i).equals(list1.get(j).get("name"))) {
                    // Taken out once added, so a name found in several folders adds each file once.
                    Map m = list1.remove(j);
                    list2.add(m);
                    break;
                }
            }
        }

        list1.clear();
        for (int k = 0; k < list2.size(); k++) {
            Map<String, String> mp = new HashMap<String, String>();
            String strName = list2.get(k).get("name");
            // Drops the appended separator and length, restoring the plain file name for display.
            String nameStr = strName.substring(0, strName
                    .lastIndexOf(Seprator.SEPREATOR));
            mp.put("name", nameStr);
            mp.put("path", list2.get(k).get("path"));
            mp.put("size", list2.get(k).get("size"));
            mp.put("timenow", "00:00:00");
            mp.put("timeall", "--:--:--");
            list.add(mp);
        }

        list2.clear();

    }

    /**
     * Keeps at most two digits after the dot without rounding, e.g. "3.337860107421875" becomes
     * "3.33". Input without a dot gives "".
     */
    private String DataHelper(String data) {

    	String sb = "";
        if (data.contains(".")) {
            String intData = data.substring(0, data.indexOf("."));

            String floatData = data.substring(data.indexOf(".") + 1);
            if (floatData.length() > 2) {
                floatData = floatData.substring(0, 2);
            }
            sb = intData + "." + floatData;
        }
        return sb;
    }

    /**
     * Matches the suffix after the last dot against ENDS, ignoring case; names without a dot are
     * rejected.
     */
    private boolean fileFilter(String name) {
        boolean ret = false;
        if (name.contains(".")) {
            String end = name.substring(name.lastIndexOf("."), name.length());
            for (int i = 0; i < SupportFile.ENDS.length; i++) {
                if (end.equalsIgnoreCase("." + SupportFile.ENDS[i])) {
                    return true;
                }
            }
        }
        return ret;
    }

    public static class SupportFile {
        public static final String[] ENDS = { "3gp", "mp4", "avi", "mpge",
                "mpg", "3dv", "rmvb", "rm", "wmv", "mkv", "ts", "mov", "flv" };
    }

    public class Seprator {
        public static final String SEPREATOR = "Y&654&Y";
    }
}
