/*
 * Pairs a loaded post, possibly null, with the requested id, so a failure still identifies which
 * post was asked for.
 */
package com.zalverel.tasks;

import com.zalverel.object.Post;

public class LoadPostAsyncTaskResult {
	private final Post result;
	private final int param;

    LoadPostAsyncTaskResult(Post result, int param) {
		this.result = result;
		this.param = param;
	}

	public Post getResult() {
		return result;
	}

	public int getParam() {
		return param;
	}
}
