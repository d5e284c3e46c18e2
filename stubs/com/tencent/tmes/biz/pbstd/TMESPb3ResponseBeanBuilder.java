// Stand-in for the TMES protocol builders (outside code; BuildConfig names it): decodes a Wire
// message by its class name through the class's ADAPTER.
package com.tencent.tmes.biz.pbstd;

import com.squareup.wire_tmes.ProtoAdapter;
import com.tencent.tmes.net.util.AbsResponseBeanBuilder;

public class TMESPb3ResponseBeanBuilder extends AbsResponseBeanBuilder {
    @Override
    public Object parseFrom(byte[] data, String className) throws Exception {
        ProtoAdapter<?> adapter = (ProtoAdapter<?>) Class.forName(className).getField("ADAPTER").get(null);
        return adapter.decode(data);
    }
}
