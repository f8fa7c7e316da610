// Stand-in for the Tap ad kit (ad service): landing headers as a request header map.
package com.tapsdk.tapad.internal.network.header;

import com.tapsdk.tapad.model.entities.LandingHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderUtils {
    public static Map<String, String> buildHeaders(List<LandingHeader> headers) {
        Map<String, String> map = new HashMap<>();
        if (headers != null) {
            for (LandingHeader header : headers) {
                map.put(header.key, header.value);
            }
        }
        return map;
    }
}
