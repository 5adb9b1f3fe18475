package com.lanravo;

/**
 * Starts the analytics trackers for the context's app when made, and releases them on onComplete.
 */
public final class AnalyticsModule implements LanravoContext.Callback {
    private LanravoContext context;

    public AnalyticsModule(LanravoContext lanravoContext) {
        this.context = lanravoContext;
        AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).initialize(context.getContext());
    }

    @Override
    public final void onComplete() {
        AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).release(context.getContext());
    }
}
