package com.dallavan.hai.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Creates object names without checked exceptions.
 */
public final class ObjectNameFactory {
	private ObjectNameFactory(){}

	/**
	 * create an object name.
	 * @param name string form of the object name.
	 * @return the object name.
	 * @throws IllegalArgumentException if name is not a valid object name.
	 */
	public static ObjectName create(String name) {
		try {
			return new ObjectName(name);
		} catch (MalformedObjectNameException e) {
			throw (IllegalArgumentException) new IllegalArgumentException(e.getMessage()).initCause(e);
		}
	}
}
