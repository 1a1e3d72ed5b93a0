package com.dallavan.hai.adapter;

import java.util.List;

/**
 * The responses of one invocation.
 */
public class AdapterResponseMsg {
	private final List responses;

	/**
	 * @param responses list of AdapterResponse objects.
	 */
	public AdapterResponseMsg(List responses) {
		this.responses = responses;
	}

	/**
	 * @return list of AdapterResponse objects.
	 */
	public List getResponses() {
		return this.responses;
	}
}
