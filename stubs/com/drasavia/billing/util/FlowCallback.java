// Stand-in for a Play billing helper listener type the app implements but passes to no call.
package com.drasavia.billing.util;

public interface FlowCallback {
}
