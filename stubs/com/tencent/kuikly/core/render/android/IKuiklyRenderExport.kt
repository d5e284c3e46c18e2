// Stand-in for Kuikly's render library (outside code): where a page host registers its modules and views.
package com.tencent.kuikly.core.render.android

import android.content.Context
import com.tencent.kuikly.core.render.android.export.IKuiklyRenderViewExport
import com.tencent.kuikly.core.render.android.export.KuiklyRenderBaseModule

interface IKuiklyRenderExport {
    fun moduleExport(moduleName: String, creator: () -> KuiklyRenderBaseModule)

    fun renderViewExport(viewName: String, creator: (Context) -> IKuiklyRenderViewExport)
}
