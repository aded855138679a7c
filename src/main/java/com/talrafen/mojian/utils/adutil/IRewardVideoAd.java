package com.talrafen.mojian.utils.adutil;

/**
 * What a screen hears from a reward video ad it asked for.
 */
public interface IRewardVideoAd {

    void onAdClose();

    void onError();

    void onShow();

    void onAdComplete();

    void onAdSkip();
}
