/*
 * Records touch data lines into a per-session text file, then zips that file and uploads it
 * through a native call. Failed uploads are kept in a list in preferences so they can be resent
 * later. init opens the file and sets the server, size and timeout settings, and appendTouchData
 * buffers lines in memory until a threshold is passed. resume and finalizeSession write RESUME,
 * PAUSE or END markers; finalizeSession also adds a log snapshot and then zips and uploads the
 * file. The public entry points post their work to TaskRunner, where the static buffer, stream and
 * path are shared, and each upload result goes through reportUpload.
 */
package app.precise;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import report.ReportFactory;
import report.ReportType;

/**
 * Holds only static state and methods, so one session file and one line buffer are shared across
 * the process.
 */
public abstract class CachedTouchFileUpload
{
  /**
   * Lines waiting to be written; they are appended and drained inside TaskRunner tasks and cleared
   * after every flush to the stream.
   */
  private static final StringBuilder buffer = new StringBuilder();
  private static long devKey;
  private static FileOutputStream outputStream = null;
  /**
   * Set directly by init on the caller's thread and reset to 0 by release inside a task; it is
   * passed to the native upload and into the report.
   */
  private static volatile int port = 0;
  private static long origTime;
  /**
   * Buffer length in characters, not bytes, above which appendTouchData flushes; init replaces the
   * default with the configured kilobytes times 1024, e.g. 8 becomes 8192.
   */
  private static int flushThreshold = 4096;
  /**
   * Byte limit handed to the native upload; the default is 200 MiB, and init recomputes it from
   * the configured kilobytes.
   */
  private static int maxFileSize = 200 * 1024 * 1024;

  /**
   * Native upload timeout in milliseconds; 180000 is three minutes, and init recomputes it as
   * configured seconds times 1000.
   */
  private static int timeoutMills = 180000;

  private static String ip = "";
  /**
   * Path of the raw session file; the zip for each upload is built beside it from this path.
   */
  private static String filePath = "";
  private static String pvpId = "";
  /**
   * Runs the flush, snapshot and upload directly on the calling thread; the public methods reach
   * it only through posted tasks.
   */
  static void finalizeSession(boolean paramBoolean)
  {
    closeSessionAndUpload(paramBoolean);
  }

  /**
   * Zips the raw file to a timestamped name, copies the zip to external storage when allowed, and
   * uploads it. Early returns give -80001 for an empty path, -80002 for a missing raw file and
   * -80003 for a zip failure; only -80001 has an empty file path, so reportUpload does not report
   * it.
   */
  private static UploadResult zipAndUpload(boolean paramBoolean, String paramString) {
    if (TextUtils.isEmpty(paramString)) {
      TouchLog.debug("CachedTouchFileUpload zipAndUpload file failed for path is empty");
      return new UploadResult(-80001, false, "", pvpId);
    }

    // The name is built before the existence check so the -80002 result can still name the
    // intended zip.
    String str1 = buildZipName(paramString, paramBoolean);

    if (!FileUtils.exists(paramString)) {
      TouchLog.debug("CachedTouchFileUpload zipAndUpload file failed for rawInput not exist:" + paramString);

      return new UploadResult(-80002, false, str1, pvpId);
    }

    if (!FileUtils.zip(paramString, str1)) {
      TouchLog.debug("CachedTouchFileUpload zipAndUpload file:" + str1 + " failed for zip error");

      return new UploadResult(-80003, false, str1, pvpId);
    }

    // The raw file is left in place and keeps receiving appends, so a later zip contains
    // everything written to it so far.
    moveToCache(str1);

    return uploadFile(paramBoolean, str1, false);
  }

