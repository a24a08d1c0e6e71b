package com.bytedance.msdk.adapter.listener;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener;

/**
 * 穿山甲，广告的回调监听业务接口
 */
public interface ITTAdapterNativeAdListener extends GMNativeAdListener {
}
