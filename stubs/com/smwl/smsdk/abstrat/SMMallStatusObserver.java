// Stand-in for the x7 mall SDK (not served by any registry): SMMallStatusObserver, the answer to
// a mall status request.
package com.smwl.smsdk.abstrat;

public abstract class SMMallStatusObserver {

    public abstract void fail(String result);

    public abstract void succeeded();

    public abstract void parameterError(String msg);
}
