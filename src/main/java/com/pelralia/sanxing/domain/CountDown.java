package com.pelralia.sanxing.domain;

/**
 * 倒计时(Device.countDownList的元素，目前没有字段)
 */
public class CountDown {

}
