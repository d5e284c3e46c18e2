// Stand-in for Tencent's image loader library (outside code): names disk cache files after their URI.
package com.tencent.tme.imageloader.cache.disc.naming;

public interface FileNameGenerator {
    String generate(String imageUri);
}
