/*
 * Runs a network-measurement SDK as one process-wide object. Callers initialise it with a user id
 * or xid, a host and a Context; it then loads cloud control settings from a local file or an HTTPS
 * form post, seeds a task list, and may start a background task thread. The flags in controlConfig
 * decide whether start, stop, startQos, stopQos and startLocalMonitor do any work. The detection
 * methods check their parameters on the caller's thread, return an ErrorCode key at once, and run
 * their probes on a new thread that later calls back and reports through ReportBase. Worker
 * threads read shared fields such as scene, taskList, rttEventId and signalPipeCallback, so init
 * must set mContext before any detection call or start can succeed.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.autotask.AutoInitTask;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.SceneID;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.BaseConfig;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.local.IpInfoQuery;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskFactory;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;
import com.belmeno.tgpatask.transceivertool.local.PingMonitor;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.BaseStationManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LocationUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.NetworkChangeMonitor;
import com.belmeno.tgpatask.transceivertool.util.StringUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists: the private constructor is called only by the nested holder class, and
 * callers reach the object through getInstance.
 */
public class TransceiverManager {
    // 平台应该传入的参数
    public String openid = "";                                                          //openid
    /**
     * Holds the same literal that getVersion returns and that the shared-preferences write in
     * initBuglyShareInfo stores.
     */
    public String version = "1.3.7.1";                                                 //版本号
    /**
     * Overwritten in initBase with the package name of the Context passed to init.
     */
    public String appid = "";                                                              //包名
    /**
     * initBase stores an xid here only when it is at least 32 characters long. A shorter xid is
     * accepted as an id but never kept.
     */
    public String xid = "";
    /**
     * This field and netaccesstype are refreshed by refreshNetworkInfo after each executed task
     * and before each QoS start. startQos requires netaccesstype to equal "4G" or "5G".
     */
    public String netprottype = "";
    public String netaccesstype = "";
    public String localDns4 = null;
    public String localDns6 = null;

    public String localIp4 = null;
    public String localIp6 = null;
    public String randomUrl = null;
    private Context mContext = null;

    private PingMonitor pingMonitorInstance = null;

    /**
     * Used by detectNetDelayInfo only when the caller passes no IPs. It must then hold at least 5
     * characters, or that call fails with ERROR_DATA_INIT_INVALID.
     */
    public String rttDomain = null;

    /**
     * Each delay-detection worker thread overwrites this with its session id, so after overlapping
     * detections it holds whichever thread wrote last.
     */
    public String rttEventId = "";

    /**
     * detectNetDelayInfo resets this to false on every call, and its worker polls it about every
     * 20 ms. When it is true, the worker stops all probes and exits without a callback or a
     * report.
     */
    private boolean isDetectDelayCancelFlag = false;//默认：false 可以继续探测
    private final String tag = ConfigConsts.LOG_TAG;

    /**
     * Guarded by this object's monitor in addTaskList, getUnExecuteTaskNum and the task thread's
     * snapshot. rebuildTaskList also clears and refills it from the task thread.
     */
    private ArrayList<TNetCommandTask> taskList = new ArrayList<>();
    /**
     * rebuildTaskList refuses to rebuild unless at least 10000 ms have passed since this time. At
     * its initial value of 0 that check always passes.
     */
    public long lastQueryTaskCloudTime = 0;                                                 // 上次查询任务列表的云端时间

    /**
     * Set by registerCallback. The one-argument localTask methods forward it as their callback,
     * and startQos and stopQos send their qosInfo JSON to it when it is non-null.
     */
    public VmpCallback signalPipeCallback = null;                                           // 系统信息数据回调

    /**
     * Holds the single task thread. start creates a new one only when this is null or no longer
     * alive, and stop interrupts it.
     */
    private Thread mThread = null;
    /**
     * The task thread's loop runs while this is true. start sets it just before creating the
     * thread, and stop clears it so the loop exits after its current pass.
     */
    private boolean runningFlag = false;

    /**
     * Passed into every AutoInitTask. init sets it to MAIN_UI, initByXid to START, and updateScene
     * replaces it before later rebuilds.
     */
    public String scene = SceneID.START.getSceneID();

    private BaseConfig baseConfig = new BaseConfig();

    /**
     * Starts with its defaults and is filled by parseCloudConfig, either synchronously from the
     * local file or later from the network thread.
     */
    private ControlConfig controlConfig = new ControlConfig();//控制信息

    /**
     * Volatile so that a value written inside the synchronized initInnerModule is seen by any
     * thread that reads it.
     */
    private volatile boolean hasInitInnerModule = false;


    /**
     * Uses the callback registered through registerCallback. If none is registered, the
     * two-argument overload logs an error and does nothing.
     */
    public void localTaskApi(String param) {
        localTaskApi(param, signalPipeCallback);
    }


    /**
     * Same forwarding as localTaskApi: if no callback was registered, the call only logs an error.
     */
    public void localTaskTapd(String param) {
        localTaskTapd(param, signalPipeCallback);
    }

    /**
     * Starts rttDomain as an empty string, so detectNetDelayInfo rejects the fallback path until a
     * domain of 5 or more characters is assigned.
     */
    private TransceiverManager() {
        rttDomain = "";
    }

    /**
     * Rejects a null callback before any work is done. Otherwise it passes param unchanged to
     * LocalTaskFactory.start2Execute, which receives the callback for its results.
     */
    public void localTaskApi(String param, VmpCallback inCallback) {

        if (inCallback == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "the callback is null, maybe you should register first or ple check the code!");
            return;
        }

