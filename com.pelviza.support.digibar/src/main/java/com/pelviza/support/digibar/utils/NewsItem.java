package com.pelviza.support.digibar.utils;

/**
 * A news entry of a Notification Center section.
 */
public class NewsItem {
}
