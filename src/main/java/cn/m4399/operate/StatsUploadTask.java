/*
 * Runnable that sends one map of statistics through a StatsSender built on the owner's client. If
 * a callback was given, it then passes that callback the owner's current result.
 */
package cn.m4399.operate;

import java.util.Map;

/**
 * 统计数据上传任务。
 * 
 */
class StatsUploadTask implements Runnable {
	final StatsUploader owner;
	final Map data;
	final StatsUploader.Callback callback;

	StatsUploadTask(StatsUploader owner, Map data, StatsUploader.Callback callback) {
		this.owner = owner;
		this.data = data;
		this.callback = callback;
	}

	@Override
	public void run() {
		// 执行上传
		StatsSender sender = new StatsSender(owner.client);
		sender.send(data);

		// The callback is optional; without one the upload just runs.
		if (callback != null) {
			callback.onComplete(owner.getResult());
		}
	}
}
