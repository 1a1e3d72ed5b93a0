package com.dallavan.hai.util;

/**
 * Calls methods by reflection.
 */
public final class IntrospectionUtils {
	private IntrospectionUtils(){}

	/**
	 * call the public method methodN of target with the given parameters.
	 * @param target object whose method is called.
	 * @param methodN name of the method.
	 * @param params parameters of the call.
	 * @param typeParams parameter types that select the method.
	 * @return what the method returns.
	 * @throws Exception if the method cannot be found or throws.
	 */
	public static Object callMethodN(Object target, String methodN, Object[] params, Class[] typeParams) throws Exception {
		return target.getClass().getMethod(methodN, typeParams).invoke(target, params);
	}
}
