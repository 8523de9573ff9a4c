package com.belsalio.sdk.core.model.v30;

/**
 * 退出广告: 与缓冲广告显示方式相同, 倒计时结束后 onAdEnd
 */
public class AdPosExitListener extends AdPosLoadingListener {
}