  /**
   * Prunes old files in both the zip directory and the external cache directory, passing the
   * current time and an age limit of 7, and then copies the zip when the mode allows it.
   */
  private static void moveToCache(String paramString)
  {
    File localFile1 = new File(paramString);
    FileUtils.deleteOldFiles(localFile1.getParent(), System.currentTimeMillis(), 7L);

    String str = getCachePath(paramString);
    if (TextUtils.isEmpty(str)) {
      return;
    }

    File localFile2 = new File(str);
    // This pruning runs in every switch mode; only the copy below depends on the mode.
    FileUtils.deleteOldFiles(localFile2.getParent(), System.currentTimeMillis(), 7L);

    // only switch modes 1 and 3 keep a copy on external storage
    if ((UploadConfig.getUploadSwitch() != 1) && (UploadConfig.getUploadSwitch() != 3)) {
      return;
    }

    FileUtils.copyFile(localFile1, localFile2);
  }

  /**
   * Maps a file to the same file name under the external-storage base directory. It returns an
   * empty string when the path is empty or storage permission is missing, and callers treat that
   * as having no cache.
   */
  private static String getCachePath(String paramString) {
    if (TextUtils.isEmpty(paramString)) {
      return "";
    }

    if (!com.melvatia.sdk.base.utils.PermissionUtils.hasStoragePermission(AppContext.getContext())) {
      return "";
    }

    return getBaseDir(AppContext.getContext(), true) + FileUtils.getFileName(paramString);
  }

  /**
   * Supplies status bit 0 in reportUpload; it returns false whenever getCachePath yields no path.
   */
  private static boolean isCachedFileExists(String paramString) {
    String str = getCachePath(paramString);
    if (TextUtils.isEmpty(str))
    {
      return false;
    }

    return new File(str).exists();
  }

  /**
   * Writes a marker line such as ============PAUSE : <time>============ using the current time
   * from formatTime.
   */
  private static void writeSeparator(FileOutputStream paramFileOutputStream, String paramString)
  {
    writeToStream(paramFileOutputStream, "============" + paramString + " : " + formatTime(System.currentTimeMillis()) + "============\n");
  }
  private static void closeSessionAndUpload(final boolean paramBoolean) {
    // No stream means init never opened one or release already closed it, so there is no file to
    // finish.
    if (outputStream == null) {
      return;
    }

    // Pending lines are written first so they come before the snapshot and the closing marker.
    writeToStream(outputStream, buffer.toString());
    buffer.setLength(0);

    // A pause takes a log snapshot of the last five minutes (300000 ms). An end starts it at the
    // session start time, and a zero start time falls back to thirty minutes (1800000 ms) before
    // now.
    long l = paramBoolean ? System.currentTimeMillis() - 300000L : SessionConfig.startTime;
    if (l == 0L) {
      l = System.currentTimeMillis() - 1800000L;
      TouchLog.debug("CachedTouchFileUpload mills is 0, then set to half hour ago");
    }

    String str1 = LogSnapshot.capture(AppContext.getContext(), l);
    writeToStream(outputStream, str1);

    String str2 = paramBoolean ? "PAUSE" : "END";
    writeSeparator(outputStream, str2);

    UploadResult localUploadResult = uploadAndReport(paramBoolean, filePath);

    // A failed upload schedules one resend 60000 ms later. The file is chosen when that task runs,
    // as the newest entry in the failed list, which may be the file just recorded by reportUpload.
    if (localUploadResult.errCode != 0) {
      TaskRunner.postDelayed(new Runnable()
      {
        public void run() {
          String str = CachedTouchFileUpload.getLatestFailedFile();
          TouchLog.info("CachedTouchFileUpload resend [AfterOneMinute] failedCount:" + CachedTouchFileUpload.countFailedFiles() + ",  latest file:" + str);

          CachedTouchFileUpload.resendFile(paramBoolean, str);
        }
      }
      , 60000);
    }

    // The oldest listed failure is resent right away unless it is the file just attempted, so each
    // session close also works on one backlog entry.
    String str3 = getOldestFailedFile();
    if ((!TextUtils.isEmpty(str3)) && (!str3.equals(localUploadResult.filePath))) {
      TouchLog.info("CachedTouchFileUpload resend [Immediately], failedCount:" + countFailedFiles() + ",  oldest file:" + str3);
      resendFile(paramBoolean, str3);
    }
  }

