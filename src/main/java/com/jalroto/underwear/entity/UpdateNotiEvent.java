package com.jalroto.underwear.entity;

/**
 * Title: UpdateNotiEvent
 */
public class UpdateNotiEvent {
}
