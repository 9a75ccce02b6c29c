/*
 * Plain public-field holder for one text message record, with no behavior.
 */
package com.mirivik.cmpoints.entity;

/**
 * 短信实体
 */
public class MessageEntity {
    public int id;
    public String address;//发送（或接收）短信的电话
    public String body;//短信内容
    public String msgDate;//发送时间
    public int type;//（接收or 发送）
}
