package com.bytedance.msdk.adapter.listener;

/**
 * 回调标记接口，不声明任何方法。
 */
public interface ITTAdatperCallback {

}
