/*
 * Adds to IAdn the calls a host uses to render and drive a native ad: binding media, choice and
 * icon views, registering clickable views, playback, mute, impression and unregistering. Each call
 * names, through its AdAdapter, which of the network's ads it acts on, since getAdAdapters shows
 * that a network can hold several.
 */
package com.elravo.sdk.business.adn;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.adn.adapter.AdnWinNoticeInfo;

import java.util.List;

/**
 * What the host renders a native network's ad with.
 */
public interface NativeAdnApi extends IAdn {

    void setVideoLifeCallback(AdAdapter adAdapter, IVideoLifeCallback videoLifeCallback);

    void destroyMediaView(AdAdapter adAdapter, View mediaView);

    void setNativeAdToMediaView(AdAdapter adAdapter, View view);

    void setNativeAdToChoiceView(AdAdapter adAdapter, View view);

    void registerViewForInteraction(AdAdapter adAdapter, ViewGroup viewGroup, List<View> clickableViews, List<View> creativeClickViews, List<View> otherClickViews);

    boolean calculateFriendlyObstructions(AdAdapter adAdapter, View view);

    View getAdIconView(AdAdapter adAdapter);

    void customImpression(AdAdapter adAdapter);

    void play(AdAdapter adAdapter, View view);

    void replay(AdAdapter adAdapter, View view);

    void pause(AdAdapter adAdapter, View view);

    ViewGroup getAdContainer(AdAdapter adAdapter, boolean useNoahVideoPlayerView);

    View getShakeView(AdAdapter adAdapter);

    View getWinNoticeWarningView(AdnWinNoticeInfo adnWinNoticeInfo);

    void unregister(AdAdapter adAdapter);

    void setMute(AdAdapter adAdapter, View view, boolean mute);

    void destroyAdIconView(AdAdapter adAdapter, View view);

    void deleteLocal(AdAdapter adAdapter);

    void showFromSdk(AdAdapter adAdapter);
}
