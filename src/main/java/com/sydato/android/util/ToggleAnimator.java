/*
 * Animates a float from 0 to 1 or back over a set duration and reports each step to a listener on
 * the main thread. Each toggle reverses the direction and starts a fixed-rate Timer if one is not
 * running. The timer thread advances the position by elapsed time and stops the timer at the end
 * it is heading toward. It then hands the value, passed through the optional interpolator, to the
 * main-thread Handler. Once kill has run, toggle and flip throw.
 */
package com.sydato.android.util;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Interpolator;

import java.util.Timer;
import java.util.TimerTask;

public class ToggleAnimator
{
    public static interface PositionListener
    {
        public void onPositionUpdated( float position );
    }

    /**
     * Guards start and stop so the running flag and the timer change together, whether called from
     * the caller's thread or from the timer thread when an end is reached.
     */
    private final Object stateChangeLock;
    private PositionListener listener;
    private Interpolator interpolator;
    private final Handler handler;
    private Timer timer;
    private boolean killed;
    private boolean running;
    private float duration;
    /**
     * Always +1 or -1. It starts at -1 so the first toggle turns it to +1 and animates from 0
     * toward 1.
     */
    private float direction;
    private long timeOfLastFrame;
    /**
     * Raw linear progress kept in [0, 1]; the interpolator is applied only to values sent to the
     * listener, never to this field.
     */
    private float position;

    public ToggleAnimator( int duration , Context context )
    {
        this.stateChangeLock = new Object();
        this.killed = false;
        this.running = false;
        this.direction = -1f;
        this.position = 0f;
        this.handler = new Handler( context.getMainLooper() );
        this.timeOfLastFrame = System.currentTimeMillis();
        this.duration = duration;
    }

    public void setDuration( int duration )
    {
        this.duration = duration;
    }

    public void setInterpolator( Interpolator interpolator )
    {
        this.interpolator = interpolator;
    }

    public void setPositionListener( PositionListener listener )
    {
        this.listener = listener;
    }

    public float getDirection()
    {
        return this.direction;
    }

    public float getPosition()
    {
        return this.position;
    }

    public void toggle()
    {
        if ( this.killed ) throw new IllegalStateException();

        // Resetting the frame time keeps the idle gap since the last frame from being counted as
        // one large step on the first tick.
        this.timeOfLastFrame = System.currentTimeMillis();

        this.direction = -this.direction;

        if ( !this.running )
        {
            this.start();
        }
    }

    public void flip()
    {
        if ( this.killed ) throw new IllegalStateException();

        this.direction = -this.direction;
        // Mirroring the position keeps the remaining distance: 0.3 heading up becomes 0.7 heading
        // down, with 0.7 left either way. This does not start or stop the timer.
        this.position = 1f - this.position;
    }

    public void kill()
    {
        this.killed = true;
        // killed is set before stopping, so any toggle or flip after this throws instead of
        // restarting the timer.
        this.stop();
    }

    private void start()
    {
        synchronized ( this.stateChangeLock )
        {
            if ( !this.running )
            {
                this.timer = new Timer();
                this.running = true;
                // A 1 ms period with no delay; the step size comes from measured elapsed time, so
                // late or merged ticks still move at the right speed.
                this.timer.scheduleAtFixedRate( new UpdatePosition() , 0 , 1 );
            }
        }
    }

    private void stop()
    {
        synchronized ( this.stateChangeLock )
        {
            if ( this.running )
            {
                this.running = false;
                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
            }
        }
    }

    private class UpdatePosition extends TimerTask
    {
        @Override
        public void run()
        {
            long currentTime = System.currentTimeMillis();
            float timeSinceLastFrame = currentTime - timeOfLastFrame;
            // Example: duration 300, 3 ms since the last frame, direction +1 gives 3 / 300 * 1 =
            // 0.01 added to the position.
            float progress = timeSinceLastFrame / duration * direction;

            position += progress;

            // Clamp to [0, 1] and stop once the end in the current direction is reached
            if ( position < 0f )
            {
                position = 0f;
                // Stops only at the bound the animation is heading to; the clamped value is still
                // posted below on this final tick.
                if ( direction < 0f ) stop();
            }
            else
            if ( position > 1f )
            {
                position = 1f;
                if ( direction > 0f ) stop();
            }

            if ( listener != null )
            {
                // A new runnable per tick captures the position at this moment, so a later tick
                // changing the field cannot alter what this post delivers.
                handler.post( new PostPosition( position ) );
            }

            timeOfLastFrame = currentTime;
        }
    }

    private class PostPosition implements Runnable
    {
        private final float position;

        public PostPosition( float position )
        {
            // Interpolation runs here on the timer thread; run on the main thread only delivers
            // the stored value.
            this.position = interpolator != null
                    ? interpolator.getInterpolation( position )
                    : position;
        }

        @Override
        public void run()
        {
            listener.onPositionUpdated( this.position );
        }
    }
}
