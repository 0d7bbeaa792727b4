/*
 * Carries one ADN's bid, as either a single price or a list of prices, along with its currency,
 * request and session ids, and auction metadata. A price of -1 means no single price is set, and
 * getPrice then falls back to the highest listed price. onBidResult records the outcome and sends
 * a request to the stored win or loss URL.
 */
package com.elravo.sdk.business.adn;

import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AdnPriceInfo {

    /**
     * getCurrency returns this whenever no currency, or an empty one, was given.
     */
    public static final String DEFAULT_CURRENCY = "RMB";


    /**
     * The value -1 marks no single price. getPrice and hasPrice both rely on this marker.
     */
    private double price = -1;
    private String priceUnit;
    private String currency;
    private List<Double> prices;
    private int priceType = -1;
    private String requestId;
    private String sessionId;

    private String winUrl;
    private String lossUrl;
    private int rank;
    private int status;
    private String dspName;
    private String extraInfo;
    private boolean valid;

    public AdnPriceInfo(double price, String currency,
                        String requestId, String sessionId) {
        this.price = price;
        this.currency = currency;
        this.requestId = requestId;
        this.sessionId = sessionId;
        // Only a positive price seeds the list. Zero or a negative price leaves prices null.
        if (price > 0) {
            this.prices = new ArrayList<>();
            this.prices.add(price);
        }
    }

    public AdnPriceInfo(List<Double> prices) {
        // The single price stays at -1, so getPrice returns the list's maximum.
        this.prices = prices;
    }

    public AdnPriceInfo(double price) {
        this(price, DEFAULT_CURRENCY, "", "");
        this.price = price;
        this.currency = DEFAULT_CURRENCY;
        if (price > 0) {
            this.prices = new ArrayList<>();
            this.prices.add(price);
        }
    }

    public boolean hasPrice() {
        // Zero counts as a price here. For example, new AdnPriceInfo(0) has a null list but
        // hasPrice is true and getPrice returns 0.
        return price >= 0 || (prices != null && !prices.isEmpty());
    }

    public String getCurrency() {
        return StringUtil.isEmpty(currency) ? DEFAULT_CURRENCY : currency;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public double getPrice() {
        // Any single price above -1 wins, including 0. Otherwise the list's maximum is used, so
        // [1.5, 3.0, 2.0] gives 3.0, and a null or empty list gives -1.
        if (price > -1) {
            return price;
        }
        double max = -1;
        if (prices != null) {
            for (Double p : prices) {
                if (p > max) {
                    max = p;
                }
            }
        }
        return max;
    }

    public List<Double> getPrices() {
        return prices;
    }

    public void setPrices(List<Double> prices) {
        this.prices = prices;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setWinUrl(String winUrl) {
        this.winUrl = winUrl;
    }

    public void setLossUrl(String lossUrl) {
        this.lossUrl = lossUrl;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDspName(String dspName) {
        this.dspName = dspName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Records the auction's outcome (status 1 won, 2 lost) and pings the bidder's win or loss URL.
     */
    public void onBidResult(boolean win) {
        status = win ? 1 : 2;
        String url = win ? winUrl : lossUrl;
        if (StringUtil.isNotEmpty(url)) {
            // Nothing is sent when the chosen URL is empty. The request has an empty body and no
            // callback, so its result is not observed here.
            new HttpRequest(url, new byte[0], null).enqueue(null);
        }
    }
}
