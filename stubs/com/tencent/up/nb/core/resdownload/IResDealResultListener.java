// Stand-in for the NB bundle download listener (outside code): code >= 0 success (path is the
// unpacked bundle), -1 download failed, -2 MD5 mismatch, -3 unpack failed.
package com.tencent.up.nb.core.resdownload;

public interface IResDealResultListener {
    void onResDownloadFinish(String downloadUrl, int downloadCode, String path);
}
