// Stand-in for Kuikly's JSON class (outside code): Android's org.json.JSONObject under Kuikly's name.
package com.tencent.kuikly.core.nvi.serialization.json

typealias JSONObject = org.json.JSONObject
