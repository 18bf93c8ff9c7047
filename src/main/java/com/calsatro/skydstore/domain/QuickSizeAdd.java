package com.calsatro.skydstore.domain;

/**
 * 快速尺码添加类
 */
public class QuickSizeAdd {
}
