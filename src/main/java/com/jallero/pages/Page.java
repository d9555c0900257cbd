/*
 * Holds a page id, the ServiceRequest that loads it and a map from a key to its list of Resource
 * items. The map is protected so subclasses fill it directly. BindResource is the callback type
 * that receives a response of type R.
 */
package com.jallero.pages;

import com.jallero.core.ServiceRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page: its id, the request that loads it and the resources bound from the reply.
 */
public class Page {
	protected Map<String, List<Resource>> resource = new HashMap<String, List<Resource>>();
	private int pageID;
	private ServiceRequest request;

	public interface BindResource<R> {
		void bindPageResource(R response);
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public void setRequestInstance(ServiceRequest request) {
		this.request = request;
	}
}
