// Stand-in for the Tap ad kit (ad service): cancels a presenter's download.
package com.tapsdk.tapad.internal;

public class CancelDownloadAction implements DownloadPresenter.Action {
}
