/*
 * Runs an ICMP ping task and reports its statistics. checkParam validates a string map and stores
 * host, count, size, timeout and interval in instance fields. The inner runnable later reads those
 * fields on a pooled thread, so checkParam has to succeed first, and exceuteLocalTask enforces
 * that order. The runnable resolves the host on a helper thread and calls the native ping. It then
 * turns the returned round-trip times into min, max, average and loss, and delivers them as JSON
 * through the callback and a report.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

public class IcmpDetect implements ILocalTask {

	/**
	 * These fields are written by checkParam and read by AsyncTask. checkParam writes "1" and "16"
	 * into the map when count or size is absent, so the effective defaults are count 1 and size
	 * 16, not 3 and 32.
	 */
	String host = "";
	int count = 3;

	int size = 32;
	int timeout = 1000;
	int interval = 10;

	@Override
	public int checkParam(HashMap<String, String> extraData) {

		// 检查APPCONTEXT是否存在
		if (TransceiverManager.getInstance().getAppContext() == null) {
			LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
			return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
		}

		if (extraData == null) {
			LogUtil.e(ConfigConsts.LOG_TAG, "extraData is null");
			return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
		}

		// The host must be present and at least 4 characters long. For example, "abc" is rejected.
		if (extraData.get("host") == null) {

			LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");
			return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
		} else if (extraData.get("host").length() < 4) {
			LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");
			return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
		}

		host = extraData.get("host");

		// check count
		try {
			// The caller's map is modified here, because a missing count is stored back into it.
			if (!extraData.containsKey("count")) {
				extraData.put("count", "1");
			}
			int countParam = Integer.parseInt(extraData.get("count"));
			// Count is accepted from 1 to 200 inclusive. A non-numeric value goes to the catch and
			// fails validation.
			if (countParam > 200 || countParam < 1) {
				LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
				return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
			}
			count = countParam;
		} catch (Exception e) {
			LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
			return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
		}

		// check size
		try {
			if (!extraData.containsKey("size")) {
				extraData.put("size", String.valueOf(16));
			}
			int sizeParam = Integer.parseInt(extraData.get("size"));
			// Size is accepted from 16 to 1472 bytes inclusive.
			if (sizeParam > 1472 || sizeParam < 16) {
				LogUtil.e(ConfigConsts.LOG_TAG, "invalid size");
				return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
			}
			size = sizeParam;
		} catch (Exception e) {
			LogUtil.e(ConfigConsts.LOG_TAG, "invalid size");
			return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
		}

		// check timeout
		try {
			// Timeout is optional. A missing key makes parseInt throw, which is caught, and the
			// default 1000 is kept. Only values strictly between 1 and 1000 replace it, so 500 is
			// used while 1000 or 0 keep the default.
			int timeoutParam = Integer.parseInt(extraData.get("timeout"));
			if (timeoutParam < 1000 && timeoutParam > 1) {
				timeout = timeoutParam;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// check interval
		try {
			int intervalParam = Integer.parseInt(extraData.get("interval"));
			// Interval follows the same pattern: a value strictly between 1 and 1500 replaces the
			// default 10, and anything else is ignored.
			if (intervalParam < 1500 && intervalParam > 1) {
				interval = intervalParam;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ErrorCode.SUCCESS.getKey();
	}

	@Override
	public int exceuteLocalTask(LocalTaskParam task, String taskUuid,
			VmpCallback tgpaTaskCallback) {

		// A validation failure is returned synchronously, and the callback is not invoked.
		int checkResult = checkParam(task.param);
		if (checkResult != ErrorCode.SUCCESS.getKey()) {
			return checkResult;
		}

		// After SUCCESS is returned here, the result arrives later through the callback.
		AsyncTask asyncTask = new AsyncTask(task, taskUuid, tgpaTaskCallback);
		ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);

		return ErrorCode.SUCCESS.getKey();
	}

	private class AsyncTask implements Runnable {

		LocalTaskParam taskData;
		String taskUuid;
		VmpCallback cb;
		/**
		 * This starts as success and is overwritten on each failure path before the finally block
		 * reads it.
		 */
		int resCode = ErrorCode.SUCCESS.getKey();
		/**
		 * The resolver thread sets this address and run() reads it after the wait.
		 */
		InetAddress ia;

		AsyncTask(LocalTaskParam td, String uuid, VmpCallback tgpaTaskCallback) {
			taskData = td;
			taskUuid = uuid;
			cb = tgpaTaskCallback;
		}

		@Override
		public void run() {
			JSONObject response = new JSONObject();
			JSONObject api = new JSONObject();
			JSONObject temp = new JSONObject();
			String errmsg = "";
			long start = System.currentTimeMillis();
			try {

				TransceiverManager.getInstance().refreshNetworkInfo();

				Thread d = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							ia = InetAddress.getByName(host);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

				d.start();
				// The wait is always a fixed 2000 ms, even when the lookup finishes early. A
				// lookup still running at that point, or one that failed, produces the DNS error.
				Thread.sleep(2000);
				if (d.isAlive() || ia == null) {
					LogUtil.e(ConfigConsts.LOG_TAG, "parse host timeout or failed");
					resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
					errmsg = "detect failed response:null";
					return;
				}

				// The payload is a zero-filled buffer of the validated size.
				byte[] bytes = new byte[size];

				String ret = NativeManager.getInstance().ping(
						ia.getHostAddress(), bytes, count, interval, timeout);
				if (ret == null) {
					LogUtil.e(ConfigConsts.LOG_TAG, "detect failed response:null");
					resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
					errmsg = "detect failed response:null";
					return;
				}
				// The native result is a list of round-trip times separated by ";", and "-1.000"
				// marks a lost reply. For example, with count 3, "12.5;-1.000;10.0" gives r=2, min
				// 10.0, max 12.5 and avg 11.25.
				String[] result = ret.split(";");
				float avg = 0;
				float total = 0;
				int r = 0;
				float min = 0;
				float max = 0;
				for (String rtt : result) {
					if (rtt.length() >= 1){
						if(rtt.compareToIgnoreCase("-1.000") == 0){
							continue;
						}
						float rt = Float.parseFloat(rtt);
						r++;
						// A min of 0 means "not yet set", so a genuine 0 time is replaced by the
						// next reply.
						if ((min > rt) || (min == 0)) {
							min = rt;
						}
						if (max < rt) {
							max = rt;
						}
						total += rt;
					}
				}
				if (r != 0) {
					avg = total / r;
				}
				// Integer division truncates the loss. Continuing the example, (3-2)*100/3 gives
				// 33.
				int loss = count == 0 ? 0 : ((count - r) * 100 / count);

				temp.put("ip", ia.getHostAddress());
				temp.put("raw_info", ret.replaceAll(";", " ").trim());
				temp.put("min_rtt", String.valueOf(min));
				temp.put("max_rtt", String.valueOf(max));
				temp.put("avg_rtt", String.valueOf(avg));
				temp.put("pkg_loss_rate", String.valueOf((float)loss));
				temp.put("send_pkg", String.valueOf(count));
				temp.put("rece_pkg", String.valueOf(r));

				LogUtil.i(ConfigConsts.LOG_TAG, String.format(
						"remote server response:%s", ret));

			} catch (Exception e) {
				resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
				errmsg = e.toString();
				LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exceptin:%s\n", e.toString()));
			} finally {
				// the result is reported on every path, including early returns
				try {
					// On failure paths temp is still empty, so "data" is reported as {}.
					api.put("code", resCode);
					api.put("msg", errmsg);
					api.put("param", LocalTaskParam.generateJsonStr(taskData));
					api.put("data", temp);
					api.put("cmd", this.taskData.cmd);
					response.put("localTaskApi", api);

					if (cb != null) {
						cb.notifySystemInfo(response.toString());
					}
					// The execution time spans the DNS wait, the ping and the callback.
					long end = System.currentTimeMillis();
					long executeTime = end - start;

					HashMap<String, String> report = new HashMap<String, String>();
					report.put("type", this.taskData.type);
					report.put("cmd", this.taskData.cmd);
					report.put("name", this.taskData.name);
					report.put("param", LocalTaskParam.generateJsonStr(taskData));
					report.put("taskUuid", this.taskUuid);
					report.put("invokeCode", "");
					report.put("executeCode", String.valueOf(resCode));
					report.put("executeTime", String.valueOf(executeTime));
					report.put("executeResult", temp.toString());
					ReportBase.report("localTaskApi", report);
				} catch (Exception e) {
					LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exceptin:%s", e.toString()));
					e.printStackTrace();
				}
			}
		}
	}
}