  private static UploadResult uploadAndReport(boolean paramBoolean, String paramString) {
    UploadResult localUploadResult = zipAndUpload(paramBoolean, paramString);
    reportUpload(localUploadResult);
    return localUploadResult;
  }

  /**
   * Uploads a zip through the native layer with up to two attempts. paramBoolean1 is the pause
   * flag; paramBoolean2 marks a resend, and for a resend the openid and pvpid come from the file
   * name. Early returns give -80005, -80006 or -80007, and 80008 when a pause upload finds
   * ResumeState.active false; otherwise the native code is returned with the md5 and the elapsed
   * milliseconds.
   */
  private static UploadResult uploadFile(boolean paramBoolean1, String paramString, boolean paramBoolean2) {
    String str1 = SessionConfig.openId;
    long l = devKey;
    String str2 = pvpId;

    // a resent file carries its own openid and pvpid in its name
    if (paramBoolean2) {
      String str3 = FileUtils.getFileName(paramString);
      if (!TextUtils.isEmpty(str3)) {
        // The split is on the literal ".-." separator. For
        // <time>.-.<devkey>.-.<openid>.-.<pvpid>.-.<time>.-.END.zip there are six parts, so index
        // 2 is the openid and index 3 the pvpid. Names with three or fewer parts keep the current
        // values.
        String[] arrayOfString = str3.split("\\.-\\.");
        if (arrayOfString.length > 3) {
          str1 = arrayOfString[2];
          str2 = arrayOfString[3];
        }
      }
    }

    // Uploads happen only in switch modes 2 and 3; in mode 1 the zip is only copied by
    // moveToCache.
    if ((UploadConfig.getUploadSwitch() != 2) && (UploadConfig.getUploadSwitch() != 3)) {
      return new UploadResult(-80005, paramBoolean2, paramString, str2);
    }

    if (TextUtils.isEmpty(paramString)) {
      TouchLog.debug("CachedTouchFileUpload uploadFile isResend:" + paramBoolean2 + ", file failed for path is empty");

      return new UploadResult(-80006, paramBoolean2, "", str2);
    }

    if (!FileUtils.exists(paramString)) {
      TouchLog.debug("CachedTouchFileUpload zipAndUpload file failed for zip file not exist:" + paramString);

      return new UploadResult(-80007, paramBoolean2, paramString, str2);
    }

    long startTime = System.currentTimeMillis();
    // The md5 is computed once and sent with every attempt and in the report.
    String str3 = Md5Utils.fileMd5(paramString);
    int errCode = -1;
    // i runs 2 then 1, so there are at most two native calls. errCode starts at -1 so the first
    // call happens, and a result of 0 skips the second.
    for (int i = 2; i > 0; i--) {
      if (errCode == 0) {
        break;
      }

      // The check is repeated before each attempt; if ResumeState.active is false at that point,
      // no native call is made.
      if ((paramBoolean1) && (!ResumeState.active)) {
        TouchLog.debug("CachedTouchFileUpload uploadFile isResend:" + paramBoolean2 + ", file:" + paramString + " failed for pause resume 2");

        return new UploadResult(80008, paramBoolean2, paramString, str2, str3, -1);
      }

      // The long devKey is narrowed to int, keeping its low 32 bits. Integer.parseInt throws
      // NumberFormatException for a non-numeric gameId, and nothing in this method catches it.
      errCode = MnaJniWrapper.uploadFullFile(ip, port, paramString, paramBoolean1, Integer.parseInt(SessionConfig.gameId), (int)l, str3, str2, str1, maxFileSize, timeoutMills);

      TouchLog.debug("CachedTouchFileUpload uploadFile[" + (i - 1) + "] pvpid:" + str2 + "/" + pvpId + ", isResend:" + paramBoolean2 + ", maxFileSize:" + maxFileSize + ", maxTimeoutMills :" + timeoutMills + ", file:" + paramString + ", md5:" + str3 + ", errCode:" + errCode);
    }

    // Elapsed time covers both attempts; the default of -1 remains only on early returns.
    int useTime = (int)(System.currentTimeMillis() - startTime);

    return new UploadResult(errCode, paramBoolean2, paramString, str2, str3, useTime);
  }

