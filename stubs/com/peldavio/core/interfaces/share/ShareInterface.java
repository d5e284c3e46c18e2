// Stand-in for the PeldaVio game plug-in core (outside code): a share plug-in.
package com.peldavio.core.interfaces.share;

public interface ShareInterface {
    void share(int type, String title, String content, String link, String thumbPath, String imagePath, String vedioPath, String customizeParam);
}
