/*
 * Factory the banner calls once for every page it builds, returning a fresh holder each time.
 */
package com.bigkoo.convenientbanner;

/**
 * 为广告栏的每一页新建一个 Holder。
 */
public interface CBViewHolderCreator<H> {
	H createHolder();
}
