/*
 * Envelope with a single status field, mapped by a JsonColunm annotation.
 */
package com.quatatec.enter.http.response;

import com.quatatec.enter.Utils.JsonColunm;

import java.io.Serializable;

public class ReYunApiOuterResponse  implements Serializable {
	@JsonColunm(name="status")
	public String status;
	
}
