/*
 * Drives a progress bar that finishes after a set number of increment calls. Each call moves the
 * bar a random part of the way toward 100, and the last call fills the bar and hides it.
 */
package cn.m4399.operate;

import android.view.View;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ProgressController {

	private SmoothProgressBar smoothProgressbar;
	private int updateCount = 0;
	private int maxTimes;

	public ProgressController(View view,int maxTimes) {
		smoothProgressbar = (SmoothProgressBar) view.findViewById(ResourceUtils.getId("smooth_progressbar"));
		start(maxTimes);
	}

	public void start(int maxTimes) {
		updateCount = 0;
		this.maxTimes = maxTimes;
		smoothProgressbar.setVisibility(View.VISIBLE);

		// Starts at a random value from 0 to 49.
		smoothProgressbar.setProgress((int) (Math.random() * 50));
	}

	public void increment(){
		updateCount++;
		Logger.debug("mHasUpdNum:" + updateCount + "MAX_TIMES:" + maxTimes);
		if (updateCount >= maxTimes) {
			finish();
		} else {
			smoothProgressbar.setVisibility(View.VISIBLE);
			// Adds a random share of the gap that remains, so the value stays below 100; at 40
			// with a random 0.5 it becomes 70.
			smoothProgressbar.setProgress(smoothProgressbar.getProgress() + (int) (Math.random() * (100 - smoothProgressbar.getProgress())));
		}
	}
	
	public void finish(){
		smoothProgressbar.setProgress(100);
		smoothProgressbar.setVisibility(View.GONE);
	}
}
