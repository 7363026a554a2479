/*
 * Deprecated subclass that adds nothing to the SDK class it extends.
 */
package com.renvatec.beaudiencesdk;

import com.cuebiq.cuebiqsdk.CuebiqSDK;

@Deprecated
public class BeAudience extends CuebiqSDK {
}
