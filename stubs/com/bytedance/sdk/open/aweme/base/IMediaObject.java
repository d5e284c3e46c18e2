// Stand-in for ByteDance's Douyin open SDK (outside code): the media a request carries.
package com.bytedance.sdk.open.aweme.base;

public interface IMediaObject {
}
