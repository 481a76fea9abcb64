/*
 * Mutable flag that anonymous callbacks can set, since captured locals are final.
 */
package com.syrizo.ads.platforms.base;

/**
    用来包装 变量（传参数）
 */
public class CallFlag{
    public boolean isCalled =false;
}
