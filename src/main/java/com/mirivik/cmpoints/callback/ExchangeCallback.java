/*
 * Receives one exchange's progress and its end; before onSuccess or onError is called,
 * ProductExchange has already set the order's status and message.
 */
package com.mirivik.cmpoints.callback;

import com.mirivik.cmpoints.entity.ProductOrder;

/**
 * 兑换过程的回调：进入新阶段、兑换成功、兑换失败
 */
public interface ExchangeCallback {
    void onProgress(int phase, ProductOrder order);

    void onSuccess(String result, ProductOrder order);

    void onError(String msg, ProductOrder order);
}
