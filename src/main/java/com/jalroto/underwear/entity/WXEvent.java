/*
 * Event object whose only content is one code string.
 */
package com.jalroto.underwear.entity;

/**
 * description：微信事件
 */
public class WXEvent {
    public String code;

}