  /**
   * Uploads an existing zip as a resend and reports it, which also updates its place in the failed
   * list.
   */
  private static void resendFile(boolean paramBoolean, String paramString)
  {
    UploadResult localUploadResult = uploadFile(paramBoolean, paramString, true);
    reportUpload(localUploadResult);
  }

  /**
   * Updates the failed list and sends one report per result; a result with an empty path is
   * neither listed nor reported.
   */
  private static void reportUpload(UploadResult paramUploadResult)
  {
    if (TextUtils.isEmpty(paramUploadResult.filePath)) {
      return;
    }

    // bit 0: cached copy exists, bit 1: upload succeeded
    int i = isCachedFileExists(paramUploadResult.filePath) ? 1 : 0;

    // Success and a missing zip (-80007) both drop the file from the failed list. Only positive
    // codes are added, and other negative codes leave the list unchanged. A success with a cached
    // copy reports status 1|2 = 3.
    if (paramUploadResult.errCode == 0) {
      i |= 2;

      removeFailedFile(paramUploadResult.filePath);
    }
    else if (paramUploadResult.errCode == -80007)
    {
      removeFailedFile(paramUploadResult.filePath);
    }
    else if (paramUploadResult.errCode > 0) {
      recordFailedFile(paramUploadResult.filePath);
    }

    // The report uses the current session openid even for a resend, the result's own pvpid, and a
    // failed count taken after the list was updated above.
    ReportBuilder localReportBuilder = ReportFactory.create(ReportType.CACHED_TOUCH_UPLOAD);

    String str = com.melvatia.sdk.base.utils.DeviceUtils.getDeviceId(AppContext.getContext(), UploadConfig.getDevIdType());
    localReportBuilder.put("devid", str)
      .put("devkey", String.valueOf(com.melvatia.sdk.base.utils.DeviceUtils.toDevKey(str)))
      .put("ex_client_ip", String.valueOf(UploadConfig.getClientIp()))
      .put("net", String.valueOf(com.melvatia.sdk.base.utils.NetworkUtils.getNetworkType(AppContext.getContext())))

      .put("mnaver", SdkInfo.getVersion())
      .put("gamever", String.valueOf(com.melvatia.sdk.base.utils.DeviceUtils.getAppVersion(AppContext.getContext())))

      .put("openid", String.valueOf(SessionConfig.openId))
      .put("pvpid", String.valueOf(paramUploadResult.pvpId))
      .put("origtime", String.valueOf(origTime))

      .put("upload_svr", ip + ":" + port)
      .put("upload_status", String.valueOf(i))
      .put("upload_errcode", String.valueOf(paramUploadResult.errCode))
      .put("upload_resend", paramUploadResult.resend ? "1" : "0")
      .put("upload_file", String.valueOf(paramUploadResult.filePath))
      .put("upload_use_time", String.valueOf(paramUploadResult.useTime))
      .put("upload_file_md5", String.valueOf(paramUploadResult.md5))
      .put("upload_file_size", String.valueOf(FileUtils.getFileSize(paramUploadResult.filePath)))
      .put("upload_switch", String.valueOf(UploadConfig.getUploadSwitch()))
      .put("upload_failed_count", String.valueOf(countFailedFiles()))
      .put("hardware_os", com.melvatia.sdk.base.utils.DeviceUtils.getOsVersion())

      .send();
  }

  /**
   * Queues one line of touch data; empty input and switch mode 0 are dropped before posting. The
   * append and the threshold check run inside the task, so with a threshold of 4096 the buffer is
   * written once its length first exceeds 4096 characters.
   */
  public static void appendTouchData(final String paramString)
  {
    if (TextUtils.isEmpty(paramString)) {
      TouchLog.debug("CachedTouchFileUpload append failed for touchData empty");
      return;
    }

    if (UploadConfig.getUploadSwitch() == 0) {
      TouchLog.debug("CachedTouchFileUpload append failed for port 0");
      return;
    }

    TaskRunner.post(new Runnable() {
      public void run() {
        CachedTouchFileUpload.buffer.append(paramString).append("\n");
        TouchLog.debug("CachedTouchFileUpload append dataLen:" + paramString.length() + ", totalLen:" + CachedTouchFileUpload.buffer.length() + "/" + CachedTouchFileUpload.flushThreshold);

        if (CachedTouchFileUpload.buffer.length() > CachedTouchFileUpload.flushThreshold) {
          CachedTouchFileUpload.writeToStream(CachedTouchFileUpload.outputStream, CachedTouchFileUpload.buffer.toString());
          CachedTouchFileUpload.buffer.setLength(0);
        }
      }
    });
  }

