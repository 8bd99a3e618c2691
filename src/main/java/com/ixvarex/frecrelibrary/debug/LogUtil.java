package com.ixvarex.frecrelibrary.debug;

/**
 * The library's log calls: the same as jp.co.valraria.library.debug.LogUtil.
 */
public class LogUtil extends jp.co.valraria.library.debug.LogUtil {
}
