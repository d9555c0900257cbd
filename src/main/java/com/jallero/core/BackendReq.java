package com.jallero.core;

/**
 * A queued background request.
 */
public class BackendReq {
}
