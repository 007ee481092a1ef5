/*
 * Wraps an Apache Commons Net FTPClient to do several remote jobs: upload files and directory
 * trees, download files with resumable progress, delete a remote file, read a JSON update
 * descriptor, list .apk names, and look up or append a phone record in remote text files. Each
 * public operation starts with connect(), which logs in and sets up passive binary transfers. Most
 * operations end with disconnect(), which nulls the client so the next connect() builds a fresh
 * one. Results go back as a JSONObject, a list or null, or through three listener interfaces
 * carrying FTPContants codes and messages.
 */
package com.jaltato.sijixing.ftp;

import android.content.Context;
import android.text.TextUtils;

import com.jaltato.sijixing.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;
import org.json.JSONObject;

public class FTP {
    private static final String TAG = "FTP";
    /**
     * Host, port and credentials read by connect(); the constructors and updateServerConfig always
     * reset the port to 21.
     */
    private String serverHost = "203.0.113.10";
    private int serverPort = 21;
    private String username = "";
    private String password = "";
    private LinkedList<File> fileList = new LinkedList<>();
    /**
     * Number of entries in downloadFile's remote listing; reset to zero at the start of each
     * download.
     */
    private int fileCount = 0;
    /**
     * Shared by every operation and set to null by disconnect(), so any method that touches it
     * directly needs a prior connect() on the same instance.
     */
    private FTPClient ftpClient;

    public FTP() {
        serverHost = "203.0.113.10";
        serverPort = 21;
        username = "guest";
        password = "YOUR_FTP_PASSWORD";
        ftpClient = new FTPClient();
    }

    public FTP(String host, String username, String password) {
        serverHost = host;
        serverPort = 21;
        this.username = username;
        this.password = password;
        ftpClient = new FTPClient();
    }

    /**
     * Uses UTF-8 commands and 180 s connect and default timeouts, then logs in. Only when both the
     * greeting and the login reply are 2xx does it configure the session. Otherwise it drops the
     * socket and throws an IOException carrying the failing reply code.
     */
    public void connect() throws IOException {
        if (ftpClient == null) {
            ftpClient = new FTPClient();
        }
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.setDefaultTimeout(180000);
        ftpClient.setConnectTimeout(180000);
        ftpClient.connect(serverHost, serverPort);
        int repCode = ftpClient.getReplyCode();
        if (FTPReply.isPositiveCompletion(repCode)) {
            ftpClient.login(username, password);
            int loginRepCode = ftpClient.getReplyCode();
            if (FTPReply.isPositiveCompletion(loginRepCode)) {
                // The parser config takes the first word of the SYST reply, e.g. "UNIX Type: L8"
                // gives "UNIX", so listFiles parses listings in that server's format.
                FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
                conf.setServerLanguageCode("zh");
                ftpClient.configure(conf);
                ftpClient.enterLocalPassiveMode();
                ftpClient.setSoTimeout(30000);
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                return;
            }
            ftpClient.disconnect();
            throw new IOException("connect fail: " + loginRepCode);
        }
        ftpClient.disconnect();
        throw new IOException("connect fail: " + repCode);
    }

    /**
     * Logs out before closing the socket; a second call does nothing because the client is already
     * null.
     */
    public void disconnect() throws IOException {
        if (ftpClient != null) {
            ftpClient.logout();
            ftpClient.disconnect();
            ftpClient = null;
        }
    }

    /**
     * Only changes the stored settings, which take effect at the next connect().
     */
    public void updateServerConfig(String host, String username, String password) {
        serverHost = host;
        serverPort = 21;
        this.username = username;
        this.password = password;
    }

    /**
     * Connects through createRemoteDir, stores the file into remoteDir and reports success or
     * failure with progress 0, then closes. If connecting throws, the exception propagates and the
     * listener is not called.
     */
    public void uploadFileWithProgress(File localFile, String remoteDir, final UploadProgressListener listener) throws IOException {
        createRemoteDir(remoteDir);
        if (uploadFile(localFile, remoteDir)) {
            listener.onUploadProgress(FTPContants.UPLOAD_SUCCESS_MSG, 0, localFile);
        } else {
            listener.onUploadProgress(FTPContants.UPLOAD_FAIL_MSG, 0, localFile);
        }
        close();
    }

