/*
 * Deprecated receiver subclass whose only member is an empty public constructor.
 */
package com.renvatec.beaudiencesdk.receiver;

@Deprecated
public class CoverageReceiver extends com.cuebiq.cuebiqsdk.receiver.CoverageReceiver {

    public CoverageReceiver() {}
}
