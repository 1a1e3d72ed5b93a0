package com.dallavan.hai.adapter;

/**
 * A response of a logic service.
 */
public class AdapterResponse {
	private final int code;
	private final String descrption;
	private final String encodedBody;

	public AdapterResponse(int code, String descrption, String encodedBody) {
		this.code = code;
		this.descrption = descrption;
		this.encodedBody = encodedBody;
	}

	/**
	 * @return code the logic service answered.
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * @return descrption the logic service answered.
	 */
	public String getDescrption() {
		return this.descrption;
	}

	/**
	 * @return encoded body the logic service answered.
	 */
	public String getEncodedBody() {
		return this.encodedBody;
	}
}