        LocalTaskFactory.start2Execute(param, inCallback);
    }


    /**
     * Follows exactly the same path as localTaskApi: the same null check and the same factory call
     * with the same arguments.
     */
    public void localTaskTapd(String param, VmpCallback inCallback) {

        if (inCallback == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "the callback is null, maybe you should register first or ple check the code!");
            return;
        }

        LocalTaskFactory.start2Execute(param, inCallback);
    }

    // 云控检测
    private void getCloudControl() {

        // Only initInnerModule calls this method, and initBase has set mContext before that call.
        // The check still stops a request when no Context is present.
        if (null != mContext) {  //上下文已初始化时去获取云控

            // A request is made only while the SDK-available flag in controlConfig reads false.
            if (!controlConfig.getSDKAvailable()) {


                // The request runs on its own named thread, so initInnerModule returns before any
                // response arrives. controlConfig is then updated later from this thread by
                // parseCloudConfig.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //1.请求云控
                            LogUtil.i(ConfigConsts.LOG_TAG, "get tgpacloud by http");
                            // With 3000 ms for both connect and read, an unreachable or silent
                            // host fails after roughly 3 to 6 seconds.
                            int m_connecTimout = 3000;
                            int m_readTimout = 3000;

                            HttpUtil httpUtil = new HttpUtil();
                            httpUtil.setmConnectTimeout(m_connecTimout);
                            httpUtil.setmReadTimeout(m_readTimout);

                            String methodName = "cloudctrl/cloud_ctrl";

                            String cpm = mContext.getPackageName();
                            String cpmif = Build.MANUFACTURER;
                            String cpdev = ReportBase.getInstance().getModel();
                            String cpv = Build.VERSION.RELEASE;
                            String cposv = String.valueOf(Build.VERSION.SDK_INT);
                            String cpbd = Build.BRAND;
                            // getPackageInfo can throw NameNotFoundException. The catch below then
                            // skips the whole request, leaving controlConfig unchanged.
                            String cppv = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                            String cppvc = Build.DEVICE;
                            String openid = TransceiverManager.this.openid;

                            // The scheme is always https, and the path is added after the host
                            // currently held in baseConfig. setTaskConfig can change that host
                            // before this runs.
                            String param = String.format("https://%s/%s", getBaseConfig().getHost(), methodName);
                            // Eleven fields are sent as a form body: sdk_type is always "task",
                            // plat_type is always "Android", and the rest are package, device, OS
                            // and user values gathered just above.
                            String query = String.format("sdk_type=%s&plat_type=%s&pkg_name=%s&manufacturer=%s&model=%s&os_version=%s&os_sdk=%s&brand=%s&pkg_version=%s&device=%s&open_id=%s", "task", "Android", cpm, cpmif, cpdev, cpv, cposv, cpbd, cppv, cppvc, openid);
                            String strResp = httpUtil.postForm(param, query);
                            TransceiverManager.this.parseCloudConfig(strResp);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "tranceiverControl").start();


            }
        }
    }


    /**
     * Uses the holder idiom: TaskManagerInstance is initialised on the first call. The JVM's class
     * initialisation runs once per class, so every caller receives the same object.
     */
    public static TransceiverManager getInstance() {

        return TaskManagerInstance.INSTANCE;
    }

    private synchronized int getUnExecuteTaskNum() {

        int taskNum = 0;
        for (TNetCommandTask task : taskList) {
            if (task.status == TaskStatus.TODO.getKey() || task.status == TaskStatus.DOING.getKey() || task.status == TaskStatus.REDO.getKey()) {
                taskNum++;
            }
        }
        return taskNum;
    }

    /**
     * 将sdk的版本号写入到bugly的sharedpreferences的BuglySdkInfos中
     */
    private void initBuglyShareInfo() {

        if (getAppContext() == null) {
            LogUtil.i(tag, "please init first");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    SharedPreferences spSdkInfo = getAppContext().getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spSdkInfo.edit();
                    editor.putString("BUGLY_APP_ID", "1.3.7.1");
                    editor.apply();


                    LogUtil.i(tag, "write bugly shared info ok");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(tag, "write bugly shared info err");
                }


            }
        }, "transceiverBuglyShared").start();
    }

    /**
     * Because the method is synchronized and checks the flag, repeated init calls skip this setup.
     * ReportBase, TaskCacheManager and ThreadPoolManager are initialised before any cloud config
     * is loaded, so parseCloudConfig and later reports can use them.
     */
    private synchronized void initInnerModule() {

        if (hasInitInnerModule) {
            LogUtil.d(tag, "inner module has been inited, don't repeat!");
            return;
        }
        ReportBase.getInstance().init();
        TaskCacheManager.getInstance().init();
        ThreadPoolManager.getInstance().init();

        // 优先使用本地云控文件, 否则请求云控
        String cloudControlFile = String.format("%s/%s", FileUtil.getExFileDir(mContext), ConfigConsts.CLOUDCONTROLFILE);
        // A cloud control file in the external files directory takes priority. If it exists but
        // cannot be read or parsed, the error is ignored and no network request is made.
        if (FileUtil.checkFileExsits(cloudControlFile)) {
            try {
                LogUtil.i(ConfigConsts.LOG_TAG, "get tgpacloud config by local file success.");
                String strResp = FileUtil.getStringFromFile(cloudControlFile);
                parseCloudConfig(strResp);
            } catch (Exception ignored) {
            }
        } else {
            this.getCloudControl();
        }

        // The flag is set even when the network fetch was only started. A true value means setup
        // ran, not that the remote config has arrived.
        hasInitInnerModule = true;
    }

    /**
     * Input can be plain JSON or an encrypted string. Whatever controlConfig holds after parsing
     * then drives the task and QoS side effects below.
     */
    private void parseCloudConfig(String cloudResult) {

        String strResp = cloudResult;
        // Anything that is not valid JSON is treated as Base64 AES ciphertext and decrypted with
        // the key from NativeManager. If decryption gives null, only the "controlRes is null" line
        // is logged.
        if (!StringUtil.isJSONValid(strResp)) {//非明文JSON时按加密数据解密
            strResp = AESUtil.decryptFromBase64(strResp, NativeManager.getInstance().getKey());
        }

        if (strResp != null) {

            LogUtil.i(tag, String.format("controlRes=%s", strResp));
            try {
                JSONObject obj = new JSONObject(strResp);
                // The result of parseJson is only logged, and a parse exception is only printed.
                // The flag checks below still run on the values controlConfig holds afterwards.
                if (controlConfig.parseJson(obj)) {
                    LogUtil.i(tag, "parse control config ok");
                } else {
                    LogUtil.i(tag, "parse control config fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (controlConfig.getTaskAvailable()) {
                LogUtil.i(tag, "start enq task");
            }

            // Each time a config with QoS enabled is parsed, the stored QoS history is cleared.
            // This happens both on the synchronous file path and on the later network path.
            if (controlConfig.getQosAvailable()) {

                LogUtil.i(tag, "clear qos record");
                QosService.getInstance().clearHistoryQos();
            }


        } else {
            LogUtil.i(ConfigConsts.LOG_TAG, "controlRes is null");
        }
    }

    /**
     * 没有未执行的任务时重建taskList
     * 由任务线程调用
     */
    private void rebuildTaskList() {
        // A rebuild happens only when nothing is pending. Otherwise tasks still to run would be
        // dropped by the clear below.
        int unDoTaskNum = getUnExecuteTaskNum();
        if (unDoTaskNum > 0) {
            LogUtil.d(tag, String.format(Locale.ENGLISH, "failed, unexecuteTaskNum(%d) is not 0", unDoTaskNum));
            return;
        }

        // A list of more than 100 entries, all finished, is left in place rather than rebuilt.
        if (taskList.size() > 100) {
            LogUtil.d(tag, String.format(Locale.ENGLISH, "failed, tasklist size(%d) is too long", taskList.size()));
            return;
        }

        long thisQTime = System.currentTimeMillis();

        // Example: with the last query at 20000 and the current time at 25000, 20000 + 10000 =
        // 30000 is greater than 25000, so the rebuild is skipped; at 31000 it goes ahead.
        if (this.lastQueryTaskCloudTime + 10000 > thisQTime) {
            LogUtil.d(tag, String.format(Locale.ENGLISH, "failed, query too frequently; last is %d, current is %d, min is %d", lastQueryTaskCloudTime, thisQTime, 10000));
            return;
        }

        HashMap<String, String> extraInfo = new HashMap<>();

        // Finished tasks are dropped, and the list restarts with a single AutoInitTask that
        // carries the current scene, so updateScene takes effect here.
        this.taskList.clear();

        this.taskList.add(new AutoInitTask("sdk", 0L, "sdk", extraInfo, this.scene));
        LogUtil.i(tag, "success");

    }


    /**
     * pos -1 appends. A positive pos inserts at that index, and ArrayList throws
     * IndexOutOfBoundsException when pos is greater than the size. pos 0, and any negative value
     * other than -1, adds nothing.
     */
    public synchronized void addTaskList(int pos, TNetCommandTask task) {
        if (pos == -1) {
            this.taskList.add(task);
        } else {
            if (pos > 0) {
                this.taskList.add(pos, task);
            }
        }
    }


    /**
     * Checks run on the caller's thread, and the method returns SUCCESS as soon as the worker
     * starts. The measured bandwidth later reaches the caller as a JSON string through
     * notifyBandwidth, and ReportBase receives a "detect" event.
     */
    public int detectBandwidthInfo(final NetworkInfoParam param, final NetworkInfoCallback networkInfoCallback) {

        //判断业务是否初始化
        if (null == mContext) {
            LogUtil.e(tag, "[TransceiverManager.detectNetBandwidthInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // ip地址个数为1
        if (param.getIps().size() != 1) {
            LogUtil.e(tag, "[TransceiverManager.detectNetBandwidthInfo]ip list must be 1");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }

        //duration参数在1-30000之间
        if (param.getDuration() > 30000 || param.getDuration() < 1) {
            LogUtil.e(tag, "[TransceiverManager.detectBandwidthInfo]duration must between 1-30000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> detectParam = new HashMap<>();

                // Each call gets a new event id from CosSigUtil.getUUID. Unlike the delay methods,
                // no caller session id is used.
                detectParam.put("event_id", CosSigUtil.getUUID());    //上报eventID
                detectParam.put("event_type", "detect");                //事件类型
                detectParam.put("client_type", "INET4");                //客户端地址类型
                detectParam.put("client_iptype", "4");
                detectParam.put("client_addr", "");                    //客户端IP地址
                detectParam.put("network_type", NetUtil.getNetworkState(getAppContext()));                             //网络类型 '4G', 'WIFI'等
                detectParam.put("size", String.valueOf(param.getSize()));
                detectParam.put("count", String.valueOf(param.getCount()));
                detectParam.put("duration", String.valueOf(param.getDuration()));
                detectParam.put("method", "http");                    //探测方式
                // 上报参数准备完毕


                JSONObject callResult = new JSONObject();
                JSONObject callData = new JSONObject();

                long tStart = System.currentTimeMillis();
                int event_code = ErrorCode.SUCCESS.getKey();//默认成功

                try {


                    callResult.put("result", true);
                    callResult.put("message", "OK");


                    callData.put("bandwidth", 0.0);


                    // org.json keeps a reference to callData, so the bandwidth written into it
                    // later also appears in callResult without being put again.
                    callResult.put("data", callData);

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(tag, "[TransceiverManager.detectBandwidthInfo]generate callbackResult error:" + e.toString());
                }


                NetworkInfo netInfo;
                try {

                    // The socket timeout is passed on without a range check here, unlike in the
                    // delay methods.
                    netInfo = new NetworkInfo(param.getIps().get(0), param.getSize(), param.getCount(), param.getDuration(), param.getSotimeout());

                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.detectBandwidthInfo]start bandwidth detect %s", netInfo.getIp()));
                    // Example: with a duration of 3000 the thread sleeps 3050 ms, stops the probe,
                    // sleeps another 50 ms and then reads the average. One detection therefore
                    // holds the worker for about 3.1 s plus setup.
                    netInfo.startBandwidthDetect();
                    SystemClock.sleep(param.getDuration() + 50);

                    netInfo.stopBandwidthDetect();
                    SystemClock.sleep(50);

                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.detectBandwidthInfo]start get result of bandwidth detect %s", netInfo.getIp()));

                    // The same average goes into the callback data and into both the detail and
                    // result fields of the report.
                    callData.put("bandwidth", netInfo.getAvgBandwidth());

                    detectParam.put("detail", String.valueOf(netInfo.getAvgBandwidth()));
                    detectParam.put("result", String.valueOf(netInfo.getAvgBandwidth()));

                } catch (Exception e) {

                    // Any exception during setup or measurement sets the report code to
                    // ERROR_STATUS_UNSUPPORT. The callback message then carries the exception
                    // text.
                    event_code = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();

                    LogUtil.i(tag, "[TransceiverManager.detectBandwidthInfo]detect bandwidth error:" + e.toString());

                    try {
                        callResult.put("result", false);
                        callResult.put("message", "detect error:" + e.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }


                // The callback is optional. The report below is sent whether or not a callback
                // exists.
                if (networkInfoCallback != null) {
                    networkInfoCallback.notifyBandwidth(callResult.toString());
                } else {
                    LogUtil.i(tag, "[TransceiverManager.detectBandwidthInfo]networkInfoCallback is null,ip:" + param.getIps().toString());

                }


                // 上报结果;
                long tEnd = System.currentTimeMillis();


                detectParam.put("event_code", String.valueOf(event_code));
                // Total time covers everything from just before measurement setup to after the
                // callback, in milliseconds.
                detectParam.put("event_total_time", String.valueOf(tEnd - tStart));
                ReportBase.report("detect", detectParam);


            }
        }).start();


        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Probes every given IP at once, polls them until all finish, passes the live NetworkInfo list
     * to notifyDelayInfo and reports with empty detail and result fields. Unlike
     * detectNetDelayInfo, it has no wait-time limit and no cancel check.
     */
    public int detectDelayAndPkgLossInfo(NetworkInfoParam param, NetworkInfoCallback callback) {
        //判断业务是否初始化
        if (null == this.mContext) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        LogUtil.i(this.tag, String.format("[TransceiverManager.detectDelayAndPkgLossInfo]localSessionID is %s", param.getLocalSessionId()));


        // The parameters are rebuilt through the builder with the same fields, and all checks
        // below run on that rebuilt object.
        NetworkInfoParam netParams = new NetworkInfoParam.Builder().count(param.getCount()).size(param.getSize()).sotimeout(param.getSotimeout()).waittime(param.getWaittime()).localSessionId(param.getLocalSessionId()).duration(param.getDuration()).ips(param.getIps()).build();


        ArrayList<String> ipList = netParams.getIps();


        //ip地址个数1-50之间
        if (ipList.size() > 50 || ipList.size() == 0) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }

        //包大小在32-1000之间
        if (netParams.getSize() > 1000 || netParams.getSize() < 32) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }

        //包数量为0-20000
        if (netParams.getCount() > 20000 || netParams.getCount() < 0) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }

        //超时时间在1-1500之间
        if (netParams.getSotimeout() > 1500 || netParams.getSotimeout() < 1) {
            LogUtil.e(this.tag, "[TransceiverManager.detectDelayAndPkgLossInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }


        // Both flags are static on NetworkInfo, so they apply to every NetworkInfo created
        // afterwards, including those from detectNetDelayInfo, whose report then also says icmp.
        NetworkInfo.icmpAvailable = true;//开启icmp探测
        NetworkInfo.lossDetectAvailable = true;//启动丢包检测

        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> detectParam = new HashMap<>();
                String localSessionID = netParams.getLocalSessionId();
                // This overwrites the instance field with this run's session id. Other detections
                // running at the same time write it too, and the last write wins.
                TransceiverManager.getInstance().rttEventId = localSessionID;
                detectParam.put("event_id", localSessionID);                       //上报eventID
                detectParam.put("event_type", "detect");                    //事件类型
                detectParam.put("client_type", "INET4");                    //客户端地址类型
                detectParam.put("client_iptype", "4");
                detectParam.put("client_addr", "");                        //客户端IP地址
                detectParam.put("network_type", NetUtil.getNetworkState(getAppContext()));                                 //网络类型 '4G', 'WIFI'等
                detectParam.put("size", String.valueOf(netParams.getSize()));
                detectParam.put("count", String.valueOf(netParams.getCount()));
                detectParam.put("duration", String.valueOf(netParams.getDuration()));
                detectParam.put("sotimeout", String.valueOf(netParams.getSotimeout()));
                detectParam.put("method", "udp");                            // 'icmp', 'udp'
                // 如果开启了icmp探测
                if (NetworkInfo.icmpAvailable) {
                    detectParam.put("method", "icmp");
                }

                final ArrayList<NetworkInfo> netList = new ArrayList<>();


                // 上报参数准备完毕

                long tStart = System.currentTimeMillis();
                int event_code = ErrorCode.SUCCESS.getKey();//默认成功

                try {

                    // A probe is started for each IP one after another, and all of them are then
                    // polled together below.
                    for (final String ip : ipList) {
                        NetworkInfo netInfo = new NetworkInfo(ip, netParams.getSize(), netParams.getCount(), netParams.getDuration(), netParams.getSotimeout());
                        netInfo.startDelayDetect();
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectDelayAndPkgLossInfo]startDetect " + ip);
                        netList.add(netInfo);
                    }


                    // Each pass sleeps about 20 ms, so the limit is count × 1000 passes. Example:
                    // count 10 gives at most 10000 passes, about 200 s. With count 0 no pass runs,
                    // and the callback fires at once with whatever state the probes hold.
                    for (int i = 0; i < netParams.getCount() * 1000; i++) {
                        int finish = 0;
                        for (NetworkInfo netInfo : netList) {
                            if (netInfo.isFinishDetect()) {
                                finish++;
                            }
                        }
                        if (finish == netList.size()) {
                            // 全部探测完成
                            break;
                        }


                        SystemClock.sleep(20);
                    }


                    if (callback != null) {
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectDelayAndPkgLossInfo] task is done, do callback nomal");
                        // The callback receives the NetworkInfo objects themselves, not copies of
                        // their results.
                        callback.notifyDelayInfo(netList);
                    } else {
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectDelayAndPkgLossInfo] no callback");
                    }


                } catch (Exception e) {

                    // If a probe throws, the code becomes ERROR_STATUS_UNSUPPORT and the callback
                    // is skipped, but the report below is still sent.
                    event_code = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag, "[TransceiverManager.detectDelayAndPkgLossInfo] enq control listener func:false");

                }
                long tEnd = System.currentTimeMillis();

                try {


                    // The base station map values are cast to String. A null map or a value that
                    // is not a String throws, the catch below handles it, and cid and dbm are then
                    // left out of the report.
                    String cell_id = (String) BaseStationManager.getInstance().getBaseStation().get("cid");
                    String dbm = (String) BaseStationManager.getInstance().getBaseStation().get("dbm");

                    detectParam.put("cid", cell_id);
                    detectParam.put("dbm", dbm);

                    detectParam.put("wifi", "");

                    detectParam.put("lbs", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This variant always reports empty detail and result strings. Per-IP data reaches
                // the caller only through the callback.
                detectParam.put("detail", "");                            //探测结果详情

                detectParam.put("result", "");                            //探测结果列表

                detectParam.put("event_code", String.valueOf(event_code));                            //错误码
                detectParam.put("event_total_time", String.valueOf(tEnd - tStart));                            //耗时
                LogUtil.i("ENQSDK", String.format("[TransceiverManager.detectDelayAndPkgLossInfo]detectResult:%s", detectParam.toString()));
                ReportBase.report("detect", detectParam);

            }
        }).start();


        return ErrorCode.SUCCESS.getKey();

    }

    /**
     * Resolves rttDomain when no IPs are given, and also requires a wait time. Its worker can be
     * stopped by the cancel flag or by the wait time, and the report carries each IP's result and
     * detail.
     */
    public int detectNetDelayInfo(NetworkInfoParam param, NetworkInfoCallback callback) {


        //判断业务是否初始化
        if (null == this.mContext) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        LogUtil.i(this.tag, String.format("[TransceiverManager.detectNetDelayInfo]localSessionID is %s", param.getLocalSessionId()));

        ArrayList<String> inIPList = new ArrayList<>();

        // The fallback runs on the caller's thread, and getAllByName is a blocking DNS lookup.
        if (param.getIps() == null || param.getIps().size() == 0) {
            LogUtil.i(this.tag, "[TransceiverManager.detectNetDelayInfo]use inner url to start detect");

            if (this.rttDomain == null || this.rttDomain.length() < 5) {
                LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]please set rttDomain first");
                return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
            }
            try {
                LogUtil.i(this.tag, String.format("[TransceiverManager.detectNetDelayInfo]use inner url to start detect:%s", this.rttDomain));
                // Every returned address is added, IPv6 as well as IPv4. A lookup failure is only
                // printed, which leaves the list empty, and the size check below then returns
                // ERROR_PARAM_TASK_INVALID.
                InetAddress[] addresses = InetAddress.getAllByName(this.rttDomain);
                if (addresses != null) {
                    LogUtil.i(this.tag, String.format("[TransceiverManager.detectNetDelayInfo]getAllByName size is %d", addresses.length));
                    for (InetAddress address : addresses) {

                        inIPList.add(address.getHostAddress());
                    }
                } else {
                    LogUtil.i(this.tag, "[TransceiverManager.detectNetDelayInfo]getAllByName size is null");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The caller's list is used directly.
            inIPList = param.getIps();
        }

        NetworkInfoParam netParams = new NetworkInfoParam.Builder().count(param.getCount()).size(param.getSize()).sotimeout(param.getSotimeout()).waittime(param.getWaittime()).localSessionId(param.getLocalSessionId()).duration(param.getDuration()).ips(inIPList).build();

        ArrayList<String> ipList = netParams.getIps();

        //ip地址个数1-50之间
        if (ipList.size() > 50 || ipList.size() == 0) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }

        //包大小在32-1000之间
        if (netParams.getSize() > 1000 || netParams.getSize() < 32) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }

        //包数量为0-20000
        if (netParams.getCount() > 20000 || netParams.getCount() < 0) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }

        //等待时间2000-100000
        if (netParams.getWaittime() > 100000 || netParams.getWaittime() < 2000) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]waittime must between 2000-100000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }

        //超时时间在1-1500之间
        if (netParams.getSotimeout() > 1500 || netParams.getSotimeout() < 1) {
            LogUtil.e(this.tag, "[TransceiverManager.detectNetDelayInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();//探测参数非法
        }

        // The flag is a single field, so this reset also clears a cancel request aimed at an
        // earlier detection that is still running.
        this.isDetectDelayCancelFlag = false;//可以继续探测

        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> detectParam = new HashMap<>();
                String localSessionID = netParams.getLocalSessionId();
                TransceiverManager.getInstance().rttEventId = localSessionID;
                detectParam.put("event_id", localSessionID);                       //上报eventID
                detectParam.put("event_type", "detect");                    //事件类型
                detectParam.put("client_type", "INET4");                    //客户端地址类型
                detectParam.put("client_iptype", "4");
                detectParam.put("client_addr", "");                        //客户端IP地址
                detectParam.put("network_type", NetUtil.getNetworkState(getAppContext()));                                 //网络类型 '4G', 'WIFI'等
                detectParam.put("size", String.valueOf(netParams.getSize()));
                detectParam.put("count", String.valueOf(netParams.getCount()));
                detectParam.put("duration", String.valueOf(netParams.getDuration()));
                detectParam.put("sotimeout", String.valueOf(netParams.getSotimeout()));
                detectParam.put("method", "udp");                            // 'icmp', 'udp'
                // 如果开启了icmp探测
                if (NetworkInfo.icmpAvailable) {
                    detectParam.put("method", "icmp");
                }

                final ArrayList<NetworkInfo> netList = new ArrayList<>();
                final ArrayList<Object> resultList = new ArrayList<>();
                final StringBuilder resultDetail = new StringBuilder();
                // 上报参数准备完毕

                long tStart = System.currentTimeMillis();
                int event_code = ErrorCode.SUCCESS.getKey();//默认成功

                try {

                    for (final String ip : ipList) {
                        NetworkInfo netInfo = new NetworkInfo(ip, netParams.getSize(), netParams.getCount(), netParams.getDuration(), netParams.getSotimeout());
                        netInfo.startDelayDetect();
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectNetDelayInfo]startDetect " + ip);
                        netList.add(netInfo);
                    }


                    boolean notified = false;
                    // About 20 ms per pass, with at most count × 100 passes. Example: count 10
                    // gives 1000 passes, roughly 20 s, unless the wait time ends it first. With
                    // count 0 the loop is skipped and the callback follows at once.
                    for (int i = 0; i < netParams.getCount() * 100; i++) {
                        // Cancelling stops every probe and returns from run, so neither the
                        // callback nor the report below happens.
                        if (isDetectDelayCancelFlag) {
                            //取消探测, 不上报

                            LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task");
                            for (NetworkInfo netInfo : netList) {

                                LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.detectNetDelayInfo] someone is to cancel this task, to stop delay detect %s", netInfo.getIp()));

                                netInfo.stopDelayDetect();

                            }


                            return;
                        }

                        // Example: with a wait time of 2000, probes are stopped once 1800 ms have
                        // passed. The 200 ms margin moves the stop and callback ahead of the wait
                        // time.
                        if (System.currentTimeMillis() - tStart + 200 >= netParams.getWaittime()) {
                            // 超过等待时间, 停止探测
                            for (NetworkInfo netInfo : netList) {

                                LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.detectNetDelayInfo] beyond waittime, to stop delay detect %s", netInfo.getIp()));

                                netInfo.stopDelayDetect();

                            }


                            // The callback fires here with partial results unless a cancel
                            // arrived. notified keeps the normal path below from calling it a
                            // second time.
                            if (callback != null && !isDetectDelayCancelFlag) {
                                LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectNetDelayInfo] beyond waittime,but task is not be cancel, do callback anyway");
                                callback.notifyDelayInfo(netList);
                                notified = true;
                            }

                            LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectNetDelayInfo] beyond waittime,must stop and quit this task");
                            break;

                        }


                        int finish = 0;
                        for (NetworkInfo netInfo : netList) {
                            if (netInfo.isFinishDetect()) {
                                finish++;
                            }
                        }
                        if (finish == netList.size()) {
                            // 全部探测完成
                            break;
                        }


                        SystemClock.sleep(20);


                    }


                    // A cancel that arrives after the loop ended also skips the callback and the
                    // report.
                    if (isDetectDelayCancelFlag) {
                        //取消探测, 不上报

                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task");
                        return;
                    }

                    if (callback != null && !notified) {
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectNetDelayInfo] task is done, do callback nomal");
                        callback.notifyDelayInfo(netList);
                    } else if (callback == null) {
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectNetDelayInfo] no callback");
                    }

                    for (NetworkInfo netInfo : netList) {

                        resultList.add(netInfo.generateResult());

                        // Only a client IP longer than 7 characters replaces client_addr, so a
                        // 7-character string such as the shortest dotted IPv4 form is ignored.
                        // When several IPs qualify, the last one in the list wins.
                        if (netInfo.getClientIp().length() > 7) {
                            detectParam.put("client_addr", netInfo.getClientIp());
                        }
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] client_addr:" + netInfo.getClientIp());

                        // Detail strings are joined with no separator between them. The result
                        // list is later written through ArrayList.toString as "[a, b]".
                        resultDetail.append(netInfo.generateDetail());

                    }
                } catch (Exception e) {

                    event_code = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo] enq control listener func:false");

                }
                long tEnd = System.currentTimeMillis();

                try {


                    // Unlike detectDelayAndPkgLossInfo, this variant reports empty cell id and
                    // signal values without asking BaseStationManager.
                    String cell_id = "";
                    String dbm = "";

                    detectParam.put("cid", cell_id);
                    detectParam.put("dbm", dbm);

                    detectParam.put("wifi", "");

                    detectParam.put("lbs", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                detectParam.put("detail", resultDetail.toString());                            //探测结果详情

                detectParam.put("result", resultList.toString());                            //探测结果列表

                detectParam.put("event_code", String.valueOf(event_code));                            //错误码
                detectParam.put("event_total_time", String.valueOf(tEnd - tStart));                            //耗时
                LogUtil.i("ENQSDK", String.format("[detectNetDelayInfo]detectResult:%s", detectParam.toString()));
                // The report is sent even when a probe threw, and then carries
                // ERROR_STATUS_UNSUPPORT.
                ReportBase.report("detect", detectParam);

            }
        }).start();


        return ErrorCode.SUCCESS.getKey();

    }

    public void enableDebugMode() {
        // Sets the same log level 2 that initBase enables when it finds the debug log file.
        LogUtil.setLevel(2);
    }

    //获取上下文
    public Context getAppContext() {
        return mContext;
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public ControlConfig getControlConfig(){
        return controlConfig;
    }

    public String getVersion() {
        // Must match the version field and the value written to shared preferences. The version
        // code below is the same digits without dots.
        return "1.3.7.1";
    }

    public int getVersionCode() {
        return 137;
    }


    /**
     * 初始化, 业务调用
     *
     * @param openID            uid或openid
     * @param region            域名
     * @param cxt               上下文
     */
    synchronized public void init(String openID, String region, Context cxt) {
        if (TextUtils.isEmpty(openID)) {
            Log.e(tag, "userid is null!");
            return;
        }

        if (TextUtils.isEmpty(region)) {
            Log.e(tag, "domain is null!");
            return;
        }

        if (cxt == null) {
            Log.e(tag, "context is null!");
            return;
        }

        String url = region;

        initBase(openID, "", url, cxt, SceneID.MAIN_UI.getSceneID());
    }


    /**
     * Public and not synchronized itself, although init and initByXid call it while holding the
     * lock. Either openID or xid may be empty, but not both. The domain must be at least 3
     * characters.
     */
    public void initBase(String openID, String xid, String domain, Context cxt, String scene) {
        if (TextUtils.isEmpty(openID) && TextUtils.isEmpty(xid)) {
            Log.e(tag, "userid is null!");
            return;
        }

        if (cxt == null) {
            Log.e(tag, "context is null!");
            return;
        }

        if (TextUtils.isEmpty(domain) || domain.length() < 3) {
            Log.e(tag, "domain is invalid!");
            return;
        }

        // Example: an xid of 20 characters with an empty openID passes the first check but is not
        // stored, so openid and xid keep their earlier values.
        if (!TextUtils.isEmpty(xid) && xid.length() >= 32) {
            this.xid = xid;
        }

        if (!TextUtils.isEmpty(openID)) {
            this.openid = openID;
        }

        if (!TextUtils.isEmpty(domain)) {
            this.baseConfig.setHost(domain);
        }

        // mContext is set before AppUtil.init and initBuglyShareInfo, because the latter reads it
        // through getAppContext and does nothing without it.
        this.mContext = cxt;
        //获取请求所携带的全局参数
        AppUtil.init(this.mContext);
        initBuglyShareInfo();


        this.scene = scene;

        this.appid = this.mContext.getPackageName();


        // The debug log file sits under the external files directory. If it is present,
        // debug-level logging is turned on for every later init.
        String debugLogFile = String.format("%s/TGPA/Log/%s", FileUtil.getExFileDir(this.mContext), "vmpdebug.log");
        if (LogUtil.checkDebugLogFile(debugLogFile)) {
            Log.d(tag, "found log file. logfile path: " + debugLogFile);
            LogUtil.setLevel(2);//开启debug模式
        }


        // Must follow the mContext assignment, because initInnerModule finds the cloud control
        // file through the Context.
        this.initInnerModule();


        // Seeds a task only when the list is empty, so repeated init calls do not pile up
        // AutoInitTasks.
        if (this.taskList.size() == 0) {
            HashMap<String, String> extraInfo = new HashMap<>();
            this.addTaskList(-1, new AutoInitTask("sdk", 0L, "sdk", extraInfo, this.scene));
        }


        if (this.controlConfig != null) {
            // At this point controlConfig holds values from the local cloud file if one was found.
            // A network fetch runs on its own thread, so its result may not have arrived yet.
            if (this.controlConfig.getTaskAvailable()) {


                // The delay is in seconds. A positive value defers start through a Timer, 0 starts
                // at once, and a negative value leaves start to a later call.
                final int delay = controlConfig.getDelayStartTime();

                if (delay > 0) {
                    final Timer timer = new Timer();
                    // Example: a delay of 5 schedules the run after 5 × 1000L = 5000 ms. The long
                    // literal keeps large delays from overflowing int. Any throwable is swallowed,
                    // and cancel in finally ends the Timer's thread after its single run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                LogUtil.debug("init task will exe after %d seconds", delay);
                                TransceiverManager.this.start();
                            } catch (Throwable ignored) {
                            } finally {
                                timer.cancel();
                            }
                        }
                    }, delay * 1000L);
                } else if (delay == 0) {
                    this.start();
                } else {
                    // 小于0时这里不启动任务
                    LogUtil.debug("init task will exe after from login to lobby.");
                }
            }
        }

        // Logs the xid and openID passed in, not the stored fields, so a short xid shows here even
        // though it was not kept.
        LogUtil.i(tag, String.format("init over. version=%s, url=%s, xid=%s, openid=%s, appid=%s, scene=%s", this.getVersion(), this.getBaseConfig().getHost(), xid, openID, this.appid, scene));

        HashMap<String, String> report = new HashMap<>();
        // Each init is reported with the scene it used.
        report.put("initMethod", this.scene);
        ReportBase.report("init", report);

    }

    /**
     * 初始化, 业务调用
     *
     * @param xid    用户xid
     * @param domain 域名
     * @param cxt    上下文
     */
    synchronized public void initByXid(String xid, String domain, Context cxt) {
        if (TextUtils.isEmpty(xid)) {
            Log.e(tag, "xid is null!");
            return;
        }

        if (cxt == null) {
            Log.e(tag, "context is null!");
            return;
        }


        // initBase sets the scene again to the same START value.
        this.scene = SceneID.START.getSceneID();
        this.initBase("", xid, domain, cxt, SceneID.START.getSceneID());

    }

    // 获取ip地址信息
    public void queryIpInfo(String ip, VmpCallback inCallback) {

        // Each query uses a new IpInfoQuery and delivers its result only through inCallback.
        IpInfoQuery iq = new IpInfoQuery();
        iq.queryIpOperatorAndAttribution(ip, inCallback);
    }

    //更新每次任务网络类型
    public void refreshNetworkInfo() {
        // Called by the task thread after every executed task, and by startQos before its network
        // check.
        netaccesstype = NetUtil.getNetworkState(mContext);
        netprottype = NetUtil.getNetworkProtocol();
    }

    // 注册系统信息数据的回调
    synchronized public void registerCallback(VmpCallback callback) {
        // Replaces any earlier callback. QoS threads read the field each time they notify, so they
        // use whichever callback is current then.
        this.signalPipeCallback = callback;
    }

    synchronized public void setTaskConfig(String appConfig) {
        // Can change the host used for cloud control and QoS URLs, but only affects requests built
        // after it runs.
        this.baseConfig.parseJson(appConfig);
    }

    /**
     * Returns -1 when tasks are disabled by cloud control or when setup from init is missing. It
     * returns 0 both when a new thread starts and when one is already alive.
     */
    synchronized public int start() {
        // 关闭返回-1
        if (!controlConfig.getTaskAvailable()) {

            LogUtil.e(this.tag, "releaseTask关闭");
            return -1;
        }


        if (mThread != null) {
            LogUtil.e(this.tag, "mThread is not null; mThread.isAlive:" + mThread.isAlive());
        } else {
            LogUtil.e(this.tag, "mThread is null");
        }

        // taskList is non-empty only after init has seeded it. openid and appid start as empty
        // strings, so their null checks pass unless they are set to null.
        if (this.taskList.size() != 0 && mContext != null && openid != null && appid != null) {

            //启用定位
            LocationUtil.refreshLocation(mContext);

            BaseStationManager.getInstance().register();

            NetworkChangeMonitor.getInstance().register();
            try {
                // Only one task thread may run. runningFlag is set before the thread exists, so
                // its loop sees true on its first check.
                if (mThread == null || !mThread.isAlive()) {
                    runningFlag = true;

                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // 每次都更新一下
                            rebuildTaskList();
                            while (runningFlag) {

                                int unExeTaskNum = getUnExecuteTaskNum();
                                if (unExeTaskNum > 0) {
                                    ArrayList<TNetCommandTask> snapshot;
                                    // The copy is made under the lock, so addTaskList cannot
                                    // change the list during iteration. executeTask also runs
                                    // without holding the lock, so other synchronized methods are
                                    // not blocked while it works.
                                    synchronized (TransceiverManager.this) {
                                        snapshot = new ArrayList<>(taskList);
                                    }
                                    for (TNetCommandTask task : snapshot) {

                                        if (task.status == TaskStatus.TODO.getKey() || task.status == TaskStatus.DOING.getKey() || task.status == TaskStatus.REDO.getKey()) {

                                            //执行任务&&回调
                                            if (task.checkState() && task.checkExecuteNum() && task.checkPramaResult()) {

                                                task.executeTask();

                                            }


                                            task.reportResult();

                                            // 清除缓存中的对应数据
                                            TaskCacheManager.getInstance().delTask(String.valueOf(task.taskID));
                                            //更新每次任务网络类型
                                            refreshNetworkInfo();
                                            break;
                                        }
                                    }
                                }else{
                                    // With nothing pending the thread exits, and start must be
                                    // called again to run later tasks.
                                    break;
                                }
                            }
                        }
                    }, "tranceiverTask");

                    // Any throwable that escapes run is logged here instead of reaching the
                    // default handler. The thread still dies, and a later start can replace it.
                    mThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            LogUtil.e(tag, String.format("任务线程运行出现异常:%s", e.toString()));
                        }
                    });

                    mThread.start();
                    LogUtil.e(this.tag, "任务线程已经被开启" + mThread.getState());
                }
            } catch (Exception e) {
                // A failure while creating or starting the thread clears runningFlag, so a later
                // start tries again from a clean state.
                runningFlag = false;
                LogUtil.e(this.tag, String.format("任务线程开启出现异常%s", e.toString()));
                return -1;
            }
        } else {
            LogUtil.e(this.tag, "please init first!");
            return -1;
        }

        return 0;
    }

    /**
     * Returns -1 without touching the thread or the monitors when tasks are disabled. Otherwise it
     * clears runningFlag and interrupts the thread without waiting for it. It returns 1 if that
     * step throws, in which case the monitors stay registered.
     */
    synchronized public int stop() {

        // 关闭返回-1
        if (!controlConfig.getTaskAvailable()) {
            LogUtil.e(this.tag, "sdkValidable is false");
            return -1;
        }

        runningFlag = false;

        if (mThread == null) {
            LogUtil.e(this.tag, String.format("任务线程并没有被开启"));
        } else {
            try {

                if (mThread.isAlive()) {
                    // Interrupting only sets the thread's flag and wakes blocking calls. The
                    // current task runs on, and the loop then exits because runningFlag is false.
                    mThread.interrupt(); //不等待子线程结束
                    LogUtil.e(this.tag, String.format("任务线程被强制终止,alive:%s,interrupt:%s", mThread.isAlive(), mThread.isInterrupted()));

                } else {

                    LogUtil.e(this.tag, "任务线程已经自动退出");
                }

            } catch (Exception e) {

                e.printStackTrace();
                LogUtil.e(this.tag, String.format("任务线程终止异常:%s", e.toString()));

                return 1;
            }

        }
        BaseStationManager.getInstance().unregister();
        NetworkChangeMonitor.getInstance().unregister();
        return 0;
    }

    // 更新任务启动时支持替换场景值
    public void updateScene(String scene) {

        // Only AutoInitTasks created afterwards, by a later rebuildTaskList or init, carry the new
        // scene.
        this.scene = scene;
    }


    public int startLocalMonitor(String ip, String host, VmpCallback localMonitorCallback) {

        // Returns ERROR_CONFIG_FUNC_CLOSE when cloud control has local monitoring switched off. In
        // that case neither QoS nor ping monitoring starts.
        if (!controlConfig.getLocalMonitorAvailable()) {
            LogUtil.i(ConfigConsts.LOG_TAG, "localMonitor功能未打开");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();//功能尚未开启
        }

        // startQos returns void and may stop early for many reasons. Its outcome does not affect
        // the return value, which comes only from the ping monitor.
        this.startQos(ip);
        // The monitor is created lazily and reused across calls until stopLocalMonitor discards
        // it.
        if (this.pingMonitorInstance == null) {
            this.pingMonitorInstance = new PingMonitor();
        }

        return this.pingMonitorInstance.startMonitor(ip, host, localMonitorCallback);
    }

    public int stopLocalMonitor() {

        // Does nothing when QoS is disabled. Otherwise all QoS is cancelled on a background
        // thread, whatever host is passed.
        this.stopQos("");

        if (this.pingMonitorInstance != null) {
            int ret = this.pingMonitorInstance.stopMonitor();
            this.pingMonitorInstance = null;
            return ret;
        } else {
            // Calling stop with no monitor running returns the same code as a disabled feature.
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }

    }

    /**
     * Checks run on the caller's thread. Then a worker requests QoS for ip from the server,
     * applies the IPs it returns through QosService, and reports the outcome. There is no return
     * value, so results arrive only through signalPipeCallback and the "qosInfo" report.
     */
    public void startQos(String ip) {


        // A null ip, or one shorter than 4 characters, is rejected before any config is read.
        if (ip == null || ip.length() < 4) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");
            return;
        }


        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能无法开启，qos云控未开启");
            return;
        }

        if (TransceiverManager.getInstance().getControlConfig().getQosConfig() == null) {
            LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能无法开启，qos配置获取失败");
            return;
        }

        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")) {
            LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能无法开启，qosType为空");
            return;
        }

        TransceiverManager.getInstance().refreshNetworkInfo();

        // Only the exact network type strings "4G" and "5G" pass. Wi-Fi or any other type ends the
        // call here.
        if (!TransceiverManager.getInstance().netaccesstype.equals("4G") && !TransceiverManager.getInstance().netaccesstype.equals("5G")) {
            LogUtil.i(this.tag, "qosService功能无法开启，当前没有使用4G或者5G网络");
            return;
        }


        new Thread(new Runnable() {
            @Override
            public void run() {


                String qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();
                // Only the three listed qosType values go on to the request. Any other value ends
                // the thread after a log line.
                switch (qosType) {
                    case "qCloud":
                        // The token refresh result is ignored for "qCloud". For "ctcc4G" a false
                        // result stops the request.
                        QosService.getInstance().refreshSecurityToken();

                        break;
                    case "ctcc4G":
                        boolean isAct4GConn = QosService.getInstance().refreshSecurityToken();
                        if (!isAct4GConn) {
                            LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能无法开启，当前没有使用电信4G网络");

                            return;
                        }
                        LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能开启，qosType:[" + qosType + "], 当前正在使用电信4G网络");
                        break;
                    case "cmcc4G":

                        LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能开启，qosType:[" + qosType + "]");
                        break;
                    default:
                        LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能无法开启，qosType:[" + qosType + "] is incorrect");
                        return;


                }


                // The earlier QoS record for this ip is cleared before a new one is requested.
                QosService.getInstance().clearQosByIp(ip);


                ArrayList<String> domains = new ArrayList<>();
                HashMap<String, String> qosReportInfo = new HashMap<>();

                // An optional probe runs only when detection is enabled and both the frequency and
                // the duration are positive, which also rules out division by zero below.
                if (TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect() && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0 && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0) {

                    try {
                        // Example: a duration of 10000 and a frequency of 10 give an interval of
                        // 1000. A duration of 5 with a frequency of 10 gives 0, and the probe is
                        // skipped.
                        int interval = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() / TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                        if (interval > 0) {
                            String tcpTest = NativeManager.getInstance().ping(ip, "123456789012345678".getBytes(), interval, TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(), TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout());

                            // The native ping result string goes into the list that is sent in the
                            // request and reported as netData.
                            domains.add(tcpTest);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(tag, String.format("prepare netData error:%s", e.toString()));
                    }

                }
                ArrayList<String> monitorips = new ArrayList<>();
                monitorips.add(ip);

                qosReportInfo.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                qosReportInfo.put("ip", monitorips.toString());
                qosReportInfo.put("netData", domains.toString());
                qosReportInfo.put("dbm", "");
                qosReportInfo.put("cid", "");

                QosStrategyReq qosStrategyReq = new QosStrategyReq(monitorips, domains, null);
                String requestParam = qosStrategyReq.generatePostParam();

                HttpUtil httpUtil = new HttpUtil();

                // These 10 s timeouts are longer than the cloud control request's 3 s.
                int m_connecTimout = 10000;
                int m_readTimout = 10000;
                httpUtil.setmConnectTimeout(m_connecTimout);
                httpUtil.setmReadTimeout(m_readTimout);

                //1.请求启动qos
                String qosUrlString = String.format("https://%s/%s", getBaseConfig().getHost(), "enq/startQos");
                // The path "enq/startQos" is added after the current host, with the https scheme.
                String finalRespCall = httpUtil.post(qosUrlString, requestParam);


                if (finalRespCall != null) {

                    LogUtil.i(tag, "enq qos server response is " + finalRespCall);
                } else {
                    LogUtil.e(tag, "enq qos server response is null");
                    // A null response is reported as ERROR_HTTP_RESP_NULL, and the callback is not
                    // notified.
                    qosReportInfo.put("eventcode", ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr());

                    ReportBase.report("qosInfo", qosReportInfo);
                    return;
                }

                ArrayList<String> allIps = new ArrayList<>();

                String qosUuid = "";
                String qosTag = "";
                int qosDuration = 0;

                HashMap<String, String> qosIps = new HashMap<>();
                try {
                    JSONObject obj = new JSONObject(finalRespCall);
                    // A missing code, or one other than 0, leaves uuid and tag empty, duration 0
                    // and the IP map empty. The thread still goes on and reports SUCCESS.
                    if (obj.has("code")) {

                        int code = obj.getInt("code");
                        if (code == 0 && obj.has("data")) {
                            qosUuid = obj.getJSONObject("data").getString("uuid");
                            qosTag = obj.getJSONObject("data").getString("tag");
                            qosDuration = obj.getJSONObject("data").getInt("qosDuration");
                            // Example: a qosDuration of 0 or 7200 becomes 3600, while 1800 is
                            // kept.
                            if (qosDuration > 3600 || qosDuration < 1) {
                                qosDuration = 3600;
                            }

                            JSONArray referIp = obj.getJSONObject("data").getJSONArray("referIp");

                            for (int i = 0; i < referIp.length(); i++) {
                                // This loop variable hides the method's ip parameter only inside
                                // the loop. Entries that are not IPv4 are dropped.
                                String ip = referIp.getString(i);
                                if (NetUtil.isIPv4(ip)) {
                                    allIps.add(ip);
                                }
                            }


                            JSONObject qosIpResult = obj.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                            Iterator<String> keys = qosIpResult.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                try {
                                    // Each key is an IP mapped to an instance id. An entry that
                                    // cannot be read is logged and skipped.
                                    qosIps.put(key, qosIpResult.getString(key));
                                } catch (JSONException e) {
                                    LogUtil.e(tag, String.format("parse qosIpInstanceMap failed:%s", e.toString()));
                                }

                            }

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.i(tag, String.format("parse qos server response failed:%s", e.toString()));

                    // Malformed JSON, or a missing field under data, is reported as
                    // ERROR_HTTP_RESP_INVALID. The callback is not notified.
                    qosReportInfo.put("eventcode", ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr());
                    ReportBase.report("qosInfo", qosReportInfo);
                    return;
                }

                // 云控数据包
                qosReportInfo.put("qosUuid", qosUuid);
                // The event id is stored under the monitored ip parameter, not under the IPs
                // returned by the server.
                QosService.getInstance().setQosEventId(ip, qosUuid);
                QosService.getInstance().setQosEventTag(qosTag);


                qosReportInfo.put("qosIp", qosIps.keySet().toString());
                qosReportInfo.put("qosDuration", String.valueOf(qosDuration));
                qosReportInfo.put("qosReferIp", allIps.toString());
                qosReportInfo.put("qosTag", String.valueOf(qosTag));


                JSONObject massage = new JSONObject();
                JSONObject qosInfo = new JSONObject();
                try {

                    // The default message has start time 0 and an empty duration. It is replaced
                    // below only when at least one IP was successfully given QoS.
                    qosInfo.put("qosState", QosService.getInstance().isQosByDevice());
                    qosInfo.put("qosStartUnixTimestamp", 0);
                    qosInfo.put("qosDuration", "");
                    qosInfo.put("qosTag", qosTag);
                    qosInfo.put("qosUuid", qosUuid);
                    massage.put("qosInfo", qosInfo);

                    // addQosInfo runs only when the server returned at least one IP and a positive
                    // duration.
                    if (qosIps.size() > 0 && qosDuration > 0) {

                        ArrayList<String> qosedIps = QosService.getInstance().addQosInfo(qosIps, qosDuration);
                        if (qosedIps != null) {
                            qosReportInfo.put("qosRes", qosedIps.toString());
                        }


                        if (qosedIps == null || qosedIps.size() < 1) {
                            //当前无ip qos成功

                            LogUtil.i(tag, "none ip has been qos");
                        } else {
                            // 当前有至少一个ip qos成功


                            qosInfo.put("qosState", QosService.getInstance().isQosByDevice());
                            // Unix time in seconds, from the current milliseconds divided by 1000.
                            qosInfo.put("qosStartUnixTimestamp", System.currentTimeMillis() / 1000);
                            qosInfo.put("qosDuration", qosDuration);
                            massage.put("qosInfo", qosInfo);


                            if (qosedIps.size() == 1 && qosedIps.get(0).compareToIgnoreCase(ip) == 0) {
                                // qos的ip与监测的ip相同
                                LogUtil.i(tag, "qosed ip has been monitored");

                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i(tag, "Exception:" + e.toString());
                }
                // The callback is notified whenever one is registered, even when no IP was given
                // QoS.
                if (TransceiverManager.getInstance().signalPipeCallback != null) {

                    TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(massage.toString());
                }


                // SUCCESS is reported whenever the response was parsed, whether or not QoS was
                // applied.
                qosReportInfo.put("eventcode", ErrorCode.SUCCESS.getKeyStr());
                ReportBase.report("qosInfo", qosReportInfo);


            }
        }).start();
    }

    public void stopQos(String host) {
        // When QoS is disabled, nothing is cancelled and no notification is sent.
        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            return;

        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                QosService.getInstance().cancelQosAll();

                if (TransceiverManager.getInstance().signalPipeCallback != null) {

                    // The callback always receives a zeroed qosInfo here, with start time 0,
                    // duration 0 and empty tag and uuid. Only qosState reflects the device state
                    // after cancelling.
                    JSONObject massage = new JSONObject();
                    JSONObject qosInfo = new JSONObject();
                    try {
                        qosInfo.put("qosState", QosService.getInstance().isQosByDevice());
                        qosInfo.put("qosStartUnixTimestamp", 0);
                        qosInfo.put("qosDuration", 0);
                        qosInfo.put("qosTag", "");
                        qosInfo.put("qosUuid", "");
                        massage.put("qosInfo", qosInfo);
                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(massage.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i(tag, "Exception:" + e.toString());

                    }

                }
            }
        }).start();
    }


    /**
     * Loaded only when getInstance first touches it, so the single TransceiverManager is created
     * lazily.
     */
    private static class TaskManagerInstance {
        private static final TransceiverManager INSTANCE = new TransceiverManager();
    }

}
