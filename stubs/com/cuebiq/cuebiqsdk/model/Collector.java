// Stand-in for the Cuebiq SDK's data collector: empty, as only a subclass names it.
package com.cuebiq.cuebiqsdk.model;

public class Collector {
}
