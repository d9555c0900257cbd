/*
 * Serializes a map, or a bean's public getters, into JSON text with org.json. JSONObject.wrap
 * turns nested maps, collections, arrays and beans into JSON values and turns null into
 * JSONObject.NULL, so a null value still keeps its key.
 */
package com.jallero.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static String MapToJSON(Map<String, Object> map) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			json.put(e.getKey(), JSONObject.wrap(e.getValue()));
		}
		return json.toString();
	}

	/**
	 * A bean's getter properties as a JSON object, e.g. getUserId() gives "userId".
	 */
	public static String BeanToJSON(Object bean) throws Exception {
		JSONObject json = new JSONObject();
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			// Covers public methods, inherited ones included. It skips getClass, a bare "get",
			// static methods and methods taking arguments; "is" getters are not picked up.
			if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")
					&& m.getParameterTypes().length == 0 && !Modifier.isStatic(m.getModifiers())) {
				// Only the fourth character is lower-cased, so getURL gives the key "uRL".
				String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				json.put(key, JSONObject.wrap(m.invoke(bean)));
			}
		}
		return json.toString();
	}
}
