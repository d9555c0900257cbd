/*
 * A table name plus an insertion-ordered field map. The order of the setFieldValue calls fixes the
 * column order that DBHelper uses for insert and for the AND conditions of fetch. The fields are
 * package-private so DBHelper can read them directly.
 */
package com.jallero.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a DBHelper table: the table name and the fields set on it.
 */
public class Entity {
	String tableName;
	Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public Entity(String tableName) {
		this.tableName = tableName;
	}

	public void setFieldValue(String field, Object value) {
		fields.put(field, value);
	}

	/**
	 * Values read from the database are Strings.
	 */
	public Object getFieldValue(String field) {
		return fields.get(field);
	}
}
