package com.elravo.api;

/**
 * Told by a network when the user is to confirm an app download.
 */
public interface IDownloadConfirmListener {
}
