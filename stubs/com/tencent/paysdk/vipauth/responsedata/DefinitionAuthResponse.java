// Stand-in for Tencent Video's auth SDK response data (outside code): a definition auth answer,
// shaped as the pre-auth one.
package com.tencent.paysdk.vipauth.responsedata;

public class DefinitionAuthResponse extends VideoPreAuthResponse {
}
