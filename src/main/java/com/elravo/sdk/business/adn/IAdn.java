/*
 * Combines the executor's AdnLoader view and the on-demand DemandAdLoader view of one network, and
 * adds its price phase, ad loading, validity, bid notices and apk download details. One object can
 * therefore serve ranking, cache refills and rendering. The inherited methods are redeclared with
 * @Override, which leaves their contracts unchanged. fetchPrice ends through its PriceCallBack,
 * and win and loss notices are sent per AdAdapter with a price.
 */
package com.elravo.sdk.business.adn;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.bidding.PriceCallBack;
import com.elravo.sdk.business.cache.RecycleService;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.fetchad.AdLoadCallBack;
import com.elravo.sdk.business.fetchad.DemandCallBack;

import java.util.List;
import java.util.Map;

/**
 * One ad network within an ad request: its price, its ads and their bid notices.
 */
public interface IAdn extends AdnLoader, DemandAdLoader {

    AdAdapter getAdAdapter();

    @Override
    List<AdAdapter> getAdAdapters();

    @Override
    AdnConfig getAdnInfo();

    AdnPriceInfo getPriceInfo();

    int getStatus();

    void onAbort(int reason);

    double getPrice();

    void fetchPrice(PriceCallBack callBack);

    void sendWinNotification(AdAdapter adAdapter, int price);

    void sendLossNotification(AdAdapter adAdapter, int price, int win);

    @Override
    void notifyBid(boolean bidWin, List<AdAdapter> adapters);

    void loadAd(AdLoadCallBack callBack);

    @Override
    void loadDemandAd(DemandCallBack callBack, Map<String, String> extraParams);

    boolean canFillAdAtOnce();

    boolean isReadyForShow(AdAdapter adAdapter);

    boolean isValid();

    void attachRecyleService(RecycleService recycleService);

    void fetchDownloadApkInfo(AdAdapter adapter, IFetchDownloadApkInfoCallback callback);

    void setDownloadConfirmListener(AdAdapter adAdapter, IDownloadConfirmListener listener);

    DownloadApkInfo getDownloadApkInfo(AdAdapter adAdapter);

    int getApkDownloadStatus();

    void retryLoadAd();
}
