/*
 * Holds the single result string returned for the device query.
 */
package com.quatatec.enter.http.response;

public class DeviceIsAccResponse extends BaseResponseModel {
	public String result;
}
