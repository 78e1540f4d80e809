/*
 * Feeds user drags of the rotation seek bar into AST's current and previous rotation, then
 * refreshes the preview.
 */
package com.drasavia.drawing2;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final AST activity;
	
	SeekBarListener(AST am)
	{
		activity=am;
	}
	
    public void onStartTrackingTouch(SeekBar seek) 
    {
    }
    
    public void onProgressChanged(SeekBar seek,int progress,boolean fromUser) 
    {
        // Programmatic setProgress calls, such as the reset to 180 elsewhere, fail this test and
        // leave the rotation untouched.
        if(fromUser)
        {
           AST.currentRotation=progress;
           AST.previousRotation=AST.currentRotation;
           AST.updatePreviewView();
        }
    }

    public void onStopTrackingTouch(SeekBar seek) 
    {
    }
}
