/*
 * Implements FlowCallback and keeps a reference to the AFLS activity, declaring no methods of its
 * own.
 */
package com.drasavia.f.showcase;

import com.drasavia.billing.util.FlowCallback;

class EditorCallbackHolder implements FlowCallback {
    final AFLS activity;

    EditorCallbackHolder(AFLS activity) {
        super();
        this.activity = activity;
    }
}
