/*
 * Opens a clicked link as a view intent in a new task. Market links are pinned to the vending
 * package when that package is installed. If starting the activity throws, it opens failedLink
 * instead, or the original url when failedLink is empty.
 */
package com.elravo.sdk.service;

import android.content.Intent;
import android.net.Uri;

import com.elravo.sdk.util.ActivityUtil;
import com.elravo.sdk.util.AdCallerUtil;
import com.elravo.sdk.util.ClickHandler;
import com.elravo.sdk.util.PackageUtil;
import com.elravo.sdk.util.StringUtil;

public class LinkClickHandler implements ClickHandler {

  private static final String TAG = "NoahClickHandler";

  @Override
  public void handleClick(String url, String failedLink) {
    Intent clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // CLEAR_TASK is added on top of NEW_TASK only for market links.
    if (AdCallerUtil.isMarketUrl(url) && PackageUtil.isInstalled("com.android.vending")) {
      clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      clickIntent.setPackage("com.android.vending");
    }
    try {
      ActivityUtil.startActivity(clickIntent);
    } catch (Throwable thr) {
      ActivityUtil.openLink(StringUtil.isEmpty(failedLink) ? url : failedLink);
    }
  }
}
