/*
 * Outer response envelope mapped through JsonColunm annotations. The payload in data is kept as a
 * string.
 */
package com.quatatec.enter.http.response;

import com.quatatec.enter.Utils.JsonColunm;

import java.io.Serializable;

public class ApiOuterResponse implements Serializable {

	@JsonColunm(name = "code")
	public String code;
	@JsonColunm(name = "data")
	public String data;
	@JsonColunm(name = "msg")
	public String msg;
	
}
