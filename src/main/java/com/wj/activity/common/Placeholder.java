package com.wj.activity.common;

/**
 * 占位类文件 for src com.wj.activity.common 包
 */
public final class Placeholder {
}
