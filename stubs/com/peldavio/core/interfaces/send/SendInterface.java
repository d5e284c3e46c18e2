// Stand-in for the PeldaVio game plug-in core (outside code): a send plug-in.
package com.peldavio.core.interfaces.send;

public interface SendInterface {
    void send(int type, String title, String content, String link, String thumbPath, String imagePath, String vedioPath, String customizeParam);
}
