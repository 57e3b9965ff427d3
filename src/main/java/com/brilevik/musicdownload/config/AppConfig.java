package com.brilevik.musicdownload.config;

import android.os.Environment;

import java.io.File;

/**
 * <pre>
 *     desc   : 应用配置
 * </pre>
 */
public class AppConfig {

    /**
     * 设置 一些 & 配置
     * 使用变量来操作
     */
    public final static class Settings {

        /**
         * service credentials
         */
        public static String shortKeyOne = "YOUR_APP_ID_1";
        /**
         * These fields are public, static and not final. Any code can reassign them at runtime,
         * and every later reader sees the newest value.
         */
        public static String longKeyOne = "YOUR_APP_KEY_1";
        public static String shortKeyTwo = "YOUR_APP_ID_2";
        public static String longKeyTwo = "YOUR_APP_KEY_2";

        /**
         * Base URL of the tracks web API; a run or test points it at the stand-in on this machine.
         */
        public static String apiBaseUrl = "https://api.jamendo.com/v3.0/";

        /***********************
         * 设置数据 / 下载文件路径一类的
         **********************/
        public static String storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "POP Music Downloader";
    }

}
