/*
 * Names the analytics provider that tournament compete events go to.
 */
package com.lanravo;

public final class ErrorCategory {
    public static final AnalyticsRegistry.ProviderType analyticsTarget = AnalyticsRegistry.ProviderType.MASTER;
}
