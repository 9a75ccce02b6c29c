/*
 * Sends the query text to the operator, listens for the next message and ends on that message or
 * on the time limit. finish stops listening and cancels the limit. It then hands the view either
 * the points read from the answer or a failure message.
 */
package com.mirivik.cmpoints.engine;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.contract.PointsQueryView;
import com.mirivik.cmpoints.entity.MessageEntity;
import com.mirivik.cmpoints.entity.PointsEntity;
import com.mirivik.cmpoints.service.CMService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信查询积分：向中国移动发送查询短信，读取收件箱中的回复
 */
public class PointsQuery implements CMService.MessageListener {
	private static final String QUERY_TEXT = "JF";
	/**
	 * 等待回复的时限
	 */
	private static final long TIMEOUT = 60 * 1000;
	/**
	 * The operator's answer, e.g. "【中国移动】尊敬的客户，您的可用积分为1234分。": provider 中国移动,
	 * points 1234.
	 */
	private static final Pattern ANSWER = Pattern.compile("【(.+?)】.*可用积分为(\\d+)分");

	private PointsQueryView view;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			finish(null);
		}
	};

	public PointsQuery(PointsQueryView view) {
		this.view = view;
	}

	public void query() {
		view.showProgressBar();
		CMService.addMessageListener(this);
		// Cancels any earlier pending limit, so a repeated query gets a fresh 60 seconds.
		AppContext.mainHandler.removeCallbacks(timeout);
		AppContext.mainHandler.postDelayed(timeout, TIMEOUT);
		// The listener and the limit are set before sending, so an answer that arrives at once is
		// still caught.
		CMService.sendToOperator(QUERY_TEXT);
	}

	/**
	 * The first answer after the query decides it.
	 */
	@Override
	public void onMessage(MessageEntity message) {
		finish(message.body);
	}

	/**
	 * @param answer the operator's answer, null when none came in time
	 */
	private void finish(String answer) {
		stop();
		view.hideProgressBar();
		// A missing answer is matched as empty text, which never matches, so it falls through to
		// the timeout message.
		Matcher matcher = ANSWER.matcher(answer == null ? "" : answer);
		if (matcher.find()) {
			view.showSuccessResult(new PointsEntity(matcher.group(2), matcher.group(1), System.currentTimeMillis()));
		} else if (answer == null) {
			view.showFailureResult("中国移动没有及时回复，请稍后再查询");
		} else {
			view.showFailureResult("无法识别中国移动的回复：" + answer);
		}
	}

	private void stop() {
		CMService.removeMessageListener(this);
		AppContext.mainHandler.removeCallbacks(timeout);
	}

	public void release() {
		stop();
		view = null;
	}
}
