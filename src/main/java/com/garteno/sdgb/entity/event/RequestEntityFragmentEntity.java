/*
 * Holds one ResponseEntity reference, which is null until setResponseEntity is called.
 */
package com.garteno.sdgb.entity.event;

import com.android.pc.ioc.internet.ResponseEntity;

public class RequestEntityFragmentEntity {

	private ResponseEntity responseEntity;

	public ResponseEntity getResponseEntity() {
		return responseEntity;
	}
	public void setResponseEntity(ResponseEntity responseEntity) {
		this.responseEntity = responseEntity;
	}

}
