package com.drasavia.showcase;

class DeferredCallRunnable implements Runnable
{
    final UserGuideActivity activity;
    
    DeferredCallRunnable(UserGuideActivity guideActivity)
    {
        this.activity = guideActivity;
    }
    
    /**
     * UserGuideActivity.guideStep is read when this runs, not when it is posted, so the step current at that
     * moment is shown.
     */
    public void run()
    {
        activity.showGuideStep(UserGuideActivity.guideStep);
    }
}