  /**
   * Encodes the text as UTF-8 and writes it through the stream's channel until every byte is
   * written; a write that makes no progress ends the loop with the rest unwritten. Empty text and
   * a null stream do nothing, and each exception is logged and not rethrown.
   */
  private static void writeToStream(FileOutputStream paramFileOutputStream, String paramString)
  {
    try {
      if (TextUtils.isEmpty(paramString)) {
        return;
      }

      if (paramFileOutputStream == null) {
        TouchLog.debug("CachedTouchFileUpload writeFile failed, channel is null");

        return;
      }

      FileChannel localFileChannel = paramFileOutputStream.getChannel();
      ByteBuffer localByteBuffer = ByteBuffer.wrap(paramString.getBytes("UTF-8"));

      while (localByteBuffer.hasRemaining()) {
        if (localFileChannel.write(localByteBuffer) <= 0) {
          TouchLog.debug("CachedTouchFileUpload writeFile channel interrupt");
          break;
        }
      }

      TouchLog.debug("CachedTouchFileUpload writeFile len:" + paramString.length());
    }
    catch (Exception localException) {
      TouchLog.debug("CachedTouchFileUpload writeFile failed:" + localException);
    }
  }

  /**
   * paramString1 becomes the pvpid, paramString2 the server ip, paramInt the port and paramLong
   * the origtime sent in reports. The port is set at once on the caller's thread, while everything
   * else happens in the task.
   */
  public static void init(final String paramString1, final String paramString2, final int paramInt, final long paramLong)
  {
    port = paramInt;

    TaskRunner.post(new Runnable()
    {
      public void run() {
        try {
          // Closing a stream left by an earlier init makes re-initialization start a new file.
          if (CachedTouchFileUpload.outputStream != null) {
            CachedTouchFileUpload.outputStream.close();
            CachedTouchFileUpload.outputStream = null;
          }

          CachedTouchFileUpload.pvpId = paramString1;
          // pvpId and devKey must be set before the name is built and the stream opened, because
          // both go into the file name and the START header.
          CachedTouchFileUpload.devKey = com.melvatia.sdk.base.utils.DeviceUtils.getDevKey(AppContext.getContext(), true);
          CachedTouchFileUpload.ip = paramString2;

          // Configured kilobytes and seconds are converted to characters, bytes and milliseconds;
          // e.g. a timeout of 180 seconds gives 180000.
          CachedTouchFileUpload.flushThreshold = (UploadConfig.getFlushThresholdKb() * 1024);
          CachedTouchFileUpload.maxFileSize = (UploadConfig.getMaxFileSizeKb() * 1024);
          CachedTouchFileUpload.timeoutMills = (UploadConfig.getTimeoutSeconds() * 1000);
          CachedTouchFileUpload.origTime = paramLong;

          String str1 = CachedTouchFileUpload.getBaseDir(AppContext.getContext(), false);
          String str2 = CachedTouchFileUpload.formatTime(System.currentTimeMillis());
          String str3 = CachedTouchFileUpload.buildFileName(str2, CachedTouchFileUpload.devKey, SessionConfig.openId, CachedTouchFileUpload.pvpId);

          // The raw file lives in the internal files directory; only zips are copied to external
          // storage.
          CachedTouchFileUpload.filePath = (str1 + FileUtils.toSafeFileName(str3));
          CachedTouchFileUpload.outputStream = CachedTouchFileUpload.openFileStream(CachedTouchFileUpload.filePath, str2);

          TouchLog.debug("CachedTouchFileUpload init with ip:" + paramString2 + ", port:" + paramInt + ", filePath:" + CachedTouchFileUpload.filePath);
        }
        catch (Exception localException) {
          TouchLog.debug("CachedTouchFileUpload init failed:" + localException);
        }
      }
    });
  }

