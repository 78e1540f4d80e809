/*
 * Runs one ImageWorker cache operation chosen by an integer code in the first parameter; codes 0
 * to 7 each call one of the worker's Internal methods, and any other code does nothing.
 */
package com.drasavia.drawable;

public class ImageWorkerCommandTask extends BackgroundTask {
    final ImageWorker imageWorker;
    
    protected ImageWorkerCommandTask(ImageWorker imageWorker) {
        this.imageWorker = imageWorker;
    }

	@Override
	protected Object doInBackground(Object... params) {
		return executeCommand(params);
	}
    
	protected Void executeCommand(Object... params) {
        // params[0] must be an Integer: empty params, another type or null make this line throw.
        switch ((Integer) params[0]) {
            case 0:
            	imageWorker.clearCacheInternal();
                break;
            case 1:
            	imageWorker.initCacheInternal();
                break;
            case 2:
            	imageWorker.flushCacheInternal();
                break;
            case 3:
            	imageWorker.closeCacheInternal();
                break;
            // Codes 4 to 6 reach the same ImageCache calls as 0, 2 and 3, since the paired
            // Internal methods have identical bodies.
            case 4:
            	imageWorker.clearDiskCacheInternal();
                break;
            case 5:
            	imageWorker.flushDiskCacheInternal();
                break;
            case 6:
            	imageWorker.closeDiskCacheInternal();
                break;
            case 7:
            	imageWorker.clearMemoryCacheInternal();
                break;
            default:
                break;
        }
        return null;
    }
}
