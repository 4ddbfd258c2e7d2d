package com.jalnovel.oversea.httpdns.base.report;

import android.text.TextUtils;

import java.util.Map;

/*
 * ====================================================
 * 上报器抽象类
 * ====================================================
 */
abstract class AbstractReporter implements IReporter {

	/**
	 * 过滤不合格的信息,校验通过后再调用doReport() 接口.
	 *
	 * @param eventId    上报事件Id
	 * @param reportName 上报名称
	 * @param params     上报使用KV
	 * @return 是否上报成功
	 */
	@Override
	public boolean report(int eventId, String reportName, Map params) {
		// An empty or null reportName, or null params, is rejected as a failure without calling
		// doReport().
		if (!TextUtils.isEmpty(reportName) && null != params) {
			return doReport(eventId, reportName, params);
		} else {
			return false;
		}
	}

	/** 要求子类实现具体的上报接口 */
	abstract boolean doReport(int eventId, String reportName, Map params);
}
