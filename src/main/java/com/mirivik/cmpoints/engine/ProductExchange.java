/*
 * Runs one order's exchange as a conversation with the operator. Each send sets the phase, reports
 * progress and restarts a 60 second limit, and onMessage picks the next step from the operator's
 * answer. Every ending, whether success, a known failure or the limit, goes through finish, which
 * stops listening and writes the status onto the order before calling back.
 */
package com.mirivik.cmpoints.engine;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.callback.ExchangeCallback;
import com.mirivik.cmpoints.entity.MessageEntity;
import com.mirivik.cmpoints.entity.ProductDetailEntity;
import com.mirivik.cmpoints.entity.ProductOrder;
import com.mirivik.cmpoints.service.CMService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一个订单的短信兑换：发送兑换码，实物(type 1)再发送收货人信息，然后回复中国移动给出的确认码，
 * 最后等待兑换结果。阶段(phase)依次为 0 兑换码、1 收货人信息(仅实物)、最后确认码
 */
public class ProductExchange implements CMService.MessageListener {
	/**
	 * 每一步等待回复的时限
	 */
	private static final long TIMEOUT = 60 * 1000;
	/**
	 * e.g. "您的兑换需1000积分，确认兑换请回复确认码123456。" gives 123456.
	 */
	private static final Pattern CONFIRM_CODE = Pattern.compile("确认码(\\d+)");

	private final ProductOrder order;
	private ExchangeCallback callback;
	/**
	 * False before start and after any ending, so late answers are ignored.
	 */
	private boolean running;
	private int phase;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			finish(2, "兑换超时，兑换失败");
		}
	};

	public ProductExchange(ProductOrder order, ExchangeCallback callback) {
		this.order = order;
		this.callback = callback;
	}

	public void start() {
		running = true;
		CMService.addMessageListener(this);
		send(0, order.getExchangeCode());
	}

	public ProductOrder getOrder() {
		return order;
	}

	/**
	 * The confirmation code is the last phase: 1 without the consignee step, 2 with it.
	 */
	private int lastPhase() {
		return order.getType() == ProductDetailEntity.PHYSICAL_PRODUCT ? 2 : 1;
	}

	private void send(int phase, String text) {
		this.phase = phase;
		if (callback != null) {
			callback.onProgress(phase, order);
		}
		CMService.sendToOperator(text);
		AppContext.mainHandler.removeCallbacks(timeout);
		AppContext.mainHandler.postDelayed(timeout, TIMEOUT);
	}

	/**
	 * Reads each answer of the operator; one it cannot read is left alone, and the time limit
	 * still runs.
	 */
	@Override
	public void onMessage(MessageEntity message) {
		if (!running) {
			return;
		}
		String body = message.body;
		Matcher confirmCode = CONFIRM_CODE.matcher(body);
		// Failure words are checked first, so an answer naming a failure ends the exchange even if
		// it also holds a code.
		if (body.contains("繁忙")) {
			finish(2, "系统繁忙,兑换失败");
		} else if (body.contains("积分不足")) {
			finish(2, "积分不足,兑换失败");
		} else if (body.contains("兑换成功") && phase == lastPhase()) {
			finish(1, "兑换成功");
		} else if (confirmCode.find()) {
			send(lastPhase(), confirmCode.group(1));
		} else if (body.contains("收货人") && order.getType() == ProductDetailEntity.PHYSICAL_PRODUCT && phase == 0) {
			send(1, order.getName() + "#" + order.getNumber() + "#" + order.getAddress());
		}
	}

	/**
	 * @param status 1 成功, 2 失败
	 */
	private void finish(int status, String msg) {
		// Stopping first means no answer or time limit can reach this exchange after its status is
		// set.
		stopExchange();
		order.setStatus(status);
		order.setStatusMsg(msg);
		if (callback == null) {
			return;
		}
		if (status == 1) {
			callback.onSuccess(msg, order);
		} else {
			callback.onError(msg, order);
		}
	}

	public void stopExchange() {
		running = false;
		CMService.removeMessageListener(this);
		AppContext.mainHandler.removeCallbacks(timeout);
	}

	public void setCallback(ExchangeCallback callback) {
		this.callback = callback;
	}
}
