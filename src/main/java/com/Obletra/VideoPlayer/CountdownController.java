/*
 * Shows a one-line red-on-black label near the bottom of a RelativeLayout that counts down the
 * time left in the host's media, refreshed once a second. attachTo must run first: it builds the
 * TextView, stores it as the base class's view and starts hidden. show starts a daemon Timer whose
 * task posts a text update to the UI thread each second, and hide cancels that timer. onAutoHide
 * clears host, so an update already posted returns without reading it, and then hides.
 */
package com.Obletra.VideoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownController extends ViewController
{
    private TextView countdownView;
    private Timer timer;
    private TimerTask timerTask;

    public CountdownController(Context context, MediaPlayerWrapper host)
    {
        super(context, host);
    }

    public void attachTo(RelativeLayout container)
    {
        this.container = container;

        countdownView = new TextView(context);
        view = countdownView;

        countdownView.setBackgroundColor(Color.BLACK);
        countdownView.setTextColor(Color.RED);
        countdownView.setTextSize(20);
        countdownView.setText("");
        countdownView.setMaxLines(1);

        int bottom = this.container.getBottom();
        int height = countdownView.getLineHeight() + 5;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        params.leftMargin = 0;
        // Places the label 70 px above the container's bottom edge; e.g. a bottom of 1000 and a
        // line height of 40 give height 45 and a top margin of 1000 - 45 - 70 = 885.
        params.topMargin = bottom - height - 70;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.container.addView(countdownView, params);

        // Starts hidden; timer is still null here, so the stopCountdown inside hide does nothing.
        hide();
    }

    @Override
    public void show(long duration)
    {
        super.show(duration);

        startCountdown();
    }

    @Override
    public void hide()
    {
        super.hide();

        stopCountdown();
    }

	@Override
	public void onAutoHide(){
		host = null;
		hide();
	}
	
    private void updateCountdown()
    {
        countdownView.removeCallbacks(null);

        // The TimerTask runs on the Timer's own thread, so the TextView change is posted to the
        // view's UI thread.
        countdownView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(host == null)
                {
                    return;
                }

                int duration = host.getDuration();
                int position = host.getCurrentPosition();
                int time = duration - position;

                time /= 1000;

                int seconds = time % 60;
                // E.g. duration 125000 ms and position 20000 ms leave 105 s, shown as 01:45;
                // minutes wrap at 60, so 3725 s shows 02:05.
                int minutes = (time / 60) % 60;
                String status = "  Your video will start in %02d:%02d  ";

                status = String.format(status, minutes, seconds);

                countdownView.setText(status);
            }
        });
    }

    private void startCountdown()
    {
        // Cancels any earlier timer so repeated show calls never leave two countdowns running.
        stopCountdown();

        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                updateCountdown();
            }
        };

        timer = new Timer(true);
        // Daemon timer with zero delay: the first update comes at once, then one every 1000 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    private void stopCountdown()
    {
        if(timer != null)
        {
            // A cancelled Timer cannot be rescheduled, so startCountdown always builds a fresh
            // one.
            timer.cancel();
            timer = null;
        }
    }
}
