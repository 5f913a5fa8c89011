/*
 * Fixed directory paths under FileUtilWithQ's root, plus static file helpers for the monitor code.
 * Paths are joined by plain string concatenation, so directory arguments must keep the trailing
 * slash. Helpers that catch IOException print the stack trace and then return false or null, or
 * simply return, instead of throwing.
 */
package com.taltavel.checkutils;

import com.elnovo.jjs.elnovo.utils.FileUtilWithQ;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 应用的文件目录和文件操作，目录都以 / 结尾
 */
public class FileUtils {
    /** 胎心数据 */
    public static String FHR_Path = FileUtilWithQ.getRootPath() + "fhr/";
    /** 本地监护记录(胎心数据和胎心音) */
    public static String Record_Path = FileUtilWithQ.getRootPath() + "record/";
    /** 监护时录音的目录 */
    public static String Audio_Path = FileUtilWithQ.getRootPath() + "audio/";
    /** 从服务器下载的记录文件 */
    public static String Download_Path = FileUtilWithQ.getRootPath() + "download/";

    public static void makeRootDirectory(String dir) {
        new File(dir).mkdirs();
    }

    public static boolean isFileExit(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Empties the directory depth-first: a subfolder's contents go before the subfolder itself,
     * because File.delete can't remove a non-empty folder. dir itself is left in place.
     */
    public static void deleteDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                }
                file.delete();
            }
        }
    }

    /** 建好目录并创建空文件 */
    public static File makeFilePath(String dir, String fileName) {
        makeRootDirectory(dir);
        // dir must end with '/'. Otherwise "record" plus "a.json" becomes the sibling file
        // "recorda.json".
        File file = new File(dir + fileName);
        try {
            // createNewFile leaves an existing file untouched and returns false, so existing
            // content is kept.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean appendFile(String path, String content) {
        // The second argument opens the file in append mode and creates it if it is missing.
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void copy(String from, String to) {
        File target = new File(to);
        // Parent folders are created first, and an existing target file is overwritten.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 胎心数据文件对应的录音文件名：同名的mp3，没有时取目录里最新的mp3，都没有时为空 */
    public static String getAudioFilePath(String jsonFileName, String dir) {
        // Strips only a trailing ".json": "a.json" becomes "a.mp3", but "a.txt" becomes
        // "a.txt.mp3".
        String sameName = jsonFileName.replaceAll("\\.json$", "") + ".mp3";
        if (isFileExit(dir + sameName)) {
            return sameName;
        }
        File newest = null;
        // Fallback scan for the most recently modified mp3 in dir. On a tie the first one listed
        // wins, and listing order is unspecified.
        File[] files = new File(dir).listFiles((d, name) -> name.endsWith(".mp3"));
        if (files != null) {
            for (File file : files) {
                if (newest == null || file.lastModified() > newest.lastModified()) {
                    newest = file;
                }
            }
        }
        // Returns a bare file name, never a full path, so it must be joined with dir before use.
        return newest == null ? "" : newest.getName();
    }

    public static <T> T jsonFile2Object(String path, Class<T> type) {
        try {
            // Reads the whole file as UTF-8. Only IOException is caught, so malformed JSON reaches
            // the caller as a Gson exception.
            return new Gson().fromJson(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 路径或网址的最后一段，去掉查询参数 */
    public static String getFileNameFromPath(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }

    /** 存在且不为空 */
    public static boolean isLocalFile(File file) {
        return file.exists() && file.length() > 0;
    }
}
