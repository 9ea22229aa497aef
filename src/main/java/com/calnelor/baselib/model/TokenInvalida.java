package com.calnelor.baselib.model;

/**
 * 登录凭证失效事件，通过 EventBus 发送
 */
public class TokenInvalida {
}
