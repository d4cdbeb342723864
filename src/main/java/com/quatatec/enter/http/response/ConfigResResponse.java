/*
 * Wraps the list of ConfigResItem configuration entries.
 */
package com.quatatec.enter.http.response;

import java.util.List;

public class ConfigResResponse extends BaseResponseModel{
	public List<ConfigResItem> list;
	
}
