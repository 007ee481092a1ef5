/*
 * Holds the status codes and message strings that FTP passes to its listeners, the remote
 * directory and file-name settings, and the key names of the JSON update descriptor. The int codes
 * go with the matching *_MSG strings in download callbacks, while delete and upload callbacks
 * receive only the strings.
 */
package com.jaltato.sijixing.ftp;

public class FTPContants {
    /**
     * Values passed as the code argument of onDownLoadProgress: 4 and 5 end one file's transfer, 1
     * ends the whole download call, and -1 is the only negative value.
     */
    public static final int CODE_CONNECTED = 0;
    public static final int CODE_CONNECT_FAILED = -1;
    public static final int CODE_DISCONNECTED = 1;
    public static final int CODE_DOWNLOADING = 3;
    public static final int CODE_DOWNLOAD_FAIL = 5;
    public static final int CODE_DOWNLOAD_SUCCESS = 4;
    public static final int CODE_FILE_NOT_FOUND = 2;
    public static final String CONNECT_FAIL_MSG = "FTP连接失败";
    public static final String CONNECT_OK_MSG = "FTP连接成功";
    public static final String DELETE_FAIL_MSG = "FTP文件删除失败";
    public static final String DELETE_SUCCESS_MSG = "FTP文件删除成功";
    public static final String DISCONNECT_MSG = "FTP断开连接";
    public static final String DOWNLOADING_MSG = "FTP文件正在下载";
    public static final String DOWNLOAD_FAIL_MSG = "FTP文件下载失败";
    public static final String DOWNLOAD_SUCCESS_MSG = "FTP文件下载成功";
    public static final String FILE_NOT_FOUND_MSG = "FTP上文件不存在";
    /**
     * These are not final, so they can be reassigned at run time. FTP reads UPDATE_JSON_FILE and
     * USER_PHONE_PREFIX from this group.
     */
    public static String LOGO_NAME = "Logo";
    /**
     * Both directory paths end in "/" because FTP builds file paths by appending names directly to
     * the directory.
     */
    public static String REMOTE_ICCID_DIR = "/home/ftp/app_update/sijixing/iccid/";
    public static String REMOTE_UPDATE_DIR = "/home/ftp/app_update/";
    public static final String UPLOAD_FAIL_MSG = "FTP文件上传失败";
    public static final String UPLOAD_SUCCESS_MSG = "FTP文件上传成功";
    public static final String UPLOADING_MSG = "FTP文件正在上传";
    public static String UPDATE_JSON_FILE = "sijixing_update.json";
    public static String USER_PHONE_PREFIX = "user_phone";
    public static String USER_ICCID_PREFIX = "user_iccid";

    /**
     * Key names for fields of the JSON update descriptor that checkUpdate returns.
     */
    public interface Json_key {
        public static final String Json_key_apkName = "apkName";
        public static final String Json_key_apk_hini = "apk_version_hini";
        public static final String Json_key_logo_bg = "logo_bind_bg";
        public static final String Json_key_logo_car = "logo_car";
        public static final String Json_key_logo_icon = "logo_icon";
        public static final String Json_key_logo_version = "logo_version";
        public static final String Json_key_logo_welcome = "logo_welcome";
        public static final String Json_key_ota_version = "ota_version";
        public static final String Json_key_setting_card_autoFlame = "card_autoFlame";
        public static final String Json_key_setting_card_carBarrellock = "card_carBarrellock";
        public static final String Json_key_setting_card_carFindType = "card_carFindType";
        public static final String Json_key_setting_card_carKeyStarType = "card_carKeyStarType";
        public static final String Json_key_setting_card_carSystemReset = "card_car_sys_reset";
        public static final String Json_key_setting_card_carbtConnect = "card_carbtConnect";
        public static final String Json_key_setting_card_carspeedWarnSwitch = "card_carspeedWarnSwitch";
        public static final String Json_key_setting_card_jsonversion = "card_jsonversion";
        public static final String Json_key_setting_card_startType = "card_startType";
        public static final String Json_key_setting_card_warnType = "card_warnType";
        public static final String Json_key_versionCode = "versionCode";
        public static final String Json_key_versionName = "versionName";
    }
}
