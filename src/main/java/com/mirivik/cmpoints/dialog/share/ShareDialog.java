/*
 * Bottom, full-width share sheet that sends a title, text, URL and image resource to a chosen
 * platform through Umeng's ShareAction, copies the URL, or opens the system chooser. Callers must
 * first call setShareData with non-empty title, text and URL; until then every tap does nothing
 * and the sheet stays open. Each handled tap dismisses the sheet, and platform results come back
 * as toasts.
 */
package com.mirivik.cmpoints.dialog.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.mirivik.cmpoints.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareDialog extends CommonDialog implements View.OnClickListener {
	private String shareTitle;
	private String shareText;
	private String shareUrl;
	private int imageResId;
	// 1: attach imageResId as the share image
	private int imageMode = 1;

	/**
	 * Toasts the platform name with a success, failure or cancel message, reading the context
	 * field at callback time, after the constructor has set it.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	private Context context;

	@SuppressLint("InflateParams")
	private ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		View shareContent = getLayoutInflater().inflate(
				R.layout.dialog_cotent_share, null);
		shareContent.findViewById(R.id.ly_share_qq).setOnClickListener(this);
		shareContent.findViewById(R.id.ly_share_copy_link).setOnClickListener(
				this);
		shareContent.findViewById(R.id.ly_share_more_option).setOnClickListener(
				this);
		shareContent.findViewById(R.id.ly_share_sina_weibo).setOnClickListener(
				this);
		shareContent.findViewById(R.id.ly_share_weichat).setOnClickListener(
				this);
		shareContent.findViewById(R.id.ly_share_weichat_circle)
				.setOnClickListener(this);
		setCustomViewPadded(shareContent, 0);
	}

	public ShareDialog(Context context) {
		this(context, R.style.dialog_bottom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs when the dialog is first created, so the bottom gravity and display-wide width
		// apply from then on.
		this.getWindow().setGravity(Gravity.BOTTOM);
		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		p.width = display.getWidth();
		this.getWindow().setAttributes(p);
	}

	public void setShareData(String title, String text, String url, int imageResId) {
		this.shareTitle = title;
		this.shareText = text;
		this.shareUrl = url;
		this.imageResId = imageResId;
	}

	@Override
	public void onClick(View v) {
		if (!isShareReady()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ly_share_weichat_circle:
			shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.ly_share_weichat:
			shareToPlatform(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.ly_share_sina_weibo:
			shareToPlatform(SHARE_MEDIA.SINA);
			break;
		case R.id.ly_share_qq:
			shareToPlatform(SHARE_MEDIA.QQ);
			break;
		case R.id.ly_share_copy_link:
			copyToClipboard(shareUrl);
			break;
		case R.id.ly_share_more_option:
			// The context must be an Activity for this and for shareToPlatform, or the cast fails.
			shareViaSystem((Activity) context, shareText, shareTitle);
			break;
		}
		// Also runs for an id that no case matches.
		dismiss();
	}

	private void shareViaSystem(Activity activity, String text, String title) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);

		StringBuilder sb = new StringBuilder();
		// The body joins the text and shareUrl with one space, while the subject adds a label
		// before the title.
		sb.append(text).append(" ").append(shareUrl);
		shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		activity.startActivity(Intent.createChooser(shareIntent, "选择分享"));
	}

	/*
	 * 启动系统分享选项
	 */

	public static void shareText(Context context, String title, String body) {
		// Unlike shareViaSystem, this passes the subject and body unchanged and uses no dialog
		// state.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(shareIntent, "选择分享"));
	}

	private void copyToClipboard(String content) {
		// Empty content copies nothing and shows no toast.
		if (!TextUtils.isEmpty(content)) {
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Activity.CLIPBOARD_SERVICE);
			cm.setText(content);
			Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareToPlatform(SHARE_MEDIA platform) {
		// Text, title and URL are attached only when non-empty; the image is attached while
		// imageMode is 1, using the application context and imageResId.
		ShareAction shareAction = new ShareAction((Activity) context);
		if (!TextUtils.isEmpty(shareText)) {
			shareAction.withText(shareText);
		}
		if (imageMode == 1) {
			shareAction.withMedia(new UMImage(((Activity) context).getApplication(),
					imageResId));
		}
		if (!TextUtils.isEmpty(shareTitle)) {
			shareAction.withTitle(shareTitle);
		}
		if (!TextUtils.isEmpty(shareUrl)) {
			shareAction.withTargetUrl(shareUrl);
		}
		shareAction.setPlatform(platform).setCallback(shareListener).share();
	}

	private boolean isShareReady() {
		// All three fields must be non-empty; the image resource is not checked.
		return !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareText)
				&& !TextUtils.isEmpty(shareUrl);
	}
}
