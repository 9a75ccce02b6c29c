package com.mirivik.cmpoints.engine;

import com.mirivik.cmpoints.callback.ExchangeCallback;
import com.mirivik.cmpoints.entity.ProductOrder;

/**
 * 一个订单的短信兑换 (to be written: the SMS conversation with the operator)
 */
public class ProductExchange {
    private final ProductOrder order;
    private ExchangeCallback callback;

    public ProductExchange(ProductOrder order, ExchangeCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void start() {
    }

    public ProductOrder getOrder() {
        return order;
    }

    public void stopExchange() {
    }

    public void setCallback(ExchangeCallback callback) {
        this.callback = callback;
    }
}
