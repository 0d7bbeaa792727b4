package com.elravo.adn.huichuan.view.ui.download;

/**
 * Only confirmation is reported; nothing here is told of a cancel.
 */
public interface DownloadDialogListener {
    /** The user confirmed the download. */
    void onDownload();
}
