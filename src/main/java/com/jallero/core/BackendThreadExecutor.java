/*
 * A lazily created, process-wide holder of requests keyed by serial and of results keyed by
 * request. Every method synchronizes on that one instance, so threads share one consistent pair of
 * maps.
 */
package com.jallero.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the background requests and their results, one instance per process.
 */
public class BackendThreadExecutor {
	private static BackendThreadExecutor instance;
	private Map<String, BackendReq> reqs = new HashMap<String, BackendReq>();
	private Map<BackendReq, Object> results = new HashMap<BackendReq, Object>();

	public static synchronized BackendThreadExecutor creator() {
		if (instance == null) {
			instance = new BackendThreadExecutor();
		}
		return instance;
	}

	public synchronized BackendReq getReqBySerial(String serial) {
		return reqs.get(serial);
	}

	public synchronized Object getReqResult(BackendReq req) {
		return results.get(req);
	}

	public synchronized void executeReq(BackendReq req) {
		// The serial is the decimal text of the request's hashCode, so getReqBySerial must be
		// given that same string. BackendReq does not override hashCode, so this is its identity
		// hash.
		reqs.put(String.valueOf(req.hashCode()), req);
	}

	public synchronized void clearAll() {
		reqs.clear();
		results.clear();
	}
}
