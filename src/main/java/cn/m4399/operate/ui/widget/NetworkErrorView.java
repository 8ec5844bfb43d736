/*
 * Placeholder for failed requests. Each show method makes the view visible and sets a matching
 * image, message and check-button visibility. The views are looked up once, when the view is
 * constructed.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class NetworkErrorView extends LinearLayout {

	/**
	 * 显示具体的错误信息
	 */
	private TextView infoText;
	/**
	 * 检查网络设置的按钮
	 */
	private Button checkButton;
	/**
	 * 无网络提示图
	 */
	private ImageView bkImage;

	public NetworkErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	/**
	 * 初始化具体控件
	 */
	private void initViews(Context context, AttributeSet attrs) {

		// Inflated into this view, so the three lookups below find the children just added.
		View view = LayoutInflater
				.from(context)
				.inflate(
						ResourceUtils
								.getLayoutId("m4399_ope_view_network_error"),
						this);
		bkImage = (ImageView) view.findViewById(ResourceUtils
						.getId("check_network_bkimg"));
		infoText = (TextView) view.findViewById(ResourceUtils
						.getId("check_network_info"));
		checkButton = (Button) view.findViewById(ResourceUtils
						.getId("check_network_btn"));
	}

	/**
	 * 设置显示代理异常
	 */
	public void showProxyError() {
		// A proxy error shows the server-error image and keeps the check button visible.
		setVisibility(View.VISIBLE);
		bkImage.setBackgroundResource(ResourceUtils
				.getDrawableId("m4399_ope_png_request_server_error"));
		checkButton.setVisibility(View.VISIBLE);
		infoText.setText(ResourceUtils
				.getString("m4399_ope_network_view_proxy_exception"));
	}

	/**
	 * 设置显示连接超时
	 */
	public void showTimeout() {
		setVisibility(View.VISIBLE);
		bkImage.setBackgroundResource(ResourceUtils
				.getDrawableId("m4399_ope_png_request_server_error"));		
		// A timeout uses the same image but hides the check button.
		checkButton.setVisibility(View.GONE);
		infoText.setText(ResourceUtils
				.getString("m4399_ope_network_view_timeout"));		
	}	
	
	/**
	 * 设置按钮监听
	 */
	public void setCheckBtnListener(View.OnClickListener listener){
		// Takes effect only when the check button is visible: proxy and no-network show it,
		// timeout hides it.
		checkButton.setOnClickListener(listener);
	}


	/**
	 * 设置无网络显示
	 */
	public void showNoNetwork(){
		setVisibility(View.VISIBLE);
		// Only this state uses the no-network image.
		bkImage.setBackgroundResource(ResourceUtils.getDrawableId("m4399_ope_png_no_network"));
		checkButton.setVisibility(View.VISIBLE);
		infoText.setText(ResourceUtils.getString("m4399_ope_network_no_network"));
	}
}
