/*
 * A title-less dialog that does not dim the screen behind it. It holds a circular progress view
 * that starts at zero and is moved forward by percentage.
 */
package views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.funny.hot.trending.tiktok.video.R;
import com.white.progressview.CircleProgressView;

public class DownloadProgressDialog extends Dialog {
	private CircleProgressView progressView;
	public DownloadProgressDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_black_trans_download_progress);
		setContentView(R.layout.dialog_download_progress);
		progressView = (CircleProgressView) findViewById(R.id.circle_progress_normal);
		progressView.setProgress(0);
	}
	
	/**
	 * Only valid after onCreate, because progressView is assigned there and is null before it.
	 */
	public void setProgress(int percentage){
		progressView.setProgress(percentage);
	}
}
