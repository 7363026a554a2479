package com.renvatec.beaudiencesdk.api;

/**
 * Define the environment your application is connected with.
 */
@Deprecated
public enum Environment {
    /**
     * These constants carry no fields or methods; only name and ordinal distinguish them.
     */
    LOCAL, DEVELOPMENT, SANDBOX, PRODUCTION
}
