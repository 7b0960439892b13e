package com.playhaven.src.publishersdk.content;

/**
 * Stand-in for PlayHaven's SDK (an ad service): a content unit that a request displays. This
 * stand-in displays none.
 */
public class PHContent {
}
