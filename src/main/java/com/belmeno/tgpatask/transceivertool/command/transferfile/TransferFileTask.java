/*
 * Collects local files named by a path parameter, zips them and uploads the archive through
 * ReportBase, recording the outcome in the task's status, errorCode and result map.
 * checkParamValid must run before executeTask, because it copies the data map into the fields that
 * executeTask reads and writes defaults back into data. executeTask checks the path against the
 * app's directories, then resolves it to a sorted list of files. If that list has more than one
 * file, it queues one child task per file and stops. A single file is zipped into a temp
 * directory, size-checked and uploaded. The constructor pre-fills every result key, and
 * executeTask overwrites them as it goes.
 */
package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TransferFileTask extends TNetCommandTask
{
	/**
	 * Empty until checkParamValid copies the matching data entries in; executeTask uses these
	 * fields rather than data.
	 */
	private String logPathParam = "";
	private String authCodeParam = "";
	private String authCodesParam = "";
	private String urlParam = "";
	private String destNameParam = "";
	private String methodParam = "";
	private String suffixParam = "";
	/**
	 * Kept within 1..10, defaulting to 10; bounds the file count, the size sum and the number of
	 * child tasks.
	 */
	private int maxFileNumParam = 0;
	/**
	 * Byte limit for the uncompressed source, within 1..104857600, defaulting to the maximum.
	 */
	private long maxFileSizeParam = 0;

	public TransferFileTask(final String taskName, final long taskId, final String taskType, final Map<String, String> dataMap, final String scene)
	{
		super();
		name = taskName;
		taskScene = scene;
		taskID = taskId;
		type = taskType;
		result = new HashMap<>();
		data = new HashMap<>();
		// putAll copies the entries, so defaults that checkParamValid later writes into data leave
		// the caller's map untouched.
		data.putAll(dataMap);

		// Every report key exists from the start, so a task that fails early still reports a
		// complete map with empty values.
		result.put("taskScene", taskScene);
		result.put("taskid", String.valueOf(taskID));
		result.put("event_id", CosSigUtil.getUUID());
		result.put("event_type", name);
		result.put("network_type", "");
		result.put("client_addr", "");
		result.put("filename", "");
		result.put("filesize", "");
		result.put("client_path", "");
		result.put("server_path", "");
		result.put("upload_time", "");
		result.put("event_code", "");
		result.put("event_total_time", "");
	}

	/**
	 * check path gdpr. 路径不能包含 ..，绝对路径必须包含应用包名<br>
	 * <br>
	 *
	 * @param curFilePath
	 *            The current file path
	 * @return Returns true if valid, otherwise return false
	 */
	private boolean checkFileGDPR(final String curFilePath)
	{
		boolean isAccess = true;
		final String FILEROOTPATH = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
		final String targetId = TransceiverManager.getInstance().getAppContext().getPackageName();
		// Without an external files dir or a package name, every path is refused.
		if ((null == FILEROOTPATH) || (0 == FILEROOTPATH.length()) || (null == targetId) || (0 == targetId.length()))
		{
			return false;
		}
		// Any "..", even in a relative path, rejects the path; relative paths face no other check
		// here and are later resolved under the external files dir.
		if (curFilePath.contains(".."))
		{
			isAccess = false;
		}
		else if (curFilePath.startsWith("/"))
		{
			// Cheap pre-filter: an absolute path must mention the package name somewhere before
			// the canonical-path checks below run.
			if (!curFilePath.contains(targetId))
			{
				isAccess = false;
			}
			else
			{
				try
				{
					File target = new File(curFilePath);
					File exRoot = new File(FILEROOTPATH);
					File exParent = exRoot.getParentFile();
					// If the external root sits directly in a folder named after the package (e.g.
					// ".../com.x/files" becomes ".../com.x"), the allowed root widens to that
					// folder, so its sibling directories also pass.
					if ((null != exParent) && targetId.equals(exParent.getName()))
					{
						exRoot = exParent;
					}
					String dataDir = TransceiverManager.getInstance().getAppContext().getApplicationInfo().dataDir;
					// The path passes if its canonical form lies under either the widened external
					// root or the app's private data dir.
					if (!isWithinDir(target, exRoot.getPath()) && !isWithinDir(target, dataDir))
					{
						isAccess = false;
					}
				}
				catch (IOException e)
				{
					// A path that cannot be canonicalized is refused rather than allowed.
					isAccess = false;
				}
			}
		}
		return isAccess;
	}

	/**
	 * Compares canonical paths, so symlinks and "." segments are resolved before the test; an
	 * empty or null base always gives false.
	 */
	private static boolean isWithinDir(final File file, final String baseDir) throws IOException
	{
		if ((null == baseDir) || (0 == baseDir.length()))
		{
			return false;
		}
		String base = new File(baseDir).getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops "/a/logs2" from counting as inside "/a/logs"; the base
		// itself counts as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * compress files to one zip file with maxFileNum limit <br>
	 * <br>
	 *
	 * @param files
	 *            file list to be compressed
	 * @param destPath
	 *            the zip file path
	 * @param maxFileNum
	 *            file count limit
	 * @return error code of the compression
	 */
	private int compressFile(final ArrayList<UploadFileInfo> files, final String destPath, final int maxFileNum)
	{
		int ret = ErrorCode.SUCCESS.getKey();
		File zipFile = new File(destPath);
		ZipOutputStream zipout = null;
		FileInputStream in = null;
		try
		{
			int fileCount = 0;
			// FileOutputStream truncates any existing zip at destPath.
			zipout = new ZipOutputStream(new FileOutputStream(zipFile));
			for (UploadFileInfo file : files)
			{
				in = new FileInputStream(file.fileHandle);
				// Entries use the bare file name; ZipOutputStream rejects a duplicate name with a
				// ZipException, which surfaces here as ERROR_SYSTEM_IO.
				zipout.putNextEntry(new ZipEntry(file.fileHandle.getName()));
				byte[] bufferByte = new byte[1024];
				int hasReadNum;
				while ((hasReadNum = in.read(bufferByte)) != -1)
				{
					zipout.write(bufferByte, 0, hasReadNum);
				}
				in.close();
				fileCount++;
				// Checked after each file is written, so the zip holds the first maxFileNum files
				// of the list, the same ones getFileSize sums.
				if (fileCount >= maxFileNum)
				{
					break;
				}
			}
			// Closing writes the zip's central directory; the second close in finally then has no
			// effect.
			zipout.close();
		}
		catch (FileNotFoundException e)
		{
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// get its own code.
			ret = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
		}
		catch (IOException e)
		{
			ret = ErrorCode.ERROR_SYSTEM_IO.getKey();
		}
		finally
		{
			try
			{
				if (null != zipout)
				{
					zipout.close();
				}
				// Only the most recently opened input can still be open here; earlier ones were
				// closed inside the loop.
				if (null != in)
				{
					in.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * get file order by time desc, support regular expression for file name filter. <br>
	 * <br>
	 *
	 * @param path
	 *            file path, maybe a regular expression.
	 * @return files order by time desc
	 */
	private ArrayList<UploadFileInfo> getFileListOrderByTimeDesc(final String path)
	{
		ArrayList<UploadFileInfo> dstFileList = new ArrayList<>();

		String curPath = path;
		// Dropping a trailing slash lets the directory be found directly and keeps split from
		// producing an empty last segment.
		if ((null != curPath) && curPath.endsWith("/"))
		{
			curPath = curPath.substring(0, curPath.length() - 1);
		}

		if (FileUtil.checkFileExsits(curPath))
		{
			File targetFile = new File(curPath);
			if (targetFile.isFile()) // 文件
			{
				dstFileList.add(new UploadFileInfo(targetFile));
			}
			else if (targetFile.isDirectory()) // 如果path是目录
			{
				// Only direct children that are files are taken; subdirectories are not searched.
				File[] files = targetFile.listFiles(); // 获取该目录下的文件和子目录列表
				if (null == files)
				{
					return dstFileList;
				}
				for (File file : files)
				{
					if (file.isFile())
					{
						dstFileList.add(new UploadFileInfo(file)); // 添加文件
					}
				}
			}
			// The order comes from UploadFileInfo's compareTo, reversed.
			Collections.sort(dstFileList);// 排序后反转，得到降序
			Collections.reverse(dstFileList);
			return dstFileList;
		}
		else // 正则匹配场景
		{
			// A path that does not exist is read as a directory plus a regex for file names, e.g.
			// "/sdcard/app/logs/log_.*" gives dir "/sdcard/app/logs" and pattern "log_.*".
			String[] pathItem = curPath.split("/");
			if (pathItem.length < 3)
			{
				return dstFileList;
			}
			String regular = pathItem[pathItem.length - 1];
			Pattern pattern;
			try
			{
				pattern = Pattern.compile(regular);
			}
			catch (Exception e)
			{
				// An invalid regex gives an empty list, which executeTask reports as
				// ERROR_SYSTEM_FILELIST_EMPTY.
				e.printStackTrace();
				return dstFileList;
			}

			StringBuilder builder = new StringBuilder();
			// Rebuilds the directory from non-empty segments, collapsing repeated slashes and
			// always starting with "/".
			for (int i = 0; i < pathItem.length - 1; i++)
			{
				if (pathItem[i].length() > 0)
				{
					builder.append("/");
					builder.append(pathItem[i]);
				}
			}
			File targetFile = new File(builder.toString());
			// If the prefix turns out to be a file, it is returned without any regex test.
			if (targetFile.isFile())
			{
				dstFileList.add(new UploadFileInfo(targetFile));
				return dstFileList;
			}
			else if (targetFile.isDirectory()) // 如果path是目录
			{
				File[] files = targetFile.listFiles(); // 获取该目录下的文件和子目录列表
				if (null != files)
				{
					for (File file : files)
					{
						if (file.isFile())
						{
							Matcher m = pattern.matcher(file.getName());
							// matches() needs the whole file name to fit the pattern, not just a
							// part of it.
							if (m.matches())
							{
								dstFileList.add(new UploadFileInfo(file)); // 添加文件
							}
						}
					}
				}
			}
			Collections.sort(dstFileList);
			Collections.reverse(dstFileList);
		}
		return dstFileList;
	}

	/**
	 * get to be compressed fileSize. <br>
	 * <br>
	 *
	 * @param files
	 *            to be compressed files
	 * @param maxFileNum
	 *            max compress fileNum
	 * @return to be compressed totalFileSize
	 */
	private long getFileSize(final ArrayList<UploadFileInfo> files, final int maxFileNum)
	{
		long fileSize = 0;
		// A count outside 1..10 yields 0, which executeTask then rejects as a bad size.
		if (maxFileNum < 1 || maxFileNum > 10)
		{
			return fileSize;
		}
		int fileCount = 0;
		for (UploadFileInfo file : files)
		{
			if (fileCount < maxFileNum)
			{
				fileSize += file.fileSize;
				fileCount++;
			}
			else
			{
				break;
			}
		}
		return fileSize;
	}

	@Override
	public boolean checkParamValid()
	{
		if (null == data)
		{
			return false;
		}
		// The required keys are checked in order and the first missing or empty one returns false;
		// the optional ones get defaults written back into data, so child tasks that copy data
		// inherit them.
		if (!data.containsKey("type"))
		{
			return false;
		}
		if (!data.containsKey("logPath") || (null == data.get("logPath")) || (data.get("logPath").length() < 1))
		{
			return false;
		}
		logPathParam = data.get("logPath");

		if (!data.containsKey("authCode") || (null == data.get("authCode")) || (data.get("authCode").length() < 1))
		{
			return false;
		}
		authCodeParam = data.get("authCode");

		if (!data.containsKey("authCodes") || (null == data.get("authCodes")) || (data.get("authCodes").length() < 1))
		{
			return false;
		}
		authCodesParam = data.get("authCodes");

		if (!data.containsKey("url") || (null == data.get("url")) || (data.get("url").length() < 1))
		{
			return false;
		}
		urlParam = data.get("url");

		if (!data.containsKey("destName") || (null == data.get("destName")) || (data.get("destName").length() < 1))
		{
			return false;
		}
		destNameParam = data.get("destName");

		// The bucket default is stored only in data, not in a field.
		if (!data.containsKey("bucket") || (null == data.get("bucket")) || (data.get("bucket").length() < 1))
		{
			data.put("bucket", "transceivertool");
		}

		// May be null; executeTask checks for that before using it.
		suffixParam = data.get("suffix");

		if (!data.containsKey("method") || (null == data.get("method")) || (data.get("method").length() < 1))
		{
			data.put("method", "tdm-binary");

		}
		methodParam = data.get("method");

		try
		{
			// A missing value makes parseInt throw NumberFormatException, which falls back to 10
			// like an out-of-range value.
			int maxFileNum = Integer.parseInt(data.get("maxFileNum"));
			if ((maxFileNum < 1) || (maxFileNum > 10))
			{
				data.put("maxFileNum", String.valueOf(10));
				maxFileNumParam = 10;
			}
			else
			{
				maxFileNumParam = maxFileNum;
			}
		}
		catch (Exception e)
		{
			data.put("maxFileNum", String.valueOf(10));
			maxFileNumParam = 10;
		}

		try
		{
			// Parsed as an int, so values above Integer.MAX_VALUE also fall back to the default.
			long maxFileSize = Integer.parseInt(data.get("maxFileSize"));
			if ((maxFileSize < 1) || (maxFileSize > 104857600))
			{
				data.put("maxFileSize", String.valueOf(104857600));
				maxFileSizeParam = 104857600L;
			}
			else
			{
				maxFileSizeParam = maxFileSize;
			}
		}
		catch (Exception e)
		{
			data.put("maxFileSize", String.valueOf(104857600));
			maxFileSizeParam = 104857600L;
		}

		if (!data.containsKey("sensitiveInfo") || (null == data.get("sensitiveInfo")))
		{
			data.put("sensitiveInfo", "");
		}

		return true;
	}

	@Override
	public void executeTask()
	{
		long startTimeMS = System.currentTimeMillis();
		LogUtil.i(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTimeMS));

		// ret starts from the inherited errorCode, and finally writes whatever it ends as back
		// into errorCode.
		int ret = errorCode;
		try
		{
			// Checked on the raw parameter, before any relative path is resolved.
			if (!checkFileGDPR(logPathParam))
			{
				LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: checkFileGDPR fail", taskID));
				status = TaskStatus.FAILED.getKey();
				ret = ErrorCode.ERROR_PRIVATE_FILE.getKey();
				return;
			}

			// The client paths enter the report only after the path has passed the check.
			result.put("filename", data.get("logPath"));
			result.put("client_path", data.get("logPath"));
			result.put("server_path", data.get("destName"));
			result.put("network_type", TransceiverManager.getInstance().netaccesstype);
			result.put("client_addr", TransceiverManager.getInstance().localIp4);

			if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type))
			{
				LogUtil.e(this.tag, String.format("forbidden task type %s", name));
				status = TaskStatus.FAILED.getKey();
				ret = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
				return;
			}

			String curPathParam = logPathParam;
			// Relative paths are resolved under the external files dir, matching what
			// checkFileGDPR allowed.
			if (!curPathParam.startsWith("/"))
			{
				curPathParam = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + File.separator + curPathParam;
			}
			ArrayList<UploadFileInfo> files = getFileListOrderByTimeDesc(curPathParam);
			if (files.size() == 0)
			{
				LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Get src filelist is empty", taskID));
				status = TaskStatus.FAILED.getKey();
				ret = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
				return;
			}
			else if (files.size() > 1)
			{
				// Child j (1-based) takes authcode[j] and entry 0 is skipped, so maxFileNum 3
				// needs at least 4 pieces, e.g. "x;;a;;b;;c"; the check uses maxFileNumParam even
				// if fewer files matched.
				String[] authcode = authCodesParam.split(";;");
				if ((authcode.length - 1) < maxFileNumParam)
				{
					LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: maxFileNum=%d,authcode.size=%d", taskID, maxFileNumParam, authcode.length));
					status = TaskStatus.FAILED.getKey();
					ret = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
					return;
				}
				else
				// 分割此次任务
				{
					// Queues min(files, maxFileNum) children, each with one concrete file path, so
					// a child finds a single file and goes straight to zipping and upload.
					for (int i = 0; (i < files.size()) && (i < maxFileNumParam);)
					{
						int j = i + 1;
						String tempAuthCode = authcode[j];
						String tempDestName;
						// Names become "<destName>_<j><suffix>", e.g. "log_1.zip", "log_2.zip".
						if ((null != suffixParam) && !suffixParam.isEmpty())
						{
							tempDestName = String.format(Locale.ENGLISH, "%s_%d%s", destNameParam, j, suffixParam);
						}
						else
						{
							tempDestName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, j);
						}
						String logPath = files.get(i).fileHandle.getPath();

						Map<String, String> dataMap = new HashMap<>(data);
						dataMap.put("authCode", tempAuthCode);
						dataMap.put("destName", tempDestName);
						dataMap.put("logPath", logPath);

						TransferFileTask taskCommand = new TransferFileTask(name, this.taskID, "log", dataMap, this.taskScene);
						TransceiverManager.getInstance().addTaskList(1, taskCommand);

						LogUtil.i(this.tag, String.format(Locale.ENGLISH, "TaskId=%d add task: logPath=%s,destName=%s", taskID, logPath, tempDestName));
						i = j;
					}
					// The parent counts as done once the children are queued; each upload result
					// belongs to its child.
					status = TaskStatus.DONE.getKey();
					ret = ErrorCode.SUCCESS.getKey();
					return;
				}
			}

			// Only the single-file path reaches here; its raw size must lie in
			// 1..maxFileSizeParam.
			long fileSize = getFileSize(files, maxFileNumParam);
			result.put("filesize", String.valueOf(fileSize));
			if ((fileSize > maxFileSizeParam) || (fileSize < 1))
			{
				LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Src fileSize is not ok: %d", taskID, fileSize));
				status = TaskStatus.FAILED.getKey();
				ret = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
				return;
			}

			String zipFilePath;
			String tempDirPath;
			String exFileDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
			if ((null == exFileDir) || (0 == exFileDir.length()))
			{
				LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: can not get exFileDir", taskID));
				status = TaskStatus.FAILED.getKey();
				ret = ErrorCode.ERROR_SYSTEM_IO.getKey();
				return;
			}
			if (!exFileDir.endsWith("/"))
			{
				tempDirPath = String.format("%s/ENQSDK/zipfiles/", exFileDir);
			}
			else
			{
				tempDirPath = String.format("%sENQSDK/zipfiles/", exFileDir);
			}

			File file = new File(tempDirPath);
			if (!file.exists())
			{
				// A mkdirs failure is only logged; it surfaces later when compressFile cannot
				// create the zip.
				LogUtil.v(this.tag, String.valueOf(file.mkdirs()));
			}
			zipFilePath = String.format("%s%s", tempDirPath, destNameParam);
			// Rejects a destName such as "../x" that would put the zip outside the temp dir.
			if (!isWithinDir(new File(zipFilePath), tempDirPath))
			{
				LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: destName is not valid", taskID));
				status = TaskStatus.FAILED.getKey();
				ret = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
				return;
			}
			ret = compressFile(files, zipFilePath, maxFileNumParam);

			// Taken before the compressed-size check, so upload_time includes it as well as the
			// upload itself.
			long beginUploadMs = System.currentTimeMillis();
			LogUtil.v(this.tag, String.valueOf(beginUploadMs));
			if ((ret == ErrorCode.SUCCESS.getKey()) && FileUtil.checkFileExsits(zipFilePath))
			{
				fileSize = FileUtil.getFileSize(zipFilePath);
				// compressed file must not exceed 20 MB
				if ((fileSize > 20971520L) || (fileSize < 1))
				{
					LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: compressed filesize is not ok: %d", taskID, fileSize));
					status = TaskStatus.FAILED.getKey();
					ret = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
					return;
				}
				// The upload's return code decides the final status below.
				ret = ReportBase.getInstance().upload2Cos(zipFilePath, destNameParam, urlParam, authCodeParam, methodParam);
				long endUploadMs = System.currentTimeMillis();
				result.put("upload_time", String.valueOf(endUploadMs - beginUploadMs));
			}
			else
			{
				LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Compress zip file %s", taskID, zipFilePath));
				status = TaskStatus.FAILED.getKey();
				ret = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
				return;
			}
			if (ret == ErrorCode.SUCCESS.getKey())
			{
				status = TaskStatus.DONE.getKey();
			}
			else if (ret == ErrorCode.ERROR_HTTP_RESP_NULL.getKey())
			{
				// A null HTTP response maps to REDO instead of FAILED; every other non-success
				// code fails.
				status = TaskStatus.REDO.getKey();
				LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:response is null(timeout) ", taskID));
			}
			else
			{
				status = TaskStatus.FAILED.getKey();
				LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Faild:cos server error(reporter invalid/auth fail/parse fail) ", taskID));
			}
		}
		catch (Exception e)
		{
			// Any runtime exception, such as a missing authcode index, ends as an unknown failure.
			status = TaskStatus.FAILED.getKey();
			ret = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
			LogUtil.i(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e.toString()));
		}
		finally
		{
			// Also runs on each early return, so event_code and the total time are always
			// recorded.
			LogUtil.i(this.tag, String.format(Locale.ENGLISH, "TaskId=%d End ", taskID));
			errorCode = ret;
			result.put("event_code", String.valueOf(ret));
			long endTimeMS = System.currentTimeMillis();
			result.put("event_total_time", String.valueOf(endTimeMS - startTimeMS));
		}
		return;
	}
}
