package cn.m4399.operate;

import android.view.View;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ProgressController {

	private SmoothProgressBar smoothProgressbar;
	private int mHasUpdNum = 0;
	private int MAX_TIMES;

	public ProgressController(View view,int maxTimes) {
		smoothProgressbar = (SmoothProgressBar) view.findViewById(ResourceUtils.getId("smooth_progressbar"));
		start(maxTimes);
	}

	public void start(int maxTimes) {
		mHasUpdNum = 0;
		this.MAX_TIMES = maxTimes;
		smoothProgressbar.setVisibility(View.VISIBLE);

		smoothProgressbar.setProgress((int) (Math.random() * 50));
	}

	public void increment(){
		mHasUpdNum++;
		Logger.debug("mHasUpdNum:" + mHasUpdNum + "MAX_TIMES:" + MAX_TIMES);
		if (mHasUpdNum >= MAX_TIMES) {
			finish();
		} else {
			smoothProgressbar.setVisibility(View.VISIBLE);
			smoothProgressbar.setProgress(smoothProgressbar.getProgress() + (int) (Math.random() * (100 - smoothProgressbar.getProgress())));
		}
	}
	
	public void finish(){
		smoothProgressbar.setProgress(100);
		smoothProgressbar.setVisibility(View.GONE);
	}
}
