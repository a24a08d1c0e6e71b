// Stand-in for the outside mediation ad SDK's listener type (not served by any registry); nothing calls it.
package com.bytedance.msdk.api.v2.ad.reward;

public interface GMRewardedAdListener {
}