  /**
   * Flushes pending lines and writes a RESUME marker; it does nothing in switch mode 0 or without
   * an open stream.
   */
  public static void resume() {
    if (UploadConfig.getUploadSwitch() == 0) {
      TouchLog.debug("CachedTouchFileUpload resume failed for port 0");
      return;
    }

    TaskRunner.post(new Runnable() {
      public void run() {
        if (CachedTouchFileUpload.outputStream == null) {
          return;
        }

        CachedTouchFileUpload.writeToStream(CachedTouchFileUpload.outputStream, CachedTouchFileUpload.buffer.toString());
        CachedTouchFileUpload.buffer.setLength(0);
        CachedTouchFileUpload.writeSeparator(CachedTouchFileUpload.outputStream, "RESUME");

        TouchLog.debug("CachedTouchFileUpload resume");
      }
    });
  }

  /**
   * With paramBoolean true, the session is first finished as END and uploaded; then the stream is
   * closed and the port reset to 0. Without an open stream nothing happens.
   */
  public static void release(final boolean paramBoolean)
  {
    if (UploadConfig.getUploadSwitch() == 0) {
      TouchLog.debug("CachedTouchFileUpload release failed for port 0");
      return;
    }

    TaskRunner.post(new Runnable()
    {
      public void run() {
        try {
          if (CachedTouchFileUpload.outputStream == null) {
            return;
          }

          // false selects END markers and a snapshot from the session start, not the five-minute
          // pause window.
          if (paramBoolean) {
            CachedTouchFileUpload.finalizeSession(false);
          }

          CachedTouchFileUpload.outputStream.close();

          CachedTouchFileUpload.outputStream = null;
          CachedTouchFileUpload.port = 0;

          TouchLog.debug("CachedTouchFileUpload release");
        }
        catch (Exception localException) {
          TouchLog.debug("CachedTouchFileUpload release failed:" + localException);
        }
      }
    });
  }

  /**
   * The failed list is one preferences string in which every path is followed by a comma, in
   * recording order, e.g. "a.zip,b.zip,". A path already present with its comma is not added
   * again.
   */
  private static void recordFailedFile(String paramString)
  {
    String str1 = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
    if (str1.contains(paramString + ",")) {
      return;
    }

    String str2 = str1 + paramString + ",";
    PrefsStore.putString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", str2);
  }

  /**
   * Counts commas (character code 44), one per entry: "a.zip,b.zip," gives 2, and an empty list
   * gives 0.
   */
  private static int countFailedFiles()
  {
    String str = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
    if (TextUtils.isEmpty(str)) {
      return 0;
    }

    int i = 0; for (int j = 0; ; i++)
    {
      j = str.indexOf(44, j);
      if (j < 0) {
        break;
      }
      j++;
    }

    return i;
  }

  /**
   * Removes every occurrence of the path followed by a comma; a path that is not listed leaves the
   * string unchanged.
   */
  private static void removeFailedFile(String paramString)
  {
    String str = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
    str = str.replace(paramString + ",", "");
    PrefsStore.putString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", str);
  }

  /**
   * Returns the earliest recorded entry: "a.zip,b.zip," gives "a.zip", and an empty list gives "".
   */
  private static String getOldestFailedFile() {
    String str = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
    if (TextUtils.isEmpty(str)) {
      return "";
    }

    int i = str.indexOf(44);
    if (i >= 0) {
      return str.substring(0, i);
    }

    return str;
  }

  /**
   * Returns the most recently recorded entry: "a.zip,b.zip," gives "b.zip". split drops the
   * trailing empty piece, and the loop skips any other empty entries.
   */
  private static String getLatestFailedFile() {
    String str1 = PrefsStore.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
    if (!TextUtils.isEmpty(str1)) {
      String[] arrayOfString = str1.split(",");
      for (int i = arrayOfString.length - 1; i >= 0; i--) {
        if (!TextUtils.isEmpty(arrayOfString[i])) {
          return arrayOfString[i];
        }
      }
    }

    String str2 = "";
    return str2;
  }

