/*
 * Deprecated subclass that adds nothing to the collector model it extends.
 */
package com.renvatec.beaudiencesdk.model;

@Deprecated
public class Collector extends com.cuebiq.cuebiqsdk.model.Collector {
}
