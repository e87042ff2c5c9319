/*
 * Lists a folder's entries for a file browser: visible subfolder names first, then file names
 * passing an extension filter, each group sorted with a Chinese-locale Collator. Both methods
 * rebuild the shared static lists on each call and return filenames itself. They leave
 * videoPosition holding the count of leading folder names, or of matched files in
 * getFileformatByPath.
 */
package com.renbevia.business;

import com.renbevia.idatas.IDatas;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileBrowserHelper {

    private static ArrayList<String> filenames;
    private static ArrayList<String> filenamestmp;
    public static int videoPosition = 0;

    /**
     * With ext null, any suffix in IDatas.SupportFile.ENDS is accepted, ignoring case; otherwise
     * ext must include the dot and match exactly, as ".mp4". Any exception, such as listFiles
     * returning null for a missing path, ends the scan and returns whatever was gathered so far.
     */
    public static ArrayList<String> getFileNamesByPath(final String path,
            boolean folderOnly, final String ext) {

        filenames = new ArrayList<String>();
        filenamestmp = new ArrayList<String>();
        videoPosition = 0;

        try {

            File home = new File(path);
            File[] files = home.listFiles();

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    String _f = files[i].getName();
                    if (_f.startsWith(".")) {
                        continue;
                    }
                    filenames.add(_f);
                    videoPosition++;
                }
            }

            Comparator<Object> cmp_folder = Collator
                    .getInstance(Locale.CHINA);
            Collections.sort(filenames, cmp_folder);
            if (!folderOnly) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile() && fileFilter(files[i].getName(), ext)) {
                        filenamestmp.add(files[i].getName());
                    }
                }
                Collections.sort(filenamestmp, cmp_folder);
            }
            // Files go after all folders; with folderOnly true, filenamestmp is empty and nothing
            // is added here.
            for (int i = 0, len = filenamestmp.size(); i < len; i++) {
                filenames.add(filenamestmp.get(i));
            }

        } catch (Exception e) {
        }

        return filenames;
    }

    public static ArrayList<String> getFileformatByPath(final String path,
            final String extension) {

        filenames = new ArrayList<String>();
        filenamestmp = new ArrayList<String>();
        videoPosition = 0;

        File home = new File(path);
        File[] files = home.listFiles();

        // listFiles gives null for a path that is not a readable folder.
        for (int i = 0; files != null && i < files.length; i++) {

            if (files[i].isFile()) {
                String _f = files[i].getName();
                // Compares the text after the last dot, case-sensitively and without the dot, so
                // "clip.MP4" fails for "mp4". A name with no dot is compared whole, since
                // lastIndexOf gives -1 and substring starts at 0.
                if (_f.substring(_f.lastIndexOf(".") + 1, _f.length()).equals(extension)) {
                    filenames.add(_f);
                    videoPosition++;
                }
            }
        }

        Comparator<Object> cmp_folder = Collator
                .getInstance(Locale.CHINA);
        Collections.sort(filenames, cmp_folder);

        return filenames;

    }

    /**
     * When ext is null and no supported suffix matches, end.equals(null) is false, so the result
     * is false.
     */
    private static boolean fileFilter(String name, String ext) {
        boolean ret = false;
        if (name.contains(".")) {
            String end = name.substring(name.lastIndexOf("."), name.length());
            if (ext == null) {
                for (int i = 0; i < IDatas.SupportFile.ENDS.length; i++) {
                    if (end.equalsIgnoreCase("." + IDatas.SupportFile.ENDS[i])) {
                        return true;
                    }
                }
            }

            if (end.equals(ext)) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean Isfile(String path) {
        File _f = new File(path);
        return _f.isFile();
    }

    public static boolean IsDirectory(String path) {
        File _f = new File(path);
        return _f.isDirectory();
    }
}