  /**
   * Posts finalizeSession so the flush, snapshot, zip and upload run as a task instead of on the
   * caller's thread; true gives PAUSE markers and the five-minute snapshot window.
   */
  public static void finalizeSessionAsync(final boolean paramBoolean)
  {
    if (UploadConfig.getUploadSwitch() == 0) {
      TouchLog.debug("CachedTouchFileUpload upload failed for port 0");
      return;
    }

    TaskRunner.post(new Runnable() {
      public void run() {
        CachedTouchFileUpload.finalizeSession(paramBoolean);
      }
    });
  }

  /**
   * Creates missing parent directories and opens the file in append mode, so an existing file is
   * extended rather than truncated. It then writes the START header with the openid, devkey and
   * pvpid.
   */
  private static FileOutputStream openFileStream(String paramString1, String paramString2)
    throws FileNotFoundException
  {
    File localFile = new File(paramString1).getParentFile();
    if (!localFile.exists()) {
      localFile.mkdirs();
    }

    FileOutputStream localFileOutputStream = new FileOutputStream(new File(paramString1), true);
    writeToStream(localFileOutputStream, "============START : " + paramString2 + "============\n" + "OPENID : " + SessionConfig.openId + "\n" + "DEVKEY : " + devKey + "\n" + "PVPID : " + pvpId + "\n");

    return localFileOutputStream;
  }
  /**
   * Appends .-.<time>.-.PAUSE.zip or .-.<time>.-.END.zip to the raw path, so the zip sits beside
   * the raw file and each close gets its own name.
   */
  private static String buildZipName(String paramString, boolean paramBoolean) {
    String str = paramBoolean ? "PAUSE" : "END";
    return paramString + ".-." + formatTime(System.currentTimeMillis()) + ".-." + str + ".zip";
  }

  // time.-.devkey.-.openid.-.pvpid
  private static String buildFileName(String paramString1, long paramLong, String paramString2, String paramString3)
  {
    return paramString1 + ".-." + paramLong + ".-." + paramString2 + ".-." + paramString3;
  }

  /**
   * true selects the external storage root and false the internal files directory; the result
   * always ends with a slash so a file name can be appended directly.
   */
  private static String getBaseDir(Context paramContext, boolean paramBoolean) {
    File localFile = paramBoolean ? Environment.getExternalStorageDirectory() : paramContext.getFilesDir();

    String str = localFile.getAbsolutePath() + "/" + SdkInfo.dirName;

    if (!str.endsWith("/")) {
      str = str + "/";
    }
    return str;
  }

  /**
   * Gives 8 date digits, a T, then 6 time digits, which keeps spaces out of file names and
   * markers.
   */
  private static String formatTime(long paramLong) {
    return FileUtils.formatTime(paramLong, "yyyyMMdd HHmmss").replace(" ", "T");
  }

  /**
   * Outcome of one upload or early exit, read by reportUpload and closeSessionAndUpload.
   */
  public static class UploadResult
  {
    public String md5 = "";
    public int errCode;
    public boolean resend;
    public String filePath;
    public String pvpId;
    public int useTime = -1;

    /**
     * Used for early exits before the md5 is computed, so md5 stays "" and useTime stays -1.
     */
    public UploadResult(int paramInt, boolean paramBoolean, String paramString1, String paramString2) {
      this.errCode = paramInt;
      this.resend = paramBoolean;
      this.filePath = paramString1;
      this.pvpId = paramString2;
    }

    public UploadResult(int paramInt1, boolean paramBoolean, String paramString1, String paramString2, String paramString3, int paramInt2) {
      this.errCode = paramInt1;
      this.resend = paramBoolean;
      this.filePath = paramString1;
      this.pvpId = paramString2;
      this.md5 = paramString3;
      this.useTime = paramInt2;
    }
  }
}
