/*
 * Generic response wrapper holding a ret string and an errDesc payload of type T.
 */
package com.jalroto.underwear.entity;

/**
 * Title:BaseEntity
 */
public class BaseEntity<T> {
    public String ret;
    public T errDesc;
}
