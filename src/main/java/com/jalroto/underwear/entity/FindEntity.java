package com.jalroto.underwear.entity;

/**
 * description：发现entity
 */
public class FindEntity {
}