    /**
     * Needs an open connection; the file is stored under its local name in the current directory.
     * The finally closes the local stream even when storeFile throws, and storeFile returns false
     * when the server rejects the transfer.
     */
    private boolean uploadFile(File localFile, String remoteDir) throws IOException {
        ftpClient.changeWorkingDirectory(remoteDir);
        InputStream inputStream = new FileInputStream(localFile);
        try {
            ftpClient.enterLocalPassiveMode();
            return ftpClient.storeFile(localFile.getName(), inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Connects, changes into remoteDir and asks the server to create it. The results of both calls
     * are ignored, so an existing directory is not an error. An IOException is printed and
     * rethrown.
     */
    private void createRemoteDir(String remoteDir) throws IOException {
        try {
            connect();
            ftpClient.changeWorkingDirectory(remoteDir);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftpClient.makeDirectory(remoteDir);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void close() throws IOException {
        disconnect();
    }

    private void collectFiles(File[] files) {
        this.fileList.clear();
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file.listFiles());
            } else {
                this.fileList.add(file);
            }
        }
    }

    /**
     * Mirrors localDir under remoteDirPath: regular files are stored into remoteDirPath on the
     * current connection, and each subdirectory recurses into remoteDirPath + "/" + its name. A
     * missing localDir does nothing.
     */
    public void uploadDirectory(File localDir, String remoteDirPath) throws IOException {
        if (localDir.exists()) {
            createRemoteDir(remoteDirPath);
            ftpClient.enterLocalPassiveMode();
            for (File file : localDir.listFiles()) {
                if (file.isDirectory()) {
                    // The subdirectory's upload opens and closes its own connection.
                    close();
                    uploadDirectory(file, remoteDirPath + "/" + file.getName());
                    // Reconnects after the recursive call closed the connection, so the remaining
                    // files in this loop have a live client.
                    connect();
                } else {
                    uploadFile(file, remoteDirPath);
                }
            }
            close();
        }
    }

    /**
     * Lists remotePath and downloads each regular file into localDir, or only the file named
     * fileName, stopping after it. It reports CODE_CONNECTED or CODE_CONNECT_FAILED, then
     * CODE_FILE_NOT_FOUND for an empty listing, per-file events, and finally CODE_DISCONNECTED. A
     * connect failure is reported, not thrown.
     */
    public void downloadFile(String remotePath, String fileName, String localDir, String rename, final DownLoadProgressListener listener) throws Exception {
        LogUtils.o(TAG, "--downloadFile--serverPath = " + remotePath + ",ftpfile = " + fileName + ",localPath = " + localDir);
        this.fileCount = 0;
        try {
            connect();
            listener.onDownLoadProgress(FTPContants.CODE_CONNECTED, FTPContants.CONNECT_OK_MSG, 0, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDownLoadProgress(FTPContants.CODE_CONNECT_FAILED, FTPContants.CONNECT_FAIL_MSG, 0, null);
            return;
        }
        ftpClient.changeWorkingDirectory(remotePath);
        FTPFile[] ftpFiles = ftpClient.listFiles(remotePath);
        this.fileCount = ftpFiles.length;
        if (this.fileCount == 0) {
            disconnect();
            listener.onDownLoadProgress(FTPContants.CODE_FILE_NOT_FOUND, FTPContants.FILE_NOT_FOUND_MSG, 0, null);
            return;
        }
        File localDirFile = new File(localDir);
        if (!localDirFile.exists()) {
            localDirFile.mkdirs();
            LogUtils.o(TAG, "mkFile ---->" + localDirFile.getAbsolutePath());
        }
        for (FTPFile file : ftpFiles) {
            if (file.isDirectory()) {
                continue;
            } else {
                String target;
                // Without rename, each file keeps its server name and is skipped when that name
                // resolves outside localDir, e.g. "../x". With rename, every downloaded file
                // targets the same path.
                if (rename == null) {
                    target = localDir + "/" + file.getName();
                    if (!isInsideDir(localDirFile, new File(target))) {
                        continue;
                    }
                } else {
                    target = localDir + "/" + rename;
                }
                // remotePath is joined to the name with no separator, so it needs a trailing
                // slash, e.g. "/dir/" + "a.bin" gives "/dir/a.bin".
                String ftpString = remotePath + file.getName();
                if (fileName != null) {
                    if (file.getName().equals(fileName)) {
                        downloadSingleFile(ftpString, file, target, listener);
                        break;
                    }
                } else {
                    downloadSingleFile(ftpString, file, target, listener);
                }
            }
        }
        disconnect();
        listener.onDownLoadProgress(FTPContants.CODE_DISCONNECTED, FTPContants.DISCONNECT_MSG, 0, null);
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The appended separator
     * keeps "/data/app2/x" from matching the base "/data/app", and the directory itself does not
     * count as inside.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Reports each stage only as a message: the connect result, not-found when listFiles(fileName)
     * is empty, the delete result, then the disconnect. A connect failure returns after its
     * message without throwing.
     */
    public void deleteRemoteFile(String fileName, final DeleteFileProgressListener listener) throws Exception {
        try {
            connect();
            listener.onDeleteProgress(FTPContants.CONNECT_OK_MSG);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDeleteProgress(FTPContants.CONNECT_FAIL_MSG);
            return;
        }
        FTPFile[] ftpFiles = ftpClient.listFiles(fileName);
        if (ftpFiles.length == 0) {
            disconnect();
            listener.onDeleteProgress(FTPContants.FILE_NOT_FOUND_MSG);
            return;
        }
        if (ftpClient.deleteFile(fileName)) {
            listener.onDeleteProgress(FTPContants.DELETE_SUCCESS_MSG);
        } else {
            listener.onDeleteProgress(FTPContants.DELETE_FAIL_MSG);
        }
        disconnect();
        listener.onDeleteProgress(FTPContants.DISCONNECT_MSG);
    }

    /**
     * Fetches remoteDir + UPDATE_JSON_FILE, so remoteDir needs a trailing slash, and parses its
     * lines, joined with no separator, as one JSONObject. A missing file, bad JSON or any
     * exception returns null.
     */
    public JSONObject checkUpdate(String remoteDir, Context context) {
        try {
            connect();
            try {
                ftpClient.changeWorkingDirectory(remoteDir);
                String pathString = remoteDir + FTPContants.UPDATE_JSON_FILE;
                InputStream in = ftpClient.retrieveFileStream(pathString);
                LogUtils.o(TAG, "---updatechek--pathString-" + pathString + ",ftpClient.getReplyCode() = " + ftpClient.getReplyCode());
                // A null stream means the retrieval was refused; reply 550 also counts as a
                // missing file.
                if (in == null || ftpClient.getReplyCode() == FTPReply.FILE_UNAVAILABLE) {
                    return null;
                }
                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
                in.close();
                isr.close();
                reader.close();
                // Reads the transfer's final reply after the stream is closed; the client cannot
                // issue another command until this is done.
                ftpClient.completePendingCommand();
                try {
                    return new JSONObject(builder.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.i(TAG, "---updatechek--JSONException-" + e.getMessage() + "******" + builder);
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG, "---updatechek---" + e.getMessage());
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.o(TAG, "---updatechek---" + e.getMessage());
            return null;
        }
    }

    /**
     * Checks each file in remoteDir whose name starts with USER_PHONE_PREFIX, in listing order,
     * through findUpdateEntry. A type 0 or 1 entry is returned at once. A type 2 entry from a file
     * not ending in "ios.ini" is returned only after updateUserPhone records the phone on that
     * free line. When nothing fits, the result is null.
     */
    public JSONObject checkUserPhoneUpdate(String remoteDir, String phone) {
        try {
            connect();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i(TAG, "---updatechekUserPhone---" + e.getMessage());
            return null;
        }
        try {
            ftpClient.changeWorkingDirectory(remoteDir);
            FTPFile[] files = ftpClient.listFiles(remoteDir);
            if (files.length == 0) {
                disconnect();
                return null;
            }
            int i = 0;
            while (i < files.length) {
                if (files[i].getName().startsWith(FTPContants.USER_PHONE_PREFIX)) {
                    JSONObject entry = findUpdateEntry(remoteDir, files[i].getName(), phone, 0);
                    if (entry != null) {
                        if (entry.getInt("type") == 0 || entry.getInt("type") == 1) {
                            disconnect();
                            return entry;
                        }
                        if (entry.getInt("type") == 2 && !files[i].getName().endsWith("ios.ini")) {
                            String pathString = entry.optString(phone, null);
                            if (!TextUtils.isEmpty(pathString) && pathString.length() > 5) {
                                // f_size is the byte offset just past the free line's text, so ":"
                                // + phone is written starting there, e.g. a first line "AB12345"
                                // gives offset 7.
                                if (updateUserPhone(phone, remoteDir, files[i].getName(), entry.optInt("f_size", 0), pathString)) {
                                    disconnect();
                                    return entry;
                                }
                            }
                        }
                    }
                }
                i++;
            }
            // no file gave a usable entry
            disconnect();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "---updatechekUserPhone---" + e.getMessage());
            return null;
        }
    }

    /**
     * Streams remoteDir + fileName line by line and stops at the first line that decides the
     * result. "user_work:0" gives type 0, mapping phone to itself. With searchIccid 1,
     * "user_work:100" ends the search with null. With searchIccid 0, a "key:value" line whose
     * sides both exceed five characters and whose value equals phone gives type 1, mapping phone
     * to the key. A line with no colon and more than five characters gives type 2 plus f_size. Any
     * error returns null.
     */
    public JSONObject findUpdateEntry(String remoteDir, String fileName, String phone, int searchIccid) {
        try {
            ftpClient.changeWorkingDirectory(remoteDir);
            String pathString = remoteDir + fileName;
            InputStream in = ftpClient.retrieveFileStream(pathString);
            LogUtils.o(TAG, "---updatechekUserPhoneSing--pathString-" + pathString + ",ftpClient.getReplyCode() = " + ftpClient.getReplyCode());
            if (in == null || ftpClient.getReplyCode() == FTPReply.FILE_UNAVAILABLE) {
                return null;
            }
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isr);
            int read = 0;
            JSONObject entry = null;
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                String trimmed = line.trim();
                // running byte count of the file, lines separated by two bytes
                read += read == 0 ? line.getBytes().length : line.getBytes().length + 2;
                LogUtils.o(TAG, "---updatechekUserPhoneSing--read:" + trimmed);
                try {
                    String[] parts = trimmed.split(":");
                    LogUtils.o(TAG, "---updatechekUserPhoneSing--read_split:" + parts.length + "," + parts[0]);
                    if (parts.length == 2 && parts[0].equalsIgnoreCase("user_work")) {
                        if (parts[1].equalsIgnoreCase("0")) {
                            entry = new JSONObject();
                            entry.put("type", 0);
                            entry.put(phone, phone);
                            break;
                        }
                        if (parts[1].equalsIgnoreCase("100") && searchIccid == 1) {
                            break;
                        }
                    } else if (parts.length == 2 && parts[0].length() > 5 && parts[1].length() > 5) {
                        if (searchIccid == 0 && parts[1].equalsIgnoreCase(phone)) {
                            entry = new JSONObject();
                            entry.put("type", 1);
                            entry.put(phone, parts[0]);
                            break;
                        }
                    } else if (parts.length < 2 && parts[0].length() > 5 && (searchIccid == 1 || searchIccid == 0)) {
                        entry = new JSONObject();
                        entry.put("type", 2);
                        entry.put(phone, parts[0]);
                        // Removes this line's whitespace from the count so f_size ends right after
                        // the text. E.g. with lines "ABCDEF" and "GHIJKL  " ending in CRLF, the
                        // count is 6 + 10 = 16, minus 2 gives 14, just past "GHIJKL".
                        read -= line.getBytes().length - trimmed.getBytes().length;
                        entry.put("f_size", read);
                        break;
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i(TAG, "---updatechekUserPhoneSing--JSONException-" + e.getMessage() + "******--" + line);
                }
            }
            in.close();
            isr.close();
            reader.close();
            ftpClient.completePendingCommand();
            LogUtils.o(TAG, "---updatechekUserPhoneSing--myjsonObject-" + (entry == null ? "myjsonObject is null null" : entry.toString()));
            return entry;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "---updatechekUserPhoneSing---" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the names ending in ".apk" in remoteDir. It gives null when connecting fails or the
     * listing is empty, an empty list when nothing matches, and the names collected so far if a
     * later call throws.
     */
    public ArrayList<String> listApkFiles(final String remoteDir) {
        ArrayList<String> apks = null;
        try {
            connect();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        try {
            ftpClient.changeWorkingDirectory(remoteDir);
            FTPFile[] files = ftpClient.listFiles(remoteDir);
            if (files.length <= 0) {
                disconnect();
                return null;
            }
            apks = new ArrayList<>();
            for (FTPFile file : files) {
                String fileName = file.getName();
                if (fileName.endsWith(".apk")) {
                    apks.add(fileName);
                }
            }
            disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apks;
    }

    /**
     * Restarts a store at localFileSize, when positive, and writes ":" + phone, then returns the
     * server's completion result. Any exception, including a null stream from a refused store,
     * yields false.
     */
    private boolean updateUserPhone(String phone, String remotePath, String fileName, int localFileSize, String selectIccid) {
        boolean appended;
        try {
            LogUtils.o(TAG, "---updateUserphone---" + phone + "," + remotePath + "," + fileName + "," + localFileSize + "," + selectIccid);
            ftpClient.changeWorkingDirectory(remotePath);
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            if (localFileSize > 0) {
                ftpClient.setRestartOffset(localFileSize);
            }
            String remote = remotePath + fileName;
            OutputStream out = ftpClient.storeFileStream(remote);
            out.write((":" + phone).getBytes());
            out.flush();
            out.close();
            appended = ftpClient.completePendingCommand();
        } catch (Exception e) {
            appended = false;
            LogUtils.i(TAG, "---updateUserphone---erorr--" + e.getMessage());
        }
        return appended;
    }

    /**
     * Resumes into localPath: an existing file's length becomes the restart offset, and the stream
     * appends to it. Progress is downloaded / (remoteSize / 100), reported only when that integer
     * changes. E.g. a 1,000,000-byte file gives a step of 10,000, so 250,000 bytes reports 25.
     * Files under 100 bytes give step 0 and no progress events.
     */
    private void downloadSingleFile(String serverPath, FTPFile ftpfile, String localPath, final DownLoadProgressListener listener) throws Exception {
        int progress;
        LogUtils.o(TAG, "---downloadSingleFile---serverPath = " + serverPath + ",ftpfile = " + ftpfile.getName() + ",localPath = " + localPath);
        long remoteFileSize = ftpfile.getSize();
        File localFile = new File(localPath);
        long localFileSize = 0;
        if (localFile.exists()) {
            localFileSize = localFile.length();
        } else {
            localFile.createNewFile();
        }
        OutputStream out = new FileOutputStream(localFile, true);
        ftpClient.setRestartOffset(localFileSize);
        InputStream in = ftpClient.retrieveFileStream(serverPath);
        long step = remoteFileSize / 100;
        byte[] bytes = new byte[4096];
        long downloaded = localFileSize;
        int lastProgress = -1;
        while (true) {
            int c = in.read(bytes);
            if (c == -1) {
                break;
            }
            out.write(bytes, 0, c);
            downloaded += c;
            if (step > 0 && lastProgress != (progress = (int) (downloaded / step))) {
                listener.onDownLoadProgress(FTPContants.CODE_DOWNLOADING, FTPContants.DOWNLOADING_MSG, progress, localFile);
                lastProgress = progress;
            }
        }
        out.flush();
        out.close();
        in.close();
        // Reads the final transfer reply after both streams are closed; a false result is reported
        // as CODE_DOWNLOAD_FAIL.
        if (ftpClient.completePendingCommand()) {
            listener.onDownLoadProgress(FTPContants.CODE_DOWNLOAD_SUCCESS, FTPContants.DOWNLOAD_SUCCESS_MSG, 0, new File(localPath));
        } else {
            listener.onDownLoadProgress(FTPContants.CODE_DOWNLOAD_FAIL, FTPContants.DOWNLOAD_FAIL_MSG, 0, null);
        }
    }

    /**
     * Receives only status message strings from deleteRemoteFile.
     */
    public interface DeleteFileProgressListener {
        void onDeleteProgress(String message);
    }

    /**
     * code is one of the CODE_ constants. progress carries a value only with CODE_DOWNLOADING and
     * is 0 otherwise. file is the local file for downloading and success events and null
     * otherwise.
     */
    public interface DownLoadProgressListener {
        void onDownLoadProgress(int code, String message, long progress, File file);
    }

    /**
     * progress is 0 in both calls made by uploadFileWithProgress.
     */
    public interface UploadProgressListener {
        void onUploadProgress(String message, long progress, File file);
    }
}
