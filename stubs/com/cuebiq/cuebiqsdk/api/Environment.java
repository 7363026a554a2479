// Stand-in for the Cuebiq SDK's environment choice.
package com.cuebiq.cuebiqsdk.api;

public enum Environment {
    PRODUCTION
}
