/*
 * Holds one key string, periodkey, from the response.
 */
package com.quatatec.enter.http.response;

public class JXWKeyResponse extends BaseResponseModel {

	public String periodkey;
	
}
