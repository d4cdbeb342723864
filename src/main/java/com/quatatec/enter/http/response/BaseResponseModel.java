/*
 * Empty Serializable base type shared by the response models.
 */
package com.quatatec.enter.http.response;

import java.io.Serializable;

public class BaseResponseModel implements Serializable {
}
