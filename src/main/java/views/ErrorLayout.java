/*
 * Shows an error panel with a title, a message and a retry button, and picks its wording by
 * whether the network is reachable. When offline, the message links its "mobile data" and "Wi-Fi"
 * words to the matching system settings screens. The set methods place the panel either centred or
 * at the top, with or without the message and button. Retry clicks go to the listener registered
 * last.
 */
package views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.funny.hot.trending.tiktok.video.R;

import app.data.AppUtil;

public class ErrorLayout extends FrameLayout {
	/**
	 * Each instance builds its own spannable, and initViews adds spans to it once, from the
	 * constructor.
	 */
	Spannable networkHelpMessage = Spannable.Factory.getInstance().newSpannable("Make sure your mobile data or Wi-Fi is turned on");
	Spannable retryHelpMessage = Spannable.Factory.getInstance().newSpannable("Please try after some time, or you can retry");
	private String mobileDataText = "mobile data";
	private String noInternetTitle = "No internet connection";
	private String genericErrorTitle = "Something went wrong";
	private String wifiText = "Wi-Fi";
	private int mobileDataIndex;
	private int wifiIndex;
	private Button retryButton;
	private View errorViewHolder;
	private TextView titleView;
	private TextView messageView;
	private OnClickListener retryListener;
	
	public ErrorLayout(Context context) {
		super(context);
		initViews(context);
	}

	public ErrorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ErrorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context){
		// Inflation must come first, because every findViewById below searches the inflated
		// children.
		inflate(context, R.layout.error_layout, this);
		titleView = (TextView) findViewById(R.id.txtTitleError);
		messageView = (TextView) findViewById(R.id.txtMessageError);
		retryButton = (Button) findViewById(R.id.btnRetryError);
		errorViewHolder = findViewById(R.id.layoutErrorViewHolder);
		
		// The indices come from searching the message text: "mobile data" starts at 15 and "Wi-Fi"
		// at 30, which gives spans 15–26 and 30–35.
		mobileDataIndex = networkHelpMessage.toString().indexOf(mobileDataText);
		wifiIndex = networkHelpMessage.toString().indexOf(wifiText);
		// Each word gets a click span for its settings screen and a blue colour span over the same
		// range. Exclusive-exclusive ends keep either span from growing when text is inserted at
		// its edges.
		networkHelpMessage.setSpan(new MobileDataSettingsSpan(), mobileDataIndex, mobileDataIndex + mobileDataText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		networkHelpMessage.setSpan(new WifiSettingsSpan(), wifiIndex, wifiIndex + wifiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		networkHelpMessage.setSpan(new ForegroundColorSpan(Color.BLUE), mobileDataIndex,mobileDataIndex + mobileDataText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		networkHelpMessage.setSpan(new ForegroundColorSpan(Color.BLUE), wifiIndex,wifiIndex + wifiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The button gets this fixed listener, which reads retryListener at click time, so a
		// listener registered later still works.
		retryButton.setOnClickListener(new RetryClickListener());
	}
	
	class MobileDataSettingsSpan extends ClickableSpan{
		@Override
		public void onClick(View widget) {
			widget.getContext().startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
		}
	}
	
	class WifiSettingsSpan extends ClickableSpan{
		@Override
		public void onClick(View widget) {
			widget.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}

	}
	
	/**
	 * Does nothing on click until setOnRetryButtonClickListener has supplied a listener.
	 */
	class RetryClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(retryListener != null)
				retryListener.onClick(v);
		}
	}
	
	public void setError(){
		setVisibility(View.VISIBLE);
		((android.widget.FrameLayout.LayoutParams) errorViewHolder.getLayoutParams()).gravity = Gravity.CENTER; 
		titleView.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
		// Offline gets the linked help text; LinkMovementMethod is what lets the clickable spans
		// receive taps.
		if(!AppUtil.isNetworkAvailable(getContext())){
			titleView.setText(noInternetTitle);
			messageView.setText(networkHelpMessage);
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else{
			// A reachable network gets the plain retry message; a movement method set by an
			// earlier offline call stays in place.
			titleView.setText(genericErrorTitle);
			messageView.setText(retryHelpMessage);
		}
	}
	
	/**
	 * Same as setError, but the panel sits at the top, centred horizontally.
	 */
	public void setErrorTop(){
		setVisibility(View.VISIBLE);
		((android.widget.FrameLayout.LayoutParams) errorViewHolder.getLayoutParams()).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; 
		titleView.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
		if(!AppUtil.isNetworkAvailable(getContext())){
			titleView.setText(noInternetTitle);
			messageView.setText(networkHelpMessage);
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else{
			titleView.setText(genericErrorTitle);
			messageView.setText(retryHelpMessage);
		}
	}
	
	/**
	 * Shows only the given title, centred, and hides the message and retry button; setError shows
	 * them again.
	 */
	public void setErrorOnlyTitle(String errorTitle){
		setVisibility(View.VISIBLE);
		((android.widget.FrameLayout.LayoutParams) errorViewHolder.getLayoutParams()).gravity = Gravity.CENTER; 
		messageView.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(errorTitle);
	}

	/**
	 * Top-aligned variant of setErrorOnlyTitle.
	 */
	public void setErrorNoContentTop(String noContentErrorTitle) {
		setVisibility(View.VISIBLE);
		((android.widget.FrameLayout.LayoutParams) errorViewHolder.getLayoutParams()).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; 
		messageView.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(noContentErrorTitle);
	}
	
	/**
	 * GONE means the hidden layout takes up no space.
	 */
	public void hide(){
		setVisibility(View.GONE);
	}

	public void setOnRetryButtonClickListener(OnClickListener listener) {
		retryListener = listener;
	}


}
