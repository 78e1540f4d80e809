package com.drasavia.showcase;

class DeferredCallRunnable implements Runnable
{
    final AGV activity;
    
    DeferredCallRunnable(AGV paramUserGuideActivity)
    {
        this.activity = paramUserGuideActivity;
    }
    
    /**
     * AGV.guideStep is read when this runs, not when it is posted, so the step current at that
     * moment is shown.
     */
    public void run()
    {
        activity.showGuideStep(AGV.guideStep);
    }
}
