/*
 * Base for overlay views tied to a MediaPlayerWrapper: a subclass assigns view (and container),
 * then show makes it visible and, only when isAllowed finds that the fragment's current item is a
 * bumper, posts a task that hides it after the given delay. Each show first removes the hide task
 * posted before, so the latest delay wins. hide sets the view GONE at once; the timed task sets it
 * INVISIBLE and, with autoHide set and a host present, also hides the system UI.
 */
package com.Obletra.VideoPlayer;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.Obletra.VideoPlayer.language.MediaSource;

public abstract class ViewController
{
	MediaPlayerWrapper host;
    Context context;
    View view;
    public boolean autoHide;
    Handler handler;
    Runnable hideTask;
    long hideDelay;
    RelativeLayout container;

    public ViewController(Context context, MediaPlayerWrapper host)
    {
        this.context = context;
        this.host = host;
    }

    public void setHost(MediaPlayerWrapper host)
    {
        this.host = host;
    }

    public void show(long duration)
    {
        // Nothing happens until a subclass has assigned view.
        if(view == null)
        {
            return;
        }

        this.hideDelay = duration;

        view.setVisibility(View.VISIBLE);

        if(handler != null)
        {
            // Removes the hide task left by the previous show before a new one can be scheduled.
            handler.removeCallbacks(hideTask);
        }

        if(isAllowed())
        {
            // new Handler() binds to the calling thread's Looper, so show must run on a thread
            // that has one, normally the UI thread.
            handler = new Handler();

            hideTask = new Runnable()
            {
                @Override
                public void run()
                {
                    view.setVisibility(View.INVISIBLE);

                    if(host != null)
                    {
                        if(autoHide)
                        {
                            host.hideSystemUI();
                        }
                    }
                }
            };

            // E.g. show(3000) makes the view INVISIBLE 3 s later unless show runs again first.
            handler.postDelayed(hideTask, hideDelay);
        }
    }

    public void hide()
    {
        try
        {
            if(view != null)
            {
                this.view.setVisibility(View.GONE);
            }
        }
        catch(Exception x)
        {
            Logger.error("ViewController", x.toString());
            // Rethrows after logging, so callers still see the failure.
            throw x;
        }
    }

    public boolean isVisible()
    {
        // Unlike show and hide, this needs view to be set.
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * The auto-hide timer is armed only when the fragment instance exists and its current item is
     * a bumper.
     */
    public boolean isAllowed()
    {
        if(ObletraPlayerFragment.instance == null)
        {
            return false;
        }

        MediaSource source = ObletraPlayerFragment.instance.currentItem;

        if(source == null)
        {
            return false;
        }

        return source.bumper;
    }
	
	/**
	 * Empty by default; CountdownController overrides it.
	 */
	public void onAutoHide(){        }
}
