/*
 * Collects the app's log files for a day range into one zip, uploads it to COS with temporary
 * credentials and reports the result back through HttpLogBiz.postLogCallback. uploadLog and
 * uploadLogByFeedBack both end in uploadToCos, which applies a ten-second throttle. It then moves
 * to a new thread that validates inputs, builds a COS client, zips the logs via getSrcPath and
 * compressLogs, and starts a TransferManager upload whose listener posts success or failure. The
 * singleton's only state is the time of the last accepted upload, shared across threads.
 */
package com.tencent.tme.live.framework.log;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.tools.StorageUtil;
import com.tencent.tme.live.framework.tools.TextUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * 日志上传管理类
 */
public class LogUploadManager {
    static String TAG = "LogUploadManager";
    //上传文件的最大文件个数
    private static final int MAX_UPLOAD_FILE_NUM = 20;
    /**
     * Epoch milliseconds of the last upload allowUpload let through; it starts at 0, so the first
     * request passes.
     */
    private volatile long currentUploadTime = 0;
    private volatile static LogUploadManager sInstance = null;

    /**
     * 获取单例
     */
    public static LogUploadManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (sInstance == null) {
            synchronized (LogUploadManager.class) {
                if (sInstance == null) {
                    sInstance = new LogUploadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 用户反馈时触发 日志上报
     */
    public void uploadLogByFeedBack(JSONObject param) {
        // Feedback uploads have their own switch, separate from the server-task switch checked in
        // HttpLogBiz.
        if (!Globals.getGlobalConfigSafe().getTVConfigs().feedbackReportLogSwitch){
            TMELog.d(TAG, "feedbackReportLogSwitch is off");
            return;
        }
        if (param!=null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            Calendar calendar = Calendar.getInstance();
            String end= simpleDateFormat.format(calendar.getTime());
            // 减去一天
            calendar.add(Calendar.DATE, -1);
            // The range is yesterday through today in local time, both as yyyyMMdd, so after
            // conversion the start normally lies 86400 seconds before the end; a null param does
            // nothing.
            String start= simpleDateFormat.format(calendar.getTime());
            uploadLog(param,start, end);
        }

    }
    /**
     * 上传日志到cos
     */
    public void uploadLog(JSONObject param, String logStartTime, String logEndTime) {
        // param is the ticket's data object; missing strings become empty and missing longs become
        // 0, which later fail the region, bucket or credential checks in uploadToCos.
        if (param != null) {
            //日志上报id
            final String report_log_id = param.optString("report_log_id");
            //申请上传的区域
            final String region = param.optString("region");
            //申请的 session_token
            final String token = param.optString("token");
            //接口时间
            final long current_time = param.optLong("current_time");
            //会话无效时间
            final long expired_time = param.optLong("expired_time");
            //临时密钥
            final String secret_key = param.optString("secret_key");
            //临时ID
            final String secret_id = param.optString("secret_id");
            //上传至存储桶
            final String bucket = param.optString("bucket");
            // Each date becomes local midnight in seconds, or -1 when empty or unparsable;
            // uploadToCos rejects -1 and reports it to the server.
            long logStartTimestamp = convertToUnixTimestamp(logStartTime);
            long logEndTimestamp = convertToUnixTimestamp(logEndTime);
            // The ticket's current_time becomes the credentials' start time and expired_time their
            // expiry.
            SessionCredentialBean bean = new SessionCredentialBean(secret_id, secret_key, token, expired_time, current_time);
            uploadToCos(region, bucket, report_log_id, logStartTimestamp,logEndTimestamp,bean);

        }
    }

    /**
     * 将格式为 yyyyMMdd 的日期时间转换为 Unix 时间戳
     *
     */
    private long convertToUnixTimestamp(String dateTimeString) {
        if(TextUtils.isEmpty(dateTimeString)){
            return -1;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = dateFormat.parse(dateTimeString);
            // Dividing by 1000 gives seconds, which the zip helpers multiply back by 1000; the
            // parser is lenient by default, so an out-of-range month such as 13 rolls into the
            // next year instead of failing.
            return date.getTime() / 1000;  // 转换为秒级 Unix 时间戳
        } catch (Exception e) {
            e.printStackTrace();
            return -1;  // 解析失败
        }
    }

    /**
     * 控制日志上传频率
     *
     * @return boolean
     */
    private synchronized boolean allowUpload() {
        long currentTime = System.currentTimeMillis();
        // The comparison is strictly greater than 10000 ms. With the last accepted call at t,
        // calls at t+5000 or exactly t+10000 are refused and leave the stored time unchanged,
        // while t+10001 passes and becomes the new reference.
        boolean timeInterval = currentTime - currentUploadTime > 10 * 1000;
        if (timeInterval) {
            currentUploadTime = currentTime;
        }
        return timeInterval;
    }

    /**
     * 开始上传日志到cos
     */
    private void uploadToCos(final String region, final String bucket, final String reportLogId, final long logStartTime, final long logEndTime, final SessionCredentialBean sessionCredentialBean) {
        // The throttle runs on the caller's thread before any validation, so a request that later
        // fails validation still uses up the ten-second window.
        if (!allowUpload()) {
            TMELog.e(TAG, "uploadToCos failed because allowUpload is false");
            return;
        }
        new Thread(() -> {
            final Context context = Globals.getContext();
            final String openId = Globals.getGameBeanSafe().openid;
            final String gameId = "nfsm";
            // Failures at this check and the next two only log and return; from the region check
            // on, each failure also posts an error callback carrying the report id.
            if (context == null || TextUtils.isEmpty(openId) || TextUtils.isEmpty(gameId)) {
                TMELog.e(TAG, "context or openid or gameId is null");
                return;
            }
            if (sessionCredentialBean == null || !sessionCredentialBean.isValid()) {
                TMELog.e(TAG, "sessionCredentialBean is null or unValid");
                return;
            }
            if(TextUtils.isEmpty(reportLogId)){
                TMELog.e(TAG, "reportLogId is empty");
                return;
            }
            final String reportLogIdSafe = TextUtil.safeStr(reportLogId);
            if (TextUtils.isEmpty(region)){
                TMELog.e(TAG, "region is empty");
                // 回调给服务端上传日志失败
                callbackErrorToServer(reportLogIdSafe,"region is empty");
                return;
            }
            if (TextUtils.isEmpty(bucket)){
                TMELog.e(TAG, "bucket is empty");
                // 回调给服务端上传日志失败
                callbackErrorToServer(reportLogIdSafe,"bucket is empty");
                return ;
            }
            // Rejects -1 from a failed parse, zero, and a start later than the end; equal start
            // and end, a single day, is accepted.
            if (logStartTime<=0 || logEndTime <=0 || logStartTime > logEndTime ){
                TMELog.e(TAG, "startTime or endTime is unValid");
                // 回调给服务端上传日志失败
                callbackErrorToServer(reportLogIdSafe,"startTime or endTime is unValid");
                return ;
            }

            CosXmlSimpleService cosXmlSimpleService = getCosXmlService(context, region, sessionCredentialBean);
            if (cosXmlSimpleService == null) {
                TMELog.e(TAG, "cosXmlSimpleService is null");
                // 回调给服务端上传日志失败
                callbackErrorToServer(reportLogIdSafe, "cosXmlSimpleService is null");
                return;
            }
            TransferConfig transferConfig = new TransferConfig.Builder().build();
            TransferManager transferManager = new TransferManager(cosXmlSimpleService, transferConfig);
            // The name combines openId with the current second, and the key becomes
            // user_log/nfsm/<today as yyyyMMdd>/<name>, so the date in the key is the upload day,
            // not the log range.
            String fileName = getFileZipName(openId);
            String cosPath = getCosPath(gameId, fileName);
            String srcPath = getSrcPath(context, fileName,logStartTime, logEndTime);
            // A null path means no zip was produced, for example when no log path is available or
            // no log file falls in the range; the server is told the zip is empty.
            if (TextUtils.isEmpty(srcPath)) {
                TMELog.e(TAG, "log srcPath is null");
                // 回调给服务端上传日志失败
                callbackErrorToServer(reportLogIdSafe,"log zip is empty");
                return;
            }
            COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucket, cosPath, srcPath, null);
            cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    // Only a COSXMLUploadTaskResult carries the eTag; the success callback sends
                    // it with the object's access URL and an empty message.
                    if (result != null && result instanceof COSXMLUploadTask.COSXMLUploadTaskResult) {
                        String eTag = ((COSXMLUploadTask.COSXMLUploadTaskResult) result).eTag;
                        String location = result.accessUrl;
                        //回调给服务端上传日志成功
                        HttpLogBiz.postLogCallback(reportLogIdSafe, eTag, "", location);
                        TMELog.d(TAG, "log uploadSuccess eTag:" + eTag + ",url:" + location);
                    } else {
                        callbackErrorToServer(reportLogIdSafe, "uploadSuccess but result is unValid");
                        TMELog.d(TAG, "log uploadSuccess but result is unValid");
                    }
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException e, CosXmlServiceException e1) {
                    TMELog.d(TAG, "log uploadFailed ======");
                    // The client exception, checked first, contributes its error code and message,
                    // and a service exception only its message; if both are null the server
                    // receives an empty message.
                    String errorMessage = "";
                    if (e != null) {
                        errorMessage = String.format("[code]%s,[msg]%s", e.errorCode, e.getMessage());
                        e.printStackTrace();
                    } else if (e1 != null) {
                        errorMessage = String.format("[msg]%s", e1.getMessage());
                        e1.printStackTrace();
                    }
                    callbackErrorToServer(reportLogIdSafe, errorMessage);
                }
            });
            cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
                @Override
                public void onStateChanged(TransferState transferState) {
                }
            });

        }).start();
    }

    /**
     * 回调上传失败给服务端
     */
    final void callbackErrorToServer(String reportLogId, String msg){
        // Failure callbacks send the message with empty e_tag and location; success callbacks fill
        // those two and leave the message empty.
        HttpLogBiz.postLogCallback(reportLogId, "", msg, "");
    }

    /**
     * Builds an HTTPS client for the region whose provider serves the ticket credentials; a null
     * context or bean gives null, which the caller reports to the server.
     */
    private CosXmlSimpleService getCosXmlService(Context context, String region, SessionCredentialBean sessionCredentialBean) {
        if (context == null || sessionCredentialBean == null) {
            TMELog.e(TAG, "sessionCredentialBean is null");
            return null;
        }
        SessionCredentialProvider provider = new SessionCredentialProvider(sessionCredentialBean);
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)//设置区域
                .isHttps(true)
                .builder();
        return new CosXmlSimpleService(context, serviceConfig, provider);
    }

    private String getCosPath(String gameId, String fileName) {
        //user_log/{gameId}/{yyyyMMdd}/{openId}_{timestamp}_android.zip
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return String.format("user_log/%s/%s/%s", gameId, date,fileName);
    }

    /**
     * Zips logs from the plugin log directory into the log zip directory, creating that directory
     * first; the result is the zip path only if a file exists there afterward, otherwise null.
     */
    private String getSrcPath(Context context, String fileName, long startTimestamp, long endTimestamp) {
        String logPath = StorageUtil.getPluginLogPath(context);
        String parentPath = StorageUtil.getLogZipPath(context);
        String fullPath = String.format("%s/%s", parentPath, fileName);
        File file = new File(parentPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (logPath != null) {
            compressLogs(startTimestamp, endTimestamp, logPath, fullPath);
        }

        if (FileUtils.isFileExist(fullPath)) {
            return fullPath;
        }
        return null;
    }

    private String getFileZipName(String openId) {
        // Seconds since the epoch, not milliseconds, so two names made within the same second
        // would be identical.
        long time = System.currentTimeMillis()/ 1000;
        return String.format("%s_%s_android.zip", openId, time);
    }

    /**
     * Removes the .zip files already in the target directory, opens the new zip, adds the actively
     * written log if its modification day lies in the range, then adds dated log files newest day
     * first up to the remaining cap. Days are compared as yyyy-MM-dd strings in local time.
     */
    private void compressLogs(long startTime, long endTime, String logDirPath, String zipFilePath) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            File logDir = new File(logDirPath);
            // A missing or non-directory log folder ends the work here, before old zips are
            // deleted or a new zip is created.
            if (!logDir.exists() || !logDir.isDirectory()) {
                System.err.println("The specified log directory does not exist or is not a directory: " + logDirPath);
                return;
            }

            File zipFile = new File(zipFilePath);
            File zipDir = zipFile.getParentFile();
            if (zipDir.exists() && zipDir.isDirectory()) {
                // Every .zip in the directory is deleted, not only one with this name, so earlier
                // archives do not pile up.
                File[] existingZipFiles = zipDir.listFiles((dir, name) -> name.endsWith(".zip"));
                if (existingZipFiles != null) {
                    for (File existingZipFile : existingZipFiles) {
                        existingZipFile.delete();
                    }
                }
            }

            FileOutputStream fos = new FileOutputStream(zipFilePath);
            ZipOutputStream zos = new ZipOutputStream(fos);

            boolean isCurrentEditLogFileAdded = zipCurrentEditLogFile(logDir, zos, dateFormat, startTime, endTime);

            // The cap is 20 files; when the active log was added it takes one slot, leaving 19 for
            // dated files.
            int maxFiles = MAX_UPLOAD_FILE_NUM;
            if (isCurrentEditLogFileAdded) {
                maxFiles--;
            }

            boolean isDateLogFileAdded = zipDateLogFile(logDir, zos, dateFormat, startTime, endTime, maxFiles);

            if (!isCurrentEditLogFileAdded && !isDateLogFileAdded) {
                zipFile.delete();
            }

            zos.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean zipCurrentEditLogFile(File logDir, ZipOutputStream zos, SimpleDateFormat dateFormat, long startTime, long endTime) {
        File currentEditLogFile = new File(logDir, "tmesLive");
        long lastModified = currentEditLogFile.lastModified();
        String lastModifiedDateStr = dateFormat.format(new Date(lastModified));

        Date startDate = new Date(startTime * 1000);
        Date endDate = new Date(endTime * 1000);
        String startDateStr = dateFormat.format(startDate);
        String endDateStr = dateFormat.format(endDate);

        // The file named tmesLive counts only if it exists and its last-modified day lies between
        // the start and end days inclusive; fixed-width zero-padded dates make string comparison
        // follow date order.
        if (currentEditLogFile.exists() && lastModifiedDateStr.compareTo(startDateStr) >= 0 && lastModifiedDateStr.compareTo(endDateStr) <= 0) {
            addToZipFile(currentEditLogFile, zos);
            return true;
        }
        return false;
    }

    private boolean zipDateLogFile(File logDir, ZipOutputStream zos, SimpleDateFormat dateFormat, long startTime, long endTime, int maxFiles) {
        List<Date> dateList = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime * 1000);
        Date endDate = calendar.getTime();
        calendar.setTimeInMillis(startTime * 1000);

        // One entry per calendar day from the start instant through the end, inclusive; a start
        // and end one day apart, as uploadLogByFeedBack sends, yield two dates.
        while (!calendar.getTime().after(endDate)) {
            dateList.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }

        // Sorting newest first makes the file cap drop the oldest days when too many files match.
        Collections.sort(dateList, (date1, date2) -> date2.compareTo(date1));

        int fileCount = 0;
        for (Date date : dateList) {
            if (fileCount >= maxFiles) {
                break;
            }

            String targetDateStr = dateFormat.format(date);
            // Matches names ending in an underscore, the day as yyyy-MM-dd and .log, optionally
            // followed by a dot and digits, so numbered parts of a day's log are picked up too.
            String regex = ".*_" + targetDateStr + "\\.log(\\.[0-9]+)?$";

            File[] logFiles = logDir.listFiles((dir, name) -> name.matches(regex));
            if (logFiles != null) {
                for (File logFile : logFiles) {
                    // The cap is also checked per file, so one day with many parts can fill every
                    // remaining slot; order within a day follows listFiles, which is unsorted.
                    if (fileCount >= maxFiles) {
                        break;
                    }
                    addToZipFile(logFile, zos);
                    fileCount++;
                }
            }
        }

        return fileCount > 0;
    }

    private void addToZipFile(File file, ZipOutputStream zos) {
        try (FileInputStream fis = new FileInputStream(file)) {
            // Entries use only the file's base name, so the archive is flat; an IOException on one
            // file is caught here and the rest are still added.
            ZipEntry zipEntry = new ZipEntry(file.getName());
            zos.putNextEntry(zipEntry);

            byte[] bytes = new byte[1024];
            int length;
            // read returns -1 only at end of file; a zero-length read writes nothing and the loop
            // continues.
            while ((length = fis.read(bytes)) >= 0) {
                zos.write(bytes, 0, length);
            }

            zos.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
